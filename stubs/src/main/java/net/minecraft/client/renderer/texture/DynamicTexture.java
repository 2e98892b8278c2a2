// Stand-in for Minecraft's DynamicTexture: only the members corewithstuff calls.
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
}
