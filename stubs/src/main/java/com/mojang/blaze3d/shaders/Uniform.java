// Stand-in for Minecraft's Uniform: only the members corewithstuff calls.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final String name;
    private final float[] values = new float[16];
    private int sampler = -1;

    public Uniform(String name) {
        this.name = name;
    }

    /**
     * Setters store only; the game's Uniform also marks them for GL upload.
     */
    public void m_5985_(float x) { values[0] = x; }
    public void m_7971_(float x, float y) { values[0] = x; values[1] = y; }
    public void m_5889_(float x, float y, float z) { values[0] = x; values[1] = y; values[2] = z; }
    public void m_5805_(float x, float y, float z, float w) { values[0] = x; values[1] = y; values[2] = z; values[3] = w; }
    public void m_5679_(org.joml.Matrix4f matrix) { matrix.get(values); }
    public void m_142617_(int value) { sampler = value; }
}
