// Stand-in for Forge's ModConfig: only the members corewithstuff calls.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;

    /**
     * Unlike Forge's ModConfig, this stub keeps no file name or owning mod, only the type and
     * spec.
     */
    public ModConfig(Type type, ForgeConfigSpec spec) { this.type = type; this.spec = spec; }

    public Type getType() { return type; }

    public ForgeConfigSpec getSpec() { return spec; }
}
