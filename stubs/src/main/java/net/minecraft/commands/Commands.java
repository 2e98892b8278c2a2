// Stand-in for Minecraft's Commands: only the members corewithstuff calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.Set;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The server's command dispatcher, with the game's own commands the mod sends; runs a command line for a source, reporting errors to it. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * The game's own commands that the mod's screens send: tp (TeleportCommand: targets to a location, "~" relative to the
     * source, in the source's level, or to an entity, in its level and with its rotation) and execute in <dimension> run
     * <command> (ExecuteCommand: the command runs with the source in that level).
     */
    public Commands() {
        dispatcher.register(m_82127_("tp").requires(s -> s.m_6761_(2)).then(m_82129_("targets", EntityArgument.m_91460_())
                .then(m_82129_("location", Vec3Argument.m_120841_())
                        .executes(c -> teleport(c, c.getSource().m_81372_(), Vec3Argument.m_120849_(c, "location").m_6955_(c.getSource()), null)))
                .then(m_82129_("destination", EntityArgument.m_91449_()).executes(c -> {
                    Entity to = EntityArgument.m_91461_(c, "destination").iterator().next();
                    return teleport(c, (ServerLevel) to.m_9236_(), to.m_20182_(), to);
                }))));
        dispatcher.register(m_82127_("execute").requires(s -> s.m_6761_(2)).then(m_82127_("in").then(m_82129_("dimension", DimensionArgument.m_88805_())
                .then(m_82127_("run").then(m_82129_("command", StringArgumentType.greedyString()).executes(c -> dispatcher.execute(
                        StringArgumentType.getString(c, "command"), c.getSource().m_81327_(DimensionArgument.m_88808_(c, "dimension")))))))));
    }

    /** Each target moves there (keeping its own rotation, or taking the destination entity's). */
    private static int teleport(CommandContext<CommandSourceStack> c, ServerLevel level, Vec3 at, Entity facing) throws CommandSyntaxException {
        Collection<? extends Entity> targets = EntityArgument.m_91461_(c, "targets");
        for (Entity e : targets) {
            Entity look = facing == null ? e : facing;
            e.m_264318_(level, at.f_82479_, at.f_82480_, at.f_82481_, Set.of(), look.m_146908_(), look.m_146909_());
        }
        return targets.size();
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }

    /** Runs the line (a leading "/" is dropped); failures go to the source; returns the command's result, 0 on failure. */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
}
