/*
 * Draws a procedurally generated black hole at a world position: a black horizon body surrounded
 * by a glowing disk, dust, sparks, photon loops and lensed arches, all as colored geometry built
 * in batches. render measures the object's angular size and picks a detail band from it. It
 * fetches or builds a Mesh from the static cache, places and orients the pose (distance scaling,
 * tilt, time-based spin), then draws each layer in a fixed order and restores render state at the
 * end. buildMesh derives every mesh from a seeded Random and seed-driven sine noise, so equal
 * cache keys always give identical geometry. The draw helpers expand each stored cell, beam or
 * spark into quads or triangles: tubes and octahedra in sphere mode, boxes and cubes in cube mode.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.client.CosmicRenderMath;

import org.joml.Matrix4f;

/**
 * Builds and draws black hole meshes in two visual families:
 *
 * - Sphere mode: round accretion disk, photon ring and lensed arches above
 *   and below the horizon, drawn as tubes around a black sphere.
 *
 * - Cube mode: superellipse disk envelope and photon shells, drawn as boxes
 *   around a black cube.
 *
 * Meshes are cached per scale, seed, color, mode and quality.
 */
public final class BlackHoleGeometryRenderer {
    /**
     * Meshes are read-only after building and reused every frame. The map is never trimmed one
     * entry at a time; render clears it whole once it holds more than MAX_CACHE_ENTRIES.
     */
    private static final Map<String, Mesh> CACHE = new ConcurrentHashMap<>();
    private static final int MAX_CACHE_ENTRIES = 24;
    private static final float TWO_PI = (float) (Math.PI * 2.0);

    private BlackHoleGeometryRenderer() {}

    public static void render(PoseStack poseStack, Vec3 camera,
                              double x, double y, double z,
                              float visualScale, float tiltX, float tiltZ, float yaw, float spin,
                              int meshSeed, int primaryColorRgb, boolean sphereMode,
                              int quality, boolean bestMode, float brightness, float photonRingBrightness) {
        // The camera-relative offset serves both as the translation applied to the pose and as the
        // basis for the distance used for culling and detail.
        double dx = x - camera.f_82479_;
        double dy = y - camera.f_82480_;
        double dz = z - camera.f_82481_;
        double actualDistance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Non-finite positions, and an object sitting on the camera, are skipped before any render
        // state changes, so these early returns leave nothing to restore.
        if (!Double.isFinite(actualDistance) || actualDistance < 0.01D) return;

        // Uses the same ratio as buildMesh, so the horizon drawn here matches the radii baked into
        // the mesh.
        float eventHorizon = visualScale * 0.34F;
        float outerDisk = visualScale * 7.70F;
        // Angular size in degrees of outerDisk as seen from the camera; distance is floored at 1
        // so very close objects don't inflate it. Example: visualScale 10 at distance 1000 gives
        // outerDisk 77 and 2·atan(0.077) ≈ 8.8 degrees, which chooseDetail puts in band 1.
        float projectedDiameter = (float) Math.toDegrees(2.0D * Math.atan(outerDisk / Math.max(1.0D, actualDistance)));
        if (projectedDiameter < 0.006F) return;

        // Clamped before it enters the cache key, so out-of-range values reuse the entries for 0
        // or 3 instead of creating new ones.
        quality = clampInt(quality, 0, 3);
        // Detail changes with distance from frame to frame, so it stays out of the key and only
        // thins what is drawn.
        int detail = chooseDetail(projectedDiameter, quality);
        String key = cacheKey(visualScale, meshSeed, primaryColorRgb, sphereMode, quality);
        // Copied into a final local because quality was reassigned above, and the lambda needs an
        // effectively final value.
        final int cacheQuality = quality;
        Mesh mesh = CACHE.computeIfAbsent(key, ignored -> buildMesh(visualScale, meshSeed, primaryColorRgb, sphereMode, cacheQuality));
        // Overflow drops every entry at once. The mesh fetched above is still used for this frame,
        // and later frames rebuild on demand.
        if (CACHE.size() > MAX_CACHE_ENTRIES) CACHE.clear();

        // Wall-clock seconds wrapped into 0 to 20,000 so the float keeps sub-second precision;
        // spin is tied to real time, not to any game clock.
        float gameplayTime = (System.currentTimeMillis() % 20_000_000L) / 1000.0F;
        // spinAngle grows by 2·spin per second on top of the static yaw, in the same angle unit as
        // yaw and the tilts; spin 15 adds 30 per second.
        float spinAngle = yaw + gameplayTime * spin * 2.0F;

        // Distant objects are pulled toward the camera along the same line. When the factor is
        // below 1 the model shrinks by the same factor, so offset and size scale together and the
        // apparent size matches the true distance.
        double placementScale = CosmicRenderMath.placementScale(actualDistance);
        // Balanced by the pop near the end; every draw in between relies on this local transform.
        poseStack.m_85836_();
        poseStack.m_85837_(dx * placementScale, dy * placementScale, dz * placementScale);
        if (placementScale < 1.0D) poseStack.m_85841_((float) placementScale, (float) placementScale, (float) placementScale);
        // Spin is pushed last, so it acts on the vertices first and the disk spins about its own
        // axis before being tilted; changing the order changes the visible motion.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(tiltX));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(tiltZ));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spinAngle));

        // Order matters with depth writes off: the opaque horizon is drawn first and writes depth,
        // so the translucent disk, dust, filaments and sparks after it are hidden only where they
        // lie behind it, and the photon loops and arches overlay the horizon where depth allows.
        renderHorizon(poseStack, eventHorizon, sphereMode, quality, detail);
        // bestMode adds the disk body, dust, filaments and sparks; without it only the horizon and
        // photon loops are drawn.
        if (bestMode) {
            // Disk cells take the caller's brightness. Dust uses a fixed factor of 1 and is
            // alpha-blended with a near-black color, so it dims what lies behind it rather than
            // glowing.
            renderDiskCells(poseStack, mesh.diskCells, brightness, detail, false);
            renderDiskCells(poseStack, mesh.dustCells, 1.0F, detail, true);
            renderBeams(poseStack, mesh.filaments, brightness, detail, sphereMode, true);
            renderSparks(poseStack, mesh.sparks, brightness, detail, sphereMode);
        }
        // Photon loops use their own brightness and are drawn even outside bestMode.
        renderBeams(poseStack, mesh.photonLoops, photonRingBrightness, detail, sphereMode, true);
        if (bestMode) {
            // Arches take the brighter of the two levels, so they stay visible when either the
            // disk or the ring is turned up.
            renderBeams(poseStack, mesh.lensedArches, Math.max(brightness, photonRingBrightness), detail, sphereMode, true);
        }

        // Popped before restoreState, which resets the blend, depth-mask and cull settings left by
        // the last pass.
        poseStack.m_85849_();
        restoreState();
    }

    /**
     * Maps angular size to a band from 0 (finest) to 5, then coarsens by up to two steps when
     * quality is below 2. Example: 10 degrees is band 1; at quality 0 it becomes 3, and at quality
     * 2 or 3 it stays 1. The band drives lodStride, tube side count, horizon sphere resolution and
     * the spark cutoff.
     */
    private static int chooseDetail(float diameter, int quality) {
        int byDistance;
        if (diameter >= 18.0F) byDistance = 0;
        else if (diameter >= 7.0F) byDistance = 1;
        else if (diameter >= 2.0F) byDistance = 2;
        else if (diameter >= 0.45F) byDistance = 3;
        else byDistance = 4;
        return clampInt(byDistance + Math.max(0, 2 - quality), 0, 5);
    }

    /**
     * Uses the float's raw bits, so a key matches only the exact same scale. Every argument
     * buildMesh reads is part of the key, so a hit returns the same geometry a fresh build would.
     */
    private static String cacheKey(float visualScale, int seed, int color, boolean sphereMode, int quality) {
        return Float.floatToIntBits(visualScale) + "|" + seed + "|" + color + "|" + sphereMode + "|" + quality;
    }

    /**
     * Builds every layer once in object space, centred on the origin with the disk in the x/z
     * plane; drawing later only transforms and thins it. Random draws run in a fixed order (outer
     * radius, one phase per ring, then five per spark), so inserting a draw shifts all later
     * geometry for every seed. The noise calls depend only on seed, ring and angle.
     */
    private static Mesh buildMesh(float visualScale, int seed, int primaryColorRgb, boolean sphereMode, int quality) {
        // The seed is widened to long before mixing, so each seed maps to a fixed sequence and
        // equal seeds always give equal meshes.
        Random r = new Random((seed * -7046029254386353131L) + 72878301467464L);
        float eventHorizon = visualScale * 0.34F;
        float innerRadius = eventHorizon * 1.24F;
        // The outer radius is drawn per seed between 7.15 and 7.80 horizons. The inner radius of
        // 1.24 horizons lies outside the three inner photon shells (1.055 to 1.19).
        float outerRadius = eventHorizon * (7.15F + r.nextFloat() * 0.65F);
        // Quality fixes the angular segments and radial rings, and so the disk cell count: quality
        // 0 gives 96 × 8 = 768 cells before gaps are cut, and quality 3 gives 288 × 23 = 6624.
        int segments = quality == 0 ? 96 : quality == 1 ? 144 : quality == 2 ? 208 : 288;
        int rings = quality == 0 ? 8 : quality == 1 ? 12 : quality == 2 ? 17 : 23;

        float[] primary = rgb(primaryColorRgb);
        // Each palette color blends the primary color toward a fixed target, so the tint shows in
        // every layer; white, for example, keeps 22% of the primary.
        float[] white = mix(primary, new float[]{1.0F, 0.985F, 0.92F}, 0.78F);
        float[] orange = mix(primary, new float[]{1.0F, 0.34F, 0.055F}, 0.48F);
        float[] darkRed = mix(primary, new float[]{0.58F, 0.075F, 0.012F}, 0.70F);

        List<DiskCell> diskCells = new ArrayList<>();
        List<DiskCell> dustCells = new ArrayList<>();
        List<Beam> filaments = new ArrayList<>();
        List<Beam> photonLoops = new ArrayList<>();
        List<Beam> lensedArches = new ArrayList<>();
        List<Spark> sparks = new ArrayList<>();

        // Ring edges follow t^1.34, so rings are narrow near the horizon and widen outward. With 8
        // rings the first spans about 6% of the radial range and the last about 16%.
        for (int ring = 0; ring < rings; ring++) {
            float t0 = ring / (float) rings;
            float t1 = (ring + 1f) / (float) rings;
            float curve0 = (float) Math.pow(t0, 1.34D);
            float curve1 = (float) Math.pow(t1, 1.34D);
            float r0 = lerp(innerRadius, outerRadius, curve0);
            float r1 = lerp(innerRadius, outerRadius, curve1);
            float ringMid = (t0 + t1) * 0.5F;
            // heat runs from near 1 at the inner ring to near 0 at the outer. Above 0.62 the color
            // moves from orange toward white, and below it from dark red toward orange; both
            // branches give plain orange at exactly 0.62.
            float heat = 1.0F - ringMid;
            float[] base = heat > 0.62F
                    ? mix(orange, white, smoothstep(0.62F, 1.0F, heat))
                    : mix(darkRed, orange, smoothstep(0.0F, 0.62F, heat));
            // One Random draw per ring, taken even if every segment of the ring is later cut as a
            // gap, which keeps the draw sequence fixed.
            float phaseOffset = r.nextFloat() * TWO_PI;
            // Inner rings are thicker (0.030 horizons) and more opaque (0.74); outer rings
            // approach 0.010 and 0.16.
            float ringThickness = eventHorizon * lerp(0.030F, 0.010F, t0);
            float alpha = lerp(0.74F, 0.16F, t0);

            for (int i = 0; i < segments; i++) {
                float a0 = TWO_PI * i / (float) segments;
                float a1 = TWO_PI * (i + 1f) / (float) segments;
                float aMid = (a0 + a1) * 0.5F;

                // Radial jitter mixes a broad wobble with finer 13-frequency detail and grows
                // outward by (0.35 + t0). Both corners at one angle share the same jitter, so a
                // cell keeps its radial width while its outline wiggles.
                float irregular0 = smoothNoise(seed + ring * 67, a0, 3.0F + ring * 0.12F);
                float irregular1 = smoothNoise(seed + ring * 67, a1, 3.0F + ring * 0.12F);
                float microNoise0 = smoothNoise(seed ^ 0x51A1 ^ ring * 29, a0, 13.0F);
                float microNoise1 = smoothNoise(seed ^ 0x51A1 ^ ring * 29, a1, 13.0F);
                float jitter0 = eventHorizon * (irregular0 * 0.100F + microNoise0 * 0.026F) * (0.35F + t0);
                float jitter1 = eventHorizon * (irregular1 * 0.100F + microNoise1 * 0.026F) * (0.35F + t0);

                // Here the addition binds before the XOR, so the value mixed in is seed ^ (0x71F31
                // + ring * 113).
                float gapNoise = smoothNoise(seed ^ 0x71F31 + ring * 113, aMid, 7.0F);
                // Gaps appear only past the inner quarter of the rings, where noise falls below
                // about -0.68. The threshold rises with t0, reaching -0.46 at the rim, so outer
                // rings break more often. A gap removes the cell and its filament but not the
                // dust.
                boolean lensedGap = t0 > 0.24F && gapNoise < (-0.68F + t0 * 0.22F);

                if (!lensedGap) {
                    // Heights are computed once per angle and reused for both ring edges; the
                    // outer edge is damped to 88%.
                    float y0 = diskVertical(seed, ring, a0, eventHorizon, t0, phaseOffset);
                    float y1 = diskVertical(seed, ring, a1, eventHorizon, t0, phaseOffset);
                    Vec3f p00 = diskPoint(sphereMode, r0 + jitter0, a0, y0);
                    Vec3f p01 = diskPoint(sphereMode, r0 + jitter1, a1, y1);
                    Vec3f p11 = diskPoint(sphereMode, r1 + jitter1, a1, y1 * 0.88F);
                    Vec3f p10 = diskPoint(sphereMode, r1 + jitter0, a0, y0 * 0.88F);
                    // Brightness follows cos of the mid angle: 1.08 on the +x side and 0.36 on the
                    // -x side. The filament noise factor of 0.82 to 1.16 then multiplies it.
                    float dopplerAmount = (float) Math.cos(aMid);
                    float doppler = clamp(0.72F + dopplerAmount * 0.36F, 0.34F, 1.22F);
                    float filamentNoise = 0.82F + 0.34F * (smoothNoise(seed + 431 + ring * 17, aMid, 21.0F) * 0.5F + 0.5F);
                    diskCells.add(new DiskCell(p00, p01, p11, p10, ringThickness, shade(base, doppler * filamentNoise), alpha));

                    // Filaments appear on even rings only, at every (5 − quality)th segment: every
                    // fifth at quality 0 and every second at quality 3.
                    if (ring % 2 == 0 && i % Math.max(1, 5 - quality) == 0) {
                        float beamR = (r0 + r1) * 0.5F + (jitter0 + jitter1) * 0.25F;
                        Vec3f b0 = diskPoint(sphereMode, beamR, a0, y0 + ringThickness * 0.8F);
                        Vec3f b1 = diskPoint(sphereMode, beamR, a1, y1 + ringThickness * 0.8F);
                        // Length is 18% of the ring width, with a floor of 0.01 horizons. The
                        // color is pushed further toward white on hotter inner rings.
                        float beamLength = Math.max(eventHorizon * 0.010F, (r1 - r0) * 0.18F);
                        float[] hot = mix(base, white, 0.30F + heat * 0.35F);
                        filaments.add(new Beam(b0, b1, beamLength, ringThickness * 0.65F, hot, alpha * 0.72F));
                    }
                }

                // Dust lanes run on rings 4, 7, 10 and so on (ring 1 is excluded). Each sits 58%
                // of the way across its ring, just above the disk's centre plane.
                if (ring > 1 && ring % 3 == 1) {
                    float dustR = lerp(r0, r1, 0.58F);
                    float dustWidth = Math.max(eventHorizon * 0.018F, (r1 - r0) * 0.25F);
                    Vec3f d0 = diskPoint(sphereMode, dustR, a0, eventHorizon * 0.008F);
                    Vec3f d1 = diskPoint(sphereMode, dustR, a1, eventHorizon * 0.008F);
                    Vec3f d2 = diskPoint(sphereMode, dustR + dustWidth, a1, eventHorizon * 0.009F);
                    Vec3f d3 = diskPoint(sphereMode, dustR + dustWidth, a0, eventHorizon * 0.009F);
                    // The addition binds before the XOR here too, giving seed ^ (0xD057 + ring *
                    // 19).
                    float dustNoise = smoothNoise(seed ^ 0xD057 + ring * 19, aMid, 11.0F);
                    // Noise above -0.32 keeps the dust quad, so most of the lane survives; its
                    // alpha rises from 0.22 to 0.40 with the noise.
                    if (dustNoise > -0.32F) {
                        dustCells.add(new DiskCell(d0, d1, d2, d3, ringThickness * 0.18F,
                                new float[]{0.008F, 0.004F, 0.002F}, 0.22F + 0.18F * (dustNoise * 0.5F + 0.5F)));
                    }
                }
            }
        }

        // Photon loops and arches use only the seed and geometry, not the Random, so they don't
        // depend on how many draws the disk made.
        buildPhotonLoops(photonLoops, sphereMode, eventHorizon, segments, white, orange, seed);
        buildLensedArches(lensedArches, sphereMode, eventHorizon, segments, white, orange, seed);

        int sparkCount = quality == 0 ? 120 : quality == 1 ? 240 : quality == 2 ? 430 : 720;
        for (int i = 0; i < sparkCount; i++) {
            // Raising a uniform draw to the power 1.35 biases sparks toward the inner disk. Height
            // is Gaussian with a spread that grows outward, and size shrinks by up to 45% at the
            // outer edge.
            float t = (float) Math.pow(r.nextFloat(), 1.35D);
            float rr = lerp(innerRadius * 1.05F, outerRadius * 0.97F, t);
            float a = r.nextFloat() * TWO_PI;
            float y = (float) (r.nextGaussian() * eventHorizon * 0.035F * (0.35F + t));
            Vec3f p = diskPoint(sphereMode, rr, a, y);
            float heat = 1.0F - t;
            float[] sc = heat > 0.62F ? mix(orange, white, smoothstep(0.62F, 1.0F, heat)) : mix(darkRed, orange, smoothstep(0.0F, 0.62F, heat));
            float size = eventHorizon * lerp(0.010F, 0.028F, r.nextFloat()) * (1.0F - t * 0.45F);
            // Five Random draws per spark, in fixed order: radius, angle, height, size, then alpha
            // (0.20 to 0.78).
            sparks.add(new Spark(p, size, sc, 0.20F + r.nextFloat() * 0.58F));
        }

        return new Mesh(diskCells, dustCells, filaments, photonLoops, lensedArches, sparks);
    }

    private static void buildPhotonLoops(List<Beam> out, boolean sphereMode, float eventHorizon,
                                         int segments, float[] white, float[] orange, int seed) {
        // Each shell becomes a closed chain of beams, at least 96 even at low quality, so the ring
        // stays smooth.
        int photonSegments = Math.max(96, segments);
        // One primary ring plus three outer shells that fade toward orange.
        float[] radii = {1.055F, 1.105F, 1.19F, 1.42F};
        for (int shell = 0; shell < radii.length; shell++) {
            float radius = eventHorizon * radii[shell];
            // Shell widths are 0.018, 0.016, 0.020 and 0.024 horizons, and alphas 0.92, 0.50, 0.42
            // and 0.34. Shells 2 and 3 mix 68% and 78% orange into white.
            float tubeWidth = eventHorizon * (shell == 0 ? 0.018F : 0.012F + shell * 0.004F);
            float[] color = shell <= 1 ? white : mix(white, orange, 0.48F + shell * 0.10F);
            float alpha = shell == 0 ? 0.92F : 0.58F - shell * 0.08F;
            for (int i = 0; i < photonSegments; i++) {
                float a0 = TWO_PI * i / (float) photonSegments;
                float a1 = TWO_PI * (i + 1f) / (float) photonSegments;
                Vec3f p0 = photonPoint(sphereMode, radius, a0, eventHorizon, shell, seed);
                Vec3f p1 = photonPoint(sphereMode, radius, a1, eventHorizon, shell, seed);
                // Doppler here ranges from 0.44 to 1.00, brightest at angle 0, the same side as
                // the disk.
                float doppler = 0.72F + 0.28F * (float) Math.cos((a0 + a1) * 0.5F);
                out.add(new Beam(p0, p1, tubeWidth, tubeWidth, shade(color, doppler), alpha));
            }
        }
    }

    private static void buildLensedArches(List<Beam> out, boolean sphereMode, float eventHorizon,
                                          int segments, float[] white, float[] orange, int seed) {
        // Each layer is a pair of arches, one bowing over the horizon and one
        // under it; outer layers are wider, fainter and more orange.
        int arcSegments = Math.max(84, segments / 2);
        // arcSegments is half the disk segment count but at least 84: quality 0 or 1 gives 84,
        // quality 3 gives 144. Five layers times two sides gives 10 × arcSegments beams.
        int layers = 5;
        for (int layer = 0; layer < layers; layer++) {
            // Layer 0 spans ±2.15 horizons and starts 0.62 horizons up. Each later layer adds 0.27
            // to the span and 0.12 to the height, while alpha falls from 0.72 to 0.32 and orange
            // rises to two thirds by layer 4.
            float span = eventHorizon * (2.15F + layer * 0.27F);
            float arcHeight = eventHorizon * (0.62F + layer * 0.12F);
            float width = eventHorizon * (0.018F + layer * 0.007F);
            float[] color = mix(white, orange, layer / (float) (layers + 1));
            float alpha = 0.72F - layer * 0.1F;
            // side takes only -1 and +1, giving the lower and upper arch of each layer.
            for (int side = -1; side <= 1; side += 2) {
                for (int i = 0; i < arcSegments; i++) {
                    float u0 = -1.0F + 2.0F * i / (float) arcSegments;
                    float u1 = -1.0F + 2.0F * (i + 1f) / (float) arcSegments;
                    Vec3f p0 = archPoint(sphereMode, u0, side, span, arcHeight, eventHorizon, layer, seed);
                    Vec3f p1 = archPoint(sphereMode, u1, side, span, arcHeight, eventHorizon, layer, seed);
                    // The beam height is 72% of its width, so segments have a flattened
                    // cross-section in both modes.
                    out.add(new Beam(p0, p1, width, width * 0.72F, color, alpha));
                }
            }
        }
    }

    /**
     * Worked example for layer 0, upper arch: at u = ±1 depth is 0, so the point is 2.15 horizons
     * sideways, 0.62 up and at z 0. At u = 0 depth is 1, giving 0.62 + 0.72 = 1.34 up and z of
     * -0.15, plus the small ringWave.
     */
    private static Vec3f archPoint(boolean sphereMode, float u, int side, float span, float height,
                                   float eventHorizon, int layer, int seed) {
        // u runs from -1 to 1 across the arch. side > 0 lifts the arch above
        // the horizon, side < 0 drops it below; the middle bows backwards
        // (negative z).
        float lateral = u * span;
        float depth;
        // Sphere mode uses a semicircular profile. Cube mode's 1 − |u|^4 stays near 1 over most of
        // the span and drops sharply at the ends, giving a squarer arch.
        if (sphereMode) depth = (float) Math.sqrt(Math.max(0.0F, 1.0F - u * u));
        else depth = 1.0F - (float) Math.pow(Math.abs(u), 4.0D);
        // A ripple of 0.018 horizons along the arch; layer and seed only shift its phase.
        float ringWave = (float) Math.sin(u * 9.0F + layer * 1.7F + seed * 0.00013F) * eventHorizon * 0.018F;
        float vertical = side * (height + depth * eventHorizon * (0.72F + layer * 0.04F)) + ringWave;
        float z = -eventHorizon * (0.15F + layer * 0.035F) * depth;
        return new Vec3f(lateral, vertical, z);
    }

    private static Vec3f photonPoint(boolean sphereMode, float radius, float angle,
                                     float eventHorizon, int layer, int seed) {
        // The ring stands upright (x/y plane) and wobbles along z around the loop.
        float flatten = 0.86F + layer * 0.035F;
        // The wobble has two full periods around the loop and an amplitude of 0.08 horizons; the
        // seed only shifts its phase.
        float perpendicular = eventHorizon * 0.080F * (float) Math.sin(angle * 2.0F + seed * 0.00031F);
        if (sphereMode) {
            float x = (float) Math.cos(angle) * radius;
            float y = (float) Math.sin(angle) * radius * flatten;
            float z = perpendicular;
            return new Vec3f(x, y, z);
        }
        // Cube mode: rectangular superellipse, turned upright by swapping y and z.
        Vec3f base = superellipsePoint(radius, angle, perpendicular, 7.5F, true);
        // superellipsePoint returns the shape in x/z with perpendicular in y. Swapping them here
        // stands the loop upright with its wobble in z, as in the sphere branch.
        return new Vec3f(base.x, base.z * flatten, base.y);
    }

    /**
     * Disk points lie in the x/z plane with y as height; cube mode reshapes the circle into a
     * rounded square with exponent 8.
     */
    private static Vec3f diskPoint(boolean sphereMode, float radius, float angle, float y) {
        if (sphereMode) return new Vec3f((float) Math.cos(angle) * radius, y, (float) Math.sin(angle) * radius);
        return superellipsePoint(radius, angle, y, 8.0F, false);
    }

    /**
     * Raising |cos| and |sin| to 2/exponent while keeping their signs puts points on |x|^n + |z|^n
     * = radius^n, since the powers return cos² + sin² = 1. Example with exponent 8 at 45 degrees:
     * 0.707^0.25 ≈ 0.917, so the point sits at 0.917·radius on both axes instead of 0.707, near
     * the square's corner.
     */
    private static Vec3f superellipsePoint(float radius, float angle, float y, float exponent, boolean projectYAsZ) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float e = 2.0F / exponent;
        float x = Math.copySign((float) Math.pow(Math.abs(cos), e), cos) * radius;
        float z = Math.copySign((float) Math.pow(Math.abs(sin), e), sin) * radius;
        if (projectYAsZ) return new Vec3f(x, y, z);
        return new Vec3f(x, y, z);
    }

    /**
     * Height is a twist with 2 to 5 waves around the ring (set by ring % 4) of amplitude 0.015
     * horizons. Noise of amplitude 0.025 horizons is added, scaled by (0.20 + t), so outer rings
     * are rougher.
     */
    private static float diskVertical(int seed, int ring, float angle, float eventHorizon, float t, float phaseOffset) {
        float twist = (float) Math.sin(angle * (2.0F + (ring % 4)) + phaseOffset) * eventHorizon * 0.015F;
        float roughness = smoothNoise(seed ^ (ring * 193), angle, 6.0F) * eventHorizon * 0.025F * (0.20F + t);
        return twist + roughness;
    }

    /**
     * All kept cells go into one quad batch drawn at the end; each cell expands to six quads, 24
     * vertices. The stride skips by list index, and the list is ordered ring by ring, then segment
     * by segment, so thinning drops roughly evenly spaced segments in every ring.
     */
    private static void renderDiskCells(PoseStack poseStack, List<DiskCell> cells, float brightness, int detail, boolean softAlpha) {
        if (cells.isEmpty()) return;
        prepareAlphaPass();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        int step = lodStride(detail);
        for (int i = 0; i < cells.size(); i += step) {
            DiskCell cell = cells.get(i);
            // Dust ignores the brightness argument. Disk cells accept up to 3, though emitVertex
            // clamps the resulting colors to 1 anyway.
            float lit = softAlpha ? 1.0F : clamp(brightness, 0.0F, 3.0F);
            emitPrismCell(buffer, matrix, cell, lit);
        }
        tesselator.m_85914_();
    }

    /**
     * Beams are expanded at draw time rather than stored as vertices, so the tube side count can
     * follow detail: 8 sides at detail 0 or 1, 6 beyond.
     */
    private static void renderBeams(PoseStack poseStack, List<Beam> beams, float brightness, int detail, boolean sphereMode, boolean additive) {
        if (beams.isEmpty() || brightness <= 0.001F) return;
        // Every call in render passes additive true, so beams add light and their order among
        // themselves doesn't change the result.
        if (additive) prepareAdditivePass(); else prepareAlphaPass();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        int step = lodStride(detail);
        for (int i = 0; i < beams.size(); i += step) {
            Beam beam = beams.get(i);
            if (sphereMode) {
                emitTubeSegment(buffer, matrix, beam.a, beam.b, beam.width, beam.height, beam.color, beam.alpha, brightness, detail <= 1 ? 8 : 6);
            } else {
                emitBoxSegment(buffer, matrix, beam.a, beam.b, beam.width, beam.height, beam.color, beam.alpha, brightness);
            }
        }
        tesselator.m_85914_();
    }

    private static void renderSparks(PoseStack poseStack, List<Spark> sparks, float brightness, int detail, boolean sphereMode) {
        // Sparks disappear entirely at detail 5 and are thinned twice as hard as other layers:
        // stride 2 at detail 0 or 1, rising to 10 at detail 4.
        if (sparks.isEmpty() || brightness <= 0.001F || detail >= 5) return;
        prepareAdditivePass();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        int step = Math.max(1, lodStride(detail) * 2);
        for (int i = 0; i < sparks.size(); i += step) {
            Spark spark = sparks.get(i);
            if (sphereMode) emitOctahedron(buffer, matrix, spark, brightness);
            else emitCubeTriangles(buffer, matrix, spark, brightness);
        }
        tesselator.m_85914_();
    }

    /**
     * Opaque pass: blending is off and depth writes are on, so the black body hides anything drawn
     * after it that lies behind it.
     */
    private static void renderHorizon(PoseStack poseStack, float radius, boolean sphereMode, int quality, int detail) {
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableCull();

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        VertexFormat.Mode sphereMode4Layer = VertexFormat.Mode.TRIANGLE_STRIP;
        buffer.m_166779_(sphereMode ? sphereMode4Layer : VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        if (sphereMode) {
            // The latitude count starts at 28 to 72 by quality and is divided by (detail/2 + 1),
            // with a floor of 18. Example: quality 2 at detail 3 gives 56 / 2 = 28 bands and 56
            // longitudes; quality 0 at detail 4 gives 28 / 3 = 9, raised to 18.
            int lat = Math.max(18, (quality == 0 ? 28 : quality == 1 ? 40 : quality == 2 ? 56 : 72) / Math.max(1, detail / 2 + 1));
            int lon = lat * 2;
            // Unit-sphere coordinates are scaled by radius per vertex, so one sphere from
            // SphereMeshCache serves every size; its indices are emitted as a single triangle
            // strip.
            SphereMeshCache.SphereMesh sphere = SphereMeshCache.fixed(lat, lon);
            for (int index : sphere.stripIndices) {
                buffer.m_252986_(matrix, sphere.x[index] * radius, sphere.y[index] * radius, sphere.z[index] * radius)
                        .m_85950_(0.0F, 0.0F, 0.0F, 1.0F).m_5752_();
            }
        } else {
            // The cube's half-extent is the horizon radius, so it spans ±radius like the sphere,
            // in opaque black.
            emitCube(buffer, matrix, radius, new float[]{0.0F, 0.0F, 0.0F}, 1.0F);
        }
        tesselator.m_85914_();
    }

    /**
     * Depth is tested but not written: translucent layers are hidden behind the horizon but don't
     * hide each other. Culling is off so faces show whatever their winding.
     */
    private static void prepareAlphaPass() {
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        // SRC_ALPHA, ONE_MINUS_SRC_ALPHA
        RenderSystem.blendFunc(770, 771);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
    }

    /**
     * Same depth and cull setup as the alpha pass; only the blend differs, adding source color
     * onto the frame instead of blending over it.
     */
    private static void prepareAdditivePass() {
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        // SRC_ALPHA, ONE
        RenderSystem.blendFunc(770, 1);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
    }

    /**
     * Extrudes the cell's corner quad by half its thickness up and down into a six-faced slab. The
     * top is lit fully, the bottom at 0.55 and the edges at 0.72, and the bottom and side faces
     * use slightly lower alpha.
     */
    private static void emitPrismCell(BufferBuilder buffer, Matrix4f matrix, DiskCell cell, float brightness) {
        float half = cell.thickness * 0.5F;
        Vec3f a0u = cell.a0.addY(half), a1u = cell.a1.addY(half), b1u = cell.b1.addY(half), b0u = cell.b0.addY(half);
        Vec3f a0d = cell.a0.addY(-half), a1d = cell.a1.addY(-half), b1d = cell.b1.addY(-half), b0d = cell.b0.addY(-half);
        float[] top = shade(cell.color, brightness);
        float[] bottom = shade(cell.color, brightness * 0.55F);
        float[] edge = shade(cell.color, brightness * 0.72F);
        emitQuad(buffer, matrix, a0u, a1u, b1u, b0u, top, cell.alpha);
        emitQuad(buffer, matrix, b0d, b1d, a1d, a0d, bottom, cell.alpha * 0.78F);
        emitQuad(buffer, matrix, a0d, a1d, a1u, a0u, edge, cell.alpha * 0.84F);
        emitQuad(buffer, matrix, b0u, b1u, b1d, b0d, edge, cell.alpha * 0.84F);
        emitQuad(buffer, matrix, a0u, b0u, b0d, a0d, edge, cell.alpha * 0.82F);
        emitQuad(buffer, matrix, b1u, a1u, a1d, b1d, edge, cell.alpha * 0.82F);
    }

    /**
     * Builds a box around the segment from a to b using the frame's side and up axes, with width
     * across side and height across up. The lower face is darkened to 0.80, the upper brightened
     * by 1.12 (clamped by shade), and both end caps are emitted.
     */
    private static void emitBoxSegment(BufferBuilder buffer, Matrix4f matrix, Vec3f a, Vec3f b, float width, float height, float[] color, float alpha, float brightness) {
        Frame frame = frame(a, b);
        float hw = width * 0.5F, hh = height * 0.5F;
        Vec3f a00 = a.add(frame.side.scale(-hw)).add(frame.up.scale(-hh));
        Vec3f a10 = a.add(frame.side.scale(hw)).add(frame.up.scale(-hh));
        Vec3f a11 = a.add(frame.side.scale(hw)).add(frame.up.scale(hh));
        Vec3f a01 = a.add(frame.side.scale(-hw)).add(frame.up.scale(hh));
        Vec3f b00 = b.add(frame.side.scale(-hw)).add(frame.up.scale(-hh));
        Vec3f b10 = b.add(frame.side.scale(hw)).add(frame.up.scale(-hh));
        Vec3f b11 = b.add(frame.side.scale(hw)).add(frame.up.scale(hh));
        Vec3f b01 = b.add(frame.side.scale(-hw)).add(frame.up.scale(hh));
        float[] c = shade(color, brightness);
        emitQuad(buffer, matrix, a00, b00, b01, a01, c, alpha);
        emitQuad(buffer, matrix, a10, a11, b11, b10, c, alpha);
        emitQuad(buffer, matrix, a00, a10, b10, b00, shade(c, 0.80F), alpha);
        emitQuad(buffer, matrix, a01, b01, b11, a11, shade(c, 1.12F), alpha);
        emitQuad(buffer, matrix, a00, a01, a11, a10, c, alpha);
        emitQuad(buffer, matrix, b00, b10, b11, b01, c, alpha);
    }

    /**
     * Each side is one quad between two points of an ellipse with radii rx and ry in the side/up
     * plane. circle.x and circle.z must hold at least sides + 1 entries, because side + 1 is read.
     * Upward-facing faces, judged by the mean of their two sines, reach 1.08 brightness; downward
     * ones stay at 0.72. No end caps are drawn.
     */
    private static void emitTubeSegment(BufferBuilder buffer, Matrix4f matrix, Vec3f a, Vec3f b, float width, float height, float[] color, float alpha, float brightness, int sides) {
        Frame frame = frame(a, b);
        float rx = width * 0.5F, ry = height * 0.5F;
        float[] c = shade(color, brightness);
        SphereMeshCache.CircleMesh circle = SphereMeshCache.circle(sides);
        for (int side = 0; side < sides; side++) {
            float ca0 = circle.x[side], sa0 = circle.z[side];
            float ca1 = circle.x[side + 1], sa1 = circle.z[side + 1];
            Vec3f o0 = frame.side.scale(ca0 * rx).add(frame.up.scale(sa0 * ry));
            Vec3f o1 = frame.side.scale(ca1 * rx).add(frame.up.scale(sa1 * ry));
            float shade = 0.72F + 0.36F * Math.max(0.0F, (sa0 + sa1) * 0.5F);
            emitQuad(buffer, matrix, a.add(o0), b.add(o0), b.add(o1), a.add(o1), shade(c, shade), alpha);
        }
    }

    /**
     * World y is the reference unless the segment is within about 35 degrees of vertical
     * (|tangent.y| ≥ 0.82), where z is used instead, so the cross product never nears zero. A
     * zero-length segment normalizes to (1,0,0) and still yields a valid basis.
     */
    private static Frame frame(Vec3f a, Vec3f b) {
        Vec3f tangent = b.subtract(a).normalize();
        Vec3f reference = Math.abs(tangent.y) < 0.82F ? new Vec3f(0.0F, 1.0F, 0.0F) : new Vec3f(0.0F, 0.0F, 1.0F);
        Vec3f side = tangent.cross(reference).normalize();
        Vec3f up = side.cross(tangent).normalize();
        return new Frame(tangent, side, up);
    }

    /**
     * Six tips at ±size along each axis form eight triangles; note that zp sits at negative z and
     * zn at positive z.
     */
    private static void emitOctahedron(BufferBuilder buffer, Matrix4f matrix, Spark spark, float brightness) {
        float size = spark.size;
        Vec3f top = spark.point.addY(size), bottom = spark.point.addY(-size);
        Vec3f xp = spark.point.add(new Vec3f(size, 0.0F, 0.0F)), xn = spark.point.add(new Vec3f(-size, 0.0F, 0.0F));
        Vec3f zp = spark.point.add(new Vec3f(0.0F, 0.0F, -size)), zn = spark.point.add(new Vec3f(0.0F, 0.0F, size));
        float[] c = shade(spark.color, brightness);
        emitTriangle(buffer, matrix, top, xp, zp, c, spark.alpha);
        emitTriangle(buffer, matrix, top, zn, xp, c, spark.alpha);
        emitTriangle(buffer, matrix, top, xn, zn, c, spark.alpha);
        emitTriangle(buffer, matrix, top, zp, xn, c, spark.alpha);
        emitTriangle(buffer, matrix, bottom, zp, xp, c, spark.alpha);
        emitTriangle(buffer, matrix, bottom, xp, zn, c, spark.alpha);
        emitTriangle(buffer, matrix, bottom, zn, xn, c, spark.alpha);
        emitTriangle(buffer, matrix, bottom, xn, zp, c, spark.alpha);
    }

    /**
     * An axis-aligned cube of half-extent size around the spark, with each face split into
     * triangles (0,1,2) and (0,2,3) for the triangle batch. It shares its corner table with
     * emitCube.
     */
    private static void emitCubeTriangles(BufferBuilder buffer, Matrix4f matrix, Spark spark, float brightness) {
        float size = spark.size;
        float[] c = shade(spark.color, brightness);
        float x0 = spark.point.x - size, x1 = spark.point.x + size;
        float y0 = spark.point.y - size, y1 = spark.point.y + size;
        float z0 = spark.point.z - size, z1 = spark.point.z + size;
        Vec3f[] v = new Vec3f[]{new Vec3f(x0, y0, z0), new Vec3f(x1, y0, z0), new Vec3f(x1, y1, z0), new Vec3f(x0, y1, z0), new Vec3f(x0, y0, z1), new Vec3f(x1, y0, z1), new Vec3f(x1, y1, z1), new Vec3f(x0, y1, z1)};
        int[][] faces = new int[][]{{0,1,2,3},{5,4,7,6},{4,0,3,7},{1,5,6,2},{3,2,6,7},{4,5,1,0}};
        for (int[] face : faces) {
            emitTriangle(buffer, matrix, v[face[0]], v[face[1]], v[face[2]], c, spark.alpha);
            emitTriangle(buffer, matrix, v[face[0]], v[face[2]], v[face[3]], c, spark.alpha);
        }
    }

    /**
     * Corners sit at ±size on every axis, so size is the half-extent; color and alpha pass through
     * unshaded.
     */
    private static void emitCube(BufferBuilder buffer, Matrix4f matrix, float size, float[] color, float alpha) {
        float s = size;
        Vec3f[] v = new Vec3f[]{new Vec3f(-s,-s,-s), new Vec3f(s,-s,-s), new Vec3f(s,s,-s), new Vec3f(-s,s,-s), new Vec3f(-s,-s,s), new Vec3f(s,-s,s), new Vec3f(s,s,s), new Vec3f(-s,s,s)};
        int[][] faces = new int[][]{{0,1,2,3},{5,4,7,6},{4,0,3,7},{1,5,6,2},{3,2,6,7},{4,5,1,0}};
        for (int[] f : faces) emitQuad(buffer, matrix, v[f[0]], v[f[1]], v[f[2]], v[f[3]], color, alpha);
    }

    private static Vec3f spherePoint(float radius, double theta, double phi) {
        return new Vec3f((float) (Math.sin(theta) * Math.cos(phi)) * radius,
                (float) Math.cos(theta) * radius,
                (float) (Math.sin(theta) * Math.sin(phi)) * radius);
    }

    private static void emitHorizonVertex(BufferBuilder buffer, Matrix4f matrix, Vec3f p) {
        buffer.m_252986_(matrix, p.x, p.y, p.z).m_85950_(0.0F, 0.0F, 0.0F, 1.0F).m_5752_();
    }

    /**
     * Vertices go out in the given order, which the quad batch takes as the quad's corner order.
     */
    private static void emitQuad(BufferBuilder buffer, Matrix4f matrix, Vec3f a, Vec3f b, Vec3f c, Vec3f d, float[] color, float alpha) {
        emitVertex(buffer, matrix, a, color, alpha); emitVertex(buffer, matrix, b, color, alpha);
        emitVertex(buffer, matrix, c, color, alpha); emitVertex(buffer, matrix, d, color, alpha);
    }

    private static void emitTriangle(BufferBuilder buffer, Matrix4f matrix, Vec3f a, Vec3f b, Vec3f c, float[] color, float alpha) {
        emitVertex(buffer, matrix, a, color, alpha); emitVertex(buffer, matrix, b, color, alpha); emitVertex(buffer, matrix, c, color, alpha);
    }

    /**
     * Color and alpha are clamped to 0..1 here, so any shading or brightness above 1 saturates.
     */
    private static void emitVertex(BufferBuilder buffer, Matrix4f matrix, Vec3f p, float[] color, float alpha) {
        buffer.m_252986_(matrix, p.x, p.y, p.z).m_85950_(clamp(color[0], 0.0F, 1.0F), clamp(color[1], 0.0F, 1.0F), clamp(color[2], 0.0F, 1.0F), clamp(alpha, 0.0F, 1.0F)).m_5752_();
    }

    /**
     * Detail 0 and 1 draw everything; 2, 3 and 4 draw one item in 2, 3 or 5; anything else,
     * including 5, draws one in 8.
     */
    private static int lodStride(int detail) {
        return switch (detail) {
            case 0 -> 1; case 1 -> 1; case 2 -> 2; case 3 -> 3; case 4 -> 5; default -> 8;
        };
    }

    /**
     * A sum of three sines of angle with amplitudes 1, 0.53 and 0.24. Dividing by their total of
     * 1.77 keeps the result within -1..1, and the clamp only guards rounding. No Random is used,
     * so the value is reproducible from seed, angle and scale alone.
     */
    private static float smoothNoise(int seed, float angle, float scale) {
        float a = (float) Math.sin(angle * scale + seed * 0.01371F);
        float b = (float) Math.sin(angle * (scale * 0.47F + 1.37F) + seed * 0.00413F) * 0.53F;
        float c = (float) Math.sin(angle * (scale * 1.91F + 0.71F) - seed * 0.00291F) * 0.24F;
        return clamp((a + b + c) / 1.77F, -1.0F, 1.0F);
    }

    /**
     * Unpacks 0xRRGGBB into 0..1 components; bits above the low 24 are ignored.
     */
    private static float[] rgb(int rgb) { return new float[]{(rgb >>> 16 & 255) / 255.0F, (rgb >>> 8 & 255) / 255.0F, (rgb & 255) / 255.0F}; }
    /**
     * mix clamps t to 0..1, while lerp extrapolates freely.
     */
    private static float[] mix(float[] a, float[] b, float t) { t = clamp(t, 0.0F, 1.0F); return new float[]{lerp(a[0], b[0], t), lerp(a[1], b[1], t), lerp(a[2], b[2], t)}; }
    private static float[] shade(float[] c, float factor) { return new float[]{clamp(c[0] * factor, 0.0F, 1.0F), clamp(c[1] * factor, 0.0F, 1.0F), clamp(c[2] * factor, 0.0F, 1.0F)}; }
    /**
     * The denominator is floored so an empty range doesn't divide by zero.
     */
    private static float smoothstep(float a, float b, float value) { float x = clamp((value - a) / Math.max(0.000001F, b - a), 0.0F, 1.0F); return x * x * (3.0F - 2.0F * x); }
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    private static int clampInt(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }
    private static float clamp(float v, float min, float max) { return Math.max(min, Math.min(max, v)); }

    /**
     * Leaves depth test and writes, culling and blending on with the default blend function for
     * whatever renders next, regardless of which passes ran.
     */
    private static void restoreState() {
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * One mesh per cache key; its lists are filled in buildMesh, then only read, by every frame
     * that hits the same key.
     */
    private record Mesh(List<DiskCell> diskCells, List<DiskCell> dustCells, List<Beam> filaments,
                        List<Beam> photonLoops, List<Beam> lensedArches, List<Spark> sparks) { }

    /**
     * a0 and a1 are the inner-edge corners at the start and end angles, b1 and b0 the outer-edge
     * ones. thickness is the full slab height, centred on the corners.
     */
    private record DiskCell(Vec3f a0, Vec3f a1, Vec3f b1, Vec3f b0, float thickness, float[] color, float alpha) { }
    /**
     * A segment from a to b; width runs along the frame's side axis and height along its up axis.
     */
    private record Beam(Vec3f a, Vec3f b, float width, float height, float[] color, float alpha) { }
    /**
     * size is the half-extent of the octahedron or cube drawn around point.
     */
    private record Spark(Vec3f point, float size, float[] color, float alpha) { }
    /**
     * An orthonormal basis built by frame, with tangent along the segment.
     */
    private record Frame(Vec3f tangent, Vec3f side, Vec3f up) { }

    /**
     * Immutable; every operation returns a new vector. normalize falls back to (1,0,0) for
     * near-zero length instead of dividing by zero.
     */
    private record Vec3f(float x, float y, float z) {
        Vec3f add(Vec3f o) { return new Vec3f(x + o.x, y + o.y, z + o.z); }
        Vec3f addY(float dy) { return new Vec3f(x, y + dy, z); }
        Vec3f subtract(Vec3f o) { return new Vec3f(x - o.x, y - o.y, z - o.z); }
        Vec3f scale(float s) { return new Vec3f(x * s, y * s, z * s); }
        Vec3f cross(Vec3f o) { return new Vec3f(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
        Vec3f normalize() { float len = (float) Math.sqrt(x * x + y * y + z * z); return len < 0.000001F ? new Vec3f(1.0F, 0.0F, 0.0F) : new Vec3f(x / len, y / len, z / len); }
    }
}
