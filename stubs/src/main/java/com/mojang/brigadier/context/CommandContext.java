// Stand-in for Brigadier's CommandContext: only the members corewithstuff calls.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> type) {
        Object v = arguments.get(name);
        if (v == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Only int, float, double, boolean and long are wrapped, so asking for byte, short or char
        // always throws; Brigadier wraps all eight.
        if (type.isPrimitive()) type = wrap(type);
        if (!type.isInstance(v)) throw new IllegalArgumentException("Argument '" + name + "' is defined as " + v.getClass().getSimpleName() + ", not " + type);
        return type.cast(v);
    }

    @SuppressWarnings("unchecked")
    private static <V> Class<V> wrap(Class<V> p) {
        if (p == int.class) return (Class<V>) Integer.class;
        if (p == float.class) return (Class<V>) Float.class;
        if (p == double.class) return (Class<V>) Double.class;
        if (p == boolean.class) return (Class<V>) Boolean.class;
        if (p == long.class) return (Class<V>) Long.class;
        return p;
    }
}
