/*
 * Carries a mixer ratio from the client to the server and applies it to the block entity at the
 * given position. The buffer constructor reads the position and then the float in the same order
 * that toBytes writes them, so the two must change together. handle runs the update on the server
 * thread and marks the packet handled straight away.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.block.entity.BlockMixerBlockEntity;

public class C2SBlockMixerSliderPacket {
    private final BlockPos pos;
    private final float ratio;

    public C2SBlockMixerSliderPacket(BlockPos pos, float ratio) {
        this.pos = pos;
        this.ratio = ratio;
    }

    public C2SBlockMixerSliderPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.ratio = buf.readFloat();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeFloat(ratio);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // The block must be loaded, and the sender must be within 64.0 of its centre (each
            // coordinate plus 0.5). Otherwise the packet is dropped silently.
            if (player != null && player.m_9236_().m_46749_(pos)
                    && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D) {
                BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
                // Any other block entity at that position is ignored, so a stale position does
                // nothing.
                if (blockEntity instanceof BlockMixerBlockEntity mixer) {
                    mixer.setMixRatio(ratio);
                }
            }
        });
        context.setPacketHandled(true);
    }
}
