// Stand-in for Minecraft's Scoreboard: only the members corewithstuff calls.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/** Objectives by name, and per objective the scores of score holders (player names). */
public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<Objective, Map<String, Score>> scores = new HashMap<>();

    /** The objective of the name, or null. */
    public Objective m_83477_(String name) { return objectives.get(name); }

    /**
     * Returns a snapshot list, whereas Minecraft's Scoreboard returns the live values view of its
     * name map.
     */
    public Collection<Objective> m_83466_() { return new ArrayList<>(objectives.values()); }

    public Objective m_83436_(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective objective = new Objective(this, name, criteria, displayName, renderType);
        objectives.put(name, objective);
        return objective;
    }

    public boolean m_83461_(String holder, Objective objective) {
        Map<String, Score> map = scores.get(objective);
        return map != null && map.containsKey(holder);
    }

    public Score m_83471_(String holder, Objective objective) {
        return scores.computeIfAbsent(objective, o -> new HashMap<>()).computeIfAbsent(holder, h -> new Score());
    }
}
