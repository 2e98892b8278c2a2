// Stand-in for Minecraft's ParticleProvider: only the members corewithstuff calls.
package net.minecraft.client.particle;

public interface ParticleProvider<T> {
}
