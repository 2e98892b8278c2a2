// Stand-in for Palladium's ConditionSerializer: only the members corewithstuff calls.
package net.threetag.palladium.condition;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import net.minecraft.resources.ResourceLocation;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.PropertyManager;
import net.threetag.palladiumcore.registry.PalladiumRegistry;

/** Makes a condition from its JSON; the properties it declares are read from the JSON with defaults. */
public abstract class ConditionSerializer {
    public static final PalladiumRegistry<ConditionSerializer> REGISTRY = PalladiumRegistry.create(ConditionSerializer.class, new ResourceLocation("palladium", "condition_serializer"));

    private final PropertyManager propertyManager = new PropertyManager();

    public <T> ConditionSerializer withProperty(PalladiumProperty<T> property, T value) {
        this.propertyManager.register(property, value);
        return this;
    }

    /** The JSON value of the property when present, else its default. */
    public <T> T getProperty(JsonObject json, PalladiumProperty<T> property) {
        if (json.has(property.getKey())) return property.fromJSON(json.get(property.getKey()));
        return this.propertyManager.get(property);
    }

    public abstract Condition make(JsonObject json);

    public String getDocumentationDescription() {
        return "";
    }

    /** {"type": "ns:condition", ...} */
    public static Condition fromJSON(JsonObject json) {
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        ConditionSerializer serializer = REGISTRY.get(type);
        if (serializer == null) throw new JsonParseException("Condition type " + type + " does not exist");
        return serializer.make(json);
    }
}
