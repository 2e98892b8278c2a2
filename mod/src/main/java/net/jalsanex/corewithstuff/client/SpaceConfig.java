/*
 * Declares the mod's client-side space rendering options as a Forge config spec and mirrors most
 * of them into plain static fields. A static block defines every option in order under one section
 * and then builds SPEC. register hands SPEC to Forge as a client config, and the load and reload
 * handlers on the mod bus call refresh only for this spec. refresh copies each mirrored value,
 * turning doubles into floats, scaling roundness down from a percentage, and deriving mesh scale
 * and quantisation from the body quality level. Until the first load, the static fields keep their
 * initial values.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD)
public class SpaceConfig {

    /**
     * This field must be initialised before the static block below, and it is, because Java runs
     * static initialisers in textual order; moved below the block, BUILDER would still be null
     * there.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * SPEC is assigned only at the end of the static block, after every option has been defined on
     * BUILDER.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Each handle reads the live config entry; where a lower-case field below mirrors it, that
     * field holds the value from the last load or reload.
     */
    public static final ForgeConfigSpec.BooleanValue SPHERE_PLANETS_VALUE;
    public static final ForgeConfigSpec.BooleanValue CIRCLE_RINGS_VALUE;
    public static final ForgeConfigSpec.BooleanValue SPHERE_BLACKHOLE_VALUE;

    /**
     * Defaults to HIGH, and the entry is limited to the constants of SpacePreset.
     */
    public static final ForgeConfigSpec.EnumValue<SpacePreset> SPACE_PRESET_VALUE;
    /**
     * This is an int from 0 to 4, and refresh turns it into both spaceBodyMeshScale and
     * spaceBodyQuantise through SpacePreset.
     */
    public static final ForgeConfigSpec.IntValue SPACE_BODY_QUALITY_VALUE;
    /**
     * The file stores this as 0 to 100, unlike the 0..1 field it feeds.
     */
    public static final ForgeConfigSpec.DoubleValue SPACE_BODY_ROUNDNESS_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_STAR_GLARE_VALUE;
    public static final ForgeConfigSpec.BooleanValue BLACKHOLE_ACCRETION_DISK_VALUE;
    public static final ForgeConfigSpec.IntValue BLACKHOLE_QUALITY_VALUE;
    public static final ForgeConfigSpec.DoubleValue BLACKHOLE_WARP_STRENGTH_VALUE;
    public static final ForgeConfigSpec.DoubleValue BLACKHOLE_DISK_BRIGHTNESS_VALUE;
    public static final ForgeConfigSpec.DoubleValue BLACKHOLE_PHOTON_BRIGHTNESS_VALUE;
    public static final ForgeConfigSpec.DoubleValue BLACKHOLE_INTERIOR_VISIBILITY_VALUE;
    public static final ForgeConfigSpec.BooleanValue SPHERE_GALAXIES_VALUE;
    public static final ForgeConfigSpec.BooleanValue GALAXY_DUST_LANES_VALUE;
    public static final ForgeConfigSpec.IntValue GALAXY_QUALITY_VALUE;
    public static final ForgeConfigSpec.DoubleValue GALAXY_STAR_DENSITY_VALUE;
    public static final ForgeConfigSpec.DoubleValue GALAXY_GLOW_STRENGTH_VALUE;
    public static final ForgeConfigSpec.BooleanValue SPACE_METEORS_ENABLED_VALUE;
    public static final ForgeConfigSpec.BooleanValue METEOR_RING_PHYSICS_VALUE;
    public static final ForgeConfigSpec.IntValue SPACE_METEOR_QUALITY_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_METEOR_DENSITY_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_METEOR_RENDER_DISTANCE_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_METEOR_MIN_SIZE_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_METEOR_MAX_SIZE_VALUE;
    public static final ForgeConfigSpec.IntValue METEOR_RING_QUALITY_VALUE;
    public static final ForgeConfigSpec.IntValue METEOR_RING_COLLISION_BUDGET_VALUE;
    public static final ForgeConfigSpec.BooleanValue SPACE_LIGHTING_ENABLED_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_STAR_STRENGTH_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_SHADOW_STRENGTH_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_SHADOW_RANGE_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_LIGHT_STRENGTH_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_AMBIENT_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_EXPOSURE_VALUE;
    public static final ForgeConfigSpec.IntValue SPACE_LIGHTING_QUALITY_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_RANGE_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_SOFTNESS_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_AO_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_AO_RADIUS_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_GI_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_SPECULAR_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_VOLUMETRICS_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_BOUNCE_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_BLOOM_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_BLOOM_THRESHOLD_VALUE;
    public static final ForgeConfigSpec.BooleanValue SPACE_LIGHTING_DEFERRED_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_REFLECTIONS_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_WORLD_BLEND_VALUE;
    public static final ForgeConfigSpec.BooleanValue SPACE_LIGHTING_VANILLA_SHADOWS_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_DELIGHT_VALUE;
    public static final ForgeConfigSpec.BooleanValue SPACE_LIGHTING_ENTITY_SHADOWS_VALUE;
    public static final ForgeConfigSpec.BooleanValue SPACE_LIGHTING_TERRAIN_SHADOWS_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_DISTANCE_FALLOFF_VALUE;
    public static final ForgeConfigSpec.DoubleValue SPACE_LIGHTING_REFERENCE_ANGLE_VALUE;

    /**
     * These fields are public and writable, so any assignment lasts only until the next refresh.
     * Apart from spaceBodyMeshScale and spaceBodyQuantise, whose loaded values come from
     * SpacePreset, each initial value equals its option's default.
     */
    public static boolean useSpherePlanets = false;
    public static boolean useCircleRings = false;
    public static boolean useSphereBlackHole = false;
    public static boolean useSphereGalaxies = false;
    public static boolean galaxyDustLanes = true;
    public static int galaxyQuality = 3;
    public static float galaxyStarDensity = 1.2f;
    public static float galaxyGlowStrength = 1.0f;
    /**
     * Kept as 0..1 here; refresh divides the option by 100, so an option of 25 becomes 0.25.
     */
    public static float spaceBodyRoundness = 0.0f;
    /**
     * This field and spaceBodyQuantise are both derived from the single body quality option, and
     * no option sets either of them directly.
     */
    public static float spaceBodyMeshScale = 1.0f;
    public static float spaceBodyQuantise = 0.0f;
    public static boolean spaceMeteorsEnabled = true;
    public static boolean meteorRingPhysics = true;
    public static int spaceMeteorQuality = 3;
    public static float spaceMeteorDensity = 0.3f;
    public static float spaceMeteorRenderDistance = 2048.0f;
    public static float spaceMeteorMinSize = 1.0f;
    public static float spaceMeteorMaxSize = 16.0f;
    public static int meteorRingQuality = 3;
    /**
     * Holds the default of 160, and the option allows 16 to 256.
     */
    public static int meteorRingCollisionBudget = 160;
    /** No option sets these two; they keep their defaults. */
    public static boolean spaceDistantStructures = true;
    public static float spaceDistantStructureDetail = 1.0f;
    public static boolean spaceLightingEnabled = true;
    public static boolean spaceLightingDeferred = false;
    public static boolean spaceLightingTerrainShadows = true;
    public static int spaceLightingQuality = 3;
    public static float spaceLightingStarStrength = 1.0f;
    public static float spaceLightingShadowStrength = 0.85f;
    public static float spaceLightingShadowRange = 28.0f;
    public static float spaceLightingLightStrength = 1.0f;
    public static float spaceLightingAmbient = 0.08f;
    public static float spaceLightingExposure = 1.0f;
    public static float spaceLightingRange = 192.0f;
    public static float spaceLightingSoftness = 1.0f;
    public static float spaceLightingAo = 1.0f;
    public static float spaceLightingAoRadius = 1.6f;
    public static float spaceLightingGi = 1.0f;
    public static float spaceLightingSpecular = 0.35f;
    public static float spaceLightingVolumetrics = 0.38f;
    public static float spaceLightingBounce = 1.0f;
    public static float spaceLightingBloom = 0.6f;
    public static float spaceLightingBloomThreshold = 0.7f;
    public static float spaceLightingReflections = 1.0f;
    public static float spaceLightingWorldBlend = 0.5f;
    public static float spaceLightingDelight = 0.5f;
    public static float spaceLightingDistanceFalloff = 0.5f;
    public static float spaceLightingReferenceAngle = 0.53f;

    static {
        // The comment given before push is attached to the section, and every option defined until
        // the pop below lands in the visuals section.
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

        SPACE_PRESET_VALUE = BUILDER.defineEnum("space_preset", SpacePreset.HIGH);
        // defineInRange takes key, default, minimum and maximum in that order; here the default 3
        // sits inside 0..4.
        SPACE_BODY_QUALITY_VALUE = BUILDER.defineInRange("space_body_quality", 3, 0, 4);
        // The 0..100 range matches the percentage that refresh divides by 100.
        SPACE_BODY_ROUNDNESS_VALUE = BUILDER.defineInRange("space_body_roundness", 0.0, 0.0, 100.0);
        SPACE_STAR_GLARE_VALUE = BUILDER.defineInRange("space_star_glare", 1.0, 0.0, 3.0);
        BLACKHOLE_ACCRETION_DISK_VALUE = BUILDER.define("blackhole_accretion_disk", true);
        // The black hole, galaxy, meteor and meteor ring quality options stop at 3, while body and
        // lighting quality go up to 4.
        BLACKHOLE_QUALITY_VALUE = BUILDER.defineInRange("blackhole_quality", 3, 0, 3);
        BLACKHOLE_WARP_STRENGTH_VALUE = BUILDER.defineInRange("blackhole_warp_strength", 1.0, 0.0, 2.0);
        BLACKHOLE_DISK_BRIGHTNESS_VALUE = BUILDER.defineInRange("blackhole_disk_brightness", 1.0, 0.0, 3.0);
        BLACKHOLE_PHOTON_BRIGHTNESS_VALUE = BUILDER.defineInRange("blackhole_photon_brightness", 1.0, 0.0, 3.0);
        BLACKHOLE_INTERIOR_VISIBILITY_VALUE = BUILDER.defineInRange("blackhole_interior_visibility", 64.0, 16.0, 512.0);
        SPHERE_GALAXIES_VALUE = BUILDER.define("sphere_galaxies", false);
        GALAXY_DUST_LANES_VALUE = BUILDER.define("galaxy_dust_lanes", true);
        GALAXY_QUALITY_VALUE = BUILDER.defineInRange("galaxy_quality", 3, 0, 3);
        GALAXY_STAR_DENSITY_VALUE = BUILDER.defineInRange("galaxy_star_density", 1.2, 0.25, 2.0);
        GALAXY_GLOW_STRENGTH_VALUE = BUILDER.defineInRange("galaxy_glow_strength", 1.0, 0.0, 2.0);
        SPACE_METEORS_ENABLED_VALUE = BUILDER.define("space_meteors", true);
        METEOR_RING_PHYSICS_VALUE = BUILDER.define("meteor_ring_physics", true);
        SPACE_METEOR_QUALITY_VALUE = BUILDER.defineInRange("space_meteor_quality", 3, 0, 3);
        SPACE_METEOR_DENSITY_VALUE = BUILDER.defineInRange("space_meteor_density", 0.3, 0.0, 1.5);
        // Ranges from 256 to 8192 with a default of 2048, and refresh copies it as a float into
        // spaceMeteorRenderDistance.
        SPACE_METEOR_RENDER_DISTANCE_VALUE = BUILDER.defineInRange("space_meteor_render_distance", 2048.0, 256.0, 8192.0);
        SPACE_METEOR_MIN_SIZE_VALUE = BUILDER.defineInRange("space_meteor_min_size", 1.0, 0.1, 64.0);
        SPACE_METEOR_MAX_SIZE_VALUE = BUILDER.defineInRange("space_meteor_max_size", 16.0, 0.1, 128.0);
        METEOR_RING_QUALITY_VALUE = BUILDER.defineInRange("meteor_ring_quality", 3, 0, 3);
        // An integer from 16 to 256 with a default of 160, copied unchanged into
        // meteorRingCollisionBudget.
        METEOR_RING_COLLISION_BUDGET_VALUE = BUILDER.defineInRange("meteor_ring_collision_budget", 160, 16, 256);
        SPACE_LIGHTING_ENABLED_VALUE = BUILDER.define("space_lighting", true);
        SPACE_LIGHTING_STAR_STRENGTH_VALUE = BUILDER.defineInRange("space_lighting_star_strength", 1.0, 0.0, 4.0);
        SPACE_LIGHTING_SHADOW_STRENGTH_VALUE = BUILDER.defineInRange("space_lighting_shadow_strength", 0.85, 0.0, 1.0);
        SPACE_LIGHTING_SHADOW_RANGE_VALUE = BUILDER.defineInRange("space_lighting_shadow_range", 28.0, 4.0, 96.0);
        SPACE_LIGHTING_LIGHT_STRENGTH_VALUE = BUILDER.defineInRange("space_lighting_light_strength", 1.0, 0.0, 4.0);
        SPACE_LIGHTING_AMBIENT_VALUE = BUILDER.defineInRange("space_lighting_ambient", 0.08, 0.0, 1.0);
        SPACE_LIGHTING_EXPOSURE_VALUE = BUILDER.defineInRange("space_lighting_exposure", 1.0, 0.2, 3.0);
        SPACE_LIGHTING_QUALITY_VALUE = BUILDER.defineInRange("space_lighting_quality", 3, 0, 4);
        SPACE_LIGHTING_RANGE_VALUE = BUILDER.defineInRange("space_lighting_range", 192.0, 32.0, 512.0);
        SPACE_LIGHTING_SOFTNESS_VALUE = BUILDER.defineInRange("space_lighting_softness", 1.0, 0.0, 3.0);
        SPACE_LIGHTING_AO_VALUE = BUILDER.defineInRange("space_lighting_ao", 1.0, 0.0, 2.0);
        SPACE_LIGHTING_AO_RADIUS_VALUE = BUILDER.defineInRange("space_lighting_ao_radius", 1.6, 0.25, 6.0);
        SPACE_LIGHTING_GI_VALUE = BUILDER.defineInRange("space_lighting_gi", 1.0, 0.0, 3.0);
        SPACE_LIGHTING_SPECULAR_VALUE = BUILDER.defineInRange("space_lighting_specular", 0.35, 0.0, 2.0);
        SPACE_LIGHTING_VOLUMETRICS_VALUE = BUILDER.defineInRange("space_lighting_volumetrics", 0.38, 0.0, 2.0);
        SPACE_LIGHTING_BOUNCE_VALUE = BUILDER.defineInRange("space_lighting_bounce", 1.0, 0.0, 3.0);
        SPACE_LIGHTING_BLOOM_VALUE = BUILDER.defineInRange("space_lighting_bloom", 0.6, 0.0, 3.0);
        SPACE_LIGHTING_BLOOM_THRESHOLD_VALUE = BUILDER.defineInRange("space_lighting_bloom_threshold", 0.7, 0.0, 1.0);
        SPACE_LIGHTING_DEFERRED_VALUE = BUILDER.define("space_lighting_deferred", false);
        SPACE_LIGHTING_REFLECTIONS_VALUE = BUILDER.defineInRange("space_lighting_reflections", 1.0, 0.0, 2.0);
        SPACE_LIGHTING_WORLD_BLEND_VALUE = BUILDER.defineInRange("space_lighting_world_blend", 0.5, 0.0, 1.0);
        SPACE_LIGHTING_VANILLA_SHADOWS_VALUE = BUILDER.define("space_lighting_vanilla_shadows", true);
        SPACE_LIGHTING_DELIGHT_VALUE = BUILDER.defineInRange("space_lighting_delight", 0.5, 0.0, 1.0);
        SPACE_LIGHTING_ENTITY_SHADOWS_VALUE = BUILDER.define("space_lighting_entity_shadows", true);
        SPACE_LIGHTING_TERRAIN_SHADOWS_VALUE = BUILDER.define("space_lighting_terrain_shadows", true);
        SPACE_LIGHTING_DISTANCE_FALLOFF_VALUE = BUILDER.defineInRange("space_lighting_distance_falloff", 0.5, 0.0, 1.0);
        // The lower bound of 0.01 rather than 0 keeps the angle strictly positive, and the upper
        // bound is 180.
        SPACE_LIGHTING_REFERENCE_ANGLE_VALUE = BUILDER.defineInRange("space_lighting_reference_angle", 0.53, 0.01, 180.0);

        // pop closes the section opened by push before the spec is built.
        BUILDER.pop();
        // Building after all defines fixes the set of options, and each handle above stays tied to
        // this SPEC.
        SPEC = BUILDER.build();
    }

    /**
     * Registers SPEC as a CLIENT config; the Loading and Reloading handlers below only see this
     * spec after this registration.
     */
    public static void register() { ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SPEC); }

    /**
     * Copies the mirrored options into the static fields in one pass, so running it again simply
     * overwrites them with the current config values. Double options become floats, roundness is
     * scaled down from a percentage, and body quality feeds two derived fields.
     */
    public static void refresh() {
        useSpherePlanets = SPHERE_PLANETS_VALUE.get();
        useCircleRings = CIRCLE_RINGS_VALUE.get();
        useSphereBlackHole = SPHERE_BLACKHOLE_VALUE.get();
        useSphereGalaxies = SPHERE_GALAXIES_VALUE.get();
        galaxyDustLanes = GALAXY_DUST_LANES_VALUE.get();
        // Integer options are copied as they are, and only the double options need floatValue.
        galaxyQuality = GALAXY_QUALITY_VALUE.get();
        galaxyStarDensity = GALAXY_STAR_DENSITY_VALUE.get().floatValue();
        galaxyGlowStrength = GALAXY_GLOW_STRENGTH_VALUE.get().floatValue();
        // The option is a percentage; the renderers take roundness as 0..1.
        spaceBodyRoundness = SPACE_BODY_ROUNDNESS_VALUE.get().floatValue() / 100.0f;
        // Both derived fields read the same quality level; for example, quality 3 is passed to
        // both bodyMeshScale and bodyQuantise, and SpacePreset decides what each returns.
        spaceBodyMeshScale = SpacePreset.bodyMeshScale(SPACE_BODY_QUALITY_VALUE.get());
        spaceBodyQuantise = SpacePreset.bodyQuantise(SPACE_BODY_QUALITY_VALUE.get());
        spaceMeteorsEnabled = SPACE_METEORS_ENABLED_VALUE.get();
        meteorRingPhysics = METEOR_RING_PHYSICS_VALUE.get();
        spaceMeteorQuality = SPACE_METEOR_QUALITY_VALUE.get();
        spaceMeteorDensity = SPACE_METEOR_DENSITY_VALUE.get().floatValue();
        spaceMeteorRenderDistance = SPACE_METEOR_RENDER_DISTANCE_VALUE.get().floatValue();
        spaceMeteorMinSize = SPACE_METEOR_MIN_SIZE_VALUE.get().floatValue();
        spaceMeteorMaxSize = SPACE_METEOR_MAX_SIZE_VALUE.get().floatValue();
        meteorRingQuality = METEOR_RING_QUALITY_VALUE.get();
        meteorRingCollisionBudget = METEOR_RING_COLLISION_BUDGET_VALUE.get();
        spaceLightingEnabled = SPACE_LIGHTING_ENABLED_VALUE.get();
        spaceLightingDeferred = SPACE_LIGHTING_DEFERRED_VALUE.get();
        spaceLightingTerrainShadows = SPACE_LIGHTING_TERRAIN_SHADOWS_VALUE.get();
        spaceLightingQuality = SPACE_LIGHTING_QUALITY_VALUE.get();
        spaceLightingStarStrength = SPACE_LIGHTING_STAR_STRENGTH_VALUE.get().floatValue();
        spaceLightingShadowStrength = SPACE_LIGHTING_SHADOW_STRENGTH_VALUE.get().floatValue();
        spaceLightingShadowRange = SPACE_LIGHTING_SHADOW_RANGE_VALUE.get().floatValue();
        spaceLightingLightStrength = SPACE_LIGHTING_LIGHT_STRENGTH_VALUE.get().floatValue();
        spaceLightingAmbient = SPACE_LIGHTING_AMBIENT_VALUE.get().floatValue();
        spaceLightingExposure = SPACE_LIGHTING_EXPOSURE_VALUE.get().floatValue();
        spaceLightingRange = SPACE_LIGHTING_RANGE_VALUE.get().floatValue();
        spaceLightingSoftness = SPACE_LIGHTING_SOFTNESS_VALUE.get().floatValue();
        spaceLightingAo = SPACE_LIGHTING_AO_VALUE.get().floatValue();
        spaceLightingAoRadius = SPACE_LIGHTING_AO_RADIUS_VALUE.get().floatValue();
        spaceLightingGi = SPACE_LIGHTING_GI_VALUE.get().floatValue();
        spaceLightingSpecular = SPACE_LIGHTING_SPECULAR_VALUE.get().floatValue();
        spaceLightingVolumetrics = SPACE_LIGHTING_VOLUMETRICS_VALUE.get().floatValue();
        spaceLightingBounce = SPACE_LIGHTING_BOUNCE_VALUE.get().floatValue();
        spaceLightingBloom = SPACE_LIGHTING_BLOOM_VALUE.get().floatValue();
        spaceLightingBloomThreshold = SPACE_LIGHTING_BLOOM_THRESHOLD_VALUE.get().floatValue();
        spaceLightingReflections = SPACE_LIGHTING_REFLECTIONS_VALUE.get().floatValue();
        spaceLightingWorldBlend = SPACE_LIGHTING_WORLD_BLEND_VALUE.get().floatValue();
        spaceLightingDelight = SPACE_LIGHTING_DELIGHT_VALUE.get().floatValue();
        spaceLightingDistanceFalloff = SPACE_LIGHTING_DISTANCE_FALLOFF_VALUE.get().floatValue();
        spaceLightingReferenceAngle = SPACE_LIGHTING_REFERENCE_ANGLE_VALUE.get().floatValue();
    }

    /**
     * The identity test on the spec ignores load events for any other config the mod registers on
     * this bus.
     */
    @SubscribeEvent public static void onLoad(final ModConfigEvent.Loading configEvent) { if (configEvent.getConfig().getSpec() == SPEC) refresh(); }
    /**
     * Reloading fires when the file changes while the game runs, and calling refresh here keeps
     * the static fields in line with the edited file.
     */
    @SubscribeEvent public static void onReload(final ModConfigEvent.Reloading configEvent) { if (configEvent.getConfig().getSpec() == SPEC) refresh(); }
}
