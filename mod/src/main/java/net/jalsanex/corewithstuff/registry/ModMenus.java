/*
 * Holds the deferred register for the mod's two menu types, invsee and universal_gui. Both are
 * made with Forge's menu-type factory, so the client-side constructor receives the extra data
 * buffer the server sends when it opens the screen. MENUS must be attached to the mod event bus
 * before either type can be used.
 */
package net.jalsanex.corewithstuff.registry;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.gui.UniversalMultiblockMenu;
import net.jalsanex.corewithstuff.menu.InvseeMenu;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "corewithstuff");

    public static final RegistryObject<MenuType<InvseeMenu>> INVSEE_MENU = MENUS.register("invsee", () -> IForgeMenuType.create(InvseeMenu::new));

    public static final RegistryObject<MenuType<UniversalMultiblockMenu>> UNIVERSAL_GUI = MENUS.register("universal_gui", () -> IForgeMenuType.create(UniversalMultiblockMenu::new));
}
