// Stand-in for Minecraft's Minecraft: only the members corewithstuff calls.
package net.minecraft.client;

public class Minecraft {
}
