// Stand-in for Minecraft's TextureAtlasSprite: only the members corewithstuff calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    private final int x;
    private final int y;
    private final SpriteContents contents;

    /** A blank 16x16 sprite over the whole atlas (no atlas is stitched here). */
    public TextureAtlasSprite() {
        this(0.0F, 1.0F, 0.0F, 1.0F, 0, 0, new SpriteContents(new com.mojang.blaze3d.platform.NativeImage(16, 16, true)));
    }

    public TextureAtlasSprite(float u0, float u1, float v0, float v1, int x, int y, SpriteContents contents) {
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
        this.x = x;
        this.y = y;
        this.contents = contents;
    }

    public int m_174743_() { return x; }
    public int m_174744_() { return y; }
    public SpriteContents m_245424_() { return contents; }

    public float m_118409_() { return u0; }
    public float m_118410_() { return u1; }
    public float m_118411_() { return v0; }
    public float m_118412_() { return v1; }
}
