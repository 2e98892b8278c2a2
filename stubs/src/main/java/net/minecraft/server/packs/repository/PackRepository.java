// Stand-in for Minecraft's PackRepository: only the members corewithstuff calls.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data packs: sources (pack finders) report packs, a scan collects them, and the selection is the
 * list of enabled pack ids. The first scan selects the required packs and those whose source adds them
 * automatically, as a new world does.
 */
public class PackRepository {
    private final List<RepositorySource> sources = new ArrayList<>();
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();
    private boolean scanned;

    public void addPackFinder(RepositorySource source) { sources.add(source); }

    /** Re-scans the sources; selected ids that are gone are dropped. */
    public void m_10506_() {
        available.clear();
        for (RepositorySource source : sources) source.m_7686_(pack -> available.putIfAbsent(pack.m_10446_(), pack));
        selected.retainAll(available.keySet());
        if (!scanned) {
            scanned = true;
            for (Pack pack : available.values()) {
                if ((pack.m_10449_() || pack.m_10453_().m_245251_()) && !selected.contains(pack.m_10446_())) selected.add(pack.m_10446_());
            }
        }
    }

    public Collection<String> m_10514_() { return new ArrayList<>(available.keySet()); }

    public Collection<String> m_10523_() { return new ArrayList<>(selected); }

    /** Selects the given available ids; required packs stay selected. */
    public void m_10509_(Collection<String> ids) {
        selected.clear();
        for (String id : ids) if (available.containsKey(id) && !selected.contains(id)) selected.add(id);
        // Required packs go at the end here, whatever their position; Minecraft inserts them by
        // it.
        for (Pack pack : available.values()) if (pack.m_10449_() && !selected.contains(pack.m_10446_())) selected.add(pack.m_10446_());
    }

}
