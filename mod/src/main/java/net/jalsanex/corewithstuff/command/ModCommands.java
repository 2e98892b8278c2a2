/*
 * Defines "cws-menu <gui>", gated by a requires check with level 2, which opens a GUI registered
 * in GuiManager.GUIS for the running player through CwsMenuOpener. The suggestions list every
 * registered id, and openGui checks the id again before opening, because a typed id need not be
 * one of the suggestions. register has to be called with a dispatcher for the command to exist.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.jalsanex.corewithstuff.gui.data.GuiManager;

public class ModCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("cws-menu")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("gui", ResourceLocationArgument.m_106984_())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82926_(GuiManager.GUIS.keySet(), builder))
                        .executes(context -> openGui(context.getSource(), ResourceLocationArgument.m_107011_(context, "gui")))
                )
        );
    }

    private static int openGui(CommandSourceStack source, ResourceLocation guiId) {
        // Any exception in the lookup or the opening is caught, and the result becomes 0 with no
        // message sent to the source.
        try {
            ServerPlayer player = source.m_81375_();

            // An unknown id gets a red error message and the result 0, and nothing is opened.
            if (!net.jalsanex.corewithstuff.gui.data.GuiManager.GUIS.containsKey(guiId)) {
                source.m_81352_(net.minecraft.network.chat.Component.m_237113_("§cGUI '" + guiId + "' does not exist."));
                return 0;
            }

            // CwsMenuOpener writes the wire format the menu reads on the client.
            return net.jalsanex.corewithstuff.gui.CwsMenuOpener.open(player, guiId, null, player.m_20183_(), false,
                    net.minecraft.network.chat.Component.m_237113_(guiId.m_135815_())) ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
