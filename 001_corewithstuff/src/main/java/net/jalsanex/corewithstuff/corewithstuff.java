/*
 * Mod entry point that starts everything else. The constructor hands the mod event bus to the
 * content registries and configs, and subscribes this instance and ModServerEvents to the Forge
 * bus. Only after that does it try the optional Palladium integration through reflection, so the
 * mod still loads when Palladium is absent. Packet channels are set up later, in common setup. The
 * nested Forge subscriber attaches the data loaders on each reload. The damage handler records the
 * last hit on the entity and can cancel certain hits for entities flagged with tough lungs.
 */
package net.jalsanex.corewithstuff;

import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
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
import net.jalsanex.corewithstuff.registry.ModCreativeTabs;
import net.jalsanex.corewithstuff.registry.ModEntities;
import net.jalsanex.corewithstuff.registry.ModMenus;
import net.jalsanex.corewithstuff.registry.ModParticles;
import net.jalsanex.corewithstuff.screen.ModMenuTypes;
import net.jalsanex.corewithstuff.server.ModServerEvents;
import net.jalsanex.corewithstuff.worldgen.feature.ModFeatures;

import org.slf4j.Logger;

@Mod(corewithstuff.MOD_ID)
public class corewithstuff {
    /**
     * Also used as the modid of the nested Forge subscriber, so Forge attaches that class to this
     * mod.
     */
    public static final String MOD_ID = "corewithstuff";

    private static final Logger LOGGER = LogUtils.getLogger();

    public corewithstuff() {
        // Registration and lifecycle events travel on this bus, so the registries are handed it
        // here, before loading reaches the registration stage.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // commonSetup runs after registration, which is why packet channels are registered there
        // instead of in this constructor.
        modEventBus.addListener(this::commonSetup);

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

        // Subscribes this instance's non-static @SubscribeEvent methods to the Forge bus;
        // onSpaceDamage is one of these and receives LivingDamageEvent through this call.
        MinecraftForge.EVENT_BUS.register(this);

        ModEffects.EFFECTS.register(modEventBus);

        ModRecipes.register(modEventBus);

        MinecraftForge.EVENT_BUS.register(ModServerEvents.class);
        ModAttributes.ATTRIBUTES.register(FMLJavaModLoadingContext.get().getModEventBus());




        // --- Palladium Check & Reflection ---
        if (ModList.get().isLoaded("palladiumcore")) {
            // Loading by name keeps Palladium-dependent classes out of this class's direct
            // references, so this class still loads without Palladium. init is looked up as a
            // static no-argument method, hence invoke(null).
            LOGGER.info("Palladium detected! Initializing abilities and conditions.");
            try {
                Class<?> integrationClass = Class.forName("net.jalsanex.corewithstuff.PalladiumIntegration");
                integrationClass.getMethod("init").invoke(null);

                // The client integration is only attempted on the physical client, so its client
                // classes are never touched on a dedicated server.
                if (FMLEnvironment.dist.isClient()) {
                    Class<?> clientIntegrationClass = Class.forName("net.jalsanex.corewithstuff.client.PalladiumClientIntegration");
                    clientIntegrationClass.getMethod("initClient").invoke(null);
                }
            } catch (Exception e) {
                // Any reflective failure, including an exception thrown inside init itself, is
                // logged and swallowed. The mod keeps loading even if part of the integration
                // already ran.
                LOGGER.error("Failed to load Palladium Integration!", e);
            }
        } else {
            // Palladium yoksa sadece bunu yazar, sistemi kilitlemez.
            LOGGER.info("Palladium not found. Running corewithstuff without abilities.");
        }
    }
    /**
     * Static subscriber on the Forge bus, found through the annotation rather than registered by
     * the constructor.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeEvents {
        @SubscribeEvent
        public static void onAddReloadListeners(AddReloadListenerEvent event) {
            // New loader instances are created on every reload event, so a reload never reuses
            // objects from the previous one.
            event.addListener(new TrailDataLoader());
            event.addListener(new BeamDataLoader());
            event.addListener(new NexusManager());
            event.addListener(new AbilityManager());
            event.addListener(new PlanetManager());
        }
    }
    /**
     * Runs on the mod bus after the constructor and registers both message channels, ModMessages
     * first and then PacketHandler.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        ModMessages.register();
        PacketHandler.register();
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        //Add it if you want to do something when the server starts
    }



    @SubscribeEvent
    public void onSpaceDamage(LivingDamageEvent event) {
        // The source's id string, compared below against fixed names.
        String damageType = event.getSource().m_19385_();
        LivingEntity entity = event.getEntity();

        // Hasar zamanını kaydet
        entity.getPersistentData().m_128405_("last_damage_tick", entity.f_19797_);

        // Hasar türünü hatırla
        entity.getPersistentData().m_128359_("last_damage_type", damageType);

        // Hits named oxygen, cold or freeze are cancelled when toughlungs_active is set in the
        // entity's persistent data. The tick and type above are written first, so a cancelled hit
        // still counts as the last damage.
        if (damageType.equals("oxygen") || damageType.equals("cold") || damageType.equals("freeze")) {
            if (entity.getPersistentData().m_128471_("toughlungs_active")) {
                event.setCanceled(true);
            }
        }
    }
}
