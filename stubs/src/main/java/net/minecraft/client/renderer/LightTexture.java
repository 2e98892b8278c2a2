// Stand-in for Minecraft's LightTexture: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class LightTexture {
}
