// Stand-in for Minecraft's TextureAtlasSprite: only the members corewithstuff calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
