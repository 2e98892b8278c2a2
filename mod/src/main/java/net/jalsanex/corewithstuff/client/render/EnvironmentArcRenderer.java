/*
 * Draws a client-side lightning effect around players. Each client tick, it checks every player
 * whose trail attribute is exactly 1.0 and whose active trail has at least one "environment_arc"
 * layer. For those players it spawns short-lived arcs from six body points toward random nearby
 * spots, cuts them short at blocks, and throws sparks where they hit. Arcs are kept in a
 * per-player map keyed by UUID, remember which layer spawned them, and count down once per tick
 * until they are removed. The render handler runs after translucent blocks. It rebuilds each arc's
 * jagged path from its stored seed, so the shape stays fixed between frames, and draws it as
 * nested box tubes with branches and an end flash.
 */
package net.jalsanex.corewithstuff.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.ClientAnimManager;
import net.jalsanex.corewithstuff.client.events.AuraVisualEvents;
import net.jalsanex.corewithstuff.client.events.FlightVisualEvents;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

import org.joml.Matrix4f;
import org.joml.Vector4f;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT)
public class EnvironmentArcRenderer {

    /**
     * Holds one arc. Its endpoints are fixed in world space at spawn, so the arc does not follow
     * the player afterwards. ticksAlive counts down from maxTicks. layerIndex is a position in
     * def.layers, so if the trail's layer list changes while arcs are alive, an arc can end up
     * matched to a different layer's colors or skipped.
     */
    private static class LightningArc {
        Vec3 staticStart, staticEnd;
        int maxTicks;
        int ticksAlive;
        long seed;
        int layerIndex; // Hangi katmandan doğduğunu tutuyoruz

        LightningArc(Vec3 staticStart, Vec3 staticEnd, int maxTicks, long seed, int layerIndex) {
            this.staticStart = staticStart;
            this.staticEnd = staticEnd;
            this.maxTicks = maxTicks;
            this.ticksAlive = maxTicks;
            this.seed = seed;
            this.layerIndex = layerIndex;
        }
    }

    private static class PlayerArcData {
        List<LightningArc> arcs = new ArrayList<>();
    }

    /**
     * Shared by both handlers. Only the tick handler adds or removes entries. The render handler
     * only reads it and skips players that have no entry.
     */
    private static final Map<UUID, PlayerArcData> activeArcs = new HashMap<>();

    /**
     * Offsets in blocks relative to the player's feet. They are scaled by model width and height
     * and turned with the body yaw in getAccurateLimbPos.
     */
    private static final Vec3 LOC_HEAD   = new Vec3( 0.0,  1.55, 0.0);
    private static final Vec3 LOC_CORE   = new Vec3( 0.0,  0.90, 0.0);
    private static final Vec3 LOC_LHAND  = new Vec3( 0.4,  0.85, 0.0);
    private static final Vec3 LOC_RHAND  = new Vec3(-0.4,  0.85, 0.0);
    private static final Vec3 LOC_LFOOT  = new Vec3( 0.2,  0.15, 0.0);
    private static final Vec3 LOC_RFOOT  = new Vec3(-0.2,  0.15, 0.0);

    /**
     * The order and the length of six must match the hard-coded 6 used for the limb array and the
     * random start index in onClientTick.
     */
    private static final Vec3[] LOCS = {LOC_HEAD, LOC_CORE, LOC_LHAND, LOC_RHAND, LOC_LFOOT, LOC_RFOOT};

    private static final String[] SPARK_PARTICLES = {
            "electric_spark",
            "electric_spark2",
            "electric_spark3"
    };

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the END phase, and only while a client world is loaded.
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91073_ == null) return;

        for (Player player : Minecraft.m_91087_().f_91073_.m_6907_()) {
            AttributeInstance trailAttr = player.m_21051_(ModAttributes.TRAILS.get());
            // TrailManager.getTrail can return null here; that case is handled by hasEnvLayer
            // below.
            String activeId = player.getPersistentData().m_128461_("cws_active_trail");
            TrailManager.TrailDefinition def = TrailManager.getTrail(activeId);

            // En az bir tane "environment_arc" katmanı var mı diye kontrol ediyoruz
            boolean hasEnvLayer = (def != null) && def.layers.stream().anyMatch(l -> "environment_arc".equals(l.type));

            // The attribute value must equal exactly 1.0. Any other value, or a trail with no
            // environment_arc layer, goes to the else branch and clears the player's arcs.
            if (trailAttr != null && trailAttr.m_22135_() == 1.0 && hasEnvLayer) {
                UUID id = player.m_20148_();
                // The entry is created on first use and then read back, so data is never null
                // below.
                activeArcs.putIfAbsent(id, new PlayerArcData());
                PlayerArcData data = activeArcs.get(id);

                Vec3[] currentLimbs = new Vec3[6];
                for (int i = 0; i < 6; i++) {
                    // A partial tick of 0 means each interpolation in getAccurateLimbPos yields
                    // its first value argument, not a blend.
                    currentLimbs[i] = getAccurateLimbPos(player, LOCS[i], 0f);
                }

                // Sadece "environment_arc" tipindeki katmanları işliyoruz
                for (int l = 0; l < def.layers.size(); l++) {
                    TrailManager.TrailLayer layer = def.layers.get(l);
                    if (!"environment_arc".equals(layer.type)) continue;

                    // Each of arc_amount attempts succeeds on its own with probability 0.60 *
                    // arc_chance. For example, arc_amount 3 and arc_chance 0.5 gives a 30% chance
                    // each, about 0.9 new arcs per tick for that layer.
                    for (int a = 0; a < layer.arc_amount; a++) {
                        if (Math.random() < 0.60 * layer.arc_chance) {
                            // Math.random() is below 1, so the index is always between 0 and 5.
                            Vec3 start = currentLimbs[(int)(Math.random() * 6)];

                            double range = 12.0;
                            // Each axis offset is uniform in [-6, 6), so the unclipped end lies
                            // inside a 12-block cube centred on the start point.
                            Vec3 rawEnd = start.m_82520_((Math.random()-0.5)*range, (Math.random()-0.5)*range, (Math.random()-0.5)*range);
                            // Casts a ray from start to rawEnd against block collision shapes,
                            // ignoring fluids. On a hit, the arc ends at the hit point instead of
                            // passing through walls.
                            HitResult hit = player.m_9236_().m_45547_(new ClipContext(start, rawEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                            Vec3 finalEnd = hit.m_6662_() != HitResult.Type.MISS ? hit.m_82450_() : rawEnd;

                            // The seed is kept with the arc so the render handler can replay the
                            // same random jitter every frame.
                            long seed = (long)(Math.random() * 1000000);
                            // Lifetime is 8 to 13 ticks.
                            int ticks = 8 + (int)(Math.random() * 6);

                            // layerIndex bilgisini ark nesnesiyle birlikte kaydediyoruz
                            data.arcs.add(new LightningArc(start, finalEnd, ticks, seed, l));

                            // Sparks appear only where the arc struck a block: four particles, 0.1
                            // above the impact point, each with a random spark type and the
                            // layer's inner color.
                            if (hit.m_6662_() != HitResult.Type.MISS) {
                                int innerColor = layer.parseHex(layer.inner_color, 0xFFFFFF);
                                for (int p = 0; p < 4; p++) {
                                    String randomSpark = SPARK_PARTICLES[(int)(Math.random() * SPARK_PARTICLES.length)];
                                    AuraVisualEvents.ACTIVE_PARTICLES.add(new AuraVisualEvents.CustomParticle(
                                            "sparkle", randomSpark,
                                            finalEnd.f_82479_,
                                            finalEnd.f_82480_ + 0.1,
                                            finalEnd.f_82481_,
                                            (Math.random()-0.5)*0.3, Math.random()*0.2, (Math.random()-0.5)*0.3,
                                            innerColor, 0.4f, 15
                                    ));
                                }
                            }
                        }
                    }
                }
            } else {
                // Removing the entry drops every arc at once, so arcs vanish immediately instead
                // of fading when the trail turns off.
                activeArcs.remove(player.m_20148_());
            }
        }

        for (PlayerArcData data : activeArcs.values()) {
            // The decrement runs after spawning, so a new arc is first drawn with maxTicks - 1
            // remaining. After maxTicks ticks it reaches 0 and is removed.
            data.arcs.removeIf(arc -> { arc.ticksAlive--; return arc.ticksAlive <= 0; });
        }
    }

    @SubscribeEvent
    public static void onRenderWorldLast(RenderLevelStageEvent event) {
        // Draws only in this stage; every other stage call returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        // A single vertex consumer collects every arc for this frame. The same render type is
        // ended at the bottom, after all arcs are queued.
        VertexConsumer builder = bufferSource.m_6299_(RenderType.m_110502_());

        poseStack.m_85836_();
        // Shifting by minus the camera position lets the world-space arc points be passed straight
        // to the vertices. The pose is captured after this shift.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        for (Player player : mc.f_91073_.m_6907_()) {
            UUID id = player.m_20148_();
            if (!activeArcs.containsKey(id)) continue;
            PlayerArcData data = activeArcs.get(id);

            // Layers are read again every frame, so color and opacity changes show on arcs that
            // are already alive.
            TrailManager.TrailDefinition def = TrailManager.getTrail(player.getPersistentData().m_128461_("cws_active_trail"));
            if (def == null) continue;

            // The width scale sizes the jitter, tube thickness, branch reach and end flash.
            float wScale = ScaleManager.computeScale(player, ScaleType.MODEL_WIDTH);

            // Render ederken katmanları tekrar döngüye sokuyoruz
            for (int l = 0; l < def.layers.size(); l++) {
                TrailManager.TrailLayer layer = def.layers.get(l);
                if (!"environment_arc".equals(layer.type)) continue;

                int outerColor = layer.parseHex(layer.outer_color, 0xFFFFFF);
                int innerColor = layer.parseHex(layer.inner_color, 0xFFFFFF);
                float outerOp = layer.outer_opacity;
                float innerOp = layer.inner_opacity;

                for (LightningArc arc : data.arcs) {
                    // Sadece bu döngüdeki katmana ait arkları çiz
                    if (arc.layerIndex != l) continue;

                    // Runs from 0 at spawn toward 1 at expiry. For example, maxTicks 10 with
                    // ticksAlive 7 gives 0.3.
                    float lifeProgress = 1.0f - (float)arc.ticksAlive / arc.maxTicks;

                    // Reaches 1 once lifeProgress hits 0.3, so the arc grows from start to end
                    // over the first 30% of its life. At 0.15 it is half drawn.
                    float drawProgress = Math.min(1.0f, lifeProgress / 0.3f);

                    // Stays 1 while at least half the life remains, then falls linearly. With
                    // ticksAlive 2 of 10 it is 2 / 5 = 0.4.
                    float fadeProgress = Math.min(1.0f, arc.ticksAlive / (arc.maxTicks * 0.5f));

                    float currentOuterOp = outerOp * fadeProgress;
                    float currentInnerOp = innerOp * fadeProgress;

                    // Seeding with the same value every frame replays the same jitter and branch
                    // choices. The draws are taken for every segment, even undrawn ones, so the
                    // sequence does not shift as the arc grows.
                    Random rand = new Random(arc.seed);

                    Vec3 start = arc.staticStart;
                    Vec3 end = arc.staticEnd;
                    Vec3 dir = end.m_82546_(start);
                    // Segment count is at least 3, otherwise about 1.5 per block. A 6-block arc
                    // gets 9 segments; a 1-block arc gets 3.
                    int totalSegments = (int) Math.max(3, dir.m_82553_() * 1.5);

                    // With 9 segments and drawProgress 0.5, exactSegments is 4.5: four full
                    // segments plus half of the fifth.
                    float exactSegments = totalSegments * drawProgress;
                    int fullSegments = (int) exactSegments;
                    float segmentFraction = exactSegments - fullSegments;

                    Vec3 prev = start;
                    for (int s = 1; s <= totalSegments; s++) {
                        double progress = (double) s / totalSegments;
                        Vec3 next = start.m_82549_(dir.m_82490_(progress));

                        // The final point is not jittered, so the arc ends exactly on staticEnd.
                        if (s < totalSegments) {
                            next = next.m_82520_((rand.nextDouble() - 0.5) * 1.2 * wScale, (rand.nextDouble() - 0.5) * 1.2 * wScale, (rand.nextDouble() - 0.5) * 1.2 * wScale);
                        }

                        // Each segment has a 35% branch chance. A branch aims 80% along the
                        // segment plus up to ±1 block times wScale per axis, and tapers to zero
                        // width and alpha.
                        boolean hasBranch = rand.nextFloat() < 0.35f;
                        Vec3 branchEnd = null;
                        if (hasBranch) {
                            Vec3 branchOffset = new Vec3((rand.nextDouble() - 0.5) * 2.0 * wScale, (rand.nextDouble() - 0.5) * 2.0 * wScale, (rand.nextDouble() - 0.5) * 2.0 * wScale);
                            branchEnd = prev.m_82549_(next.m_82546_(prev).m_82490_(0.8)).m_82549_(branchOffset);
                        }

                        // Each drawn piece is a thicker outer tube plus a thinner inner core,
                        // drawn on top of each other.
                        if (s <= fullSegments) {
                            draw3DBoxSegment(builder, pose, prev, next, 0.030f * wScale, 0.030f * wScale, outerColor, currentOuterOp, currentOuterOp);
                            draw3DBoxSegment(builder, pose, prev, next, 0.010f * wScale, 0.010f * wScale, innerColor, currentInnerOp, currentInnerOp);

                            if (hasBranch) {
                                draw3DBoxSegment(builder, pose, prev, branchEnd, 0.015f * wScale, 0.0f, outerColor, currentOuterOp * 0.6f, 0.0f);
                                draw3DBoxSegment(builder, pose, prev, branchEnd, 0.005f * wScale, 0.0f, innerColor, currentInnerOp * 0.6f, 0.0f);
                            }
                        } else if (s == fullSegments + 1 && segmentFraction > 0) {
                            Vec3 partialNext = prev.m_165921_(next, segmentFraction);
                            draw3DBoxSegment(builder, pose, prev, partialNext, 0.030f * wScale, 0.030f * wScale, outerColor, currentOuterOp, currentOuterOp);
                            draw3DBoxSegment(builder, pose, prev, partialNext, 0.010f * wScale, 0.010f * wScale, innerColor, currentInnerOp, currentInnerOp);

                            if (hasBranch) {
                                Vec3 partialBranch = prev.m_165921_(branchEnd, segmentFraction);
                                draw3DBoxSegment(builder, pose, prev, partialBranch, 0.015f * wScale, 0.0f, outerColor, currentOuterOp * 0.6f, 0.0f);
                                draw3DBoxSegment(builder, pose, prev, partialBranch, 0.005f * wScale, 0.0f, innerColor, currentInnerOp * 0.6f, 0.0f);
                            }
                        }
                        prev = next;
                    }

                    // The flash appears once drawProgress passes 0.8, which is a lifeProgress
                    // above 0.24. It is three crossed boxes on the x, y and z axes through the end
                    // point, shrinking as the arc fades.
                    if (drawProgress > 0.8f) {
                        float flashSize = 0.25f * wScale * fadeProgress;
                        draw3DBoxSegment(builder, pose, end.m_82520_(0, -flashSize, 0), end.m_82520_(0, flashSize, 0), flashSize*0.3f, flashSize*0.3f, innerColor, currentInnerOp, currentInnerOp);
                        draw3DBoxSegment(builder, pose, end.m_82520_(-flashSize, 0, 0), end.m_82520_(flashSize, 0, 0), flashSize*0.3f, flashSize*0.3f, innerColor, currentInnerOp, currentInnerOp);
                        draw3DBoxSegment(builder, pose, end.m_82520_(0, 0, -flashSize), end.m_82520_(0, 0, flashSize), flashSize*0.3f, flashSize*0.3f, innerColor, currentInnerOp, currentInnerOp);
                    }
                }
            }
        }

        // Ends the batch for this render type before popping the camera translation pushed above.
        bufferSource.m_109912_(RenderType.m_110502_());
        poseStack.m_85849_();
    }

    /**
     * Returns a world position for a body-local offset. It scales the offset by model width and
     * height and places it at the player's interpolated position. It then applies a flight tilt
     * when the player is flying with mod flight power, and finally applies the body yaw.
     */
    private static Vec3 getAccurateLimbPos(Player player, Vec3 localOffset, float pt) {
        float heightScale = ScaleManager.computeScale(player, ScaleType.MODEL_HEIGHT);
        float widthScale = ScaleManager.computeScale(player, ScaleType.MODEL_WIDTH);
        Vec3 scaledOffset = new Vec3(localOffset.f_82479_ * widthScale, localOffset.f_82480_ * heightScale, localOffset.f_82481_ * widthScale);

        double px = Mth.m_14139_(pt, player.f_19854_, player.m_20185_());
        double py = Mth.m_14139_(pt, player.f_19855_, player.m_20186_());
        double pz = Mth.m_14139_(pt, player.f_19856_, player.m_20189_());

        PoseStack stack = new PoseStack();
        stack.m_85837_(px, py, pz);

        float bodyYaw = Mth.m_14189_(pt, player.f_20884_, player.f_20883_);

        if (player.m_150110_().f_35935_ && FlightVisualEvents.hasModFlightPower(player)) {
            ClientAnimManager.FlightAnimData fData = ClientAnimManager.getFlight(player);
            float smoothRoll = Mth.m_14179_(pt, fData.prevRoll, fData.currentRoll);
            float smoothSwayPitch = Mth.m_14179_(pt, fData.prevSwayPitch, fData.currentSwayPitch);
            float smoothSwayRoll = Mth.m_14179_(pt, fData.prevSwayRoll, fData.currentSwayRoll);
            float transition = Mth.m_14179_(pt, fData.prevFastFactor, fData.currentFastFactor);

            // The tilt pivots 1.0 × heightScale above the feet. The code yaws into the body frame,
            // tilts, yaws back and translates back, so pitch and roll act on body-aligned axes
            // through that pivot.
            double pivotY = 1.0 * heightScale;
            stack.m_85837_(0, pivotY, 0);
            stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));

            if (!FlightVisualEvents.isRealisticFlight(player)) {
                float pitch = Mth.m_14179_(pt, player.f_19860_, player.m_146909_());
                float arcadePitch = -90.0F - pitch;
                // Blends sway pitch toward an arcade pitch of -90 minus the view pitch by the fast
                // factor. With transition 1 and view pitch 0, this gives -90 degrees, and the body
                // is also lowered by 0.8 × heightScale.
                float finalPitch = Mth.m_14179_(transition, smoothSwayPitch, arcadePitch);
                float finalRoll = Mth.m_14179_(transition, smoothSwayRoll, smoothRoll);

                float yOffset = transition * -0.8f * heightScale;
                stack.m_85837_(0, yOffset, 0);

                stack.m_252781_(Axis.f_252529_.m_252977_(finalPitch));
                stack.m_252781_(Axis.f_252403_.m_252977_(finalRoll));
            } else {
                // In the realistic mode, sway pitch is applied directly, and roll is the sum of
                // sway roll and flight roll.
                stack.m_252781_(Axis.f_252529_.m_252977_(smoothSwayPitch));
                stack.m_252781_(Axis.f_252403_.m_252977_(smoothSwayRoll + smoothRoll));
            }

            stack.m_252781_(Axis.f_252436_.m_252977_(-(180.0F - bodyYaw)));
            stack.m_85837_(0, -pivotY, 0);
        }

        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));

        // A w of 1 makes the matrix translation apply to the point.
        Vector4f v = new Vector4f((float)scaledOffset.f_82479_, (float)scaledOffset.f_82480_, (float)scaledOffset.f_82481_, 1.0f);
        v.mul(stack.m_85850_().m_252922_());
        return new Vec3(v.x(), v.y(), v.z());
    }

    /**
     * Emits a four-sided tube with no end caps from p1 to p2. Its half-width is w1 at p1 and w2 at
     * p2, and its alpha is a1 at p1 and a2 at p2, so w2 = 0 makes a pointed taper.
     */
    private static void draw3DBoxSegment(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2, float w1, float w2, int color, float a1, float a2) {
        Vec3 dir = p2.m_82546_(p1);
        // Segments shorter than about 0.003 blocks are skipped to avoid normalizing a near-zero
        // vector.
        if (dir.m_82556_() < 0.00001) return;
        dir = dir.m_82541_();

        Vec3 up = new Vec3(0, 1, 0);
        Vec3 right = dir.m_82537_(up);
        // For a vertical segment, the cross product with world up is near zero, so the x axis is
        // used instead.
        if (right.m_82556_() < 0.00001) {
            right = new Vec3(1, 0, 0);
        } else {
            right = right.m_82541_();
        }
        // Recomputing up makes right, up and dir mutually perpendicular, so the cross-section is
        // square.
        up = right.m_82537_(dir).m_82541_();

        // The color is read as 0xRRGGBB; bits above the low 24 are ignored.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        Vec3 v1 = p1.m_82549_(right.m_82490_(w1)).m_82549_(up.m_82490_(w1));
        Vec3 v2 = p1.m_82549_(right.m_82490_(-w1)).m_82549_(up.m_82490_(w1));
        Vec3 v3 = p1.m_82549_(right.m_82490_(-w1)).m_82549_(up.m_82490_(-w1));
        Vec3 v4 = p1.m_82549_(right.m_82490_(w1)).m_82549_(up.m_82490_(-w1));

        Vec3 v5 = p2.m_82549_(right.m_82490_(w2)).m_82549_(up.m_82490_(w2));
        Vec3 v6 = p2.m_82549_(right.m_82490_(-w2)).m_82549_(up.m_82490_(w2));
        Vec3 v7 = p2.m_82549_(right.m_82490_(-w2)).m_82549_(up.m_82490_(-w2));
        Vec3 v8 = p2.m_82549_(right.m_82490_(w2)).m_82549_(up.m_82490_(-w2));

        addQuad(builder, pose, v1, v5, v6, v2, r, g, b, a1, a2);
        addQuad(builder, pose, v4, v3, v7, v8, r, g, b, a1, a2);
        addQuad(builder, pose, v1, v4, v8, v5, r, g, b, a1, a2);
        addQuad(builder, pose, v2, v6, v7, v3, r, g, b, a1, a2);
    }

    /**
     * p1 and p4 get a1 while p2 and p3 get a2. Each caller passes the p1-end corners first and
     * last, so the alpha gradient runs along the segment.
     */
    private static void addQuad(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4, float r, float g, float b, float a1, float a2) {
        builder.m_252986_(pose, (float)p1.f_82479_, (float)p1.f_82480_, (float)p1.f_82481_).m_85950_(r, g, b, a1).m_5752_();
        builder.m_252986_(pose, (float)p2.f_82479_, (float)p2.f_82480_, (float)p2.f_82481_).m_85950_(r, g, b, a2).m_5752_();
        builder.m_252986_(pose, (float)p3.f_82479_, (float)p3.f_82480_, (float)p3.f_82481_).m_85950_(r, g, b, a2).m_5752_();
        builder.m_252986_(pose, (float)p4.f_82479_, (float)p4.f_82480_, (float)p4.f_82481_).m_85950_(r, g, b, a1).m_5752_();
    }
}
