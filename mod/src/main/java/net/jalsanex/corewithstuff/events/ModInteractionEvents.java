package net.jalsanex.corewithstuff.events;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.init.ModAttributes;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModInteractionEvents {

    /**
     * A null player or a missing attribute counts as not swinging.
     */
    private static boolean isWebSwinging(Player player) {
        if (player == null) return false;
        // Fetch the dynamic web attribute
        var attribute = player.m_21051_(ModAttributes.WEB_SWING.get());
        // If the value is higher than 0 (e.g., 1.0), the player is swinging
        return attribute != null && attribute.m_22135_() > 0;
    }

    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getEntity();
        // Cancelling happens only when the event allows it; other interactions carry on as normal.
        if (isWebSwinging(player)) {
            // Clicks become pure animations. No blocks broken, no items used.
            if (event.isCancelable()) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (isWebSwinging(player)) {
            // Hitting mobs does no damage.
            if (event.isCancelable()) {
                event.setCanceled(true);
            }
        }
    }
}
