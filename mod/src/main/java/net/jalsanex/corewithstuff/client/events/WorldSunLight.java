package net.jalsanex.corewithstuff.client.events;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Per-frame sun/moon state derived from the vanilla sky angle.
 *
 * <p>Translates vanilla's sun-angle phase into the direction, colour and
 * intensity of the current emitter (sun by day, moon by night), plus a
 * sky-ambient tint. Terrain shadowing is handled by {@link VoxelShadowVolume}.
 */
public final class WorldSunLight {

    /** Per-channel optical depth at zenith. */
    private static final float EXTINCT_RED   = 0.020f;
    /**
     * Blue is extinguished most, so a low sun reddens; at air mass 14 the transmittances are about
     * 0.76, 0.46 and 0.16.
     */
    private static final float EXTINCT_GREEN = 0.055f;
    private static final float EXTINCT_BLUE  = 0.130f;
    /** Air-mass saturation. */
    private static final float MAX_AIR_MASS = 14f;

    /** Receiver-cone half-tangent for the sun. */
    private static final float SUN_CONE = 0.009f;
    /** Receiver-cone half-tangent for the moon. */
    private static final float MOON_CONE = 0.020f;

    /** Direct-light colour (after atmosphere + weather desaturation, normalised to luma 1). */
    public final Vector3f lightColor = new Vector3f(1f, 1f, 1f);
    /** Sky-dome ambient tint (normalised to luma 1). */
    public final Vector3f ambientColor = new Vector3f(1f, 1f, 1f);
    /** Unit, +Y-up direction toward the emitter. */
    public final Vector3f direction = new Vector3f(0f, 1f, 0f);
    /** Shadow opacity (rain-attenuated); 0 = suppressed. */
    public float shadowDepth;
    /** Direct-light factor; fades out as the emitter reaches the horizon. */
    public float sunStrength;
    /** Sky-lighting factor. */
    public float skyStrength;
    /** Receiver-cone half-tangent of the current emitter (sun or moon). */
    public float coneTangent = SUN_CONE;
    /** Whether the sun is above the horizon. */
    public boolean daytime;

    private WorldSunLight() {}

    public static WorldSunLight of(final ClientLevel level, final Camera camera, final float tickDelta) {
        final WorldSunLight sun = new WorldSunLight();

        // Day semantics follow the displayed sun angle.
        final double angle = level.m_46942_(tickDelta) * Math.PI * 2.0d;
        final float ox = (float) Math.cos(angle);
        final float oy = -(float) Math.sin(angle);

        // By night the moon, opposite the sun, becomes the emitter.
        sun.daytime = ox > 0f;
        // The moon is the sun mirrored through the origin, so its height is -ox.
        final float peak = sun.daytime ? ox : -ox;
        final float dx = sun.daytime ? oy : -oy;
        // The light path lies in the X–Y plane; Z is always 0.
        sun.direction.set(dx, peak, 0f);
        // Degenerate direction: fall back to straight up.
        if (sun.direction.lengthSquared() < 1.0e-8f) sun.direction.set(0f, 1f, 0f);
        sun.direction.normalize();

        final float rain = level.m_46722_(tickDelta);
        final float y = Math.max(0f, sun.direction.y());
        if (sun.daytime) {
            // Beer-Lambert extinction over the air mass: exp(−τλ·m).
            final float mass = Math.min(MAX_AIR_MASS, 1f / Math.max(y, 0.02f));
            sun.lightColor.set(
                (float) Math.exp(-EXTINCT_RED * mass),
                (float) Math.exp(-EXTINCT_GREEN * mass),
                (float) Math.exp(-EXTINCT_BLUE * mass));
            sun.coneTangent = SUN_CONE;
        } else {
            // Cool moonlight with its own (wider) cone.
            sun.lightColor.set(0.58f, 0.68f, 1.0f);
            sun.coneTangent = MOON_CONE;
        }
        if (rain > 0f) {
            // Heavy rain (1.0) moves the colour 80% of the way toward grey.
            desaturate(sun.lightColor, rain * 0.8f);
        }
        // Only hue is kept here; brightness comes from sunStrength and skyStrength.
        normalise(sun.lightColor);

        final Vec3 sky = level.m_171660_(camera.m_90583_(), tickDelta);
        // The 0.65 exponent lifts dark sky colours; the floor avoids pow of zero or negative
        // values.
        sun.ambientColor.set(
            (float) Math.pow(Math.max(sky.f_82479_, 0.0001d), 0.65d),
            (float) Math.pow(Math.max(sky.f_82480_, 0.0001d), 0.65d),
            (float) Math.pow(Math.max(sky.f_82481_, 0.0001d), 0.65d));
        if (sun.ambientColor.lengthSquared() < 1.0e-6f) {
            // Near-black sky: fall back to a neutral blue.
            sun.ambientColor.set(0.55f, 0.62f, 0.80f);
        }
        normalise(sun.ambientColor);

        // Fades in as the emitter rises above the horizon.
        final float w = sat(y * 3.2f);
        final float phaseFactor = sun.daytime ? 1.0f : 0.30f;
        // Full rain cuts shadow opacity to 15%.
        sun.shadowDepth = 0.55f * phaseFactor * w * (1f - rain * 0.85f);
        final float overcast = 1f - rain * 0.75f;
        sun.sunStrength = (sun.daytime ? 1.05f : 0.05f) * w * overcast;
        // Night keeps a dimmer sky fill.
        sun.skyStrength = (sun.daytime ? 0.22f : 0.05f) * (0.35f + 0.65f * w) * (1f + rain * 0.35f);
        return sun;
    }

    /** Scales the direction toward the emitter by {@code distance}. */
    public Vec3 offset(final double distance) {
        return new Vec3(
            direction.x() * distance,
            direction.y() * distance,
            direction.z() * distance
        );
    }

    /** Lerp toward Rec.709 luma grey. */
    private static void desaturate(final Vector3f v, final float a) {
        final float lum = v.x() * 0.2126f + v.y() * 0.7152f + v.z() * 0.0722f;
        v.set(
            v.x() + (lum - v.x()) * a,
            v.y() + (lum - v.y()) * a,
            v.z() + (lum - v.z()) * a);
    }

    /** Force Rec.709 luma to 1 (preserve hue, drop brightness). */
    private static void normalise(final Vector3f v) {
        // Colours with luma at or below 0.0001 fall back to white instead of dividing by nearly
        // zero.
        final float lum = v.x() * 0.2126f + v.y() * 0.7152f + v.z() * 0.0722f;
        if (lum <= 0.0001f) {
            v.set(1f, 1f, 1f);
            return;
        }
        v.mul(1f / lum);
    }

    private static float sat(final float x) { return x < 0f ? 0f : x > 1f ? 1f : x; }
}
