// Stand-in for Minecraft's Commands: only the members corewithstuff calls.
package net.minecraft.commands;

public class Commands {
}
