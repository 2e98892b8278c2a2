/*
 * Carries a resource id and a JSON string from server to client so the client opens the GUI
 * designer with that content. The buffer constructor reads the two fields in the same order
 * toBytes writes them, and both use MAX_JSON as the length cap. handle defers the open to the main
 * thread and runs it only on the client side.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.CwsGuiDesignerClient;

/**
 * Sunucudan istemciye GUI tasarimcisini acma sinyali; id ve JSON icerik
 * birlikte gonderilir. null icerik -> "{}" olarak gonderilir.
 */
public final class S2COpenGuiDesignerPacket {
    /** JSON icerik icin azami uzunluk. */
    private static final int MAX_JSON = 1048576;

    private final ResourceLocation id;
    private final String json;

    public S2COpenGuiDesignerPacket(ResourceLocation id, String json) {
        this.id = id;
        // A null JSON becomes the empty object "{}", so toBytes never writes a null string.
        this.json = json == null ? "{}" : json;
    }

    public S2COpenGuiDesignerPacket(FriendlyByteBuf buf) {
        this.id = buf.m_130281_();
        this.json = buf.m_130136_(MAX_JSON);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130085_(id);
        buf.m_130072_(json, MAX_JSON);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CwsGuiDesignerClient.open(id, json)));
        context.setPacketHandled(true);
    }
}
