// Stand-in for Palladium's AbilityInstance: only the members corewithstuff calls.
package net.threetag.palladium.power.ability;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.PropertyManager;

/**
 * An ability of a power held by one entity. Unlocked when all unlocking conditions hold, enabled when
 * unlocked and all enabling conditions hold; conditions are evaluated on the server only.
 */
public class AbilityInstance {
    private final AbilityConfiguration configuration;
    private final IPowerHolder holder;
    private final PropertyManager uniqueProperties = new PropertyManager();
    private boolean unlocked;
    private boolean enabled;
    private int enabledTicks;

    public AbilityInstance(AbilityConfiguration configuration, IPowerHolder holder) {
        this.configuration = configuration;
        this.holder = holder;
        configuration.getAbility().registerUniqueProperties(this.uniqueProperties);
    }

    public AbilityConfiguration getConfiguration() { return configuration; }

    public IPowerHolder getHolder() { return holder; }

    /** The per-instance value when the ability registered the property as unique, else the power JSON's. */
    public <T> T getProperty(PalladiumProperty<T> property) {
        if (uniqueProperties.isRegistered(property)) return uniqueProperties.get(property);
        return configuration.get(property);
    }

    /** Sets the per-instance value of a property the ability registered as unique. */
    public <T> AbilityInstance setUniqueProperty(PalladiumProperty<T> property, T value) {
        uniqueProperties.set(property, value);
        return this;
    }

    public boolean isEnabled() { return enabled; }

    public void tick(LivingEntity entity, IPowerHolder powerHolder) {
        Ability ability = configuration.getAbility();
        if (!entity.m_9236_().m_5776_()) {
            DataContext context = DataContext.forAbility(entity, this);
            unlocked = allActive(configuration.getUnlockingConditions(), context);
            boolean nowEnabled = unlocked && allActive(configuration.getEnablingConditions(), context);
            if (nowEnabled != enabled) {
                enabled = nowEnabled;
                if (enabled) ability.firstTick(entity, this, powerHolder, true);
                else ability.lastTick(entity, this, powerHolder, false);
            }
        }
        enabledTicks = enabled ? enabledTicks + 1 : 0;
        ability.tick(entity, this, powerHolder, enabled);
    }

    private static boolean allActive(Iterable<Condition> conditions, DataContext context) {
        for (Condition condition : conditions) if (!condition.active(context)) return false;
        return true;
    }
}
