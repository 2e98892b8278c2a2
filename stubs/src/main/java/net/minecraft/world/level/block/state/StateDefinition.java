// Stand-in for Minecraft's StateDefinition: only the members corewithstuff calls.
package net.minecraft.world.level.block.state;

/** The properties of a block and its states; each combination of values is one shared state. */
public class StateDefinition<O, S> {
    /**
     * States are built lazily, one per distinct value map, when state or m_61090_ first asks;
     * Minecraft builds every combination up front.
     */
    private final O owner;
    private final java.util.List<net.minecraft.world.level.block.state.properties.Property<?>> properties;
    private final java.util.function.BiFunction<O, java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>>, S> factory;
    private final java.util.Map<java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>>, S> states = new java.util.HashMap<>();

    private StateDefinition(O owner, java.util.List<net.minecraft.world.level.block.state.properties.Property<?>> properties,
            java.util.function.BiFunction<O, java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = properties;
        this.factory = factory;
    }

    public net.minecraft.world.level.block.state.properties.Property<?> m_61081_(String name) {
        for (var p : properties) if (p.m_61708_().equals(name)) return p;
        return null;
    }

    /** The state with each property at its first value. */
    public S m_61090_() {
        java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values = new java.util.LinkedHashMap<>();
        for (var p : properties) values.put(p, p.m_6908_().iterator().next());
        return state(values);
    }

    /** The one state for these values. */
    public S state(java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(java.util.Collections.unmodifiableMap(new java.util.LinkedHashMap<>(values)), v -> factory.apply(owner, v));
    }

    public static class Builder<O, S> {
        private final O owner;
        private final java.util.List<net.minecraft.world.level.block.state.properties.Property<?>> properties = new java.util.ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> m_61104_(net.minecraft.world.level.block.state.properties.Property<?>... added) {
            for (var p : added) {
                // Only duplicate names are refused here; Minecraft also refuses bad names and
                // properties with under two values.
                for (var q : properties) if (q.m_61708_().equals(p.m_61708_())) throw new IllegalArgumentException("Duplicate property " + p + " on " + owner);
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> m_61101_(java.util.function.BiFunction<O, java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, java.util.List.copyOf(properties), factory);
        }
    }
}
