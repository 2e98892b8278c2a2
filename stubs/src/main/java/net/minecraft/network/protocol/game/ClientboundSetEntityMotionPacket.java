// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: only the members corewithstuff calls.
package net.minecraft.network.protocol.game;

/** Tells clients an entity's motion. */
public class ClientboundSetEntityMotionPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private final int id;
    private final net.minecraft.world.phys.Vec3 motion;

    public ClientboundSetEntityMotionPacket(net.minecraft.world.entity.Entity entity) {
        this.id = entity.m_19879_();
        // Kept unclamped here, unlike Minecraft, which caps each axis at 3.9.
        this.motion = entity.m_20184_();
    }
}
