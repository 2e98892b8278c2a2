// Stand-in for Minecraft's LootTable: only the members corewithstuff calls.
package net.minecraft.world.level.storage.loot;

public class LootTable {
    /** A block table in its plainest form: the item dropped, and how many when the block is doubled (slabs). */
    public static class Builder {
        public final net.minecraft.world.level.ItemLike drop;
        public final int doubledCount;

        public Builder(net.minecraft.world.level.ItemLike drop, int doubledCount) {
            this.drop = drop;
            this.doubledCount = doubledCount;
        }
    }
}
