/*
 * Records the oxygen coverage of each generator position, per dimension, and answers whether a
 * block position has oxygen. Generators report through updateGenerator, which replaces any earlier
 * entry at the same position, and removeGenerator drops them. hasOxygenAt scans every generator in
 * the level's dimension. A sealed generator covers exactly the block set it reported, and an
 * unsealed one covers a fixed radius around itself.
 */
package net.jalsanex.corewithstuff.common;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class OxygenAreaManager {

    public static class OxygenField {
        public final boolean isSealed;
        public final Set<BlockPos> sealedBlocks;
        public OxygenField(boolean isSealed, Set<BlockPos> sealedBlocks) {
            this.isSealed = isSealed;
            this.sealedBlocks = sealedBlocks;
        }
    }

    // Map structure: Dimension -> Generator Position -> Oxygen Field Data
    private static final Map<ResourceKey<Level>, Map<BlockPos, OxygenField>> ACTIVE_FIELDS = new ConcurrentHashMap<>();

    public static void updateGenerator(Level level, BlockPos genPos, boolean isSealed, Set<BlockPos> visited) {
        // The block set is kept only for sealed fields; an unsealed field stores null and relies
        // on the radius instead.
        ACTIVE_FIELDS.computeIfAbsent(level.m_46472_(), k -> new ConcurrentHashMap<>())
                .put(genPos, new OxygenField(isSealed, isSealed ? visited : null));
    }

    public static void removeGenerator(Level level, BlockPos genPos) {
        // Does nothing for a dimension with no generators; removing the last one leaves an empty
        // map, which hasOxygenAt treats as no oxygen.
        Map<BlockPos, OxygenField> dimFields = ACTIVE_FIELDS.get(level.m_46472_());
        if (dimFields != null) {
            dimFields.remove(genPos);
        }
    }

    // Checks whether any generator in the dimension supplies oxygen at the position
    public static boolean hasOxygenAt(Level level, BlockPos targetPos) {
        Map<BlockPos, OxygenField> dimFields = ACTIVE_FIELDS.get(level.m_46472_());
        if (dimFields == null || dimFields.isEmpty()) {
            return false;
        }

        // Returns on the first generator that covers the position, so overlapping fields need no
        // merging; the concurrent maps let this loop run while generators are being updated.
        for (Map.Entry<BlockPos, OxygenField> entry : dimFields.entrySet()) {
            BlockPos genPos = entry.getKey();
            OxygenField field = entry.getValue();

            if (field.isSealed) {
                if (field.sealedBlocks != null && field.sealedBlocks.contains(targetPos)) {
                    return true;
                }
            } else {
                // Unsealed generators cover a 7.5 block radius (squared distance)
                if (genPos.m_203193_(targetPos.m_252807_()) <= 56.25) {
                    return true;
                }
            }
        }
        return false;
    }
}
