/*
 * Client-to-server request, with no payload, to open the inventory of the mob the sender is
 * possessing. It runs only when PossessionManager maps the sender to a mob that is marked locked.
 * What opens depends on the mob's type. A possessed player opens a four-row chest view of their
 * container, and a horse is handed the requesting player through its own method. A villager gets
 * the one-row view described below, and any other mob opens nothing.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.possession.PossessionManager;

/**
 * There are no fields: encode writes nothing and decode always builds a fresh empty instance.
 */
public class C2SRequestPossessedInventoryPacket {
    public static void encode(C2SRequestPossessedInventoryPacket msg, FriendlyByteBuf buf) {}
    public static C2SRequestPossessedInventoryPacket decode(FriendlyByteBuf buf) { return new C2SRequestPossessedInventoryPacket(); }

    public static void handle(C2SRequestPossessedInventoryPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player != null && PossessionManager.POSSESSING.containsKey(player.m_20148_())) {
                LivingEntity mob = PossessionManager.POSSESSING.get(player.m_20148_());
                if (mob != null && PossessionManager.IS_LOCKED.getOrDefault(mob.m_20148_(), false)) {
                    if (mob instanceof Player targetPlayer) {
                        // The menu's title is the possessed player's name followed by "'s
                        // Pockets". The chest view edits that player's container directly, not a
                        // copy made here.
                        SimpleMenuProvider provider = new SimpleMenuProvider((id, playerInv, p) -> new ChestMenu(MenuType.f_39960_, id, playerInv, targetPlayer.m_150109_(), 4), Component.m_237113_(targetPlayer.m_7755_().getString() + "'s Pockets"));
                        player.m_5893_(provider);
                    } else if (mob instanceof AbstractHorse horse) {
                        // The requesting player, not the possessed mob, is passed to the horse's
                        // method.
                        horse.m_213583_(player);
                    } else if (mob instanceof Villager villager) {
                        // Villagers open a 1-row chest view of their own inventory. Other mob
                        // types open nothing. The row's ninth slot gives back what is put in it
                        // when the view closes.
                        SimpleMenuProvider provider = new SimpleMenuProvider((id, playerInv, p) -> new ChestMenu(MenuType.f_39957_, id, playerInv, new CompoundContainer(villager.m_35311_(), new SimpleContainer(1) {
                            @Override
                            public void m_5785_(Player user) { user.m_150109_().m_150079_(m_8016_(0)); }
                        }), 1), Component.m_237113_("Villager's Pockets"));
                        player.m_5893_(provider);
                    }
                }
            }
        });
        c.setPacketHandled(true);
    }
}
