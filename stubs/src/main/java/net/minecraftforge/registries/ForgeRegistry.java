// Stand-in for Forge's ForgeRegistry: a map-backed registry, also serving as the vanilla Registry of the same key.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> BY_NAME = Collections.synchronizedMap(new LinkedHashMap<>());

    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    private ForgeRegistry(ResourceKey<Registry<V>> key) { this.key = key; }

    /** The registry of the name, created empty the first time it is asked for. */
    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> of(String name) {
        ResourceLocation id = new ResourceLocation(name);
        // Any name gives a registry here, created empty on first use. In Forge, asking for an
        // unknown registry name gives null.
        return (ForgeRegistry<V>) BY_NAME.computeIfAbsent(id, k -> new ForgeRegistry<>(ResourceKey.m_135788_(k)));
    }

    /** Every registry, in the order they were first asked for. */
    public static java.util.List<ForgeRegistry<?>> all() { return java.util.List.copyOf(BY_NAME.values()); }

    @SuppressWarnings("unchecked")
    public static <V> ForgeRegistry<V> of(ResourceKey<?> registryKey) { return of(registryKey.m_135782_().toString()); }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public V getValue(ResourceLocation id) { return byId.get(id); }

    @Override
    public ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public Collection<V> getValues() { return Collections.unmodifiableCollection(byId.values()); }

    @Override
    public Iterator<V> iterator() { return getValues().iterator(); }

    @Override
    public V m_7745_(ResourceLocation id) { return getValue(id); }

    @Override
    public ResourceLocation m_7981_(V value) { return getKey(value); }

    @Override
    public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
