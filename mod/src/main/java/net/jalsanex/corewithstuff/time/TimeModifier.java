/*
 * Mutable data for one time change: its type, rate and duration, with ticksRemaining starting at
 * duration. The center, source, radius and target fields are left unset by the constructor, and
 * GlobalTimeManager reads them by type.
 */
package net.jalsanex.corewithstuff.time;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public class TimeModifier {
    public enum Type { GLOBAL, RADIUS_AURA, RADIUS_BUBBLE, PLAYER }
    public Type type;
    public float rate;
    public int duration;
    public int ticksRemaining;

    public Vec3 center;
    public UUID sourceUUID;
    public float radius;
    public UUID targetEntity;

    public TimeModifier(Type type, float rate, int duration) {
        this.type = type;
        this.rate = rate;
        this.duration = duration;
        this.ticksRemaining = duration;
    }
}
