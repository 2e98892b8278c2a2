// Stand-in for Minecraft's Property: only the members corewithstuff calls.
package net.minecraft.world.level.block.state.properties;

/**
 * Equality is by identity; Minecraft compares name, value class and values.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String m_61708_() {
        return name;
    }

    public Class<T> m_61709_() {
        return clazz;
    }

    /** The values in their order (the first is the default of a new state definition). */
    public abstract java.util.Collection<T> m_6908_();

    public abstract String m_6940_(T value);

    public java.util.Optional<T> m_6215_(String value) {
        for (T v : m_6908_()) if (m_6940_(v).equals(value)) return java.util.Optional.of(v);
        return java.util.Optional.empty();
    }

    @Override
    public String toString() {
        return name;
    }
}
