// Stand-in for Minecraft's BlockLootSubProvider: only the members corewithstuff calls.
package net.minecraft.data.loot;

public class BlockLootSubProvider {
}
