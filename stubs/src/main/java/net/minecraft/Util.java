// Stand-in for Minecraft's Util: only the members corewithstuff calls.
package net.minecraft;

public class Util {
}
