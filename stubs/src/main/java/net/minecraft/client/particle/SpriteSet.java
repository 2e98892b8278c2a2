// Stand-in for Minecraft's SpriteSet: only the members corewithstuff calls.
package net.minecraft.client.particle;

public interface SpriteSet {
}
