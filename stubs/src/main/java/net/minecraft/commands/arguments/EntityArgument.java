// Stand-in for Minecraft's EntityArgument: only the members corewithstuff calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * An entity argument: a player name, a UUID, or the selectors @s, @p, @a and @e (no [filters]). The text is kept
 * and resolved against the command source when the command runs.
 */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private final boolean playersOnly;
    private final boolean single;

    private EntityArgument(boolean playersOnly, boolean single) {
        this.playersOnly = playersOnly;
        this.single = single;
    }

    /** Stands in for EntitySelector: m_121160_ (findEntities) gives the entities it names, possibly none. */
    public record Selector(String text, boolean playersOnly, boolean single) {
        public List<? extends Entity> m_121160_(CommandSourceStack source) { return resolve(source, this); }
    }

    public static EntityArgument m_91460_() { return new EntityArgument(false, false); }

    public static EntityArgument m_91449_() { return new EntityArgument(false, true); }

    public static EntityArgument m_91466_() { return new EntityArgument(true, true); }

    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> found = resolve(context.getSource(), context.getArgument(name, Selector.class));
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return found;
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        for (Entity e : resolve(context.getSource(), context.getArgument(name, Selector.class))) {
            if (e instanceof ServerPlayer p) return p;
        }
        throw new CommandSyntaxException("No player was found");
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.isEmpty()) throw new CommandSyntaxException("Expected a player name or selector");
        if (single && (text.equals("@a") || text.equals("@e"))) throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        if (playersOnly && text.equals("@e")) throw new CommandSyntaxException("Only players may be affected by this command, but the provided selector includes entities");
        return new Selector(text, playersOnly, single);
    }

    private static List<Entity> resolve(CommandSourceStack source, Selector selector) {
        MinecraftServer server = source.m_81377_();
        List<Entity> out = new ArrayList<>();
        String text = selector.text();
        // Only these four selectors and plain text are read; "@r" and any selector with [filters]
        // fall through to the name and UUID lookup, which finds nothing, where the game picks a
        // random player or applies the filters.
        switch (text) {
            case "@s" -> { if (source.m_81373_() != null) out.add(source.m_81373_()); }
            case "@p", "@a" -> out.addAll(server.m_6846_().m_11314_());
            case "@e" -> { for (ServerLevel level : server.m_129785_()) for (Entity e : level.m_8583_()) out.add(e); }
            default -> {
                ServerPlayer byName = server.m_6846_().m_11255_(text);
                if (byName != null) out.add(byName);
                else {
                    try {
                        UUID id = UUID.fromString(text);
                        for (ServerLevel level : server.m_129785_()) { Entity e = level.m_8791_(id); if (e != null) out.add(e); }
                    } catch (IllegalArgumentException ignored) {
                        // neither a player name nor a UUID: nothing matches
                    }
                }
            }
        }
        if (selector.playersOnly()) out.removeIf(e -> !(e instanceof ServerPlayer));
        // For @p the first player in the server's list is kept, not the player nearest the
        // source's position that the game's selector sorts for.
        if (text.equals("@p") && out.size() > 1) out = new ArrayList<>(out.subList(0, 1));
        return out;
    }
}
