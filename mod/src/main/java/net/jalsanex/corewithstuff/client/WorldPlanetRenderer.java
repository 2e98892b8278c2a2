/*
 * Draws each planet of the current dimension into the world after particles, lit by its emissive
 * bodies and darkened by eclipses, and draws shooting stars in the space dimension. onWorldRender
 * takes the planet list (client copy first, server copy as fallback), sorts it far to near along
 * the view direction, then, per body, computes a blended sun tint and light direction and a
 * multi-sun eclipse factor. It hands these to PlanetBodyRenderer's static setters and then to its
 * render call, or to PlanetDestructionRenderer while a body is being destroyed. SkyView, skyView
 * and knownBodies expose the same planet lists to other client code.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.events.PlanetBodyRenderer;
import net.jalsanex.corewithstuff.client.events.PlanetDestructionRenderer;
import net.jalsanex.corewithstuff.client.events.SkyboxShootingStarManager;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.WorldPlanet;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WorldPlanetRenderer {

    /**
     * Warm tint used whenever no emissive body lights the target; LightingSample starts with it
     * and the no-sun branch restores it.
     */
    private static final float DEFAULT_SUN_R = 1.0f;
    private static final float DEFAULT_SUN_G = 0.95f;
    private static final float DEFAULT_SUN_B = 0.85f;

    /**
     * The sky of one dimension as seen from a viewpoint: the bodies it draws, the whole system
     * their orbits are resolved in, and the sky frame (identity: this sky does not turn).
     */
    public static class SkyView {
        /**
         * Always an identity quaternion as built by skyView.
         */
        public final Quaternionf frame;
        public final List<WorldPlanet> drawn;
        /**
         * Every body of the dimension, including ones not drawn, since orbits are resolved against
         * the full list.
         */
        public final List<WorldPlanet> system;
        public final Vec3 viewpoint;

        SkyView(Quaternionf frame, List<WorldPlanet> drawn, List<WorldPlanet> system, Vec3 viewpoint) {
            this.frame = frame;
            this.drawn = drawn;
            this.system = system;
            this.viewpoint = viewpoint;
        }

        /** Where a body stands at a game time in ticks. */
        public Vec3 positionOf(WorldPlanet planet, double time) {
            // Unlike onWorldRender, which positions bodies from wall-clock milliseconds, this
            // resolves the position from a game time.
            return planet.getDynamicPositionFromGameTime(time, system);
        }
    }

    /** The planets of a dimension: the client's copy, else the server's (as onWorldRender reads them). */
    private static List<WorldPlanet> planetsOf(ResourceLocation dimension) {
        // An empty client list counts as missing, so the server list is tried; if both are absent
        // the result is an immutable empty list, never null.
        List<WorldPlanet> planets = PlanetManager.CLIENT_WORLD_PLANETS.get(dimension);
        if (planets == null || planets.isEmpty()) {
            planets = PlanetManager.SERVER_WORLD_PLANETS.get(dimension);
        }
        return planets == null ? List.of() : planets;
    }

    public static SkyView skyView(ResourceLocation dimension, Vec3 camera, double timeTicks) {
        // Copied so callers can hold the lists while the managers' lists change; drawn keeps only
        // non-null bodies that report themselves renderable.
        List<WorldPlanet> system = new ArrayList<>(planetsOf(dimension));
        List<WorldPlanet> drawn = new ArrayList<>();
        for (WorldPlanet planet : system) {
            if (planet != null && planet.isBodyRenderable()) drawn.add(planet);
        }
        return new SkyView(new Quaternionf(), drawn, system, camera);
    }

    /** Every body the client knows of, in every dimension. */
    public static Iterable<WorldPlanet> knownBodies() {
        // Only the client map is read; null lists are skipped and a new list is built on each
        // call.
        List<WorldPlanet> all = new ArrayList<>();
        for (List<WorldPlanet> planets : PlanetManager.CLIENT_WORLD_PLANETS.values()) {
            if (planets != null) all.addAll(planets);
        }
        return all;
    }

    @SubscribeEvent
    public static void onWorldRender(RenderLevelStageEvent event) {
        // Runs once per frame, at the stage after particles; every other stage returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.m_91087_();
        // Nothing is read until both of these client fields are set.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        // Shooting stars are drawn only when the dimension's effects location is this exact
        // string.
        boolean isSpaceDim = mc.f_91073_.m_6042_().f_63837_().toString()
                .equals("corewithstuff:space_effects");

        ResourceLocation currentDim = mc.f_91073_.m_46472_().m_135782_();
        List<WorldPlanet> originPlanets = PlanetManager.CLIENT_WORLD_PLANETS.get(currentDim);

        if (originPlanets == null || originPlanets.isEmpty()) {
            originPlanets = PlanetManager.SERVER_WORLD_PLANETS.get(currentDim);
        }

        // With no planets at all, the space dimension still gets its shooting stars, but no
        // lighting or body work happens.
        if (originPlanets == null || originPlanets.isEmpty()) {
            if (isSpaceDim) {
                SkyboxShootingStarManager.renderStars(event.getPoseStack(), event.getCamera(), event.getPartialTick());
            }
            return;
        }

        // Sorting a copy leaves the manager's shared list in its stored order.
        List<WorldPlanet> planets = new ArrayList<>(originPlanets);

        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        // One timestamp for the whole pass, so the sort, lighting and eclipse checks all see the
        // bodies in the same orbital positions.
        long time = System.currentTimeMillis();
        // Destruction runs on the level's game time, as PlanetDestructionRenderer reads it.
        double gameTime = mc.f_91073_.m_46467_() + event.getPartialTick();

        // Normalized so the dot products below give depth as a distance along this vector.
        Vector3f camLook = new Vector3f(camera.m_253058_()).normalize();

        // Painter's order: larger depth first, so far bodies are drawn before near ones; equal
        // depths fall back to larger squared distance first.
        planets.sort((a, b) -> {
            Vec3 posA = a.getDynamicPosition(time, planets);
            Vec3 posB = b.getDynamicPosition(time, planets);

            double depthA = (posA.f_82479_ - cam.f_82479_) * camLook.x() + (posA.f_82480_ - cam.f_82480_) * camLook.y() + (posA.f_82481_ - cam.f_82481_) * camLook.z();
            double depthB = (posB.f_82479_ - cam.f_82479_) * camLook.x() + (posB.f_82480_ - cam.f_82480_) * camLook.y() + (posB.f_82481_ - cam.f_82481_) * camLook.z();

            int cmp = Double.compare(depthB, depthA);
            if (cmp != 0) return cmp;

            return Double.compare(posB.m_82557_(cam), posA.m_82557_(cam));
        });

        PoseStack ps = event.getPoseStack();

        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();

        // Counts only bodies actually processed, because skipped ones continue before the
        // increment; the body renderer receives it as a per-body index in draw order.
        int depthIndex = 0;
        for (WorldPlanet planet : planets) {
            // A destroying body (and its tail) is drawn by PlanetDestructionRenderer; a removed one no longer.
            boolean destroying = PlanetDestructionRenderer.handles(planet, gameTime);
            if (!destroying && !planet.isBodyRenderable()) continue;
            // Fraction of the destruction elapsed: with a start tick of 1000, a duration of 200
            // and a game time of 1100 it is 0.5; the divisor is at least 1, so a zero duration
            // cannot divide by zero.
            float progress = destroying ? (float) ((gameTime - planet.bodyStateStartTick) / Math.max(1, planet.destructionDurationTicks)) : 0f;
            Vec3 pPos = planet.getDynamicPosition(time, planets);

            LightingSample lighting = computeBlendedSunLighting(planet, pPos, planets, time);

            // Compose multi-sun eclipse factor on top of visible disk overlap shading.
            PlanetBodyRenderer.setSunTint(lighting.tint.x(), lighting.tint.y(), lighting.tint.z());
            // These static setters must run before PlanetBodyRenderer.render, which draws with the
            // values set last.
            PlanetBodyRenderer.setSunPos(lighting.primarySunPos.x(), lighting.primarySunPos.y(), lighting.primarySunPos.z(), lighting.hasSun);
            float eclipseShadow = computeMultiSunEclipseShadow(
                    planet, pPos, planets,
                    lighting,
                    time
            );

            // Depth writes are switched on for each body, so each one starts from the same state.
            RenderSystem.depthMask(true);

            // The intact body until the destruction's cutoff, scaled by its collapse.
            PlanetBodyRenderer.setBodyScale(destroying ? PlanetDestructionRenderer.bodyCollapseScale(planet, progress) : 1f);
            // A destroying body keeps its intact mesh only while progress is below the cutoff;
            // after that only the destruction effect remains.
            if (!destroying || progress < PlanetDestructionRenderer.intactBodyCutoff(planet)) PlanetBodyRenderer.render(
                    ps,
                    event.getProjectionMatrix(),
                    planet,
                    cam,
                    pPos,
                    lighting.lightDir,
                    eclipseShadow,
                    depthIndex
            );
            if (destroying) {
                // Where the body renderer draws it: a far body pulled inside the render distance.
                Vec3 rel = pPos.m_82546_(cam);
                // With an option value of 12 the limit is max(32, 12*16*0.9) - 1 = 171.8; a body
                // 500 away gets pull 0.344 and is drawn 171.8 from the camera, while one 100 away
                // keeps pull 1.
                double pull = Math.min(1.0, (Math.max(32.0, mc.f_91066_.m_193772_() * 16.0 * 0.9) - 1.0) / rel.m_82553_());
                PlanetDestructionRenderer.render(ps, event.getProjectionMatrix(), camera, rel.f_82479_ * pull, rel.f_82480_ * pull,
                        rel.f_82481_ * pull, PlanetBodyRenderer.renderedHalfSize(planet, rel.m_82553_()), planet);
            }

            // State is reset after each body so the next body does not inherit blend, depth or
            // culling changes made while drawing this one.
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableCull();

            depthIndex++;
        }

        if (isSpaceDim) {
            SkyboxShootingStarManager.renderStars(ps, camera, event.getPartialTick());
        }

        // Leaves blending off and depth writes on once all bodies and stars are drawn.
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Result of computeBlendedSunLighting; the defaults equal the no-sun case, with primarySunPos
     * and lightDir pointing straight up.
     */
    private static class LightingSample {
        boolean hasSun = false;
        Vector3f tint = new Vector3f(DEFAULT_SUN_R, DEFAULT_SUN_G, DEFAULT_SUN_B);
        Vector3f lightDir = new Vector3f(0, 1, 0);
        Vector3f primarySunPos = new Vector3f(0, 1, 0);
        float primarySunSize = 1.0f;
        float totalSunWeight = 0.0f;
    }

    /**
     * Weights every emissive body by luminosity over squared distance, averages their colours in
     * linear space and their directions, and records the heaviest one as the primary sun.
     */
    private static LightingSample computeBlendedSunLighting(WorldPlanet target, Vec3 targetPos, List<WorldPlanet> allPlanets, long time) {
        LightingSample out = new LightingSample();

        // An emissive target lights itself: white tint, upward light and its own position as the
        // sun, so no other body is consulted.
        if (target.emissive) {
            out.hasSun = true;
            out.tint.set(1.0f, 1.0f, 1.0f);
            out.lightDir.set(0.0f, 1.0f, 0.0f);
            out.primarySunPos.set((float) targetPos.f_82479_, (float) targetPos.f_82480_, (float) targetPos.f_82481_);
            out.primarySunSize = target.size;
            return out;
        }

        Vector3f weightedDir = new Vector3f();
        Vector3f strongestDir = new Vector3f(0.0f, 1.0f, 0.0f);
        float linearR = 0.0f;
        float linearG = 0.0f;
        float linearB = 0.0f;
        float totalWeight = 0.0f;
        float strongestWeight = -1.0f;

        for (WorldPlanet sun : allPlanets) {
            if (!sun.emissive) continue;

            Vec3 sunPos = sun.getDynamicPosition(time, allPlanets);
            Vector3f toSun = new Vector3f(
                    (float) (sunPos.f_82479_ - targetPos.f_82479_),
                    (float) (sunPos.f_82480_ - targetPos.f_82480_),
                    (float) (sunPos.f_82481_ - targetPos.f_82481_)
            );

            // The floor keeps the division below finite when a sun sits on the target.
            float distSqr = Math.max(0.0001f, toSun.lengthSquared());
            float dist = (float) Math.sqrt(distSqr);
            if (dist < 0.0001f) continue;

            Vector3f dir = new Vector3f(toSun).div(dist);

            // Intensity scales with effective emitter area and falls off with distance.
            float radius = Math.max(0.001f, sun.size * 0.5f);
            // A body of size 4 (radius 2) with glowRadius 3 has luminosity 12; at distance 10 its
            // weight is 12 / 100 = 0.12.
            float luminosity = (radius * radius) * Math.max(1.0f, sun.glowRadius);
            float weight = luminosity / distSqr;
            if (weight <= 1e-7f) continue;

            int color = sun.glowColor;
            // The glow colour is read as packed RGB: 0xFFAA00 gives 1.0, 0.667 and 0.0.
            float sr = ((color >> 16) & 0xFF) / 255.0f;
            float sg = ((color >> 8) & 0xFF) / 255.0f;
            float sb = (color & 0xFF) / 255.0f;

            // Blending in linear space: 0.667 becomes about 0.41 before weighting, so mixed
            // colours are averaged as light rather than as encoded values.
            float lr = srgbToLinear(sr);
            float lg = srgbToLinear(sg);
            float lb = srgbToLinear(sb);

            linearR += lr * weight;
            linearG += lg * weight;
            linearB += lb * weight;
            weightedDir.add(dir.x() * weight, dir.y() * weight, dir.z() * weight);
            totalWeight += weight;

            // The heaviest sun supplies the primary position, size and the fallback direction.
            if (weight > strongestWeight) {
                strongestWeight = weight;
                strongestDir.set(dir);
                out.primarySunPos.set((float) sunPos.f_82479_, (float) sunPos.f_82480_, (float) sunPos.f_82481_);
                out.primarySunSize = sun.size;
            }
        }

        // No emissive body, or only negligible ones: the sample goes back to the default tint and
        // upward light with hasSun false.
        if (totalWeight <= 1e-7f) {
            out.hasSun = false;
            out.tint.set(DEFAULT_SUN_R, DEFAULT_SUN_G, DEFAULT_SUN_B);
            out.lightDir.set(0.0f, 1.0f, 0.0f);
            out.primarySunPos.set(0.0f, 1.0f, 0.0f);
            out.primarySunSize = 1.0f;
            out.totalSunWeight = 0.0f;
            return out;
        }

        out.hasSun = true;
        out.totalSunWeight = totalWeight;

        linearR /= totalWeight;
        linearG /= totalWeight;
        linearB /= totalWeight;

        out.tint.set(linearToSrgb(linearR), linearToSrgb(linearG), linearToSrgb(linearB));

        // Two equal suns on opposite sides cancel to a near-zero sum; the strongest single
        // direction is used then instead of normalizing it.
        if (weightedDir.lengthSquared() > 1e-7f) {
            out.lightDir.set(weightedDir.normalize());
        } else {
            out.lightDir.set(strongestDir);
        }

        return out;
    }

    /**
     * Averages the per-sun shadow factors weighted like the lighting, then clamps to [0.34, 1]; 1
     * means fully lit.
     */
    private static float computeMultiSunEclipseShadow(WorldPlanet target, Vec3 targetPos, List<WorldPlanet> allPlanets,
                                                      LightingSample lighting, long time) {
        if (target.emissive) return 1.0f;
        // No effective sun means no eclipse darkening.
        if (!lighting.hasSun || lighting.totalSunWeight <= 1e-7f) return 1.0f;

        float weightedLight = 0.0f;
        float totalWeight = 0.0f;

        for (WorldPlanet sun : allPlanets) {
            if (!sun.emissive) continue;

            Vec3 sunPos = sun.getDynamicPosition(time, allPlanets);
            // Same luminosity over squared distance weight as computeBlendedSunLighting,
            // recomputed per sun.
            float weight = sunWeightForTarget(sun, sunPos, targetPos);
            if (weight <= 1e-7f) continue;

            float localShadow = computeEclipseShadowForSun(
                    target, targetPos, allPlanets,
                    sun, sunPos, sun.size,
                    time
            );

            weightedLight += localShadow * weight;
            totalWeight += weight;
        }

        if (totalWeight <= 1e-7f) return 1.0f;
        return clamp(weightedLight / totalWeight, 0.34f, 1.0f);
    }

    /**
     * Returns the darkest shadow any single non-emissive blocker casts on the target from this
     * sun, comparing angular disks seen from the target.
     */
    private static float computeEclipseShadowForSun(WorldPlanet target, Vec3 targetPos,
                                                    List<WorldPlanet> allPlanets, WorldPlanet sun,
                                                    Vec3 sunPosVec,
                                                    float sunSize, long time) {
        if (target.emissive) return 1.0f;
        if (sunPosVec == null) return 1.0f;

        Vector3f targetV = new Vector3f((float) targetPos.f_82479_, (float) targetPos.f_82480_, (float) targetPos.f_82481_);
        Vector3f sunV = new Vector3f((float) sunPosVec.f_82479_, (float) sunPosVec.f_82480_, (float) sunPosVec.f_82481_);

        Vector3f toSun = new Vector3f(sunV).sub(targetV);
        float distToSun = toSun.length();
        if (distToSun < 0.0001f) return 1.0f;

        Vector3f sunDir = new Vector3f(toSun).normalize();

        float sunRadius = sunSize * 0.5f;
        // Angular radius of the sun disk: size 10 at distance 100 gives atan(0.05), about 0.05
        // radians.
        float sunAngularRadius = (float) Math.atan(sunRadius / distToSun);
        if (sunAngularRadius <= 1e-6f) return 1.0f;

        float shadowFactor = 1.0f;

        for (WorldPlanet blocker : allPlanets) {
            // Only non-emissive bodies other than the target and this sun can block it.
            if (blocker == target || blocker == sun) continue;
            if (blocker.emissive) continue;

            Vec3 bPos = blocker.getDynamicPosition(time, allPlanets);
            Vector3f blockerV = new Vector3f((float) bPos.f_82479_, (float) bPos.f_82480_, (float) bPos.f_82481_);

            Vector3f toBlocker = new Vector3f(blockerV).sub(targetV);
            float distToBlocker = toBlocker.length();
            if (distToBlocker < 0.0001f) continue;

            Vector3f blockerDir = new Vector3f(toBlocker).normalize();

            float forward = toBlocker.dot(sunDir);
            // The blocker's projection on the sun direction must fall between the target and the
            // sun; one behind the target or beyond the sun casts nothing.
            if (forward <= 0.0f || forward >= distToSun) {
                // Blocker is not between target and this sun.
                continue;
            }

            float blockerRadius = blocker.size * 0.5f;
            float blockerAngularRadius = (float) Math.atan(blockerRadius / distToBlocker);

            // Clamped because float rounding can push the dot product just outside [-1, 1], where
            // acos returns NaN.
            float centerDot = clamp(blockerDir.dot(sunDir), -1.0f, 1.0f);
            float angularSeparation = (float) Math.acos(centerDot);

            float coverage = discOverlapFraction(sunAngularRadius, blockerAngularRadius, angularSeparation);
            if (coverage <= 1e-4f) continue;

            // Smooth the coverage curve before applying occlusion.
            coverage = smootherstep5(coverage);
            float maxOcclusion = 0.62f;
            float minimumLight = 0.34f;
            // Full coverage leaves 1 - 0.62 = 0.38 of the light; the minimum across blockers keeps
            // the darkest one rather than multiplying overlapping shadows.
            float localShadow = 1.0f - (coverage * maxOcclusion);
            localShadow = Math.max(minimumLight, localShadow);
            shadowFactor = Math.min(shadowFactor, localShadow);
        }

        return shadowFactor;
    }

    /**
     * Luminosity over squared distance, with the distance floored so a coincident sun does not
     * divide by zero.
     */
    private static float sunWeightForTarget(WorldPlanet sun, Vec3 sunPos, Vec3 targetPos) {
        float dx = (float) (sunPos.f_82479_ - targetPos.f_82479_);
        float dy = (float) (sunPos.f_82480_ - targetPos.f_82480_);
        float dz = (float) (sunPos.f_82481_ - targetPos.f_82481_);
        float distSqr = Math.max(0.0001f, dx * dx + dy * dy + dz * dz);

        float radius = Math.max(0.001f, sun.size * 0.5f);
        float luminosity = (radius * radius) * Math.max(1.0f, sun.glowRadius);
        return luminosity / distSqr;
    }

    private static float srgbToLinear(float c) {
        c = clamp(c, 0.0f, 1.0f);
        // Gamma 2.2 curve: 0.5 maps to about 0.218; input is clamped to [0, 1] first.
        return (float) Math.pow(c, 2.2f);
    }

    private static float linearToSrgb(float c) {
        c = Math.max(0.0f, c);
        // Inverse of srgbToLinear with the result clamped to [0, 1], so a weighted average never
        // yields an out-of-range tint.
        return clamp((float) Math.pow(c, 1.0f / 2.2f), 0.0f, 1.0f);
    }

    private static float smootherstep5(float x) {
        x = Math.max(0.0f, Math.min(1.0f, x));
        // 6x^5 - 15x^4 + 10x^3 on x clamped to [0, 1]: 0.5 stays 0.5 and 0.25 becomes about 0.10,
        // softening faint partial eclipses.
        return x * x * x * (x * (x * 6.0f - 15.0f) + 10.0f);
    }

    private static float clamp(float x, float min, float max) {
        return Math.max(min, Math.min(max, x));
    }

    /**
     * Area of overlap between two disks on the sun's visible disk.
     * rA = sun angular radius, rB = blocker angular radius, d = angle between centers.
     * Returns overlap/sunArea in [0,1].
     */
    private static float discOverlapFraction(float rA, float rB, float d) {
        // The floors keep the divisions by d, rA and rB in the acos arguments away from zero.
        rA = Math.max(rA, 1e-6f);
        rB = Math.max(rB, 1e-6f);
        d = Math.max(d, 1e-6f);

        // Disks too far apart to touch share no area.
        if (d >= rA + rB) return 0.0f;
        // One disk lies inside the other: a larger blocker hides the whole sun, a smaller one
        // covers (rB/rA)^2 of it, e.g. 0.25 when rB is half of rA.
        if (d <= Math.abs(rB - rA)) {
            if (rB >= rA) return 1.0f; // blocker fully covers sun disk
            return clamp((rB * rB) / (rA * rA), 0.0f, 1.0f); // blocker fully inside sun disk
        }

        float rA2 = rA * rA;
        float rB2 = rB * rB;
        float d2 = d * d;

        // Half-angles of the lens at each disk's centre, from the law of cosines; clamped so acos
        // stays defined.
        float a = (float) Math.acos(clamp((d2 + rA2 - rB2) / (2.0f * d * rA), -1.0f, 1.0f));
        float b = (float) Math.acos(clamp((d2 + rB2 - rA2) / (2.0f * d * rB), -1.0f, 1.0f));

        // Lens area of two intersecting circles: for rA = rB = 1 and d = 1 it is 2(π/3) - 0.5√3 ≈
        // 1.228, which divided by π gives 0.391.
        float area = rA2 * a + rB2 * b - 0.5f * (float) Math.sqrt(Math.max(0.0f,
                (-d + rA + rB) * (d + rA - rB) * (d - rA + rB) * (d + rA + rB)));

        float sunArea = (float) Math.PI * rA2;
        return clamp(area / sunArea, 0.0f, 1.0f);
    }
}
