// Stand-in for Minecraft's GlStateManager: only the members corewithstuff calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    private static int activeTexture;
    private static int lastFramebuffer;

    // Texture and framebuffer calls go to the GL stand-in (org.lwjgl.opengl.GL11): names count up, nothing is drawn.
    public static void _activeTexture(int unit) { activeTexture = unit; org.lwjgl.opengl.GL13.glActiveTexture(unit); }
    public static int _getActiveTexture() { return activeTexture; }
    public static void _bindTexture(int id) { org.lwjgl.opengl.GL11.glBindTexture(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, id); }
    public static int _genTexture() { return org.lwjgl.opengl.GL11.glGenTextures(); }
    public static void _deleteTexture(int id) { org.lwjgl.opengl.GL11.glDeleteTextures(id); }
    public static void _pixelStore(int name, int value) { }
    public static void _texParameter(int target, int name, int value) { }
    /**
     * Ignores the pixels and uploads null, so no image data arrives, unlike the game.
     */
    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, java.nio.IntBuffer pixels) {
        org.lwjgl.opengl.GL11.glTexImage2D(target, level, internalFormat, width, height, border, format, type, (java.nio.ByteBuffer) null);
    }
    /**
     * Counts up instead of asking GL for a name.
     */
    public static int glGenFramebuffers() { return ++lastFramebuffer; }
    public static void _glBindFramebuffer(int target, int framebuffer) { }
    public static void _glFramebufferTexture2D(int target, int attachment, int texTarget, int texture, int level) { }
    /**
     * Always complete; the game returns GL's real status.
     */
    public static int glCheckFramebufferStatus(int target) { return org.lwjgl.opengl.GL30.GL_FRAMEBUFFER_COMPLETE; }
    public static void _glDeleteFramebuffers(int framebuffer) { }

    public enum DestFactor {
        ONE, ONE_MINUS_SRC_ALPHA
    }

    public enum SourceFactor {
        SRC_ALPHA
    }
}
