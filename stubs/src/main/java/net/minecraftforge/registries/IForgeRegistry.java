// Stand-in for Forge's IForgeRegistry: only the members corewithstuff calls.
package net.minecraftforge.registries;

import java.util.Collection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceKey<net.minecraft.core.Registry<V>> getRegistryKey();

    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);

    Collection<V> getValues();

    /** Adds an entry (what the registry event does for each deferred entry). */
    void register(ResourceLocation key, V value);

    /** The codec of the registry's entries (by id). */
    default com.mojang.serialization.Codec<V> getCodec() { return new com.mojang.serialization.Codec<>() { }; }
}
