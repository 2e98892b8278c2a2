package net.jalsanex.corewithstuff.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Vector3f;

/**
 * Physical stellar radiometry: how much light a star delivers, derived from
 * its temperature.
 *
 * <p>Colours come from the Planckian locus (Planck's law integrated against
 * the colour-matching functions), and irradiance from the Stefan-Boltzmann law.
 * Temperatures can also be read back from a colour by its chromaticity.
 *
 * <p>Colours and temperatures are memoised on a quantised key, so repeated
 * lookups cost a map probe.
 */
public final class StellarRadiometry {

    /** The sun's colour temperature in kelvin. */
    public static final float SOLAR_KELVIN = 5772.0f;

    /** Total solar irradiance at 1 AU, W/m^2. */
    public static final float SOLAR_CONSTANT = 1361.0f;

    /** Stefan-Boltzmann constant, W/(m^2 K^4). */
    private static final double STEFAN_BOLTZMANN = 5.670374e-08;

    /** Bounds every temperature is clamped to. */
    private static final float MIN_KELVIN = 800.0f;
    /**
     * The clamp keeps planck's exponent finite; at very low kelvin, exp(c2/(lambda*T)) would
     * overflow to infinity.
     */
    private static final float MAX_KELVIN = 40000.0f;

    private static final int LAMBDA_MIN = 360;
    private static final int LAMBDA_MAX = 830;
    /**
     * Samples 360..830 nm in 5 nm steps, 95 samples in all, summed without weights, so only the
     * ratios matter.
     */
    private static final int LAMBDA_STEP = 5;

    /** Planck's first and second radiation constants, in SI (metre) units. */
    private static final double PLANCK_C1 = 3.741_771_8e-16;
    private static final double PLANCK_C2 = 1.438_776_9e-2;

    /**
     * Concurrent maps let render and worker threads share the memo without extra locking.
     */
    private static final Map<Integer, Float> TEMPERATURE_CACHE = new ConcurrentHashMap<>();
    private static final Map<Integer, Vector3f> COLOUR_CACHE = new ConcurrentHashMap<>();

    private StellarRadiometry() { }

    /** Spectral exitance of a blackbody by Planck's law, wavelength given in nanometres. */
    private static double planck(double nanometres, double kelvin) {
        double metres = nanometres * 1.0e-9;
        double fifth = metres * metres * metres * metres * metres;
        // Returns the spectral density per metre of wavelength; the constant factor cancels once
        // XYZ is normalised.
        return (PLANCK_C1 / fifth) / (Math.exp(PLANCK_C2 / (metres * kelvin)) - 1.0);
    }

    /** One asymmetric Gaussian lobe of a piecewise colour-matching-function fit. */
    private static double lobe(double lambda, double mean, double below, double above) {
        double width = lambda < mean ? below : above;
        double t = (lambda - mean) / width;
        return Math.exp(-0.5 * t * t);
    }

    private static double xBar(double l) {
        return 1.056 * lobe(l, 599.8, 37.9, 31.0)
                + 0.362 * lobe(l, 442.0, 16.0, 26.7)
                - 0.065 * lobe(l, 501.1, 20.4, 26.2);
    }

    private static double yBar(double l) {
        return 0.821 * lobe(l, 568.8, 46.9, 40.5) + 0.286 * lobe(l, 530.9, 16.3, 31.1);
    }

    private static double zBar(double l) {
        return 1.217 * lobe(l, 437.0, 11.8, 36.0) + 0.681 * lobe(l, 459.0, 26.0, 13.8);
    }

    /** CIE XYZ of a blackbody at one colour temperature. */
    private static double[] tristimulus(double kelvin) {
        double x = 0.0;
        double y = 0.0;
        double z = 0.0;
        for (int l = LAMBDA_MIN; l <= LAMBDA_MAX; l += LAMBDA_STEP) {
            double power = planck(l, kelvin);
            x += power * xBar(l);
            y += power * yBar(l);
            z += power * zBar(l);
        }
        return new double[] {x, y, z};
    }

    /**
     * The blackbody colour at {@code kelvin}, linear sRGB normalised so the
     * brightest channel is 1.  Temperatures are quantised to 25K steps.
     */
    public static Vector3f blackbodyLinear(float kelvin) {
        // Dividing by 25 gives the cache key; 5772 K maps to key 231, which is evaluated at 5775
        // K.
        int key = Math.round(clampKelvin(kelvin) / 25.0f);
        // Copied out so callers cannot mutate the cached vector.
        return new Vector3f(COLOUR_CACHE.computeIfAbsent(key, k -> {
            double[] xyz = tristimulus(k * 25.0);
            double sum = xyz[0] + xyz[1] + xyz[2];
            // Degenerate spectra fall back to white instead of dividing by zero.
            if (sum <= 1e-12) return new Vector3f(1.0f, 1.0f, 1.0f);
            double x = xyz[0] / sum;
            double y = xyz[1] / sum;
            double z = xyz[2] / sum;

            // CIE XYZ (D65) -> linear sRGB.
            double r = 3.2404542 * x - 1.5371385 * y - 0.4985314 * z;
            double g = -0.9692660 * x + 1.8760108 * y + 0.0415560 * z;
            double b = 0.0556434 * x - 0.2040259 * y + 1.0572252 * z;

            // Lift out-of-gamut colours by adding white equally to every
            // channel, instead of clamping channels one by one.
            double floor = Math.min(0.0, Math.min(r, Math.min(g, b)));
            r -= floor;
            g -= floor;
            b -= floor;

            double peak = Math.max(r, Math.max(g, b));
            if (peak <= 1e-12) return new Vector3f(1.0f, 1.0f, 1.0f);
            return new Vector3f((float) (r / peak), (float) (g / peak), (float) (b / peak));
        }));
    }

    /**
     * The colour temperature whose blackbody has the same <b>chromaticity</b>
     * as the given colour; brightness plays no part.
     *
     * <p>Near-black input has no chromaticity and reads as {@link #SOLAR_KELVIN}.
     * Results stay within {@code MIN_KELVIN..MAX_KELVIN}.
     */
    public static float temperatureFor(float red, float green, float blue) {
        // Quantize for the memo: 3x8 bits.
        int key = (Math.round(clamp01(red) * 255f) << 16)
                | (Math.round(clamp01(green) * 255f) << 8)
                | Math.round(clamp01(blue) * 255f);
        // The memo keys on the 8-bit rounded colour but the search uses the exact inputs, so the
        // first caller's colour fixes the result for every colour in that bucket.
        return TEMPERATURE_CACHE.computeIfAbsent(key, ignored -> {
            float[] target = chromaticity(red, green, blue);
            if (target == null) return SOLAR_KELVIN;

            // A coarse log-spaced scan brackets the minimum, then golden
            // section search refines it.
            float bestKelvin = SOLAR_KELVIN;
            double bestError = Double.MAX_VALUE;
            // Multiplying by 1.06 each step gives about 67 samples across 800..40000 K.
            for (float kelvin = MIN_KELVIN; kelvin <= MAX_KELVIN; kelvin *= 1.06f) {
                double error = chromaticityError(kelvin, target);
                if (error < bestError) {
                    bestError = error;
                    bestKelvin = kelvin;
                }
            }

            // The refine window is about ±10% of the best scan point, wider than one 6% scan step,
            // and stays inside the clamp bounds.
            float low = Math.max(MIN_KELVIN, bestKelvin / 1.1f);
            float high = Math.min(MAX_KELVIN, bestKelvin * 1.1f);
            double phi = 0.6180339887;
            // Stops after 40 iterations or once the bracket is under 1 K.
            for (int i = 0; i < 40 && high - low > 1.0f; i++) {
                float a = (float) (high - (high - low) * phi);
                float b = (float) (low + (high - low) * phi);
                if (chromaticityError(a, target) < chromaticityError(b, target)) {
                    high = b;
                } else {
                    low = a;
                }
            }
            return (low + high) * 0.5f;
        }).floatValue();
    }

    /** {@link #temperatureFor(float, float, float)} over a packed-RGB colour. */
    public static float temperatureFor(int rgb) {
        return temperatureFor(((rgb >> 16) & 0xFF) / 255f,
                ((rgb >> 8) & 0xFF) / 255f,
                (rgb & 0xFF) / 255f);
    }

    private static double chromaticityError(float kelvin, float[] target) {
        Vector3f colour = blackbodyLinear(kelvin);
        float[] candidate = chromaticity(colour.x(), colour.y(), colour.z());
        if (candidate == null) return Double.MAX_VALUE;
        double dr = candidate[0] - target[0];
        double dg = candidate[1] - target[1];
        return dr * dr + dg * dg;
    }

    /** r/(r+g+b), g/(r+g+b), or null for a colour with no measurable hue. */
    private static float[] chromaticity(float red, float green, float blue) {
        // Negative channels add nothing to the sum but stay in the ratios, so a result may fall
        // below 0.
        float sum = Math.max(red, 0f) + Math.max(green, 0f) + Math.max(blue, 0f);
        if (sum <= 1e-6f) return null;
        return new float[] {red / sum, green / sum};
    }

    /**
     * Physical irradiance a star subtends, in W/m^2.
     *
     * <p>A uniformly bright disk of temperature T and sine-angular-radius s
     * delivers {@code sigma T^4 s^2}.
     */
    public static float irradiance(float kelvin, float sinAngularRadius) {
        // The negated test also sends NaN to 0.
        if (!(sinAngularRadius > 0.0f)) return 0.0f;
        // The sine is capped at 1, so the result never exceeds the full-hemisphere flux sigma*T^4.
        double s = Math.min(1.0, sinAngularRadius);
        double t = clampKelvin(kelvin);
        double flux = STEFAN_BOLTZMANN * t * t * t * t;
        double value = flux * s * s;
        return Double.isFinite(value) ? (float) value : 0.0f;
    }

    /** Irradiance of a star with the given apparent diameter in degrees. */
    public static float referenceIrradiance(float kelvin, float angularDiameterDegrees) {
        // The diameter is floored at 0.0001 degrees, so a zero or negative size still yields a
        // tiny positive irradiance.
        double halfAngle = Math.toRadians(Math.max(0.0001f, angularDiameterDegrees)) * 0.5;
        return irradiance(kelvin, (float) Math.sin(halfAngle));
    }

    /**
     * Gain from the ratio of an irradiance to a reference, raised to the
     * falloff (0..1).  Returns 1 when the falloff or either input is not
     * positive, otherwise a value clamped to 0.002..8.
     */
    public static float distanceGain(float irradiance, float reference, float falloff) {
        // Falloff is clamped to 0..1; at 0.5 a star four times brighter than the reference gives a
        // gain of 2.
        float amount = Math.max(0.0f, Math.min(1.0f, falloff));
        if (amount <= 0.0f) return 1.0f;
        if (!(irradiance > 0.0f) || !(reference > 0.0f)) return 1.0f;
        double gain = Math.pow((double) irradiance / reference, amount);
        if (!Double.isFinite(gain)) return 1.0f;
        return (float) Math.max(0.002, Math.min(8.0, gain));
    }

    /**
     * Radiant weight of a star relative to the sun:
     * {@code (T/T_sun)^3 * (radius/distance)^2 * emissiveScale}.
     */
    public static float radiantWeight(float kelvin, float radius, float distance, float emissiveScale) {
        // Non-positive or NaN radius or distance yield zero weight instead of dividing by zero.
        if (!(radius > 0.0f) || !(distance > 0.0f)) return 0.0f;
        double temperatureRatio = clampKelvin(kelvin) / SOLAR_KELVIN;
        double temperatureTerm = Math.pow(temperatureRatio, 3.0);
        // Although named solidAngle, this is the radius-to-distance ratio; it is squared on the
        // next line.
        double solidAngle = (double) radius / distance;
        solidAngle *= solidAngle;
        double weight = temperatureTerm * solidAngle * Math.max(0.0f, emissiveScale);
        return Double.isFinite(weight) ? (float) weight : 0.0f;
    }

    private static float clampKelvin(float kelvin) {
        // NaN and infinity become the solar temperature instead of a clamp bound.
        if (!Float.isFinite(kelvin)) return SOLAR_KELVIN;
        return Math.max(MIN_KELVIN, Math.min(MAX_KELVIN, kelvin));
    }

    private static float clamp01(float value) {
        return value < 0f ? 0f : Math.min(value, 1f);
    }

}
