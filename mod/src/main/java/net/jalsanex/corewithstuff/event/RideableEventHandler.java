/*
 * Lets players ride other players and keeps clients informed of who can be ridden. When the
 * clicker's persistent data has cws_force_ride_others, interacting with a player calls m_7998_ on
 * the target with the clicker. Otherwise, if the target has a positive RIDEABLE attribute or the
 * cws_is_rideable flag, m_7998_ is called on the clicker with the target. At the end of each
 * player tick, a player with cws_rider_control copies rotation from a Player passenger. Players
 * with cws_is_rideable have their ride settings sent as SyncRideDataPacket to new trackers and to
 * themselves at login.
 */
package net.jalsanex.corewithstuff.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncRideDataPacket;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RideableEventHandler {

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player clicker = event.getEntity();
        Entity target = event.getTarget();

        if (target instanceof Player targetPlayer) {
            
            // cws_force_ride_others: tıklanan oyuncuyu zorla bize bindir (öncelikli)
            boolean hasStickForOthers = clicker.getPersistentData().m_128471_("cws_force_ride_others");
            
            // The forced branch is checked first and returns, so when both branches would apply
            // only this one runs. It is skipped when m_20365_ on the target with the clicker
            // returns true.
            if (hasStickForOthers && !targetPlayer.m_20365_(clicker)) {
                // m_7998_ is called only when m_5776_ is false. Cancellation and SUCCESS are set
                // in every case, so the target's normal interaction is skipped whatever m_5776_
                // returns.
                if (!clicker.m_9236_().m_5776_()) {
                    targetPlayer.m_7998_(clicker, true);
                }
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                return;
            }


            // Hedef oyuncunun özelliklerini kontrol et (Attribute veya cws_is_rideable flag'i)
            boolean isTargetRideable = targetPlayer.m_21133_(ModAttributes.RIDEABLE.get()) > 0 
                    || targetPlayer.getPersistentData().m_128471_("cws_is_rideable");

            if (isTargetRideable && !clicker.m_20365_(targetPlayer)) {
                if (!clicker.m_9236_().m_5776_()) {
                    clicker.m_7998_(targetPlayer, true);
                }
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // Only END ticks run, so the rotation copy happens once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        // Eğer biniliyorsak ve sürücü kontrolü açıksa
        if (player.m_20160_() && player.getPersistentData().m_128471_("cws_rider_control")) {
            Entity primaryPassenger = player.m_146895_();
            // Only the entity from m_146895_ is considered, and only when it is a Player. Any
            // other passenger leaves the rotation alone.
            if (primaryPassenger instanceof Player rider) {
                // Binicinin bakış yönünü kopyala
                player.m_146922_(rider.m_146908_());
                player.f_19859_ = player.m_146908_();
                player.m_146926_(rider.m_146909_());
                player.f_20885_ = rider.f_20885_;
                player.f_20883_ = rider.f_20883_;
            }
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // The packet goes only to the player who started tracking, and only for targets with
        // cws_is_rideable set. A target that is rideable only through the RIDEABLE attribute sends
        // nothing here.
        if (event.getTarget() instanceof Player target && event.getEntity() instanceof ServerPlayer tracker) {
            if (target.getPersistentData().m_128471_("cws_is_rideable")) {
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> tracker),
                    new SyncRideDataPacket(
                        target.m_19879_(), 
                        true, 
                        target.getPersistentData().m_128471_("cws_rider_control"),
                        target.getPersistentData().m_128459_("cws_ride_offset_x"),
                        target.getPersistentData().m_128459_("cws_ride_offset_y"),
                        target.getPersistentData().m_128459_("cws_ride_offset_z")
                    ));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.getPersistentData().m_128471_("cws_is_rideable")) {
                // At login the packet goes only to the player who logged in. Other players get the
                // same data through onStartTracking when they start tracking that player.
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncRideDataPacket(
                        player.m_19879_(), 
                        true, 
                        player.getPersistentData().m_128471_("cws_rider_control"),
                        player.getPersistentData().m_128459_("cws_ride_offset_x"),
                        player.getPersistentData().m_128459_("cws_ride_offset_y"),
                        player.getPersistentData().m_128459_("cws_ride_offset_z")
                    ));
            }
        }
    }
}
