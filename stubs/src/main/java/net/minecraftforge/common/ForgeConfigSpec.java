// Stand-in for Forge's ForgeConfigSpec: only the members corewithstuff calls.
package net.minecraftforge.common;

public class ForgeConfigSpec {
    public static class BooleanValue {
    }
    public static class Builder {
    }
    public static class ConfigValue<T> {
    }
    public static class DoubleValue {
    }
    public static class EnumValue<T> {
    }
    public static class IntValue {
    }
    public static class LongValue {
    }
}
