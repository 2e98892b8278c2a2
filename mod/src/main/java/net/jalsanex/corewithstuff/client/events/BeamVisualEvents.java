/*
 * Draws every player's active beam once per frame, after translucent blocks. For each player whose
 * persistent data names a known beam definition, each visible layer is ray-clipped against blocks
 * and coloured and animated from the layer's time functions. A layer may also submit light
 * samples, and is then drawn either as a faceted, branching lightning bolt or as a spun,
 * optionally wobbling tube. All geometry is written as coloured quads into the client's shared
 * buffer source, under a pose translated by the negated camera position, and flushed once at the
 * end. BeamLightManager.beginFrame runs before any light source of that frame is submitted.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.render.BeamLightManager;
import net.jalsanex.corewithstuff.client.render.BeamManager;

import org.joml.Matrix4f;

/**
 * Registered on the client event bus for the corewithstuff mod id, so the static handler below is
 * called without creating an instance.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT)
public class BeamVisualEvents {

    /**
     * Abstract, with a private constructor: it is never instantiated and serves only to reach
     * RenderType's inherited static state objects and factory from inside a subclass.
     */
    private static abstract class CwsRenderTypes extends RenderType {
        private CwsRenderTypes(String name, VertexFormat fmt, VertexFormat.Mode mode, int buf, boolean crumble, boolean sort, Runnable setup, Runnable clear) {
            super(name, fmt, mode, buf, crumble, sort, setup, clear);
        }
        /**
         * The type is built in QUADS mode, which is why addQuad emits exactly four vertices per
         * face. normalTransparency only selects which of two transparency states is applied; the
         * remaining state, format, buffer size 256 and sort flag are identical for both variants.
         */
        public static RenderType getEnergyRenderType(boolean normalTransparency) {
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110685_(normalTransparency ? f_110139_ : f_110136_)
                    .m_110687_(f_110115_)
                    .m_110661_(f_110110_)
                    .m_110691_(false);
            return m_173215_("cws_energy_beam", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true, state);
        }
    }

    /**
     * Public entry point for the render type, so callers outside this class need not reference the
     * private nested class.
     */
    public static RenderType getEnergyRenderType(boolean normalTransparency) {
        return CwsRenderTypes.getEnergyRenderType(normalTransparency);
    }

    @SubscribeEvent
    public static void onRenderWorldLast(RenderLevelStageEvent event) {
        // The event fires once per render stage, so filtering to a single stage makes beams draw
        // exactly once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        // Without a level or local player there is nothing to draw, and beginFrame is not called
        // for this frame either.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        // Must precede every submitSource call of this frame. It runs whenever the guards pass,
        // even if no player has a beam.
        BeamLightManager.beginFrame();
        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        // Push here is paired with the pop after the final flush. Translating by the negated
        // camera position lets all vertex coordinates below be given in world space.
        poseStack.m_85836_();
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        // Age is taken from the local player's tick count plus the partial tick, and every
        // player's beam shares it. For example, 100 ticks plus a partial tick of 0.5 gives 100.5,
        // and dividing by 20 gives 5.025 seconds.
        float age = mc.f_91074_.f_19797_ + event.getPartialTick();
        float ageSecs = age / 20.0f;
        boolean firstPerson = mc.f_91066_.m_92176_().m_90612_();
        // The level's random source is shared by every layer in this frame and is consumed in
        // varying amounts, so flicker values are not repeatable between frames.
        RandomSource frameRand = mc.f_91073_.f_46441_;

        for (Player player : mc.f_91073_.m_6907_()) {
            // Ids that have no definition make getBeam return null, and that player is skipped.
            String activeBeamId = player.getPersistentData().m_128461_("cws_active_beam");
            BeamManager.BeamDefinition def = BeamManager.getBeam(activeBeamId);
            if (def == null) continue;

            // Reference comparison: only the local player's own beam obeys the per-perspective
            // visibility flags below. Other players' beams always use the third-person offset.
            boolean isSelf = player == mc.f_91074_;

            for (BeamManager.BeamLayer layer : def.layers) {
                if (!layer.visibility) continue;
                if (isSelf && firstPerson && !layer.visible_first_person) continue;
                if (isSelf && !firstPerson && !layer.visible_third_person) continue;

                // The buffer is requested per layer because each layer may choose a different
                // transparency variant.
                VertexConsumer builder = bufferSource.m_6299_(getEnergyRenderType(layer.normal_transparency));

                boolean isFP = isSelf && firstPerson;
                float[] activeOffset = resolveOffset(layer, isFP);
                // Each player's start point depends on perspective: first-person starts from the
                // camera, third-person from a body-part pivot. The chosen offset is then applied
                // on top.
                Vec3 startPos = getStartPos(player, layer.body_part, activeOffset, event.getPartialTick(), isFP);

                // The beam reaches at most 64 blocks. Fluids are ignored, and only block collision
                // shapes stop it.
                Vec3 maxEndPos = startPos.m_82549_(player.m_20154_().m_82490_(64.0D));
                HitResult hit = mc.f_91073_.m_45547_(new ClipContext(startPos, maxEndPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                Vec3 endPos = hit.m_6662_() != HitResult.Type.MISS ? hit.m_82450_() : maxEndPos;

                // Core and glow colours are re-evaluated every frame with ageSecs, so animated
                // colours advance smoothly. The second argument is 0xFFFFFF for the core and
                // 0xFF0000 for the glow.
                int coreHex = layer.parseColor(layer.core_color, 0xFFFFFF, ageSecs);
                int glowHex = layer.parseColor(layer.glow_color, 0xFF0000, ageSecs);
                // Spin is in degrees. For example, rotation 0 with rotation_speed 90 at 2 seconds
                // gives 180; drawVolumetricEnergyTube converts it to radians. Lightning layers
                // ignore spin.
                float spin = layer.rotation + (layer.rotation_speed * ageSecs);

                // One multiplier is computed per layer per frame, from ageSecs and a fresh random
                // float. It scales every opacity drawn for that layer.
                float opacityMult = layer.getInstantOpacityMultiplier(ageSecs, frameRand.m_188501_());

                if (layer.emit_light) {
                    int lightCol = layer.parseColor(layer.glow_color, 0xFF0000, ageSecs);
                    // The loop runs inclusively, so it produces six samples at t = 0, 0.2 through
                    // 1.0, from start to end.
                    int lightSamples = 5;
                    for (int s = 0; s <= lightSamples; s++) {
                        float t = (float) s / lightSamples;
                        Vec3 samplePos = startPos.m_165921_(endPos, t);
                        // Light strength ramps from 40% at the start to 100% at the end. For
                        // example, with light_level 15: t=0 gives 6, t=0.2 gives (int)7.8 = 7, and
                        // t=1 gives 15.
                        int boostedLevel = (int) (layer.light_level * (0.4f + 0.6f * t));
                        BeamLightManager.submitSource(samplePos, boostedLevel, lightCol);
                    }
                }

                // Matching is case-insensitive. Any other type, including null, falls through to
                // the standard beam. Lightning receives the whole tick count so its shape can be
                // reseeded at tick granularity.
                if ("lightning".equalsIgnoreCase(layer.type)) {
                    drawPerfectedLightning(builder, pose, startPos, endPos, layer, coreHex, glowHex, (int) age, frameRand, opacityMult, ageSecs);
                } else {
                    drawStandardBeam(builder, pose, startPos, endPos, layer, coreHex, glowHex, spin, frameRand, opacityMult, ageSecs);
                }
            }
        }

        // Flushes every layer's quads while the camera translation is still on the stack, then
        // restores the pose stack.
        bufferSource.m_109911_();
        poseStack.m_85849_();
    }

    /**
     * A per-perspective offset is used only if it is non-null and has at least three entries;
     * otherwise the shared offset is returned. getStartPos reads indices 0 to 2 of whatever this
     * returns.
     */
    private static float[] resolveOffset(BeamManager.BeamLayer layer, boolean firstPerson) {
        if (firstPerson) {
            float[] fp = layer.offset_first_person;
            return (fp != null && fp.length >= 3) ? fp : layer.offset;
        } else {
            float[] tp = layer.offset_third_person;
            return (tp != null && tp.length >= 3) ? tp : layer.offset;
        }
    }

    // ------------------------------------------------------------------ //
    //  Standard / Energy / Laser Beam                                     //
    // ------------------------------------------------------------------ //

    private static void drawStandardBeam(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2, BeamManager.BeamLayer layer, int coreCol, int glowCol, float spin, RandomSource rand, float opacityMult, float ageSecs) {
        // size[0] and size[1] are diameters of the core and the glow, halved here into radii.
        float coreR = layer.size[0] / 2.0f;
        float glowR = layer.size[1] / 2.0f;
        int sides = 8;

        // Build wobbled position path
        Vec3[] path = buildWobbledPath(p1, p2, layer, ageSecs);
        // One segment when there is no wobble, 14 when the path is wobbled.
        int segs = path.length - 1;

        // Core — instant chaos (0.02) for micro flickering
        for (int i = 0; i < segs; i++) {
            // A chaos of 0.02 varies each ring vertex's radius by at most ±1%, giving subtle
            // per-frame shimmer.
            drawVolumetricEnergyTube(builder, pose, path[i], path[i + 1], coreR,
                    coreCol, layer.core_opacity * opacityMult, spin, sides, rand, 0.02f);
        }

        // Bloom layers — power-curve radius + power falloff
        float bloomSteps = Math.max(1, layer.bloom);
        // Step t runs from 1/bloom up to 1. For example, with bloom=4, falloff 2 and full opacity,
        // step 0 has t=0.25, opacity 0.5625 and a radius factor 0.25^1.3 ≈ 0.165. The last step
        // has t=1, so its opacity is 0 for any positive falloff and the threshold skips it.
        for (int b = 0; b < layer.bloom; b++) {
            // bloomSteps is clamped to at least 1, but with bloom 0 or below the loop does not run
            // at all.
            double t = (double)(b + 1) / bloomSteps;
            float opc    = layer.glow_opacity * opacityMult * (float)Math.pow(1.0 - t, layer.glow_falloff);
            float sz     = (float)Math.pow(t, 1.3);
            if (opc < 0.015f) continue;
            for (int i = 0; i < segs; i++) {
                drawVolumetricEnergyTube(builder, pose, path[i], path[i + 1], glowR * sz,
                        glowCol, opc, spin, sides, rand, 0.02f);
            }
        }

        // Chromatic fringe — only when the layer enables it
        if (layer.chromatic_fringe > 0.0f) {
            int fringeCol = layer.getChromaticFringeColor(ageSecs);
            // The fringe is a faint shell at 1.1× the glow radius, drawn only when its opacity
            // exceeds 0.008. Its colour comes from the layer's time-dependent fringe colour.
            float fringeOpc = layer.glow_opacity * opacityMult * layer.chromatic_fringe * 0.12f;
            float fringeR   = glowR * 1.1f;
            if (fringeOpc > 0.008f) {
                for (int i = 0; i < segs; i++) {
                    drawVolumetricEnergyTube(builder, pose, path[i], path[i + 1], fringeR,
                            fringeCol, fringeOpc, spin, sides, rand, 0.005f);
                }
            }
        }
    }

    /**
     * With zero or negative amplitude, the path is just the two endpoints. Otherwise it builds 15
     * points along the line, each pushed sideways by the layer's wobble function. The upward
     * displacement samples that function with a quarter phase offset in t and half a second later
     * in time, scaled by 0.55, so the two axes do not move in lockstep.
     */
    private static Vec3[] buildWobbledPath(Vec3 p1, Vec3 p2, BeamManager.BeamLayer layer, float ageSecs) {
        if (layer.wobble_amplitude <= 0.0f) return new Vec3[]{p1, p2};

        int wobbleSegs = 14;
        Vec3[] path = new Vec3[wobbleSegs + 1];
        Vec3 dir    = p2.m_82546_(p1).m_82541_();
        Vec3 worldUp = new Vec3(0, 1, 0);
        // When the beam is nearly vertical, crossing it with the world Y axis would give an almost
        // zero vector. Switching to the X axis keeps the perpendicular frame valid. The same guard
        // appears in every frame builder below.
        if (Math.abs(dir.f_82480_) > 0.99) worldUp = new Vec3(1, 0, 0);
        Vec3 right = dir.m_82537_(worldUp).m_82541_();
        Vec3 up    = right.m_82537_(dir).m_82541_();

        for (int i = 0; i <= wobbleSegs; i++) {
            float t      = (float)i / wobbleSegs;
            Vec3 base    = p1.m_165921_(p2, t);
            float dispR  = layer.getWobbleDisplacement(t, ageSecs);
            float dispU  = layer.getWobbleDisplacement(t + 0.25f, ageSecs + 0.5f) * 0.55f;
            path[i] = base.m_82549_(right.m_82490_(dispR)).m_82549_(up.m_82490_(dispU));
        }
        return path;
    }

    // ------------------------------------------------------------------ //
    //  Perfected Lightning                                                //
    // ------------------------------------------------------------------ //

    private static void drawPerfectedLightning(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2,
    BeamManager.BeamLayer layer, int coreCol, int glowCol, int ticks, RandomSource frameRand, float opacityMult, float ageSecs) {

        // Integer division holds the bolt's shape steady for `frequency` ticks. For example, with
        // frequency 4, ticks 100 to 103 all give seed 25, so the shape changes every 4 ticks. A
        // frequency of 0 or below reshapes every tick.
        int seedTick = layer.frequency > 0 ? ticks / layer.frequency : ticks;
        // XOR with the layer's hashCode lets different layers produce different bolts from the
        // same tick. All geometry draws come from this generator, in a fixed order, so a given
        // seed reproduces the same bolt and branches.
        RandomSource pathRand = RandomSource.m_216335_((long)seedTick ^ layer.hashCode());

        Vec3 dir = p2.m_82546_(p1);
        double dist = dir.m_82553_();
        // Beams shorter than 0.1 are not drawn at all, including their branches.
        if (dist < 0.1D) return;

        Vec3 normDir = dir.m_82541_();
        Vec3 worldUp = new Vec3(0, 1, 0);
        if (Math.abs(normDir.f_82480_) > 0.99) worldUp = new Vec3(1, 0, 0);

        Vec3 right = normDir.m_82537_(worldUp).m_82541_();
        Vec3 up    = right.m_82537_(normDir).m_82541_();

        // At least two segments are used, so there is always one interior waypoint that can bend.
        int   segments   = Math.max(2, layer.segments);
        float coreR      = layer.size[0] / 2.0f;
        float glowR      = layer.size[1] / 2.0f;

        // Number of star points on the bloom, core and branch cross-sections
        int spikes = 4;

        // structChaos: uniform geometric distortion per sub-layer (ring shape)
        // Lightning keeps this low — organic twist comes from segment endpoint displacement
        float structChaos = 0.35f;

        // jaggedness sets the corner depth of the bloom and core facets
        float jag = layer.jaggedness;

        // ── Generate main path ──────────────────────────────────────────────── //
        Vec3[] waypoints = generateLightningPath(p1, p2, segments, right, up, dist, layer.spread, pathRand);

        // ── Layer 0 (outermost corona): very soft, wide, dim — fills the gap ── //
        // It keeps the bolt visually connected without looking like a cloud.
        float coronaR = glowR * 2.8f;
        // The corona is 2.8× the glow radius, uses 4 spikes with zero chaos and zero jaggedness (a
        // regular octagon), and is drawn at 10% of glow opacity. Taper shrinks radius linearly
        // along the bolt. For example, with taper 0.5 and 4 segments, the first segment runs from
        // 1.0 to 0.875 of the corona radius. A taper of 1 reaches zero at the tip.
        for (int i = 0; i < segments; i++) {
            float t1 = (float)i / segments, t2 = (float)(i+1) / segments;
            drawTaperedEnergyTube(builder, pose,
                    waypoints[i], waypoints[i+1],
                    coronaR * (1.0f - t1 * layer.taper),
                    coronaR * (1.0f - t2 * layer.taper),
                    glowCol, layer.glow_opacity * opacityMult * 0.10f, 4, frameRand, 0.0f, 0.0f);
        }

        // ── Bloom layers — gap-filling, semi-tight (matches core shape) ─────── //
        for (int b = 0; b < layer.bloom; b++) {
            // The bloom radius factor spans 0.35+0.95t of the glow radius. With bloom=2, t=0.5
            // gives 0.825 and t=1 gives 1.3. As in the standard beam, the final step's opacity is
            // 0 for a positive falloff, so it is skipped.
            float bloomT   = (float)(b + 1) / Math.max(1, layer.bloom);
            float bloomR   = glowR * (0.35f + bloomT * 0.95f);
            float bloomOpc = layer.glow_opacity * opacityMult * (float)Math.pow(1.0 - bloomT, layer.glow_falloff) * 0.85f;
            if (bloomOpc < 0.02f) continue;
            for (int i = 0; i < segments; i++) {
                float t1    = (float)i / segments, t2 = (float)(i+1) / segments;
                // Independent flicker per bloom layer — creates texture, breaks cloud look
                float flicker = 0.72f + frameRand.m_188501_() * 0.28f;
                drawTaperedEnergyTube(builder, pose,
                        waypoints[i], waypoints[i+1],
                        bloomR * (1.0f - t1 * layer.taper),
                        bloomR * (1.0f - t2 * layer.taper),
                        glowCol, bloomOpc * flicker, spikes, frameRand, structChaos, jag);
            }
        }

        // ── Chromatic fringe ────────────────────────────────────────────────── //
        if (layer.chromatic_fringe > 0.0f) {
            int fringeCol = layer.getChromaticFringeColor(ageSecs);
            float fringeOpc = layer.glow_opacity * opacityMult * layer.chromatic_fringe * 0.10f;
            // At 3.2× the glow radius the fringe is wider than the corona, forming the outermost
            // shell.
            float fringeR   = glowR * 3.2f;
            if (fringeOpc > 0.008f) {
                for (int i = 0; i < segments; i++) {
                    float t1 = (float)i / segments, t2 = (float)(i+1) / segments;
                    drawTaperedEnergyTube(builder, pose,
                            waypoints[i], waypoints[i+1],
                            fringeR * (1.0f - t1 * layer.taper),
                            fringeR * (1.0f - t2 * layer.taper),
                            fringeCol, fringeOpc, 4, frameRand, 0.0f, 0.0f);
                }
            }
        }

        // ── Core layer — tapered toward the tip ─────────────────────────────── //
        for (int i = 0; i < segments; i++) {
            float t1 = (float)i / segments, t2 = (float)(i+1) / segments;
            // Core flicker — energetic heart against a stable shape
            float flicker = 0.82f + frameRand.m_188501_() * 0.18f;
            drawTaperedEnergyTube(builder, pose,
                    waypoints[i], waypoints[i+1],
                    coreR * (1.0f - t1 * layer.taper),
                    coreR * (1.0f - t2 * layer.taper),
                    coreCol, layer.core_opacity * opacityMult * flicker,
                    spikes, frameRand, structChaos, jag);
        }

        // ── Branches — careful single-split, tight spread, clean tips ──────── //
        double segLen = dist / segments;
        // Only interior waypoints 1 through segments-2 can start a branch. This excludes the start
        // and the last segment's starting point. With segments=2 the loop never runs.
        for (int i = 1; i < segments - 1; i++) {
            // Branch choice draws from pathRand after the main path has consumed it, so which
            // waypoints fork stays fixed until the seed changes.
            if (pathRand.m_188501_() < layer.branch_chance) {
                float t = (float)i / segments;
                // Each branch starts from the direction of the trunk segment leaving its waypoint.
                // Its radii use the taper at that point, scaled by 0.55 for the core and 0.65 for
                // the glow.
                Vec3 bDir = waypoints[i+1].m_82546_(waypoints[i]).m_82541_();
                drawLightningBranch(builder, pose, waypoints[i], bDir,
                        coreR * (1.0f - t * layer.taper) * 0.55f,
                        glowR * (1.0f - t * layer.taper) * 0.65f,
                        coreCol, glowCol, layer, right, up, segLen, pathRand, frameRand, spikes, layer.branch_depth, opacityMult, ageSecs);
            }
        }
    }

    /** Generates a bolt path from momentum-smoothed random kicks (with occasional sharp kinks), pinned at both ends. */
    private static Vec3[] generateLightningPath(Vec3 p1, Vec3 p2, int segments, Vec3 right, Vec3 up, double dist, float spread, RandomSource rand) {
        // Both ends are pinned to the given points; only the interior entries 1 to segments-1 are
        // generated.
        Vec3[] pts = new Vec3[segments + 1];
        pts[0]        = p1;
        pts[segments] = p2;

        // Low multiplier → intermediate waypoints stay CLOSE to the main axis.
        // Branches are the primary spread mechanism; the main trunk should read as a focused channel.
        double force    = spread * 1.4;
        double cumR     = 0;
        double cumU     = 0;
        // Each step keeps 62% of the previous offset and adds 38% of the new kick. For example,
        // starting at 0, two kicks of 1.0 give 0.38 and then 0.62×0.38+0.38 ≈ 0.616. This smooths
        // the path into bends rather than independent jitter.
        double momentum = 0.62;

        for (int i = 1; i < segments; i++) {
            double t = (double)i / segments;
            // sin(tπ) is 0 at both ends and 1 in the middle, so displacement fades to nothing at
            // the pinned endpoints. For example, with 4 segments, t=0.25 gives about 0.707.
            double bell = Math.sin(t * Math.PI);

            // X kink: 1-in-3 steps jump sharply → angular crackling corners
            double sharpR = (rand.m_188503_(3) == 0) ? (rand.m_188500_() - 0.5) * force * 0.9 : 0.0;
            double kickR  = (rand.m_188500_() - 0.5) * force + sharpR;
            double kickU  = (rand.m_188500_() - 0.5) * force;

            cumR = cumR * momentum + kickR * (1.0 - momentum);
            cumU = cumU * momentum + kickU * (1.0 - momentum);

            Vec3 base = p1.m_165921_(p2, t);
            // Offsets use the caller's right/up frame rather than one derived from p1→p2. This is
            // why branches are displaced in the trunk's plane.
            pts[i] = base.m_82549_(right.m_82490_(cumR * bell)).m_82549_(up.m_82490_(cumU * bell));
        }
        return pts;
    }

    /** Draws a crystalline tapered volumetric tube segment with facet corner offsets. */
    private static void drawTaperedEnergyTube(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2,
            float radiusStart, float radiusEnd, int color, float alpha, int spikes, RandomSource rand,
            float chaosIntensity, float jaggedness) {

        // A tube with both radii effectively zero is skipped, so tapered tips cost no quads.
        if (radiusStart < 0.00001f && radiusEnd < 0.00001f) return;

        Vec3 dir = p2.m_82546_(p1);
        // A zero-length segment has no direction to normalise, so nothing is drawn.
        if (dir.m_82556_() < 0.000001D) return;
        dir = dir.m_82541_();

        Vec3 worldUp = new Vec3(0, 1, 0);
        if (Math.abs(dir.f_82480_) > 0.99) worldUp = new Vec3(1, 0, 0);
        Vec3 right = dir.m_82537_(worldUp).m_82541_();
        Vec3 up    = right.m_82537_(dir).m_82541_();

        // Only RGB is taken from the colour, and its top byte is ignored; alpha comes from the
        // parameter. For example, 0xFF8000 gives r=1.0, g≈0.502, b=0.
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8)  & 0xFF) / 255.0f;
        float b = (color & 0xFF)         / 255.0f;

        // 2×spikes total sides: [outer(1.0), inner(1 - jaggedness), outer, ...]
        // jaggedness→0.0 = regular ring;  jaggedness→1.0 = star with sharp outer tips
        int total = spikes * 2;
        // With spikes=4 there are 8 faces at 45° each. A jaggedness of 0.3 gives innerFactor 0.7,
        // so the notch corners sit at 70% of the radius.
        float angleStep = (float)(Math.PI * 2.0 / total);
        float innerFactor = 1.0f - jaggedness;

        for (int i = 0; i < total; i++) {
            float ang1 = i * angleStep;
            float ang2 = (i + 1) * angleStep;

            // Even sides = outer tip, odd sides = inner notch
            float base1 = (i     % 2 == 0) ? 1.0f : innerFactor;
            float base2 = ((i + 1) % 2 == 0) ? 1.0f : innerFactor;

            // Per-vertex chaos keeps the crystal face geometry from looking perfectly smooth.
            // chaosIntensity=0 → rigid diamond.  chaosIntensity=0.35 → organic crackling facet.
            // Each vertex shifts ±chaosIntensity/2
            float c1s = 1.0f + (rand.m_188501_() - 0.5f) * chaosIntensity;
            float c1e = 1.0f + (rand.m_188501_() - 0.5f) * chaosIntensity;
            float c2s = 1.0f + (rand.m_188501_() - 0.5f) * chaosIntensity;
            float c2e = 1.0f + (rand.m_188501_() - 0.5f) * chaosIntensity;

            float r1s = radiusStart * base1 * c1s;
            float r1e = radiusEnd   * base1 * c1e;
            float r2s = radiusStart * base2 * c2s;
            float r2e = radiusEnd   * base2 * c2e;

            // Each corner offset lies in the plane perpendicular to the segment, at its angle and
            // its own radius.
            Vec3 o1s = right.m_82490_(Math.cos(ang1) * r1s).m_82549_(up.m_82490_(Math.sin(ang1) * r1s));
            Vec3 o1e = right.m_82490_(Math.cos(ang1) * r1e).m_82549_(up.m_82490_(Math.sin(ang1) * r1e));
            Vec3 o2s = right.m_82490_(Math.cos(ang2) * r2s).m_82549_(up.m_82490_(Math.sin(ang2) * r2s));
            Vec3 o2e = right.m_82490_(Math.cos(ang2) * r2e).m_82549_(up.m_82490_(Math.sin(ang2) * r2e));

            // Quad corners go start, end, end, start, so each face spans the whole segment between
            // two adjacent angles.
            addQuad(builder, pose,
                p1.m_82549_(o1s), p2.m_82549_(o1e),
                p2.m_82549_(o2e), p1.m_82549_(o2s),
                r, g, b, alpha);
        }
    }

    /**
     * Recursively draws lightning forks. {@code depth} controls how many more
     * levels of sub-branching can occur. {@code pathRand} drives geometry;
     * {@code frameRand} drives per-frame flicker.
     */
    private static void drawLightningBranch(VertexConsumer builder, Matrix4f pose, Vec3 branchStart, Vec3 mainDir, float coreR, float glowR, int coreCol, int glowCol, BeamManager.BeamLayer layer, Vec3 right, Vec3 up, double mainSegLen, RandomSource pathRand, RandomSource frameRand, int spikes, int depth, float opacityMult, float ageSecs) {

        // Recursion stops when depth runs out or both radii have shrunk below 0.005.
        if (depth <= 0 || (coreR < 0.005f && glowR < 0.005f)) return;

        // Length as a random fraction of the parent's full length
        double branchLen = mainSegLen * layer.segments * (0.15 + pathRand.m_188500_() * 0.25) * layer.branch_length;

        // Deflect away from the parent with a random spread vector
        Vec3 deflect = right.m_82490_((pathRand.m_188500_() - 0.5) * layer.spread * 2.0)
                .m_82549_(up.m_82490_((pathRand.m_188500_() - 0.5) * layer.spread * 2.0));
        // The deflection is weighted by 0.6 before being added to the parent direction. For
        // example, with spread 0.5, each deflection component lies within ±0.5, giving at most
        // ±0.3 of sideways pull before normalising.
        Vec3 bDir = mainDir.m_82549_(deflect.m_82490_(0.6)).m_82541_();

        // The end point lies straight along the deflected direction. The sub-path generated next
        // bends between these two points using only 0.38 of the layer's spread.
        Vec3 branchEnd = branchStart.m_82549_(bDir.m_82490_(branchLen));

        // Sub-segments: fewer than the parent, minimum 2
        int segs = Math.max(2, layer.segments / 3);

        // Generate a jagged sub-path — pathRand keeps the branch shape stable,
        // while frameRand still makes the facets flicker via chaos
        Vec3[] path = generateLightningPath(branchStart, branchEnd, segs, right, up, branchLen, layer.spread * 0.38f, pathRand);

        // segs is at least 2, from max(2, segments/3). For example, 9 layer segments give 3 branch
        // segments.
        for (int i = 0; i < segs; i++) {
            float t1 = (float)i / segs;
            float t2 = (float)(i + 1) / segs;
            // Quadratic taper — branches thin to nothing at the tip
            float tapS = (1.0f - t1) * (1.0f - t1);
            float tapE = (1.0f - t2) * (1.0f - t2);

            // Opacity fades linearly from the segment's start position, reaching
            // 1-0.45×(segs-1)/segs on the last segment.
            float fade = 1.0f - t1 * 0.45f;

            // Chaos on sub-branch ring — moderate so they don't look detached from parent
            float subChaos = 0.40f;

            // Outer volumetric glow — reduced jaggedness keeps the crackling facet look
            drawTaperedEnergyTube(builder, pose,
                    path[i], path[i + 1],
                    glowR * tapS, glowR * tapE,
                    glowCol, layer.glow_opacity * opacityMult * 0.55f * fade, spikes, frameRand, subChaos, layer.jaggedness * 0.75f);

            // Inner bright core — still volumetric with facets
            drawTaperedEnergyTube(builder, pose,
                    path[i], path[i + 1],
                    coreR * tapS, coreR * tapE,
                    coreCol, layer.core_opacity * opacityMult * 0.60f * fade, spikes, frameRand, subChaos, layer.jaggedness * 0.75f);
        }

        // Sub-sub-branches — single fork at midpoint for extra depth
        if (depth > 1 && pathRand.m_188501_() < layer.branch_chance * 0.4f && segs > 2) {
            // The sub-fork starts at the middle point of the branch path. The guard above requires
            // segs > 2, so mid+1 never exceeds segs. The Math.min call keeps that bound explicit.
            int mid = segs / 2;
            Vec3 subDir = path[Math.min(mid + 1, segs)].m_82546_(path[mid]).m_82541_();
            // The core radius is scaled by 0.4 and the glow by 0.45. Passing branchLen/segs as the
            // segment length means the child's length is again derived by multiplying by
            // layer.segments. Each level forks at most once, so nesting is limited to the given
            // depth.
            drawLightningBranch(builder, pose, path[mid], subDir, coreR * 0.4f, glowR * 0.45f, coreCol, glowCol, layer, right, up, branchLen / segs, pathRand, frameRand, spikes, depth - 1, opacityMult, ageSecs);
        }
    }

    // ------------------------------------------------------------------ //
    //  Volumetric tube for standard / energy / laser modes                //
    // ------------------------------------------------------------------ //

    private static void drawVolumetricEnergyTube(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2, float radius, int color, float alpha, float spinDegrees, int segments, RandomSource rand, float chaosIntensity) {

        Vec3 dir = p2.m_82546_(p1);
        // A zero-length segment has no direction to normalise, so nothing is drawn.
        if (dir.m_82556_() < 0.00001D) return;
        dir = dir.m_82541_();

        Vec3 worldUp = new Vec3(0, 1, 0);
        if (Math.abs(dir.f_82480_) > 0.99) worldUp = new Vec3(1, 0, 0);
        Vec3 right = dir.m_82537_(worldUp).m_82541_();
        Vec3 up    = right.m_82537_(dir).m_82541_();

        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8)  & 0xFF) / 255.0f;
        float b = (color & 0xFF)         / 255.0f;

        // `segments` here is the number of sides around the ring, 8 when called from the standard
        // beam. Adding the spin angle rotates the whole ring about the beam axis.
        float angleStep    = (float)(Math.PI * 2.0 / segments);
        float spinRadians  = (float)Math.toRadians(spinDegrees);

        for (int i = 0; i < segments; i++) {
            float ang1 = i * angleStep       + spinRadians;
            float ang2 = (i + 1) * angleStep + spinRadians;

            // Each of the four corner radii gets its own random factor within ±chaosIntensity/2.
            // For example, 0.02 gives at most ±1%.
            float r1p1 = radius * (1.0f + (rand.m_188501_() - 0.5f) * chaosIntensity);
            float r1p2 = radius * (1.0f + (rand.m_188501_() - 0.5f) * chaosIntensity);
            float r2p1 = radius * (1.0f + (rand.m_188501_() - 0.5f) * chaosIntensity);
            float r2p2 = radius * (1.0f + (rand.m_188501_() - 0.5f) * chaosIntensity);

            Vec3 o1p1 = right.m_82490_(Math.cos(ang1) * r1p1).m_82549_(up.m_82490_(Math.sin(ang1) * r1p1));
            Vec3 o1p2 = right.m_82490_(Math.cos(ang1) * r1p2).m_82549_(up.m_82490_(Math.sin(ang1) * r1p2));
            Vec3 o2p1 = right.m_82490_(Math.cos(ang2) * r2p1).m_82549_(up.m_82490_(Math.sin(ang2) * r2p1));
            Vec3 o2p2 = right.m_82490_(Math.cos(ang2) * r2p2).m_82549_(up.m_82490_(Math.sin(ang2) * r2p2));

            addQuad(builder, pose,
                p1.m_82549_(o1p1), p2.m_82549_(o1p2),
                p2.m_82549_(o2p2), p1.m_82549_(o2p1),
                r, g, b, alpha);
        }
    }

    /**
     * Emits one quad as four vertices, each transformed by the captured pose matrix and given the
     * same flat colour and alpha. This matches the QUADS mode of the render type.
     */
    private static void addQuad(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4, float r, float g, float b, float a) {
        builder.m_252986_(pose, (float)p1.f_82479_, (float)p1.f_82480_, (float)p1.f_82481_).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(pose, (float)p2.f_82479_, (float)p2.f_82480_, (float)p2.f_82481_).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(pose, (float)p3.f_82479_, (float)p3.f_82480_, (float)p3.f_82481_).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(pose, (float)p4.f_82479_, (float)p4.f_82480_, (float)p4.f_82481_).m_85950_(r, g, b, a).m_5752_();
    }

    // ------------------------------------------------------------------ //
    //  Start position resolver                                             //
    // ------------------------------------------------------------------ //

    private static Vec3 getStartPos(Player player, String bodyPart, float[] offsetArr, float pt, boolean isFirstPerson) {
        // In third person this partial-tick position is the base. In first person it is replaced
        // by the camera position.
        Vec3 base = player.m_20318_(pt);

        if (isFirstPerson) {
            base = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        } else {
            // Body yaw is interpolated between its previous and current values, then converted to
            // radians, so pivots turn with the body rather than the head.
            float bodyYaw = Mth.m_14189_(pt, player.f_20884_, player.f_20883_) * (float)(Math.PI / 180.0);
            float cosYaw  = Mth.m_14089_(bodyYaw);
            float sinYaw  = Mth.m_14031_(bodyYaw);
            // Scales are relative to a 1.8 height and 0.6 width. For example, a height of 0.9
            // gives hScale 0.5, which moves an arm pivot from 1.35 to 0.675.
            float hScale  = player.m_20206_() / 1.8f;
            float wScale  = player.m_20205_() / 0.6f;

            double pivotX = 0, pivotY = 0, pivotZ = 0;
            // Matching is case-insensitive. Unknown part names use the eye-height default.
            switch (bodyPart.toLowerCase()) {
                case "head":       pivotY = player.m_20192_() * 1.05f; break;
                case "chest":      pivotY = player.m_20206_() * 0.7f;  break;
                case "right_arm":  pivotX = -0.32 * wScale; pivotY = 1.35 * hScale; break;
                case "left_arm":   pivotX =  0.32 * wScale; pivotY = 1.35 * hScale; break;
                case "right_foot": pivotX = -0.15 * wScale; pivotY = 0.2  * hScale; break;
                case "left_foot":  pivotX =  0.15 * wScale; pivotY = 0.2  * hScale; break;
                default:           pivotY = player.m_20192_(); break;
            }

            // Rotates the horizontal pivot by the body yaw. pivotZ is always 0 here, so this
            // reduces to (pivotX·cos, pivotX·sin). For example, at 90° the right arm's -0.32
            // becomes rotX 0, rotZ -0.32.
            double rotX = pivotX * cosYaw - pivotZ * sinYaw;
            double rotZ = pivotX * sinYaw + pivotZ * cosYaw;
            base = base.m_82520_(rotX, pivotY, rotZ);
        }

        // Apply directional offset (right / up / forward)
        Vec3 forward = player.m_20154_();
        // The offset frame is built from the player's view vector rather than the body yaw.
        // Offsets therefore follow where the player looks in both perspectives.
        Vec3 worldUp = new Vec3(0, 1, 0);
        Vec3 right   = forward.m_82537_(worldUp).m_82541_();
        Vec3 up      = right.m_82537_(forward).m_82541_();

        // The offsets are applied in the order right, up, forward, each scaled by offset indices
        // 0, 1 and 2.
        return base.m_82549_(right.m_82490_(offsetArr[0]))
                   .m_82549_(up.m_82490_(offsetArr[1]))
                   .m_82549_(forward.m_82490_(offsetArr[2]));
    }
}
