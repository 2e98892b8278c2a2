// Stand-in for Minecraft's BlockStateProperties: only the members corewithstuff calls.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
}
