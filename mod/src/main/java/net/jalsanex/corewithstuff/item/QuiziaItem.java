package net.jalsanex.corewithstuff.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.jalsanex.corewithstuff.client.ClientPhoneHandler;

/**
 * The Quizia phone. On the server each held phone gets its identity (id, number, secret) once;
 * using it opens the phone screen on the client.
 */
public class QuiziaItem extends Item {

    public QuiziaItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Identity is assigned on the server only, so the client never makes one of its own. This
        // runs on every call, so ensure must leave an existing identity unchanged.
        if (!level.m_5776_()) {
            QuiziaPhoneIdentity.ensure(stack);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the server, use does nothing. Only the client opens the screen.
        if (level.m_5776_()) {
            ClientPhoneHandler.openPhoneFromItem(stack);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
