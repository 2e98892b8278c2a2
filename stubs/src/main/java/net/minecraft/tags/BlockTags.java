// Stand-in for Minecraft's BlockTags: only the members corewithstuff calls.
package net.minecraft.tags;

public class BlockTags {
}
