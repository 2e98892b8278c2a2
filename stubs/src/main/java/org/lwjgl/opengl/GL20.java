// Stand-in for LWJGL's GL20: only what corewithstuff names (a constant).
package org.lwjgl.opengl;

public class GL20 extends GL14 {
    public static final int GL_MAX_TEXTURE_IMAGE_UNITS = 0x8872;

    protected GL20() { }
}
