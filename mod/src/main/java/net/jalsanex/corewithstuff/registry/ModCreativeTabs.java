/*
 * Declares the mod's single creative-mode tab under the corewithstuff namespace, and register
 * hands its deferred register to the mod event bus. The tab's contents come from the display
 * callback, which runs when the game builds tab contents, so every item it references must be
 * registered by then.
 */
package net.jalsanex.corewithstuff.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.client.tab.CustomTabManager;
import net.jalsanex.corewithstuff.item.ModItems;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "corewithstuff");

    /**
     * The icon supplier is only called when the tab is drawn, so ModItems.TAB_ICON does not need
     * to be resolved when this class loads.
     */
    public static final RegistryObject<CreativeModeTab> CUSTOM_LAYOUT_TAB = CREATIVE_MODE_TABS.register("custom_layout_tab",
            () -> CreativeModeTab.builder()
                    .m_257737_(() -> new ItemStack(ModItems.TAB_ICON.get()))
                    .m_257941_(Component.m_237115_("creativetab.custom_layout_tab"))
                    .m_257501_((pParameters, pOutput) -> {
                        // The wrench is added before the client-side entries, so it always comes
                        // first, and on a dedicated server it is the tab's only entry.
                        pOutput.m_246326_(ModItems.WRENCH.get());

                        // The custom layout entries only exist on the client
                        if (FMLEnvironment.dist.isClient()) {
                            // Checking the physical side keeps the client-only manager class from
                            // being loaded on a server.
                            CustomTabManager.populateTab(pOutput);
                        }
                    })
                    .m_257652_());

    /**
     * Call this with the mod event bus before registry events fire, or the tab is never
     * registered.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
