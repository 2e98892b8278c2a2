/*
 * Forge-bus handlers for server-side events: they register commands, drop rubber sap from some
 * broken blocks, add data reload listeners, and sync critter and trail data to clients. A player's
 * trail is kept in their persistent data under "cws_active_trail". Each player receives their own
 * trail at login. Another player's trail reaches a watcher when the watcher starts tracking that
 * player, so each client learns the trails of the players it can see.
 */
package net.jalsanex.corewithstuff.server;

import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.command.StaffCommand;
import net.jalsanex.corewithstuff.common.GravityManager;
import net.jalsanex.corewithstuff.config.ModCommonConfig;
import net.jalsanex.corewithstuff.data.BeamDataLoader;
import net.jalsanex.corewithstuff.data.TrailDataLoader;
import net.jalsanex.corewithstuff.item.throwable.CWSItemManager;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncTrailsPacket;
import net.jalsanex.corewithstuff.network.TrailSyncPacket;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModServerEvents {

    @SubscribeEvent
    public static void onCommandsRegister(RegisterCommandsEvent event) {
        CritterAdminCommand.register(event.getDispatcher());
        StaffCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onLogBroken(BlockEvent.BreakEvent event) {
        // Returns early when the level's m_5776_() or the player's m_7500_() is true; drops happen
        // only in the other cases.
        if (event.getLevel().m_5776_() || event.getPlayer().m_7500_()) return;

        BlockState state = event.getState();

        // Only block states in BlockTags.f_13106_ roll for a drop.
        if (state.m_204336_(BlockTags.f_13106_)) {
            double dropChance = ModCommonConfig.RUBBER_SAP_DROP_CHANCE.get();
            // Math.random() returns a value in [0, 1), so a configured chance of 0.1 drops on
            // about one break in ten; 0 never drops and 1 always does.
            if (Math.random() < dropChance) {
                Item rubberSap = ForgeRegistries.ITEMS.getValue(new ResourceLocation("corewithstuff", "rubber_sap"));

                // Both null and Items.f_41852_ count as no item, so an unregistered rubber_sap id
                // drops nothing instead of an empty stack.
                if (rubberSap != null && rubberSap != Items.f_41852_) {
                    int amount = 1 + event.getLevel().m_213780_().m_188503_(2);
                    ItemStack dropStack = new ItemStack(rubberSap, amount);

                    BlockPos pos = event.getPos();
                    // Spawns the stack at the center of the block by adding 0.5 to each
                    // coordinate.
                    ItemEntity itemEntity = new ItemEntity((Level) event.getLevel(),
                            pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, dropStack);

                    itemEntity.m_32060_();
                    event.getLevel().m_7967_(itemEntity);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // Each time the event fires, these four loaders are added in this order and take part in
        // that data reload.
        event.addListener(new TrailDataLoader());
        event.addListener(new BeamDataLoader());
        event.addListener(new CWSItemManager());
        event.addListener(new GravityManager());
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Sends critter state first, then the full trail table, then the player's own active
        // trail.
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerCritterManager.syncPlayerOnJoin(player);
            PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncTrailsPacket(new HashMap<>(TrailDataLoader.RAW_TRAILS)));

            String activeTrail = player.getPersistentData().m_128461_("cws_active_trail");
            // An empty string means no active trail, so nothing is sent.
            if (!activeTrail.isEmpty()) {
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                        new TrailSyncPacket(player.m_20148_(), activeTrail));
            }
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only a Player target watched by a ServerPlayer qualifies; tracking of any other entity
        // is ignored.
        if (event.getTarget() instanceof Player targetPlayer && event.getEntity() instanceof ServerPlayer watcher) {
            String activeTrail = targetPlayer.getPersistentData().m_128461_("cws_active_trail");
            if (!activeTrail.isEmpty()) {
                // Sent only to the watcher, with the target's UUID so the client knows whose trail
                // it is.
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> watcher),
                        new TrailSyncPacket(targetPlayer.m_20148_(), activeTrail));
            }
        }
    }
}
