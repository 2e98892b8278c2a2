/*
 * Gathers all of the mod's condition serializers into one deferred register under the
 * corewithstuff namespace, each bound to the string id that condition JSON refers to. Each field
 * is a supplier handle, and its get() is what the matching condition's getSerializer returns.
 * Creating the fields only queues the entries; init() must run during mod setup to submit them to
 * the ConditionSerializer registry.
 */
package net.jalsanex.corewithstuff.condition;

import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladiumcore.registry.DeferredRegister;
import net.threetag.palladiumcore.registry.RegistrySupplier;

public class CWSConditionSerializers {
    /**
     * Entries are registered under the namespace passed here, so each full id has the form
     * corewithstuff:<name>, for example corewithstuff:block_check.
     */
    public static final DeferredRegister<ConditionSerializer> CONDITION_SERIALIZERS =
            DeferredRegister.create("corewithstuff", ConditionSerializer.REGISTRY);

    /**
     * The string passed to register is the name JSON files use. Renaming it stops existing
     * condition files that use the old name from resolving, while the Java field name can change
     * freely.
     */
    public static final RegistrySupplier<ConditionSerializer> BLOCK_CHECK = CONDITION_SERIALIZERS.register("block_check", BlockCheckCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> IS_MAINHAND = CONDITION_SERIALIZERS.register("is_mainhand", IsMainhandCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> WALL_IN_FRONT = CONDITION_SERIALIZERS.register("wall_in_front", WallInFrontCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> GET_Y = CONDITION_SERIALIZERS.register("get_y", GetYCondition.Serializer::new);
    /**
     * The ids getyaw and getpitch have no underscore, unlike get_y, so JSON must spell them
     * exactly as written here.
     */
    public static final RegistrySupplier<ConditionSerializer> GET_YAW = CONDITION_SERIALIZERS.register("getyaw", GetYawCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> GET_PITCH = CONDITION_SERIALIZERS.register("getpitch", GetPitchCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> IS_NEAR_WALL = CONDITION_SERIALIZERS.register("is_near_wall", IsNearWallCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> IS_FLYING = CONDITION_SERIALIZERS.register("is_flying", IsFlyingCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> IS_FAST_FLYING = CONDITION_SERIALIZERS.register("is_fast_flying", IsFastFlyingCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> FLIGHT_STYLE = CONDITION_SERIALIZERS.register("flight_style", FlightStyleCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> REALISTIC_FLIGHT = CONDITION_SERIALIZERS.register("realistic_flight", RealisticFlightCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> IS_DYING = CONDITION_SERIALIZERS.register("is_dying", IsDyingCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> HUNGER = CONDITION_SERIALIZERS.register("hunger", HungerCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> IS_BIOME = CONDITION_SERIALIZERS.register("is_biome", IsBiomeCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> FE_CHECK = CONDITION_SERIALIZERS.register("fe_check", FECheckCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> NEAREST_ENTITY = CONDITION_SERIALIZERS.register("nearest_entity", NearestEntityCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> HIT = CONDITION_SERIALIZERS.register("hit", HitCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> GUI_OPEN = CONDITION_SERIALIZERS.register("gui_open", GuiOpenCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> GUI_CLOSE = CONDITION_SERIALIZERS.register("gui_close", GuiCloseCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> SLOT_ITEM = CONDITION_SERIALIZERS.register("slot_item", SlotItemCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> SLOT_ITEM_FIRST = CONDITION_SERIALIZERS.register("slot_item_first", SlotItemFirstCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> SLOT_ITEM_LAST = CONDITION_SERIALIZERS.register("slot_item_last", SlotItemLastCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> IDLE = CONDITION_SERIALIZERS.register("idle", IdleCondition.Serializer::new);
    /**
     * Each new condition needs its own field here, and its id must be unique within this register.
     */
    public static final RegistrySupplier<ConditionSerializer> NEXUS_OPEN = CONDITION_SERIALIZERS.register("nexus_open", NexusOpenCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> CWS_ACTION = CONDITION_SERIALIZERS.register("cws_action", CWSActionCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> CWS_HELD = CONDITION_SERIALIZERS.register("cws_held", CWSHeldCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> CWS_TOGGLE = CONDITION_SERIALIZERS.register("cws_toggle", CWSToggleCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> IS_POSSESSED = CONDITION_SERIALIZERS.register("is_possessed", IsPossessedCondition.Serializer::new);
    public static final RegistrySupplier<ConditionSerializer> POSSESSED_MOB = CONDITION_SERIALIZERS.register("possessed_mob", PossessedMobCondition.Serializer::new);

    /**
     * Call this once during mod setup. The static fields only queue their entries when the class
     * initializes, and this call hands the queued entries over for registration.
     */
    public static void init() {
        CONDITION_SERIALIZERS.register();
    }
}
