/*
 * Draws a burst of glowing ember and ash streaks flying outward from a point, as additive
 * camera-facing quads built in one triangle batch. render derives each particle's path,
 * temperature and size from a per-index hash of seedBase, so the same seed, burst, lifetime and
 * time reproduce the same particles without any stored state. randomUnit picks each direction,
 * perpendicular picks the axis of its sideways swirl, and blackbodyRgb picks its color. emitStreak
 * writes the six vertices of each streak. burst is the progress from 0 to 1, lifetime scales
 * brightness, and time only moves the swirl.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class PlanetDestructionEmbers {
    private static final int EMBER_MAX = 2600;

    private PlanetDestructionEmbers() {
    }

    static void render(PoseStack poseStack, double x, double y, double z, float radius, float burst, float lifetime,
            double time, int quality, boolean star, long seedBase) {
        // Returns before any render state or pose change, so a finished or invisible burst leaves
        // nothing to undo and no push to pop.
        if (burst <= 0.0005F || lifetime <= 0.002F) {
            return;
        }

        // Quality 2 or higher draws 2600 particles, 1 draws 1150, and anything lower, negative
        // values included, draws 430.
        int count = quality >= 2 ? EMBER_MAX : quality == 1 ? 1150 : 430;
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        // Additive blending: SRC_ALPHA, ONE
        RenderSystem.blendFunc(770, 1);
        RenderSystem.enableDepthTest();
        // Depth is tested but not written, so overlapping translucent streaks do not hide each
        // other while solid geometry in front still hides them.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Taking the screen X and Y axes back through the inverse pose matrix gives the camera's
        // right and up directions in the translated local space, so quads built from them face the
        // viewer.
        Matrix4f inverse = new Matrix4f(matrix).invert();
        Vector3f right = inverse.transformDirection(new Vector3f(1.0F, 0.0F, 0.0F));
        Vector3f up = inverse.transformDirection(new Vector3f(0.0F, 1.0F, 0.0F));
        // Normalizing is skipped for a near-zero vector to avoid dividing by zero.
        if (right.lengthSquared() > 0.00000001F) {
            right.normalize();
        }
        if (up.lengthSquared() > 0.00000001F) {
            up.normalize();
        }

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        // t only feeds the swirl phase, so particles keep wobbling even when burst is held fixed.
        float t = (float) (time / 20.0D);
        for (int i = 0; i < count; i++) {
            // Multiplying the index by a large odd constant before the XOR spreads neighbouring
            // indices apart, and the further XOR constants below give each particle a separate
            // stream of hash01 values.
            long h = seedBase ^ ((long) i * -7046029254386353131L);
            // Each particle starts up to 0.2 of the burst late and then runs its own 0-to-1
            // progress: burst 0.5 with delay 0.1 gives local (0.5 - 0.1) / 0.9 ≈ 0.44, and
            // particles whose delay is not yet reached are skipped.
            float delay = hash01(h ^ 0xe7037ed1a0b428dbL) * 0.20F;
            float local = clamp((burst - delay) / Math.max(0.001F, 1.0F - delay), 0.0F, 1.0F);
            if (local <= 0.0F) {
                continue;
            }

            float[] dir = randomUnit(h);
            // About 42% of particles are ash, which fly slower, grow wider, glow dimmer and cool
            // more slowly than embers.
            boolean ash = hash01(h ^ 0x51af37d2c9e4b1a3L) < 0.42F;
            float speedSeed = hash01(h ^ 0x27d4eb2f165667c5L);
            float speed = ash ? 0.55F + speedSeed * 1.45F : star ? 1.60F + speedSeed * 5.20F : 1.15F
                    + speedSeed * 4.10F;
            // eased rises fast and then flattens, so particles slow down as they travel; local 0.5
            // gives 1 - 0.5^2.1 ≈ 0.77 of the final distance, which is radius × speed.
            float eased = 1.0F - (float) Math.pow(1.0F - local, 2.10D);
            float distance = radius * eased * speed;
            // The sideways offset along a random perpendicular swings with curl between -1 and 1
            // and grows with eased, so particles wobble around their straight path.
            float currentEddy = radius * (ash ? 0.085F : 0.045F) * eased;
            float swirlPhase = hash01(h ^ 0x94d049bb133111ebL) * 6.2831855F;
            float curl = (float) Math.sin(swirlPhase + t * (0.55F + speedSeed * 0.80F));
            float[] tangent = perpendicular(dir[0], dir[1], dir[2], h ^ 0xbf58476d1ce4e5b9L);
            float px = dir[0] * distance + tangent[0] * currentEddy * curl;
            float py = dir[1] * distance + tangent[1] * currentEddy * curl;
            float pz = dir[2] * distance + tangent[2] * currentEddy * curl;

            float mass = 0.35F + hash01(h ^ 0xdb4f0b9175ae2165L) * 0.65F;
            float coolRate = (ash ? 2.35F : 3.30F) / (0.45F + mass);
            float ignition = star ? 1.06F : 0.94F;
            // Heat decays exponentially with progress, faster for lighter particles: an ember of
            // mass 0.55 gets coolRate 3.3, and at local 0.5 temperature is 0.94 × e^-1.65 ≈ 0.18.
            // A star's 1.06 ignition is clamped to 1, so its embers stay at full heat briefly.
            float temperature = clamp(ignition * (float) Math.exp(-local * coolRate), 0.0F, 1.0F);
            if (temperature <= 0.012F) {
                continue;
            }

            float[] color = blackbodyRgb(temperature, star);
            // Brightness falls to 14% of lifetime at local 1, and alpha also follows temperature,
            // so hot streaks dominate early.
            float intensityEnvelope = lifetime * (1.0F - local * local * 0.86F);
            float alpha = clamp(temperature * (ash ? 0.42F : 0.95F) * intensityEnvelope, 0.0F, 1.0F);
            if (alpha <= 0.004F) {
                continue;
            }

            // Width grows with distance travelled, up to 2.9× for ash and 1.7× for embers, while
            // stretch falls to zero at the end of progress so streaks shrink to squares. An ember
            // at speed 3 and local 0 gets stretch 3.4 × 3 × 0.35 = 3.57, a half-length 4.57 times
            // its half-width.
            float width = radius * (ash ? 0.0055F : 0.0030F) * (0.55F + mass * 1.35F) * (1.0F + eased
                    * (ash ? 1.90F : 0.70F));
            float stretch = (ash ? 0.90F : 3.40F) * speed * (1.0F - local) * 0.35F;
            emitStreak(buffer, matrix, px, py, pz, dir, right, up, width, width * (1.0F + stretch), color, alpha);
        }
        // Draws the whole batch in one call before the pose is popped.
        Tesselator.m_85913_().m_85914_();
        poseStack.m_85849_();
    }

    /**
     * Builds a streak from two triangles whose long axis is the particle direction projected onto
     * the camera plane; radius is the half-width and length the half-length. The head end has full
     * color and alpha, the tail a reddened color at 10% alpha, so each streak fades behind itself.
     * A direction pointing almost straight at the camera projects to near zero, so the streak
     * falls back to a square along the right axis.
     */
    private static void emitStreak(BufferBuilder buffer, Matrix4f matrix, float centerX, float centerY, float centerZ,
            float[] dir, Vector3f right, Vector3f up, float radius, float length, float[] color, float alpha) {
        // motionX and motionY are the direction's components along the camera's right and up axes.
        float motionX = dir[0] * right.x() + dir[1] * right.y() + dir[2] * right.z();
        float motionY = dir[0] * up.x() + dir[1] * up.y() + dir[2] * up.z();
        float motionLength = (float) Math.sqrt(motionX * motionX + motionY * motionY);
        if (motionLength < 0.0001F) {
            motionX = 1.0F;
            motionY = 0.0F;
            length = radius;
        } else {
            motionX /= motionLength;
            motionY /= motionLength;
        }

        // The along and perpendicular offsets turn the 2D screen direction back into 3D vectors
        // lying in the camera plane.
        float alongX = (right.x() * motionX + up.x() * motionY) * length;
        float alongY = (right.y() * motionX + up.y() * motionY) * length;
        float alongZ = (right.z() * motionX + up.z() * motionY) * length;
        float perpendicularX = (right.x() * -motionY + up.x() * motionX) * radius;
        float perpendicularY = (right.y() * -motionY + up.y() * motionX) * radius;
        float perpendicularZ = (right.z() * -motionY + up.z() * motionX) * radius;
        float r = color[0];
        float g = color[1];
        float b = color[2];
        float tailAlpha = alpha * 0.10F;

        buffer.m_252986_(matrix, centerX + alongX + perpendicularX, centerY + alongY + perpendicularY, centerZ + alongZ
                + perpendicularZ).m_85950_(r, g, b, alpha).m_5752_();
        buffer.m_252986_(matrix, centerX + alongX - perpendicularX, centerY + alongY - perpendicularY, centerZ + alongZ
                - perpendicularZ).m_85950_(r, g, b, alpha).m_5752_();
        buffer.m_252986_(matrix, centerX - alongX - perpendicularX, centerY - alongY - perpendicularY, centerZ - alongZ
                - perpendicularZ).m_85950_(r * 0.72F, g * 0.42F, b * 0.30F, tailAlpha).m_5752_();
        buffer.m_252986_(matrix, centerX + alongX + perpendicularX, centerY + alongY + perpendicularY, centerZ + alongZ
                + perpendicularZ).m_85950_(r, g, b, alpha).m_5752_();
        buffer.m_252986_(matrix, centerX - alongX - perpendicularX, centerY - alongY - perpendicularY, centerZ - alongZ
                - perpendicularZ).m_85950_(r * 0.72F, g * 0.42F, b * 0.30F, tailAlpha).m_5752_();
        buffer.m_252986_(matrix, centerX - alongX + perpendicularX, centerY - alongY + perpendicularY, centerZ - alongZ
                + perpendicularZ).m_85950_(r * 0.72F, g * 0.42F, b * 0.30F, tailAlpha).m_5752_();
    }

    /**
     * Maps a 0-to-1 heat value to a color temperature, then to chromaticity x, y by piecewise
     * cubic fits, then to linear RGB through XYZ with Y fixed at 1. Cubing n keeps most of the
     * range dark red: n 0.5 gives 1500 + 9000 × 0.125 = 2625 K for embers, and n 1 gives 10500 K,
     * or 17500 K for stars. The result is scaled so the brightest channel is 1, which makes it a
     * hue, not a brightness.
     */
    static float[] blackbodyRgb(float normalizedTemperature, boolean star) {
        float n = clamp(normalizedTemperature, 0.0F, 1.0F);
        float kelvin = 1500.0F + (star ? 16000.0F : 9000.0F) * n * n * n;
        kelvin = clamp(kelvin, 1500.0F, 40000.0F);

        float u = 1000.0F / kelvin;
        float x = kelvin < 4000.0F ? ((-0.2661239F * u - 0.2343589F) * u + 0.8776956F) * u + 0.17991F
                : ((-3.025847F * u + 2.1070378F) * u + 0.2226347F) * u + 0.24039F;
        float y = kelvin < 2222.0F ? ((-1.1063814F * x - 1.34811020F) * x + 2.18555832F) * x - 0.20219684F
                : kelvin < 4000.0F ? ((-0.9549476F * x - 1.37418593F) * x + 2.09137015F) * x - 0.16748866F
                        : ((3.0817580F * x - 5.87338670F) * x + 3.75112997F) * x - 0.37001482F;

        // y is floored at 0.0001 so the division into XYZ stays finite.
        float yy = Math.max(y, 0.0001F);
        float X = x / yy;
        float Y = 1.0F;
        float Z = (1.0F - x - y) / yy;
        float r = 3.2404542F * X - 1.5371385F * Y - 0.4985314F * Z;
        float g = -0.9692660F * X + 1.8760108F * Y + 0.0415560F * Z;
        float b = 0.0556434F * X - 0.2040259F * Y + 1.0572252F * Z;
        r = Math.max(r, 0.0F);
        g = Math.max(g, 0.0F);
        b = Math.max(b, 0.0F);

        float peak = Math.max(r, Math.max(g, b));
        if (peak < 0.0001F) {
            return new float[] { 0.0F, 0.0F, 0.0F };
        }
        return new float[] { r / peak, g / peak, b / peak };
    }

    /**
     * Returns a unit vector perpendicular to the unit vector (x, y, z), turned about it by a
     * hash-chosen angle. The helper axis is Y unless the direction lies within about 35° of Y (|y|
     * ≥ 0.82); then X is used so the cross product does not shrink toward zero. Both basis and dir
     * × basis are perpendicular to dir, so their cos/sin blend is too.
     */
    private static float[] perpendicular(float x, float y, float z, long seed) {
        float ax = Math.abs(y) < 0.82F ? 0.0F : 1.0F;
        float ay = Math.abs(y) < 0.82F ? 1.0F : 0.0F;
        float originX = y * 0.0F - z * ay;
        float originY = z * ax - x * 0.0F;
        float originZ = x * ay - y * ax;
        float[] basis = normalize(originX, originY, originZ);
        float angle = hash01(seed) * 6.2831855F;
        float crossX = y * basis[2] - z * basis[1];
        float crossY = z * basis[0] - x * basis[2];
        float crossZ = x * basis[1] - y * basis[0];
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        return normalize(basis[0] * cos + crossX * sin, basis[1] * cos + crossY * sin, basis[2] * cos + crossZ
                * sin);
    }

    /**
     * Normalizes a point drawn from the cube [-1, 1]^3; a near-zero draw falls back to +X through
     * normalize.
     */
    private static float[] randomUnit(long seed) {
        return normalize(hash01(seed ^ 0xa24baed4963ee407L) * 2.0F - 1.0F, hash01(seed ^ 0x9fb21c651e98df25L)
                * 2.0F - 1.0F, hash01(seed ^ 0xc13fa9a902a6328fL) * 2.0F - 1.0F);
    }

    /**
     * Vectors shorter than 0.0001 return +X rather than dividing by a tiny length, so callers
     * still get a unit direction.
     */
    private static float[] normalize(float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len < 0.0001F) {
            return new float[] { 1.0F, 0.0F, 0.0F };
        }
        return new float[] { x / len, y / len, z / len };
    }

    // SplitMix64-style mix of the seed, mapped to [0, 1].
    private static float hash01(long seed) {
        long z = seed + -7046029254386353131L;
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        z = z ^ (z >>> 31);
        // The top 24 bits of the mixed value, divided by 2^24 - 1, give a float that can reach
        // both 0 and 1 exactly.
        return (float) ((z >>> 40) & 0xFFFFFFL) / 16777215.0F;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
