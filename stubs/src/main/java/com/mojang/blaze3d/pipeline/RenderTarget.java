// Stand-in for Minecraft's RenderTarget: only the members corewithstuff calls.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int f_83915_;
    public int f_83916_;
    private int filterMode;
    private final float[] clearColor = new float[4];

    protected RenderTarget(int width, int height) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }

    /** Resizes; no GPU storage exists here, so the texture ids stay 0. */
    public void m_83941_(int width, int height, boolean onOsx) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }

    public void m_83936_(int mode) { filterMode = mode; }
    public void m_83931_(float r, float g, float b, float a) { clearColor[0] = r; clearColor[1] = g; clearColor[2] = b; clearColor[3] = a; }
    public void m_83954_(boolean onOsx) { }
    public void m_83947_(boolean setViewport) { }
    public void m_83970_() { }
    public void m_83956_() { }
    public void m_83963_() { }
    public int m_83975_() { return 0; }
    public int m_83980_() { return 0; }
}
