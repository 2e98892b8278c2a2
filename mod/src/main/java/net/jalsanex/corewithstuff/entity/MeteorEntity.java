/*
 * A tumbling rock that picks a random heading, steepness and speed when it is constructed, then
 * moves by that fixed velocity each tick with block collision. Its three rotation angles only
 * advance by per-tick spin speeds for rendering. The server removes it on any collision or after
 * 400 ticks. Nothing beyond the base entity data is saved or synced.
 */
package net.jalsanex.corewithstuff.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class MeteorEntity extends Entity {
    public int age = 0;
    public final int maxLifetime = 400;
    public float pitchRot;
    public float yawRot;
    public float rollRot;

    public float pitchSpeed;
    public float yawSpeed;
    public float rollSpeed;

    public MeteorEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Physics stays on, so the move call collides with blocks and sets the collision flags
        // that the tick checks.
        this.f_19794_ = false;

        this.pitchRot = this.f_19796_.m_188501_() * 360.0f;
        this.yawRot = this.f_19796_.m_188501_() * 360.0f;
        this.rollRot = this.f_19796_.m_188501_() * 360.0f;

        // Spin speeds fall in [-5, 5) degrees per tick.
        this.pitchSpeed = -5.0f + this.f_19796_.m_188501_() * 10.0f;
        this.yawSpeed = -5.0f + this.f_19796_.m_188501_() * 10.0f;
        this.rollSpeed = -5.0f + this.f_19796_.m_188501_() * 10.0f;

        // Random descent direction and entry angle
        double orbitAngle = this.f_19796_.m_188500_() * Math.PI * 2.0;

        double descentAngle = Math.toRadians(20.0 + (this.f_19796_.m_188500_() * 60.0)); // Drops between 20 and 80 degrees

        // Speed in blocks per tick lies in [1.2, 2.0).
        double speed = 1.2 + (this.f_19796_.m_188500_() * 0.8);

        // The angle is measured from straight down: at 20 degrees cos is about 0.94, so most of
        // the speed is vertical; at 60 degrees with speed 1.6, velY = -0.8 and the horizontal part
        // is about 1.39.
        double velY = -Math.cos(descentAngle) * speed;
        double hSpeed = Math.sin(descentAngle) * speed;
        double velX = Math.cos(orbitAngle) * hSpeed;
        double velZ = Math.sin(orbitAngle) * hSpeed;

        this.m_20334_(velX, velY, velZ);
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so the meteor stays rendered out to 1000 blocks.
        return distance < 1000000;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.age++;

        this.pitchRot += this.pitchSpeed;
        this.yawRot += this.yawSpeed;
        this.rollRot += this.rollSpeed;

        Vec3 motion = this.m_20184_();
        // We set velocity once on spawn; this loop moves by it, and blocks in the way stop it and set the collision flags
        this.m_6478_(MoverType.SELF, motion);

        if (!this.m_9236_().f_46443_) {
            // Remove the meteor once its lifetime runs out or it collides
            if (this.age > this.maxLifetime || this.m_20096_() || this.f_19862_ || this.f_19863_) {
                // Removal runs only on the server, and motion is zeroed first.
                this.m_20256_(Vec3.f_82478_);
                this.m_146870_();
            }
        }
    }

    @Override
    protected void m_8097_() {}

    /**
     * Nothing is persisted, so after a reload age restarts at 0 and the constructor rolls new spin
     * values.
     */
    @Override
    protected void m_7378_(CompoundTag nbt) {}

    @Override
    protected void m_7380_(CompoundTag nbt) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
