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
        net.minecraft.world.phys.HitResult hit = findHit();
        if (hit != null) {
            this.m_6532_(hit);
            if (!this.m_6084_()) return;
        }
        net.minecraft.world.phys.Vec3 motion = this.m_20184_();
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
        this.m_20256_(motion.m_82490_(0.99D).m_82520_(0.0D, this.m_20068_() ? 0.0D : -this.m_7139_(), 0.0D));
        this.m_37283_();
    }

    /** The first solid block or hittable entity along this tick's motion, in steps of a tenth of a block. */
    private net.minecraft.world.phys.HitResult findHit() {
        net.minecraft.world.level.Level level = this.m_9236_();
        net.minecraft.world.phys.Vec3 from = this.m_20182_();
        net.minecraft.world.phys.Vec3 motion = this.m_20184_();
        int steps = Math.max(1, (int) Math.ceil(motion.m_82553_() * 10.0D));
        for (int i = 1; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 at = from.m_82549_(motion.m_82490_((double) i / steps));
            for (net.minecraft.world.entity.Entity target : level.m_6249_(this, new net.minecraft.world.phys.AABB(at, at).m_82400_(0.3D), this::m_5603_)) {
                return new net.minecraft.world.phys.EntityHitResult(target, at);
            }
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274446_(at);
            if (!level.m_8055_(pos).m_60795_()) {
                return new net.minecraft.world.phys.BlockHitResult(at, net.minecraft.core.Direction.UP, pos, false);
            }
        }
        return null;
    }
}
