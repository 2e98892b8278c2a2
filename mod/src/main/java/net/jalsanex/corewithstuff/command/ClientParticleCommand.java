/*
 * Registers a client-side "cws-client-particles" command that toggles
 * AuraVisualEvents.showAurasLocally and reports the new state to the local player, with no packet
 * sent to the server.
 */
package net.jalsanex.corewithstuff.command;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.events.AuraVisualEvents;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientParticleCommand {

    @SubscribeEvent
    public static void registerClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("cws-client-particles")
                        .executes(ctx -> {
                            // Each run inverts the shared static flag, so two runs return it to
                            // where it started, and nothing here saves the value.
                            AuraVisualEvents.showAurasLocally = !AuraVisualEvents.showAurasLocally;
                            // The "§a" and "§c" prefixes are Minecraft formatting codes that
                            // colour the state green or red.
                            String state = AuraVisualEvents.showAurasLocally ? "§aENABLED" : "§cDISABLED";

                            ctx.getSource().m_243053_(Component.m_237113_("§b[CWS] §7Local Particle Vision: " + state));

                            return 1;
                        })
        );
    }
}
