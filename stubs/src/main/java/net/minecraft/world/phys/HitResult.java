// Stand-in for Minecraft's HitResult: only the members corewithstuff calls.
package net.minecraft.world.phys;

public class HitResult {
    public static class Type {
    }
}
