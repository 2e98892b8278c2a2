// Stand-in for Minecraft's Screenshot: only the members corewithstuff calls.
package net.minecraft.client;

public class Screenshot {
}
