// Stand-in for Minecraft's Particle: only the members corewithstuff calls.
package net.minecraft.client.particle;

public class Particle {
}
