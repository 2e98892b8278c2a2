// Stand-in for Forge's KeyConflictContext: only the members corewithstuff calls.
package net.minecraftforge.client.settings;

public enum KeyConflictContext { UNIVERSAL, GUI, IN_GAME }
