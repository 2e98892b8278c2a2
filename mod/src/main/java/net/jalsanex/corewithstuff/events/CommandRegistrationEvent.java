/*
 * Registers the time control and max nodes commands with the server's command dispatcher each time
 * the game raises its command registration event.
 */
package net.jalsanex.corewithstuff.events;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.command.MaxNodesCommand;
import net.jalsanex.corewithstuff.command.TimeControlCommand;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CommandRegistrationEvent {

    @SubscribeEvent
    public static void onCommandsRegister(RegisterCommandsEvent event) {

        TimeControlCommand.register(event.getDispatcher());
        MaxNodesCommand.register(event.getDispatcher());

    }
}
