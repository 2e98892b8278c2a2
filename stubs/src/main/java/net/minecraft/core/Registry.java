// Stand-in for Minecraft's Registry: only the members corewithstuff calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** The entry of the id, or null. */
    T m_7745_(ResourceLocation id);

    /** The id of the entry, or null. */
    ResourceLocation m_7981_(T value);

    /** The lookup of this registry's entries (the stand-in looks them up in the registry itself). */
    default Registry<T> m_255303_() {
        return this;
    }

    /** The holder of the entry under the key; throws when there is none. */
    default Holder.Reference<T> m_246971_(net.minecraft.resources.ResourceKey<T> key) {
        T value = m_7745_(key.m_135782_());
        if (value == null) throw new IllegalStateException("Missing key in registry: " + key.m_135782_());
        return new Holder.Reference<>(key, value);
    }

}
