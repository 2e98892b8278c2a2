// Stand-in for Forge's FMLJavaModLoadingContext: only the members corewithstuff calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private final IEventBus modEventBus = new EventBus("mod");

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    /**
     * This stub hands the same bus to every mod, while Forge gives each mod its own.
     */
    public IEventBus getModEventBus() { return modEventBus; }
}
