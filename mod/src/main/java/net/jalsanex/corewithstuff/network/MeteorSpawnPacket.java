/*
 * Copies fourteen values off a live meteor on the server, writes them in a fixed order and
 * rebuilds them on the client. There the packet itself is handed to MeteorRenderHandler and read
 * back through the getters. The snapshot constructor, toBytes and the buffer constructor must
 * agree field for field, so adding a value means changing all three plus the getter list. Handling
 * is queued onto the main thread and only runs on the physical client.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.client.MeteorRenderHandler;
import net.jalsanex.corewithstuff.entity.MeteorEntity;

/**
 * Announces a meteor to the clients of its dimension: id, position, motion, spin and age, so the
 * client can draw it before the entity itself arrives.
 */
public class MeteorSpawnPacket {
    private final int entityId;
    private final double x, y, z;
    private final double vx, vy, vz;
    private final float pitchRot, yawRot, rollRot;
    private final float pitchSpeed, yawSpeed, rollSpeed;
    private final int age;

    /**
     * Values are captured once, here; the packet does not follow the entity afterwards, so it
     * carries the meteor's state as it was at this call.
     */
    public MeteorSpawnPacket(MeteorEntity meteor) {
        this.entityId = meteor.m_19879_();
        this.x = meteor.m_20185_();
        this.y = meteor.m_20186_();
        this.z = meteor.m_20189_();
        this.vx = meteor.m_20184_().f_82479_;
        this.vy = meteor.m_20184_().f_82480_;
        this.vz = meteor.m_20184_().f_82481_;
        this.pitchRot = meteor.pitchRot;
        this.yawRot = meteor.yawRot;
        this.rollRot = meteor.rollRot;
        this.pitchSpeed = meteor.pitchSpeed;
        this.yawSpeed = meteor.yawSpeed;
        this.rollSpeed = meteor.rollSpeed;
        this.age = meteor.age;
    }

    /**
     * Reads in exactly the order toBytes writes: an int, six doubles, six floats and an int, 80
     * bytes in all (4 + 48 + 24 + 4). Any change of order or type shifts every later value.
     */
    public MeteorSpawnPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.vx = buf.readDouble();
        this.vy = buf.readDouble();
        this.vz = buf.readDouble();
        this.pitchRot = buf.readFloat();
        this.yawRot = buf.readFloat();
        this.rollRot = buf.readFloat();
        this.pitchSpeed = buf.readFloat();
        this.yawSpeed = buf.readFloat();
        this.rollSpeed = buf.readFloat();
        this.age = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeDouble(vx);
        buf.writeDouble(vy);
        buf.writeDouble(vz);
        buf.writeFloat(pitchRot);
        buf.writeFloat(yawRot);
        buf.writeFloat(rollRot);
        buf.writeFloat(pitchSpeed);
        buf.writeFloat(yawSpeed);
        buf.writeFloat(rollSpeed);
        buf.writeInt(age);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        MeteorSpawnPacket packet = this;
        // The nested supplier means MeteorRenderHandler is only touched when running on the
        // client, so a dedicated server never loads that client class.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> MeteorRenderHandler.handleMeteorSpawn(packet)
        ));
        context.setPacketHandled(true);
        return true;
    }

    public int getEntityId() { return entityId; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getVx() { return vx; }
    public double getVy() { return vy; }
    public double getVz() { return vz; }
    public float getPitchRot() { return pitchRot; }
    public float getYawRot() { return yawRot; }
    public float getRollRot() { return rollRot; }
    public float getPitchSpeed() { return pitchSpeed; }
    public float getYawSpeed() { return yawSpeed; }
    public float getRollSpeed() { return rollSpeed; }
    public int getAge() { return age; }
}
