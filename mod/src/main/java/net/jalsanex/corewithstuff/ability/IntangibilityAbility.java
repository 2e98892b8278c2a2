/*
 * Makes the holder intangible on the server. While enabled, each tick tags the entity's persistent
 * data with cws_is_intangible, sets the entity invulnerable and clears a player ability flag. The
 * last tick removes the tag, drops the invulnerability and restores the abilities of the player's
 * game mode. The two static event handlers read the same tag to cancel interactions and attacks by
 * a tagged player, so they act only between those ticks.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;

public class IntangibilityAbility extends Ability {

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // The client returns early, since all the state here lives in server-side persistent data.
        if (entity.m_9236_().m_5776_()) return;
        if (enabled) {
            entity.getPersistentData().m_128379_("cws_is_intangible", true);
            // This runs on every enabled tick, not only the first. A disabled tick leaves the tag
            // and flag as they were until lastTick.
            entity.m_20331_(true);

            // Take away the player's ability flag while intangible
            if (entity instanceof Player player && player.m_150110_().f_35938_) {
                player.m_150110_().f_35938_ = false;
                // Called only when the flag actually went from true to false, so the ability
                // update is not repeated each tick.
                player.m_6885_();
            }
        }
    }

    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (entity.m_9236_().m_5776_()) return;

        if (entity.getPersistentData().m_128441_("cws_is_intangible")) {
            entity.getPersistentData().m_128473_("cws_is_intangible");
        }

        // Creative and spectator players keep their invulnerability through their game mode
        // abilities, so the entity flag set by this ability is cleared for everyone.
        if (entity.m_20147_()) {
            if (entity instanceof Player player) {
                player.m_20331_(false);
            } else {
                entity.m_20331_(false);
            }
        }

        if (entity instanceof ServerPlayer player) {
            // Runs only while the flag is still cleared. Resetting from the game mode puts every
            // ability back to that mode's values, not just this flag.
            if (!player.m_150110_().f_35938_) {
                // Restore the abilities granted by the player's current game mode
                player.f_8941_.m_9290_().m_46398_(player.m_150110_());
                player.m_6885_();
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;

        // A missing tag reads as false, so players who were never made intangible are not
        // cancelled.
        if (player.getPersistentData().m_128471_("cws_is_intangible")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;

        if (player.getPersistentData().m_128471_("cws_is_intangible")) {
            event.setCanceled(true);
        }
    }

    @Override
    public String getDocumentationDescription() {
        return "Places the player in a stasis like state where they cannot take damage or interact with the world.";
    }
}
