/*
 * On the first tick of each enabling, and only on the server, reads a double from the entity's
 * persistent data under the configured key. It then either adds AMOUNT to it or replaces it with
 * AMOUNT and writes it back.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

/**
 * Each time the ability becomes enabled, adds to or sets a number stored under a key of the
 * entity's persistent data.
 */
public class AdjustPropertyNumAbility extends Ability {

    public static final PalladiumProperty<String> PROPERTY = new StringProperty("property")
            .configurable("The persistent data key holding the number");
    /**
     * Only "set" is special; any other text, including typos, adds.
     */
    public static final PalladiumProperty<String> OPERATION = new StringProperty("operation")
            .configurable("'add' adds the amount, 'set' replaces the value");
    public static final PalladiumProperty<Double> AMOUNT = new DoubleProperty("amount")
            .configurable("The amount to add or set");

    public AdjustPropertyNumAbility() {
        this.withProperty(PROPERTY, "")
                .withProperty(OPERATION, "add")
                .withProperty(AMOUNT, 1.0);
    }

    @Override
    public void firstTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_()) return;
        String key = instance.getProperty(PROPERTY);
        // An empty key skips the whole update.
        if (key.isEmpty()) return;

        CompoundTag data = entity.getPersistentData();
        double amount = instance.getProperty(AMOUNT);
        // Compared case-insensitively; a missing or non-numeric entry reads as 0. For example, a
        // stored 2.0 with amount 1.0 gives 3.0 for add and 1.0 for set.
        double value = "set".equalsIgnoreCase(instance.getProperty(OPERATION)) ? amount : data.m_128459_(key) + amount;
        // Always written back as a double, whatever numeric type the key held before.
        data.m_128347_(key, value);
    }

    @Override
    public String getDocumentationDescription() {
        return "Adds to or sets a number in the entity's persistent data when enabled.";
    }
}
