/*
 * Animates celestial bodies that are being destroyed or were removed a short while ago, on the
 * client only. Each body goes through a charge phase up to a fixed fraction of its destruction
 * duration, then a burst of layered shader-driven volumes, shock shells and rings, debris
 * fragments, trails and embers, and finally a fading tail. render draws one body per frame from
 * camera-relative offsets. onClientTick runs once per tick to play one-shot sounds, start the
 * screen flash and camera shake, and push debris out of the player's way. Both paths share static
 * state keyed by destination and destruction start tick, so a body's fragment layout and its
 * once-only flags survive between frames until cleanup expires them.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.ClientShaderRegistry;
import net.jalsanex.corewithstuff.client.SpaceConfig;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.WorldPlanet;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlanetDestructionRenderer {

    /**
     * Every DebrisSimulation allocates this many fragments. Rendering draws 560, 300 or 120 of
     * them depending on quality, but the interactive collision step in onClientTick walks all of
     * them.
     */
    private static final int COLD_DEBRIS_MAX = 560;
    /**
     * The tail runs for this many ticks after destructionDurationTicks while tail falls from 1 to
     * 0. For example, 140 ticks past the duration on a non-emissive body gives tail = 1 - 140/280
     * = 0.5.
     */
    private static final int NORMAL_TAIL_TICKS = 280;
    private static final int STAR_TAIL_TICKS = 760;
    /**
     * Used twice: it widens the player-to-body gate in simulateInteractiveDebris (2.2 times size
     * plus this) and it is the per-fragment radius beyond which fragments are not
     * collision-tested.
     */
    private static final double COLLISION_SCAN_DISTANCE = 92.0D;

    /**
     * The fraction of the destruction duration at which the charge phase ends and the burst
     * begins. With a 400-tick duration, a planet detonates 86 ticks after its start tick and an
     * emissive body 102 ticks after.
     */
    private static final float NORMAL_DETONATION_PROGRESS = 0.215f;
    private static final float STAR_DETONATION_PROGRESS = 0.255f;

    /**
     * These thresholds are only handed out through intactBodyCutoff; nothing in this class
     * compares progress against them.
     */
    private static final float NORMAL_BODY_HIDE_PROGRESS = 0.365f;
    private static final float STAR_BODY_HIDE_PROGRESS = 0.335f;

    /**
     * Mode codes sent as the volume shader's Mode uniform. They are floats so they can go straight
     * into the uniform, and isStellarVolume and safeProxyRadius compare them after rounding.
     */
    private static final float VOLUME_FIREBALL = 0.0f;
    private static final float VOLUME_SMOKE = 1.0f;
    private static final float VOLUME_SUPERNOVA = 2.0f;
    private static final float VOLUME_NEBULA = 3.0f;
    private static final float VOLUME_SHOCK = 4.0f;
    private static final float VOLUME_CORONA = 5.0f;
    /**
     * Extra scale that safeProxyRadius applies to the fireball and supernova proxy spheres, so the
     * shaded field has room inside the drawn hull.
     */
    private static final float PRIMARY_SURFACE_HULL_SCALE = 1.5f;
    private static final float VOLUME_PLANET_STRESS = 6.0f;
    private static final float VOLUME_PLANET_EJECTA = 7.0f;
    private static final float VOLUME_STELLAR_EJECTA = 8.0f;
    private static final float VOLUME_SHOCK_RING = 9.0f;

    /**
     * Per-destruction fragment state shared by renderDebris, renderDebrisTrailsBatched and
     * simulateInteractiveDebris. Either the render path or the tick path may create an entry
     * first; cleanup removes an entry 260 ticks after it was last touched.
     */
    private static final Map<DestructionKey, DebrisSimulation> SIMULATIONS = new HashMap<>();
    /**
     * Set.add returning false for a key already present is what keeps each charge sound,
     * detonation sound and shock hit to one occurrence per destruction.
     */
    private static final Set<DestructionKey> CHARGE_SOUND_PLAYED = new HashSet<>();
    private static final Set<DestructionKey> DETONATION_SOUND_PLAYED = new HashSet<>();
    private static final Set<DestructionKey> SHOCK_HIT = new HashSet<>();

    /**
     * A single shared shake and a single shared flash. A new start only replaces the current one
     * when it is not clearly weaker, so overlapping destructions do not stack.
     */
    private static final CameraImpulse CAMERA_IMPULSE = new CameraImpulse();
    private static final ScreenFlash SCREEN_FLASH = new ScreenFlash();
    /**
     * Reused matrices and vectors so the per-frame draws allocate nothing. Each draw call
     * overwrites them, so a caller must not keep a reference across another draw.
     */
    private static final ThreadLocal<RenderScratch> RENDER_SCRATCH = ThreadLocal.withInitial(RenderScratch::new);

    private PlanetDestructionRenderer() {
    }

    /**
     * A null planet falls to the non-emissive threshold.
     */
    public static float intactBodyCutoff(WorldPlanet planet) {
        return planet != null && planet.emissive ? STAR_BODY_HIDE_PROGRESS : NORMAL_BODY_HIDE_PROGRESS;
    }

    /**
     * Gives the scale factor for the intact body while it charges. progress is first mapped to a
     * charge from 0 to 1 that saturates at the detonation fraction. An emissive body swells by up
     * to 8.5% over the first 52% of charge, then shrinks by up to 58%. At charge 1 that is 1.085 *
     * 0.42 ≈ 0.456, and the result is clamped to 0.30–1.12. A planet instead bulges by up to 3%
     * with a ±0.6% sine shudder, clamped to 0.94–1.06. After detonation charge stays at 1, so
     * these end values persist.
     */
    public static float bodyCollapseScale(WorldPlanet planet, float progress) {
        if (planet == null) {
            return 1.0f;
        }
        float detonation = planet.emissive ? STAR_DETONATION_PROGRESS : NORMAL_DETONATION_PROGRESS;
        float charge = clamp(progress / Math.max(0.001f, detonation), 0.0f, 1.0f);
        if (planet.emissive) {
            float swell = smootherstep(clamp(charge / 0.52f, 0.0f, 1.0f)) * 0.085f;
            float collapse = smootherstep(clamp((charge - 0.52f) / 0.48f, 0.0f, 1.0f));
            return clamp((1.0f + swell) * (1.0f - collapse * 0.58f), 0.30f, 1.12f);
        }
        float strain = smootherstep(charge);
        float shudder = (float) Math.sin(charge * 46.0D) * 0.006f * strain;
        return clamp(1.0f + strain * 0.030f + shudder, 0.94f, 1.06f);
    }

    /**
     * A null or ACTIVE body is not handled. A DESTROYING body is always handled, whatever the
     * time. Any other state is handled when it has no start tick, or until the duration plus the
     * tail has elapsed. For example, a planet starting at tick 1000 with a 400-tick duration is
     * handled through tick 1680.
     */
    public static boolean handles(WorldPlanet planet, double gameTime) {
        if (planet == null || planet.bodyState == WorldPlanet.BodyState.ACTIVE) {
            return false;
        }
        if (planet.bodyState == WorldPlanet.BodyState.DESTROYING) {
            return true;
        }
        if (planet.bodyStateStartTick <= 0L) {
            return true;
        }
        return gameTime - planet.bodyStateStartTick <= planet.destructionDurationTicks + tailTicks(planet);
    }

    /**
     * Returns false only for null or ACTIVE bodies, so that the caller can draw them itself. In
     * every other case it returns true, even when nothing is drawn (removed without a start tick,
     * or past the tail), which tells the caller the body is taken care of.
     */
    public static boolean render(PoseStack poseStack, Matrix4f projectionMatrix, Camera camera, double relativeX, double relativeY, double relativeZ, float radius, WorldPlanet planet) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Adding the partial tick lets every animation interpolate between ticks. Without a level,
        // time is 0.
        double gameTime = minecraft.f_91073_ == null ? 0.0D : minecraft.f_91073_.m_46467_() + minecraft.m_91296_();

        if (planet == null || planet.bodyState == WorldPlanet.BodyState.ACTIVE) {
            return false;
        }

        // A removed body with no start tick has nothing to animate, but returning true still keeps
        // it from being drawn.
        if (planet.bodyState == WorldPlanet.BodyState.REMOVED && planet.bodyStateStartTick <= 0L) {
            return true;
        }

        if (!handles(planet, gameTime)) {
            return true;
        }

        // Only the body that started the flash updates its projected screen position, once per
        // frame, so the GUI lens flare follows that body as the camera moves.
        if (SCREEN_FLASH.active() && SCREEN_FLASH.matches(planet)) {
            SCREEN_FLASH.project(poseStack, projectionMatrix, relativeX, relativeY, relativeZ);
        }

        // For example, with a 400-tick duration and 200 ticks elapsed, progress is 0.5. The
        // Math.max guard keeps a zero duration from dividing by zero and clamps progress to 1
        // immediately.
        double elapsed = Math.max(0.0D, gameTime - planet.bodyStateStartTick);
        float progress = clamp((float) (elapsed / Math.max(1.0D, planet.destructionDurationTicks)), 0.0f, 1.0f);
        int tailTicks = tailTicks(planet);
        float tail = elapsed <= planet.destructionDurationTicks
                ? 1.0f
                : clamp(1.0f - (float) ((elapsed - planet.destructionDurationTicks) / tailTicks), 0.0f, 1.0f);

        double distance = Math.sqrt(relativeX * relativeX + relativeY * relativeY + relativeZ * relativeZ);
        // Picked from distance and rendered radius. The stellar and planetary paths both pass it
        // on to every layer.
        int quality = qualityTier(distance, radius);
        if (planet.emissive) {
            renderStellarDestruction(poseStack, camera, relativeX, relativeY, relativeZ, radius, planet, progress, tail, gameTime, quality);
        } else {
            renderPlanetaryDestruction(poseStack, camera, relativeX, relativeY, relativeZ, radius, planet, progress, tail, gameTime, quality);
        }
        // The sub-renderers leave blending, depth writes and culling changed, so they are reset
        // here before control goes back to the caller.
        restoreState();
        return true;
    }

    /**
     * Before detonation only a stress volume is drawn, and the method returns. After detonation it
     * draws the fireball, rock ejecta, delayed smoke, long-range shock shell, shock rings, debris
     * fragments, fragment trails and embers, all scaled by tail.
     */
    private static void renderPlanetaryDestruction(PoseStack poseStack, Camera camera, double relativeX, double relativeY, double relativeZ, float radius, WorldPlanet planet, float progress, float tail, double gameTime, int quality) {
        float charge = clamp(progress / NORMAL_DETONATION_PROGRESS, 0.0f, 1.0f);
        float time = (float) (gameTime / 20.0D);
        float shapeCode = destructionShapeCode(planet);
        float shapeBound = destructionShapeBound(shapeCode);
        // Freezing the rotation time at the detonation tick keeps the volumes aligned with the
        // fracture, because ensureInitialized spawns fragments at that same time. Before
        // detonation the volume turns with the body.
        double fractureTime = progress < NORMAL_DETONATION_PROGRESS
                ? gameTime
                : planet.bodyStateStartTick + planet.destructionDurationTicks * NORMAL_DETONATION_PROGRESS;
        float bodyTiltX = (float) Math.toRadians(planet.tiltX);
        float bodyTiltZ = (float) Math.toRadians(planet.tiltY);
        float bodyRotation = (float) Math.toRadians(planet.getRotationDegrees(fractureTime));

        if (progress < NORMAL_DETONATION_PROGRESS) {
            float stress = smootherstep(charge);
            // The pulse swings between 0.84 and 1.0, and its frequency rises with stress. The seed
            // term gives each body a different phase.
            float pulse = 0.92f + 0.08f * (float) Math.sin(gameTime * (0.36D + stress * 0.22D) + seedBase(planet) * 0.0000017D);
            // The proxy grows from 1.35 to 2.30 body radii with stress, but never below 1.10 times
            // the shape bound, so a cube or torus stays inside it. The volume is drawn additively.
            renderMasterVolume(poseStack, relativeX, relativeY, relativeZ, radius * Math.max(1.35f + stress * 0.95f, shapeBound * 1.10f), radius, VOLUME_PLANET_STRESS, time, charge, seedFloat(planet, 17L), 0.96f, stress * pulse * 0.92f, 3.15f, 0.18f, shapeCode, bodyTiltX, bodyTiltZ, bodyRotation, 1.0f, 0.10f, 0.006f, 1.0f, 0.64f, 0.10f, quality, true);
            return;
        }

        // burst runs from 0 to 1 over the rest of the duration. For example, progress 0.6 gives
        // (0.6 - 0.215) / 0.785 ≈ 0.49.
        float burst = normalizedBurst(progress, NORMAL_DETONATION_PROGRESS);
        float expansion = smootherstep(burst);
        // earlyFlash is gone by burst ≈ 0.19 and hotLife by ≈ 0.89. masterAlpha therefore starts
        // clamped at 1 (0.52 + 0.58 + 0.32) and settles at 0.52 times tail.
        float earlyFlash = clamp(1.0f - burst * 5.2f, 0.0f, 1.0f);
        float hotLife = clamp(1.0f - burst * 1.12f, 0.0f, 1.0f);
        float masterAlpha = tail * clamp(0.52f + hotLife * 0.58f + earlyFlash * 0.32f, 0.0f, 1.0f);

        renderMasterVolume(poseStack, relativeX, relativeY, relativeZ, radius * Math.max(1.42f + expansion * 3.35f, shapeBound * 1.085f), radius, VOLUME_FIREBALL, time, burst, seedFloat(planet, 101L), 1.1f, masterAlpha, 2.95f, 0.44f, shapeCode, bodyTiltX, bodyTiltZ, bodyRotation, 1.0f, 0.078f, 0.004f, 1.0f, 0.64f, 0.07f, quality, false);

        // Ejecta grows further than the fireball (up to 6.19 radii against 4.77) and stays more
        // opaque late in the burst.
        float ejectaAlpha = tail * clamp(0.72f + hotLife * 0.42f - burst * 0.16f, 0.0f, 1.0f);
        renderMasterVolume(poseStack, relativeX, relativeY, relativeZ, radius * Math.max(1.24f + expansion * 4.95f, shapeBound * 1.10f), radius, VOLUME_PLANET_EJECTA, time, burst, seedFloat(planet, 131L), 1.12f, ejectaAlpha, 2.48f, 0.56f, shapeCode, bodyTiltX, bodyTiltZ, bodyRotation, 1.0f, 0.52f, 0.08f, 1.0f, 0.88f, 0.30f, quality, false);

        // Smoke appears after 3% of the burst and eases in over the next 22%. Its alpha drops from
        // about 0.92 toward 0.66 as the burst completes.
        if (burst > 0.030f) {
            float smokeBirth = smootherstep(clamp((burst - 0.030f) / 0.22f, 0.0f, 1.0f));
            float smokeAlpha = tail * smokeBirth * (0.66f + 0.26f * (1.0f - burst));
            renderMasterVolume(poseStack, relativeX, relativeY, relativeZ, radius * Math.max(1.65f + expansion * 4.30f, shapeBound * 1.08f), radius, VOLUME_SMOKE, time, burst, seedFloat(planet, 103L), 1.06f, smokeAlpha, 2.15f, 0.105f, shapeCode, bodyTiltX, bodyTiltZ, bodyRotation, 0.015f, 0.008f, 0.012f, 0.10f, 0.03f, 0.018f, quality, false);
        }

        renderLongRangeShockwave(poseStack, camera, relativeX, relativeY, relativeZ, radius, planet, gameTime, tail, false, quality);
        renderShockRing(poseStack, relativeX, relativeY, relativeZ, radius, planet, gameTime, tail, false, quality);
        renderDebris(poseStack, relativeX, relativeY, relativeZ, radius, planet, burst, tail, gameTime, quality);
        renderDebrisTrailsBatched(poseStack, relativeX, relativeY, relativeZ, radius, planet, burst, tail, gameTime, quality);
        // The ember seed is salted with a constant that differs from the stellar path's, so a
        // planet and a star sharing a destination do not share ember layouts.
        PlanetDestructionEmbers.render(poseStack, relativeX, relativeY, relativeZ, radius, burst, tail, gameTime, quality, false, seedBase(planet) ^ 0x5eed0017L);
    }

    /**
     * An emissive body draws a corona while it charges. After detonation it draws a supernova,
     * stellar ejecta, a delayed nebula, a shock shell, shock rings and embers. Unlike planets, it
     * spawns no debris fragments or trails.
     */
    private static void renderStellarDestruction(PoseStack poseStack, Camera camera, double relativeX, double relativeY, double relativeZ, float radius, WorldPlanet planet, float progress, float tail, double gameTime, int quality) {
        float charge = clamp(progress / STAR_DETONATION_PROGRESS, 0.0f, 1.0f);
        float time = (float) (gameTime / 20.0D);
        // The body's glow color, normalized by glowTint. It feeds the first tint with per-channel
        // floors so a dim glow still reads.
        float[] tint = glowTint(planet);

        if (progress < STAR_DETONATION_PROGRESS) {
            float stress = smootherstep(charge);
            // Zero shape code and zero tilt and rotation make setBodyLocalBasis send the unit
            // axes, because a star's effects do not follow the body's spin.
            renderMasterVolume(poseStack, relativeX, relativeY, relativeZ, radius * (2.14f + stress * 0.10f), radius, VOLUME_CORONA, time, charge, seedFloat(planet, 41L), 1.08f, stress * 0.90f, 3.25f, 0.58f, 0.0f, 0.0f, 0.0f, 0.0f, Math.max(0.18f, tint[0]), Math.max(0.20f, tint[1]), Math.max(0.24f, tint[2]), 1.0f, 0.94f, 0.74f, quality, true);
            return;
        }

        float burst = normalizedBurst(progress, STAR_DETONATION_PROGRESS);
        float expansion = smootherstep(burst);
        // The white flash term fades out by burst ≈ 0.20, leaving supernovaAlpha near 0.60 plus a
        // slowly fading share.
        float flash = clamp(1.0f - burst * 4.9f, 0.0f, 1.0f);
        float supernovaAlpha = tail * clamp(0.60f + flash * 0.48f + (1.0f - burst) * 0.18f, 0.0f, 1.0f);
        renderMasterVolume(poseStack, relativeX, relativeY, relativeZ, radius * (1.95f + expansion * 4.75f), radius, VOLUME_SUPERNOVA, time, burst, seedFloat(planet, 211L), 1.08f, supernovaAlpha, 2.88f, 0.48f, 0.0f, 0.0f, 0.0f, 0.0f, Math.max(0.14f, tint[0]), Math.max(0.18f, tint[1]), Math.max(0.28f, tint[2]), 0.22f, 0.76f, 1.0f, quality, false);

        float ejectaAlpha = tail * clamp(0.78f + flash * 0.30f - burst * 0.12f, 0.0f, 1.0f);
        renderMasterVolume(poseStack, relativeX, relativeY, relativeZ, radius * (1.48f + expansion * 6.10f), radius, VOLUME_STELLAR_EJECTA, time, burst, seedFloat(planet, 241L), 1.10f, ejectaAlpha, 2.34f, 0.62f, 0.0f, 0.0f, 0.0f, 0.0f, 0.22f, 0.82f, 1.0f, 1.0f, 0.80f, 0.18f, quality, false);

        // The nebula starts after 4.5% of the burst, eases in over 26% and is blended additively.
        // It is the largest layer, growing to 11.1 radii.
        if (burst > 0.045f) {
            float nebulaBirth = smootherstep(clamp((burst - 0.045f) / 0.26f, 0.0f, 1.0f));
            float nebulaAlpha = tail * nebulaBirth * (0.86f + 0.34f * (1.0f - burst));
            renderMasterVolume(poseStack, relativeX, relativeY, relativeZ, radius * (2.70f + expansion * 8.40f), radius, VOLUME_NEBULA, time, burst, seedFloat(planet, 223L), 0.98f, nebulaAlpha, 1.85f, 0.035f, 1.0f, 0.0f, 0.0f, 0.0f, 0.025f, 0.48f, 1.0f, 1.0f, 0.055f, 0.42f, quality, true);
        }

        renderLongRangeShockwave(poseStack, camera, relativeX, relativeY, relativeZ, radius, planet, gameTime, tail, true, quality);
        renderShockRing(poseStack, relativeX, relativeY, relativeZ, radius, planet, gameTime, tail, true, quality);
        PlanetDestructionEmbers.render(poseStack, relativeX, relativeY, relativeZ, radius, burst, tail, gameTime, quality, true, seedBase(planet) ^ 0x5eed0029L);
    }

    /**
     * The shell speed comes from the body's world size (half of planet.size), but the result is a
     * scale in body radii applied to the rendered radius, so the wave looks the same whatever size
     * the body is drawn at. For example, size 200 gives a world radius of 100 and a speed of
     * max(8, 5.4) = 8 per tick, so after 50 ticks the scale is 0.82 + 400/100 = 4.82. Past 19.5
     * radii nothing is drawn.
     */
    private static void renderLongRangeShockwave(PoseStack poseStack, Camera camera, double relativeX, double relativeY, double relativeZ, float radius, WorldPlanet planet, double gameTime, float tail, boolean stellar, int quality) {
        double detonationTick = planet.bodyStateStartTick + planet.destructionDurationTicks * (stellar ? STAR_DETONATION_PROGRESS : NORMAL_DETONATION_PROGRESS);
        double waveElapsed = gameTime - detonationTick;
        if (waveElapsed < 0.0D || tail <= 0.001f) {
            return;
        }

        double actualRadius = Math.max(1.0D, planet.size * 0.5D);
        double speed = Math.max(8.0D, actualRadius * (stellar ? 0.072D : 0.054D));
        float scale = (float) (0.82D + (waveElapsed * speed) / actualRadius);
        if (scale > 19.50f) {
            return;
        }
        // Alpha thins as the shell grows. On a planet at scale 4.82 it is 0.2 / (0.88 + 0.627) ≈
        // 0.133 before tail, and it is clamped to 0.025–0.24.
        float alpha = clamp((stellar ? 0.270f : 0.200f) / (0.88f + scale * 0.13f), 0.025f, 0.240f) * tail;
        // renderProceduralSphere derives its quality from latSegments, so 11 maps to 1 and 7 maps
        // to 0.
        renderProceduralSphere(poseStack, relativeX, relativeY, relativeZ, radius * scale, VOLUME_SHOCK, (float) (gameTime / 20.0D), clamp(scale / 19.50f, 0.0f, 1.0f), seedFloat(planet, stellar ? 701L : 601L), 0.42f, alpha, 6.0f, 0.035f, VOLUME_SHOCK, stellar ? 0.18f : 1.0f, stellar ? 0.62f : 0.64f, stellar ? 1.0f : 0.16f, 1.0f, 1.0f, 1.0f, quality >= 2 ? 11 : 7, quality >= 2 ? 22 : 14, true);
    }

    private static void renderShockRing(PoseStack poseStack, double relativeX, double relativeY, double relativeZ, float radius, WorldPlanet planet, double gameTime, float tail, boolean stellar, int quality) {
        // At high quality a planet gets two ring passes and a star three. Otherwise a single ring
        // is drawn.
        int rings = quality >= 2 ? (stellar ? 3 : 2) : 1;
        for (int i = 0; i < rings; i++) {
            renderShockRingPass(poseStack, relativeX, relativeY, relativeZ, radius, planet, gameTime, tail, stellar, quality, i);
        }
    }

    /**
     * Each extra ring launches 4.5 ticks later (3.5 for stars), at 54% or 36% strength, at 0.82 or
     * 0.76 of the base speed, and is tilted away from the body's plane so the rings do not
     * overlap.
     */
    private static void renderShockRingPass(PoseStack poseStack, double relativeX, double relativeY, double relativeZ, float radius, WorldPlanet planet, double gameTime, float tail, boolean stellar, int quality, int ringIndex) {
        float strength = ringIndex == 0 ? 1.0f : (ringIndex == 1 ? 0.54f : 0.36f);
        double launchDelay = ringIndex * (stellar ? 3.5D : 4.5D);
        float tiltOffset = ringIndex == 0 ? 0.0f : (ringIndex == 1 ? 0.62f : -0.47f);
        float rollOffset = ringIndex == 0 ? 0.0f : (ringIndex == 1 ? 0.38f : -0.71f);
        double detonationTick = planet.bodyStateStartTick + planet.destructionDurationTicks * (stellar ? STAR_DETONATION_PROGRESS : NORMAL_DETONATION_PROGRESS);
        double waveElapsed = gameTime - detonationTick - launchDelay;
        if (waveElapsed < 0.0D || tail <= 0.001f) {
            return;
        }

        double actualRadius = Math.max(1.0D, planet.size * 0.5D);
        // For example, a planet of size 200 has a first ring speed of max(11, 7.8) = 11 per tick,
        // so 20 ticks after detonation its scale is 1.15 + 220/100 = 3.35 radii. The ring stops at
        // 26 radii.
        double speed = Math.max(11.0D, actualRadius * (stellar ? 0.104D : 0.078D)) * (ringIndex == 0 ? 1.0D : (0.88D - ringIndex * 0.06D));
        float scale = (float) (1.15D + (waveElapsed * speed) / actualRadius);
        if (scale > 26.00f) {
            return;
        }
        float progress = clamp(scale / 26.00f, 0.0f, 1.0f);
        float alpha = clamp((stellar ? 0.620f : 0.500f) / (0.70f + scale * 0.16f), 0.030f, 0.550f) * tail * strength;
        float bodyTiltX = (float) Math.toRadians(planet.tiltX) + tiltOffset;
        float bodyTiltZ = (float) Math.toRadians(planet.tiltY) + rollOffset;
        // The ring keeps the body's orientation at detonation, matching the frozen fracture
        // orientation.
        float bodyRotation = (float) Math.toRadians(planet.getRotationDegrees(detonationTick));
        renderProceduralSphereInternal(poseStack, relativeX, relativeY, relativeZ, radius * scale, radius, VOLUME_SHOCK_RING, (float) (gameTime / 20.0D), progress, seedFloat(planet, (stellar ? 809L : 811L) + ringIndex * 37L), 0.95f, alpha, 3.40f, 0.100f, 0.0f, bodyTiltX, bodyTiltZ, bodyRotation, stellar ? 0.42f : 1.0f, stellar ? 0.78f : 0.60f, stellar ? 1.0f : 0.18f, stellar ? 0.85f : 1.0f, stellar ? 0.94f : 0.86f, stellar ? 1.0f : 0.62f, quality >= 2 ? 10 : 8, quality >= 2 ? 20 : 16, quality, true);
    }

    /**
     * Draws fragments whose positions are computed fresh each frame from burst and tail, plus the
     * offsets accumulated by collisions in simulateInteractiveDebris. Updating lastSeenGameTime
     * here keeps the simulation alive while the body is on screen, even when the tick path skips
     * it.
     */
    private static void renderDebris(PoseStack poseStack, double relativeX, double relativeY, double relativeZ, float radius, WorldPlanet planet, float burst, float tail, double gameTime, int quality) {
        int renderCount = quality >= 2 ? COLD_DEBRIS_MAX : (quality == 1 ? 300 : 120);
        // The key includes the start tick, so a later destruction of the same destination starts
        // with fresh fragments.
        DestructionKey key = new DestructionKey(planet.destination, planet.bodyStateStartTick);
        DebrisSimulation simulation = SIMULATIONS.computeIfAbsent(key, ignored -> new DebrisSimulation(COLD_DEBRIS_MAX));
        simulation.lastSeenGameTime = (long) gameTime;
        DebrisStyle style = debrisStyleFor(planet);
        simulation.ensureInitialized(planet, radius, style);

        ShaderInstance shader = ClientShaderRegistry.getPlanetDestructionDebrisShader();
        // When the debris shader is available, fragments are emitted with normals for lit shading.
        // Otherwise a built-in shader and a simpler vertex format are used.
        boolean pbr = shader != null;
        RenderScratch scratch = RENDER_SCRATCH.get();
        Matrix4f viewMatrix = scratch.view.set(poseStack.m_85850_().m_252922_());
        if (pbr) {
            RenderSystem.setShader(() -> shader);
            // The body center is moved into view space with the pose matrix taken before the
            // translation below, so the shader can light fragments relative to the blast.
            Vector3f center = scratch.center.set((float) relativeX, (float) relativeY, (float) relativeZ);
            viewMatrix.transformPosition(center);
            setVec3(shader, "ExplosionCenter", center.x(), center.y(), center.z());
            // Heat fades from 1 at detonation to 0 by burst ≈ 0.91, and tail scales it further.
            // PLATE debris gets a more orange hot tint than the other styles.
            float heat = clamp(1.0f - burst * 1.1f, 0.0f, 1.0f) * tail;
            setVec3(shader, "HotTint", 1.0f, style == DebrisStyle.PLATE ? 0.54f : 0.32f, style == DebrisStyle.PLATE ? 0.14f : 0.022f);
            setFloat(shader, "Heat", heat);
            setFloat(shader, "Time", (float) (gameTime / 20.0D));
            setFloat(shader, "Seed", seedFloat(planet, 911L));
            setFloat(shader, "Opacity", clamp(tail * 1.10f, 0.0f, 1.0f));
            setFloat(shader, "Artificial", style == DebrisStyle.PLATE ? 1.0f : 0.0f);
            setFloat(shader, "BodyRadius", Math.max(0.001f, radius));
            float styleCode = switch (style) {
                case CUBE -> 0.0f;
                case IRREGULAR -> 1.0f;
                case SHARD -> 2.0f;
                case PLATE -> 3.0f;
                case FACET -> 4.0f;
            };
            setFloat(shader, "DebrisStyle", styleCode);
            setFloat(shader, "DetailQuality", quality);
        } else {
            RenderSystem.setShader(GameRenderer::m_172820_);
        }
        RenderSystem.setShaderTexture(0, planet.getDestructionTexture());
        RenderSystem.enableDepthTest();
        // Fragments are depth-tested but do not write depth, so overlapping translucent fragments
        // and later volumes still blend.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        GL11.glCullFace(GL11.GL_BACK);

        poseStack.m_85836_();
        poseStack.m_85837_(relativeX, relativeY, relativeZ);
        Matrix4f parent = poseStack.m_85850_().m_252922_();
        Matrix3f parentNormal = poseStack.m_85850_().m_252943_();
        Matrix4f model = scratch.model;
        Matrix3f modelNormal = scratch.normal;

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, pbr ? DefaultVertexFormat.f_85822_ : DefaultVertexFormat.f_85819_);
        for (int i = 0; i < renderCount; i++) {
            float delay = simulation.delay[i];
            // Each fragment's delay postpones its own burst and compresses it into the remaining
            // time. For example, delay 0.1 at burst 0.3 gives 0.2 / 0.9 ≈ 0.22.
            float localBurst = clamp((burst - delay) / Math.max(0.001f, 1.0f - delay), 0.0f, 1.0f);
            float eased = smootherstep(localBurst);
            // Travel along the surface normal combines the eased launch with an extra drift that
            // grows as tail fades. The same formula appears in the trail and collision loops, so
            // all three agree on where a fragment is.
            float travel = radius * eased * simulation.launchSpeed[i] + radius * (1.0f - tail) * simulation.tailSpeed[i];
            float lateralAmount = radius * (0.008f + localBurst * simulation.lateralScale[i]);
            float x = simulation.spawnX[i] + simulation.normalX[i] * travel + simulation.lateralX[i] * lateralAmount + simulation.offsetX[i];
            float y = simulation.spawnY[i] + simulation.normalY[i] * travel + simulation.lateralY[i] * lateralAmount + simulation.offsetY[i];
            float z = simulation.spawnZ[i] + simulation.normalZ[i] * travel + simulation.lateralZ[i] * lateralAmount + simulation.offsetZ[i];
            // Fragments shrink by up to 3% as the tail fades.
            float scale = simulation.scale[i] * (0.97f + tail * 0.03f);

            // Spin is linear in game time around a seeded starting orientation.
            float rx = simulation.spinX[i] * (float) gameTime + simulation.rotX[i];
            float ry = simulation.spinY[i] * (float) gameTime + simulation.rotY[i];
            float rz = simulation.spinZ[i] * (float) gameTime + simulation.rotZ[i];
            float sx = scale * simulation.stretchX[i];
            float sy = scale * simulation.stretchY[i];
            float sz = scale * simulation.stretchZ[i];
            model.set(parent).translate(x, y, z).rotateXYZ(rx, ry, rz).scale(sx, sy, sz);
            if (pbr) {
                // Scaling the normal matrix by the inverse stretch keeps normals perpendicular to
                // faces under non-uniform fragment stretch.
                modelNormal.set(parentNormal).rotateXYZ(rx, ry, rz).scale(1.0f / sx, 1.0f / sy, 1.0f / sz);
            }

            boolean irregular = style != DebrisStyle.CUBE && style != DebrisStyle.PLATE;
            // Extra cluster detail is limited to the first 180 fragments at quality 2 and the
            // first 54 at quality 1. Those low indices include the hero fragments.
            boolean clusterDetail = quality >= 1 && (style == DebrisStyle.CUBE || style == DebrisStyle.IRREGULAR || style == DebrisStyle.FACET)
                    && (quality >= 2 ? i < 180 : i < 54);
            if (pbr) {
                ClientMeteorGeometry.emitRingRockPbr(buffer, model, modelNormal, simulation.seed[i], irregular, simulation.irregularity[i], clusterDetail,
                        simulation.tintR[i], simulation.tintG[i], simulation.tintB[i], simulation.alphaFactor[i] * clamp(tail * 1.08f, 0.0f, 1.0f));
            } else {
                ClientMeteorGeometry.emitRingRock(buffer, model, simulation.seed[i], irregular, simulation.irregularity[i], clusterDetail,
                        simulation.tintR[i], simulation.tintG[i], simulation.tintB[i], simulation.alphaFactor[i] * clamp(tail * 1.08f, 0.0f, 1.0f));
            }
        }
        // The whole fragment batch is submitted in one draw before the pose is restored.
        com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85914_();
        poseStack.m_85849_();
    }

    /**
     * Trails are drawn only for the first 6, 12 or 20 fragments, all of them heroes, and only
     * while burst is between 0.015 and 0.66. Using get rather than computeIfAbsent means no trails
     * appear until a simulation exists.
     */
    private static void renderDebrisTrailsBatched(PoseStack poseStack, double relativeX, double relativeY, double relativeZ, float radius, WorldPlanet planet, float burst, float tail, double gameTime, int quality) {
        if (burst <= 0.015f || burst > 0.66f || tail <= 0.001f) {
            return;
        }
        DestructionKey key = new DestructionKey(planet.destination, planet.bodyStateStartTick);
        DebrisSimulation simulation = SIMULATIONS.get(key);
        if (simulation == null) {
            return;
        }
        DebrisStyle style = debrisStyleFor(planet);
        simulation.ensureInitialized(planet, radius, style);
        int heroes = quality >= 2 ? 20 : (quality == 1 ? 12 : 6);
        // Trails keep full strength until burst 0.28 and fade to 0 at 0.66, which matches the
        // early exit above.
        float fade = (1.0f - smootherstep(clamp((burst - 0.28f) / 0.38f, 0.0f, 1.0f))) * tail;
        if (fade <= 0.002f) {
            return;
        }

        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        poseStack.m_85836_();
        poseStack.m_85837_(relativeX, relativeY, relativeZ);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        for (int i = 0; i < heroes; i++) {
            float delay = simulation.delay[i];
            float localBurst = clamp((burst - delay) / Math.max(0.001f, 1.0f - delay), 0.0f, 1.0f);
            if (localBurst <= 0.01f) {
                continue;
            }
            float eased = smootherstep(localBurst);
            float travel = radius * eased * simulation.launchSpeed[i] + radius * (1.0f - tail) * simulation.tailSpeed[i];
            float lateralAmount = radius * (0.008f + localBurst * simulation.lateralScale[i]);
            float x = simulation.spawnX[i] + simulation.normalX[i] * travel + simulation.lateralX[i] * lateralAmount + simulation.offsetX[i];
            float y = simulation.spawnY[i] + simulation.normalY[i] * travel + simulation.lateralY[i] * lateralAmount + simulation.offsetY[i];
            float z = simulation.spawnZ[i] + simulation.normalZ[i] * travel + simulation.lateralZ[i] * lateralAmount + simulation.offsetZ[i];
            // The trail points back along the fragment's travel from its spawn point. A fragment
            // that has not moved yet is skipped.
            float dx = x - simulation.spawnX[i];
            float dy = y - simulation.spawnY[i];
            float dz = z - simulation.spawnZ[i];
            float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 0.001f) {
                continue;
            }
            dx /= len;
            dy /= len;
            dz /= len;
            // The helper axis is X unless the direction is mostly along X, in which case Y is
            // used, so the cross product never degenerates. s and u are two axes perpendicular to
            // the direction, and the two ribbons are drawn crosswise so the trail stays visible
            // from any side.
            float ax = Math.abs(dx) < 0.72f ? 1.0f : 0.0f;
            float ay = ax == 0.0f ? 1.0f : 0.0f;
            float az = 0.0f;
            float sx = dy * az - dz * ay;
            float sy = dz * ax - dx * az;
            float sz = dx * ay - dy * ax;
            float sl = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
            if (sl < 0.001f) {
                continue;
            }
            sx /= sl;
            sy /= sl;
            sz /= sl;
            float ux = dy * sz - dz * sy;
            float uy = dz * sx - dx * sz;
            float uz = dx * sy - dy * sx;
            float width = Math.max(radius * 0.006f, simulation.scale[i] * 0.34f);
            // Trail length grows with localBurst, and each fragment gets a seeded factor of
            // 0.76–1.12. At localBurst 0.5 the trail is 0.49 radii times that factor.
            float trailLength = radius * (0.18f + localBurst * 0.62f) * (0.76f + hash01(simulation.seed[i] ^ 0xA24BAED4963EE407L) * 0.36f);
            float tx = x - dx * trailLength;
            float ty = y - dy * trailLength;
            float tz = z - dz * trailLength;
            float alpha = fade * (0.22f + (1.0f - localBurst) * 0.32f);
            emitTrailRibbon(buffer, matrix, x, y, z, tx, ty, tz, sx, sy, sz, width, alpha);
            emitTrailRibbon(buffer, matrix, x, y, z, tx, ty, tz, ux, uy, uz, width * 0.72f, alpha * 0.72f);
        }
        com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85914_();
        poseStack.m_85849_();
    }

    /**
     * Emits two triangles that form a tapered quad: full width and warm alpha at the head, 12%
     * width and zero alpha at the tail, so the additive blend fades to nothing.
     */
    private static void emitTrailRibbon(BufferBuilder buffer, Matrix4f matrix, float hx, float hy, float hz, float tx, float ty, float tz, float sx, float sy, float sz, float width, float alpha) {
        float hw = width;
        float tw = width * 0.12f;
        buffer.m_252986_(matrix, hx + sx * hw, hy + sy * hw, hz + sz * hw).m_85950_(1.0f, 0.94f, 0.72f, alpha).m_5752_();
        buffer.m_252986_(matrix, hx - sx * hw, hy - sy * hw, hz - sz * hw).m_85950_(1.0f, 0.34f, 0.035f, alpha * 0.78f).m_5752_();
        buffer.m_252986_(matrix, tx + sx * tw, ty + sy * tw, tz + sz * tw).m_85950_(0.48f, 0.045f, 0.008f, 0.0f).m_5752_();
        buffer.m_252986_(matrix, hx - sx * hw, hy - sy * hw, hz - sz * hw).m_85950_(1.0f, 0.34f, 0.035f, alpha * 0.78f).m_5752_();
        buffer.m_252986_(matrix, tx - sx * tw, ty - sy * tw, tz - sz * tw).m_85950_(0.35f, 0.020f, 0.004f, 0.0f).m_5752_();
        buffer.m_252986_(matrix, tx + sx * tw, ty + sy * tw, tz + sz * tw).m_85950_(0.48f, 0.045f, 0.008f, 0.0f).m_5752_();
    }

    /**
     * Raises quality when the proxy looks large on screen. An angular size of at least 0.110
     * forces quality 2, and at least 0.032 forces at least 1. For example, a proxy of 300 at
     * distance 2000 has an angular size of 0.15, so it gets 8×16 segments, or 12×24 for a stellar
     * mode.
     */
    private static void renderMasterVolume(PoseStack poseStack, double relativeX, double relativeY, double relativeZ, float proxyRadius, float bodyRadius, float mode, float time, float progress, float seed,
                                         float density, float alpha, float noiseScale, float flow, float layer,
                                         float bodyTiltX, float bodyTiltZ, float bodyRotation,
                                         float tintAR, float tintAG, float tintAB, float tintBR, float tintBG, float tintBB,
                                         int quality, boolean additive) {
        double distance = Math.sqrt(relativeX * relativeX + relativeY * relativeY + relativeZ * relativeZ);
        double angular = proxyRadius / Math.max(1.0D, distance);
        int volumeQuality = quality;
        if (angular >= 0.110D) {
            volumeQuality = 2;
        } else if (angular >= 0.032D) {
            volumeQuality = Math.max(volumeQuality, 1);
        }
        int latSegments = volumeQuality >= 2 ? 8 : (volumeQuality == 1 ? 7 : 6);
        int lonSegments = volumeQuality >= 2 ? 16 : (volumeQuality == 1 ? 14 : 12);
        if (isStellarVolume(mode)) {
            latSegments = Math.max(latSegments, volumeQuality >= 2 ? 12 : (volumeQuality == 1 ? 10 : 8));
            lonSegments = Math.max(lonSegments, volumeQuality >= 2 ? 24 : (volumeQuality == 1 ? 20 : 16));
        }
        renderProceduralSphereInternal(poseStack, relativeX, relativeY, relativeZ, proxyRadius, bodyRadius, mode, time, progress, seed,
                density, alpha, noiseScale, flow, layer,
                bodyTiltX, bodyTiltZ, bodyRotation,
                tintAR, tintAG, tintAB, tintBR, tintBG, tintBB, latSegments, lonSegments,
                volumeQuality, additive);
    }

    /**
     * Draws a sphere with no body basis. The body radius equals the radius, and quality is read
     * back from latSegments (12 or more gives 2, 8 or more gives 1).
     */
    private static void renderProceduralSphere(PoseStack poseStack, double relativeX, double relativeY, double relativeZ,
                                            float radius, float mode, float time, float progress, float seed,
                                            float density, float alpha, float noiseScale, float flow, float layer,
                                            float tintAR, float tintAG, float tintAB,
                                            float tintBR, float tintBG, float tintBB,
                                            int latSegments, int lonSegments, boolean additive) {
        int quality = latSegments >= 12 ? 2 : (latSegments >= 8 ? 1 : 0);
        renderProceduralSphereInternal(poseStack, relativeX, relativeY, relativeZ, radius, radius, mode, time, progress, seed, density, alpha, noiseScale, flow, layer,
                0.0f, 0.0f, 0.0f, tintAR, tintAG, tintAB, tintBR, tintBG, tintBB, latSegments, lonSegments, quality, additive);
    }

    /**
     * Skips spheres that are tiny or almost transparent, enlarges the proxy through
     * safeProxyRadius, and sets blend and depth state. With the volume shader it uploads the
     * uniforms and draws a white sphere for the shader to fill in. Without the shader it draws a
     * flat sphere in the average of the two tints at 62% alpha.
     */
    private static void renderProceduralSphereInternal(PoseStack poseStack, double relativeX, double relativeY, double relativeZ,
                                                    float proxyRadius, float bodyRadius, float mode, float time, float progress, float seed,
                                                    float density, float alpha, float noiseScale, float flow, float layer,
                                                    float bodyTiltX, float bodyTiltZ, float bodyRotation,
                                                    float tintAR, float tintAG, float tintAB,
                                                    float tintBR, float tintBG, float tintBB,
                                                    int latSegments, int lonSegments, int quality, boolean additive) {
        if (proxyRadius <= 0.001f || alpha <= 0.001f) {
            return;
        }

        float renderProxyRadius = safeProxyRadius(proxyRadius, bodyRadius, mode, progress);
        ShaderInstance shader = ClientShaderRegistry.getPlanetDestructionVolumeShader();
        RenderSystem.enableBlend();
        if (additive) {
            RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        } else {
            RenderSystem.defaultBlendFunc();
        }
        // Culling is off so the inside faces still draw once the camera is within a large volume.
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);

        RenderScratch scratch = RENDER_SCRATCH.get();
        Matrix4f baseView = scratch.view.set(poseStack.m_85850_().m_252922_());
        if (shader != null) {
            RenderSystem.setShader(() -> shader);
            // The center goes to view space. The three inverse-view axes give the shader the world
            // orientation of the view's axes. Normalizing them removes any scale in the pose
            // matrix, and the length check skips a degenerate axis.
            Vector3f center = scratch.center.set((float) relativeX, (float) relativeY, (float) relativeZ);
            baseView.transformPosition(center);

            Matrix4f invBaseView = scratch.inverseView.set(baseView).invert();
            Vector3f invX = scratch.invX.set(1.0f, 0.0f, 0.0f);
            Vector3f invY = scratch.invY.set(0.0f, 1.0f, 0.0f);
            Vector3f invZ = scratch.invZ.set(0.0f, 0.0f, 1.0f);
            invBaseView.transformDirection(invX);
            invBaseView.transformDirection(invY);
            invBaseView.transformDirection(invZ);
            if (invX.lengthSquared() > 1.0e-8f) invX.normalize();
            if (invY.lengthSquared() > 1.0e-8f) invY.normalize();
            if (invZ.lengthSquared() > 1.0e-8f) invZ.normalize();

            setVec3(shader, "EffectCenter", center.x(), center.y(), center.z());
            setVec3(shader, "InvViewX", invX.x(), invX.y(), invX.z());
            setVec3(shader, "InvViewY", invY.x(), invY.y(), invY.z());
            setVec3(shader, "InvViewZ", invZ.x(), invZ.y(), invZ.z());
            setVec3(shader, "TintA", tintAR, tintAG, tintAB);
            setVec3(shader, "TintB", tintBR, tintBG, tintBB);
            setBodyLocalBasis(shader, bodyTiltX, bodyTiltZ, bodyRotation);
            setFloat(shader, "Radius", renderProxyRadius);
            setFloat(shader, "BodyRadius", Math.max(0.001f, bodyRadius));
            setFloat(shader, "Time", time);
            setFloat(shader, "Progress", progress);
            setFloat(shader, "Seed", seed);
            setFloat(shader, "Mode", mode);
            setFloat(shader, "Density", density);
            setFloat(shader, "Alpha", alpha);
            setFloat(shader, "NoiseScale", noiseScale);
            setFloat(shader, "Flow", flow);
            setFloat(shader, "Layer", layer);
            setFloat(shader, "Quality", quality);
        } else {
            RenderSystem.setShader(GameRenderer::m_172811_);
        }

        poseStack.m_85836_();
        poseStack.m_85837_(relativeX, relativeY, relativeZ);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        if (shader != null) {
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
            // The shader path enforces at least 5×10 segments.
            emitSphere(buffer, matrix, renderProxyRadius, 1.0f, 1.0f, 1.0f, 1.0f, Math.max(5, latSegments), Math.max(10, lonSegments));
            com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85914_();
        } else {
            float fallbackR = clamp((tintAR + tintBR) * 0.5f, 0.0f, 1.0f);
            float fallbackG = clamp((tintAG + tintBG) * 0.5f, 0.0f, 1.0f);
            float fallbackB = clamp((tintAB + tintBB) * 0.5f, 0.0f, 1.0f);
            drawSphereSurface(matrix, renderProxyRadius, fallbackR, fallbackG, fallbackB, alpha * 0.62f,
                    Math.max(5, latSegments), Math.max(10, lonSegments));
        }
        poseStack.m_85849_();
    }

    /**
     * Stellar modes get denser meshes in renderMasterVolume. Rounding tolerates mode values that
     * are not exact integers.
     */
    private static boolean isStellarVolume(float mode) {
        int rounded = Math.round(mode);
        return rounded == Math.round(VOLUME_SUPERNOVA)
                || rounded == Math.round(VOLUME_NEBULA)
                || rounded == Math.round(VOLUME_CORONA)
                || rounded == Math.round(VOLUME_STELLAR_EJECTA);
    }

    /**
     * Enlarges a proxy so the shader's field, which grows with its own expansion curve, stays
     * inside the drawn sphere. For example, a supernova at burst 1 requests 6.7 radii, and the
     * result is max(6.93, 7.0) * 1.5 = 10.5 radii. The corona gets at least 2.14 radii and the
     * fireball always gets 1.5 times the request. Modes without a rule, and a body radius of 0.001
     * or less, keep the request.
     */
    private static float safeProxyRadius(float requestedRadius, float bodyRadius, float mode, float progress) {
        if (bodyRadius <= 0.001f) {
            return requestedRadius;
        }
        int rounded = Math.round(mode);
        if (rounded == Math.round(VOLUME_CORONA)) {
            return Math.max(requestedRadius, bodyRadius * 2.14f);
        }
        if (rounded == Math.round(VOLUME_FIREBALL)) {
            return requestedRadius * PRIMARY_SURFACE_HULL_SCALE;
        }
        if (rounded == Math.round(VOLUME_SUPERNOVA)) {
            float expansion = smootherstep(progress);
            float fieldBound = bodyRadius * (1.38f + expansion * 5.62f);
            return Math.max(requestedRadius * 1.035f, fieldBound) * PRIMARY_SURFACE_HULL_SCALE;
        }
        if (rounded == Math.round(VOLUME_NEBULA)) {
            float expansion = smootherstep(progress);
            float fieldBound = bodyRadius * (2.22f + expansion * 7.48f);
            return Math.max(requestedRadius * 1.045f, fieldBound);
        }
        if (rounded == Math.round(VOLUME_STELLAR_EJECTA)) {
            float expansion = smootherstep(progress);
            float fieldBound = bodyRadius * (1.36f + expansion * 6.64f);
            return Math.max(requestedRadius * 1.04f, fieldBound);
        }
        if (rounded == Math.round(VOLUME_PLANET_EJECTA)) {
            float expansion = smootherstep(progress);
            float fieldBound = bodyRadius * (1.18f + expansion * 5.18f);
            return Math.max(requestedRadius * 1.03f, fieldBound);
        }
        return requestedRadius;
    }

    /**
     * The salt separates independent per-layer seeds drawn from one body.
     */
    private static float seedFloat(WorldPlanet planet, long salt) {
        return seedFloat(seedBase(planet) ^ salt);
    }

    /**
     * The result always lies strictly between 0 and 1, from 0.0005 to 0.9995.
     */
    private static float seedFloat(long seed) {
        return hash01(seed) * 0.999f + 0.0005f;
    }

    /**
     * A uniform the shader does not declare is skipped without error, so shaders may leave out any
     * of these names.
     */
    private static void setFloat(ShaderInstance shader, String name, float value) {
        if (shader != null && shader.m_173348_(name) != null) {
            shader.m_173348_(name).m_5985_(value);
        }
    }

    private static void setVec2(ShaderInstance shader, String name, float x, float y) {
        if (shader != null && shader.m_173348_(name) != null) {
            shader.m_173348_(name).m_7971_(x, y);
        }
    }

    private static void setMatrix(ShaderInstance shader, String name, Matrix4f value) {
        if (shader != null && shader.m_173348_(name) != null) {
            shader.m_173348_(name).m_5679_(value);
        }
    }

    /**
     * Builds three basis vectors from the cosines and sines of the negated tilt and rotation
     * angles. With all three angles zero they are exactly the unit X, Y and Z axes, which the
     * stellar and shock-shell calls rely on.
     */
    private static void setBodyLocalBasis(ShaderInstance shader, float bodyTiltX, float bodyTiltZ, float bodyRotation) {
        float a = -bodyTiltX;
        float b = -bodyTiltZ;
        float c = -bodyRotation;
        float ca = (float) Math.cos(a);
        float sa = (float) Math.sin(a);
        float cb = (float) Math.cos(b);
        float sb = (float) Math.sin(b);
        float cc = (float) Math.cos(c);
        float sc = (float) Math.sin(c);

        setVec3(shader, "BodyLocalX",
                cb * cc,
                ca * sb * cc + sa * sc,
                sa * sb * cc - ca * sc);
        setVec3(shader, "BodyLocalY", -sb, ca * cb, sa * cb);
        setVec3(shader, "BodyLocalZ",
                cb * sc,
                ca * sb * sc - sa * cc,
                sa * sb * sc + ca * cc);
    }

    private static void setVec3(ShaderInstance shader, String name, float x, float y, float z) {
        if (shader != null && shader.m_173348_(name) != null) {
            shader.m_173348_(name).m_5889_(x, y, z);
        }
    }

    /**
     * Works only in the END phase. Without a level or player, all shared state is dropped. For
     * each body that has a start tick and is still handled, it prewarms meshes, plays the charge
     * and detonation sounds once, starts the flash, checks shock arrival and steps interactive
     * debris. The impulse and flash expiry and cleanup run after the loop.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        if (level == null || player == null) {
            SIMULATIONS.clear();
            CHARGE_SOUND_PLAYED.clear();
            DETONATION_SOUND_PLAYED.clear();
            SHOCK_HIT.clear();
            CAMERA_IMPULSE.clear();
            SCREEN_FLASH.clear();
            return;
        }

        // Bodies are looked up per dimension in PlanetManager.CLIENT_WORLD_PLANETS.
        ResourceLocation dimension = level.m_46472_().m_135782_();
        List<WorldPlanet> planets = PlanetManager.CLIENT_WORLD_PLANETS.get(dimension);
        long gameTime = level.m_46467_();
        // Even with no bodies, cleanup and the shake and flash timers still advance so old effects
        // expire.
        if (planets == null || planets.isEmpty()) {
            cleanup(gameTime);
            CAMERA_IMPULSE.tick(gameTime);
            SCREEN_FLASH.tick(gameTime);
            return;
        }

        for (WorldPlanet planet : planets) {
            if (planet == null || planet.bodyStateStartTick <= 0L || !handles(planet, gameTime)) {
                continue;
            }

            DestructionKey key = new DestructionKey(planet.destination, planet.bodyStateStartTick);
            // Position at the current tick. It is used for sound sources, flash distance, shock
            // distance and collision.
            Vec3 center = planet.getDynamicPositionFromGameTime(gameTime, planets);
            double elapsed = Math.max(0.0D, gameTime - planet.bodyStateStartTick);
            float detonationProgress = planet.emissive ? STAR_DETONATION_PROGRESS : NORMAL_DETONATION_PROGRESS;
            double detonationTick = planet.bodyStateStartTick + planet.destructionDurationTicks * detonationProgress;

            // During the charge of a non-emissive body, prewarms rock meshes at the irregularity
            // its fragments will use, so they are ready at detonation. CUBE and PLATE use -1 to
            // skip prewarming. The values match those in ensureInitialized.
            if (!planet.emissive && gameTime < detonationTick) {
                DebrisStyle style = debrisStyleFor(planet);
                float prewarmIrregularity = switch (style) {
                    case CUBE, PLATE -> -1.0f;
                    case IRREGULAR -> 0.98f;
                    case SHARD -> 0.72f;
                    case FACET -> 0.38f;
                };
                if (prewarmIrregularity >= 0.0f) {
                    ClientMeteorGeometry.prewarmRingMeshes(prewarmIrregularity, 4);
                }
            }

            // The charge sound plays once per destruction, only while DESTROYING and before
            // detonation.
            if (planet.bodyState == WorldPlanet.BodyState.DESTROYING && gameTime < detonationTick && CHARGE_SOUND_PLAYED.add(key)) {
                level.m_7785_(center.f_82479_, center.f_82480_, center.f_82481_,
                        SoundEvents.f_12377_.get(), SoundSource.AMBIENT,
                        planet.emissive ? 4.8f : 3.2f, planet.emissive ? 0.54f : 0.72f, false);
            }

            // The detonation window is 6 ticks, so a client that reaches the body later does not
            // play a stale blast. The set keeps it to a single play.
            if (gameTime >= detonationTick && gameTime - detonationTick <= 6.0D && DETONATION_SOUND_PLAYED.add(key)) {
                level.m_7785_(center.f_82479_, center.f_82480_, center.f_82481_,
                        SoundEvents.f_11913_, SoundSource.AMBIENT,
                        planet.emissive ? 13.0f : 9.0f, planet.emissive ? 0.48f : 0.58f, false);
                level.m_7785_(center.f_82479_, center.f_82480_, center.f_82481_,
                        SoundEvents.f_12377_.get(), SoundSource.AMBIENT,
                        planet.emissive ? 9.0f : 5.5f, planet.emissive ? 0.88f : 0.76f, false);
                if (planet.emissive) {
                    level.m_7785_(center.f_82479_, center.f_82480_, center.f_82481_,
                            SoundEvents.f_11913_, SoundSource.AMBIENT,
                            10.0f, 0.92f, false);
                }

                // Flash strength follows the body's angular size. For example, size 200 seen from
                // 1000 gives 0.1, so a peak of 0.2 for a planet (capped at 0.62) or 0.31 for a
                // star (capped at 0.90). Below 0.012 no flash starts.
                double flashDistance = player.m_20182_().m_82554_(center);
                double angular = (planet.size * 0.5D) / Math.max(1.0D, flashDistance);
                float peak = clamp((float) (angular * (planet.emissive ? 3.10D : 2.00D)), 0.0f, planet.emissive ? 0.90f : 0.62f);
                if (peak > 0.012f) {
                    SCREEN_FLASH.start(
                            gameTime,
                            planet.emissive ? 30 : 20,
                            peak,
                            planet.emissive,
                            planet.destination
                    );
                }
            }

            // Called every tick after detonation until the front has reached the player once.
            updateShockArrival(level, player, planet, center, gameTime, detonationTick, key);

            if (!planet.emissive) {
                // Recomputed here in whole ticks with the same formula as normalizedBurst. Only
                // non-emissive bodies reach this point, so the normal tail length applies.
                float burst = elapsed < planet.destructionDurationTicks * detonationProgress
                        ? 0.0f
                        : clamp((float) ((elapsed - planet.destructionDurationTicks * detonationProgress) / Math.max(1.0D, planet.destructionDurationTicks * (1.0D - detonationProgress))), 0.0f, 1.0f);
                float tail = elapsed <= planet.destructionDurationTicks
                        ? 1.0f
                        : clamp(1.0f - (float) ((elapsed - planet.destructionDurationTicks) / NORMAL_TAIL_TICKS), 0.0f, 1.0f);
                // Nothing moves before detonation or after the tail has faded, so collision is
                // skipped then.
                if (burst <= 0.0f || tail <= 0.001f) {
                    continue;
                }
                simulateInteractiveDebris(level, player, planet, planets, burst, tail, gameTime, key);
            }
        }
        CAMERA_IMPULSE.tick(gameTime);
        SCREEN_FLASH.tick(gameTime);
        cleanup(gameTime);
    }

    /**
     * Draws a full-screen tint whose alpha is 80% of the flash strength, and a lens flare when the
     * source last projected on screen. For example, a planet flash peaking at 0.62 with a 20-tick
     * duration has an envelope of exp(-1.2/6.4) ≈ 0.83 at age 1.2, giving a strength of 0.51 and
     * an alpha of about 104 out of 255.
     */
    @SubscribeEvent
    public static void onRenderDetonationFlash(RenderGuiEvent.Post event) {
        if (!SCREEN_FLASH.active()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        double time = minecraft.f_91073_.m_46467_() + minecraft.m_91296_();
        float strength = SCREEN_FLASH.peak * SCREEN_FLASH.envelope(time);
        if (strength <= 0.004f) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        int w = graphics.m_280182_();
        int h = graphics.m_280206_();
        if (w <= 0 || h <= 0) {
            return;
        }
        int rgb = SCREEN_FLASH.stellar ? 0xDCE9FF : 0xFFE4C4;
        // The alpha goes into the top byte of an ARGB color. Stars get a cool white and planets a
        // warm white.
        int alpha = (int) (clamp(strength * 0.80f, 0.0f, 1.0f) * 255.0f);
        if (alpha > 1) {
            graphics.m_280509_(0, 0, w, h, (alpha << 24) | rgb);
        }
        if (SCREEN_FLASH.onScreen) {
            renderLensFlare(graphics, strength, SCREEN_FLASH.stellar, SCREEN_FLASH.ndcX, SCREEN_FLASH.ndcY, w, h);
        }
    }

    /**
     * Converts normalized device coordinates to GUI pixels with Y flipped, so NDC (0,0) lands at
     * the screen center. It draws two streaks, a bloom, six rays 30° apart (the diamonds are
     * symmetric, so six cover the full circle) and colored ghosts along the line through the
     * screen center. Blend and depth state are restored at the end.
     */
    private static void renderLensFlare(GuiGraphics graphics, float strength, boolean stellar, float ndcX, float ndcY, int w, int h) {
        float cx = (ndcX * 0.5f + 0.5f) * w;
        float cy = (1.0f - (ndcY * 0.5f + 0.5f)) * h;
        float span = Math.max(w, h);
        float coreR = stellar ? 0.90f : 1.00f;
        float coreG = stellar ? 0.95f : 0.84f;
        float coreB = stellar ? 1.00f : 0.60f;

        Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);

        emitFlareDiamond(buffer, matrix, cx, cy, span * (0.10f + 0.62f * strength), span * 0.0140f, 0.0f, coreR, coreG, coreB, strength * 0.80f);
        emitFlareDiamond(buffer, matrix, cx, cy, span * (0.05f + 0.30f * strength), span * 0.0045f, 0.0f, 1.0f, 1.0f, 1.0f, strength * 0.95f);
        float bloom = span * 0.075f * (0.5f + strength);
        emitFlareDiamond(buffer, matrix, cx, cy, bloom, bloom, 0.0f, coreR, coreG, coreB, strength * 0.88f);

        for (int i = 0; i < 6; i++) {
            float angle = (float) (Math.PI * i / 6.0D) + 0.32f;
            emitFlareDiamond(buffer, matrix, cx, cy, span * (0.03f + 0.20f * strength), span * 0.0035f,
                    angle, coreR, coreG, coreB, strength * 0.45f);
        }

        float axisX = w * 0.5f - cx;
        float axisY = h * 0.5f - cy;
        float[] ghosts = {-0.28f, 0.42f, 0.78f, 1.25f, 1.72f};
        for (int i = 0; i < ghosts.length; i++) {
            // Ghost positions are parameters along the axis from the source toward the center: t =
            // 1 lands on the screen center and t = 2 on the mirrored point.
            float t = ghosts[i] * 2.0f;
            float size = span * (0.010f + 0.024f * hash01(i * 7919L));
            int lobe = i % 3;
            float gr = lobe == 0 ? 0.55f : (lobe == 1 ? 1.0f : 0.78f);
            float gg = lobe == 0 ? 0.86f : (lobe == 1 ? 0.72f : 1.0f);
            float gb = lobe == 0 ? 1.0f : (lobe == 1 ? 0.55f : 0.82f);
            emitFlareDiamond(buffer, matrix, cx + axisX * t, cy + axisY * t, size, size, 0.0f, gr, gg, gb, strength * 0.26f);
        }

        com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85914_();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * Fans four triangles from an opaque center to transparent tips. The angle rotates the
     * diamond, so the rays can reuse it.
     */
    private static void emitFlareDiamond(BufferBuilder buffer, Matrix4f matrix, float cx, float cy, float halfWidth, float halfHeight, float angle, float red, float green, float blue, float alpha) {
        if (alpha <= 0.002f || halfWidth <= 0.0f || halfHeight <= 0.0f) {
            return;
        }
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float[] offsetX = {halfWidth, 0.0f, -halfWidth, 0.0f};
        float[] offsetY = {0.0f, halfHeight, 0.0f, -halfHeight};
        float[] px = new float[4];
        float[] py = new float[4];
        for (int i = 0; i < 4; i++) {
            px[i] = cx + offsetX[i] * cos - offsetY[i] * sin;
            py[i] = cy + offsetX[i] * sin + offsetY[i] * cos;
        }
        for (int i = 0; i < 4; i++) {
            // j wraps from 3 back to 0, which closes the fan.
            int j = (i + 1) & 3;
            buffer.m_252986_(matrix, cx, cy, 0.0f).m_85950_(red, green, blue, alpha).m_5752_();
            buffer.m_252986_(matrix, px[i], py[i], 0.0f).m_85950_(red, green, blue, 0.0f).m_5752_();
            buffer.m_252986_(matrix, px[j], py[j], 0.0f).m_85950_(red, green, blue, 0.0f).m_5752_();
        }
    }

    /**
     * The front starts at 0.72 body radii and advances at the shell speed. It hits when the player
     * is within tolerance of the front: 1.65 ticks of front travel plus twice the player's own
     * speed, so a fast player cannot skip it. For example, size 200 gives a front at 72 + 50 × 8 =
     * 472 after 50 ticks. A player at 480 is hit, with a distance scale of 1 - 480/1300 ≈ 0.63 and
     * a strength of about 2.11.
     */
    private static void updateShockArrival(ClientLevel level, LocalPlayer player, WorldPlanet planet, Vec3 center, long gameTime, double detonationTick, DestructionKey key) {
        if (gameTime < detonationTick || SHOCK_HIT.contains(key)) {
            return;
        }
        double radius = Math.max(1.0D, planet.size * 0.5D);
        double elapsed = gameTime - detonationTick;
        double speed = Math.max(8.0D, radius * (planet.emissive ? 0.070D : 0.052D));
        double front = radius * 0.72D + elapsed * speed;
        double distance = player.m_20182_().m_82554_(center);
        double tolerance = speed * 1.65D + player.m_20184_().m_82553_() * 2.0D;
        if (Math.abs(front - distance) > tolerance) {
            return;
        }

        SHOCK_HIT.add(key);
        // The distance scale never drops below 0.18, so even a distant hit gives a noticeable
        // shake.
        float distanceScale = clamp((float) (1.0D - distance / Math.max(radius * 13.0D, 1024.0D)), 0.18f, 1.0f);
        float strength = (planet.emissive ? 5.20f : 3.35f) * distanceScale;
        int duration = planet.emissive ? 34 : 26;
        CAMERA_IMPULSE.start(gameTime, duration, strength, seedBase(planet));
        level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11913_, SoundSource.AMBIENT,
                planet.emissive ? 2.9f : 2.2f, planet.emissive ? 0.42f : 0.50f, false);
        level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12377_.get(), SoundSource.AMBIENT,
                planet.emissive ? 1.8f : 1.2f, 0.64f, false);
    }

    /**
     * Each axis adds two sines with unrelated frequencies, so the motion does not repeat visibly.
     * The summed amplitudes are 0.82, 0.68 and 0.49 times strength for yaw, pitch and roll. The
     * envelope ramps the shake in and out.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || !CAMERA_IMPULSE.active()) {
            return;
        }
        double time = minecraft.f_91073_.m_46467_() + event.getPartialTick();
        float envelope = CAMERA_IMPULSE.envelope(time);
        if (envelope <= 0.0001f) {
            return;
        }
        double t = time - CAMERA_IMPULSE.startTick;
        float strength = CAMERA_IMPULSE.strength * envelope;
        // Sixteen bits of the seed become a phase offset between 0 and about 11, so different
        // bodies shake differently.
        float seed = ((CAMERA_IMPULSE.seed >>> 32) & 0xFFFFL) * 0.00017f;
        float yaw = (float) (Math.sin(t * 2.37D + seed) * 0.58D + Math.sin(t * 5.17D + 0.7D) * 0.24D) * strength;
        float pitch = (float) (Math.sin(t * 2.91D + seed * 1.7D) * 0.48D + Math.sin(t * 6.41D + 1.1D) * 0.20D) * strength;
        float roll = (float) (Math.sin(t * 2.11D + seed * 0.6D) * 0.34D + Math.sin(t * 4.73D + 2.0D) * 0.15D) * strength;
        event.setYaw(event.getYaw() + yaw);
        event.setPitch(event.getPitch() + pitch);
        event.setRoll(event.getRoll() + roll);
    }

    /**
     * Adds a decaying widening of the field of view. For example, strength 3.35 at age 2.4 with
     * duration 26 gives an envelope of 0.823, a factor of exp(-0.216) ≈ 0.81 and a punch of about
     * 1.44.
     */
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || !CAMERA_IMPULSE.active()) {
            return;
        }
        double time = minecraft.f_91073_.m_46467_() + event.getPartialTick();
        float envelope = CAMERA_IMPULSE.envelope(time);
        if (envelope <= 0.0001f) {
            return;
        }
        double age = time - CAMERA_IMPULSE.startTick;
        float punch = CAMERA_IMPULSE.strength * envelope * (float) Math.exp(-age * 0.090D) * 0.65f;
        event.setFOV(event.getFOV() + punch);
    }

    /**
     * Integrates the collision offsets, damping velocity by 3.5% per tick, then pushes overlapping
     * fragments away from the player's swept box. When the player is far from the body, the method
     * returns before integrating, so offsets stay frozen until the player comes close again. The
     * radius here is half the world size.
     */
    private static void simulateInteractiveDebris(ClientLevel level, LocalPlayer player, WorldPlanet planet, List<WorldPlanet> planets, float burst, float tail, long gameTime, DestructionKey key) {
        DebrisSimulation simulation = SIMULATIONS.computeIfAbsent(key, ignored -> new DebrisSimulation(COLD_DEBRIS_MAX));
        simulation.lastSeenGameTime = gameTime;
        float radius = planet.size * 0.5f;
        DebrisStyle style = debrisStyleFor(planet);
        simulation.ensureInitialized(planet, radius, style);
        Vec3 center = planet.getDynamicPositionFromGameTime(gameTime, planets);

        if (player.m_20182_().m_82557_(center) > Math.pow(planet.size * 2.20D + COLLISION_SCAN_DISTANCE, 2.0D)) {
            return;
        }

        for (int i = 0; i < simulation.count(); i++) {
            simulation.offsetX[i] += simulation.velocityX[i];
            simulation.offsetY[i] += simulation.velocityY[i];
            simulation.offsetZ[i] += simulation.velocityZ[i];
            simulation.velocityX[i] *= 0.965f;
            simulation.velocityY[i] *= 0.965f;
            simulation.velocityZ[i] *= 0.965f;
        }

        Vec3 effectiveMotion = player.m_20184_();
        // The box is extended by the player's motion this tick and inflated by 0.06, so fast
        // movement does not tunnel through fragments.
        AABB playerBox = player.m_20191_().m_82363_(effectiveMotion.f_82479_, effectiveMotion.f_82480_, effectiveMotion.f_82481_).m_82400_(0.06D);
        double playerX = player.m_20185_();
        double playerY = player.m_20186_();
        double playerZ = player.m_20189_();
        double scanDistanceSq = COLLISION_SCAN_DISTANCE * COLLISION_SCAN_DISTANCE;
        for (int i = 0; i < simulation.count(); i++) {
            float delay = simulation.delay[i];
            float localBurst = clamp((burst - delay) / Math.max(0.001f, 1.0f - delay), 0.0f, 1.0f);
            float eased = smootherstep(localBurst);
            float travel = radius * eased * simulation.launchSpeed[i] + radius * (1.0f - tail) * simulation.tailSpeed[i];
            float lateralAmount = radius * (0.008f + localBurst * simulation.lateralScale[i]);
            double worldX = center.f_82479_ + simulation.spawnX[i] + simulation.normalX[i] * travel + simulation.lateralX[i] * lateralAmount + simulation.offsetX[i];
            double worldY = center.f_82480_ + simulation.spawnY[i] + simulation.normalY[i] * travel + simulation.lateralY[i] * lateralAmount + simulation.offsetY[i];
            double worldZ = center.f_82481_ + simulation.spawnZ[i] + simulation.normalZ[i] * travel + simulation.lateralZ[i] * lateralAmount + simulation.offsetZ[i];

            double pdx = worldX - playerX;
            double pdy = worldY - playerY;
            double pdz = worldZ - playerZ;
            if (pdx * pdx + pdy * pdy + pdz * pdz > scanDistanceSq) {
                continue;
            }

            // The collision radius matches the rendered size (including the tail shrink and the
            // largest stretch) times the geometry's collision scale.
            float collisionRadius = simulation.scale[i] * (0.97f + tail * 0.03f) * simulation.maxStretch[i] * simulation.collisionScale[i];
            // The fragment is tested against the nearest point on the box, not against the
            // player's center.
            double closestX = clamp(worldX, playerBox.f_82288_, playerBox.f_82291_);
            double closestY = clamp(worldY, playerBox.f_82289_, playerBox.f_82292_);
            double closestZ = clamp(worldZ, playerBox.f_82290_, playerBox.f_82293_);
            double nx = worldX - closestX;
            double ny = worldY - closestY;
            double nz = worldZ - closestZ;
            double distanceSq = nx * nx + ny * ny + nz * nz;
            if (distanceSq >= collisionRadius * collisionRadius) {
                continue;
            }

            // When the fragment center is inside the box, the push direction falls back to the
            // direction from the player's position to the fragment, or to +X if those coincide.
            double distance = Math.sqrt(Math.max(1.0e-9D, distanceSq));
            if (distance <= 1.0e-5D) {
                nx = worldX - playerX;
                ny = worldY - playerY;
                nz = worldZ - playerZ;
                double fallbackLength = Math.sqrt(nx * nx + ny * ny + nz * nz);
                if (fallbackLength <= 1.0e-5D) {
                    nx = 1.0D;
                    ny = 0.0D;
                    nz = 0.0D;
                } else {
                    nx /= fallbackLength;
                    ny /= fallbackLength;
                    nz /= fallbackLength;
                }
                distance = 0.0D;
            } else {
                nx /= distance;
                ny /= distance;
                nz /= distance;
            }

            // The impulse is 0.055 plus 0.72 times the player's approach speed plus 0.028 times
            // the overlap, capped at 0.62. For example, an overlap of 0.5 at an approach speed of
            // 0.3 gives 0.285. Half the overlap is also removed at once through the offset.
            double overlap = Math.max(0.0D, collisionRadius - distance);
            Vec3 playerMotion = player.m_20184_();
            double towardRock = Math.max(0.0D, playerMotion.f_82479_ * nx + playerMotion.f_82480_ * ny + playerMotion.f_82481_ * nz);
            float impulse = (float) Math.min(0.62D, 0.055D + towardRock * 0.72D + overlap * 0.028D);
            simulation.velocityX[i] += (float) nx * impulse;
            simulation.velocityY[i] += (float) ny * impulse;
            simulation.velocityZ[i] += (float) nz * impulse;
            simulation.offsetX[i] += (float) nx * overlap * 0.52f;
            simulation.offsetY[i] += (float) ny * overlap * 0.52f;
            simulation.offsetZ[i] += (float) nz * overlap * 0.52f;
        }
    }

    private static void drawSphereSurface(Matrix4f matrix, float radius, float red, float green, float blue, float alpha, int latSegments, int lonSegments) {
        if (alpha <= 0.001f) {
            return;
        }
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        emitSphere(buffer, matrix, radius, red, green, blue, alpha, Math.max(4, latSegments), Math.max(8, lonSegments));
        com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85914_();
    }

    /**
     * Reads a cached unit-sphere grid of (lat + 1) × (lon + 1) points, so the seam column is
     * duplicated, scales it by radius and emits two triangles per cell.
     */
    private static void emitSphere(BufferBuilder buffer, Matrix4f matrix, float radius, float red, float green, float blue, float alpha, int latSegments, int lonSegments) {
        SphereMeshCache.SphereMesh mesh = SphereMeshCache.fixed(latSegments, lonSegments);
        int row = lonSegments + 1;
        for (int lat = 0; lat < latSegments; lat++) {
            int row0 = lat * row;
            int row1 = (lat + 1) * row;
            for (int lon = 0; lon < lonSegments; lon++) {
                int i00 = row0 + lon;
                int i01 = row0 + lon + 1;
                int i10 = row1 + lon;
                int i11 = row1 + lon + 1;

                buffer.m_252986_(matrix, mesh.x[i00] * radius, mesh.y[i00] * radius, mesh.z[i00] * radius).m_85950_(red, green, blue, alpha).m_5752_();
                buffer.m_252986_(matrix, mesh.x[i10] * radius, mesh.y[i10] * radius, mesh.z[i10] * radius).m_85950_(red, green, blue, alpha).m_5752_();
                buffer.m_252986_(matrix, mesh.x[i11] * radius, mesh.y[i11] * radius, mesh.z[i11] * radius).m_85950_(red, green, blue, alpha).m_5752_();

                buffer.m_252986_(matrix, mesh.x[i00] * radius, mesh.y[i00] * radius, mesh.z[i00] * radius).m_85950_(red, green, blue, alpha).m_5752_();
                buffer.m_252986_(matrix, mesh.x[i11] * radius, mesh.y[i11] * radius, mesh.z[i11] * radius).m_85950_(red, green, blue, alpha).m_5752_();
                buffer.m_252986_(matrix, mesh.x[i01] * radius, mesh.y[i01] * radius, mesh.z[i01] * radius).m_85950_(red, green, blue, alpha).m_5752_();
            }
        }
    }

    /**
     * Shape codes for the shader's Layer uniform. Torus, ringworld and disc get different codes
     * depending on SpaceConfig.useSpherePlanets.
     */
    private static float destructionShapeCode(WorldPlanet planet) {
        return switch (planet.resolveBodyShape()) {
            case SPHERE, INHERIT -> 0.0f;
            case CUBE -> 1.0f;
            case TORUS -> SpaceConfig.useSpherePlanets ? 2.0f : 8.0f;
            case RINGWORLD -> SpaceConfig.useSpherePlanets ? 3.0f : 9.0f;
            case CRYSTAL -> 4.0f;
            case SHARD -> 5.0f;
            case DISC -> SpaceConfig.useSpherePlanets ? 6.0f : 10.0f;
            case PYRAMID -> 7.0f;
            case OCTAHEDRON -> 11.0f;
            case ICOSAHEDRON -> 12.0f;
        };
    }

    /**
     * How far each shape code reaches relative to the body radius. The callers keep proxy spheres
     * at least this large. Codes without a rule use 1.05.
     */
    private static float destructionShapeBound(float shapeCode) {
        return switch (Math.round(shapeCode)) {
            case 1 -> 1.74f;
            case 8, 9 -> 1.31f;
            case 10 -> 1.36f;
            case 7 -> 1.13f;
            default -> 1.05f;
        };
    }

    /**
     * Every body shape maps to exactly one debris style. The style decides the stretch,
     * irregularity, shader code and prewarming.
     */
    private static DebrisStyle debrisStyleFor(WorldPlanet planet) {
        return switch (planet.resolveBodyShape()) {
            case CUBE -> DebrisStyle.CUBE;
            case TORUS, SPHERE, INHERIT -> DebrisStyle.IRREGULAR;
            case RINGWORLD, DISC -> DebrisStyle.PLATE;
            case CRYSTAL, SHARD -> DebrisStyle.SHARD;
            case PYRAMID, OCTAHEDRON, ICOSAHEDRON -> DebrisStyle.FACET;
        };
    }

    /**
     * Per-axis stretch ranges: cubes are uniform, shards are tall and thin (Y from 1.28 to 2.20),
     * plates are wide and flat (Y from 0.14 to 0.31), and the others vary mildly.
     */
    private static FragmentScale fragmentScale(DebrisStyle style, long seed) {
        return switch (style) {
            case CUBE -> new FragmentScale(1.0f, 1.0f, 1.0f);
            case IRREGULAR -> new FragmentScale(0.82f + hash01(seed ^ 0x243F6A8885A308D3L) * 0.36f, 0.82f + hash01(seed ^ 0x13198A2E03707344L) * 0.36f, 0.82f + hash01(seed ^ 0x6A09E667F3BCC909L) * 0.36f);
            case SHARD -> new FragmentScale(0.48f + hash01(seed ^ 0xBB67AE8584CAA73BL) * 0.34f, 1.28f + hash01(seed ^ 0x3C6EF372FE94F82BL) * 0.92f, 0.44f + hash01(seed ^ 0xA54FF53A5F1D36F1L) * 0.34f);
            case PLATE -> new FragmentScale(1.18f + hash01(seed ^ 0x510E527FADE682D1L) * 0.82f, 0.14f + hash01(seed ^ 0x9B05688C2B3E6C1FL) * 0.17f, 0.78f + hash01(seed ^ 0x1F83D9ABFB41BD6BL) * 0.68f);
            case FACET -> new FragmentScale(0.92f + hash01(seed ^ 0x5BE0CD19137E2179L) * 0.30f, 0.78f + hash01(seed ^ 0xCBBB9D5DC1059ED8L) * 0.36f, 0.88f + hash01(seed ^ 0x428A2F98D728AE22L) * 0.32f);
        };
    }

    /**
     * Picks a seeded point on the body's surface and its outward normal for the resolved shape,
     * then rotates both with the body at the given time. A cube projects a random direction onto
     * its faces and uses the dominant axis as the normal. A ringworld spends 36% of samples on the
     * flat faces and splits the rest between the outer and inner walls. A disc puts 78% on its
     * faces, using a square root for an even spread over area. Crystal, shard and pyramid taper
     * toward their ends, with normals flattened or tilted upward.
     */
    private static SurfaceSample debrisSurfaceSample(WorldPlanet planet, long seed, float radius, double gameTime) {
        float[] d = randomUnit(seed);
        SurfaceSample local = switch (planet.resolveBodyShape()) {
            case CUBE -> {
                float m = Math.max(Math.abs(d[0]), Math.max(Math.abs(d[1]), Math.abs(d[2])));
                float x = d[0] * radius / Math.max(0.001f, m);
                float y = d[1] * radius / Math.max(0.001f, m);
                float z = d[2] * radius / Math.max(0.001f, m);
                float ax = Math.abs(x);
                float ay = Math.abs(y);
                float az = Math.abs(z);
                float nx = 0.0f;
                float ny = 0.0f;
                float nz = 0.0f;
                if (ax >= ay && ax >= az) {
                    nx = Math.signum(x);
                } else if (ay >= az) {
                    ny = Math.signum(y);
                } else {
                    nz = Math.signum(z);
                }
                yield new SurfaceSample(x, y, z, nx, ny, nz);
            }
            case TORUS -> {
                float a = hash01(seed ^ 0x243F6A8885A308D3L) * (float) Math.PI * 2.0f;
                float b = hash01(seed ^ 0x13198A2E03707344L) * (float) Math.PI * 2.0f;
                float major = radius * 0.62f;
                float minor = radius * 0.28f;
                float ca = (float) Math.cos(a);
                float sa = (float) Math.sin(a);
                float cb = (float) Math.cos(b);
                float sb = (float) Math.sin(b);
                float radial = major + minor * cb;
                yield new SurfaceSample(ca * radial, sb * minor, sa * radial, ca * cb, sb, sa * cb);
            }
            case RINGWORLD -> {
                float a = hash01(seed ^ 0xBB67AE8584CAA73BL) * (float) Math.PI * 2.0f;
                float ca = (float) Math.cos(a);
                float sa = (float) Math.sin(a);
                float major = radius * 0.68f;
                float halfWidth = radius * 0.22f;
                float halfHeight = radius * 0.08f;
                float face = hash01(seed ^ 0x3C6EF372FE94F82BL);
                if (face < 0.36f) {
                    float radial = major + signedHash(seed ^ 0xA54FF53A5F1D36F1L) * halfWidth;
                    float sign = face < 0.18f ? 1.0f : -1.0f;
                    yield new SurfaceSample(ca * radial, sign * halfHeight, sa * radial, 0.0f, sign, 0.0f);
                }
                float sign = face < 0.68f ? 1.0f : -1.0f;
                float radial = major + sign * halfWidth;
                float y = signedHash(seed ^ 0x510E527FADE682D1L) * halfHeight;
                yield new SurfaceSample(ca * radial, y, sa * radial, ca * sign, 0.0f, sa * sign);
            }
            case CRYSTAL -> {
                float a = hash01(seed ^ 0x428A2F98D728AE22L) * (float) Math.PI * 2.0f;
                float y = signedHash(seed ^ 0x7137449123EF65CDL) * radius * 0.90f;
                float taper = 1.0f - Math.min(1.0f, Math.abs(y) / radius);
                float rr = radius * (0.20f + taper * 0.48f);
                float x = (float) Math.cos(a) * rr;
                float z = (float) Math.sin(a) * rr;
                float[] n = normalize3(x, y * 0.55f, z);
                yield new SurfaceSample(x, y, z, n[0], n[1], n[2]);
            }
            case SHARD -> {
                float a = hash01(seed ^ 0xE9B5DBA58189DBBCL) * (float) Math.PI * 2.0f;
                float y = signedHash(seed ^ 0x3956C25BF348B538L) * radius * 0.94f;
                float taper = 1.0f - Math.min(1.0f, Math.abs(y) / radius);
                float rr = radius * (0.10f + taper * 0.36f);
                float x = radius * 0.02f + (float) Math.cos(a) * rr;
                float z = -radius * 0.015f + (float) Math.sin(a) * rr;
                float[] n = normalize3(x, y * 0.42f, z);
                yield new SurfaceSample(x, y, z, n[0], n[1], n[2]);
            }
            case DISC -> {
                float a = hash01(seed ^ 0x9B05688C2B3E6C1FL) * (float) Math.PI * 2.0f;
                float ca = (float) Math.cos(a);
                float sa = (float) Math.sin(a);
                float discRadius = radius * 0.95f;
                float halfHeight = radius * 0.085f;
                float face = hash01(seed ^ 0x1F83D9ABFB41BD6BL);
                if (face < 0.78f) {
                    float radial = discRadius * (float) Math.sqrt(hash01(seed ^ 0x5BE0CD19137E2179L));
                    float sign = face < 0.39f ? 1.0f : -1.0f;
                    yield new SurfaceSample(ca * radial, sign * halfHeight, sa * radial, 0.0f, sign, 0.0f);
                }
                float y = signedHash(seed ^ 0xCBBB9D5DC1059ED8L) * halfHeight;
                yield new SurfaceSample(ca * discRadius, y, sa * discRadius, ca, 0.0f, sa);
            }
            case PYRAMID -> {
                float y = -radius * 0.52f + hash01(seed ^ 0x59F111F1B605D019L) * radius * 1.46f;
                // t falls linearly from 1 at y = -0.52r to 0 at y = 0.96r, so the square
                // cross-section shrinks to a point at the apex.
                float t = clamp((radius * 0.96f - y) / (radius * 1.48f), 0.0f, 1.0f);
                float half = radius * 0.68f * t;
                float side = hash01(seed ^ 0x923F82A4AF194F9BL) * 4.0f;
                int face = Math.min(3, (int) side);
                float q = side - face;
                float x, z;
                if (face == 0) {
                    x = -half + q * half * 2.0f;
                    z = -half;
                } else if (face == 1) {
                    x = half;
                    z = -half + q * half * 2.0f;
                } else if (face == 2) {
                    x = half - q * half * 2.0f;
                    z = half;
                } else {
                    x = -half;
                    z = half - q * half * 2.0f;
                }
                float[] n = normalize3(x, radius * 0.46f, z);
                yield new SurfaceSample(x, y, z, n[0], n[1], n[2]);
            }
            case SPHERE, OCTAHEDRON, ICOSAHEDRON, INHERIT -> new SurfaceSample(d[0] * radius, d[1] * radius, d[2] * radius, d[0], d[1], d[2]);
            default -> new SurfaceSample(d[0] * radius, d[1] * radius, d[2] * radius, d[0], d[1], d[2]);
        };
        return rotateSurfaceWithBody(local, planet, gameTime);
    }

    /**
     * The normal is renormalized after rotation to absorb float drift.
     */
    private static SurfaceSample rotateSurfaceWithBody(SurfaceSample sample, WorldPlanet planet, double gameTime) {
        float[] p = rotateBodyVector(sample.x, sample.y, sample.z, planet, gameTime);
        float[] n = rotateBodyVector(sample.nx, sample.ny, sample.nz, planet, gameTime);
        n = normalize3(n[0], n[1], n[2]);
        return new SurfaceSample(p[0], p[1], p[2], n[0], n[1], n[2]);
    }

    /**
     * Applies the tilt around X, then the tilt around Z, then the spin around Y at the given time,
     * in that order.
     */
    private static float[] rotateBodyVector(float x, float y, float z, WorldPlanet planet, double gameTime) {
        double ax = Math.toRadians(planet.tiltX);
        double az = Math.toRadians(planet.tiltY);
        double ay = Math.toRadians(planet.getRotationDegrees(gameTime));

        float cyx = (float) Math.cos(ax);
        float syx = (float) Math.sin(ax);
        float y1 = y * cyx - z * syx;
        float z1 = y * syx + z * cyx;
        float x1 = x;

        float czz = (float) Math.cos(az);
        float szz = (float) Math.sin(az);
        float x2 = x1 * czz - y1 * szz;
        float y2 = x1 * szz + y1 * czz;
        float z2 = z1;

        float cy = (float) Math.cos(ay);
        float sy = (float) Math.sin(ay);
        float x3 = x2 * cy + z2 * sy;
        float y3 = y2;
        float z3 = -x2 * sy + z2 * cy;
        return new float[] { x3, y3, z3 };
    }

    /**
     * A degenerate triple is turned into +X by normalize3.
     */
    private static float[] randomUnit(long seed) {
        return normalize3(
                signedHash(seed ^ 0xA24BAED4963EE407L),
                signedHash(seed ^ 0x9FB21C651E98DF25L),
                signedHash(seed ^ 0xC13FA9A902A6328FL)
        );
    }

    private static float[] normalize3(float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len < 0.0001f) {
            return new float[]{1.0f, 0.0f, 0.0f};
        }
        return new float[]{x / len, y / len, z / len};
    }

    /**
     * The helper axis is Y unless the normal is mostly along Y, in which case X is used. p is
     * perpendicular to the normal, and c completes the frame. The result is p rotated around the
     * normal by a seeded angle, so each fragment gets its own lateral direction.
     */
    private static float[] perpendicularUnit(float x, float y, float z, long seed) {
        float rx = Math.abs(y) < 0.82f ? 0.0f : 1.0f;
        float ry = Math.abs(y) < 0.82f ? 1.0f : 0.0f;
        float rz = 0.0f;
        float px = y * rz - z * ry;
        float py = z * rx - x * rz;
        float pz = x * ry - y * rx;
        float[] p = normalize3(px, py, pz);
        float angle = hash01(seed) * (float) Math.PI * 2.0f;
        float cx = y * p[2] - z * p[1];
        float cy = z * p[0] - x * p[2];
        float cz = x * p[1] - y * p[0];
        float c = (float) Math.cos(angle);
        float sn = (float) Math.sin(angle);
        return normalize3(p[0] * c + cx * sn, p[1] * c + cy * sn, p[2] * c + cz * sn);
    }

    /**
     * Maps progress after detonation onto 0–1. The Math.max guard covers a detonation fraction of
     * 1.
     */
    private static float normalizedBurst(float progress, float detonationProgress) {
        return clamp((progress - detonationProgress) / Math.max(0.001f, 1.0f - detonationProgress), 0.0f, 1.0f);
    }

    /**
     * Either test can raise the tier: angular size, or closeness measured in radii. For example,
     * radius 50 seen from 200 has an angular size of 0.25, so tier 2. From 800 it is 0.0625 and 16
     * radii away, so tier 1.
     */
    private static int qualityTier(double distance, float radius) {
        double angular = radius / Math.max(1.0D, distance);
        if (angular >= 0.085D || distance <= radius * 6.0D) {
            return 2;
        }
        if (angular >= 0.022D || distance <= radius * 18.0D) {
            return 1;
        }
        return 0;
    }

    private static int tailTicks(WorldPlanet planet) {
        return planet != null && planet.emissive ? STAR_TAIL_TICKS : NORMAL_TAIL_TICKS;
    }

    /**
     * A near-black glow falls back to a warm default. Otherwise the color is scaled so its
     * brightest channel is 1, with a floor of 0.12 per channel. For example, 0x804020 becomes
     * (1.0, 0.5, 0.25).
     */
    private static float[] glowTint(WorldPlanet planet) {
        int color = planet.glowColor;
        float red = ((color >> 16) & 0xFF) / 255.0f;
        float green = ((color >> 8) & 0xFF) / 255.0f;
        float blue = (color & 0xFF) / 255.0f;
        if (red + green + blue < 0.05f) {
            return new float[]{1.0f, 0.72f, 0.28f};
        }
        float max = Math.max(red, Math.max(green, blue));
        if (max > 0.001f) {
            red /= max;
            green /= max;
            blue /= max;
        }
        return new float[]{clamp(red, 0.12f, 1.0f), clamp(green, 0.12f, 1.0f), clamp(blue, 0.12f, 1.0f)};
    }

    /**
     * Simulations expire 260 ticks after they were last touched. The once-only sets are emptied
     * wholesale once they hold more than 256 keys.
     */
    private static void cleanup(long gameTime) {
        SIMULATIONS.entrySet().removeIf(entry -> gameTime - entry.getValue().lastSeenGameTime > 260L);
        if (CHARGE_SOUND_PLAYED.size() > 256) CHARGE_SOUND_PLAYED.clear();
        if (DETONATION_SOUND_PLAYED.size() > 256) DETONATION_SOUND_PLAYED.clear();
        if (SHOCK_HIT.size() > 256) SHOCK_HIT.clear();
    }

    /**
     * Depends only on the destination, so two destructions of the same destination share fragment
     * layouts and layer seeds. Their state still lives under separate keys.
     */
    private static long seedBase(WorldPlanet planet) {
        return ((long) planet.destination.hashCode() << 32) ^ planet.destination.toString().hashCode() ^ 0x9E3779B97F4A7C15L;
    }

    /**
     * Each index gets its own seed, XOR-mixed with the base.
     */
    private static long debrisSeed(long base, int index) {
        return base ^ (index * 0xC2B2AE3D27D4EB4FL);
    }

    /**
     * A 64-bit mix whose top 24 bits are scaled to the range 0 to 1, both ends included.
     */
    private static float hash01(long seed) {
        long z = seed + 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);
        return ((z >>> 40) & 0xFFFFFFL) / 16777215.0f;
    }

    private static float signedHash(long seed) {
        return hash01(seed) * 2.0f - 1.0f;
    }

    /**
     * 6x^5 - 15x^4 + 10x^3 on the clamped input. It has zero slope and curvature at both ends, and
     * 0.5 maps to 0.5.
     */
    private static float smootherstep(float value) {
        float x = clamp(value, 0.0f, 1.0f);
        return x * x * x * (x * (x * 6.0f - 15.0f) + 10.0f);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Puts back depth writes, default blending with blending off, back-face culling and depth
     * testing.
     */
    private static void restoreState() {
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        GL11.glCullFace(GL11.GL_BACK);
    }

    /**
     * Fragment looks, chosen from the body shape in debrisStyleFor.
     */
    private enum DebrisStyle {
        CUBE,
        IRREGULAR,
        SHARD,
        PLATE,
        FACET
    }

    private record FragmentScale(float x, float y, float z) {
    }

    private record SurfaceSample(float x, float y, float z, float nx, float ny, float nz) {
    }

    /**
     * The start tick in the key separates successive destructions of the same destination.
     */
    private record DestructionKey(net.minecraft.resources.ResourceLocation destination, long startTick) {
    }

    private static final class RenderScratch {
        private final Matrix4f view = new Matrix4f();
        private final Matrix4f inverseView = new Matrix4f();
        private final Matrix4f model = new Matrix4f();
        private final Matrix3f normal = new Matrix3f();
        private final Vector3f center = new Vector3f();
        private final Vector3f rayOrigin = new Vector3f();
        private final Vector3f invX = new Vector3f();
        private final Vector3f invY = new Vector3f();
        private final Vector3f invZ = new Vector3f();
    }

    /**
     * Holds one shake. start ignores a new shake while the current one is more than 15% stronger.
     * envelope ramps up over 2.4 ticks, then decays quadratically to 0 at the end of the duration.
     * For example, with duration 26 at age 13 it is 1 × 0.25.
     */
    private static final class CameraImpulse {
        private double startTick = -1.0D;
        private int duration;
        private float strength;
        private long seed;

        private void start(double startTick, int duration, float strength, long seed) {
            if (active() && this.strength > strength * 1.15f) {
                return;
            }
            this.startTick = startTick;
            this.duration = Math.max(1, duration);
            this.strength = Math.max(0.0f, strength);
            this.seed = seed;
        }

        private void tick(double gameTime) {
            // The shake is cleared two ticks after its duration, so the viewport handlers stop
            // early.
            if (active() && gameTime - startTick > duration + 2.0D) {
                clear();
            }
        }

        private boolean active() {
            return startTick >= 0.0D && duration > 0 && strength > 0.001f;
        }

        private float envelope(double gameTime) {
            if (!active()) {
                return 0.0f;
            }
            float age = (float) (gameTime - startTick);
            if (age < 0.0f || age > duration) {
                return 0.0f;
            }
            float x = age / duration;
            float attack = clamp(age / 2.40f, 0.0f, 1.0f);
            float decay = (1.0f - x) * (1.0f - x);
            return attack * decay;
        }

        private void clear() {
            startTick = -1.0D;
            duration = 0;
            strength = 0.0f;
            seed = 0L;
        }
    }

    /**
     * Holds one flash with its source body and its last projected screen position. start ignores a
     * weaker flash while one is active and marks the flash off screen until render projects it.
     * envelope ramps up over 1.2 ticks, then decays exponentially with a time constant of 0.32
     * times the duration.
     */
    private static final class ScreenFlash {
        private double startTick = -1.0D;
        private int duration;
        private float peak;
        private boolean stellar;
        private net.minecraft.resources.ResourceLocation source;
        private float ndcX;
        private float ndcY;
        private boolean onScreen;

        private void start(double startTick, int duration, float peak, boolean stellar, net.minecraft.resources.ResourceLocation source) {
            if (active() && this.peak > peak) {
                return;
            }
            this.startTick = startTick;
            this.duration = Math.max(1, duration);
            this.peak = clamp(peak, 0.0f, 1.0f);
            this.stellar = stellar;
            this.source = source;
            this.onScreen = false;
        }

        private boolean matches(WorldPlanet planet) {
            return planet != null && source != null && source.equals(planet.destination);
        }

        /**
         * Transforms the camera-relative offset by the pose matrix, the model-view matrix and the
         * projection, then divides by w. A w near or below zero means the point is behind the
         * camera. The ±1.7 limit lets the flare linger a little beyond the screen edges.
         */
        private void project(PoseStack poseStack, Matrix4f projection, double x, double y, double z) {
            Vector4f clip = new Vector4f((float) x, (float) y, (float) z, 1.0f);
            clip.mul(poseStack.m_85850_().m_252922_());
            clip.mul(RenderSystem.getModelViewMatrix());
            if (projection != null) {
                clip.mul(projection);
            }
            float w = clip.w();
            if (w <= 0.0001f) {
                onScreen = false;
                return;
            }
            ndcX = clip.x() / w;
            ndcY = clip.y() / w;
            onScreen = ndcX > -1.70f && ndcX < 1.70f && ndcY > -1.70f && ndcY < 1.70f;
        }

        private void tick(double gameTime) {
            if (active() && gameTime - startTick > duration + 1.0D) {
                clear();
            }
        }

        private boolean active() {
            return startTick >= 0.0D && duration > 0 && peak > 0.001f;
        }

        private float envelope(double gameTime) {
            if (!active()) {
                return 0.0f;
            }
            float age = (float) (gameTime - startTick);
            if (age < 0.0f || age > duration) {
                return 0.0f;
            }
            float attack = clamp(age / 1.20f, 0.0f, 1.0f);
            return attack * (float) Math.exp(-age / (duration * 0.32f));
        }

        private void clear() {
            startTick = -1.0D;
            duration = 0;
            peak = 0.0f;
            source = null;
            onScreen = false;
        }
    }

    /**
     * Fragments are stored as parallel arrays, where index i across all arrays is one fragment.
     * Only the offset and velocity arrays change after initialization (through collisions).
     * Re-initialization rewrites every other array but leaves those two alone.
     */
    private static final class DebrisSimulation {
        private final float[] offsetX;
        private final float[] offsetY;
        private final float[] offsetZ;
        private final float[] velocityX;
        private final float[] velocityY;
        private final float[] velocityZ;
        private final long[] seed;
        private final float[] spawnX;
        private final float[] spawnY;
        private final float[] spawnZ;
        private final float[] normalX;
        private final float[] normalY;
        private final float[] normalZ;
        private final float[] lateralX;
        private final float[] lateralY;
        private final float[] lateralZ;
        private final float[] delay;
        private final float[] launchSpeed;
        private final float[] tailSpeed;
        private final float[] lateralScale;
        private final float[] scale;
        private final float[] rotX;
        private final float[] rotY;
        private final float[] rotZ;
        private final float[] spinX;
        private final float[] spinY;
        private final float[] spinZ;
        private final float[] stretchX;
        private final float[] stretchY;
        private final float[] stretchZ;
        private final float[] maxStretch;
        private final float[] tintR;
        private final float[] tintG;
        private final float[] tintB;
        private final float[] alphaFactor;
        private final float[] irregularity;
        private final float[] collisionScale;
        private boolean initialized;
        private float initializedRadius;
        private DebrisStyle initializedStyle;
        private net.minecraft.resources.ResourceLocation initializedDestination;
        private long initializedStartTick;
        private long lastSeenGameTime;

        private DebrisSimulation(int count) {
            offsetX = new float[count];
            offsetY = new float[count];
            offsetZ = new float[count];
            velocityX = new float[count];
            velocityY = new float[count];
            velocityZ = new float[count];
            seed = new long[count];
            spawnX = new float[count];
            spawnY = new float[count];
            spawnZ = new float[count];
            normalX = new float[count];
            normalY = new float[count];
            normalZ = new float[count];
            lateralX = new float[count];
            lateralY = new float[count];
            lateralZ = new float[count];
            delay = new float[count];
            launchSpeed = new float[count];
            tailSpeed = new float[count];
            lateralScale = new float[count];
            scale = new float[count];
            rotX = new float[count];
            rotY = new float[count];
            rotZ = new float[count];
            spinX = new float[count];
            spinY = new float[count];
            spinZ = new float[count];
            stretchX = new float[count];
            stretchY = new float[count];
            stretchZ = new float[count];
            maxStretch = new float[count];
            tintR = new float[count];
            tintG = new float[count];
            tintB = new float[count];
            alphaFactor = new float[count];
            irregularity = new float[count];
            collisionScale = new float[count];
        }

        /**
         * Rebuilds the layout when the destination, start tick or style changes, or when the
         * radius differs by more than 0.01% (at least 0.001). Fragments always spawn at the normal
         * detonation time, matching renderPlanetaryDestruction's frozen fracture orientation.
         */
        private void ensureInitialized(WorldPlanet planet, float radius, DebrisStyle style) {
            if (initialized
                    && initializedDestination != null
                    && initializedDestination.equals(planet.destination)
                    && initializedStartTick == planet.bodyStateStartTick
                    && initializedStyle == style
                    && Math.abs(initializedRadius - radius) <= Math.max(0.001f, radius * 0.0001f)) {
                return;
            }
            initialized = true;
            initializedRadius = radius;
            initializedStyle = style;
            initializedDestination = planet.destination;
            initializedStartTick = planet.bodyStateStartTick;
            long base = seedBase(planet);
            double fractureTime = planet.bodyStateStartTick + planet.destructionDurationTicks * NORMAL_DETONATION_PROGRESS;
            for (int i = 0; i < count(); i++) {
                long fragmentSeed = debrisSeed(base, i);
                seed[i] = fragmentSeed;
                SurfaceSample sample = debrisSurfaceSample(planet, fragmentSeed, radius, fractureTime);
                spawnX[i] = sample.x;
                spawnY[i] = sample.y;
                spawnZ[i] = sample.z;
                normalX[i] = sample.nx;
                normalY[i] = sample.ny;
                normalZ[i] = sample.nz;

                float[] tangent = perpendicularUnit(sample.nx, sample.ny, sample.nz, fragmentSeed ^ 0xBF58476D1CE4E5B9L);
                float t2x = sample.ny * tangent[2] - sample.nz * tangent[1];
                float t2y = sample.nz * tangent[0] - sample.nx * tangent[2];
                float t2z = sample.nx * tangent[1] - sample.ny * tangent[0];
                float lateralA = signedHash(fragmentSeed ^ 0x632BE59BD9B4E019L);
                float lateralB = signedHash(fragmentSeed ^ 0x8CB92BA72F3D8DD7L);
                lateralX[i] = tangent[0] * lateralA + t2x * lateralB;
                lateralY[i] = tangent[1] * lateralA + t2y * lateralB;
                lateralZ[i] = tangent[2] * lateralA + t2z * lateralB;

                // The first max(10, count / 26) fragments are heroes, 21 of the 560. They launch
                // earlier and slower, drift less and are much larger. The trail pass only follows
                // indices inside this set.
                boolean hero = i < Math.max(10, count() / 26);
                delay[i] = hash01(fragmentSeed ^ 0xE7037ED1A0B428DBL) * (hero ? 0.055f : 0.140f);
                launchSpeed[i] = hero
                        ? 0.58f + hash01(fragmentSeed ^ 0x27D4EB2F165667C5L) * 0.96f
                        : 1.05f + hash01(fragmentSeed ^ 0x27D4EB2F165667C5L) * 2.38f;
                tailSpeed[i] = hero
                        ? 0.24f + hash01(fragmentSeed ^ 0x94D049BB133111EBL) * 0.48f
                        : 0.46f + hash01(fragmentSeed ^ 0x94D049BB133111EBL) * 1.04f;
                lateralScale[i] = hero ? 0.055f : 0.120f;

                float sizeNoise = hash01(fragmentSeed ^ 0xDB4F0B9175AE2165L);
                // Cubing the size noise keeps most ordinary fragments small. For example, noise
                // 0.5 gives 0.010 + 0.125 × 0.062 ≈ 0.018 radii, while a hero at the same noise is
                // 0.1025 radii.
                scale[i] = hero ? radius * (0.065f + sizeNoise * 0.075f) : radius * (0.010f + sizeNoise * sizeNoise * sizeNoise * 0.062f);
                rotX[i] = signedHash(fragmentSeed ^ 0x243F6A8885A308D3L) * (float) Math.PI;
                rotY[i] = signedHash(fragmentSeed ^ 0x13198A2E03707344L) * (float) Math.PI;
                rotZ[i] = signedHash(fragmentSeed ^ 0x6A09E667F3BCC909L) * (float) Math.PI;
                float spinScale = hero ? 0.30f : 0.58f + sizeNoise * 0.52f;
                spinX[i] = signedHash(fragmentSeed ^ 0xBB67AE8584CAA73BL) * 0.024f * spinScale;
                spinY[i] = signedHash(fragmentSeed ^ 0x3C6EF372FE94F82BL) * 0.029f * spinScale;
                spinZ[i] = signedHash(fragmentSeed ^ 0xA54FF53A5F1D36F1L) * 0.022f * spinScale;

                FragmentScale stretch = fragmentScale(style, fragmentSeed);
                stretchX[i] = stretch.x;
                stretchY[i] = stretch.y;
                stretchZ[i] = stretch.z;
                maxStretch[i] = Math.max(stretch.x, Math.max(stretch.y, stretch.z));

                float tint = 0.78f + hash01(fragmentSeed ^ 0x3C79AC492BA7B653L) * 0.24f;
                tintR[i] = tint;
                tintG[i] = tint * (0.94f + hash01(fragmentSeed ^ 0x632BE59BD9B4E019L) * 0.06f);
                tintB[i] = tint * (0.90f + hash01(fragmentSeed ^ 0x8CB92BA72F3D8DD7L) * 0.08f);
                alphaFactor[i] = 0.84f + hash01(fragmentSeed ^ 0x9E6C63D0676A9A99L) * 0.16f;
                irregularity[i] = switch (style) {
                    case CUBE, PLATE -> 0.0f;
                    case IRREGULAR -> 0.98f;
                    case SHARD -> 0.72f;
                    case FACET -> 0.38f;
                };
                boolean irregular = style != DebrisStyle.CUBE && style != DebrisStyle.PLATE;
                // Scales the geometry's own collision radius factor down to 82%.
                collisionScale[i] = ClientMeteorGeometry.ringCollisionRadiusScale(fragmentSeed, irregular) * 0.82f;
            }
        }

        /**
         * Every array shares one length, taken here from offsetX.
         */
        private int count() {
            return offsetX.length;
        }
    }
}
