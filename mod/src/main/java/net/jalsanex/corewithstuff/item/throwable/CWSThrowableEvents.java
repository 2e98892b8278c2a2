/*
 * Turns a right-click on any item listed by CWSThrowableManager into a charged throw. The
 * right-click handler passes the hand to the player and cancels the event with a CONSUME result.
 * The start handler gives the use a 72000-tick duration. The stop handler works out how long the
 * item was held and, if that is long enough, spawns a CWSThrowableEntity carrying the item's
 * loaded settings. Items with no entry are left alone by all three handlers.
 */
package net.jalsanex.corewithstuff.item.throwable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.entity.CWSThrowableEntity;
import net.jalsanex.corewithstuff.registry.ModEntities;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CWSThrowableEvents {

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        if (CWSThrowableManager.isThrowable(stack.m_41720_())) {
            event.getEntity().m_6672_(event.getHand());
            event.setCancellationResult(InteractionResult.CONSUME);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onStartUsing(LivingEntityUseItemEvent.Start event) {
        // A plain item has no use duration, so a throwable is given the 72000 ticks that the
        // release counts from.
        if (CWSThrowableManager.isThrowable(event.getItem().m_41720_())) event.setDuration(72000);
    }

    @SubscribeEvent
    public static void onStopUsing(LivingEntityUseItemEvent.Stop event) {
        // Only players throw; any other living entity that stops using an item returns here.
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack stack = event.getItem();

        CWSThrowableProperties props = CWSThrowableManager.getProperties(stack.m_41720_());
        // getProperties gives null for items with no loaded entry, so ordinary items end here.
        if (props == null) return;

        // The use lasts 72000 ticks (onStartUsing), so a release after 15 ticks of holding leaves
        // 71985 and gives chargeTime 15.
        int chargeTime = 72000 - event.getDuration();

        // With the default drawSpeed of 10, a 15-tick hold throws and a 5-tick hold does nothing.
        if (chargeTime >= props.drawSpeed && !player.m_9236_().f_46443_) {
            CWSThrowableEntity projectile = new CWSThrowableEntity(ModEntities.THROWABLE_ITEM.get(), player.m_9236_(), player);
            projectile.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());

            ItemStack thrownStack = stack.m_41777_();
            thrownStack.m_41764_(1);
            projectile.m_37446_(thrownStack);


            projectile.damage = props.damage;
            projectile.customGravity = props.gravity;
            projectile.returnsToSender = props.returnsToSender;
            // The string "null" is the loader's unset marker, and it becomes a real null on the
            // entity.
            projectile.commandOnBlockHit = props.commandOnBlockHit.equals("null") ? null : props.commandOnBlockHit;
            projectile.commandOnEntityHit = props.commandOnEntityHit.equals("null") ? null : props.commandOnEntityHit;
            projectile.hideCommandOutput = props.hideCommandOutput;

            if (props.returnsToSender) {
                // Only returning projectiles keep thrownStack to hand back.
                projectile.itemToReturn = thrownStack;
            }

            projectile.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, props.velocity, 1.0F);
            player.m_9236_().m_7967_(projectile);
            player.m_9236_().m_6269_(null, projectile, SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 1.0F);

            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
    }
}
