/*
 * Registers the mod's nine entity types in a deferred register bound to the corewithstuff
 * namespace, each built as a MISC-category type from its constructor reference. Every builder sets
 * a hitbox size in blocks and ends with the registry id. Eight of the nine also set a client
 * tracking range in chunks, and five set an update interval in ticks. register attaches the whole
 * table to the mod event bus, and the RegistryObject fields resolve only after that registration
 * has run.
 */
package net.jalsanex.corewithstuff.registry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.entity.CWSCustomProjectile;
import net.jalsanex.corewithstuff.entity.CWSThrowableEntity;
import net.jalsanex.corewithstuff.entity.ElevatorPlatformEntity;
import net.jalsanex.corewithstuff.entity.GrapplingHookEntity;
import net.jalsanex.corewithstuff.entity.HelmetStandEntity;
import net.jalsanex.corewithstuff.entity.HologramDummyEntity;
import net.jalsanex.corewithstuff.entity.MeteorEntity;
import net.jalsanex.corewithstuff.entity.MotorbikeEntity;
import net.jalsanex.corewithstuff.entity.WormholeEntity;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "corewithstuff");

    /**
     * Hitbox 1.5 blocks wide and 2.0 tall, tracked by clients within 10 chunks, with the builder's
     * default update interval.
     */
    public static final RegistryObject<EntityType<WormholeEntity>> WORMHOLE = ENTITY_TYPES.register("wormhole",
            () -> EntityType.Builder.<WormholeEntity>m_20704_(WormholeEntity::new, MobCategory.MISC)
                    .m_20699_(1.5f, 2.0f)
                    .m_20702_(10)
                    .m_20712_("wormhole"));

    /**
     * Small 0.25-block box with a short 4-chunk tracking range and position updates every 10
     * ticks; GrapplingHookRenderer draws this type and its rope.
     */
    public static final RegistryObject<EntityType<GrapplingHookEntity>> GRAPPLING_HOOK = ENTITY_TYPES.register("grappling_hook",
            () -> EntityType.Builder.<GrapplingHookEntity>m_20704_(GrapplingHookEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f)
                    .m_20702_(4)
                    .m_20717_(10)
                    .m_20712_("grappling_hook"));

    /**
     * Same 0.25-block box, 4-chunk range and 10-tick interval as the grappling hook.
     */
    public static final RegistryObject<EntityType<CWSThrowableEntity>> THROWABLE_ITEM = ENTITY_TYPES.register("throwable_item",
            () -> EntityType.Builder.<CWSThrowableEntity>m_20704_(CWSThrowableEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f)
                    .m_20702_(4)
                    .m_20717_(10)
                    .m_20712_("throwable_item"));

    public static final RegistryObject<EntityType<HelmetStandEntity>> HELMET_STAND = ENTITY_TYPES.register("helmet_stand",
            () -> EntityType.Builder.<HelmetStandEntity>m_20704_(HelmetStandEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.65f)
                    .m_20702_(10)
                    .m_20712_("helmet_stand"));

    /**
     * Same small box, range and interval as the other projectile types.
     */
    public static final RegistryObject<EntityType<CWSCustomProjectile>> CUSTOM_PROJECTILE = ENTITY_TYPES.register("custom_projectile",
            () -> EntityType.Builder.<CWSCustomProjectile>m_20704_(CWSCustomProjectile::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f)
                    .m_20702_(4)
                    .m_20717_(10)
                    .m_20712_("custom_projectile"));

    /**
     * Only the tiny 0.1-block box is set, so tracking range and update interval keep the builder
     * defaults.
     */
    public static final RegistryObject<EntityType<HologramDummyEntity>> HOLOGRAM_DUMMY = ENTITY_TYPES.register("hologram_dummy",
            () -> EntityType.Builder.<HologramDummyEntity>m_20704_(HologramDummyEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f)
                    .m_20712_("hologram_dummy"));

    public static final RegistryObject<EntityType<MotorbikeEntity>> MOTORBIKE = ENTITY_TYPES.register("motorbike",
            () -> EntityType.Builder.<MotorbikeEntity>m_20704_(MotorbikeEntity::new, MobCategory.MISC)
                    .m_20699_(1.5f, 1.8f)
                    .m_20702_(10)
                    .m_20712_("motorbike"));

    /**
     * An update interval of 1 sends the position every tick, which keeps clients' copy of the
     * platform in step with the server.
     */
    public static final RegistryObject<EntityType<ElevatorPlatformEntity>> ELEVATOR_PLATFORM = ENTITY_TYPES.register("elevator_platform",
            () -> EntityType.Builder.<ElevatorPlatformEntity>m_20704_(ElevatorPlatformEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20712_("elevator_platform"));

    /**
     * A 128-chunk tracking range lets clients see the meteor from far away, and it is updated
     * every tick.
     */
    public static final RegistryObject<EntityType<MeteorEntity>> METEOR = ENTITY_TYPES.register("meteor",
            () -> EntityType.Builder.<MeteorEntity>m_20704_(MeteorEntity::new, MobCategory.MISC)
                    .m_20699_(1.5f, 1.5f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("meteor"));

    /**
     * Call once with the mod event bus before registry events; calling get() on any field before
     * registration has run throws.
     */
    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
