// Stand-in for Minecraft's EnumProperty: only the members corewithstuff calls.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final java.util.List<T> values;

    protected EnumProperty(String name, Class<T> clazz, java.util.Collection<T> values) {
        super(name, clazz);
        this.values = java.util.List.copyOf(values);
    }

    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, java.util.Arrays.asList(clazz.getEnumConstants()));
    }

    @Override
    public java.util.Collection<T> m_6908_() {
        return values;
    }

    @Override
    public String m_6940_(T value) {
        // Minecraft uses each value's serialized name instead of its lowercased constant name.
        return value.name().toLowerCase(java.util.Locale.ROOT);
    }
}
