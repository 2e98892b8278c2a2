/*
 * Carries two maps, string keys to ints and ResourceLocation keys to booleans, and hands them to
 * ClientPacketHandlers.handleFabricatorSync on the main thread when running on the client. Each
 * map goes on the wire as an int count followed by that many key-value pairs, and the buffer
 * constructor reads them back in the order toBytes wrote them.
 */
package net.jalsanex.corewithstuff.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientPacketHandlers;

public class FabricatorSyncDataPacket {
    private final Map<String, Integer> scores;
    private final Map<ResourceLocation, Boolean> advancements;

    /**
     * Keeps the given map references as they are, so changes made to those maps before toBytes
     * runs appear in what is sent.
     */
    public FabricatorSyncDataPacket(Map<String, Integer> scores, Map<ResourceLocation, Boolean> advancements) {
        this.scores = scores;
        this.advancements = advancements;
    }

    public FabricatorSyncDataPacket(FriendlyByteBuf buf) {
        this.scores = new HashMap<>();
        int scoreSize = buf.readInt();
        // A count of 0 yields an empty map. A key repeated in the stream keeps the last value
        // read, since HashMap.put overwrites.
        for (int i = 0; i < scoreSize; i++) scores.put(buf.m_130277_(), buf.readInt());

        this.advancements = new HashMap<>();
        int advSize = buf.readInt();
        for (int i = 0; i < advSize; i++) advancements.put(buf.m_130281_(), buf.readBoolean());
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(scores.size());
        scores.forEach((k, v) -> { buf.m_130070_(k); buf.writeInt(v); });

        buf.writeInt(advancements.size());
        advancements.forEach((k, v) -> { buf.m_130085_(k); buf.writeBoolean(v); });
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        Map<String, Integer> scoreMap = this.scores;
        Map<ResourceLocation, Boolean> advancementMap = this.advancements;

        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> ClientPacketHandlers.handleFabricatorSync(scoreMap, advancementMap)
                )
        );
        context.setPacketHandled(true);
        return true;
    }
}
