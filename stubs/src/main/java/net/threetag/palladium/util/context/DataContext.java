// Stand-in for Palladium's DataContext: only the members corewithstuff calls.
package net.threetag.palladium.util.context;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.ability.AbilityInstance;

/** What a condition is evaluated for: the entity and, for ability conditions, the ability instance. */
public class DataContext {
    private final Entity entity;
    private final AbilityInstance ability;

    private DataContext(Entity entity, AbilityInstance ability) {
        this.entity = entity;
        this.ability = ability;
    }

    public static DataContext forAbility(LivingEntity entity, AbilityInstance ability) {
        return new DataContext(entity, ability);
    }

    public LivingEntity getLivingEntity() { return entity instanceof LivingEntity living ? living : null; }

}
