// Stand-in for Minecraft's Projectile: only the members corewithstuff calls.
package net.minecraft.world.entity.projectile;

public abstract class Projectile extends net.minecraft.world.entity.Entity {
    private java.util.UUID ownerUUID;
    private net.minecraft.world.entity.Entity cachedOwner;

    protected Projectile(net.minecraft.world.entity.EntityType<? extends Projectile> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    public void m_5602_(net.minecraft.world.entity.Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    public net.minecraft.world.entity.Entity m_19749_() {
        // This stub returns only the cached owner, whereas Minecraft looks the owner up by its
        // stored UUID when none is cached.
        return cachedOwner;
    }

    protected boolean m_5603_(net.minecraft.world.entity.Entity target) {
        return !target.m_5833_() && target.m_6084_() && target != cachedOwner;
    }

    /** Sets the motion along the direction, scaled to velocity. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        // The inaccuracy argument is ignored here, whereas Minecraft adds a random spread scaled
        // by it before scaling to velocity.
        net.minecraft.world.phys.Vec3 motion = new net.minecraft.world.phys.Vec3(x, y, z).m_82541_().m_82490_(velocity);
        this.m_20256_(motion);
        this.m_146922_((float) (Math.atan2(motion.f_82479_, motion.f_82481_) * 180.0D / Math.PI));
        this.m_146926_((float) (Math.atan2(motion.f_82480_, Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_)) * 180.0D / Math.PI));
    }

    /** Shoots along the shooter's look (pitch, yaw), adding the shooter's own motion. */
    public void m_37251_(net.minecraft.world.entity.Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float f = -(float) Math.sin(yRot * (Math.PI / 180.0D)) * (float) Math.cos(xRot * (Math.PI / 180.0D));
        float f1 = -(float) Math.sin((xRot + roll) * (Math.PI / 180.0D));
        float f2 = (float) Math.cos(yRot * (Math.PI / 180.0D)) * (float) Math.cos(xRot * (Math.PI / 180.0D));
        this.m_6686_(f, f1, f2, velocity, inaccuracy);
        net.minecraft.world.phys.Vec3 shooterMotion = shooter.m_20184_();
        this.m_20256_(this.m_20184_().m_82520_(shooterMotion.f_82479_, shooter.m_20096_() ? 0.0D : shooterMotion.f_82480_, shooterMotion.f_82481_));
    }

    protected void m_6532_(net.minecraft.world.phys.HitResult result) {
        if (result.m_6662_() == net.minecraft.world.phys.HitResult.Type.ENTITY) {
            this.m_5790_((net.minecraft.world.phys.EntityHitResult) result);
        } else if (result.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
            this.m_8060_((net.minecraft.world.phys.BlockHitResult) result);
        }
    }

    protected void m_5790_(net.minecraft.world.phys.EntityHitResult result) {
    }

    /**
     * This stub's body is empty, whereas Minecraft's version tells the struck block's state that
     * it was hit.
     */
    protected void m_8060_(net.minecraft.world.phys.BlockHitResult result) {
    }

    /** Turns the projectile to face its motion. */
    protected void m_37283_() {
        net.minecraft.world.phys.Vec3 motion = this.m_20184_();
        this.m_146922_((float) (Math.atan2(motion.f_82479_, motion.f_82481_) * 180.0D / Math.PI));
        this.m_146926_((float) (Math.atan2(motion.f_82480_, Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_)) * 180.0D / Math.PI));
    }
}
