/*
 * Item use that spawns a helmet stand in the block next to the clicked face, turned towards the
 * player. On the server it also takes one item, except from a player in creative mode.
 */
package net.jalsanex.corewithstuff.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.jalsanex.corewithstuff.entity.HelmetStandEntity;
import net.jalsanex.corewithstuff.registry.ModEntities;

/**
 * Places a helmet stand on the clicked face, turned towards the player, and uses up one item
 * (unless in creative).
 */
public class HelmetStandItem extends Item {

    public HelmetStandItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // For example, clicking the top face of a block at y 64 places the stand at y 65.
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        Player player = context.m_43723_();

        if (level instanceof ServerLevel serverLevel) {
            HelmetStandEntity stand = ModEntities.HELMET_STAND.get().m_20615_(serverLevel);
            if (stand == null) return InteractionResult.FAIL;
            // Adding 180 to the player's yaw turns the stand to face the player; with no player it
            // uses yaw 0. The stand is centred in x and z and stands on the floor of the block.
            float yaw = player == null ? 0.0F : player.m_146908_() + 180.0F;
            stand.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yaw, 0.0F);
            serverLevel.m_7967_(stand);

            ItemStack stack = context.m_43722_();
            // A null player counts as not creative, so the item is still used up.
            if (player == null || !player.m_7500_()) stack.m_41774_(1);
        }
        // Returns success on the client and consume on the server.
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
