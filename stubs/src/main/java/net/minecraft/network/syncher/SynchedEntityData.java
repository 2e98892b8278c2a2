// Stand-in for Minecraft's SynchedEntityData: only the members corewithstuff calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> COUNTS = new ConcurrentHashMap<>();
    private final Map<Integer, Object> values = new HashMap<>();

    /** A new key for the class (ids continue after the superclass's keys). */
    public static <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        // Minecraft throws past id 254; there is no cap here.
        int id = COUNTS.merge(owner, 1, Integer::sum) - 1;
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) id += COUNTS.getOrDefault(c, 0);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
        values.put(key.m_135015_(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown data id " + key.m_135015_());
        return (T) values.get(key.m_135015_());
    }

    /** The host's sync of an entity's copy (the set-entity-data packet): the copy takes each value it defines too. */
    public void copyTo(SynchedEntityData to) {
        values.forEach((id, value) -> { if (to.values.containsKey(id)) to.values.put(id, value); });
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown data id " + key.m_135015_());
        // Nothing is marked dirty here, unlike Minecraft.
        values.put(key.m_135015_(), value);
    }
}
