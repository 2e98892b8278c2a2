// Stand-in for LWJGL's GL11: only what corewithstuff calls; draws nothing. There is no GPU or window here:
// texture names count up from 1, a texture's size asked of it is the size it was given, and no call errs.
package org.lwjgl.opengl;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Deleting a texture forgets its recorded sizes but leaves it bound, so a later image on that unit
 * records sizes under the deleted name again, unlike OpenGL, where deleting a bound texture
 * reverts that binding to 0. glGetTexLevelParameteri answers only width and height and gives 0 for
 * any other parameter, such as the internal format, which OpenGL reports.
 */
public class GL11 {
    public static final int GL_NONE = 0, GL_NO_ERROR = 0, GL_ONE = 1;
    public static final int GL_DEPTH_BUFFER_BIT = 0x100;
    public static final int GL_LEQUAL = 0x203, GL_SRC_ALPHA = 0x302, GL_ONE_MINUS_SRC_ALPHA = 0x303;
    public static final int GL_FRONT = 0x404, GL_BACK = 0x405;
    public static final int GL_BLEND = 0xBE2;
    public static final int GL_UNPACK_ROW_LENGTH = 0xCF2, GL_UNPACK_SKIP_ROWS = 0xCF3, GL_UNPACK_SKIP_PIXELS = 0xCF4,
            GL_UNPACK_ALIGNMENT = 0xCF5;
    public static final int GL_PACK_ROW_LENGTH = 0xD02, GL_PACK_SKIP_ROWS = 0xD03, GL_PACK_SKIP_PIXELS = 0xD04,
            GL_PACK_ALIGNMENT = 0xD05;
    public static final int GL_TEXTURE_2D = 0xDE1;
    public static final int GL_TEXTURE_WIDTH = 0x1000, GL_TEXTURE_HEIGHT = 0x1001;
    public static final int GL_UNSIGNED_BYTE = 0x1401, GL_UNSIGNED_SHORT = 0x1403, GL_UNSIGNED_INT = 0x1405,
            GL_FLOAT = 0x1406;
    public static final int GL_COLOR = 0x1800;
    public static final int GL_DEPTH_COMPONENT = 0x1902, GL_RED = 0x1903, GL_RGB = 0x1907, GL_RGBA = 0x1908;
    public static final int GL_NEAREST = 0x2600, GL_LINEAR = 0x2601, GL_LINEAR_MIPMAP_LINEAR = 0x2703;
    public static final int GL_TEXTURE_MAG_FILTER = 0x2800, GL_TEXTURE_MIN_FILTER = 0x2801,
            GL_TEXTURE_WRAP_S = 0x2802, GL_TEXTURE_WRAP_T = 0x2803;
    public static final int GL_RGB8 = 0x8051, GL_RGBA8 = 0x8058, GL_RGBA16 = 0x805B;

    private static int lastName;
    static int activeUnit;
    private static final Map<Integer, Integer> bound = new HashMap<>();
    private static final Map<Long, int[]> sizes = new HashMap<>();

    protected GL11() { }

    public static int glGenTextures() { return ++lastName; }
    public static void glDeleteTextures(int texture) { sizes.keySet().removeIf(k -> (k >> 8) == texture); }
    public static void glBindTexture(int target, int texture) { bound.put(activeUnit << 16 | target, texture); }

    /** Records the size of the bound texture's level, as a defined image has it. */
    static void define(int target, int level, int width, int height) {
        int texture = bound.getOrDefault(activeUnit << 16 | target, 0);
        sizes.put((long) texture << 8 | level, new int[]{width, height});
    }

    public static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                    int format, int type, ByteBuffer pixels) { define(target, level, width, height); }
    public static void glCopyTexImage2D(int target, int level, int internalFormat, int x, int y, int width, int height,
                                        int border) { define(target, level, width, height); }
    public static int glGetTexLevelParameteri(int target, int level, int name) {
        int[] size = sizes.get((long) bound.getOrDefault(activeUnit << 16 | target, 0) << 8 | level);
        if (size == null) return 0;
        return name == GL_TEXTURE_WIDTH ? size[0] : name == GL_TEXTURE_HEIGHT ? size[1] : 0;
    }

    // Draws and reads nothing.
    public static void glTexParameteri(int target, int name, int value) { }
    public static void glTexSubImage2D(int target, int level, int x, int y, int width, int height, int format,
                                       int type, FloatBuffer pixels) { }
    public static void glCopyTexSubImage2D(int target, int level, int dx, int dy, int x, int y, int width,
                                           int height) { }
    public static void glGetTexImage(int target, int level, int format, int type, ByteBuffer pixels) { }
    public static void glViewport(int x, int y, int width, int height) { }
    public static void glClear(int mask) { }
    public static void glCullFace(int mode) { }
    public static void glDrawBuffer(int buffer) { }
    public static void glReadBuffer(int buffer) { }
    public static int glGetError() { return GL_NO_ERROR; }

    /** A GL 3 context's least texture image units (16); 0 for what is not asked by the mod. */
    public static int glGetInteger(int name) { return name == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 16 : 0; }
}
