package net.jalsanex.corewithstuff.client;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Registered on the MOD bus because config loading and reloading events are posted there.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD)
public class SpaceConfig {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.BooleanValue SPHERE_PLANETS_VALUE;
    private static final ForgeConfigSpec.BooleanValue CIRCLE_RINGS_VALUE;
    private static final ForgeConfigSpec.BooleanValue SPHERE_BLACKHOLE_VALUE;

    /**
     * Plain copies so render code can read them cheaply. They stay false until a load event calls
     * refresh.
     */
    public static boolean useSpherePlanets = false;
    public static boolean useCircleRings = false;
    public static boolean useSphereBlackHole = false;

    static {
        // All keys below sit in the "visuals" section until pop.
        BUILDER.comment("CoreWithStuff Space Settings").push("visuals");

        SPHERE_PLANETS_VALUE = BUILDER
                .comment("Use sphere geometry for planets instead of cubes.")
                .define("sphere_planets", false);

        CIRCLE_RINGS_VALUE = BUILDER
                .comment("Use circular ring geometry instead of square.")
                .define("circle_rings", false);

        SPHERE_BLACKHOLE_VALUE = BUILDER
                .comment("Use sphere geometry for the black hole instead of a cube.")
                .define("sphere_blackhole", false);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    /**
     * CLIENT type, so each client keeps its own file and value.
     */
    public static void register() { ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SPEC); }

    public static void refresh() {
        useSpherePlanets = SPHERE_PLANETS_VALUE.get();
        useCircleRings = CIRCLE_RINGS_VALUE.get();
        useSphereBlackHole = SPHERE_BLACKHOLE_VALUE.get();
    }

    /**
     * Checked because these events fire for every config of the mod, not just this one.
     */
    @SubscribeEvent public static void onLoad(final ModConfigEvent.Loading configEvent) { if (configEvent.getConfig().getSpec() == SPEC) refresh(); }
    @SubscribeEvent public static void onReload(final ModConfigEvent.Reloading configEvent) { if (configEvent.getConfig().getSpec() == SPEC) refresh(); }
}
