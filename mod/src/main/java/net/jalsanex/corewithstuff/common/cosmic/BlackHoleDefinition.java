/*
 * Holds the placement, orientation, scale, mesh seed and disk colour of one black hole. The
 * constructor clamps y and the scale, so later readers see y ≥ 0 and visualScale ≥ 1000.
 */
package net.jalsanex.corewithstuff.common.cosmic;

public final class BlackHoleDefinition {
    public final double x;
    public final double y;
    public final double z;
    public final float visualScale;
    public final float tiltX;
    public final float tiltZ;
    public final float yaw;
    public final float spin;
    public final int meshSeed;
    public final int diskColor;

    public BlackHoleDefinition(double x, double y, double z, float visualScale,
                               float tiltX, float tiltZ, float yaw, float spin,
                               int meshSeed, int diskColor) {
        this.x = x;
        // Heights below zero are raised to 0, and the visual scale below is floored at 1000.
        this.y = Math.max(0.0D, y);
        this.z = z;
        this.visualScale = Math.max(1_000.0F, visualScale);
        this.tiltX = tiltX;
        this.tiltZ = tiltZ;
        this.yaw = yaw;
        this.spin = spin;
        this.meshSeed = meshSeed;
        this.diskColor = diskColor;
    }
}
