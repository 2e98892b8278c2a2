// Stand-in for Minecraft's ParticleEngine: only the members corewithstuff calls.
package net.minecraft.client.particle;

public class ParticleEngine {
}
