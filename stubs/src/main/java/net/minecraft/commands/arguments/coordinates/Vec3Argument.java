// Stand-in for Minecraft's Vec3Argument: only the members corewithstuff calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Three coordinates, each a number or ~ / ~n relative to the source's position. */
public class Vec3Argument implements ArgumentType<Coordinates> {
    public static Vec3Argument m_120841_() { return new Vec3Argument(); }

    public static Coordinates m_120849_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class);
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            String part = reader.getString().substring(start, reader.getCursor());
            // Only ~ marks a relative part; the game's caret (^) local coordinates are not read
            // here and fail with the coordinate error.
            relative[i] = part.startsWith("~");
            String number = relative[i] ? part.substring(1) : part;
            try {
                value[i] = number.isEmpty() ? 0.0D : Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw new CommandSyntaxException("Expected a coordinate, got " + part);
            }
            if (!relative[i] && i != 1 && !number.contains(".")) value[i] += 0.5D;
        }
        return source -> {
            Vec3 at = source.m_81371_();
            return new Vec3(relative[0] ? at.f_82479_ + value[0] : value[0],
                    relative[1] ? at.f_82480_ + value[1] : value[1],
                    relative[2] ? at.f_82481_ + value[2] : value[2]);
        };
    }
}
