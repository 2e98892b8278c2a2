// Stand-in for Minecraft's Direction: only the members corewithstuff calls.
package net.minecraft.core;

public class Direction {
    public static class Axis {
    }
}
