/*
 * Sent from server to client to update how one player's web looks. Its wire layout is a UUID, two
 * booleans and three doubles, which is the SyncWebStateC2SPacket layout with the UUID in front.
 * handle finds the player in the client world by UUID. It then writes the active flag and anchor
 * into either the left or the right slot of that player's ClientAnimManager web data.
 */
package net.jalsanex.corewithstuff.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.ClientAnimManager;

public class SyncWebVisualPacket {
    public final UUID uuid;
    public final boolean isLeft;
    public final boolean active;
    public final Vec3 anchor;

    /**
     * The anchor is stored as passed, and toBytes reads its coordinates, so it must not be null.
     * The relay path hands over an anchor that SyncWebStateC2SPacket has already defaulted.
     */
    public SyncWebVisualPacket(UUID uuid, boolean isLeft, boolean active, Vec3 anchor) {
        this.uuid = uuid;
        this.isLeft = isLeft;
        this.active = active;
        this.anchor = anchor;
    }

    public SyncWebVisualPacket(FriendlyByteBuf buf) {
        this.uuid = buf.m_130259_();
        this.isLeft = buf.readBoolean();
        this.active = buf.readBoolean();
        this.anchor = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130077_(uuid);
        buf.writeBoolean(isLeft);
        buf.writeBoolean(active);
        buf.writeDouble(anchor.f_82479_);
        buf.writeDouble(anchor.f_82480_);
        buf.writeDouble(anchor.f_82481_);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // This runs only on the client dist. If no world is loaded, or the UUID matches no player
        // in that world, the update is dropped and not kept for later.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (Minecraft.m_91087_().f_91073_ != null) {
                Player p = Minecraft.m_91087_().f_91073_.m_46003_(uuid);
                if (p != null) {
                    ClientAnimManager.WebAnimData wData = ClientAnimManager.getWeb(p);
                    // isLeft chooses which pair of fields to write. The other side keeps its
                    // values, so the two webs change independently.
                    if (isLeft) {
                        wData.leftActive = active;
                        wData.leftAnchor = anchor;
                    } else {
                        wData.rightActive = active;
                        wData.rightAnchor = anchor;
                    }
                }
            }
        }));
        ctx.setPacketHandled(true);
        return true;
    }
}
