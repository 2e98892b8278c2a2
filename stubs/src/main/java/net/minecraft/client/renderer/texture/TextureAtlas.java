// Stand-in for Minecraft's TextureAtlas: only the members corewithstuff calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlas extends AbstractTexture {
    public static final net.minecraft.resources.ResourceLocation f_118259_ = new net.minecraft.resources.ResourceLocation("textures/atlas/blocks.png");
    public static final net.minecraft.resources.ResourceLocation f_118260_ = new net.minecraft.resources.ResourceLocation("textures/atlas/particles.png");
}
