// Stand-in for Minecraft's TextureUtil: only the members corewithstuff calls.
package com.mojang.blaze3d.platform;

public class TextureUtil {
    /** No GL context here: every id handed out is 0. */
    public static int generateTextureId() { return 0; }

    public static void releaseTextureId(int id) { }
}
