// Stand-in for Minecraft's ParticleOptions: only the members corewithstuff calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    public static class Deserializer<T> {
    }
}
