// Stand-in for Minecraft's Registry: only the members corewithstuff calls.
package net.minecraft.core;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** The entry of the id, or null. */
    T m_7745_(ResourceLocation id);

    /** The id of the entry, or null. */
    ResourceLocation m_7981_(T value);

    boolean m_7804_(ResourceLocation id);

    Set<ResourceLocation> m_6566_();
}
