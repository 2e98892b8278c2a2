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
}
