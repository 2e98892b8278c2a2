/*
 * Declares every block entity type of the mod in one deferred register under the corewithstuff
 * namespace. Each entry pairs a constructor reference with exactly one block from ModBlocks. The
 * suppliers run only when the register fires, so the blocks are looked up then rather than when
 * this class loads. Several types are queued only if GlobalFeatureScanner reports their feature as
 * requested; otherwise their field stays null. All isRequested checks run once, during static
 * initialization. register then hands the register to an event bus, and that bus creates the
 * queued entries.
 */
package net.jalsanex.corewithstuff.block.entity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.feature.GlobalFeatureScanner;

public class ModBlockEntities {
    /**
     * Created for the block entity type registry. Entries added below are only queued until
     * register attaches this to a bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "corewithstuff");

    /**
     * The lambda defers ModBlocks.ALLOY_SMELTER.get() until registration, so this class does not
     * need the block to exist when it loads. The same pattern repeats for every entry below.
     */
    public static final RegistryObject<BlockEntityType<AlloySmelterBlockEntity>> ALLOY_SMELTER_BE =
            BLOCK_ENTITIES.register("alloy_smelter_be", () ->
                    BlockEntityType.Builder.m_155273_(AlloySmelterBlockEntity::new,
                            new Block[]{ModBlocks.ALLOY_SMELTER.get()}).m_58966_(null));


    /**
     * The choice is made once, at class initialization. When builtin/space_travel is not
     * requested, nothing is queued and the field is null, so any unconditional
     * OXYGEN_GENERATOR_BE.get() would throw a NullPointerException.
     */
    public static final RegistryObject<BlockEntityType<OxygenGeneratorBlockEntity>> OXYGEN_GENERATOR_BE =
            GlobalFeatureScanner.isRequested("builtin/space_travel")
                    ? BLOCK_ENTITIES.register("oxygen_generator_be", () ->
                            BlockEntityType.Builder.m_155273_(OxygenGeneratorBlockEntity::new,
                                    new Block[]{ModBlocks.OXYGEN_GENERATOR.get()}).m_58966_(null))
                    : null;

    /**
     * Gated on builtin/plushie. PlushieBlockEntity's constructor calls PLUSHIE_BE.get(), so that
     * constructor may only run when this field is non-null.
     */
    public static final RegistryObject<BlockEntityType<PlushieBlockEntity>> PLUSHIE_BE =
            GlobalFeatureScanner.isRequested("builtin/plushie")
                    ? BLOCK_ENTITIES.register("plushie_be", () ->
                            BlockEntityType.Builder.m_155273_(PlushieBlockEntity::new,
                                    new Block[]{ModBlocks.PLUSHIE.get()}).m_58966_(null))
                    : null;

    public static final RegistryObject<BlockEntityType<GravityGeneratorBlockEntity>> GRAVITY_GENERATOR_BE =
            BLOCK_ENTITIES.register("gravity_generator_be", () ->
                    BlockEntityType.Builder.m_155273_(GravityGeneratorBlockEntity::new,
                            new Block[]{ModBlocks.GRAVITY_GENERATOR.get()}).m_58966_(null));

    /**
     * Gated on builtin/fabricator and registered under the id fabricator, without the _be suffix
     * the other entries use. That id is what identifies this type in saved block entity data.
     */
    public static final RegistryObject<BlockEntityType<FabricatorBlockEntity>> FABRICATOR_BE =
            GlobalFeatureScanner.isRequested("builtin/fabricator")
                    ? BLOCK_ENTITIES.register("fabricator", () ->
                            BlockEntityType.Builder.m_155273_(FabricatorBlockEntity::new,
                                    new Block[]{ModBlocks.FABRICATOR_BLOCK.get()}).m_58966_(null))
                    : null;

    public static final RegistryObject<BlockEntityType<EnergyCableBlockEntity>> CABLE_BE =
            BLOCK_ENTITIES.register("cable_be", () ->
                    BlockEntityType.Builder.m_155273_(EnergyCableBlockEntity::new,
                            new Block[]{ModBlocks.ENERGY_CABLE.get()}).m_58966_(null));

    public static final RegistryObject<BlockEntityType<ChargerBlockEntity>> CHARGER_BE =
            BLOCK_ENTITIES.register("charger_be", () ->
                    BlockEntityType.Builder.m_155273_(ChargerBlockEntity::new,
                            new Block[]{ModBlocks.CHARGER.get()}).m_58966_(null));

    public static final RegistryObject<BlockEntityType<GeneratorBlockEntity>> GENERATOR_BE =
            BLOCK_ENTITIES.register("generator_be", () ->
                    BlockEntityType.Builder.m_155273_(GeneratorBlockEntity::new,
                            new Block[]{ModBlocks.GENERATOR_BLOCK.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<HologramStandBlockEntity>> HOLOGRAM_STAND_BE =
            BLOCK_ENTITIES.register("hologram_stand_be", () ->
                    BlockEntityType.Builder.m_155273_(HologramStandBlockEntity::new,
                            new Block[]{ModBlocks.HOLOGRAM_STAND.get()}).m_58966_(null));

    public static final RegistryObject<BlockEntityType<AirlockProjectorBlockEntity>> AIRLOCK_PROJECTOR_BE =
            BLOCK_ENTITIES.register("airlock_projector_be", () ->
                    BlockEntityType.Builder.m_155273_(AirlockProjectorBlockEntity::new,
                            new Block[]{ModBlocks.AIRLOCK_PROJECTOR.get()}).m_58966_(null));

    /**
     * The airlock field blocks' own block entity (the field colour), rebuilt as one on load.
     */
    public static final RegistryObject<BlockEntityType<AirlockFieldBlockEntity>> AIRLOCK_FIELD_BE =
            BLOCK_ENTITIES.register("airlock_field_be", () ->
                    BlockEntityType.Builder.m_155273_(AirlockFieldBlockEntity::new,
                            new Block[]{ModBlocks.AIRLOCK_FIELD.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<SolarGeneratorBlockEntity>> SOLAR_GENERATOR_BE =
            BLOCK_ENTITIES.register("solar_generator_be", () ->
                    BlockEntityType.Builder.m_155273_(SolarGeneratorBlockEntity::new,
                            new Block[]{ModBlocks.SOLAR_GENERATOR.get()}).m_58966_(null));


    /**
     * Gated on builtin/block_mixer, while AMALGAM_BLOCK_BE below is always registered.
     */
    public static final RegistryObject<BlockEntityType<BlockMixerBlockEntity>> BLOCK_MIXER_BE =
            GlobalFeatureScanner.isRequested("builtin/block_mixer")
                    ? BLOCK_ENTITIES.register("block_mixer_be", () ->
                            BlockEntityType.Builder.m_155273_(BlockMixerBlockEntity::new,
                                    new Block[]{ModBlocks.BLOCK_MIXER.get()}).m_58966_(null))
                    : null;

    public static final RegistryObject<BlockEntityType<AmalgamBlockEntity>> AMALGAM_BLOCK_BE =
            BLOCK_ENTITIES.register("amalgam_block_be", () ->
                    BlockEntityType.Builder.m_155273_(AmalgamBlockEntity::new,
                            new Block[]{ModBlocks.AMALGAM_BLOCK.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ElevatorBlockEntity>> ELEVATOR_BE =
            GlobalFeatureScanner.isRequested("builtin/elevator")
                    ? BLOCK_ENTITIES.register("elevator_be", () ->
                            BlockEntityType.Builder.m_155273_(ElevatorBlockEntity::new,
                                    new Block[]{ModBlocks.ELEVATOR_BLOCK.get()}).m_58966_(null))
                    : null;
    /**
     * Gated on builtin/player_sensor. PlayerSensorBlockEntity's constructor calls get() on this
     * field, so a null here breaks that constructor.
     */
    public static final RegistryObject<BlockEntityType<PlayerSensorBlockEntity>> PLAYER_SENSOR_BE =
            GlobalFeatureScanner.isRequested("builtin/player_sensor")
                    ? BLOCK_ENTITIES.register("player_sensor_be", () ->
                            BlockEntityType.Builder.m_155273_(PlayerSensorBlockEntity::new,
                                    new Block[]{ModBlocks.PLAYER_SENSOR.get()}).m_58966_(null))
                    : null;
    public static final RegistryObject<BlockEntityType<SteelSlidingDoorBlockEntity>> STEEL_SLIDING_DOOR_BE =
            BLOCK_ENTITIES.register("steel_sliding_door_be", () ->
                    BlockEntityType.Builder.m_155273_(SteelSlidingDoorBlockEntity::new,
                            new Block[]{ModBlocks.STEEL_SLIDING_DOOR.get()}).m_58966_(null));


    /**
     * Calling this static method triggers the class's static initializers first. So every
     * isRequested check above has already been decided before the register is attached to the
     * given bus.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
