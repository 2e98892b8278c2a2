// Stand-in for Forge's ForgeConfigSpec: only the members corewithstuff calls.
package net.minecraftforge.common;

/** A config: its values keyed by dotted path, each holding its default until set. */
public class ForgeConfigSpec {
    private final java.util.Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(java.util.Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    public java.util.Map<String, ConfigValue<?>> getValues() {
        return values;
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

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(name, new ConfigValue<>(defaultValue));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(name, new LongValue(defaultValue, min, max));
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
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Sets the value; values outside a range are refused (the value stays). */
        public void set(T value) {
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

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Integer value) {
            return value != null && value >= min && value <= max;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        private final long min, max;

        LongValue(long defaultValue, long min, long max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Long value) {
            return value != null && value >= min && value <= max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Double value) {
            return value != null && value >= min && value <= max;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) {
            super(defaultValue);
        }
    }
}
