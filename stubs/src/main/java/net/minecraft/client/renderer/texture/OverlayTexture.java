// Stand-in for Minecraft's OverlayTexture: only the members corewithstuff calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
