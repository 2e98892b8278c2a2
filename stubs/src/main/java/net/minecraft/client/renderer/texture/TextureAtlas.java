// Stand-in for Minecraft's TextureAtlas: only the members corewithstuff calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
