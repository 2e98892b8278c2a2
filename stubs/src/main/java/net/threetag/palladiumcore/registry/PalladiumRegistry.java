// Stand-in for PalladiumCore's PalladiumRegistry: only the members corewithstuff calls.
package net.threetag.palladiumcore.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** A registry of Palladium's own types (abilities, condition serializers), by id. */
public class PalladiumRegistry<T> {
    private final ResourceLocation id;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    private PalladiumRegistry(ResourceLocation id) {
        this.id = id;
    }

    public static <T> PalladiumRegistry<T> create(Class<T> type, ResourceLocation id) {
        return new PalladiumRegistry<>(id);
    }

    public <R extends T> R register(ResourceLocation key, R value) {
        if (entries.containsKey(key)) throw new IllegalStateException("Duplicate entry " + key + " in registry " + id);
        entries.put(key, value);
        return value;
    }

    public T get(ResourceLocation key) { return entries.get(key); }

}
