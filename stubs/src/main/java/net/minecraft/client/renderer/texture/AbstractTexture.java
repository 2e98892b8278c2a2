// Stand-in for Minecraft's AbstractTexture: only the members corewithstuff calls.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /** The GL texture id; there is no GPU here, so none is ever allocated. */
    protected int f_117950_ = -1;

    /**
     * Never allocates an id here; the game's does.
     */
    public int m_117963_() { return f_117950_; }

    protected boolean f_117951_;
    protected boolean f_117952_;

    /** Blur and mipmap flags; kept, nothing samples them here. */
    public void m_117960_(boolean blur, boolean mipmap) { this.f_117951_ = blur; this.f_117952_ = mipmap; }

    @Override
    public void close() { }
}
