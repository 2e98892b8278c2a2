// Stand-in for PalladiumCore's PalladiumCoreForge: only the members corewithstuff calls.
package net.threetag.palladiumcore.forge;

import java.util.HashMap;
import java.util.Map;
import net.minecraftforge.eventbus.api.IEventBus;
import net.threetag.palladium.Palladium;

/** Where mods hand PalladiumCore their mod event bus; the first call also starts Palladium's own side. */
public class PalladiumCoreForge {
    private static final Map<String, IEventBus> MOD_EVENT_BUSES = new HashMap<>();

    public static void registerModEventBus(String modId, IEventBus bus) {
        MOD_EVENT_BUSES.put(modId, bus);
        Palladium.init();
    }

}
