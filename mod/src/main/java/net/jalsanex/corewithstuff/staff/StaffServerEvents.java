/*
 * Forge server-side handlers that apply staff titles. On login they seed default persistent values
 * for staff and send the player's own title, color and aura state to that player. When a server
 * player starts tracking a staff player, that staff player's state goes to the tracker. Tab-list
 * names, display names and chat messages are recolored from the same StaffManager reads, each
 * gated on isTitleEnabled.
 */
package net.jalsanex.corewithstuff.staff;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncStaffDataPacket;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class StaffServerEvents {

    // when a player logs in, it sends the data to them
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();

        // sets default staff data if missing
        if (StaffManager.isStaff(player.m_20148_())) {
            // The color is written only together with the enabled flag. A player who already has
            // the flag but no stored color keeps none, and getTitleColor falls back to the
            // default.
            if (!player.getPersistentData().m_128441_("cws_staff_enabled")) {
                player.getPersistentData().m_128379_("cws_staff_enabled", false);
                player.getPersistentData().m_128405_("cws_staff_color", StaffManager.getDefaultColor(player.m_20148_()));
            }

            // owner only
            if (StaffManager.isOwner(player.m_20148_()) && !player.getPersistentData().m_128441_("cws_aura_enabled")) {
                player.getPersistentData().m_128379_("cws_aura_enabled", false);
            }
        }

        // Sent for every player who logs in, staff or not. For a non-staff player the packet
        // carries false, the stored-or-default color, and false. The cast expects the logged-in
        // entity to be a ServerPlayer.
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                new SyncStaffDataPacket(
                        player.m_20148_(),
                        StaffManager.isTitleEnabled(player),
                        StaffManager.getTitleColor(player),
                        StaffManager.isAuraEnabled(player)
                ));
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only player targets tracked by server players are handled, and non-staff targets get no
        // packet.
        if (event.getTarget() instanceof Player targetPlayer && event.getEntity() instanceof ServerPlayer tracker) {
            if (StaffManager.isStaff(targetPlayer.m_20148_())) {
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> tracker),
                        new SyncStaffDataPacket(
                                targetPlayer.m_20148_(),
                                StaffManager.isTitleEnabled(targetPlayer),
                                StaffManager.getTitleColor(targetPlayer),
                                StaffManager.isAuraEnabled(targetPlayer)
                        ));
            }
        }
    }

    // adds the prefix to the player
    @SubscribeEvent
    public static void onTabListName(PlayerEvent.TabListNameFormat event) {
        if (StaffManager.isTitleEnabled(event.getEntity())) {
            int color = StaffManager.getTitleColor(event.getEntity());
            String prefixText = StaffManager.getTabPrefix(event.getEntity().m_20148_());

            // Prefix and name get the same title color. Because the prefix ends in a space,
            // appending the name gives "[Staff of Stuff] Name".
            MutableComponent prefix = Component.m_237113_(prefixText).m_130948_(Style.f_131099_.m_178520_(color));
            MutableComponent name = Component.m_237113_(event.getEntity().m_6302_()).m_130948_(Style.f_131099_.m_178520_(color));

            event.setDisplayName(prefix.m_7220_(name));
        } else {
            event.setDisplayName(null); // default display
        }
    }

    // adds the prefix to the player name
    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        Player player = event.getEntity();
        if (StaffManager.isTitleEnabled(player)) {
            int color = StaffManager.getTitleColor(player);
            String prefixText = StaffManager.getTabPrefix(player.m_20148_());

            MutableComponent prefix = Component.m_237113_(prefixText).m_130948_(Style.f_131099_.m_178520_(color));
            // Here the name is a copy of the event's username component rather than a read from
            // the entity. When the title is off, the event is left untouched.
            MutableComponent customName = event.getUsername().m_6881_().m_130948_(Style.f_131099_.m_178520_(color));

            event.setDisplayname(prefix.m_7220_(customName));
        }
    }

    // change every message to the same color
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        if (StaffManager.isTitleEnabled(event.getPlayer())) {
            int color = StaffManager.getTitleColor(event.getPlayer());
            // The whole message is copied and restyled with the title color; its text is
            // unchanged.
            MutableComponent coloredMessage = event.getMessage().m_6881_().m_130948_(Style.f_131099_.m_178520_(color));
            event.setMessage(coloredMessage);
        }
    }
}
