/*
 * Registers the corewithstuff items through a single DeferredRegister. Each field holds a
 * RegistryObject whose supplier builds the item only when the register fires, which lets block
 * items call ModBlocks suppliers' get() lazily. Four fields are gated on
 * GlobalFeatureScanner.isRequested and stay null when their key is not requested, so code reading
 * PLUSHIE_ITEM, QUIZIA, QUIZIA_NEW or PLAYER_SENSOR_ITEM has to check for null. Nothing is added
 * until register attaches ITEMS to an event bus.
 */
package net.jalsanex.corewithstuff.item;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.client.render.PlushieItemRenderer;
import net.jalsanex.corewithstuff.feature.GlobalFeatureScanner;

public class ModItems {
        /**
         * Shared by every entry below; static initializers run in declaration order when the class
         * loads, and each name passed to ITEMS.register must be unique within this register.
         */
        public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS,
                        "corewithstuff");

        /**
         * Food item with two effects, both at chance 1 (the int 1 widens to 1.0f). Durations are
         * 100 and 2400 ticks, with amplifiers 6 and 3, which are levels 7 and 4.
         */
        public static final RegistryObject<Item> CELESTIAL_CHEESE = ITEMS.register("celestial_cheese",
                        () -> new Item(new Item.Properties()
                                        .m_41489_(new FoodProperties.Builder()
                                                        .m_38760_(4)
                                                        .m_38758_(1.2f)
                                                        .m_38765_()
                                                        .effect(() -> new MobEffectInstance(MobEffects.f_19605_, 100, 6),
                                                                        1.0f)
                                                        .effect(() -> new MobEffectInstance(MobEffects.f_19617_,
                                                                        2400, 3), 1)
                                                        .m_38767_())));

        /**
         * The gate is evaluated once, when ModItems is initialised; if the key is not requested,
         * the field is null and no "plushie" id is registered at all.
         */
        public static final RegistryObject<Item> PLUSHIE_ITEM = GlobalFeatureScanner.isRequested("builtin/plushie")
                        ? ITEMS.register("plushie",
                                        () -> new BlockItem(
                                                        ModBlocks.PLUSHIE.get(),
                                                        new Item.Properties()) {
                                                // Anonymous BlockItem subclass, so that
                                                // initializeClient can hand Forge a client extension
                                                // carrying a custom renderer.
                                                @Override
                                                public void initializeClient(
                                                                Consumer<IClientItemExtensions> consumer) {
                                                        consumer.accept(new IClientItemExtensions() {
                                                                @Override
                                                                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                                                                        // Each call constructs a new PlushieItemRenderer
                                                                        // from two values fetched from the m_91087_
                                                                        // instance.
                                                                        return new PlushieItemRenderer(
                                                                                        Minecraft.m_91087_()
                                                                                                        .m_167982_(),
                                                                                        Minecraft.m_91087_()
                                                                                                        .m_167973_());
                                                                }
                                                        });
                                                }
                                        })
                                        : null;

        public static final RegistryObject<Item> GRAVITY_CORE = ITEMS.register("gravity_core",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> GENERATOR_BASE = ITEMS.register("generator_base",
                        () -> new Item(new Item.Properties()));

        /**
         * Its supplier calls ModBlocks.ANCHOR_CORE.get() at item creation, which relies on blocks
         * being registered before items.
         */
        public static final RegistryObject<Item> ANCHOR_CORE_ITEM = ITEMS.register("anchor_core",
                        () -> new AnchorCoreItem(ModBlocks.ANCHOR_CORE.get(),
                                        new Item.Properties()));

        /**
         * m_41487_(1) is applied here and to WRENCH, GRAPPLING_HOOK, both Quizia entries and
         * PHYSICS_GUN; every other entry uses default properties.
         */
        public static final RegistryObject<Item> CAPACITOR = ITEMS.register("capacitor",
                        () -> new CapacitorItem(new Item.Properties().m_41487_(1)));

        public static final RegistryObject<Item> LEAD_INGOT = ITEMS.register("lead_ingot",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> RAW_MYTHRIL = ITEMS.register("raw_mythril",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> MYTHRIL_INGOT = ITEMS.register("mythril_ingot",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> SILVER_INGOT = ITEMS.register("silver_ingot",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> STEEL_INGOT = ITEMS.register("steel_ingot",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> TITANIUM_INGOT = ITEMS.register("titanium_ingot",
                        () -> new Item(new Item.Properties()));

        // --- BLOCK ITEMS ---
        public static final RegistryObject<Item> STEEL_SLIDING_DOOR = ITEMS.register(
                        "steel_sliding_door",
                        () -> new BlockItem(ModBlocks.STEEL_SLIDING_DOOR.get(),
                                        new Item.Properties()));

        /**
         * Plain material items follow, each an unmodified Item with default properties.
         */
        public static final RegistryObject<Item> LEAD_NUGGET = ITEMS.register("lead_nugget",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> RAW_LEAD = ITEMS.register("raw_lead",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> RUBBER_SAP = ITEMS.register("rubber_sap",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> PLASTIC_SHEET = ITEMS.register("plastic_sheet",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> RUBBER = ITEMS.register("rubber",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> BASIC_WIRE = ITEMS.register("basic_wire",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> ADVANCED_WIRE = ITEMS.register("advanced_wire",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> BASIC_CIRCUIT = ITEMS.register("basic_circuit",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> ADVANCED_CIRCUIT = ITEMS.register("advanced_circuit",
                        () -> new Item(new Item.Properties()));

        public static final RegistryObject<Item> SUPER_CIRCUIT = ITEMS.register("super_circuit",
                        () -> new Item(new Item.Properties()));

        /**
         * WrenchItem adds no behaviour of its own, so this entry differs from a plain Item only in
         * its properties.
         */
        public static final RegistryObject<Item> WRENCH = ITEMS.register("wrench",
                        () -> new WrenchItem(new Item.Properties().m_41487_(1)));

        /**
         * The item whose m_7203_ runs fireHookMechanic.
         */
        public static final RegistryObject<Item> GRAPPLING_HOOK = ITEMS.register("grappling_hook",
                        () -> new GrapplingHookItem(new Item.Properties().m_41487_(1)));

        /**
         * Plain item registered under the id "tab_icon".
         */
        public static final RegistryObject<Item> TAB_ICON = ITEMS.register("tab_icon",
                        () -> new Item(new Item.Properties()));

        /**
         * QUIZIA and QUIZIA_NEW share the same feature key, so both are present or both are null;
         * they register two ids that build identically configured QuiziaItem instances.
         */
        public static final RegistryObject<Item> QUIZIA = GlobalFeatureScanner.isRequested("builtin/quizia")
                        ? ITEMS.register("quizia", () -> new QuiziaItem(new Item.Properties().m_41487_(1)))
                        : null;

        public static final RegistryObject<Item> QUIZIA_NEW = GlobalFeatureScanner.isRequested("builtin/quizia")
                        ? ITEMS.register("quizia_new", () -> new QuiziaItem(new Item.Properties().m_41487_(1)))
                        : null;

        public static final RegistryObject<Item> PHYSICS_GUN = ITEMS.register("physics_gun",
                        () -> new net.jalsanex.corewithstuff.item.PhysicsGunItem(
                                        new Item.Properties().m_41487_(1)));
        public static final RegistryObject<Item> HELMET_STAND = ITEMS.register("helmet_stand",
                        () -> new HelmetStandItem(new Item.Properties()));

        /**
         * Registered only when "builtin/player_sensor" is requested; its supplier calls
         * ModBlocks.PLAYER_SENSOR.get(), so that block must be registered by the time this item is
         * built.
         */
        public static final RegistryObject<Item> PLAYER_SENSOR_ITEM = GlobalFeatureScanner.isRequested("builtin/player_sensor")
                        ? ITEMS.register("player_sensor",
                                        () -> new BlockItem(ModBlocks.PLAYER_SENSOR.get(),
                                                        new Item.Properties()))
                        : null;

        /**
         * Must run before the registry events fire for any of the fields above to resolve.
         */
        public static void register(IEventBus eventBus) {
                ITEMS.register(eventBus);
        }
}
