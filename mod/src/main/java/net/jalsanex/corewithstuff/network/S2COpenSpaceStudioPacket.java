/*
 * Sends one flag from server to client that chooses whether the client opens the studio or leaves
 * it. The no-argument constructor means open, and the buffer constructor reads back the single
 * boolean toBytes writes.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.SpaceStudioClient;

/**
 * "Uzay Sanatcisi" — sunucudan istemciye Studio acma/kapatma sinyali.
 *
 * <p>{@code exit == false} (varsayilan): Studio acilir.
 * {@code exit == true}: istemcide Studio'dan cikilir.
 */
public final class S2COpenSpaceStudioPacket {

    private final boolean exit;

    public S2COpenSpaceStudioPacket() {
        this(false);
    }

    public S2COpenSpaceStudioPacket(boolean exit) {
        this.exit = exit;
    }

    public S2COpenSpaceStudioPacket(FriendlyByteBuf buf) {
        this.exit = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(exit);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The flag is copied into a local before the work is queued. On the client, true runs exit
        // and false runs open, and nothing runs on a dedicated server.
        final boolean doExit = this.exit;
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> doExit ? SpaceStudioClient::exit : SpaceStudioClient::open));
        context.setPacketHandled(true);
    }
}
