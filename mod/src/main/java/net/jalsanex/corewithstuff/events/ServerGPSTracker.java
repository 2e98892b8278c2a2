/*
 * Every tenth server tick, this builds a map for each online player from player UUIDs to x, z and
 * dimension id, and sends it to that player alone as a SyncGPSPacket. The receiver always sees
 * their own entry. Another player is listed only if they are in the same dimension, haven't opted
 * out through the "cws_share_location" persistent flag, and carry an item whose registry path is
 * "quizia" or "quizia_new".
 */
package net.jalsanex.corewithstuff.events;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.client.MapAppScreen;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncGPSPacket;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ServerGPSTracker {

    /**
     * Counts END-phase server ticks and is shared by the whole tracker.
     */
    private static int tickCounter = 0;

    private static boolean hasPhone(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_()) {
                // Only the registry path is compared, so an item from any namespace with a
                // matching path counts.
                String itemName = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_();
                if (itemName.equals("quizia") || itemName.equals("quizia_new")) {
                    return true;
                }
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {

        if (event.phase == TickEvent.Phase.END) {

            tickCounter++;

            // 每 10 tick 发送一次
            if (tickCounter % 10 != 0) {
                return;
            }

            if (event.getServer() == null) return;

            // 遍历所有玩家，单独发
            for (ServerPlayer receiver : event.getServer().m_6846_().m_11314_()) {

                // A fresh map is built for each receiver, since the set of visible players depends
                // on who receives it.
                Map<UUID, MapAppScreen.GlobalLocation> locations = new HashMap<>();

                for (ServerPlayer target : event.getServer().m_6846_().m_11314_()) {

                    // 1. 自己
                    if (target.m_20148_().equals(receiver.m_20148_())) {

                        // Your own entry is added before any of the sharing, phone or dimension
                        // checks.
                        locations.put(
                                target.m_20148_(),
                                new MapAppScreen.GlobalLocation(
                                        target.m_20185_(),
                                        target.m_20189_(),
                                        target.m_9236_().m_46472_().m_135782_().toString()
                                )
                        );
                        continue;
                    }

                    // 2. 同维度
                    if (!target.m_9236_().m_46472_().equals(receiver.m_9236_().m_46472_())) continue;

                    // A missing flag means sharing is on; only a stored false hides the player.
                    boolean isSharing = true;

                    if (target.getPersistentData().m_128441_("cws_share_location")) {
                        isSharing = target.getPersistentData().m_128471_("cws_share_location");
                    }

                    if (!isSharing) continue;

                    // The inventory scan runs after the cheaper checks have passed.
                    if (!hasPhone(target)) continue;

                    locations.put(
                            target.m_20148_(),
                            new MapAppScreen.GlobalLocation(
                                    target.m_20185_(),
                                    target.m_20189_(),
                                    target.m_9236_().m_46472_().m_135782_().toString()
                            )
                    );
                }

                // 3. 单独发给当前玩家
                PacketHandler.INSTANCE.send(
                        PacketDistributor.PLAYER.with(() -> receiver),
                        new SyncGPSPacket(locations)
                );
            }
        }
    }
}
