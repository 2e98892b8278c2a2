// Stand-in for Palladium's mod setup: loads powers on reload, ticks the powers of living entities, registers /energybar.
package net.threetag.palladium;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.threetag.palladium.command.EnergyBarCommand;
import net.threetag.palladium.power.PowerHandler;
import net.threetag.palladium.power.PowerManager;

public class Palladium {
    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, AddReloadListenerEvent.class,
                event -> event.addListener(PowerManager.getInstance(null)));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingEvent.LivingTickEvent.class,
                event -> PowerHandler.get(event.getEntity()).tick(event.getEntity()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RegisterCommandsEvent.class,
                event -> EnergyBarCommand.register(event.getDispatcher()));
    }
}
