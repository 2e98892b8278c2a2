// Stand-in for Minecraft's ResourceManager: only the members corewithstuff calls.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    /** Every resource under data/<namespace>/<path>/ whose full id passes the filter, keyed by namespace:path/... */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
}
