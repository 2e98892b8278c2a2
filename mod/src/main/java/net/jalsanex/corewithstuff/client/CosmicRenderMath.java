package net.jalsanex.corewithstuff.client;

public final class CosmicRenderMath {

    // Farthest distance from the camera at which a celestial body's center is placed.
    public static final double MAX_CELESTIAL_CENTER_DISTANCE = 32_768.0D;

    // Far plane used when rendering cosmic content.
    public static final float MAX_COSMIC_FAR_PLANE = 65_536.0f;

    private CosmicRenderMath() {
    }

    // Bodies keep their true direction, but a distance beyond MAX_CELESTIAL_CENTER_DISTANCE
    // is scaled back onto it. Non-finite or non-positive distances are left unscaled.
    public static double placementScale(double actualDistance) {
        if (!Double.isFinite(actualDistance) || actualDistance <= 0.0D) {
            return 1.0D;
        }
        if (actualDistance <= MAX_CELESTIAL_CENTER_DISTANCE) {
            return 1.0D;
        }
        // For example, a distance of 65,536 gives a scale of 0.5, which places the centre at
        // 32,768.
        return MAX_CELESTIAL_CENTER_DISTANCE / actualDistance;
    }

    public static double compressedDistance(double actualDistance) {
        // The result is min(d, 32,768) for a positive, finite d. A NaN, infinite, zero or negative
        // d passes through unchanged.
        return actualDistance * placementScale(actualDistance);
    }
}
