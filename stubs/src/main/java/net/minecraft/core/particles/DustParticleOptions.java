// Stand-in for Minecraft's DustParticleOptions: only the members corewithstuff calls.
package net.minecraft.core.particles;

/** Coloured dust particles of a size. */
public class DustParticleOptions implements ParticleOptions {
    private static final ParticleType<DustParticleOptions> TYPE = new ParticleType<>(false, null) {
        @Override
        public com.mojang.serialization.Codec<DustParticleOptions> m_7652_() { throw new UnsupportedOperationException("No codec in the stand-in"); }
    };
    private final org.joml.Vector3f color;
    private final float scale;

    public DustParticleOptions(org.joml.Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    @Override
    public ParticleType<DustParticleOptions> m_6012_() { return TYPE; }

    /**
     * Writes nothing; Minecraft writes the colour and scale.
     */
    @Override
    public void m_7711_(net.minecraft.network.FriendlyByteBuf buffer) { }

    @Override
    public String m_5942_() { return "dust " + color.x() + " " + color.y() + " " + color.z() + " " + scale; }
}
