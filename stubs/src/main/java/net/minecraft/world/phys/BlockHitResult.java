// Stand-in for Minecraft's BlockHitResult: only the members corewithstuff calls.
package net.minecraft.world.phys;

public class BlockHitResult {
}
