/*
 * Builds the lists of planets a player has unlocked and visited, sends them to that player, and on
 * the client passes them to ClientTravelData.setPlayerData. syncToPlayer derives both lists on the
 * server from PlanetManager.SERVER_TRAVEL_DATA and the player's persistent data. toBytes writes
 * each list as a count followed by its entries, unlocked first, and the buffer constructor reads
 * them back in that order.
 */
package net.jalsanex.corewithstuff.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.client.ClientTravelData;
import net.jalsanex.corewithstuff.common.PlanetManager;

public class SyncPlayerPlanetDataPacket {
    private final List<ResourceLocation> unlockedPlanets;
    private final List<ResourceLocation> visitedPlanets;

    public SyncPlayerPlanetDataPacket(List<ResourceLocation> unlockedPlanets, List<ResourceLocation> visitedPlanets) {
        this.unlockedPlanets = unlockedPlanets;
        this.visitedPlanets = visitedPlanets;
    }

    /**
     * The two lists sit back to back in the buffer, so each count must be read right before its
     * own entries. Reading visited first would misparse both lists.
     */
    public SyncPlayerPlanetDataPacket(FriendlyByteBuf buf) {
        this.unlockedPlanets = new ArrayList<>();
        int uSize = buf.readInt();
        for (int i = 0; i < uSize; i++) this.unlockedPlanets.add(buf.m_130281_());
        
        this.visitedPlanets = new ArrayList<>();
        int vSize = buf.readInt();
        for (int i = 0; i < vSize; i++) this.visitedPlanets.add(buf.m_130281_());
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(this.unlockedPlanets.size());
        for (ResourceLocation loc : this.unlockedPlanets) buf.m_130085_(loc);
        
        buf.writeInt(this.visitedPlanets.size());
        for (ResourceLocation loc : this.visitedPlanets) buf.m_130085_(loc);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientTravelData.setPlayerData(this.unlockedPlanets, this.visitedPlanets);
        });
        ctx.get().setPacketHandled(true);
    }

    public static void syncToPlayer(ServerPlayer player) {
        List<ResourceLocation> unlocked = new ArrayList<>();
        List<ResourceLocation> visited = new ArrayList<>();
        
        // Both sub-tags come from the same persistent data under fixed keys. Entries in them are
        // checked by the dimension's toString form, so they have to be stored under that form to
        // be found.
        CompoundTag persistent = player.getPersistentData();
        CompoundTag unlocksTag = persistent.m_128469_("cws_unlocked_planets");
        CompoundTag visitedTag = persistent.m_128469_("cws_visited_planets");

        // Only dimensions present in SERVER_TRAVEL_DATA are reported. A stored entry for a
        // dimension that is not in that map is never sent.
        for (ResourceLocation dim : PlanetManager.SERVER_TRAVEL_DATA.keySet()) {
            // Unlocked Check
            if (PlanetManager.SERVER_TRAVEL_DATA.get(dim).unlockedByDefault || unlocksTag.m_128471_(dim.toString())) {
                unlocked.add(dim);
            }
            // Visited Check
            if (visitedTag.m_128471_(dim.toString())) {
                visited.add(dim);
            }
        }
        
        PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SyncPlayerPlanetDataPacket(unlocked, visited));
    }
}
