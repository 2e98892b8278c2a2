// Stand-in for Minecraft's BlockGetter: only the members corewithstuff calls.
package net.minecraft.world.level;

public class BlockGetter {
}
