/*
 * Registers "cws-invsee <target>", gated by a requires check with level 2, which opens an
 * InvseeMenu for the running player built from their inventory and the chosen target. Its event
 * handler also registers LocateAnomalyCommand on the same dispatcher, so that command exists only
 * through this subscriber. The server menu receives the target object directly, while the client
 * receives one int from the target in the open buffer.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.jalsanex.corewithstuff.menu.InvseeMenu;

@Mod.EventBusSubscriber(modid = "corewithstuff")
public class InvseeCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Removing or moving this line also removes the "locateanomaly" command, since it has no
        // subscriber of its own here.
        LocateAnomalyCommand.register(event.getDispatcher());

        dispatcher.register(Commands.m_82127_("cws-invsee")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> {
                            ServerPlayer admin = context.getSource().m_81375_();
                            ServerPlayer target = EntityArgument.m_91474_(context, "target");

                            // NetworkHooks.openScreen builds the server menu through this provider
                            // and sends the extra buffer to the client, which uses it to build its
                            // matching menu.
                            NetworkHooks.openScreen(admin, new MenuProvider() {

                                @Override
                                public Component m_5446_() {
                                    return Component.m_237113_(target.m_7755_().getString() + "'s Inventory");
                                }

                                @Override
                                public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
                                    // The same target is captured for both the title and the menu,
                                    // so the menu is tied to the player chosen when the command
                                    // ran.
                                    return new InvseeMenu(id, inv, target);
                                }
                            }, (FriendlyByteBuf buf) -> {
                                // Only a single int from the target is written, so the client-side
                                // reader for InvseeMenu must read exactly one int, in this order.
                                buf.writeInt(target.m_19879_());
                            });

                            return 1;
                        })
                )
        );

    }
}
