/*
 * Registers a ban and an unban command that write a "CritterBanned" boolean into a chosen player's
 * persistent data and notify both the issuer and the target. Both use a requires check with level
 * 2 and also need the "builtin/quizia" feature flag, so with the flag off neither command is
 * available.
 */
package net.jalsanex.corewithstuff.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.feature.FeatureFlagManager;

@Mod.EventBusSubscriber(modid = "corewithstuff")
public class CritterBanCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Ban and unban both write the key rather than removing it, so an unbanned player keeps
        // the key with the value false.
        dispatcher.register(Commands.m_82127_("cws-critterban")
                .requires(source -> source.m_6761_(2) && FeatureFlagManager.hasFlag("builtin/quizia"))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> {
                            ServerPlayer target = EntityArgument.m_91474_(context, "target");

                            // Banning a player who is already banned writes true again and still
                            // sends both messages, with no other effect.
                            target.getPersistentData().m_128379_("CritterBanned", true);

                            context.getSource().m_288197_(() ->
                                    Component.m_237113_("§aSuccessfully banned " + target.m_7755_().getString() + " from posting on Critter."), true);

                            // The target gets a message of their own, separate from the issuer's
                            // feedback, so they learn of the change even though someone else ran
                            // the command.
                            target.m_213846_(Component.m_237113_("§cYou have been banned from posting and commenting on Critter."));

                            return 1;
                        })
                )
        );

        dispatcher.register(Commands.m_82127_("cws-critterunban")
                .requires(source -> source.m_6761_(2) && FeatureFlagManager.hasFlag("builtin/quizia"))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> {
                            ServerPlayer target = EntityArgument.m_91474_(context, "target");

                            target.getPersistentData().m_128379_("CritterBanned", false);

                            context.getSource().m_288197_(() ->
                                    Component.m_237113_("§aSuccessfully unbanned " + target.m_7755_().getString() + " from Critter."), true);

                            target.m_213846_(Component.m_237113_("§aYou have been unbanned from Critter. You can now post and comment again!"));
                            return 1;
                        })
                )
        );
    }
}
