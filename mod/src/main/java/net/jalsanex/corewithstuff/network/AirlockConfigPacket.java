/*
 * Carries an airlock projector's whole configuration from a client to the server and applies it to
 * the block entity at the given position. The buffer constructor must read fields in exactly the
 * order toBytes writes them: position, width, length, two flags, three offsets, three more flags,
 * then color.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.block.entity.AirlockProjectorBlockEntity;

public class AirlockConfigPacket {
    private final BlockPos pos;
    private final int width, length;
    private final boolean horizontal, active;
    private final int oX, oY, oZ;
    private final boolean host, pass, play;
    private final int color;

    public AirlockConfigPacket(BlockPos pos, int w, int l, boolean h, boolean a, int ox, int oy, int oz, boolean hs, boolean ps, boolean pl, int color) {
        this.pos = pos; this.width = w; this.length = l; this.horizontal = h; this.active = a;
        this.oX = ox; this.oY = oy; this.oZ = oz;
        this.host = hs; this.pass = ps; this.play = pl;
        this.color = color;
    }

    public AirlockConfigPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_(); this.width = buf.readInt(); this.length = buf.readInt(); this.horizontal = buf.readBoolean(); this.active = buf.readBoolean();
        this.oX = buf.readInt(); this.oY = buf.readInt(); this.oZ = buf.readInt();
        this.host = buf.readBoolean(); this.pass = buf.readBoolean(); this.play = buf.readBoolean();
        this.color = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(pos); buf.writeInt(width); buf.writeInt(length); buf.writeBoolean(horizontal); buf.writeBoolean(active);
        buf.writeInt(oX); buf.writeInt(oY); buf.writeInt(oZ);
        buf.writeBoolean(host); buf.writeBoolean(pass); buf.writeBoolean(play);
        buf.writeInt(color);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The work is deferred through enqueueWork, and the sender is read inside it. With no
        // sender, nothing happens.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                Level level = player.m_9236_();
                // The request is dropped when level.m_46749_(pos) is false, or when m_20275_ to
                // the block's centre (each coordinate plus 0.5) is above 64.0.
                if (!level.m_46749_(pos) || player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) > 64.0D) {
                    return;
                }
                BlockEntity be = level.m_7702_(pos);
                // Any other block entity at pos, or none at all, leaves the world untouched.
                // Values reach updateConfig exactly as received.
                if (be instanceof AirlockProjectorBlockEntity projector) {
                    projector.updateConfig(width, length, horizontal, active, oX, oY, oZ, host, pass, play, color);
                }
            }
        });
        // Returns true whatever the handler found.
        return true;
    }
}
