// Stand-in for Minecraft's ParticleType: only the members corewithstuff calls.
package net.minecraft.core.particles;

public class ParticleType<T> {
}
