/*
 * On the first tick of each enabling, and only on the server, writes the VALUE string under the
 * PROP key of the entity's persistent data.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

/**
 * Each time the ability becomes enabled, stores a string under a key of the entity's persistent
 * data (the kind of key prop_tell shows).
 */
public class AdjustPropStringAbility extends Ability {

    public static final PalladiumProperty<String> PROP = new StringProperty("prop")
            .configurable("The persistent data key to set");
    public static final PalladiumProperty<String> VALUE = new StringProperty("value")
            .configurable("The string to store");

    public AdjustPropStringAbility() {
        // The dots are part of one flat key name; the tag does not split it into nested compounds.
        this.withProperty(PROP, "breakdown.Lightning.Color")
                .withProperty(VALUE, "");
    }

    @Override
    public void firstTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_()) return;
        String key = instance.getProperty(PROP);
        // An empty key is ignored instead of being written as a blank entry.
        if (key.isEmpty()) return;
        // Replaces whatever entry the key held, of any type; with the default VALUE an empty
        // string is stored.
        entity.getPersistentData().m_128359_(key, instance.getProperty(VALUE));
    }

    @Override
    public String getDocumentationDescription() {
        return "Sets a string in the entity's persistent data when enabled.";
    }
}
