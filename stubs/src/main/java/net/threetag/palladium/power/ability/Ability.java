// Stand-in for Palladium's Ability: only the members corewithstuff calls.
package net.threetag.palladium.power.ability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.PropertyManager;
import net.threetag.palladiumcore.registry.PalladiumRegistry;

/**
 * An ability type. Its properties (with defaults) are set by the power JSON; the ones registered in
 * registerUniqueProperties are held per instance instead. tick runs every tick; firstTick/lastTick on
 * the enable/disable edges.
 */
public class Ability {
    public static final PalladiumRegistry<Ability> REGISTRY = PalladiumRegistry.create(Ability.class, new ResourceLocation("palladium", "abilities"));

    private final PropertyManager propertyManager = new PropertyManager();
    private String documentationDescription = "";

    public <T> Ability withProperty(PalladiumProperty<T> property, T value) {
        this.propertyManager.register(property, value);
        return this;
    }

    public PropertyManager getPropertyManager() { return propertyManager; }

    public void registerUniqueProperties(PropertyManager manager) {
    }

    public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
    }

    public void firstTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
    }

    public void lastTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
    }

    public boolean isEffect() {
        return false;
    }

    public void setDocumentationDescription(String description) {
        this.documentationDescription = description;
    }

    public String getDocumentationDescription() {
        return documentationDescription;
    }
}
