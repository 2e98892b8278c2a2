// Stand-in for LWJGL's GL12: only what corewithstuff calls; draws nothing (see GL11).
package org.lwjgl.opengl;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * glTexImage3D keeps only width and height, so a 3D texture's depth cannot be read back, unlike
 * OpenGL.
 */
public class GL12 extends GL11 {
    public static final int GL_UNPACK_SKIP_IMAGES = 0x806D, GL_UNPACK_IMAGE_HEIGHT = 0x806E, GL_TEXTURE_3D = 0x806F,
            GL_TEXTURE_WRAP_R = 0x8072, GL_CLAMP_TO_EDGE = 0x812F, GL_TEXTURE_MAX_LEVEL = 0x813D;

    protected GL12() { }

    public static void glTexImage3D(int target, int level, int internalFormat, int width, int height, int depth,
                                    int border, int format, int type, ByteBuffer pixels) {
        define(target, level, width, height);
    }
    public static void glTexImage3D(int target, int level, int internalFormat, int width, int height, int depth,
                                    int border, int format, int type, FloatBuffer pixels) {
        define(target, level, width, height);
    }
    public static void glTexSubImage3D(int target, int level, int x, int y, int z, int width, int height, int depth,
                                       int format, int type, ByteBuffer pixels) { }
}
