// Stand-in for Minecraft's Mth: only the members corewithstuff calls.
package net.minecraft.util;

public class Mth {
}
