/*
 * Registers a cws-critteradmin command that adds or removes the running player's UUID in the
 * static ADMINS set and reports the new mode back to that player.
 */
package net.jalsanex.corewithstuff.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CritterAdminCommand {
    /**
     * Mutable static state shared by every caller in the server process; other code can test
     * membership here.
     */
    public static final Set<UUID> ADMINS = new HashSet<>();

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("cws-critteradmin")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    // Each run flips membership: a UUID that is absent is added (ON) and one that
                    // is present is removed (OFF); the result is 1 either way.
                    if (ADMINS.contains(player.m_20148_())) {
                        ADMINS.remove(player.m_20148_());
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Critter Admin Mode: OFF"), false);
                    } else {
                        ADMINS.add(player.m_20148_());
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Critter Admin Mode: ON"), false);
                    }
                    return 1;
                }));
    }
}
