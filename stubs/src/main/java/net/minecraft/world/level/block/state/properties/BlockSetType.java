// Stand-in for Minecraft's BlockSetType: only the members corewithstuff calls.
package net.minecraft.world.level.block.state.properties;

public class BlockSetType {
}
