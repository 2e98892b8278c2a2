// Stand-in for Palladium's mod setup: loads powers on reload, ticks the powers of living entities (and the client player's), registers /energybar.
package net.threetag.palladium;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.threetag.palladium.command.EnergyBarCommand;
import net.threetag.palladium.power.PowerHandler;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.power.ability.AbilityInstance;
import standin.Sides;

public class Palladium {
    private static boolean initialized;
    private static final List<AbilityInstance> CLIENT_TICKED = new ArrayList<>();

    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, AddReloadListenerEvent.class,
                event -> event.addListener(PowerManager.getInstance(null)));
        // Server entities' powers tick on their living tick; the client's player's, on the client tick below.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingEvent.LivingTickEvent.class,
                event -> { if (!event.getEntity().m_9236_().f_46443_) PowerHandler.get(event.getEntity()).tick(event.getEntity()); });
        // Abilities tick on both sides: the integrated client ticks its own player's abilities with the state the server
        // synced to it (in the single-player game here, the server player's ability instances); an ability whose power
        // the server took away gets its last tick on the client too.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ClientTickEvent.class, event -> {
            LocalPlayer local = Minecraft.m_91087_().f_91074_;
            if (event.phase != TickEvent.Phase.END || local == null || Sides.localPlayer == null) return;
            List<AbilityInstance> now = PowerHandler.get(Sides.localPlayer).getAbilityInstances();
            for (AbilityInstance gone : CLIENT_TICKED) {
                if (!now.contains(gone)) gone.getConfiguration().getAbility().lastTick(local, gone, gone.getHolder(), gone.isEnabled());
            }
            CLIENT_TICKED.clear();
            CLIENT_TICKED.addAll(now);
            for (AbilityInstance instance : now) {
                instance.getConfiguration().getAbility().tick(local, instance, instance.getHolder(), instance.isEnabled());
            }
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RegisterCommandsEvent.class,
                event -> EnergyBarCommand.register(event.getDispatcher()));
    }
}
