// Stand-in for LWJGL's GL14: only what corewithstuff names (a constant).
package org.lwjgl.opengl;

public class GL14 extends GL13 {
    public static final int GL_DEPTH_COMPONENT24 = 0x81A6;

    protected GL14() { }
}
