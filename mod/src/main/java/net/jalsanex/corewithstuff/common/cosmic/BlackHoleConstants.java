/*
 * Derives the three distances used around a black hole from its visual scale, each with a fixed
 * floor. Example at the default scale of 18000: horizon 6120, influence 33300, render envelope
 * 154800.
 */
package net.jalsanex.corewithstuff.common.cosmic;

public final class BlackHoleConstants {
    public static final float DEFAULT_VISUAL_SCALE = 18_000.0F;
    public static final float MIN_VISUAL_SCALE = 14_000.0F;
    public static final float MAX_VISUAL_SCALE = 28_000.0F;

    public static double eventHorizonRadius(float visualScale) {
        return Math.max(512.0D, visualScale * 0.34D);
    }

    public static double influenceRadius(float visualScale) {
        return Math.max(4_096.0D, visualScale * 1.85D);
    }

    public static double renderEnvelopeRadius(float visualScale) {
        return Math.max(16_384.0D, visualScale * 8.6D);
    }

    private BlackHoleConstants() {
    }
}
