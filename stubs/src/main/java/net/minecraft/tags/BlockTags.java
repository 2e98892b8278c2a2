// Stand-in for Minecraft's BlockTags: only the members corewithstuff calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> f_13106_ = tag("logs");
    public static final TagKey<Block> f_13035_ = tag("leaves");
    public static final TagKey<Block> f_278394_ = tag("replaceable_by_trees");

    private static TagKey<Block> tag(String name) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name)); }
}
