// Stand-in for Minecraft's TextureTarget: only the members corewithstuff calls.
package com.mojang.blaze3d.pipeline;

/**
 * Creates no framebuffer, unlike the game's.
 */
public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
        super(width, height);
    }
}
