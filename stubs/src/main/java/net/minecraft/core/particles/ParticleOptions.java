// Stand-in for Minecraft's ParticleOptions: only the members corewithstuff calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();

    void m_7711_(net.minecraft.network.FriendlyByteBuf buffer);

    String m_5942_();

    interface Deserializer<T extends ParticleOptions> {
        T m_5739_(ParticleType<T> type, com.mojang.brigadier.StringReader reader) throws com.mojang.brigadier.exceptions.CommandSyntaxException;

        T m_6507_(ParticleType<T> type, net.minecraft.network.FriendlyByteBuf buffer);
    }
}
