/*
 * Sends one objective name and its score, and on arrival stores that pair in
 * TextOverlayAbility.CACHED_SCORES. Both writing and reading use the order name first, then score.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.ability.TextOverlayAbility;

public class SyncOverlayScorePacket {
    private final String objectiveName;
    private final int score;

    public SyncOverlayScorePacket(String objectiveName, int score) {
        this.objectiveName = objectiveName;
        this.score = score;
    }

    public SyncOverlayScorePacket(FriendlyByteBuf buf) {
        this.objectiveName = buf.m_130277_();
        this.score = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130070_(objectiveName);
        buf.writeInt(score);
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // put replaces any earlier score stored under the same name, so each packet updates
            // one entry and leaves the others as they are.
            TextOverlayAbility.CACHED_SCORES.put(this.objectiveName, this.score);
        });
        context.setPacketHandled(true);
    }
}
