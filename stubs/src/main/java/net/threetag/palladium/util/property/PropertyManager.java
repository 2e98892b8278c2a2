// Stand-in for Palladium's PropertyManager: only the members corewithstuff calls.
package net.threetag.palladium.util.property;

import java.util.LinkedHashMap;
import java.util.Map;

/** Values of a set of properties, each registered with its default. */
public class PropertyManager {
    private final Map<PalladiumProperty<?>, Object> values = new LinkedHashMap<>();

    public <T> PropertyManager register(PalladiumProperty<T> property, T value) {
        values.put(property, value);
        return this;
    }

    public boolean isRegistered(PalladiumProperty<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(PalladiumProperty<T> property) {
        return (T) values.get(property);
    }

    /** Sets a registered property; an unregistered one is ignored. */
    public <T> void set(PalladiumProperty<T> property, T value) {
        if (values.containsKey(property)) values.put(property, value);
    }

    public PalladiumProperty<?> getPropertyByName(String key) {
        for (PalladiumProperty<?> p : values.keySet()) if (p.getKey().equals(key)) return p;
        return null;
    }

    public Map<PalladiumProperty<?>, Object> values() {
        return values;
    }

    public PropertyManager copy() {
        PropertyManager copy = new PropertyManager();
        copy.values.putAll(values);
        return copy;
    }
}
