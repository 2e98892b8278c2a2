// Stand-in for Minecraft's StatType: only the members corewithstuff calls.
package net.minecraft.stats;

/** A kind of statistic with one stat per value (such as an item used). */
public class StatType<T> {
    private final java.util.Map<T, Stat<T>> map = new java.util.IdentityHashMap<>();

    public Stat<T> m_12902_(T value) {
        return map.computeIfAbsent(value, v -> new Stat<>(this, v));
    }
}
