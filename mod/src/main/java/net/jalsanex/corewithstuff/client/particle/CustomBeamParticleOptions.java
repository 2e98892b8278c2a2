package net.jalsanex.corewithstuff.client.particle;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.registry.ModParticles;

public class CustomBeamParticleOptions implements ParticleOptions {

    public final String pType;
    public final String pShape;
    public final int color;
    public final float size;
    public final int maxAge;

    // Codec for serialization
    public static final Codec<CustomBeamParticleOptions> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.STRING.fieldOf("pType").forGetter(p -> p.pType),
                    Codec.STRING.fieldOf("pShape").forGetter(p -> p.pShape),
                    Codec.INT.fieldOf("color").forGetter(p -> p.color),
                    Codec.FLOAT.fieldOf("size").forGetter(p -> p.size),
                    Codec.INT.fieldOf("maxAge").forGetter(p -> p.maxAge)
            ).apply(instance, CustomBeamParticleOptions::new)
    );

    public CustomBeamParticleOptions(String pType, String pShape, int color, float size, int maxAge) {
        this.pType = pType;
        this.pShape = pShape;
        this.color = color;
        this.size = size;
        this.maxAge = maxAge;
    }

    @Override
    public ParticleType<?> m_6012_() {
        return ModParticles.CUSTOM_BEAM_PARTICLE.get();
    }

    @Override
    public void m_7711_(FriendlyByteBuf buffer) {
        buffer.m_130070_(pType);  // Write pType to network buffer
        buffer.m_130070_(pShape);  // Write pShape to network buffer
        buffer.writeInt(color);
        buffer.writeFloat(size);
        buffer.writeInt(maxAge);
    }

    @Override
    public String m_5942_() {
        // Particle id followed by the option values
        // The colour is written as RRGGBB hex, the form the command parser reads back.
        return String.format(Locale.ROOT, "%s %s %s %06X %.2f %d",
                ForgeRegistries.PARTICLE_TYPES.getKey(this.m_6012_()),
                pType, pShape, color, size, maxAge);
    }

    public static final ParticleOptions.Deserializer<CustomBeamParticleOptions> DESERIALIZER = new ParticleOptions.Deserializer<CustomBeamParticleOptions>() {

        // COMMAND PARSER: Handles command input string
        @Override
        public CustomBeamParticleOptions m_5739_(ParticleType<CustomBeamParticleOptions> type, StringReader reader) throws CommandSyntaxException {

            reader.skipWhitespace();
            String pType = reader.readUnquotedString();

            reader.skipWhitespace();
            String pShape = reader.readUnquotedString();

            reader.skipWhitespace();
            // Color is read as a hex token, e.g. "#FF8000" or "FF8000" both give 0xFF8000. An
            // unquoted string cannot hold '#', so a leading one is skipped first.
            if (reader.canRead() && reader.peek() == '#') {
                reader.skip();
            }
            String hex = reader.readUnquotedString();

            // Unparseable hex falls back to white instead of failing the command.
            int color = 0xFFFFFF;
            try {
                // Remove '#' if present and convert from hex [string] to integer
                color = Integer.parseInt(hex.replace("#", ""), 16);
            } catch (NumberFormatException ignored) {
            }

            reader.skipWhitespace();
            float size = reader.readFloat();

            reader.skipWhitespace();
            int maxAge = reader.readInt();

            return new CustomBeamParticleOptions(pType, pShape, color, size, maxAge);
        }

        // NETWORK PARSER: Handles data from server packet
        @Override
        public CustomBeamParticleOptions m_6507_(ParticleType<CustomBeamParticleOptions> type, FriendlyByteBuf buffer) {
            // Java evaluates arguments left to right, so the reads follow the write order.
            return new CustomBeamParticleOptions(
                    buffer.m_130277_(),  // Read pType from network buffer
                    buffer.m_130277_(),  // Read pShape from network buffer
                    buffer.readInt(),
                    buffer.readFloat(),
                    buffer.readInt()
            );
        }
    };
}
