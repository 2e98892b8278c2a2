// Stand-in for Minecraft's AbstractTexture: only the members corewithstuff calls.
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
}
