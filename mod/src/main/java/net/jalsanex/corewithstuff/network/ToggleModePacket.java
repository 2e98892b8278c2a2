/*
 * Carries a block position from client to server and, on the server thread, toggles the mode of
 * the alloy smelter there when the sender is near enough.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.block.entity.AlloySmelterBlockEntity;

/**
 * Sent by the alloy smelter screen: flips the smelter at pos between fuel and energy mode.
 */
public class ToggleModePacket {
    private final BlockPos pos;

    public ToggleModePacket(BlockPos pos) {
        this.pos = pos;
    }

    public ToggleModePacket(FriendlyByteBuf buf) {
        // Reads back the single position that toBytes writes.
        this.pos = buf.m_130135_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(this.pos);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The work is queued to the server thread instead of running on the thread that calls
        // handle.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Acts only for a real sender, a loaded position and a squared distance to the block's
            // centre of at most 64, that is within 8 blocks.
            if (player != null && player.m_9236_().m_46749_(pos)
                    && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D) {
                BlockEntity be = player.m_9236_().m_7702_(pos);
                if (be instanceof AlloySmelterBlockEntity smelter) {
                    smelter.toggleMode();
                }
            }
        });
        // Marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
        return true;
    }
}
