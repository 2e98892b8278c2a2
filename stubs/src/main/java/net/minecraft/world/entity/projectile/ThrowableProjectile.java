// Stand-in for Minecraft's ThrowableProjectile: only the members corewithstuff calls.
package net.minecraft.world.entity.projectile;

/**
 * A thrown projectile: each tick it hits the first block or entity on its path, else moves by its
 * motion, slows down and falls by its gravity.
 */
public abstract class ThrowableProjectile extends Projectile {

    protected ThrowableProjectile(net.minecraft.world.entity.EntityType<? extends ThrowableProjectile> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(net.minecraft.world.entity.EntityType<? extends ThrowableProjectile> type, net.minecraft.world.entity.LivingEntity shooter,
            net.minecraft.world.level.Level level) {
        this(type, level);
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
        this.m_5602_(shooter);
    }

    protected float m_7139_() {
        return 0.03F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        net.minecraft.world.phys.HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) {
            this.m_6532_(hit);
            if (!this.m_6084_()) return;
        }
        net.minecraft.world.phys.Vec3 motion = this.m_20184_();
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
        // Drag is always 0.99 in this stub; Minecraft uses 0.8 in water.
        this.m_20256_(motion.m_82490_(0.99D).m_82520_(0.0D, this.m_20068_() ? 0.0D : -this.m_7139_(), 0.0D));
        this.m_37283_();
    }
}
