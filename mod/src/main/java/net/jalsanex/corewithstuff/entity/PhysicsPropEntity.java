/*
 * A loose prop that falls, slides with block friction and spins freely, with its orientation kept
 * as a quaternion for rendering. Each tick adds gravity, moves with collision, turns
 * visualRotation by the angular velocity, and then damps both linear and angular motion, harder on
 * the ground than in the air. Rotation and angular velocity are saved and loaded as raw floats.
 * applyAngularImpulse is how spin gets started.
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

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PhysicsPropEntity extends Entity {
    // Stores the dynamic 3D rotation as a quaternion
    public final Quaternionf visualRotation = new Quaternionf();
    public final Vector3f angularVelocity = new Vector3f();

    public PhysicsPropEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19850_ = true;
    }

    @Override protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!this.m_20068_() && !this.m_20096_()) {
            // Gravity of 0.04 per tick applies only while airborne and only when no-gravity is
            // off.
            this.m_20256_(this.m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
        }

        this.m_6478_(MoverType.SELF, this.m_20184_());

        // Apply Angular Velocity (Spinning)
        if (this.angularVelocity.lengthSquared() > 0.0001F) {
            // The vector's length is the angle turned this tick in radians and its direction is
            // the axis; multiplying on the right applies the turn in the prop's local frame.
            float angle = this.angularVelocity.length();
            Vector3f axis = new Vector3f(this.angularVelocity).normalize();
            Quaternionf delta = new Quaternionf().fromAxisAngleRad(axis.x, axis.y, axis.z, angle);
            this.visualRotation.mul(delta);
            // Renormalizing stops rounding drift from building up over many multiplications.
            this.visualRotation.normalize();
        }

        if (this.m_20096_()) {
            // Friction comes from the block below, so horizontal speed keeps that fraction each
            // tick (0.6 on most blocks, more on slippery ones), while vertical speed halves.
            float blockFriction = this.m_9236_().m_8055_(this.m_20099_()).m_60734_().m_49958_();
            Vec3 currentVel = this.m_20184_();
            this.m_20334_(currentVel.f_82479_ * blockFriction, currentVel.f_82480_ * 0.5D, currentVel.f_82481_ * blockFriction);
            // Ground contact damps spin quickly: 0.1 rad/tick becomes 0.06, then 0.036, and falls
            // under the threshold after five ticks.
            this.angularVelocity.mul(0.6f);
        } else {
            this.angularVelocity.mul(0.99f);
            this.m_20256_(this.m_20184_().m_82490_(0.98D));
        }
    }

    /**
     * Impulses add to the current spin in radians per tick, and the following ticks damp them.
     */
    public void applyAngularImpulse(float x, float y, float z) {
        this.angularVelocity.add(x, y, z);
    }

    @Override
    protected void m_7378_(CompoundTag nbt) {
        // Components are read in x, y, z, w order, matching the save.
        this.visualRotation.set(nbt.m_128457_("RotX"), nbt.m_128457_("RotY"), nbt.m_128457_("RotZ"), nbt.m_128457_("RotW"));
        this.angularVelocity.set(nbt.m_128457_("AngX"), nbt.m_128457_("AngY"), nbt.m_128457_("AngZ"));
    }

    @Override
    protected void m_7380_(CompoundTag nbt) {
        nbt.m_128350_("RotX", this.visualRotation.x);
        nbt.m_128350_("RotY", this.visualRotation.y);
        nbt.m_128350_("RotZ", this.visualRotation.z);
        nbt.m_128350_("RotW", this.visualRotation.w);
        nbt.m_128350_("AngX", this.angularVelocity.x);
        nbt.m_128350_("AngY", this.angularVelocity.y);
        nbt.m_128350_("AngZ", this.angularVelocity.z);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
