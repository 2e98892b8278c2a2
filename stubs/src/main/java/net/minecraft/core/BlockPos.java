// Stand-in for Minecraft's BlockPos: only the members corewithstuff calls.
package net.minecraft.core;

public class BlockPos {
    public static class MutableBlockPos {
    }
}
