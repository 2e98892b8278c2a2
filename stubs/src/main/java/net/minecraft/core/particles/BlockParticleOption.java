// Stand-in for Minecraft's BlockParticleOption: only the members corewithstuff calls.
package net.minecraft.core.particles;

/** Particles showing a block state (breaking, dust of a block). */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final net.minecraft.world.level.block.state.BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, net.minecraft.world.level.block.state.BlockState state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public ParticleType<BlockParticleOption> m_6012_() { return type; }

    /**
     * Writes nothing here; Minecraft writes the block state's id.
     */
    @Override
    public void m_7711_(net.minecraft.network.FriendlyByteBuf buffer) { }

    @Override
    public String m_5942_() { return "block " + state.m_60734_(); }

    /** The type of block particles. */
    static ParticleType<BlockParticleOption> type(boolean overrideLimiter) {
        return new ParticleType<>(overrideLimiter, null) {
            @Override
            public com.mojang.serialization.Codec<BlockParticleOption> m_7652_() { throw new UnsupportedOperationException("No codec in the stand-in"); }
        };
    }
}
