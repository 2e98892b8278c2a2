// Stand-in for Minecraft's BakedModel: only the members corewithstuff calls.
package net.minecraft.client.resources.model;

public interface BakedModel {
    net.minecraft.client.renderer.texture.TextureAtlasSprite m_6160_();

    /** The model shown where none was loaded: no quads and the blank sprite. */
    static BakedModel missing() {
        net.minecraft.client.renderer.texture.TextureAtlasSprite sprite = new net.minecraft.client.renderer.texture.TextureAtlasSprite();
        return () -> sprite;
    }
}
