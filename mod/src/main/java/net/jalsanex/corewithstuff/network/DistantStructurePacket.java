/*
 * Sends a batch of distant-structure sections for one dimension from the server to the client,
 * along with removed ids and a replace flag. On the client, the whole packet is handed to
 * DistantStructureCache.
 */
package net.jalsanex.corewithstuff.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.distant.DistantStructureCache;
import net.jalsanex.corewithstuff.common.distant.DistantStructureSection;

public class DistantStructurePacket {
    public final ResourceLocation dimension;
    public final boolean replace;
    public final List<DistantStructureSection> sections;
    public final long[] removed;

    public DistantStructurePacket(ResourceLocation dimension, boolean replace,
            List<DistantStructureSection> sections, long[] removed) {
        this.dimension = dimension;
        this.replace = replace;
        this.sections = sections;
        this.removed = removed;
    }

    /**
     * Reads dimension, replace, section count, sections and removed ids in the order toBytes
     * writes them; each section decodes itself through DistantStructureSection.read.
     */
    public DistantStructurePacket(FriendlyByteBuf buffer) {
        dimension = buffer.m_130281_();
        replace = buffer.readBoolean();
        int count = buffer.m_130242_();
        sections = new ArrayList<>(count);
        for (int i = 0; i < count; i++) sections.add(DistantStructureSection.read(buffer));
        removed = buffer.m_178381_();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130085_(dimension);
        buffer.writeBoolean(replace);
        buffer.m_130130_(sections.size());
        for (DistantStructureSection section : sections) section.write(buffer);
        buffer.m_130091_(removed);
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The nested supplier means DistantStructureCache is only referenced when running on the
        // client dist. The cache receives the packet itself and reads its public fields directly.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DistantStructureCache.accept(this)));
        context.setPacketHandled(true);
    }
}
