/*
 * Defines "cws-fasttravel", gated by a requires check with level 2 and the "builtin/space_travel"
 * feature flag. It sends an OpenFastTravelGuiPacket with no arguments to the running player's
 * client and changes nothing on the server. register has to be called with a dispatcher for the
 * command to exist.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;
import net.jalsanex.corewithstuff.network.OpenFastTravelGuiPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

public class OpenFastTravelCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("cws-fasttravel")
                .requires(source -> source.m_6761_(2) && FeatureFlagManager.hasFlag("builtin/space_travel"))
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();

                    // PacketDistributor.PLAYER sends only to this player's client, so no other
                    // client opens the screen.
                    PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new OpenFastTravelGuiPacket());

                    return 1;
                })
        );
    }
}
