// Stand-in for LWJGL's GL13: only what corewithstuff calls; draws nothing (see GL11).
package org.lwjgl.opengl;

public class GL13 extends GL12 {
    public static final int GL_TEXTURE0 = 0x84C0, GL_TEXTURE10 = 0x84CA, GL_CLAMP_TO_BORDER = 0x812D;

    protected GL13() { }

    /** Later binds go to this unit. */
    public static void glActiveTexture(int texture) { activeUnit = texture - GL_TEXTURE0; }
}
