package net.jalsanex.corewithstuff.client.events;

import net.jalsanex.corewithstuff.client.SpaceConfig;

import org.joml.Vector3f;

/**
 * Shape helpers for rounded (chamfer-box) cube bodies: bevel size, mesh
 * step counts, the distance-based roundness fade and surface projection.
 */
public final class CubeRounding {

    /** Largest bevel as a share of the half-extent, reached at roundness 1. */
    private static final float MAX_BEVEL_SHARE = 0.42f;

    /** Angular diameter (degrees) at and above which the roundness fade is full. */
    private static final double ROUNDNESS_FULL_DEG = 2.0;

    /** Angular diameter (degrees) at and below which the roundness fade is zero. */
    private static final double ROUNDNESS_NONE_DEG = 0.35;

    private CubeRounding() {}

    /** Absolute bevel size in shape units for a body of half-extent {@code halfExtent}. */
    public static float bevel(float roundness, float halfExtent) {
        // Roundness is clamped to [0,1], so the bevel never exceeds 0.42 × halfExtent.
        float r = Math.max(0.0f, Math.min(1.0f, roundness));
        return halfExtent * MAX_BEVEL_SHARE * r;
    }

    /** Mesh stack/slice count for the cube surface: 1 when unrounded, 14 otherwise. */
    public static int steps(float roundness) {
        // A roundness at or below 0.004 counts as flat and gets one step.
        return roundness <= 0.004f ? 1 : 14;
    }

    /**
     * LOD-scaled stack/slice count, chosen by the body's angular diameter and
     * scaled by {@code SpaceConfig.spaceBodyMeshScale}.
     */
    public static int steps(float roundness, float radius, double distance) {
        if (roundness <= 0.004f) return 1;
        double deg = angularDiameter(radius, distance);
        int base;
        // Thresholds must stay in descending order; the first match wins. The 0.6 and 0.3 bands
        // both give 2 steps.
        if (deg >= 28.0)      base = 14;
        else if (deg >= 14.0) base = 12;
        else if (deg >= 7.0)  base = 9;
        else if (deg >= 3.0)  base = 6;
        else if (deg >= 1.2)  base = 4;
        else if (deg >= 0.6)  base = 2;
        else if (deg >= 0.3)  base = 2;
        else                  return 1;
        // The scaled count is rounded and floored at 1, so a scale near zero still yields a valid
        // mesh.
        return Math.max(1, Math.round(base * SpaceConfig.spaceBodyMeshScale));
    }

    /**
     * Roundness fade by angular diameter: 0 at or below {@link #ROUNDNESS_NONE_DEG},
     * 1 at or above {@link #ROUNDNESS_FULL_DEG}, smoothstepped between; values
     * below 0.08 snap to 0.
     */
    public static float roundnessFade(float radius, double distance) {
        double deg = angularDiameter(radius, distance);
        // Written as !(deg > NONE) so that NaN also returns 0.
        if (!(deg > ROUNDNESS_NONE_DEG)) return 0.0f;
        if (deg >= ROUNDNESS_FULL_DEG) return 1.0f;
        // Here 1.65 is FULL_DEG − NONE_DEG (2.0 − 0.35), so t runs from 0 to 1 across the band.
        // Change it if either constant changes.
        float t = (float) ((deg - ROUNDNESS_NONE_DEG) / 1.65); // FULL - NONE
        float fade = t * t * (3.0f - 2.0f * t);
        // At deg = 0.5, t ≈ 0.091 and fade ≈ 0.023, so it snaps to 0.
        return fade < 0.08f ? 0.0f : fade;
    }

    /**
     * A body's angular DIAMETER, degrees: twice the angle the sphere's radius
     * subtends. Invalid input or a camera inside the radius yields 180.
     */
    private static double angularDiameter(float radius, double distance) {
        if (!Float.isFinite(radius) || !Double.isFinite(distance) || radius <= 0.0f || distance <= 0.0) {
            return 180.0;
        }
        double ratio = radius / distance;
        if (ratio >= 1.0) {
            return 180.0;
        }
        // For example, radius 1 at distance 2 gives ratio 0.5 and 2 × 30° = 60°.
        return Math.toDegrees(2.0 * Math.asin(ratio));
    }

    /** Cosine ease of {@code t} clamped to [0,1]. */
    public static float spacing(float t) {
        // Maps 0 → 0, 0.5 → 0.5 and 1 → 1, with zero slope at both ends.
        return (float) (0.5 - 0.5 * Math.cos(Math.PI * Math.max(0.0f, Math.min(1.0f, t))));
    }

    /**
     * Projects a point onto the rounded cube surface. Where the point lies on
     * the bevel, writes the projected point and the unit surface normal; with
     * no bevel, or on the inner core, the point is kept and the normal is left
     * untouched.
     *
     * @param outPosition the point actually rendered
     * @param outNormal   the surface normal on the bevel
     */
    public static void project(float x, float y, float z, float halfExtent, float bevel,
                               Vector3f outPosition, Vector3f outNormal) {
        if (bevel <= 0.0001f) {
            outPosition.set(x, y, z);
            return;
        }

        // Core of the chamfer box: the nearest point on the inner cube
        // (half-extent minus bevel), clamping each axis independently.
        float r = Math.max(0.0f, halfExtent - bevel);
        // Clamping each axis separately finds the nearest point on the inner box, so face, edge
        // and corner regions all fall out of one rule.
        float cx = Math.max(-r, Math.min(r, x));
        float cy = Math.max(-r, Math.min(r, y));
        float cz = Math.max(-r, Math.min(r, z));

        float vx = x - cx, vy = y - cy, vz = z - cz;
        float len = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
        // On the core itself: no rounding.
        if (len <= 1.0e-6f) {
            outPosition.set(x, y, z);
            return;
        }

        // Rescales the offset from the core to exactly the bevel length, which places the point on
        // the rounded shell.
        float inv = bevel / len;
        outPosition.set(cx + vx * inv, cy + vy * inv, cz + vz * inv);
        outNormal.set(vx / len, vy / len, vz / len);
    }
}
