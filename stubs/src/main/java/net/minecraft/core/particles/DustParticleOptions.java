// Stand-in for Minecraft's DustParticleOptions: only the members corewithstuff calls.
package net.minecraft.core.particles;

public class DustParticleOptions {
}
