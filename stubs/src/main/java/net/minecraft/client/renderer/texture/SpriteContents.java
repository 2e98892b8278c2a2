// Stand-in for Minecraft's SpriteContents: only the members corewithstuff calls.
package net.minecraft.client.renderer.texture;

public class SpriteContents {
    private final com.mojang.blaze3d.platform.NativeImage image;

    public SpriteContents(com.mojang.blaze3d.platform.NativeImage image) {
        this.image = image;
    }

    /** Forge's accessor for the sprite's pixels. */
    public com.mojang.blaze3d.platform.NativeImage getOriginalImage() { return image; }
    public int m_246492_() { return image.m_84982_(); }
    public int m_245330_() { return image.m_85084_(); }
}
