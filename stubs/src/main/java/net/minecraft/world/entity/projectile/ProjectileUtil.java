// Stand-in for Minecraft's ProjectileUtil: only the members corewithstuff calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    /** The entity (other than the shooter, matching the filter, in the box) whose box the segment start-end hits nearest, within maxDistSq. */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistSq) {
        EntityHitResult best = null;
        double bestDist = maxDistSq;
        for (Entity e : shooter.m_9236_().m_6249_(shooter, box, filter)) {
            AABB bb = e.m_20191_();
            Optional<Vec3> hit = bb.m_82390_(start) ? Optional.of(start) : bb.m_82371_(start, end);
            if (hit.isEmpty()) continue;
            double d = start.m_82557_(hit.get());
            if (d <= bestDist) {
                best = new EntityHitResult(e, hit.get());
                bestDist = d;
            }
        }
        return best;
    }

    /** The first entity (other than the shooter, matching the filter, in the box) that the segment start-end hits. */
    public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter) {
        EntityHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : level.m_6249_(shooter, box, filter)) {
            Optional<Vec3> hit = e.m_20191_().m_82400_(0.3).m_82371_(start, end);
            if (hit.isPresent()) {
                double d = start.m_82557_(hit.get());
                if (d < bestDist) {
                    best = new EntityHitResult(e, hit.get());
                    bestDist = d;
                }
            }
        }
        return best;
    }

    /**
     * The first hit along the entity's motion this tick, in steps of a tenth of a block: an entity
     * the filter accepts or a block that is not air; a miss at the end of the motion otherwise.
     */
    public static net.minecraft.world.phys.HitResult m_278158_(Entity projectile, Predicate<Entity> filter) {
        Level level = projectile.m_9236_();
        Vec3 from = projectile.m_20182_();
        Vec3 motion = projectile.m_20184_();
        int steps = Math.max(1, (int) Math.ceil(motion.m_82553_() * 10.0D));
        for (int i = 1; i <= steps; i++) {
            Vec3 at = from.m_82549_(motion.m_82490_((double) i / steps));
            for (Entity target : level.m_6249_(projectile, new AABB(at, at).m_82400_(0.3D), filter)) {
                return new EntityHitResult(target, at);
            }
            net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274446_(at);
            if (!level.m_8055_(pos).m_60795_()) {
                // Here the face is always UP and a hit is any non-air block at a tenth-block step;
                // Minecraft ray-casts block shapes and reports the face struck.
                return new net.minecraft.world.phys.BlockHitResult(at, net.minecraft.core.Direction.UP, pos, false);
            }
        }
        Vec3 end = from.m_82549_(motion);
        return net.minecraft.world.phys.BlockHitResult.m_82426_(end, net.minecraft.core.Direction.UP, net.minecraft.core.BlockPos.m_274446_(end));
    }
}
