/*
 * Sends each player's stored auras to clients as SyncAuraPacket messages: to the player on login,
 * and to another player who begins tracking them. Auras live in the persistent "cws_auras"
 * compound, one child compound per aura id holding particle type, shape, aura type, colour, count,
 * size and radius. The class also registers the particle command.
 */
package net.jalsanex.corewithstuff.events;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.command.ParticleCommand;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncAuraPacket;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AuraServerEvents {

    @SubscribeEvent
    public static void onCommandsRegister(RegisterCommandsEvent event) {
        ParticleCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        ServerPlayer player = (ServerPlayer) event.getEntity();

        // Without the compound nothing is sent; each aura id becomes one packet, and a field
        // missing from its child compound reads as an empty string or zero.
        if (player.getPersistentData().m_128441_("cws_auras")) {
            CompoundTag allAuras = player.getPersistentData().m_128469_("cws_auras");

            for (String id : allAuras.m_128431_()) {
                CompoundTag tag = allAuras.m_128469_(id);
                // Goes only to the joining player and describes their own auras.
                PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                        new SyncAuraPacket(0, player.m_20148_(), id,
                                tag.m_128461_("pType"),
                                tag.m_128461_("pShape"),
                                tag.m_128461_("aType"),
                                tag.m_128451_("color"),
                                tag.m_128451_("count"),
                                tag.m_128457_("size"),
                                tag.m_128457_("radius")));
            }
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only player-to-player tracking counts; the tracker gets the target's auras on first
        // sight, since the login replay reached only the owner.
        if (event.getTarget() instanceof ServerPlayer target && event.getEntity() instanceof ServerPlayer tracker) {
            if (target.getPersistentData().m_128441_("cws_auras")) {
                CompoundTag allAuras = target.getPersistentData().m_128469_("cws_auras");

                for (String id : allAuras.m_128431_()) {
                    CompoundTag tag = allAuras.m_128469_(id);
                    PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> tracker),
                            new SyncAuraPacket(0, target.m_20148_(), id,
                                    tag.m_128461_("pType"),
                                    tag.m_128461_("pShape"),
                                    tag.m_128461_("aType"),
                                    tag.m_128451_("color"),
                                    tag.m_128451_("count"),
                                    tag.m_128457_("size"),
                                    tag.m_128457_("radius")));
                }
            }
        }
    }
}
