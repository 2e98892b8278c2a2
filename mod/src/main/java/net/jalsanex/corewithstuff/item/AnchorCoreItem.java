/*
 * Places this item's block in mid-air at a point three units along the player's look vector from
 * the eye position, not against a clicked face. m_7203_ computes that point, turns it into a
 * BlockPos, and acts only when the state there passes m_247087_. The block write, the sound and
 * the stack shrink run only when level.f_46443_ is false, while the result holder is built on both
 * sides.
 */
package net.jalsanex.corewithstuff.item;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * BlockItem subclass whose only added behaviour is the air placement; the constructor forwards
 * block and properties unchanged.
 */
public class AnchorCoreItem extends BlockItem {
    public AnchorCoreItem(Block pBlock, Item.Properties pProperties) {
        super(pBlock, pProperties);
    }
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level,
            Player player,
            InteractionHand hand) {

        ItemStack stack = player.m_21120_(hand);

        Vec3 eyePos = player.m_20299_(1.0F);
        Vec3 lookVec = player.m_20252_(1.0F);

        // Place the block three blocks ahead of the player's eyes
        Vec3 targetPos =
                eyePos.m_82520_(
                        lookVec.f_82479_ * 3,
                        lookVec.f_82480_ * 3,
                        lookVec.f_82481_ * 3
                );

        // Worked example: with a look vector of (0,0,1) the offset is (0,0,3), so the target lies
        // exactly three units along z from the eye point before conversion to a block cell.
        BlockPos pos = BlockPos.m_274446_(targetPos);

        // When the check fails, control goes straight to the fail holder at the end, so nothing is
        // placed, played or consumed.
        if (level.m_8055_(pos).m_247087_()) {

            if (!level.f_46443_) {

                // The state written is whatever m_40614_().m_49966_() returns for this item's
                // block, and the flag value 3 is passed through unchanged.
                level.m_7731_(
                        pos,
                        m_40614_().m_49966_(),
                        3
                );

                level.m_5594_(
                        null,
                        pos,
                        SoundEvents.f_12376_,
                        SoundSource.BLOCKS,
                        1.0F,
                        1.2F
                );

                // The stack shrinks by one only when m_7500_ is false, so under that flag repeated
                // uses keep placing without consuming.
                if (!player.m_7500_()) {
                    stack.m_41774_(1);
                }
            }

            // Returned on both sides once the target check passes, with m_5776_ choosing the
            // holder's flag; the stack is the same instance that may have shrunk above.
            return InteractionResultHolder.m_19092_(
                    stack,
                    level.m_5776_()
            );
        }

        // Nothing could be placed at the target cell.
        return InteractionResultHolder.m_19098_(stack);
    }
}
