// Stand-in for Minecraft's NoRenderParticle: only the members corewithstuff calls.
package net.minecraft.client.particle;

public class NoRenderParticle {
}
