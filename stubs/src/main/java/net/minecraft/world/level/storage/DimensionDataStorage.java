// Stand-in for Minecraft's DimensionDataStorage: only the members corewithstuff calls (kept in memory; a saved copy is read back on load).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = m_164858_(load, name);
        if (data != null) return data;
        data = create.get();
        m_164855_(name, data);
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData d = cache.get(name);
        if (d == null && saved.containsKey(name)) {
            d = load.apply(saved.get(name).m_128469_("data"));
            cache.put(name, d);
        }
        return (T) d;
    }

    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty entry (as the game does on save); what is written is what a later load reads. */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (data.m_77764_()) {
                CompoundTag root = new CompoundTag();
                root.m_128365_("data", data.m_7176_(new CompoundTag()));
                saved.put(name, root);
                data.m_77760_(false);
            }
        });
    }

    /** Forgets the loaded objects (a restart); saved entries stay. */
    public void clearCache() { cache.clear(); }
}
