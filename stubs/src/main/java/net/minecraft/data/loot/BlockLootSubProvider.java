// Stand-in for Minecraft's BlockLootSubProvider: only the members corewithstuff calls.
package net.minecraft.data.loot;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class BlockLootSubProvider {
    /** The tables added so far, per block. */
    private final java.util.Map<Block, LootTable.Builder> tables = new java.util.LinkedHashMap<>();

    /**
     * Ignores both arguments, which Minecraft keeps.
     */
    protected BlockLootSubProvider(java.util.Set<net.minecraft.world.item.Item> explosionResistant, net.minecraft.world.flag.FeatureFlagSet enabledFeatures) {
    }

    protected abstract void m_245660_();

    /** The blocks this provider must give a table; by default those it added. */
    protected Iterable<Block> getKnownBlocks() {
        return tables.keySet();
    }

    protected void m_247577_(Block block, LootTable.Builder table) {
        tables.put(block, table);
    }

    protected void m_245724_(Block block) {
        m_247577_(block, new LootTable.Builder(block, 1));
    }

    /** Drops the slab itself; a double slab drops two. */
    protected LootTable.Builder m_247233_(Block slab) {
        return new LootTable.Builder(slab, 2);
    }
}
