/*
 * Entry point of the mod. The constructor attaches the deferred registers to the mod event bus,
 * registers configs and game-bus listeners, and loads the Palladium integration by reflection only
 * when palladiumcore is present. Common setup then registers network channels and a brewing
 * recipe. The nested ForgeEvents class adds data reload listeners, and onSpaceDamage records each
 * hit in persistent data and cancels some damage types.
 */
package net.jalsanex.corewithstuff;

import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;
import net.jalsanex.corewithstuff.client.SpaceConfig;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.config.ModCommonConfig;
import net.jalsanex.corewithstuff.data.BeamDataLoader;
import net.jalsanex.corewithstuff.data.TrailDataLoader;
import net.jalsanex.corewithstuff.effect.ModEffects;
import net.jalsanex.corewithstuff.enchantment.ModEnchantments;
import net.jalsanex.corewithstuff.gui.ability.AbilityManager;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.item.ModItems;
import net.jalsanex.corewithstuff.loot.ModLootModifiers;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.nexus.NexusManager;
import net.jalsanex.corewithstuff.potion.CustomPotionLoader;
import net.jalsanex.corewithstuff.potion.ModPotions;
import net.jalsanex.corewithstuff.recipe.ModRecipes;
import net.jalsanex.corewithstuff.recipe.ProxyBrewingRecipe;
import net.jalsanex.corewithstuff.registry.ModCreativeTabs;
import net.jalsanex.corewithstuff.registry.ModEntities;
import net.jalsanex.corewithstuff.registry.ModMenus;
import net.jalsanex.corewithstuff.registry.ModParticles;
import net.jalsanex.corewithstuff.registry.ModSounds;
import net.jalsanex.corewithstuff.screen.ModMenuTypes;
import net.jalsanex.corewithstuff.server.ModServerEvents;
import net.jalsanex.corewithstuff.worldgen.feature.ModFeatures;

import org.slf4j.Logger;

@Mod(corewithstuff.MOD_ID)
public class corewithstuff {
    public static final String MOD_ID = "corewithstuff";
    private static final Logger LOGGER = LogUtils.getLogger();

    public corewithstuff() {
        // The mod bus carries registration and lifecycle events. The game-wide
        // MinecraftForge.EVENT_BUS used further down carries gameplay events such as damage.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.addListener(this::commonSetup);

        // Register deferred registers and configs
        ModItems.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModEntities.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        SpaceConfig.register();
        ModCommonConfig.register();
        ModBlockEntities.register(modEventBus);

        ModPotions.POTIONS.register(modEventBus);
        CustomPotionLoader.registerAll(modEventBus);
        ModParticles.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModEnchantments.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModFeatures.register(modEventBus);
        ModLootModifiers.register(modEventBus);

        // Registers this instance for its @SubscribeEvent instance methods on the game bus.
        MinecraftForge.EVENT_BUS.register(this);
        ModEffects.EFFECTS.register(modEventBus);
        ModRecipes.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        // Registering a Class rather than an instance subscribes only its static @SubscribeEvent
        // methods.
        MinecraftForge.EVENT_BUS.register(ModServerEvents.class);
        ModAttributes.ATTRIBUTES.register(FMLJavaModLoadingContext.get().getModEventBus());

        // Loading the integration classes by name keeps this class free of direct references to
        // them, so they load only when palladiumcore is installed.
        if (ModList.get().isLoaded("palladiumcore")) {

            LOGGER.info("Palladium detected! Initializing abilities and conditions.");
            try {
                // 1. Common side
                Class<?> integrationClass = Class.forName("net.jalsanex.corewithstuff.PalladiumIntegration");
                // getMethod with no parameter types, invoked on a null receiver, calls a public
                // static no-argument init method.
                integrationClass.getMethod("init").invoke(null);

                // 2. Client side
                if (FMLEnvironment.dist.isClient()) {
                    // initClient runs only on a client distribution, so a dedicated server never
                    // loads the client class.
                    Class<?> clientIntegrationClass = Class.forName("net.jalsanex.corewithstuff.client.PalladiumClientIntegration");
                    clientIntegrationClass.getMethod("initClient").invoke(null);
                }
            } catch (Exception e) {
                LOGGER.error("Failed to load Palladium Integration!", e);
            }
        } else {
            LOGGER.info("Palladium not found. Running corewithstuff without abilities.");
        }
    }

    /**
     * The annotation makes Forge register this nested class on the game bus itself, so its static
     * methods need no registration call in the constructor.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeEvents {

        /**
         * Use AddReloadListenerEvent to register custom data loaders.
         */
        @SubscribeEvent
        public static void onAddReloadListeners(AddReloadListenerEvent event) {
            event.addListener(new TrailDataLoader());
            event.addListener(new BeamDataLoader());
            event.addListener(new NexusManager());
            event.addListener(new AbilityManager());
            event.addListener(new PlanetManager());
        }
    }



    private void commonSetup(final FMLCommonSetupEvent event) {
        ModMessages.register();
        PacketHandler.register();

        // enqueueWork defers the brewing registration to the main thread, because common setup
        // handlers can run in parallel across mods.
        event.enqueueWork(() -> {
            BrewingRecipeRegistry.addRecipe(new ProxyBrewingRecipe());
        });
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
    }

    @SubscribeEvent
    public void onSpaceDamage(LivingDamageEvent event) {
        String damageType = event.getSource().m_19385_();
        LivingEntity entity = event.getEntity();
        // Tick and type are stored for every damage event before any filtering, so they update
        // even when the hit is cancelled below.
        entity.getPersistentData().m_128405_("last_damage_tick", entity.f_19797_);
        entity.getPersistentData().m_128359_("last_damage_type", damageType);
        // Only these three exact strings are checked. Cancelling also needs toughlungs_active set
        // to true in the entity's persistent data.
        if (damageType.equals("oxygen") || damageType.equals("cold") || damageType.equals("freeze")) {
            if (entity.getPersistentData().m_128471_("toughlungs_active")) {
                event.setCanceled(true);
            }
        }
    }
}
