// Stand-in for Minecraft's KeyMapping: only the members corewithstuff calls.
package net.minecraft.client;

public class KeyMapping {
}
