// Stand-in for Minecraft's ParticleRenderType: only the members corewithstuff calls.
package net.minecraft.client.particle;

public class ParticleRenderType {
}
