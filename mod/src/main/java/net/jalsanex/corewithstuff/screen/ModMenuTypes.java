/*
 * Declares the mod's container menu types in a DeferredRegister under the "corewithstuff"
 * namespace and attaches that register to an event bus. Each public field is a RegistryObject
 * handle that resolves only after the register has been attached through register(IEventBus) and
 * the menu registry has fired, so reading one earlier fails. Every entry is built with
 * IForgeMenuType.create. Its IContainerFactory constructors receive the extra data buffer sent
 * when a menu is opened, so a client-side menu can be rebuilt from data the server wrote.
 */
package net.jalsanex.corewithstuff.screen;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.inventory.BlockMixerMenu;

public class ModMenuTypes {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "corewithstuff");


    public static final RegistryObject<MenuType<AlloySmelterMenu>> ALLOY_SMELT_MENU = registerMenuTypes("alloy_smelt_menu", AlloySmelterMenu::new);
    public static final RegistryObject<MenuType<GravityGeneratorMenu>> GRAVITY_GENERATOR_MENU = registerMenuTypes("gravity_generator_menu", GravityGeneratorMenu::new);

    public static final RegistryObject<MenuType<ChargerMenu>> CHARGER_MENU =
            MENUS.register("charger_menu", () -> IForgeMenuType.create(ChargerMenu::new));

    public static final RegistryObject<MenuType<HologramMenu>> HOLOGRAM_MENU = registerMenuTypes("hologram_menu", HologramMenu::new);

    public static final RegistryObject<MenuType<FabricatorMenu>> FABRICATOR_MENU =
            MENUS.register("fabricator", () -> IForgeMenuType.create(FabricatorMenu::new));

    public static final RegistryObject<MenuType<AirlockProjectorMenu>> AIRLOCK_PROJECTOR_MENU = registerMenuTypes("airlock_projector_menu", AirlockProjectorMenu::new);


    public static final RegistryObject<MenuType<SolarGeneratorMenu>> SOLAR_GENERATOR_MENU =
            MENUS.register("solar_generator_menu", () -> IForgeMenuType.create(SolarGeneratorMenu::new));

    public static final RegistryObject<MenuType<BlockMixerMenu>> BLOCK_MIXER_MENU = registerMenuTypes("block_mixer_menu", BlockMixerMenu::new);

    /**
     * Shared helper for most entries; it registers the same way as the inline MENUS.register calls
     * and defers IForgeMenuType.create until the registry event.
     */
    private static <T extends AbstractContainerMenu>RegistryObject<MenuType<T>> registerMenuTypes(String name, IContainerFactory<T> factory) {
        return MENUS.register(name, () -> IForgeMenuType.create(factory));
    }


    /**
     * Call this once with the mod event bus during setup; without it, none of the menu types above
     * are ever registered.
     */
    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }

}
