// Stand-in for Minecraft's BlockParticleOption: only the members corewithstuff calls.
package net.minecraft.core.particles;

public class BlockParticleOption {
}
