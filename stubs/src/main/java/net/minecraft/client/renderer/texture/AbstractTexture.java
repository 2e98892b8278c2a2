// Stand-in for Minecraft's AbstractTexture: only the members corewithstuff calls.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /** The GL texture id; there is no GPU here, so none is ever allocated. */
    protected int f_117950_ = -1;

    public int m_117963_() { return f_117950_; }

    @Override
    public void close() { }
}
