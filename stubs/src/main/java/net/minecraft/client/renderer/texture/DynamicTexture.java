// Stand-in for Minecraft's DynamicTexture: only the members corewithstuff calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
    public NativeImage m_117991_() { return pixels; }

    /** Uploads the pixels; there is no GPU here. */
    public void m_117985_() { }
}
