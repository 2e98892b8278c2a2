// Stand-in for Minecraft's GlStateManager: only the members corewithstuff calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    private static int activeTexture;

    // Texture and framebuffer calls: there is no GL context here, so ids are 0 and nothing is uploaded.
    public static void _activeTexture(int unit) { activeTexture = unit; }
    public static int _getActiveTexture() { return activeTexture; }
    public static void _bindTexture(int id) { }
    public static int _genTexture() { return 0; }
    public static void _deleteTexture(int id) { }
    public static void _pixelStore(int name, int value) { }
    public static void _texParameter(int target, int name, int value) { }
    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, java.nio.IntBuffer pixels) { }
    public static int glGenFramebuffers() { return 0; }
    public static void _glBindFramebuffer(int target, int framebuffer) { }
    public static void _glFramebufferTexture2D(int target, int attachment, int texTarget, int texture, int level) { }
    public static int glCheckFramebufferStatus(int target) { return 0; }
    public static void _glDeleteFramebuffers(int framebuffer) { }

    public enum DestFactor {
        ONE, ONE_MINUS_SRC_ALPHA
    }

    public enum SourceFactor {
        SRC_ALPHA
    }
}
