/*
 * On the first tick of each enabling, and only on the server, builds one custom projectile owned
 * by the user. It places the projectile just below eye height and aims it from the user's pitch
 * and yaw with the configured speed and spread. Finally it adds it to the world.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.FloatProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.jalsanex.corewithstuff.entity.CWSCustomProjectile;
import net.jalsanex.corewithstuff.registry.ModEntities;

/**
 * Each time the ability becomes enabled, fires a custom projectile from the user's eyes along the
 * look direction.
 */
public class CWSProjectileAbility extends Ability {

    public static final PalladiumProperty<Float> SPEED = new FloatProperty("speed")
            .configurable("Launch speed of the projectile");
    public static final PalladiumProperty<Float> INACCURACY = new FloatProperty("inaccuracy")
            .configurable("Random spread of the launch direction");

    public CWSProjectileAbility() {
        this.withProperty(SPEED, 1.5F)
                .withProperty(INACCURACY, 0.0F);
    }

    @Override
    public void firstTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_()) return;
        // A new projectile is made for every enabling; nothing limits how many exist.
        CWSCustomProjectile projectile = new CWSCustomProjectile(ModEntities.CUSTOM_PROJECTILE.get(), entity.m_9236_());
        // Records the user as the projectile's owner.
        projectile.m_5602_(entity);
        // Starts 0.1 below eye height at the user's horizontal position.
        projectile.m_6034_(entity.m_20185_(), entity.m_20188_() - 0.1, entity.m_20189_());
        // Pitch and yaw come from the user, the extra angle is zero, and speed and spread come
        // from the properties (1.5 and 0 by default).
        projectile.m_37251_(entity, entity.m_146909_(), entity.m_146908_(), 0.0F,
                instance.getProperty(SPEED), instance.getProperty(INACCURACY));
        // The projectile only exists in the world after this call.
        entity.m_9236_().m_7967_(projectile);
    }

    @Override
    public String getDocumentationDescription() {
        return "Fires a custom projectile along the look direction when enabled.";
    }
}
