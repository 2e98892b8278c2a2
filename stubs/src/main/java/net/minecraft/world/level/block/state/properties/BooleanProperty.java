// Stand-in for Minecraft's BooleanProperty: only the members corewithstuff calls.
package net.minecraft.world.level.block.state.properties;

/**
 * Equality is identity here; Minecraft compares name and values.
 */
public class BooleanProperty extends Property<Boolean> {
    private static final java.util.List<Boolean> VALUES = java.util.List.of(false, true);

    protected BooleanProperty(String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty m_61465_(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public java.util.Collection<Boolean> m_6908_() {
        return VALUES;
    }

    @Override
    public String m_6940_(Boolean value) {
        return value.toString();
    }
}
