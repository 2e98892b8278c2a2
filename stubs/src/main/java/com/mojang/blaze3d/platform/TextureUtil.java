// Stand-in for Minecraft's TextureUtil: only the members corewithstuff calls.
package com.mojang.blaze3d.platform;

public class TextureUtil {
    public static int generateTextureId() { return GlStateManager._genTexture(); }

    public static void releaseTextureId(int id) { GlStateManager._deleteTexture(id); }
}
