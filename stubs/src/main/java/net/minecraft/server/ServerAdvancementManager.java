// Stand-in for Minecraft's ServerAdvancementManager: only the members corewithstuff calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

/** The server's advancements, by id. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }

    public Collection<Advancement> m_136028_() { return new ArrayList<>(advancements.values()); }

    /**
     * The game's ServerAdvancementManager has no such method; it loads advancements only from data
     * packs.
     */
    public Advancement add(ResourceLocation id) { return advancements.computeIfAbsent(id, Advancement::new); }
}
