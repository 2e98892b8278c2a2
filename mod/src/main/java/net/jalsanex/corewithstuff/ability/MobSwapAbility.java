/*
 * On the first tick of each enabling, a server player ray-casts along their view for up to
 * DISTANCE blocks. If the nearest hit is a mob, the player and the mob exchange positions, each
 * through a teleport to the other's saved coordinates.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

/**
 * Each time the ability becomes enabled, the player and the looked-at mob within reach swap
 * places (both keep their own facing).
 */
public class MobSwapAbility extends Ability {

    /**
     * Also bounds the hit distance as its square, 1024 for the default of 32.
     */
    public static final PalladiumProperty<Double> DISTANCE = new DoubleProperty("distance")
            .configurable("Maximum distance to the mob");

    public MobSwapAbility() {
        this.withProperty(DISTANCE, 32.0);
    }

    @Override
    public void firstTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Only a server player can swap; other users and client calls do nothing.
        if (!enabled || entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        double dist = instance.getProperty(DISTANCE);
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 view = player.m_20252_(1.0F);
        // The player's bounds are stretched along the view and grown by one block, so entities
        // near the ray are tested.
        AABB aabb = player.m_20191_().m_82369_(view.m_82490_(dist)).m_82400_(1.0D);
        // Spectators and unpickable entities are ignored.
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, eye.m_82549_(view.m_82490_(dist)), aabb,
                e -> !e.m_5833_() && e.m_6087_(), dist * dist);
        // A miss, or a hit on a living entity that is not a mob, such as another player, ends the
        // ability with no effect.
        if (hit == null || !(hit.m_82443_() instanceof Mob mob)) return;

        // The player's coordinates are saved first, because after the next teleport they would
        // already be the mob's.
        double px = player.m_20185_(), py = player.m_20186_(), pz = player.m_20189_();
        player.m_6021_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
        mob.m_6021_(px, py, pz);
    }

    @Override
    public String getDocumentationDescription() {
        return "Swaps places with the looked-at mob when enabled.";
    }
}
