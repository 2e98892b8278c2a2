/*
 * Generates block loot tables during data generation for every block registered in
 * ModBlocks.BLOCKS. Slabs get the table built by m_247233_, and the other blocks go through
 * m_245724_. Blocks whose loot table equals BuiltInLootTables.f_78712_ are skipped.
 */
package net.jalsanex.corewithstuff.datagen;

import java.util.Set;

import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.block.ModBlocks;

public class ModBlockLootTables extends BlockLootSubProvider {
    public ModBlockLootTables() {
        super(Set.of(), FeatureFlags.f_244280_.m_247355_());
    }

    @Override
    protected void m_245660_() {
        for (RegistryObject<Block> blockObj : ModBlocks.BLOCKS.getEntries()) {
            Block block = blockObj.get();

            ResourceLocation lootTable = block.m_60589_();
            if (lootTable.equals(BuiltInLootTables.f_78712_)) {
                continue;
            }

            if (block instanceof SlabBlock) {
                SlabBlock slabBlock = (SlabBlock) block;
                m_247577_(slabBlock, m_247233_(slabBlock));
            } else {
                m_245724_(block);
            }
        }
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // Reports every registered block as known. Each iterator() call builds a fresh stream, so
        // the returned Iterable can be walked more than once.
        return ModBlocks.BLOCKS.getEntries().stream()
                .map(RegistryObject::get)
                ::iterator;
    }
}
