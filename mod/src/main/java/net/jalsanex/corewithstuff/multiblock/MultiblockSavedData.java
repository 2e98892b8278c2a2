/*
 * Keeps item inventories per block position in a level's saved data, writing them into the save
 * and rebuilding them on load. Every handler, whether made by getHandler or by load, calls
 * m_77762_ on this data when its contents change. Removing an existing handler does the same.
 */
package net.jalsanex.corewithstuff.multiblock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.items.ItemStackHandler;

public class MultiblockSavedData extends SavedData {

    private final Map<BlockPos, ItemStackHandler> inventories = new HashMap<>();

    public static MultiblockSavedData get(ServerLevel level) {
        // Passes load for stored data and the no-argument constructor for a fresh instance, both
        // under the name cws_multiblock_data.
        return level.m_8895_().m_164861_(MultiblockSavedData::load, MultiblockSavedData::new, "cws_multiblock_data");
    }

    public ItemStackHandler getHandler(BlockPos pos, int size) {
        // size only matters the first time a position is seen. Later calls return the existing
        // handler whatever size is passed.
        return inventories.computeIfAbsent(pos, p -> new ItemStackHandler(size) {
            @Override
            protected void onContentsChanged(int slot) {
                MultiblockSavedData.this.m_77762_();
            }
        });
    }

    public void removeHandler(BlockPos pos) {
        if (inventories.remove(pos) != null) {
            this.m_77762_();
        }
    }

    public ItemStackHandler getIfExists(BlockPos pos) {
        return inventories.get(pos);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag list = new CompoundTag();
        // Each key is the long from pos.m_121878_() written as a decimal string, which load turns
        // back with Long.parseLong.
        inventories.forEach((pos, handler) -> list.m_128365_(pos.m_121878_() + "", handler.serializeNBT()));
        tag.m_128365_("Inventories", list);
        return tag;
    }

    public static MultiblockSavedData load(CompoundTag tag) {
        MultiblockSavedData data = new MultiblockSavedData();
        CompoundTag list = tag.m_128469_("Inventories");
        for (String key : list.m_128431_()) {
            ItemStackHandler handler = new ItemStackHandler() {
                @Override
                protected void onContentsChanged(int slot) {
                    data.m_77762_();
                }
            };
            handler.deserializeNBT(list.m_128469_(key));
            data.inventories.put(BlockPos.m_122022_(Long.parseLong(key)), handler);
        }
        return data;
    }
}
