/*
 * Declares every Palladium ability type this mod adds and queues each one in a single deferred
 * register under the "corewithstuff" namespace. Each static field keeps the RegistrySupplier
 * returned for one path and one constructor reference, so other code can reach the registered
 * ability through that field. Loading the class only queues the 44 entries. init() hands them to
 * the platform, so it has to run during mod setup, before any power looks these abilities up.
 */
package net.jalsanex.corewithstuff.ability;

import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladiumcore.registry.DeferredRegister;
import net.threetag.palladiumcore.registry.RegistrySupplier;

public class CWSAbilities {
    /**
     * Every entry below goes into Palladium's ability registry, and its id is this namespace plus
     * the path string. For example, the AOE_PUSH entry becomes "corewithstuff:aoe_push".
     */
    public static final DeferredRegister<Ability> ABILITIES = DeferredRegister.create("corewithstuff", Ability.REGISTRY);

    /**
     * Each register call stores the constructor reference as a supplier rather than building an
     * ability at once. The string path, not the field name, is what power definitions must use to
     * refer to the entry.
     */
    public static final RegistrySupplier<Ability> DIMENSION_WARP = ABILITIES.register("dimension_warp", DimensionWarpAbility::new);
    public static final RegistrySupplier<Ability> ADJUST_PROPERTY_NUM = ABILITIES.register("adjust_property_num", AdjustPropertyNumAbility::new);
    public static final RegistrySupplier<Ability> ADJUST_PROP_STRING = ABILITIES.register("adjust_prop_string", AdjustPropStringAbility::new);
    public static final RegistrySupplier<Ability> POWER_CONFIG = ABILITIES.register("power_config", PowerConfigAbility::new);
    public static final RegistrySupplier<Ability> POWER_SCANNER = ABILITIES.register("power_scanner", PowerScannerAbility::new);
    public static final RegistrySupplier<Ability> POWER_STEAL_GUI = ABILITIES.register("power_steal_gui", PowerStealGuiAbility::new);
    public static final RegistrySupplier<Ability> POWER_COPY_GUI = ABILITIES.register("power_copy_gui", PowerCopyGuiAbility::new);
    public static final RegistrySupplier<Ability> POWER_GIVE_GUI = ABILITIES.register("power_give_gui", PowerGiveGuiAbility::new);
    public static final RegistrySupplier<Ability> POWER_MANAGE_GUI = ABILITIES.register("power_manage_gui", PowerManageGuiAbility::new);
    public static final RegistrySupplier<Ability> AOE_PUSH = ABILITIES.register("aoe_push", AoePushAbility::new);
    public static final RegistrySupplier<Ability> DYNAMIC_ATTRIBUTE = ABILITIES.register("dynamic_attribute", DynamicAttributeAbility::new);
    public static final RegistrySupplier<Ability> REMOTE_SWAP = ABILITIES.register("remote_swap", RemoteSwapAbility::new);
    public static final RegistrySupplier<Ability> ENTITY_DASH = ABILITIES.register("entity_dash", EntityDashAbility::new);
    public static final RegistrySupplier<Ability> EFFECT_RAY = ABILITIES.register("effect_ray", EffectRayAbility::new);
    public static final RegistrySupplier<Ability> EVOKER_FANGS = ABILITIES.register("evoker_fangs", EvokerFangsAbility::new);
    /**
     * The path is "absorb" even though the class is FireAbsorbAbility, so configs refer to it as
     * "corewithstuff:absorb".
     */
    public static final RegistrySupplier<Ability> ABSORB = ABILITIES.register("absorb", FireAbsorbAbility::new);
    public static final RegistrySupplier<Ability> LOVE_RAY = ABILITIES.register("love_ray", LoveRayAbility::new);
    public static final RegistrySupplier<Ability> MASTERY_SYSTEM = ABILITIES.register("mastery_system", MasterySystemAbility::new);
    /**
     * Registered as "store", a shorter path than both the field name and the class name suggest.
     */
    public static final RegistrySupplier<Ability> STORE_INVENTORY = ABILITIES.register("store", StoreInventoryAbility::new);
    public static final RegistrySupplier<Ability> PROP_TELL = ABILITIES.register("prop_tell", PropTellAbility::new);
    public static final RegistrySupplier<Ability> RNG_ROLL = ABILITIES.register("rng_roll", RngRollAbility::new);
    public static final RegistrySupplier<Ability> SCORE_TO_ENERGY = ABILITIES.register("score_to_energy", ScoreToEnergyAbility::new);
    /**
     * The path "screenshake" has no underscore, unlike the field name SCREEN_SHAKE.
     */
    public static final RegistrySupplier<Ability> SCREEN_SHAKE = ABILITIES.register("screenshake", ScreenShakeAbility::new);
    public static final RegistrySupplier<Ability> MOB_SWAP = ABILITIES.register("mob_swap", MobSwapAbility::new);
    /**
     * The path "toughlungs" is likewise written as one word.
     */
    public static final RegistrySupplier<Ability> TOUGH_LUNGS = ABILITIES.register("toughlungs", ToughLungsAbility::new);
    public static final RegistrySupplier<Ability> IMMORTALITY = ABILITIES.register("immortality", ImmortalityAbility::new);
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
     * Registered as "particles", in the plural, for ParticleAbility.
     */
    public static final RegistrySupplier<Ability> PARTICLE_ABILITY = ABILITIES.register("particles", ParticleAbility::new);
    public static final RegistrySupplier<Ability> WORMHOLE_GUI = ABILITIES.register("wormhole_gui", WormholeGuiAbility::new);
    /**
     * ActiveTrailAbility sits under the path "trails", so its id is "corewithstuff:trails" and not
     * a name built from the class.
     */
    public static final RegistrySupplier<Ability> TRAIL_ABILITY = ABILITIES.register("trails", ActiveTrailAbility::new);
    public static final RegistrySupplier<Ability> ABSORB_ENERGY = ABILITIES.register("absorb_energy", AbsorbEnergyAbility::new);
    public static final RegistrySupplier<Ability> CHARGE_ENERGY = ABILITIES.register("charge_energy", ChargeEnergyAbility::new);
    public static final RegistrySupplier<Ability> OPEN_CWS_GUI = ABILITIES.register("open_cws_gui", OpenCwsGuiAbility::new);
    public static final RegistrySupplier<Ability> PROJECTILE = ABILITIES.register("projectile", CWSProjectileAbility::new);
    public static final RegistrySupplier<Ability> PLAYER_RIDE = ABILITIES.register("player_ride", PlayerRideAbility::new);

    /**
     * The field initialisers above only queue entries. This call submits them to the platform, and
     * the suppliers do not resolve until that has happened.
     */
    public static void init() {
        ABILITIES.register();
    }
}
