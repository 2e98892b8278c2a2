/*
 * Declares the mod's Palladium abilities. One deferred register under the corewithstuff namespace
 * collects each ability type by id, and init hands those entries to Ability.REGISTRY. Each field
 * is a supplier for the registered ability. The constructor reference passed with it builds the
 * instance when registration runs, not when this class loads.
 */
package net.jalsanex.corewithstuff.ability;

import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladiumcore.registry.DeferredRegister;
import net.threetag.palladiumcore.registry.RegistrySupplier;

/**
 * Registry for all core CWS Palladium abilities.
 */
public class CWSAbilities {
    /**
     * Every entry below gets an id in the corewithstuff namespace, so aoe_mining becomes
     * corewithstuff:aoe_mining. The namespace text is the same as corewithstuff.MOD_ID.
     */
    public static final DeferredRegister<Ability> ABILITIES = DeferredRegister.create("corewithstuff", Ability.REGISTRY);
    /**
     * The string passed to register is the key the ability is known by, and the field name is only
     * the Java handle. Renaming a field is a local change, while changing an id changes the
     * registered name.
     */
    public static final RegistrySupplier<Ability> DIMENSION_WARP = ABILITIES.register("dimension_warp", DimensionWarpAbility::new);
    /**
     * These two ids abbreviate differently, adjust_property_num and adjust_prop_string, so neither
     * can be derived from the other by pattern.
     */
    public static final RegistrySupplier<Ability> ADJUST_PROPERTY_NUM = ABILITIES.register("adjust_property_num", AdjustPropertyNumAbility::new);
    public static final RegistrySupplier<Ability> ADJUST_PROP_STRING = ABILITIES.register("adjust_prop_string", AdjustPropStringAbility::new);
    public static final RegistrySupplier<Ability> POWER_CONFIG = ABILITIES.register("power_config", PowerConfigAbility::new);
    public static final RegistrySupplier<Ability> POWER_SCANNER = ABILITIES.register("power_scanner", PowerScannerAbility::new);
    /**
     * The steal, copy, give and manage ids share the power_..._gui shape, and each maps to its own
     * class.
     */
    public static final RegistrySupplier<Ability> POWER_STEAL_GUI = ABILITIES.register("power_steal_gui", PowerStealGuiAbility::new);
    public static final RegistrySupplier<Ability> POWER_COPY_GUI = ABILITIES.register("power_copy_gui", PowerCopyGuiAbility::new);
    public static final RegistrySupplier<Ability> POWER_GIVE_GUI = ABILITIES.register("power_give_gui", PowerGiveGuiAbility::new);
    public static final RegistrySupplier<Ability> POWER_MANAGE_GUI  = ABILITIES.register("power_manage_gui", PowerManageGuiAbility::new);
    public static final RegistrySupplier<Ability> AOE_PUSH = ABILITIES.register("aoe_push", AoePushAbility::new);
    public static final RegistrySupplier<Ability> DYNAMIC_ATTRIBUTE = ABILITIES.register("dynamic_attribute", DynamicAttributeAbility::new);
    public static final RegistrySupplier<Ability> REMOTE_SWAP = ABILITIES.register("remote_swap", RemoteSwapAbility::new);
    public static final RegistrySupplier<Ability> ENTITY_DASH = ABILITIES.register("entity_dash", EntityDashAbility::new);
    public static final RegistrySupplier<Ability> EFFECT_RAY = ABILITIES.register("effect_ray", EffectRayAbility::new);
    public static final RegistrySupplier<Ability> EVOKER_FANGS = ABILITIES.register("evoker_fangs", EvokerFangsAbility::new);
    /**
     * The id absorb, the field ABSORB and the class FireAbsorbAbility all differ. absorb_energy
     * further down is a separate entry with its own class.
     */
    public static final RegistrySupplier<Ability> ABSORB = ABILITIES.register("absorb", FireAbsorbAbility::new);
    public static final RegistrySupplier<Ability> LOVE_RAY = ABILITIES.register("love_ray", LoveRayAbility::new);
    public static final RegistrySupplier<Ability> MASTERY_SYSTEM = ABILITIES.register("mastery_system", MasterySystemAbility::new);
    /**
     * The id store maps to StoreInventoryAbility. screenshake and toughlungs below likewise drop
     * the underscore their field names have.
     */
    public static final RegistrySupplier<Ability> STORE_INVENTORY = ABILITIES.register("store", StoreInventoryAbility::new);
    public static final RegistrySupplier<Ability> PROP_TELL = ABILITIES.register("prop_tell", PropTellAbility::new);
    public static final RegistrySupplier<Ability> RNG_ROLL = ABILITIES.register("rng_roll", RngRollAbility::new);
    public static final RegistrySupplier<Ability> SCORE_TO_ENERGY = ABILITIES.register("score_to_energy", ScoreToEnergyAbility::new);
    public static final RegistrySupplier<Ability> SCREEN_SHAKE = ABILITIES.register("screenshake", ScreenShakeAbility::new);
    public static final RegistrySupplier<Ability> MOB_SWAP = ABILITIES.register("mob_swap", MobSwapAbility::new);
    public static final RegistrySupplier<Ability> TOUGH_LUNGS = ABILITIES.register("toughlungs", ToughLungsAbility::new);
    public static final RegistrySupplier<Ability> IMMORTALITY = ABILITIES.register("immortality", ImmortalityAbility::new);
    /**
     * telekinesis and its push, pull and throw variants are four separate registrations, each with
     * its own class.
     */
    public static final RegistrySupplier<Ability> TELEKINESIS = ABILITIES.register("telekinesis", TelekinesisAbility::new);
    public static final RegistrySupplier<Ability> TELEKINESIS_PUSH = ABILITIES.register("telekinesis_push", TelekinesisPushAbility::new);
    public static final RegistrySupplier<Ability> TELEKINESIS_PULL = ABILITIES.register("telekinesis_pull", TelekinesisPullAbility::new);
    public static final RegistrySupplier<Ability> TELEKINESIS_THROW = ABILITIES.register("telekinesis_throw", TelekinesisThrowAbility::new);
    public static final RegistrySupplier<Ability> SURFACE_MOVEMENT = ABILITIES.register("surface_movement", SurfaceMovementAbility::new);
    public static final RegistrySupplier<Ability> GRAPPLING_HOOK = ABILITIES.register("grappling_hook", GrapplingHookAbility::new);
    public static final RegistrySupplier<Ability> SIZE_CHANGE = ABILITIES.register("size_change", SizeChangeAbility::new);
    public static final RegistrySupplier<Ability> HUNGER = ABILITIES.register("hunger", HungerAbility::new);
    public static final RegistrySupplier<Ability> TEXT_OVERLAY = ABILITIES.register("text_overlay", TextOverlayAbility::new);
    public static final RegistrySupplier<Ability> WEB_SWING = ABILITIES.register("web_swing", WebSwingAbility::new);
    /**
     * particles, trails, beams and projectile are shorter than their field or class names, so the
     * ids have to be looked up here rather than guessed from the class.
     */
    public static final RegistrySupplier<Ability> PARTICLE_ABILITY = ABILITIES.register("particles", ParticleAbility::new);
    public static final RegistrySupplier<Ability> WORMHOLE_GUI = ABILITIES.register("wormhole_gui", WormholeGuiAbility::new);
    public static final RegistrySupplier<Ability> TRAIL_ABILITY = ABILITIES.register("trails", ActiveTrailAbility::new);
    public static final RegistrySupplier<Ability> BEAM_ABILITY = ABILITIES.register("beams", ActiveBeamAbility::new);
    public static final RegistrySupplier<Ability> ABSORB_ENERGY = ABILITIES.register("absorb_energy", AbsorbEnergyAbility::new);
    public static final RegistrySupplier<Ability> CHARGE_ENERGY = ABILITIES.register("charge_energy", ChargeEnergyAbility::new);
    public static final RegistrySupplier<Ability> OPEN_CWS_GUI = ABILITIES.register("open_cws_gui", OpenCwsGuiAbility::new);
    public static final RegistrySupplier<Ability> PROJECTILE = ABILITIES.register("projectile", CWSProjectileAbility::new);
    public static final RegistrySupplier<Ability> PLAYER_RIDE = ABILITIES.register("player_ride", PlayerRideAbility::new);
    public static final RegistrySupplier<Ability> OPEN_NEXUS_GUI = ABILITIES.register("open_nexus_gui", OpenNexusGuiAbility::new);
    public static final RegistrySupplier<Ability> DETRANSFORM_NEXUS = ABILITIES.register("detransform_nexus", DetransformNexusAbility::new);
    /**
     * Registers the tick-driven cube mining ability from AoeMiningAbility under aoe_mining.
     */
    public static final RegistrySupplier<Ability> AOE_MINING = ABILITIES.register("aoe_mining", AoeMiningAbility::new);
    public static final RegistrySupplier<Ability> POSSESSION = ABILITIES.register("possession", PossessionAbility::new);
    public static final RegistrySupplier<Ability> POSSESSION_IMMUNITY = ABILITIES.register("possession_immunity", PossessionImmunityAbility::new);
    public static final RegistrySupplier<Ability> INTANGIBILITY = ABILITIES.register("intangibility", IntangibilityAbility::new);
    /**
     * The id movement_restriction maps to EntityMovementRestrictionAbility, whose class name
     * carries an extra prefix.
     */
    public static final RegistrySupplier<Ability> MOVEMENT_RESTRICTION = ABILITIES.register("movement_restriction", EntityMovementRestrictionAbility::new);
    public static final RegistrySupplier<Ability> SWITCH_MAINHAND = ABILITIES.register("switch_mainhand", SwitchMainhandAbility::new);
    /**
     * Until this runs the fields only describe entries. Calling ABILITIES.register() is what
     * attaches them to Ability.REGISTRY, so the suppliers above are usable only after it has run.
     */
    public static void init() {
        ABILITIES.register();
    }
}
