// Stand-in for Minecraft's ClipContext: only the members corewithstuff calls.
package net.minecraft.world.level;

public class ClipContext {
    public static class Block {
    }
    public static class Fluid {
    }
}
