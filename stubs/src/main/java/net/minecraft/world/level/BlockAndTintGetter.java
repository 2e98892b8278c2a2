// Stand-in for Minecraft's BlockAndTintGetter: only the members corewithstuff calls.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
