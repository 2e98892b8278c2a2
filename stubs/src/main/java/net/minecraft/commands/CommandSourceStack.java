// Stand-in for Minecraft's CommandSourceStack: only the members corewithstuff calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: feedback goes to the source (a player's chat), unless output is suppressed. */
public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel, String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, position, level, permissionLevel, textName, displayName, server, entity, false);
    }

    /**
     * Every copy made below goes through the private constructor and so gets a zero rotation;
     * Minecraft's copies keep it.
     */
    private net.minecraft.world.phys.Vec2 rotation = new net.minecraft.world.phys.Vec2(0.0F, 0.0F);

    public CommandSourceStack(CommandSource source, Vec3 position, net.minecraft.world.phys.Vec2 rotation, ServerLevel level, int permissionLevel, String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, position, level, permissionLevel, textName, displayName, server, entity, false);
        this.rotation = rotation;
    }

    private CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel, String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(source, position, level, permissionLevel, textName, displayName, server, entity, true);
    }

    /**
     * Always a new copy, even for the same level, where Minecraft returns this.
     */
    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(source, position, this.level, level, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack m_81327_(ServerLevel level) {
        return new CommandSourceStack(source, position, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public ServerLevel m_81372_() { return level; }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public Vec3 m_81371_() { return position; }

    public MinecraftServer m_81377_() { return server; }

    public Entity m_81373_() { return entity; }

    public Entity m_81374_() throws CommandSyntaxException {
        // Minecraft throws its built-in requires-entity error here rather than this plain message.
        if (entity == null) throw new CommandSyntaxException("An entity is required to run this command here");
        return entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }

    public boolean m_230897_() { return entity instanceof ServerPlayer; }

    /**
     * broadcastToAdmins is ignored, unlike Minecraft, which also tells operators when it is set.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) source.m_213846_(message.get());
    }

    public void m_81352_(Component message) {
        if (!silent) source.m_213846_(Component.m_237113_("").m_7220_(message).m_130940_(net.minecraft.ChatFormatting.RED));
    }

    public void m_243053_(Component message) { source.m_213846_(message); }
}
