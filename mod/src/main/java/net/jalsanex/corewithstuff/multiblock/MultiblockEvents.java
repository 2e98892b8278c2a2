/*
 * On every data reload, adds a fresh MultiblockManager and then a fresh GuiManager to the Forge
 * reload-listener event, so both reload together.
 */
package net.jalsanex.corewithstuff.multiblock;

import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.gui.data.GuiManager;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MultiblockEvents {

    @SubscribeEvent
    public static void onResourceReload(AddReloadListenerEvent event) {
        event.addListener(new MultiblockManager());

        event.addListener(new GuiManager());
    }
}
