// Stand-in for LWJGL's GL30: only what corewithstuff calls; draws nothing (see GL11).
package org.lwjgl.opengl;

import java.nio.IntBuffer;

/**
 * Mipmap levels made by glGenerateMipmap read width 0 here, unlike OpenGL.
 */
public class GL30 extends GL20 {
    public static final int GL_RGBA32F = 0x8814, GL_RG = 0x8227, GL_R32F = 0x822E, GL_RG32F = 0x8230,
            GL_FRAMEBUFFER_COMPLETE = 0x8CD5, GL_COLOR_ATTACHMENT0 = 0x8CE0, GL_COLOR_ATTACHMENT1 = 0x8CE1,
            GL_DEPTH_ATTACHMENT = 0x8D00, GL_FRAMEBUFFER = 0x8D40;

    protected GL30() { }

    public static void glGenerateMipmap(int target) { }
    public static void glDrawBuffers(IntBuffer buffers) { }
    public static void glDisablei(int target, int index) { }
    public static void glColorMaski(int index, boolean r, boolean g, boolean b, boolean a) { }
    public static void glClearBufferfv(int buffer, int drawBuffer, float[] value) { }
}
