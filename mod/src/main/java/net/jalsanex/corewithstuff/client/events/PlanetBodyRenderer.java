/*
 * Draws one sky body per call of render. It places the body relative to the camera, and pulls a
 * distant body inside the render distance while shrinking it by the same factor so its apparent
 * size holds. It then draws, in order: a bloom, corona and spike glow for emissive bodies; the
 * body as a lit sphere or a cube-mapped box; optional extra layers; additive atmosphere shells;
 * and each ring. A non-emissive body is lit on the CPU by litColor, per vertex or per face, and
 * the result is baked into vertex colours, alongside the photoreal shader whose uniforms
 * passStandardUniforms fills when that shader exists. Callers set the static sun tint, sun flag
 * and body scale before render, and render writes the sun light into slot 0 of LIGHTS for
 * getLightSource readers.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.client.ClientShaderRegistry;
import net.jalsanex.corewithstuff.client.SpaceConfig;
import net.jalsanex.corewithstuff.common.PlanetRing;
import net.jalsanex.corewithstuff.common.WorldPlanet;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * All members are static and shared by every body drawn. The sun and scale fields keep their
 * values between frames until a setter changes them.
 */
public class PlanetBodyRenderer {

    /**
     * Sun tint channels, each in 0..1, defaulting to a warm white. They feed the sunTint vector of
     * non-emissive bodies, the ring colours, the SunTint uniform and the colour of light slot 0.
     */
    static float sSunTintR = 1.0f, sSunTintG = 0.95f, sSunTintB = 0.85f;
    static float sSunPosX = 0f, sSunPosY = 1f, sSunPosZ = 0f;
    /**
     * When false, render leaves light slot 0 null for the body it draws, so getLightSource(0)
     * reports no light.
     */
    static boolean sHasSun = false;
    /** Scale of the next body drawn (a destroying body's collapse); 1 for an intact one. */
    static float sBodyScale = 1f;

    /**
     * Takes the red, green and blue bytes of an ARGB int and ignores alpha. No clamp is needed
     * because byte/255 already lies in 0..1. For example, 0xFFFFD080 gives (1.0, 0.816, 0.502).
     */
    public static void setSunTint(int argbGlowColor) {
        sSunTintR = ((argbGlowColor >> 16) & 0xFF) / 255f;
        sSunTintG = ((argbGlowColor >>  8) & 0xFF) / 255f;
        sSunTintB = ( argbGlowColor        & 0xFF) / 255f;
    }
    /**
     * Clamps each channel into 0..1, so (1.3, 0.5, -0.2) is stored as (1, 0.5, 0).
     */
    public static void setSunTint(float r, float g, float b) {
        sSunTintR = Math.max(0f, Math.min(1f, r));
        sSunTintG = Math.max(0f, Math.min(1f, g));
        sSunTintB = Math.max(0f, Math.min(1f, b));
    }
    /**
     * Stores the position and the presence flag together. The flag takes effect at the next render
     * call, when light slot 0 is filled.
     */
    public static void setSunPos(float x, float y, float z, boolean hasSun) {
        sSunPosX = x; sSunPosY = y; sSunPosZ = z; sHasSun = hasSun;
    }
    /**
     * Render multiplies the half-size by this value before distance scaling. It stays in force for
     * every later body until it is set again.
     */
    public static void setBodyScale(float scale) { sBodyScale = scale; }

    /** One light on a body, as the layer and ring shaders take it (direction toward the light). */
    public static class LightSource {
        /**
         * Render stores a fresh copy of its globalLight here, so later changes to the caller's
         * vector do not reach the stored light.
         */
        public final Vector3f direction;
        public final Vector3f color;
        public final float intensity;
        /** 1 for no eclipse shadow, lower when another body covers the light. */
        public final float shadow;
        /**
         * Render always passes 0 for this.
         */
        public final float angularRadius;

        /**
         * Keeps the given vector references as they are. Render builds new vectors for each light,
         * so the stored vectors belong to this object alone.
         */
        public LightSource(Vector3f direction, Vector3f color, float intensity, float shadow, float angularRadius) {
            this.direction = direction;
            this.color = color;
            this.intensity = intensity;
            this.shadow = shadow;
            this.angularRadius = angularRadius;
        }
    }

    /** The four light slots; this version lights a body by its blended sun only, in slot 0. */
    private static final LightSource[] LIGHTS = new LightSource[4];

    /** The light in a slot (0..3) for the body being drawn, or null for an empty slot. */
    public static LightSource getLightSource(int slot) {
        // A slot below 0 or above 3 returns null, as an empty slot does, so readers can probe any
        // index without a bounds check. Only slot 0 is ever written in this class.
        return slot >= 0 && slot < LIGHTS.length ? LIGHTS[slot] : null;
    }

    /**
     * The sky frame, the rotation of the whole sky around the viewer. In this version the sky does
     * not turn, so the frame is the identity (WorldPlanetRenderer.SkyView reports the same).
     */
    private static final Quaternionf SKY_FRAME = new Quaternionf();

    /**
     * Multiplies a copy onto the pose so nothing done to the pose stack can alter the shared
     * quaternion. With the identity frame the pose is unchanged in effect.
     */
    public static void applySkyFrame(PoseStack ps) {
        ps.m_252781_(new Quaternionf(SKY_FRAME));
    }

    /** Takes a world vector into the sky frame: the inverse of applySkyFrame. */
    public static void intoSkyFrame(Vector3f vector) {
        // For a unit quaternion the conjugate is the inverse. JOML conjugates in place, so working
        // on a copy keeps SKY_FRAME fixed.
        vector.rotate(new Quaternionf(SKY_FRAME).conjugate());
    }

    /**
     * The half-size a body is drawn with at a distance: far bodies are pulled inside the render
     * distance and shrunk by the same factor, and the size is capped at 90% of that radius.
     */
    public static float renderedHalfSize(WorldPlanet planet, double distance) {
        // Repeats render's sizing so callers can learn a body's drawn size without drawing it. It
        // does not apply sBodyScale, so it returns the intact size. Example: render distance 12
        // chunks gives 12*16*0.9 = 172.8, so the safe radius is 171.8. A body of size 100 at
        // distance 500 gets a half-size of 50*171.8/500 = 17.18.
        Minecraft mc = Minecraft.m_91087_();
        // Render distance in chunks times 16 blocks, scaled by 0.9 and never below 32 blocks. One
        // more block is taken off to give the safe radius.
        double baseRenderDist = Math.max(32.0, mc.f_91066_.m_193772_() * 16.0 * 0.9);
        double safeRenderRadius = baseRenderDist - 1.0;
        float halfSize = planet.size * 0.5f;
        if (distance > safeRenderRadius) {
            halfSize *= (float) (safeRenderRadius / distance);
        }
        // The 90% cap keeps a huge or close body inside the safe radius. Example: size 400 at
        // distance 100 has half-size 200, which is at or above 171.8*0.9, so it drops to 154.62.
        if (halfSize >= safeRenderRadius * 0.9) halfSize = (float) (safeRenderRadius * 0.9);
        return halfSize;
    }

    /**
     * AMBIENT_FLOOR is the dark-side brightness of bodies and rings. SHADOW_TEXTURE_FLOOR is the
     * lowest value an eclipse shadow may reach in litColor and in the EclipseShadow uniform.
     */
    private static final float AMBIENT_FLOOR = 0.20f;
    private static final float SHADOW_TEXTURE_FLOOR = 0.34f;
    /**
     * NIGHT_GLOW scales the night-side glow term of litColor. At 0 that term adds nothing,
     * whatever NIGHT_GLOW_R, G and B are.
     */
    private static final float NIGHT_GLOW = 0.00f;
    /**
     * Blue is added in proportion to eclipse shadow depth, both to the base fill and as a separate
     * blue term in litColor.
     */
    private static final float SHADOW_BLUE_FILL = 0.055f;

    private static final float NIGHT_GLOW_R = 1.00f, NIGHT_GLOW_G = 0.58f, NIGHT_GLOW_B = 0.18f;
    /**
     * Red shift per unit of eclipse shadow depth. It is added to the red channel directly and
     * through the fresnel term.
     */
    private static final float SHADOW_REFRACTED_RED = 0.10f;
    private static final float SPECULAR_STR = 0.32f;
    private static final float SPECULAR_EXP = 64f;

    /**
     * FRESNEL_STR scales the rim, SUN_TINT_STR is the share of sun tint at full diffuse light,
     * SSS_STR scales the wrap-lit rim, and ON_SIGMA is the roughness used for the Oren-Nayar A and
     * B terms.
     */
    private static final float FRESNEL_STR = 0.14f;
    private static final float SUN_TINT_STR = 0.28f;
    private static final float SSS_STR = 0.06f;
    private static final float ON_SIGMA = 0.65f;

    /**
     * The sphere is 160 latitude by 192 longitude quads, 30,720 quads in all. Each vertex runs
     * litColor, so these counts set the CPU cost of every sphere body each frame.
     */
    private static final int ULTRA_LAT_BANDS = 160;
    private static final int ULTRA_LON_BANDS = 192;
    /**
     * Number of nested shells drawn for the Rayleigh, Mie and terminator passes of
     * renderAtmosphere.
     */
    private static final int ATM_RAYLEIGH_LAYERS = 20;
    private static final int ATM_MIE_LAYERS = 7;
    private static final int ATM_TERM_LAYERS = 9;
    /**
     * Amounts that applyUltraSurfaceGrade adds to, or takes from, each colour channel after
     * lighting.
     */
    private static final float SURFACE_DETAIL_STRENGTH = 0.045f;
    private static final float SURFACE_CLOUD_VARIATION = 0.030f;
    private static final float LIMB_DARKENING_STRENGTH = 0.12f;
    private static final float TERMINATOR_WARMTH = 0.055f;
    /**
     * Clamps x to 0..1, then evaluates 35x⁴ − 84x⁵ + 70x⁶ − 20x⁷ in Horner form. This maps 0 to 0
     * and 1 to 1 with flat ends. At x = 0.5, x⁴ = 0.0625 and the bracket is 8, so the result is
     * 0.5.
     */
    private static float smootherstep6(float x) {
        x = Math.max(0f, Math.min(1f, x));
        float x2 = x * x, x4 = x2 * x2;
        return x4 * (35f + x * (-84f + x * (70f + x * (-20f))));
    }
    /**
     * Quintic curve 6x⁵ − 15x⁴ + 10x³ on x clamped to 0..1. Its slope is zero at both ends, and
     * 0.5 maps to 0.5.
     */
    private static float smootherstep(float x) {
        x = Math.max(0f, Math.min(1f, x));
        return x * x * x * (x * (x * 6f - 15f) + 10f);
    }
    /**
     * Takes the fractional part of a large multiple of a sine of the lattice coordinates. This
     * gives a repeatable value in [0, 1) for each integer lattice point.
     */
    private static float hash(float x, float y, float z) {
        float n = (float) Math.sin(x * 127.1f + y * 311.7f + z * 74.7f) * 43758.5453f;
        return n - (float) Math.floor(n);
    }
    /**
     * Value noise: it hashes the eight lattice corners around the point and blends them
     * trilinearly. The fractional offsets are first eased by 3f² − 2f³, so the result is
     * continuous with no creases at cell edges. The result lies in [0, 1).
     */
    private static float noise3(float x, float y, float z) {
        float ix = (float) Math.floor(x), iy = (float) Math.floor(y), iz = (float) Math.floor(z);
        float fx = x - ix, fy = y - iy, fz = z - iz;
        fx = fx * fx * (3f - 2f * fx);
        fy = fy * fy * (3f - 2f * fy);
        fz = fz * fz * (3f - 2f * fz);
        float n000 = hash(ix, iy, iz), n100 = hash(ix + 1, iy, iz);
        float n010 = hash(ix, iy + 1, iz), n110 = hash(ix + 1, iy + 1, iz);
        float n001 = hash(ix, iy, iz + 1), n101 = hash(ix + 1, iy, iz + 1);
        float n011 = hash(ix, iy + 1, iz + 1), n111 = hash(ix + 1, iy + 1, iz + 1);
        float nx00 = n000 + (n100 - n000) * fx, nx10 = n010 + (n110 - n010) * fx;
        float nx01 = n001 + (n101 - n001) * fx, nx11 = n011 + (n111 - n011) * fx;
        float nxy0 = nx00 + (nx10 - nx00) * fy, nxy1 = nx01 + (nx11 - nx01) * fy;
        return nxy0 + (nxy1 - nxy0) * fz;
    }
    /**
     * Sums five octaves. Frequency grows ×2.03 per octave and amplitude starts at 0.5 and shrinks
     * ×0.52. The amplitudes add up to about 1.002, so the result stays near 0..1.
     */
    private static float fbm(float x, float y, float z) {
        float v = 0f, amp = 0.5f, freq = 1f;
        for (int i = 0; i < 5; i++) {
            v += noise3(x * freq, y * freq, z * freq) * amp;
            freq *= 2.03f;
            amp *= 0.52f;
        }
        return v;
    }
    /**
     * Adds procedural colour to a lit colour in place, then clamps each channel to 0..1. The noise
     * is sampled at the unit normal of the body frame, so the pattern turns with the body. Three
     * noise fields are used: broad areas at scale 3, fine grain at 18, and a cloud veil at 9.
     */
    private static void applyUltraSurfaceGrade(float nx, float ny, float nz, float ndotl, float ndotv, float[] col) {
        float continental = fbm(nx * 3.0f + 11.1f, ny * 3.0f - 4.7f, nz * 3.0f + 2.3f);
        float micro = fbm(nx * 18.0f, ny * 18.0f, nz * 18.0f);
        float cloudish = fbm(nx * 9.0f + 70.0f, ny * 9.0f, nz * 9.0f - 31.0f);

        // The fields centre on 0.5, so detail moves a channel by about ±0.0225 from the broad
        // field and ±0.015 from the fine field.
        float detail = (continental - 0.5f) * SURFACE_DETAIL_STRENGTH;
        detail += (micro - 0.5f) * SURFACE_CLOUD_VARIATION;
        // Only noise above 0.58 forms veil, adding at most about 0.42 × 0.03 = 0.0126.
        float cloudVeil = Math.max(0f, cloudish - 0.58f) * SURFACE_CLOUD_VARIATION;

        // Toward the edge of the disc ndotv falls toward 0, and the limb term rises toward 1. Full
        // limb scales colour by 1 − 0.12 = 0.88.
        float limb = (float) Math.pow(Math.max(0f, 1f - ndotv), 2.2f);
        float limbDarken = 1f - limb * LIMB_DARKENING_STRENGTH;
        // A band where |ndotl| < 0.36, strongest on the day-night line and squared to narrow it.
        // Example: ndotl = 0.18 gives (1 − 0.5)² = 0.25 of the warmth.
        float terminator = Math.max(0f, 1f - Math.abs(ndotl) / 0.36f);
        terminator *= terminator;

        // Red takes the full detail and warmth. Green takes less of each, and blue takes none of
        // the warmth but extra veil, so the terminator reads warm and the clouds cool.
        col[0] = col[0] * limbDarken + detail + cloudVeil + terminator * TERMINATOR_WARMTH;
        col[1] = col[1] * limbDarken + detail * 0.82f + cloudVeil * 0.95f + terminator * TERMINATOR_WARMTH * 0.42f;
        col[2] = col[2] * limbDarken + detail * 0.70f + cloudVeil * 1.15f;

        col[0] = Math.max(0f, Math.min(1f, col[0]));
        col[1] = Math.max(0f, Math.min(1f, col[1]));
        col[2] = Math.max(0f, Math.min(1f, col[2]));
    }
    // Oren-Nayar diffuse plus Beckmann/Schlick specular, fresnel rim and wrap-lit scattering.
    private static void litColor(float nx, float ny, float nz,
                                 float lx, float ly, float lz,
                                 float vx, float vy, float vz,
                                 float eclipseShadow,
                                 Vector3f sunTint,
                                 float[] out) {
        // The view vector points from the camera toward the surface, so NdotV is negated to be
        // positive on faces toward the viewer.
        float NdotL = nx*lx + ny*ly + nz*lz;
        float NdotV = -(nx*vx + ny*vy + nz*vz);
        float clampedNdotL = Math.max(0f, NdotL);
        float clampedNdotV = Math.max(0f, NdotV);

        // An eclipse shadow of 0 still leaves 0.34 light and a shadow depth of 0.66, so a fully
        // eclipsed body never goes black.
        float shadowLight = Math.max(SHADOW_TEXTURE_FLOOR, eclipseShadow);
        float shadowDepth = 1f - shadowLight;
        float sigma2 = ON_SIGMA * ON_SIGMA;
        // With sigma 0.65, sigma² = 0.4225, so A ≈ 0.719 and B ≈ 0.371.
        float onA = 1.0f - 0.5f * sigma2 / (sigma2 + 0.33f);
        float onB = 0.45f * sigma2 / (sigma2 + 0.09f);
        float thetaI = (float) Math.acos(Math.min(1f, clampedNdotL));
        float thetaR = (float) Math.acos(Math.min(1f, clampedNdotV));
        float alpha  = Math.max(thetaI, thetaR);
        float beta   = Math.min(thetaI, thetaR);
        // From the two clamped cosines this gives cos(thetaI − thetaR), since cos·cos + sin·sin is
        // the cosine of the difference.
        float cosPhi = clampedNdotL * clampedNdotV
                + (float)Math.sqrt(Math.max(0f, 1f - clampedNdotL * clampedNdotL))
                * (float)Math.sqrt(Math.max(0f, 1f - clampedNdotV * clampedNdotV));
        // When light and view both lie along the normal, beta is 0 and tan(beta) is 0, so the term
        // reduces to A ≈ 0.719.
        float onTerm = onA + onB * Math.max(0f, cosPhi) * (float)Math.sin(alpha) * (float)Math.tan(beta);
        // Maps NdotL from −1..1 to 0..1. The smooth step then fades diffuse out across the
        // terminator instead of cutting it at NdotL = 0.
        float rawD = NdotL * 0.5f + 0.5f;
        float termSt = smootherstep6(rawD);
        // Facing the sun head-on, with rawD = 1, and with no eclipse, diffuse = 1 × 0.719 × 1 × 1
        // ≈ 0.719.
        float diffuse = clampedNdotL * onTerm * termSt * shadowLight;

        // Light minus the view vector is the half-vector, because the negated view vector points
        // toward the viewer.
        float hx = lx - vx, hy = ly - vy, hz = lz - vz;
        float hlen = (float)Math.sqrt(hx*hx + hy*hy + hz*hz);
        float spec = 0f;
        // No highlight on the night side, or when light and view cancel so the half-vector has no
        // usable length.
        if (hlen > 1e-4f && NdotL > 0f) {
            hx /= hlen; hy /= hlen; hz /= hlen;
            float NdotH  = Math.max(0f, nx*hx + ny*hy + nz*hz);
            float VdotH  = Math.max(0.001f, -(vx*hx + vy*hy + vz*hz));
            float m2     = 0.08f;
            float nh2    = NdotH * NdotH;
            // Beckmann distribution with m² = 0.08. At NdotH = 1 the exponent is 0, so the value
            // is 1/(π × 0.08) ≈ 3.98.
            float beckmann = (float)Math.exp((nh2 - 1f) / (m2 * nh2)) / (float)(Math.PI * m2 * nh2 * nh2);
            float gMask  = 2f * NdotH * clampedNdotV / VdotH;
            float gShadow= 2f * NdotH * clampedNdotL / VdotH;
            float G      = Math.min(1f, Math.min(gMask, gShadow));
            float F0     = 0.04f;
            float schlickSpec = F0 + (1f - F0) * (float)Math.pow(1f - VdotH, 5.0);
            spec = schlickSpec * beckmann * G / (4f * clampedNdotV + 0.001f);
            // The highlight fades with shadow and is gone once shadowLight falls to 0.08 or below.
            // It is capped at 0.95 before being added to each channel.
            spec = Math.min(spec * SPECULAR_STR * Math.max(0f, shadowLight - 0.08f), 0.95f);
        }

        float fresnel = 0f;
        // The rim shows on the lit side and in a thin band just past the terminator. limbMask
        // rises from 0 at NdotL = −0.05 to 1 at NdotL = 1.
        if (NdotL > -0.05f) {
            float schlickFresnel = (float) Math.pow(1f - clampedNdotV, 5.0);
            float limbMask = Math.max(0f, NdotL + 0.05f) / 1.05f;
            fresnel = schlickFresnel * FRESNEL_STR * limbMask * shadowLight;
        }

        float sssTerm = 0f;
        // Wrapped lighting stays above zero until NdotL reaches −1. Multiplied by the squared view
        // rim, it gives a soft glow around the edge.
        float wrap = NdotL * 0.5f + 0.5f;
        float wrapLit = wrap * wrap;
        float rimView = 1f - clampedNdotV;
        sssTerm = wrapLit * rimView * rimView * SSS_STR * shadowLight;

        // Non-zero only when rawD < 1/4.5, that is NdotL below about −0.556. It is then scaled by
        // NIGHT_GLOW.
        float nightStr = Math.max(0f, 1f - rawD * 4.5f);
        nightStr = nightStr * nightStr * NIGHT_GLOW;
        float eclipseRedShift = shadowDepth * SHADOW_REFRACTED_RED;

        float litStr = diffuse;
        // The tint share grows with diffuse. Example: diffuse 0.719 gives tb ≈ 0.201, so with sun
        // green 0.95 the green factor is 0.799 + 0.191 ≈ 0.99.
        float tb = litStr * SUN_TINT_STR;
        float tr = (1f - tb) + tb * sunTint.x();
        float tg = (1f - tb) + tb * sunTint.y();
        float tbl = (1f - tb) + tb * sunTint.z();

        // Ambient fill shrinks with shadow while blue fill grows with it. Head-on and unshadowed,
        // base = 0.2 + 0.719 × 0.8 ≈ 0.775.
        float shadowFill = AMBIENT_FLOOR * shadowLight;
        shadowFill += SHADOW_BLUE_FILL * shadowDepth;
        float base = shadowFill + litStr * 0.80f;

        float shadowR = eclipseRedShift * 0.16f;
        float shadowG = eclipseRedShift * 0.045f;
        float shadowB = SHADOW_BLUE_FILL * shadowDepth;

        // Red also takes eclipseRedShift through the fresnel rim, which reddens the edge during an
        // eclipse.
        out[0] = base * tr + spec + fresnel * (tr + eclipseRedShift) + sssTerm * tr + nightStr * NIGHT_GLOW_R + shadowR;
        out[1] = base * tg + spec + fresnel * tg + sssTerm * tg + nightStr * NIGHT_GLOW_G + shadowG;
        out[2] = base * tbl + spec + fresnel * tbl + sssTerm * tbl + nightStr * NIGHT_GLOW_B + shadowB;

        // The grade clamps to 0..1, so the later min calls only keep the upper bound.
        applyUltraSurfaceGrade(nx, ny, nz, NdotL, clampedNdotV, out);

        out[0] = Math.min(1f, out[0]);
        out[1] = Math.min(1f, out[1]);
        out[2] = Math.min(1f, out[2]);
    }
    public static void render(PoseStack ps, Matrix4f projMatrix,
                              WorldPlanet planet,
                              Vec3 cam, Vec3 planetPos,
                              Vector3f globalLight,
                              float eclipseShadow,
                              int   depthIndex) {
        // Entry point for one body. pose is expected at the camera origin, cam and planetPos are
        // world positions, globalLight is the light direction, and eclipseShadow runs from 1
        // (unshadowed) down toward 0.
        Minecraft mc = Minecraft.m_91087_();
        Camera camera = mc.f_91063_.m_109153_();
        double relX = planetPos.f_82479_ - cam.f_82479_;
        double relY = planetPos.f_82480_ - cam.f_82480_;
        double relZ = planetPos.f_82481_ - cam.f_82481_;
        double dist  = Math.sqrt(relX*relX + relY*relY + relZ*relZ);
        // A body within 0.1 of the camera is skipped. This returns before light slot 0 is written.
        if (dist < 0.1) return;
        // The light carries the shared sun tint at intensity 1 and the eclipse shadow of this
        // body.
        LIGHTS[0] = sHasSun ? new LightSource(new Vector3f(globalLight), new Vector3f(sSunTintR, sSunTintG, sSunTintB), 1.0f, eclipseShadow, 0.0f) : null;
        // The body scale is applied first, so a collapsing body also shrinks its atmosphere, rings
        // and glow, which all take halfSize.
        float halfSize = planet.size * 0.5f * sBodyScale;
        double baseRenderDist = Math.max(32.0, mc.f_91066_.m_193772_() * 16.0 * 0.9);
        double safeRenderRadius = baseRenderDist - 1.0;
        // Pull far planets inside the render distance, scaling them to keep their apparent size
        if (dist > safeRenderRadius) {
            // Example: safe radius 171.8 and distance 500 give s ≈ 0.344. The offset is moved onto
            // the safe sphere and the size shrinks by the same factor, so the angular size is
            // unchanged.
            double s = safeRenderRadius / dist;
            relX *= s; relY *= s; relZ *= s;
            halfSize *= (float) s;
        }

        if (halfSize >= safeRenderRadius * 0.9) halfSize = (float)(safeRenderRadius * 0.9);
        float rotAngle = 0f;
        // Degrees from wall-clock seconds × speed × 20. Example: speed 0.5 after 10 s gives 100°.
        // The clock is taken modulo 360 s, so the angle restarts from 0 at that point.
        if (planet.rotationSpeed != 0f)
            rotAngle = (float)((System.currentTimeMillis() % 360000L) / 1000.0 * planet.rotationSpeed * 20.0);
        // Takes the light into the body's local frame. X, then Z, then Y undo in reverse the X
        // tilt, Z tilt and Y spin that the draw methods apply to the pose.
        Vector3f localLight = new Vector3f(globalLight);
        localLight.rotateX((float) Math.toRadians(-planet.tiltX));
        localLight.rotateZ((float) Math.toRadians(-planet.tiltY));
        localLight.rotateY((float) Math.toRadians(-rotAngle));
        // Unit vector from the camera to the body centre, after the pull-in, which keeps the
        // direction.
        Vector3f viewDir = new Vector3f((float)relX, (float)relY, (float)relZ).normalize();
        // Emissive bodies are drawn white and take no sun tint.
        Vector3f sunTint = planet.emissive
                ? new Vector3f(1f, 1f, 1f)
                : new Vector3f(sSunTintR, sSunTintG, sSunTintB);
        // The glow is drawn first with depth writes off, so it does not hide the body that
        // follows. The body is then drawn with depth writes on.
        if (planet.emissive) {
            RenderSystem.depthMask(false);
            renderEmissiveEffects(ps, camera, relX, relY, relZ, halfSize, planet);
        }
        RenderSystem.depthMask(true);
        // The configuration choice between a tessellated sphere and a cube-mapped box decides
        // which of the two draw methods handles this body.
        if (SpaceConfig.useSpherePlanets) {
            renderSpherePlanet(ps, ps.m_85850_().m_252922_(), relX, relY, relZ, halfSize, planet,
                    globalLight, rotAngle, eclipseShadow, sunTint, viewDir);
        } else {
            renderCubePlanet(ps, ps.m_85850_().m_252922_(), relX, relY, relZ, halfSize, planet,
                    globalLight, rotAngle, eclipseShadow, sunTint, viewDir);
        }
        // Extra surface, cloud and glow layers of a layered planet go over the body.
        if (planet.usesLayeredRendering()) {
            PlanetLayerRenderer.renderLayers(ps, planet, camera, relX, relY, relZ, halfSize, globalLight, rotAngle,
                    eclipseShadow, sunTint, viewDir);
        }
        // Atmosphere and rings blend over the body without writing depth. Depth writes are still
        // off when render returns.
        RenderSystem.depthMask(false);
        if (planet.atmosphereThickness > 0.001f) {
            int ac = planet.atmosphereColor;
            // An atmosphere colour with alpha byte 0 draws nothing, even when its thickness is
            // set.
            if (((ac >> 24) & 0xFF) > 0)
                renderAtmosphere(ps, relX, relY, relZ, halfSize, planet, localLight, viewDir, rotAngle, eclipseShadow);
        }
        if (planet.rings != null && !planet.rings.isEmpty()) {
            // Taken after the pull-in, so it is the scaled distance that the meteor fade compares
            // with halfSize.
            double ringDistance = Math.sqrt(relX * relX + relY * relY + relZ * relZ);
            for (int ringIndex = 0; ringIndex < planet.rings.size(); ringIndex++) {
                PlanetRing ring = planet.rings.get(ringIndex);
                // Rocks of a meteor ring, which fade in as the ring texture fades out up close.
                PlanetMeteorRingRenderer.render(ps, relX, relY, relZ, halfSize, planet, ring, ringIndex, rotAngle);
                float textureOpacity = PlanetMeteorRingRenderer.textureOpacityMultiplier(ringDistance, halfSize, ring);
                // The lit ring shader draws the ring when it can; otherwise the plain ring below.
                if (PlanetRingPbrRenderer.render(ps, relX, relY, relZ, halfSize, planet, ring, rotAngle, eclipseShadow, textureOpacity)) continue;
                if (SpaceConfig.useCircleRings)
                    renderCircleRing(ps, camera, relX, relY, relZ, halfSize, planet, ring, localLight, rotAngle, eclipseShadow);
                else
                    renderSquareRing(ps, relX, relY, relZ, halfSize, planet, ring, localLight, rotAngle, eclipseShadow);
            }
        }
    }
    /**
     * Draws the body as a UV sphere of radius size with per-vertex baked lighting. When the
     * photoreal shader is registered it is used with its uniforms, otherwise the built-in textured
     * colour shader.
     */
    private static void renderSpherePlanet(PoseStack ps, Matrix4f viewMatrix,
                                           double relX, double relY, double relZ,
                                           float size, WorldPlanet planet,
                                           Vector3f globalLight, float rotAngle,
                                           float eclipseShadow,
                                           Vector3f sunTint, Vector3f camViewDir) {
        ShaderInstance shader = ClientShaderRegistry.getPlanetPhotorealShader();
        // A missing shader switches both the shader and the vertex format to the variant without
        // normals.
        boolean useFallback = (shader == null);
        if (!useFallback) {
            RenderSystem.setShader(() -> shader);
            passStandardUniforms(shader, viewMatrix, globalLight, relX, relY, relZ, planet, eclipseShadow);
        } else {
            RenderSystem.setShader(GameRenderer::m_172820_);
        }
        RenderSystem.setShaderTexture(0, planet.texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off while the sphere is drawn and is turned back on at the end, so both sides
        // of each quad render regardless of winding.
        RenderSystem.disableCull();
        ps.m_85836_();
        ps.m_85837_(relX, relY, relZ);
        // The pose turns by X tilt, Z tilt, then Y spin. The light and view vectors below are
        // rotated back in the opposite order to match.
        if (planet.tiltX != 0) ps.m_252781_(Axis.f_252529_.m_252977_(planet.tiltX));
        if (planet.tiltY != 0) ps.m_252781_(Axis.f_252403_.m_252977_(planet.tiltY));
        if (rotAngle  != 0)    ps.m_252781_(Axis.f_252436_.m_252977_(rotAngle));
        // Light and view direction in the planet's local (rotated) frame
        Vector3f ll = new Vector3f(globalLight);
        ll.rotateX((float) Math.toRadians(-planet.tiltX));
        ll.rotateZ((float) Math.toRadians(-planet.tiltY));
        ll.rotateY((float) Math.toRadians(-rotAngle));
        Vector3f lv = new Vector3f(camViewDir);
        lv.rotateX((float) Math.toRadians(-planet.tiltX));
        lv.rotateZ((float) Math.toRadians(-planet.tiltY));
        lv.rotateY((float) Math.toRadians(-rotAngle));
        int latBands = ULTRA_LAT_BANDS;
        int lonBands = ULTRA_LON_BANDS;
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        Matrix4f m  = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();
        // Only the photoreal shader's format includes a normal, so the normal is written only in
        // that branch.
        VertexFormat fmt = useFallback
                ? DefaultVertexFormat.f_85819_
                : DefaultVertexFormat.f_85822_;

        buf.m_166779_(VertexFormat.Mode.QUADS, fmt);
        float[] col = new float[3];
        // theta runs 0..π from the +Y pole and phi runs 0..2π around Y. Texture v is 0 at the top
        // pole and u grows with longitude.
        for (int lat = 0; lat < latBands; lat++) {
            double theta0 = Math.PI * lat       / latBands;
            double theta1 = Math.PI * (lat + 1) / latBands;
            for (int lon = 0; lon < lonBands; lon++) {
                double phi0 = 2 * Math.PI * lon       / lonBands;
                double phi1 = 2 * Math.PI * (lon + 1) / lonBands;
                // Corners go around the quad in a fixed order, with uv listing the matching
                // texture coordinates in the same order.
                float[][] v = {
                        sphV(theta0, phi0), sphV(theta0, phi1),
                        sphV(theta1, phi1), sphV(theta1, phi0)
                };
                float[][] uv = {
                        { (float)lon       / lonBands, (float)lat       / latBands },
                        { (float)(lon+1)   / lonBands, (float)lat       / latBands },
                        { (float)(lon+1)   / lonBands, (float)(lat+1)   / latBands },
                        { (float)lon       / lonBands, (float)(lat+1)   / latBands }
                };
                // Lighting is computed at each corner, so neighbouring quads get matching colours
                // where they share a vertex.
                for (int i = 0; i < 4; i++) {
                    float cr, cg, cb;
                    if (planet.emissive) {
                        cr = cg = cb = 1.0f;
                    } else {
                        litColor(v[i][0], v[i][1], v[i][2],
                                ll.x(), ll.y(), ll.z(),
                                lv.x(), lv.y(), lv.z(),
                                eclipseShadow, sunTint, col);
                        cr = col[0]; cg = col[1]; cb = col[2];
                    }
                    if (useFallback) {
                        buf.m_252986_(m, v[i][0]*size, v[i][1]*size, v[i][2]*size)
                                .m_7421_(uv[i][0], uv[i][1])
                                .m_85950_(cr, cg, cb, 1.0f)
                                .m_5752_();
                    } else {
                        buf.m_252986_(m, v[i][0]*size, v[i][1]*size, v[i][2]*size)
                                .m_7421_(uv[i][0], uv[i][1])
                                .m_85950_(cr, cg, cb, 1.0f)
                                .m_252939_(nm, v[i][0], v[i][1], v[i][2])
                                .m_5752_();
                    }
                }
            }
        }
        // Ends the batch and draws all quads in one call, then pops the pose pushed above.
        tess.m_85914_();
        ps.m_85849_();
        RenderSystem.enableCull();
    }
    /**
     * Draws the body as a box of half-size size with a cross-shaped cube-map texture. A shader
     * pack being active, or a missing photoreal shader, sends it through the game's entity buffer
     * unlit. Otherwise each face gets one baked colour from litColor at its face normal.
     */
    private static void renderCubePlanet(PoseStack ps, Matrix4f viewMatrix,
                                         double relX, double relY, double relZ,
                                         float size, WorldPlanet planet,
                                         Vector3f globalLight, float rotAngle,
                                         float eclipseShadow,
                                         Vector3f sunTint, Vector3f camViewDir) {
        ShaderInstance shader = ClientShaderRegistry.getPlanetPhotorealShader();
        // The shader-pack check runs by reflection on every cube draw.
        boolean shaderPackActive = isShaderPackInUse();
        boolean useFallback = shaderPackActive || (shader == null);
        if (!useFallback) {
            RenderSystem.setShader(() -> shader);
            passStandardUniforms(shader, viewMatrix, globalLight, relX, relY, relZ, planet, eclipseShadow);
        }
        ps.m_85836_();
        ps.m_85837_(relX, relY, relZ);
        if (planet.tiltX != 0) ps.m_252781_(Axis.f_252529_.m_252977_(planet.tiltX));
        if (planet.tiltY != 0) ps.m_252781_(Axis.f_252403_.m_252977_(planet.tiltY));
        if (rotAngle  != 0)    ps.m_252781_(Axis.f_252436_.m_252977_(rotAngle));

        Matrix4f m  = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();
        // Cube-map UV layout: 4 columns by 3 rows
        float w0 = 0f, w1 = 0.25f, w2 = 0.50f, w3 = 0.75f, w4 = 1.0f;
        // Column and row edges of a 4×3 grid. +Z is the centre cell. +X and −Z follow to its
        // right, −X is at its left, +Y is above it and −Y below it.
        float h0 = 0f, h1 = 0.333333f, h2 = 0.666666f, h3 = 1.0f;

        // The fallback draws through a render type on the game's buffer source, which brings its
        // own shader, so no shader is set on this path.
        if (useFallback) {
            Minecraft mc = Minecraft.m_91087_();
            MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
            VertexConsumer builder = bufferSource.m_6299_(
                    RenderType.m_110458_(planet.texture));
            // Packed light 0xF000F0 is used in either case, so fallback faces draw at full
            // brightness with no per-face shading.
            int light = planet.emissive ? 0xF000F0 : 0xF000F0;
            // Faces are written in the order +Z, +X, −Z, −X, +Y, −Y, four corners each, with the
            // matching face normal.
            buildVertex(builder, m, nm, -size, -size,  size, w1, h2,  0,0,1, light);
            buildVertex(builder, m, nm,  size, -size,  size, w2, h2,  0,0,1, light);
            buildVertex(builder, m, nm,  size,  size,  size, w2, h1,  0,0,1, light);
            buildVertex(builder, m, nm, -size,  size,  size, w1, h1,  0,0,1, light);
            buildVertex(builder, m, nm,  size, -size,  size, w2, h2,  1,0,0, light);
            buildVertex(builder, m, nm,  size, -size, -size, w3, h2,  1,0,0, light);
            buildVertex(builder, m, nm,  size,  size, -size, w3, h1,  1,0,0, light);
            buildVertex(builder, m, nm,  size,  size,  size, w2, h1,  1,0,0, light);
            buildVertex(builder, m, nm,  size, -size, -size, w3, h2,  0,0,-1, light);
            buildVertex(builder, m, nm, -size, -size, -size, w4, h2,  0,0,-1, light);
            buildVertex(builder, m, nm, -size,  size, -size, w4, h1,  0,0,-1, light);
            buildVertex(builder, m, nm,  size,  size, -size, w3, h1,  0,0,-1, light);
            buildVertex(builder, m, nm, -size, -size, -size, w0, h2, -1,0,0, light);
            buildVertex(builder, m, nm, -size, -size,  size, w1, h2, -1,0,0, light);
            buildVertex(builder, m, nm, -size,  size,  size, w1, h1, -1,0,0, light);
            buildVertex(builder, m, nm, -size,  size, -size, w0, h1, -1,0,0, light);
            buildVertex(builder, m, nm, -size,  size,  size, w1, h1,  0,1,0, light);
            buildVertex(builder, m, nm,  size,  size,  size, w2, h1,  0,1,0, light);
            buildVertex(builder, m, nm,  size,  size, -size, w2, h0,  0,1,0, light);
            buildVertex(builder, m, nm, -size,  size, -size, w1, h0,  0,1,0, light);
            buildVertex(builder, m, nm, -size, -size, -size, w1, h3,  0,-1,0, light);
            buildVertex(builder, m, nm,  size, -size, -size, w2, h3,  0,-1,0, light);
            buildVertex(builder, m, nm,  size, -size,  size, w2, h2,  0,-1,0, light);
            buildVertex(builder, m, nm, -size, -size,  size, w1, h2,  0,-1,0, light);
            // Flushes the buffer source so the box draws now, before the atmosphere and rings are
            // blended on top.
            bufferSource.m_109911_();
        } else {
            RenderSystem.setShaderTexture(0, planet.texture);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableCull();
            Vector3f ll = new Vector3f(globalLight);
            ll.rotateX((float) Math.toRadians(-planet.tiltX));
            ll.rotateZ((float) Math.toRadians(-planet.tiltY));
            ll.rotateY((float) Math.toRadians(-rotAngle));
            Vector3f lv = new Vector3f(camViewDir);
            lv.rotateX((float) Math.toRadians(-planet.tiltX));
            lv.rotateZ((float) Math.toRadians(-planet.tiltY));
            lv.rotateY((float) Math.toRadians(-rotAngle));
            // Face normals in the same order as the quads written below: +Z, +X, −Z, −X, +Y, −Y.
            float[] fnx = {0, 1, 0,-1, 0, 0};
            float[] fny = {0, 0, 0, 0, 1,-1};
            float[] fnz = {1, 0,-1, 0, 0, 0};
            float[][] fRGB = new float[6][3];
            float[] col = new float[3];
            // One colour per face, so each face shades flat, unlike the per-vertex shading of the
            // sphere.
            for (int f = 0; f < 6; f++) {
                if (planet.emissive) {
                    fRGB[f][0] = fRGB[f][1] = fRGB[f][2] = 1.0f;
                } else {
                    litColor(fnx[f], fny[f], fnz[f],
                            ll.x(), ll.y(), ll.z(),
                            lv.x(), lv.y(), lv.z(),
                            eclipseShadow, sunTint, col);
                    fRGB[f][0] = col[0]; fRGB[f][1] = col[1]; fRGB[f][2] = col[2];
                }
            }

            Tesselator tess = Tesselator.m_85913_();
            BufferBuilder buf = tess.m_85915_();
            buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85822_);
            // Each group of four vertices takes its colour from the fRGB row of the same face
            // index.
            buf.m_252986_(m,-size,-size, size).m_7421_(w1,h2).m_85950_(fRGB[0][0],fRGB[0][1],fRGB[0][2],1f).m_252939_(nm, 0,0,1).m_5752_();
            buf.m_252986_(m, size,-size, size).m_7421_(w2,h2).m_85950_(fRGB[0][0],fRGB[0][1],fRGB[0][2],1f).m_252939_(nm, 0,0,1).m_5752_();
            buf.m_252986_(m, size, size, size).m_7421_(w2,h1).m_85950_(fRGB[0][0],fRGB[0][1],fRGB[0][2],1f).m_252939_(nm, 0,0,1).m_5752_();
            buf.m_252986_(m,-size, size, size).m_7421_(w1,h1).m_85950_(fRGB[0][0],fRGB[0][1],fRGB[0][2],1f).m_252939_(nm, 0,0,1).m_5752_();
            buf.m_252986_(m, size,-size, size).m_7421_(w2,h2).m_85950_(fRGB[1][0],fRGB[1][1],fRGB[1][2],1f).m_252939_(nm, 1,0,0).m_5752_();
            buf.m_252986_(m, size,-size,-size).m_7421_(w3,h2).m_85950_(fRGB[1][0],fRGB[1][1],fRGB[1][2],1f).m_252939_(nm, 1,0,0).m_5752_();
            buf.m_252986_(m, size, size,-size).m_7421_(w3,h1).m_85950_(fRGB[1][0],fRGB[1][1],fRGB[1][2],1f).m_252939_(nm, 1,0,0).m_5752_();
            buf.m_252986_(m, size, size, size).m_7421_(w2,h1).m_85950_(fRGB[1][0],fRGB[1][1],fRGB[1][2],1f).m_252939_(nm, 1,0,0).m_5752_();
            buf.m_252986_(m, size,-size,-size).m_7421_(w3,h2).m_85950_(fRGB[2][0],fRGB[2][1],fRGB[2][2],1f).m_252939_(nm, 0,0,-1).m_5752_();
            buf.m_252986_(m,-size,-size,-size).m_7421_(w4,h2).m_85950_(fRGB[2][0],fRGB[2][1],fRGB[2][2],1f).m_252939_(nm, 0,0,-1).m_5752_();
            buf.m_252986_(m,-size, size,-size).m_7421_(w4,h1).m_85950_(fRGB[2][0],fRGB[2][1],fRGB[2][2],1f).m_252939_(nm, 0,0,-1).m_5752_();
            buf.m_252986_(m, size, size,-size).m_7421_(w3,h1).m_85950_(fRGB[2][0],fRGB[2][1],fRGB[2][2],1f).m_252939_(nm, 0,0,-1).m_5752_();
            buf.m_252986_(m,-size,-size,-size).m_7421_(w0,h2).m_85950_(fRGB[3][0],fRGB[3][1],fRGB[3][2],1f).m_252939_(nm,-1,0,0).m_5752_();
            buf.m_252986_(m,-size,-size, size).m_7421_(w1,h2).m_85950_(fRGB[3][0],fRGB[3][1],fRGB[3][2],1f).m_252939_(nm,-1,0,0).m_5752_();
            buf.m_252986_(m,-size, size, size).m_7421_(w1,h1).m_85950_(fRGB[3][0],fRGB[3][1],fRGB[3][2],1f).m_252939_(nm,-1,0,0).m_5752_();
            buf.m_252986_(m,-size, size,-size).m_7421_(w0,h1).m_85950_(fRGB[3][0],fRGB[3][1],fRGB[3][2],1f).m_252939_(nm,-1,0,0).m_5752_();
            buf.m_252986_(m,-size, size, size).m_7421_(w1,h1).m_85950_(fRGB[4][0],fRGB[4][1],fRGB[4][2],1f).m_252939_(nm, 0,1,0).m_5752_();
            buf.m_252986_(m, size, size, size).m_7421_(w2,h1).m_85950_(fRGB[4][0],fRGB[4][1],fRGB[4][2],1f).m_252939_(nm, 0,1,0).m_5752_();
            buf.m_252986_(m, size, size,-size).m_7421_(w2,h0).m_85950_(fRGB[4][0],fRGB[4][1],fRGB[4][2],1f).m_252939_(nm, 0,1,0).m_5752_();
            buf.m_252986_(m,-size, size,-size).m_7421_(w1,h0).m_85950_(fRGB[4][0],fRGB[4][1],fRGB[4][2],1f).m_252939_(nm, 0,1,0).m_5752_();
            buf.m_252986_(m,-size,-size,-size).m_7421_(w1,h3).m_85950_(fRGB[5][0],fRGB[5][1],fRGB[5][2],1f).m_252939_(nm, 0,-1,0).m_5752_();
            buf.m_252986_(m, size,-size,-size).m_7421_(w2,h3).m_85950_(fRGB[5][0],fRGB[5][1],fRGB[5][2],1f).m_252939_(nm, 0,-1,0).m_5752_();
            buf.m_252986_(m, size,-size, size).m_7421_(w2,h2).m_85950_(fRGB[5][0],fRGB[5][1],fRGB[5][2],1f).m_252939_(nm, 0,-1,0).m_5752_();
            buf.m_252986_(m,-size,-size, size).m_7421_(w1,h2).m_85950_(fRGB[5][0],fRGB[5][1],fRGB[5][2],1f).m_252939_(nm, 0,-1,0).m_5752_();
            tess.m_85914_();
        }
        ps.m_85849_();
    }
    /**
     * Draws a glow as nested cube shells, each slightly larger than the body, blended additively.
     * Separate passes give Rayleigh blue, sunward Mie haze, warm terminator light, a night glow
     * and a red eclipse ring. light is in the body frame, and viewDir is used as passed.
     */
    private static void renderAtmosphere(PoseStack ps,
                                         double relX, double relY, double relZ,
                                         float size, WorldPlanet planet,
                                         Vector3f light, Vector3f viewDir,
                                         float rotAngle, float eclipseShadow) {
        int ac = planet.atmosphereColor;
        // Alpha scales every pass. The colour is split into a blue-heavy Rayleigh tint, a
        // near-neutral Mie tint, a warm red-orange and a dim blue night colour.
        float baseA = ((ac >> 24) & 0xFF) / 255f;
        float r = ((ac >> 16) & 0xFF) / 255f;
        float g = ((ac >>  8) & 0xFF) / 255f;
        float b =  (ac        & 0xFF) / 255f;
        float rRay = r * 0.62f,  gRay = g * 0.85f,  bRay = Math.min(1f, b * 1.35f);
        float rMie = Math.min(1f, r * 1.00f),  gMie = Math.min(1f, g * 0.97f),  bMie = Math.min(1f, b * 0.92f);
        float rWarm = Math.min(1f, r * 1.45f), gWarm = g * 0.72f, bWarm = b * 0.28f;
        float rNight = r  * 0.22f, gNight = g  * 0.40f, bNight = Math.min(1f, b * 1.55f);

        // GL source alpha with factor one makes the shells additive, so overlapping shells
        // brighten and their order does not matter.
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(770, 1);
        RenderSystem.disableCull();
        ps.m_85836_();
        ps.m_85837_(relX, relY, relZ);
        if (planet.tiltX != 0) ps.m_252781_(Axis.f_252529_.m_252977_(planet.tiltX));
        if (planet.tiltY != 0) ps.m_252781_(Axis.f_252403_.m_252977_(planet.tiltY));
        if (rotAngle  != 0)    ps.m_252781_(Axis.f_252436_.m_252977_(rotAngle));
        Matrix4f m = ps.m_85850_().m_252922_();
        Tesselator tess = Tesselator.m_85913_();
        float thick = planet.atmosphereThickness;
        float eS    = eclipseShadow;
        float[] fNx = {0, 1, 0,-1, 0, 0};
        float[] fNy = {0, 0, 0, 0, 1,-1};
        float[] fNz = {1, 0,-1, 0, 0, 0};
        // Per-face values are computed once and reused by every shell. Faces follow emitAtmFace's
        // order.
        float[] faceNdL = new float[6];
        float[] limbBoost = new float[6];
        float[] mieBoost  = new float[6];
        for (int f = 0; f < 6; f++) {
            float dot = fNx[f]*light.x() + fNy[f]*light.y() + fNz[f]*light.z();
            // Faces away from the light keep at least 0.03 before the eclipse factor. An eclipse
            // shadow of 0 therefore removes the Rayleigh shells entirely.
            faceNdL[f] = Math.max(0.03f, dot * 0.5f + 0.5f) * eS;
            float ndv  = Math.abs(fNx[f]*viewDir.x() + fNy[f]*viewDir.y() + fNz[f]*viewDir.z());
            // Faces seen edge-on get up to 1.65 times the alpha, from 1 + 1 × 0.65 when ndv is 0.
            limbBoost[f] = 1f + (float)Math.pow(Math.max(0f, 1f - ndv), 2.5) * 0.65f;
            float sunFacing = Math.max(0f, dot);
            float camFacing = Math.max(0f, -(fNx[f]*viewDir.x() + fNy[f]*viewDir.y() + fNz[f]*viewDir.z()));
            // Mie haze needs a face that looks toward both the light and the camera, so it peaks
            // where light comes from behind the body.
            mieBoost[f] = sunFacing * camFacing;
        }
        // Rayleigh shells with exponential density falloff
        int layers = ATM_RAYLEIGH_LAYERS;
        // Shells step out to the full thickness, and density falls exponentially over 18% of it.
        // Example: thickness 0.5 gives a scale height of 0.09. Shell 1 at t = 0.05 gets
        // exp(−0.556) × 1.25 ≈ 0.72, and the outer shell is nearly 0.
        for (int i = 1; i <= layers; i++) {
            float t  = (float) i / layers;
            float as = size + size * thick * t;
            float scaleHeight = thick * 0.18f;
            float expFalloff  = (float) Math.exp(-t / scaleHeight) * 1.25f;
            expFalloff = Math.min(expFalloff, 0.95f);
            BufferBuilder buf = tess.m_85915_();
            buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int f = 0; f < 6; f++) {
                float fa = baseA * faceNdL[f] * expFalloff * limbBoost[f];
                emitAtmFace(buf, m, f, as, rRay, gRay, bRay, fa);
            }
            tess.m_85914_();
        }
        // Mie forward-scattering shells
        int mieLayers = ATM_MIE_LAYERS;
        // Mie shells only reach half the thickness. (1 − t)^1.8 reaches 0 at the last shell, so
        // the seventh shell adds nothing.
        for (int i = 1; i <= mieLayers; i++) {
            float t  = (float) i / mieLayers;
            float as = size + size * thick * t * 0.5f;
            float falloff = (float) Math.pow(1f - t, 1.8f) * 0.55f;
            BufferBuilder buf = tess.m_85915_();
            buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int f = 0; f < 6; f++) {
                float fa = baseA * mieBoost[f] * falloff * 0.50f * eS;
                emitAtmFace(buf, m, f, as, rMie, gMie, bMie, fa);
            }
            tess.m_85914_();
        }
        // Warm glow along the terminator
        int termLayers = ATM_TERM_LAYERS;
        // Shells reach three quarters of the thickness. A face glows only while its light
        // component is under 0.4 in size, cubed. A face edge-on to the light gets full strength
        // and a face straight at it gets none.
        for (int i = 1; i <= termLayers; i++) {
            float t  = (float) i / termLayers;
            float as = size + size * thick * t * 0.75f;
            float falloff = (float) Math.pow(1f - t, 1.4f) * 0.65f;
            BufferBuilder buf = tess.m_85915_();
            buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int f = 0; f < 6; f++) {
                float dot = fNx[f]*light.x() + fNy[f]*light.y() + fNz[f]*light.z();
                float terminatorStr = Math.max(0f, 1f - Math.abs(dot) / 0.40f);
                terminatorStr = terminatorStr * terminatorStr * terminatorStr;
                float a = baseA * terminatorStr * falloff * 0.75f * eS;
                emitAtmFace(buf, m, f, as, rWarm, gWarm, bWarm, a);
            }
            tess.m_85914_();
        }
        // Faint night-side glow
        float as = size + size * thick * 0.35f;
        // One shell at 35% of the thickness on faces turned from the light. An eclipse raises it
        // by up to 35%.
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (int f = 0; f < 6; f++) {
            float dot  = fNx[f]*light.x() + fNy[f]*light.y() + fNz[f]*light.z();
            float nightF = Math.max(0f, -dot);
            float eclipseBoost = 1f + (1f - eS) * 0.35f;
            float a = baseA * nightF * 0.09f * eclipseBoost;
            emitAtmFace(buf, m, f, as, rNight, gNight, bNight, a);
        }
        tess.m_85914_();
        // Reddish ring of refracted light during an eclipse
        if (eS < 0.98f) {
            float eclipseIntensity = 1f - eS;
            float as1 = size + size * thick * 0.30f;
            BufferBuilder buf1 = tess.m_85915_();
            buf1.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int f = 0; f < 6; f++) {
                float dot  = fNx[f]*light.x() + fNy[f]*light.y() + fNz[f]*light.z();
                float litF = Math.max(0f, dot * 0.5f + 0.5f);
                float a    = baseA * litF * eclipseIntensity * 0.30f;
                emitAtmFace(buf1, m, f, as1, 1.0f, 0.25f, 0.05f, a);
            }
            tess.m_85914_();
        }
        RenderSystem.enableCull();
        ps.m_85849_();
    }

    /**
     * Writes one axis-aligned square face of a cube of half-extent as, in one flat colour. Faces 0
     * to 5 are +Z, +X, −Z, −X, +Y and −Y, matching the normal tables of its callers.
     */
    private static void emitAtmFace(BufferBuilder buf, Matrix4f m,
                                    int face, float as, float r, float g, float b, float a) {
        switch (face) {
            case 0 -> {
                buf.m_252986_(m,-as,-as, as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m, as,-as, as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m, as, as, as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m,-as, as, as).m_85950_(r,g,b,a).m_5752_();
            }
            case 1 -> {
                buf.m_252986_(m, as,-as, as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m, as,-as,-as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m, as, as,-as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m, as, as, as).m_85950_(r,g,b,a).m_5752_();
            }
            case 2 -> {
                buf.m_252986_(m, as,-as,-as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m,-as,-as,-as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m,-as, as,-as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m, as, as,-as).m_85950_(r,g,b,a).m_5752_();
            }
            case 3 -> {
                buf.m_252986_(m,-as,-as,-as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m,-as,-as, as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m,-as, as, as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m,-as, as,-as).m_85950_(r,g,b,a).m_5752_();
            }
            case 4 -> {
                buf.m_252986_(m,-as, as, as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m, as, as, as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m, as, as,-as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m,-as, as,-as).m_85950_(r,g,b,a).m_5752_();
            }
            case 5 -> {
                buf.m_252986_(m,-as,-as,-as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m, as,-as,-as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m, as,-as, as).m_85950_(r,g,b,a).m_5752_();
                buf.m_252986_(m,-as,-as, as).m_85950_(r,g,b,a).m_5752_();
            }
        }
    }
    /**
     * Draws the glow of an emissive body as camera-facing shapes with additive blending: five
     * bloom discs of growing size and falling alpha, turning coronal streaks, and two sets of
     * turning spikes.
     */
    private static void renderEmissiveEffects(PoseStack ps, Camera camera,
                                              double relX, double relY, double relZ,
                                              float size, WorldPlanet planet) {
        long t = System.currentTimeMillis();
        // Slow sine pulses of 1.8%, 1% and 0.6% in size. Their periods are about 3.3 s, 4.9 s and
        // 8.2 s (2π × 520, 780 and 1300 ms), out of phase so the glow never repeats cleanly.
        float pulse  = 1f + 0.018f * (float) Math.sin(t / 520.0);
        float pulse2 = 1f + 0.010f * (float) Math.sin(t / 780.0 + 1.4);
        float pulse3 = 1f + 0.006f * (float) Math.sin(t / 1300.0 + 2.8);

        int col = planet.glowColor;
        float gr = ((col >> 16) & 0xFF) / 255f;
        float gg = ((col >>  8) & 0xFF) / 255f;
        float gb = ( col        & 0xFF) / 255f;
        // The core is the glow colour blended toward white. Example: glow (1, 0.5, 0) gives a core
        // of (1, 0.675, 0.25).
        float cr = Math.min(1f, gr * 0.60f + 0.40f);
        float cg = Math.min(1f, gg * 0.65f + 0.35f);
        float cb = Math.min(1f, gb * 0.75f + 0.25f);
        float chromR = Math.min(1f, gr * 1.15f);
        float chromG = gg * 0.90f;
        float chromB = gb * 0.65f;
        float hr = Math.min(1f, gr * 1.12f);
        float hg = gg * 0.82f;
        float hb = gb * 0.48f;
        float zr = Math.min(1f, gr * 1.05f);
        float zg = gg * 0.75f;
        float zb = gb * 0.35f;

        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(770, 1);
        RenderSystem.disableCull();
        // Disc radii are 2, 4.5 and 8 times the size, then 8 and 18 times glowRadius. Centre
        // alphas fall from 0.82 to 0.03, so the outer halos only tint the sky.
        renderBloomPass(ps, camera, relX, relY, relZ, size, cr, cg, cb, 2.0f * pulse, 0.82f, 96);
        renderBloomPass(ps, camera, relX, relY, relZ, size, chromR, chromG, chromB, 4.5f * pulse, 0.38f, 128);
        renderBloomPass(ps, camera, relX, relY, relZ, size, gr, gg, gb, 8.0f * pulse2, 0.20f, 128);
        renderBloomPass(ps, camera, relX, relY, relZ, size, hr, hg, hb, planet.glowRadius * 8f * pulse2, 0.085f, 112);
        renderBloomPass(ps, camera, relX, relY, relZ, size, zr, zg, zb, planet.glowRadius * 18f * pulse3, 0.030f, 96);
        renderCoronalStreaks(ps, camera, relX, relY, relZ, size, planet);
        renderDiffractionSpikes(ps, camera, relX, relY, relZ, size, col);
    }
    // Camera-facing radial fan fading from centreAlpha to transparent at the rim
    private static void renderBloomPass(PoseStack ps, Camera camera,
                                        double relX, double relY, double relZ,
                                        float size, float r, float g, float b,
                                        float scaleMod, float centreAlpha, int segs) {
        // Draws one disc as segs separate triangles from the centre. The centre vertices carry
        // centreAlpha and the rim vertices alpha 0, so interpolation fades the disc to nothing at
        // radius size × scaleMod.
        ps.m_85836_();
        ps.m_85837_(relX, relY, relZ);
        // Turning the pose by the camera rotation makes the XY plane of the disc face the viewer
        // from any direction.
        ps.m_252781_(camera.m_253121_());
        Matrix4f m = ps.m_85850_().m_252922_();
        float hs = size * scaleMod;
        RenderSystem.disableCull();
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        for (int i = 0; i < segs; i++) {
            float a1 = (float)(i       * Math.PI * 2 / segs);
            float a2 = (float)((i + 1) * Math.PI * 2 / segs);
            buf.m_252986_(m, 0, 0, 0).m_85950_(r, g, b, centreAlpha).m_5752_();
            float am = (a1 + a2) * 0.5f;
            buf.m_252986_(m, (float)Math.cos(a1)*hs, (float)Math.sin(a1)*hs, 0).m_85950_(r, g, b, 0f).m_5752_();
            buf.m_252986_(m, (float)Math.cos(a2)*hs, (float)Math.sin(a2)*hs, 0).m_85950_(r, g, b, 0f).m_5752_();
        }
        tess.m_85914_();
        // Re-enables culling on every call; each pass turns it off itself before drawing, so
        // every pass runs with culling off.
        RenderSystem.enableCull();
        ps.m_85849_();
    }
    private static void renderCoronalStreaks(PoseStack ps, Camera camera,
                                             double relX, double relY, double relZ,
                                             float size, WorldPlanet planet) {
        long t = System.currentTimeMillis();
        int col = planet.glowColor;
        float gr = ((col >> 16) & 0xFF) / 255f;
        float gg = ((col >>  8) & 0xFF) / 255f;
        float gb = ( col        & 0xFF) / 255f;
        float sr = Math.min(1f, gr * 1.08f);
        float sg = gg * 0.78f;
        float sb = gb * 0.45f;

        ps.m_85836_();
        ps.m_85837_(relX, relY, relZ);
        ps.m_252781_(camera.m_253121_());
        // One full turn every 600,000 ms, which is 10 minutes. The modulo wraps at exactly 360°,
        // so the turn has no jump.
        float rot = (float)((t % 600000L) / 600000.0 * 360.0);
        ps.m_252781_(Axis.f_252403_.m_252977_(rot));

        Matrix4f m = ps.m_85850_().m_252922_();
        RenderSystem.disableCull();
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        // Five fixed streaks. Each array index gives one streak's angle in degrees, its length and
        // width as multiples of size, and its base alpha.
        float[] angles  = { 23f, 67f, 134f, 211f, 298f };
        float[] lengths = { 4.5f, 3.2f, 5.0f, 3.8f, 4.1f };
        float[] widths  = { 0.25f, 0.18f, 0.30f, 0.20f, 0.22f };
        float[] alphas  = { 0.055f, 0.040f, 0.065f, 0.045f, 0.050f };
        for (int i = 0; i < angles.length; i++) {
            float angRad = (float)Math.toRadians(angles[i]);
            float sx = (float)Math.cos(angRad);
            float sy = (float)Math.sin(angRad);
            float px = -sy, py = sx;
            float len = size * lengths[i];
            float w   = size * widths[i];
            float a   = alphas[i];
            // A thin triangle: its base crosses the centre perpendicular to the streak and its tip
            // fades to alpha 0 at the streak length.
            buf.m_252986_(m, px * w, py * w, 0).m_85950_(sr, sg, sb, a).m_5752_();
            buf.m_252986_(m, sx * len, sy * len, 0).m_85950_(sr, sg, sb, 0f).m_5752_();
            buf.m_252986_(m, -px * w, -py * w, 0).m_85950_(sr, sg, sb, a).m_5752_();
        }
        tess.m_85914_();
        RenderSystem.enableCull();
        ps.m_85849_();
    }
    /**
     * Draws two spike sets around the body, in the body's glow colour with coloured tips. Four
     * spikes on the axes turn one way and four shorter diagonal spikes turn the other.
     */
    private static void renderDiffractionSpikes(PoseStack ps, Camera camera,
                                                double relX, double relY, double relZ,
                                                float size, int argb) {
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >>  8) & 0xFF) / 255f;
        float b =  (argb        & 0xFF) / 255f;
        long t  = System.currentTimeMillis();
        float streakLen = size * 12.5f;
        float streakW   = size * 0.110f;

        // Sets shader, additive blend and cull state itself, so the spikes draw correctly even
        // when called on their own.
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(770, 1);
        RenderSystem.disableCull();
        ps.m_85836_();
        ps.m_85837_(relX, relY, relZ);
        ps.m_252781_(camera.m_253121_());
        // One degree per second. Full turn every 360 s, which matches the modulo, so it wraps
        // without a jump.
        float rot1 = (float)((t % 360000) / 1000.0 * 1.0);
        ps.m_252781_(Axis.f_252403_.m_252977_(rot1));

        Matrix4f m1 = ps.m_85850_().m_252922_();
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        // Axis spike directions, with tips[i] giving the colour the matching spike fades toward.
        float[][] mainSpikes = { {1,0}, {-1,0}, {0,1}, {0,-1} };
        float[][] tips = { {1.0f,0.4f,0.1f}, {0.2f,0.5f,1.0f}, {1f,0.8f,0.2f}, {0.3f,0.3f,1.0f} };
        for (int i = 0; i < 4; i++) {
            float sx = mainSpikes[i][0], sy = mainSpikes[i][1];
            float px = -sy, py = sx;
            float tr = tips[i][0], tg = tips[i][1], tb2 = tips[i][2];
            // Each spike is two triangles. A wide bright one reaches the midpoint at 55% length
            // with alpha 0.3. A narrower one at 0.6 of the width reaches the full length, fading
            // to the tip colour at alpha 0.
            float mx = sx * streakLen * 0.55f, my = sy * streakLen * 0.55f;
            buf.m_252986_(m1, px * streakW, py * streakW, 0).m_85950_(r, g, b, 0.90f).m_5752_();
            buf.m_252986_(m1, mx, my, 0).m_85950_(r * 0.9f + tr * 0.1f, g * 0.9f + tg * 0.1f, b * 0.9f + tb2 * 0.1f, 0.30f).m_5752_();
            buf.m_252986_(m1, -px * streakW, -py * streakW, 0).m_85950_(r, g, b, 0.90f).m_5752_();
            buf.m_252986_(m1, px * (streakW * 0.60f), py * (streakW * 0.60f), 0).m_85950_(r * 0.7f + tr * 0.3f, g * 0.7f + tg * 0.3f, b * 0.7f + tb2 * 0.3f, 0.25f).m_5752_();
            buf.m_252986_(m1, sx * streakLen, sy * streakLen, 0).m_85950_(tr, tg, tb2, 0f).m_5752_();
            buf.m_252986_(m1, -px * (streakW * 0.60f), -py * (streakW * 0.60f), 0).m_85950_(r * 0.7f + tr * 0.3f, g * 0.7f + tg * 0.3f, b * 0.7f + tb2 * 0.3f, 0.25f).m_5752_();
        }
        tess.m_85914_();
        ps.m_85849_();
        ps.m_85836_();
        ps.m_85837_(relX, relY, relZ);
        ps.m_252781_(camera.m_253121_());
        // −0.75° per second, a full turn every 480 s, matching its modulo so it also wraps
        // smoothly.
        float rot2 = (float)((t % 480000) / 1000.0 * -0.75);
        ps.m_252781_(Axis.f_252403_.m_252977_(rot2));
        Matrix4f m2 = ps.m_85850_().m_252922_();
        buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        float diagLen = streakLen * 0.50f;
        float[][] diagSpikes = { {0.707f,0.707f}, {-0.707f,-0.707f}, {-0.707f,0.707f}, {0.707f,-0.707f} };
        float[][] diagTips   = { {1f,0.6f,0.15f}, {0.15f,0.4f,1f}, {0.9f,1f,0.3f}, {0.2f,0.2f,1f} };
        for (int i = 0; i < 4; i++) {
            float sx = diagSpikes[i][0], sy = diagSpikes[i][1];
            float px = -sy, py = sx;
            float tr = diagTips[i][0], tg = diagTips[i][1], tb2 = diagTips[i][2];
            // Diagonals are half the length and 0.7 of the width, and use one triangle each.
            float dw = streakW * 0.70f;
            buf.m_252986_(m2, px * dw, py * dw, 0).m_85950_(r, g, b, 0.78f).m_5752_();
            buf.m_252986_(m2, sx * diagLen, sy * diagLen, 0).m_85950_(tr, tg, tb2, 0f).m_5752_();
            buf.m_252986_(m2, -px * dw, -py * dw, 0).m_85950_(r, g, b, 0.78f).m_5752_();
        }
        tess.m_85914_();

        RenderSystem.enableCull();
        ps.m_85849_();
    }
    /**
     * Draws a flat annulus in the XZ plane of the tilted ring frame as 256 textured quads. Each
     * quad is coloured by where it lies relative to the light in that plane, with a darker sector
     * on the side away from the light.
     */
    private static void renderCircleRing(PoseStack ps, Camera camera,
                                         double relX, double relY, double relZ,
                                         float size, WorldPlanet planet,
                                         PlanetRing ring,
                                         Vector3f light, float planetRot,
                                         float eclipseShadow) {
        ps.m_85836_();
        ps.m_85837_(relX, relY, relZ);
        if (planet.tiltX != 0) ps.m_252781_(Axis.f_252529_.m_252977_(planet.tiltX));
        if (planet.tiltY != 0) ps.m_252781_(Axis.f_252403_.m_252977_(planet.tiltY));
        if (ring.tiltX != 0) ps.m_252781_(Axis.f_252529_.m_252977_(ring.tiltX));
        if (ring.tiltZ != 0) ps.m_252781_(Axis.f_252403_.m_252977_(ring.tiltZ));
        // The ring turns at rotationSpeed degrees per wall-clock second, wrapped to 0..360.
        if (ring.rotationSpeed != 0f) {
            float rr = (float)((System.currentTimeMillis() / 1000.0 * ring.rotationSpeed) % 360.0);
            ps.m_252781_(Axis.f_252436_.m_252977_(rr));
        }
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, ring.texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();

        Matrix4f m = ps.m_85850_().m_252922_();
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        // Radii are multiples of the body's half-size, so a ring with inner 1.2 starts just
        // outside the surface.
        float inner = size * ring.innerRadius;
        float outer = size * ring.outerRadius;
        int segs = 256;

        float lxz = (float) Math.sqrt(light.x()*light.x() + light.z()*light.z());
        // Azimuth of the light in the XZ plane. A light almost straight along Y has no azimuth, so
        // 0 is used.
        float sunAzimuth = lxz > 0.001f ? (float) Math.atan2(light.z(), light.x()) : 0f;

        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        for (int i = 0; i < segs; i++) {
            double a0 = 2 * Math.PI * i       / segs;
            double a1 = 2 * Math.PI * (i + 1) / segs;

            float ix0 = (float)(inner * Math.cos(a0));
            float iz0 = (float)(inner * Math.sin(a0));
            float ix1 = (float)(inner * Math.cos(a1));
            float iz1 = (float)(inner * Math.sin(a1));
            float ox0 = (float)(outer * Math.cos(a0));
            float oz0 = (float)(outer * Math.sin(a0));
            float ox1 = (float)(outer * Math.cos(a1));
            float oz1 = (float)(outer * Math.sin(a1));

            // Darken the segment lying in the planet's shadow (opposite the sun azimuth)
            double midA = (a0 + a1) * 0.5;
            float nx = (float) Math.cos(midA);
            float nz = (float) Math.sin(midA);
            float segAngle = (float) midA;
            float angleDiff = segAngle - sunAzimuth;
            while (angleDiff >  Math.PI) angleDiff -= 2f*(float)Math.PI;
            while (angleDiff < -Math.PI) angleDiff += 2f*(float)Math.PI;
            float antiSunDot = (float) Math.cos(angleDiff);
            // Zero until the segment is more than about 117° from the light azimuth (cos below
            // −0.45). It reaches 1 directly opposite the light.
            float shadowDepth = Math.max(0f, -antiSunDot - 0.45f) / 0.55f;
            float ringRadius = inner + (outer - inner) * 0.5f;
            float shadowConeHalfAngle = (float) Math.atan(size / Math.max(ringRadius, 0.001f));
            float penumbraWidth = 0.15f;
            // The penumbra is 0.15 of that range. Full shadow scales to 0.8 × 0.82 = 0.656, so
            // opposite the sun with no eclipse the brightness is multiplied by 0.344.
            float shadowMask = smootherstep(Math.min(1f, shadowDepth / penumbraWidth));
            shadowMask = shadowMask * 0.80f * 0.82f;
            float planetShadow = 1f - shadowMask * eclipseShadow;
            float dot = nx * light.x() + nz * light.z();
            float litBase = dot * 0.5f + 0.5f;
            litBase = smootherstep(litBase);
            // The sunward side reaches full brightness and the far side keeps the 0.2 floor.
            // Example opposite the sun: 0.2 × 0.344 ≈ 0.069 before the scatter boost.
            float brightness = AMBIENT_FLOOR + (1f - AMBIENT_FLOOR) * litBase * eclipseShadow;
            brightness *= planetShadow;
            float retroDot = -(nx * light.x() + nz * light.z());
            // The fourth power of the away-from-sun factor makes a narrow peak opposite the light.
            // There the brightness gains up to 1.9 times, so the example becomes about 0.131.
            float icePeak = Math.max(0f, retroDot);
            icePeak = icePeak * icePeak * icePeak * icePeak;
            float scatterBoost = 1f + icePeak * 0.90f * eclipseShadow;
            float tb = litBase * eclipseShadow * SUN_TINT_STR;
            float fr = Math.min(1f, brightness * scatterBoost * (1f - tb + tb * sSunTintR));
            float fg = Math.min(1f, brightness * scatterBoost * (1f - tb + tb * sSunTintG));
            float fb = Math.min(1f, brightness * scatterBoost * (1f - tb + tb * sSunTintB));
            // Rings of an emissive body are drawn white at full brightness.
            if (planet.emissive) fb = fg = fr = 1.0f;

            // u runs from 0 at the outer edge to 1 at the inner edge, and v runs once around the
            // ring across the 256 segments.
            float u0f = 0f, u1f = 1f;
            float v0f = (float) i       / segs;
            float v1f = (float)(i + 1)  / segs;

            buf.m_252986_(m, ox0, 0, oz0).m_7421_(u0f, v0f).m_85950_(fr,fg,fb,ring.opacity).m_5752_();
            buf.m_252986_(m, ox1, 0, oz1).m_7421_(u0f, v1f).m_85950_(fr,fg,fb,ring.opacity).m_5752_();
            buf.m_252986_(m, ix1, 0, iz1).m_7421_(u1f, v1f).m_85950_(fr,fg,fb,ring.opacity).m_5752_();
            buf.m_252986_(m, ix0, 0, iz0).m_7421_(u1f, v0f).m_85950_(fr,fg,fb,ring.opacity).m_5752_();
        }
        tess.m_85914_();
        RenderSystem.enableCull();
        ps.m_85849_();
    }
    /**
     * Draws a square ring as four trapezoids between an inner and an outer square in the XZ plane.
     * They are tilted and spun like the circle ring and coloured per vertex by emitRingQuad.
     */
    private static void renderSquareRing(PoseStack ps,
                                         double relX, double relY, double relZ,
                                         float size, WorldPlanet planet,
                                         PlanetRing ring,
                                         Vector3f light, float planetRot,
                                         float eclipseShadow) {
        ps.m_85836_();
        ps.m_85837_(relX, relY, relZ);
        if (planet.tiltX != 0) ps.m_252781_(Axis.f_252529_.m_252977_(planet.tiltX));
        if (planet.tiltY != 0) ps.m_252781_(Axis.f_252403_.m_252977_(planet.tiltY));
        if (ring.tiltX != 0) ps.m_252781_(Axis.f_252529_.m_252977_(ring.tiltX));
        if (ring.tiltZ != 0) ps.m_252781_(Axis.f_252403_.m_252977_(ring.tiltZ));
        if (ring.rotationSpeed != 0f) {
            float rr = (float)((System.currentTimeMillis() / 1000.0 * ring.rotationSpeed) % 360.0);
            ps.m_252781_(Axis.f_252436_.m_252977_(rr));
        }
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, ring.texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        Matrix4f m = ps.m_85850_().m_252922_();
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        // Half-extents of the squares: size × 2 × radius.
        float inner = size * 2.0f * ring.innerRadius;
        float outer = size * 2.0f * ring.outerRadius;
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // The quads in order are the −Z band, the +Z band, the −X band and the +X band. Each has
        // texture v running from outer to inner edge except the +Z band, whose v values are
        // flipped.
        emitRingQuad(buf, m, -outer,-outer, outer,-outer, inner,-inner, -inner,-inner, 0,0, 1,0, 1,1, 0,1, light, eclipseShadow, ring.opacity, planet.emissive);
        emitRingQuad(buf, m, -inner, inner, inner, inner, outer, outer, -outer, outer, 0,1, 1,1, 1,0, 0,0, light, eclipseShadow, ring.opacity, planet.emissive);
        emitRingQuad(buf, m, -outer,-outer, -inner,-inner, -inner, inner, -outer, outer, 0,0, 1,0, 1,1, 0,1, light, eclipseShadow, ring.opacity, planet.emissive);
        emitRingQuad(buf, m, inner,-inner, outer,-outer,  outer, outer,  inner, inner,   0,0, 1,0, 1,1, 0,1, light, eclipseShadow, ring.opacity, planet.emissive);
        tess.m_85914_();
        RenderSystem.enableCull();
        ps.m_85849_();
    }

    /**
     * Writes one ring quad. Each corner is coloured by the direction of its own XZ position
     * against the light, so a trapezoid shades across its width.
     */
    private static void emitRingQuad(BufferBuilder buf, Matrix4f m,
                                     float x0, float z0, float x1, float z1,
                                     float x2, float z2, float x3, float z3,
                                     float u0, float v0, float u1, float v1,
                                     float u2, float v2, float u3, float v3,
                                     Vector3f light, float eclipseShadow,
                                     float opacity, boolean emissive) {
        float[] xs = {x0, x1, x2, x3}, zs = {z0, z1, z2, z3};
        float[] us = {u0, u1, u2, u3}, vs = {v0, v1, v2, v3};
        for (int i = 0; i < 4; i++) {
            float fr, fg, fb;
            if (emissive) {
                fr = fg = fb = 1.0f;
            } else {
                float nx = xs[i], nz = zs[i];
                float len = (float) Math.sqrt(nx*nx + nz*nz);
                // A corner at the origin is left unnormalised, giving dot 0 and half lighting. The
                // ring quads never place a corner there while the inner radius is above 0.
                if (len > 0.001f) { nx /= len; nz /= len; }
                float dot = nx * light.x() + nz * light.z();
                float litB = smootherstep(dot * 0.5f + 0.5f);
                // Same brightness and tint rule as the circle ring, without its shadow sector or
                // scatter peak.
                float br = AMBIENT_FLOOR + (1f - AMBIENT_FLOOR) * litB * eclipseShadow;
                float tb = litB * eclipseShadow * SUN_TINT_STR;
                fr = Math.min(1f, br * (1f - tb + tb * sSunTintR));
                fg = Math.min(1f, br * (1f - tb + tb * sSunTintG));
                fb = Math.min(1f, br * (1f - tb + tb * sSunTintB));
            }
            buf.m_252986_(m, xs[i], 0, zs[i]).m_7421_(us[i], vs[i]).m_85950_(fr, fg, fb, opacity).m_5752_();
        }
    }

    // Unit-sphere point for polar angle theta and azimuth phi
    private static float[] sphV(double theta, double phi) {
        // Polar angle measured from +Y, so theta 0 gives the top pole (0, 1, 0) and theta π the
        // bottom pole.
        return new float[]{
                (float)(Math.sin(theta) * Math.cos(phi)),
                (float) Math.cos(theta),
                (float)(Math.sin(theta) * Math.sin(phi))
        };
    }
    /**
     * Fills only the uniforms that the shader declares, because each lookup may return null. Sun
     * direction and body centre are taken into view space by the pose matrix that render received.
     */
    private static void passStandardUniforms(ShaderInstance shader, Matrix4f viewMatrix,
                                             Vector3f globalLight,
                                             double relX, double relY, double relZ,
                                             WorldPlanet planet, float eclipseShadow) {
        // The light is a direction, so the matrix's translation is ignored. The body centre below
        // is a position and does take it.
        if (shader.m_173348_("SunDir") != null) {
            Vector3f vL = new Vector3f(globalLight);
            viewMatrix.transformDirection(vL);
            shader.m_173348_("SunDir").m_5889_(vL.x(), vL.y(), vL.z());
        }
        if (shader.m_173348_("PlanetCenter") != null) {
            Vector3f center = new Vector3f((float)relX, (float)relY, (float)relZ);
            viewMatrix.transformPosition(center);
            shader.m_173348_("PlanetCenter").m_5889_(center.x(), center.y(), center.z());
        }
        if (shader.m_173348_("AtmosphereColor") != null) {
            int ac = planet.atmosphereColor;
            shader.m_173348_("AtmosphereColor").m_5889_(
                    ((ac >> 16) & 0xFF) / 255f,
                    ((ac >>  8) & 0xFF) / 255f,
                    ( ac        & 0xFF) / 255f);
        }
        // The shader sees the same 0.34 floor on eclipse shadow as litColor uses.
        float shaderShadow = Math.max(SHADOW_TEXTURE_FLOOR, eclipseShadow);
        if (shader.m_173348_("EclipseShadow") != null)
            shader.m_173348_("EclipseShadow").m_5985_(shaderShadow);
        // Seconds from the millisecond clock modulo 1,000,000, so Time counts up to 1000 then
        // restarts at 0.
        if (shader.m_173348_("Time") != null)
            shader.m_173348_("Time").m_5985_((System.currentTimeMillis() % 1_000_000L) / 1000.0f);
        if (shader.m_173348_("SunTint") != null)
            shader.m_173348_("SunTint").m_5889_(sSunTintR, sSunTintG, sSunTintB);
        // Passes the larger of the two floors, which is 0.34.
        if (shader.m_173348_("AmbientFloor") != null)
            shader.m_173348_("AmbientFloor").m_5985_(Math.max(AMBIENT_FLOOR, SHADOW_TEXTURE_FLOOR));
    }

    // Detects an active Iris shader pack via reflection, without a hard dependency
    private static boolean isShaderPackInUse() {
        // Any failure returns false: a missing class, a missing method or an invoke error. The
        // cube then draws with the photoreal shader if one exists.
        try {
            Class<?> irisApi = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = irisApi.getMethod("getInstance").invoke(null);
            return (Boolean) irisApi.getMethod("isShaderPackInUse").invoke(instance);
        } catch (Exception e) { return false; }
    }

    private static void buildVertex(VertexConsumer builder, Matrix4f m, Matrix3f nm,
                                    float x, float y, float z,
                                    float u, float v,
                                    float nx, float ny, float nz,
                                    int light) {
        // Writes one fallback vertex: white colour, texture coordinates, the default overlay
        // value, the packed light and the face normal through the normal matrix.
        builder.m_252986_(m, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(nm, nx, ny, nz)
                .m_5752_();
    }
}
