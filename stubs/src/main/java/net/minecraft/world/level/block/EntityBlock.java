// Stand-in for Minecraft's EntityBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
