// Stand-in for Minecraft's WalkAnimationState: only the members corewithstuff calls.
package net.minecraft.world.entity;

/** The limb swing state of a walking entity. */
public class WalkAnimationState {
    private float speed;

    public void m_267771_(float speed) { this.speed = speed; }

    public float m_267731_() { return speed; }

    private float position;

    /**
     * The position stays 0 here, as nothing moves it; in Minecraft walking advances it.
     */
    public float m_267756_() { return position; }
}
