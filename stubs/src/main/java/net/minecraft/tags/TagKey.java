// Stand-in for Minecraft's TagKey: only the members corewithstuff calls.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A tag of a registry; keys are interned; the values are what the host loaded from the packs' tag files (see standin.Host; the fluid tags hold vanilla's water and lava). */
public class TagKey<T> {
    private static final Map<String, TagKey<?>> KEYS = new ConcurrentHashMap<>();
    private final ResourceLocation location;
    /** The entries the loaded tag holds. */
    public final Set<T> values = ConcurrentHashMap.newKeySet();

    private TagKey(ResourceLocation location) {
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // Minecraft's TagKey only names a tag; this holds entries too.
        return (TagKey<T>) KEYS.computeIfAbsent(registry.m_135782_() + "#" + location, k -> new TagKey<>(location));
    }
}
