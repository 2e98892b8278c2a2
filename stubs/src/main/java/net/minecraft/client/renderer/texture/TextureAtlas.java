// Stand-in for Minecraft's TextureAtlas: only the members corewithstuff calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlas extends AbstractTexture {
    private final java.util.Map<net.minecraft.resources.ResourceLocation, TextureAtlasSprite> sprites = new java.util.HashMap<>();
    private final TextureAtlasSprite missing = new TextureAtlasSprite();

    /** The sprite stitched under a name, or the blank missing sprite. */
    public TextureAtlasSprite m_118316_(net.minecraft.resources.ResourceLocation name) {
        return sprites.getOrDefault(name, missing);
    }

    public static final net.minecraft.resources.ResourceLocation f_118259_ = new net.minecraft.resources.ResourceLocation("textures/atlas/blocks.png");
    public static final net.minecraft.resources.ResourceLocation f_118260_ = new net.minecraft.resources.ResourceLocation("textures/atlas/particles.png");
}
