// Stand-in for Palladium's AbilityConfiguration: only the members corewithstuff calls.
package net.threetag.palladium.power.ability;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.PropertyManager;

/** One ability of a power as its JSON sets it: the type, the property values and the conditions. */
public class AbilityConfiguration {
    private final String id;
    private final Ability ability;
    private final PropertyManager propertyManager;
    private final List<Condition> unlockingConditions;
    private final List<Condition> enablingConditions;

    public AbilityConfiguration(String id, Ability ability, PropertyManager propertyManager, List<Condition> unlocking, List<Condition> enabling) {
        this.id = id;
        this.ability = ability;
        this.propertyManager = propertyManager;
        this.unlockingConditions = unlocking;
        this.enablingConditions = enabling;
    }

    /** {"type": "ns:ability", "<property key>": value, ..., "conditions": {"unlocking": [...], "enabling": [...]}} */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AbilityConfiguration fromJSON(String id, JsonObject json) {
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        Ability ability = Ability.REGISTRY.get(type);
        if (ability == null) throw new JsonParseException("Ability type " + type + " does not exist");
        PropertyManager properties = ability.getPropertyManager().copy();
        for (PalladiumProperty property : List.copyOf(properties.values().keySet())) {
            if (json.has(property.getKey())) properties.set(property, property.fromJSON(json.get(property.getKey())));
        }
        List<Condition> unlocking = new ArrayList<>();
        List<Condition> enabling = new ArrayList<>();
        if (json.has("conditions")) {
            JsonObject conditions = json.getAsJsonObject("conditions");
            readConditions(conditions.get("unlocking"), unlocking);
            readConditions(conditions.get("enabling"), enabling);
        }
        return new AbilityConfiguration(id, ability, properties, Collections.unmodifiableList(unlocking), Collections.unmodifiableList(enabling));
    }

    private static void readConditions(JsonElement json, List<Condition> out) {
        if (json == null) return;
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) out.add(ConditionSerializer.fromJSON(e.getAsJsonObject()));
        } else {
            out.add(ConditionSerializer.fromJSON(json.getAsJsonObject()));
        }
    }

    public String getId() { return id; }

    public Ability getAbility() { return ability; }

    public <T> T get(PalladiumProperty<T> property) { return propertyManager.get(property); }

    public List<Condition> getUnlockingConditions() { return unlockingConditions; }

    public List<Condition> getEnablingConditions() { return enablingConditions; }

}
