// Stand-in for Minecraft's Rotations: only the members corewithstuff calls.
package net.minecraft.core;

public class Rotations {
    protected final float f_123149_;
    protected final float f_123150_;
    protected final float f_123151_;

    public Rotations(float x, float y, float z) {
        // Unlike the game, no modulo 360 or NaN-to-0 step.
        this.f_123149_ = x;
        this.f_123150_ = y;
        this.f_123151_ = z;
    }

    public float m_123156_() { return f_123149_; }

    public float m_123157_() { return f_123150_; }

    public float m_123158_() { return f_123151_; }
}
