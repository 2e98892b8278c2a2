// Stand-in for Forge's ForgeConfigSpec: only the members corewithstuff calls.
package net.minecraftforge.common;

/** A config: its values keyed by dotted path, each holding its default until set. */
public class ForgeConfigSpec {
    private final java.util.Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(java.util.Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /** Values are held in memory; with no config file loaded there is nothing to write. */
    public void save() {
    }

    public static class Builder {
        private final java.util.List<String> path = new java.util.ArrayList<>();
        private final java.util.Map<String, ConfigValue<?>> values = new java.util.LinkedHashMap<>();
        private String comment;

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            // A pending comment is dropped here and in add, so no value or section keeps one,
            // unlike Forge, where comments attach to the next entry.
            comment = null;
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalArgumentException("Attempted to pop past the root");
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            String key = path.isEmpty() ? name : String.join(".", path) + "." + name;
            if (values.containsKey(key)) throw new IllegalStateException("Config value " + key + " defined twice");
            value.path = key;
            values.put(key, value);
            comment = null;
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(name, new EnumValue<>(defaultValue));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(java.util.Map.copyOf(values));
            for (ConfigValue<?> v : values.values()) v.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private final T defaultValue;
        private T value;
        String path;
        ForgeConfigSpec spec;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Returns the held value at once; Forge's ConfigValue throws if read before its config
            // is loaded.
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Sets the value; values outside a range are refused (the value stays). */
        public void set(T value) {
            // Forge's set stores the value with no range check; this stub throws instead.
            if (!accepts(value)) throw new IllegalArgumentException("Value " + value + " is not allowed for " + path);
            this.value = value;
        }

        boolean accepts(T value) {
            return value != null;
        }

        public void save() {
            if (spec != null) spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    /** A value held between a minimum and a maximum. */
    static class RangedValue<T extends Comparable<? super T>> extends ConfigValue<T> {
        private final T min, max;

        RangedValue(T defaultValue, T min, T max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(T value) {
            return value != null && value.compareTo(min) >= 0 && value.compareTo(max) <= 0;
        }
    }

    public static class IntValue extends RangedValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, min, max);
        }
    }

    public static class LongValue extends RangedValue<Long> {
        LongValue(long defaultValue, long min, long max) {
            super(defaultValue, min, max);
        }
    }

    public static class DoubleValue extends RangedValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, min, max);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) {
            super(defaultValue);
        }
    }
}
