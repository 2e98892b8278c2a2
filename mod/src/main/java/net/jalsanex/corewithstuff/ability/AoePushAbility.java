/*
 * On the first tick of each enabling, and only on the server, takes every living entity inside a
 * box of the given radius around the user. Entities farther than the radius in straight-line
 * distance are dropped. Each one left gets its motion replaced with a horizontal push away from
 * the user plus a fixed upward speed.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

/**
 * Each time the ability becomes enabled, pushes every other living entity within the radius away
 * from the user.
 */
public class AoePushAbility extends Ability {

    public static final PalladiumProperty<Double> RADIUS = new DoubleProperty("radius")
            .configurable("Radius in blocks");
    public static final PalladiumProperty<Double> STRENGTH = new DoubleProperty("strength")
            .configurable("Horizontal push speed");
    public static final PalladiumProperty<Double> UPWARD = new DoubleProperty("upward")
            .configurable("Upward push speed");

    public AoePushAbility() {
        this.withProperty(RADIUS, 5.0)
                .withProperty(STRENGTH, 1.5)
                .withProperty(UPWARD, 0.4);
    }

    @Override
    public void firstTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_()) return;
        double radius = instance.getProperty(RADIUS);
        double strength = instance.getProperty(STRENGTH);
        double upward = instance.getProperty(UPWARD);
        Vec3 center = entity.m_20182_();
        // The box is only a coarse filter; its corners lie beyond the radius, so the distance
        // check below trims them.
        AABB box = entity.m_20191_().m_82400_(radius);

        for (LivingEntity target : entity.m_9236_().m_45976_(LivingEntity.class, box)) {
            // The user is skipped, and so is anything in the box corners past the true radius.
            if (target == entity || target.m_20270_(entity) > radius) continue;
            Vec3 away = target.m_20182_().m_82546_(center);
            Vec3 flat = new Vec3(away.f_82479_, 0.0, away.f_82481_);
            // A target straight above or below has no horizontal direction, so the user's look
            // vector is used instead. Otherwise, a target at offset (3, 1, 4) gives a flat length
            // of 5 and a direction of (0.6, 0, 0.8).
            Vec3 dir = flat.m_82553_() < 1.0E-4 ? entity.m_20252_(1.0F) : flat.m_82541_();
            // Motion is replaced, not added; with the defaults the example above becomes (0.9,
            // 0.4, 1.2).
            target.m_20256_(new Vec3(dir.f_82479_ * strength, upward, dir.f_82481_ * strength));
            // Marks the entity so its new motion is sent to clients.
            target.f_19864_ = true;
        }
    }

    @Override
    public String getDocumentationDescription() {
        return "Pushes all living entities in a radius away from the user when enabled.";
    }
}
