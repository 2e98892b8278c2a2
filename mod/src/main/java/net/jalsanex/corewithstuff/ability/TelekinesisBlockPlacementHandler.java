/*
 * Rebuilds a multi-block structure when a falling block that carries one lands. The placement must
 * come from a FallingBlockEntity on a ServerLevel whose persistent data holds a list under
 * CwsTelekineticStructure. Each stored part gives an offset from the landing position, a block
 * state and optional block-entity data. Every part is checked first, and any unusable spot cancels
 * the whole placement. Otherwise all blocks are set quietly and their block entities restored, and
 * only then are updates and neighbour notifications sent for each part.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TelekinesisBlockPlacementHandler {

    private static final String STRUCTURE_TAG = "CwsTelekineticStructure";
    // Update clients with known shape and no drops
    private static final int QUIET_PLACE_FLAGS = 50;

    private TelekinesisBlockPlacementHandler() {
    }

    @SubscribeEvent
    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof FallingBlockEntity fallingBlock)) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag persistentData = fallingBlock.getPersistentData();
        if (!persistentData.m_128425_(STRUCTURE_TAG, Tag.TAG_LIST)) {
            return;
        }

        ListTag storedParts = persistentData.m_128437_(STRUCTURE_TAG, Tag.TAG_COMPOUND);
        // An empty list means there is nothing to rebuild, so the normal single-block placement
        // goes ahead.
        if (storedParts.isEmpty()) {
            return;
        }

        BlockPos placedRoot = event.getPos();
        List<PendingPart> parts = new ArrayList<>(storedParts.size());
        // Validate every part before placing any, cancelling the whole placement if one cannot fit
        for (int i = 0; i < storedParts.size(); i++) {
            CompoundTag stored = storedParts.m_128728_(i);
            // Offsets are relative to where the falling block landed. For example, root (10,64,10)
            // with dx=1, dy=0, dz=-2 gives (11,64,8); missing keys read as 0, which is the root
            // itself.
            BlockPos targetPos = placedRoot.m_7918_(stored.m_128451_("dx"), stored.m_128451_("dy"), stored.m_128451_("dz"));
            // If either level check fails for any part, the whole placement is cancelled,
            // including the landing block.
            if (!level.m_46739_(targetPos) || !level.m_46805_(targetPos)) {
                event.setCanceled(true);
                return;
            }

            BlockState existing = level.m_8055_(targetPos);
            // Only air or a replaceable block may be overwritten, and one occupied spot stops
            // everything before any block changes.
            if (!existing.m_60795_() && !existing.m_247087_()) {
                event.setCanceled(true);
                return;
            }

            BlockState state = NbtUtils.m_247651_(
                    level.m_246945_(Registries.f_256747_),
                    stored.m_128469_("state")
            );
            // A copy is taken so later edits do not touch the stored tag.
            CompoundTag blockEntityData = stored.m_128425_("block_entity", Tag.TAG_COMPOUND)
                    ? stored.m_128469_("block_entity").m_6426_()
                    : null;

            parts.add(new PendingPart(targetPos, state, blockEntityData));
        }

        // Setting every block before any update runs means the shape and neighbour logic in the
        // next loop sees all parts in place.
        for (PendingPart part : parts) {
            level.m_7731_(part.pos(), part.state(), QUIET_PLACE_FLAGS);
            restoreBlockEntity(level, part);
        }

        for (PendingPart part : parts) {
            level.m_7260_(part.pos(), part.state(), part.state(), Block.UPDATE_ALL);
            level.m_6289_(part.pos(), part.state().m_60734_());
            part.state().m_60701_(level, part.pos(), Block.UPDATE_CLIENTS);
            part.state().m_60758_(level, part.pos(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Applies saved data to the block entity that the placed state created; a state without one
     * skips the data. The coordinates are overwritten with the new position so the loaded data
     * matches where the block now is, and the entity is marked changed.
     */
    private static void restoreBlockEntity(ServerLevel level, PendingPart part) {
        if (part.blockEntityData() == null) {
            return;
        }

        BlockEntity blockEntity = level.m_7702_(part.pos());
        if (blockEntity == null) {
            return;
        }

        CompoundTag data = part.blockEntityData().m_6426_();
        data.m_128405_("x", part.pos().m_123341_());
        data.m_128405_("y", part.pos().m_123342_());
        data.m_128405_("z", part.pos().m_123343_());
        blockEntity.m_142466_(data);
        blockEntity.m_6596_();
    }

    /**
     * One checked part, held until every part has passed the checks.
     */
    private record PendingPart(BlockPos pos, BlockState state, CompoundTag blockEntityData) {
    }
}
