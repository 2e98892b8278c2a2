// Stand-in for Minecraft's ParticleTypes: only the members corewithstuff calls.
package net.minecraft.core.particles;

public class ParticleTypes {
}
