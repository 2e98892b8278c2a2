/*
 * Carries a block position and a rotation value to the server. The buffer constructor reads the
 * position and then the float, in the same order that toBytes writes them, so the two must change
 * together. The handle method queues its work on the server. It sets the rotation only when there
 * is a sender, both checks on the player and the position pass, and the block entity there is a
 * HologramStandBlockEntity.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.block.entity.HologramStandBlockEntity;

public class UpdateRotationPacket {
    private final BlockPos pos;
    private final float rotation;

    public UpdateRotationPacket(BlockPos pos, float rotation) {
        this.pos = pos;
        this.rotation = rotation;
    }

    public UpdateRotationPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.rotation = buf.readFloat();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(this.pos);
        buf.writeFloat(this.rotation);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Each coordinate of pos is shifted by 0.5 before the result is compared with 64.0. A
            // sender that fails either check is ignored silently, with no reply.
            if (player != null && player.m_9236_().m_46749_(this.pos)
                    && player.m_20275_(this.pos.m_123341_() + 0.5D, this.pos.m_123342_() + 0.5D, this.pos.m_123343_() + 0.5D) <= 64.0D) {
                BlockEntity blockEntity = player.m_9236_().m_7702_(this.pos);

                if (blockEntity instanceof HologramStandBlockEntity hologramStand) {
                    hologramStand.setHologramRotation(this.rotation);
                }
            }
        });
        // Returns true straight away, whether or not the queued work later applies anything.
        return true;
    }
}
