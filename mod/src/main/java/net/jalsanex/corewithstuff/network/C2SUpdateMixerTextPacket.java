/*
 * Carries four lines of text and a block position from a client to the server, which writes the
 * text onto the mixer block entity at that position. The buffer constructor must read in the order
 * toBytes writes: the position first, then exactly four strings. The handler queues its work to
 * the main thread and drops packets that have no sender or come from too far away.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.block.entity.BlockMixerBlockEntity;

public class C2SUpdateMixerTextPacket {
    public final BlockPos pos;
    public final String[] lines;

    public C2SUpdateMixerTextPacket(BlockPos pos, String[] lines) {
        this.pos = pos;
        this.lines = lines;
    }

    public C2SUpdateMixerTextPacket(FriendlyByteBuf buffer) {
        this.pos = buffer.m_130135_();
        this.lines = new String[4];
        for (int i = 0; i < 4; i++) {
            this.lines[i] = buffer.m_130277_();
        }
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130064_(this.pos);
        // toBytes needs lines to hold at least four entries, because the loop indexes 0 to 3 with
        // no length check.
        for (int i = 0; i < 4; i++) {
            buffer.m_130070_(this.lines[i]);
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            if (ctx.getSender() == null) return;
            // The value m_20275_ returns for the block centre (each coordinate plus 0.5) must be
            // at most 64.0, or the text is left unchanged.
            if (ctx.getSender().m_20275_(this.pos.m_123341_() + 0.5D, this.pos.m_123342_() + 0.5D, this.pos.m_123343_() + 0.5D) > 64.0D) return;
            
            if (ctx.getSender().m_9236_().m_7702_(this.pos) instanceof BlockMixerBlockEntity mixerBE) {
                mixerBE.setNameplateText(this.lines);
            }
        });
        ctx.setPacketHandled(true);
        return true;
    }
}
