// Stand-in for Minecraft's Mth: only the members corewithstuff calls.
package net.minecraft.util;

public class Mth {
    /**
     * Uses exact Math.sin and Math.cos, unlike Minecraft, which reads them from a precomputed
     * table, so results can differ slightly.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }

    public static float m_14089_(float a) { return (float) Math.cos(a); }

    public static float m_14116_(float v) { return (float) Math.sqrt(v); }

    public static int m_14107_(double v) { return (int) Math.floor(v); }

    public static int m_14167_(float v) { return (int) Math.ceil(v); }

    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }

    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    /** Wraps an angle in degrees into [-180, 180). */
    public static float m_14177_(float deg) {
        float r = deg % 360.0F;
        if (r >= 180.0F) r -= 360.0F;
        if (r < -180.0F) r += 360.0F;
        return r;
    }

    /** Interpolates between two angles in degrees the short way round. */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
}
