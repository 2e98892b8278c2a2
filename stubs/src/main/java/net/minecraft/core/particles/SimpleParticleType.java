// Stand-in for Minecraft's SimpleParticleType: only the members corewithstuff calls.
package net.minecraft.core.particles;

/** A particle type with no options: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    String name = "";

    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter, null);
    }

    @Override
    public SimpleParticleType m_6012_() { return this; }

    @Override
    public void m_7711_(net.minecraft.network.FriendlyByteBuf buffer) { }

    @Override
    public String m_5942_() { return name; }

    /**
     * Throws, unlike Minecraft, which returns a codec.
     */
    @Override
    public com.mojang.serialization.Codec<SimpleParticleType> m_7652_() { throw new UnsupportedOperationException("No codec in the stand-in"); }
}
