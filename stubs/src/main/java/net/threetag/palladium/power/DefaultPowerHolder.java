// Stand-in for Palladium's DefaultPowerHolder: one power of one entity and its ability instances.
package net.threetag.palladium.power;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.ability.AbilityConfiguration;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.energybar.EnergyBar;

public class DefaultPowerHolder implements IPowerHolder {
    private final LivingEntity entity;
    private final Power power;
    private final Map<String, AbilityInstance> abilities = new LinkedHashMap<>();
    private final Map<String, EnergyBar> energyBars = new LinkedHashMap<>();

    public DefaultPowerHolder(LivingEntity entity, Power power) {
        this.entity = entity;
        this.power = power;
        for (AbilityConfiguration configuration : power.getAbilities()) {
            abilities.put(configuration.getId(), new AbilityInstance(configuration, this));
        }
        power.getEnergyBars().forEach((name, max) -> energyBars.put(name, new EnergyBar(max)));
    }

    @Override
    public Power getPower() { return power; }

    @Override
    public Map<String, AbilityInstance> getAbilities() { return Collections.unmodifiableMap(abilities); }

    public Map<String, EnergyBar> getEnergyBars() { return energyBars; }

    public void tick() {
        for (AbilityInstance instance : abilities.values()) instance.tick(entity, this);
    }

    /** The power is taken away: every ability gets its last tick. */
    public void lastTick() {
        for (AbilityInstance instance : abilities.values()) {
            instance.getConfiguration().getAbility().lastTick(entity, instance, this, instance.isEnabled());
        }
    }
}
