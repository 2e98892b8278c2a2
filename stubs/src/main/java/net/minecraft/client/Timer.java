// Stand-in for Minecraft's Timer: only the members corewithstuff calls.
package net.minecraft.client;

public class Timer {
    /** The partial tick of the frame (set by the host's frame). */
    public float f_92518_;
    /** The ticks that passed since the last frame (set by the host's frame). */
    public float f_92519_;
}
