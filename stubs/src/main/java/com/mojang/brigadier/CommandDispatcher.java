// Stand-in for Brigadier's CommandDispatcher: only the members corewithstuff calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the command tree; parses a line against it (literals before arguments, backtracking) and runs it. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        StringReader reader = new StringReader(input);
        CommandSyntaxException[] best = { null };
        Command<S> cmd = parse(root, reader, source, args, best);
        if (cmd == null) {
            if (best[0] != null) throw best[0];
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return cmd.run(new CommandContext<>(source, input, args));
    }

    /** The command of the deepest full match below node, with its arguments filled; null if none. */
    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, CommandSyntaxException[] best) {
        if (!reader.canRead()) return node.getCommand();
        if (node != root) {
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int start = reader.getCursor();
        // Unlike Brigadier, which tries only the literal child matching the next word and skips
        // the argument children when one does, this stub backtracks: if a literal's subtree fails,
        // the argument children are tried next.
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode<S> lit) || !child.canUse(source)) continue;
            String word = lit.getLiteral();
            int end = start + word.length();
            if (reader.getString().startsWith(word, start) && (end == reader.getString().length() || reader.getString().charAt(end) == ' ')) {
                reader.setCursor(end);
                Command<S> c = parse(child, reader, source, args, best);
                if (c != null) return c;
                reader.setCursor(start);
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> arg) || !child.canUse(source)) continue;
            reader.setCursor(start);
            Object value;
            try {
                value = arg.getType().parse(reader);
            } catch (CommandSyntaxException e) {
                best[0] = e;
                continue;
            } catch (RuntimeException e) {
                best[0] = new CommandSyntaxException(e.getMessage());
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                best[0] = new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data at position " + reader.getCursor() + ": " + reader.getString());
                continue;
            }
            Object previous = args.put(arg.getName(), value);
            Command<S> c = parse(child, reader, source, args, best);
            if (c != null) return c;
            if (previous == null) args.remove(arg.getName()); else args.put(arg.getName(), previous);
        }
        reader.setCursor(start);
        return null;
    }
}
