// Stand-in for Minecraft's BlockPlaceContext: only the members corewithstuff calls.
package net.minecraft.world.item.context;

public class BlockPlaceContext {
}
