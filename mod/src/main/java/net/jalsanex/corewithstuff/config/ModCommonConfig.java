package net.jalsanex.corewithstuff.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * The COMMON config (config/corewithstuff-common.toml): the chance that breaking a log also drops
 * rubber sap, read by RubberSapModifier and ModServerEvents.
 */
public class ModCommonConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.DoubleValue RUBBER_SAP_DROP_CHANCE;

    static {
        // The value sits under the world section, so its full key is world.rubber_sap_drop_chance.
        BUILDER.push("world");
        // The range limits the value to 0.0 through 1.0. A value outside it is corrected to the
        // default 0.25.
        RUBBER_SAP_DROP_CHANCE = BUILDER
                .comment("Chance (0.0 to 1.0) that a broken log also drops rubber sap.")
                .defineInRange("rubber_sap_drop_chance", 0.25, 0.0, 1.0);
        BUILDER.pop();
        // SPEC is built after the last define. Entries defined after this point would not be part
        // of it.
        SPEC = BUILDER.build();
    }

    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC);
    }
}
