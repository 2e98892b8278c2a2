/*
 * Keeps per-player lightning-trail state on the client and draws it each frame. At the end of
 * every client tick, each player whose trails attribute is exactly 1.0 and whose active trail has
 * a "dceu" layer gets six body anchors sampled. Those anchors are pushed onto ribbon histories, or
 * the histories shrink while the player stands still, and short-lived random lightning arcs are
 * spawned. Players who don't qualify have their state dropped, and every stored arc then loses one
 * tick of life. After translucent blocks render, the anchors are rebuilt at the partial tick and
 * ribbons and arcs are emitted as colored open boxes into one render-type buffer, positioned
 * relative to the camera. The static map keyed by player UUID is the only link between the two
 * handlers, so rendering shows only what ticking has recorded.
 */
package net.jalsanex.corewithstuff.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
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
public class DCEUTrailRenderer {

    /**
     * Written by the tick handler and read by the render handler; the tick handler removes a
     * player's entry whenever that player stops qualifying.
     */
    private static final Map<UUID, PlayerTrailData> trails = new HashMap<>();
    /**
     * Caps each ribbon's stored history and is also the divisor for width and fade tapering in
     * drawLimbTrail.
     */
    private static final int MAX_TRAIL_LENGTH = 14;

    /**
     * Model-space offsets before scaling: x is sideways, y is height above the feet, and z is 0,
     * so every anchor lies in the body plane until getAccurateLimbPos rotates it.
     */
    private static final Vec3 LOC_HEAD = new Vec3(0.0, 1.55, 0.0);
    private static final Vec3 LOC_CORE = new Vec3(0.0, 0.90, 0.0);
    private static final Vec3 LOC_LHAND = new Vec3(0.40, 0.85, 0.0);
    private static final Vec3 LOC_RHAND = new Vec3(-0.40, 0.85, 0.0);
    private static final Vec3 LOC_LFOOT = new Vec3(0.20, 0.15, 0.0);
    private static final Vec3 LOC_RFOOT = new Vec3(-0.20, 0.15, 0.0);

    /**
     * Index order is shared everywhere: 0 head, 1 core, 2 and 3 hands, 4 and 5 feet. Limb arrays,
     * the six ribbon pushes, the ribbon widths and surge bone indices all rely on this order.
     */
    private static final Vec3[] LOCS = {LOC_HEAD, LOC_CORE, LOC_LHAND, LOC_RHAND, LOC_LFOOT, LOC_RFOOT};

    /**
     * Block-hit sparks pick one of these ids uniformly at random.
     */
    private static final String[] SPARK_PARTICLES = {"electric_spark", "electric_spark2", "electric_spark3"};

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase, and only while a client world is loaded, because
        // the player list is read from it.
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91073_ == null) return;

        for (Player player : Minecraft.m_91087_().f_91073_.m_6907_()) {
            AttributeInstance trailAttr = player.m_21051_(ModAttributes.TRAILS.get());
            String activeId = player.getPersistentData().m_128461_("cws_active_trail");
            TrailManager.TrailDefinition def = TrailManager.getTrail(activeId);

            // Null-checking the definition here means the later loop over its layers is only
            // reached when a definition exists with at least one dceu layer.
            boolean hasDceuLayer = def != null && def.layers.stream().anyMatch(l -> "dceu".equals(l.type));

            // If any check fails (no attribute, a value other than exactly 1.0, or no dceu layer),
            // all ribbon points and arcs for the player are discarded at once instead of fading
            // out.
            if (trailAttr == null || trailAttr.m_22135_() != 1.0 || !hasDceuLayer) {
                trails.remove(player.m_20148_());
                continue;
            }

            UUID id = player.m_20148_();
            // Creates state on the first qualifying tick; later ticks reuse the same object.
            trails.putIfAbsent(id, new PlayerTrailData());
            PlayerTrailData data = trails.get(id);

            // Squared distance moved since the previous tick.
            double speed = player.m_20182_().m_82557_(new Vec3(player.f_19854_, player.f_19855_, player.f_19856_));
            // The threshold applies to the squared distance, so 0.02 corresponds to about 0.14
            // blocks per tick; slower movement counts as standing still.
            boolean isMoving = speed > 0.02;

            Vec3[] currentLimbs = new Vec3[6];
            for (int i = 0; i < 6; i++) {
                // Sampled with partial tick 0, so the interpolation in getAccurateLimbPos weights
                // fully toward the previous-tick position.
                currentLimbs[i] = getAccurateLimbPos(player, LOCS[i], 0.0f);
            }

            // Update physical ribbon trails.
            if (isMoving) {
                // New points are inserted at index 0, so the head of each list is the newest point
                // and the tail the oldest; drawLimbTrail tapers toward the tail on this basis.
                data.head.add(0, new TrailPoint(currentLimbs[0]));
                data.core.add(0, new TrailPoint(currentLimbs[1]));
                data.leftHand.add(0, new TrailPoint(currentLimbs[2]));
                data.rightHand.add(0, new TrailPoint(currentLimbs[3]));
                data.leftFoot.add(0, new TrailPoint(currentLimbs[4]));
                data.rightFoot.add(0, new TrailPoint(currentLimbs[5]));
            } else {
                // While still, each ribbon loses its oldest point once per tick, so a full
                // 14-point ribbon retracts over 14 ticks.
                if (!data.head.isEmpty()) data.head.remove(data.head.size() - 1);
                if (!data.core.isEmpty()) data.core.remove(data.core.size() - 1);
                if (!data.leftHand.isEmpty()) data.leftHand.remove(data.leftHand.size() - 1);
                if (!data.rightHand.isEmpty()) data.rightHand.remove(data.rightHand.size() - 1);
                if (!data.leftFoot.isEmpty()) data.leftFoot.remove(data.leftFoot.size() - 1);
                if (!data.rightFoot.isEmpty()) data.rightFoot.remove(data.rightFoot.size() - 1);
            }

            // Removing one point per call is enough because at most one point is added per tick,
            // so each list stays at or below MAX_TRAIL_LENGTH.
            trimList(data.head); trimList(data.core); trimList(data.leftHand);
            trimList(data.rightHand); trimList(data.leftFoot); trimList(data.rightFoot);

            // Process lightning spawning for each DCEU layer.
            for (int l = 0; l < def.layers.size(); l++) {
                TrailManager.TrailLayer layer = def.layers.get(l);
                if (!"dceu".equals(layer.type)) continue;

                if (isMoving) {
                    for (int a = 0; a < layer.arc_amount; a++) {
                        // Each of arc_amount attempts succeeds with probability 0.6 × arc_chance;
                        // for example, arc_chance 0.5 with arc_amount 3 gives about 0.9 arcs per
                        // moving tick.
                        if (Math.random() < (0.60 * layer.arc_chance)) {
                            // Truncating Math.random() × 6 yields a uniform anchor index from 0 to
                            // 5.
                            Vec3 start = currentLimbs[(int)(Math.random() * 6)];

                            // The target is a random point in a 12-block cube centred on the
                            // anchor, with each axis offset in [-6, 6).
                            Vec3 rawEnd = start.m_82520_((Math.random() - 0.5) * 12.0, (Math.random() - 0.5) * 12.0, (Math.random() - 0.5) * 12.0);
                            // The ray is clipped against block collision shapes and ignores
                            // fluids, so the bolt stops at the first solid surface in its path.
                            net.minecraft.world.phys.HitResult hit = player.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(start, rawEnd, net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, player));

                            // On a hit the bolt ends at the impact point; on a miss it ends in
                            // mid-air at the random target.
                            Vec3 finalEnd = hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS ? hit.m_82450_() : rawEnd;

                            // The seed fixes the bolt's zigzag: the renderer rebuilds a Random
                            // from it every frame, so the shape stays the same across frames
                            // instead of being re-randomised.
                            long seed = (long)(Math.random() * 1000000);
                            // Lifetime ranges from 8 to 13 ticks.
                            int ticks = 8 + (int)(Math.random() * 6);
                            // Environment arcs store absolute world endpoints; their bone indices
                            // are set to -1 and are not read by the renderer for this type.
                            data.arcs.add(new LightningArc(ArcType.ENVIRONMENT, start, finalEnd, -1, -1, ticks, seed, l));

                            if (hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) {
                                // Spawn spark particles where the bolt hits a block.
                                int innerColor = layer.parseHex(layer.inner_color, 0xFFFFFF);
                                // Four sparks per impact start 0.1 above the hit point, with
                                // horizontal velocity in [-0.15, 0.15) and upward velocity in [0,
                                // 0.2).
                                for (int p = 0; p < 4; p++) {
                                    String randomSpark = SPARK_PARTICLES[(int)(Math.random() * SPARK_PARTICLES.length)];
                                    AuraVisualEvents.ACTIVE_PARTICLES.add(new AuraVisualEvents.CustomParticle(
                                            "sparkle", randomSpark, finalEnd.f_82479_, finalEnd.f_82480_ + 0.1, finalEnd.f_82481_,
                                            (Math.random() - 0.5) * 0.3, Math.random() * 0.2, (Math.random() - 0.5) * 0.3,
                                            innerColor, 0.4f, 15
                                    ));
                                }
                            }
                        }
                    }
                } else {
                    // While still, each layer spawns at most one surge per tick, with probability
                    // 0.15 × arc_chance.
                    if (Math.random() < (0.15 * layer.arc_chance)) {
                        int b1 = (int)(Math.random() * 6);
                        int b2 = (int)(Math.random() * 6);
                        // Equal picks are discarded rather than re-rolled, so one in six
                        // successful rolls produces no arc.
                        if (b1 != b2) {
                            long seed = (long)(Math.random() * 1000000);
                            // Lifetime ranges from 6 to 9 ticks.
                            int ticks = 6 + (int)(Math.random() * 4);
                            // Surge arcs keep only bone indices; their endpoints are resolved
                            // every frame from the live anchors, so the arc follows the body.
                            data.arcs.add(new LightningArc(ArcType.SURGE, null, null, b1, b2, ticks, seed, l));
                        }
                    }
                }
            }
        }

        // Aging runs after spawning, so an arc spawned with lifetime 8 already holds 7 when first
        // drawn; an arc is removed on the tick its counter reaches 0.
        for (PlayerTrailData data : trails.values()) {
            data.arcs.removeIf(arc -> {
                arc.ticksAlive--;
                return arc.ticksAlive <= 0;
            });
        }
    }

    /**
     * Drops only the single oldest point.
     */
    private static void trimList(List<TrailPoint> list) {
        if (list.size() > MAX_TRAIL_LENGTH) list.remove(list.size() - 1);
    }

    @SubscribeEvent
    public static void onRenderWorldLast(RenderLevelStageEvent event) {
        // The event fires for several stages each frame; drawing happens only in the stage after
        // translucent blocks.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        // Every ribbon and arc for every player goes into this one buffer, which is flushed once
        // at the end.
        VertexConsumer builder = bufferSource.m_6299_(RenderType.m_110502_());

        float pt = event.getPartialTick();

        // The pose is pushed and shifted by minus the camera position, so vertices can be given in
        // world coordinates; the matrix is captured after the shift and applied to every vertex.
        poseStack.m_85836_();
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        for (Player player : mc.f_91073_.m_6907_()) {
            UUID id = player.m_20148_();
            // Only players the tick handler currently holds state for are drawn.
            if (!trails.containsKey(id)) continue;
            PlayerTrailData data = trails.get(id);

            TrailManager.TrailDefinition def = TrailManager.getTrail(player.getPersistentData().m_128461_("cws_active_trail"));
            // The definition is fetched again here rather than taken from the tick, and a missing
            // one skips the player.
            if (def == null) continue;

            // Width scale multiplies every thickness, jitter amount and flash size below.
            float wScale = ScaleManager.computeScale(player, ScaleType.MODEL_WIDTH);

            Vec3[] liveLimbs = new Vec3[6];
            for (int i = 0; i < 6; i++) {
                // Anchors are taken at this frame's partial tick, so the first ribbon segment
                // starts where the body is actually drawn.
                liveLimbs[i] = getAccurateLimbPos(player, LOCS[i], pt);
            }

            for (int l = 0; l < def.layers.size(); l++) {
                TrailManager.TrailLayer layer = def.layers.get(l);
                if (!"dceu".equals(layer.type)) continue;

                int outerColor = layer.parseHex(layer.outer_color, 0xFFFFFF);
                int innerColor = layer.parseHex(layer.inner_color, 0xFFFFFF);
                float outerOp = layer.outer_opacity;
                float innerOp = layer.inner_opacity;

                // Half-widths before scaling: core 0.12, head and feet 0.08, hands 0.05. A
                // definition with several dceu layers redraws the same ribbons once per layer,
                // each in that layer's colors.
                drawLimbTrail(builder, pose, liveLimbs[0], data.head, 0.08f * wScale, outerColor, innerColor, outerOp, innerOp);
                drawLimbTrail(builder, pose, liveLimbs[1], data.core, 0.12f * wScale, outerColor, innerColor, outerOp, innerOp);
                drawLimbTrail(builder, pose, liveLimbs[2], data.leftHand, 0.05f * wScale, outerColor, innerColor, outerOp, innerOp);
                drawLimbTrail(builder, pose, liveLimbs[3], data.rightHand, 0.05f * wScale, outerColor, innerColor, outerOp, innerOp);
                drawLimbTrail(builder, pose, liveLimbs[4], data.leftFoot, 0.08f * wScale, outerColor, innerColor, outerOp, innerOp);
                drawLimbTrail(builder, pose, liveLimbs[5], data.rightFoot, 0.08f * wScale, outerColor, innerColor, outerOp, innerOp);

                for (LightningArc arc : data.arcs) {
                    if (arc.layerIndex != l) continue;

                    // drawProgress grows the bolt over the first 30% of its life, and fadeProgress
                    // stays 1 for the first half and then falls linearly. For maxTicks 10: at
                    // ticksAlive 9 life is 0.1, draw 0.333 and fade 1; at ticksAlive 2 life is
                    // 0.8, draw 1 and fade 0.4.
                    float lifeProgress = 1.0f - ((float)arc.ticksAlive / arc.maxTicks);
                    float drawProgress = Math.min(1.0f, lifeProgress / 0.30f);
                    float fadeProgress = Math.min(1.0f, (float)arc.ticksAlive / (arc.maxTicks * 0.5f));

                    float currentOuterOp = outerOp * fadeProgress;
                    float currentInnerOp = innerOp * fadeProgress;

                    // A fresh Random from the stored seed replays the same sequence every frame,
                    // so the order and number of random draws below must stay fixed or the bolt's
                    // shape will jump between frames.
                    java.util.Random rand = new java.util.Random(arc.seed);

                    Vec3 start;
                    Vec3 end;

                    // Surge endpoints consume six draws from the seeded Random, jittering each end
                    // by up to ±0.15 × scale per axis, before any segment draws happen.
                    if (arc.type == ArcType.SURGE) {
                        // Bouncing between muscles: Follow the moving limbs with slight offset
                        start = liveLimbs[arc.boneStart].m_82520_((rand.nextDouble() - 0.5) * 0.3 * wScale, (rand.nextDouble() - 0.5) * 0.3 * wScale, (rand.nextDouble() - 0.5) * 0.3 * wScale);
                        end = liveLimbs[arc.boneEnd].m_82520_((rand.nextDouble() - 0.5) * 0.3 * wScale, (rand.nextDouble() - 0.5) * 0.3 * wScale, (rand.nextDouble() - 0.5) * 0.3 * wScale);
                    } else {
                        // ENVIRONMENT arc: STATIC! They are "nailed" to the ground and walls
                        start = arc.staticStart;
                        end = arc.staticEnd;
                    }

                    Vec3 dir = end.m_82546_(start);
                    // Uses 1.5 segments per block of length, with a minimum of 3; a 6-block bolt
                    // gets 9 segments and a 1-block surge gets 3.
                    int totalSegments = (int)Math.max(3, dir.m_82553_() * 1.5);

                    // With 9 segments and drawProgress 0.5, exactSegments is 4.5, so segments 1 to
                    // 4 are drawn in full and segment 5 is drawn halfway.
                    float exactSegments = totalSegments * drawProgress;
                    int fullSegments = (int)exactSegments;
                    float segmentFraction = exactSegments - fullSegments;

                    Vec3 prev = start;
                    // Jitter and branch draws are taken for every segment, drawn or not, which
                    // keeps the random sequence aligned as drawProgress grows.
                    for (int s = 1; s <= totalSegments; s++) {
                        double progress = (double)s / totalSegments;
                        Vec3 next = start.m_82549_(dir.m_82490_(progress));

                        // Interior points jitter by up to ±0.6 × scale per axis; the last point is
                        // left unjittered so the bolt lands exactly on its endpoint.
                        if (s < totalSegments) {
                            next = next.m_82520_((rand.nextDouble() - 0.5) * 1.2 * wScale, (rand.nextDouble() - 0.5) * 1.2 * wScale, (rand.nextDouble() - 0.5) * 1.2 * wScale);
                        }

                        // About 35% of segments sprout a side branch aimed 80% along the segment
                        // plus an offset of up to ±1 × scale per axis; branches pass 0 as end
                        // width and alpha.
                        boolean hasBranch = rand.nextFloat() < 0.35f;
                        Vec3 branchEnd = null;
                        if (hasBranch) {
                            Vec3 branchOffset = new Vec3((rand.nextDouble() - 0.5) * 2.0 * wScale, (rand.nextDouble() - 0.5) * 2.0 * wScale, (rand.nextDouble() - 0.5) * 2.0 * wScale);
                            branchEnd = prev.m_82549_(next.m_82546_(prev).m_82490_(0.8)).m_82549_(branchOffset);
                        }

                        // Drawn as a thick outer box plus a thin inner box over the same span;
                        // branches use 60% of the current opacity.
                        if (s <= fullSegments) {
                            draw3DBoxSegment(builder, pose, prev, next, 0.03f * wScale, 0.03f * wScale, outerColor, currentOuterOp, currentOuterOp);
                            draw3DBoxSegment(builder, pose, prev, next, 0.01f * wScale, 0.01f * wScale, innerColor, currentInnerOp, currentInnerOp);

                            if (hasBranch) {
                                draw3DBoxSegment(builder, pose, prev, branchEnd, 0.015f * wScale, 0.0f, outerColor, currentOuterOp * 0.6f, 0.0f);
                                draw3DBoxSegment(builder, pose, prev, branchEnd, 0.005f * wScale, 0.0f, innerColor, currentInnerOp * 0.6f, 0.0f);
                            }
                        } else if (s == fullSegments + 1 && segmentFraction > 0.0f) {
                            // The partially drawn segment is cut at segmentFraction of its length,
                            // and its branch is shortened by the same fraction.
                            Vec3 partialNext = prev.m_165921_(next, segmentFraction);
                            draw3DBoxSegment(builder, pose, prev, partialNext, 0.03f * wScale, 0.03f * wScale, outerColor, currentOuterOp, currentOuterOp);
                            draw3DBoxSegment(builder, pose, prev, partialNext, 0.01f * wScale, 0.01f * wScale, innerColor, currentInnerOp, currentInnerOp);

                            if (hasBranch) {
                                Vec3 partialBranch = prev.m_165921_(branchEnd, segmentFraction);
                                draw3DBoxSegment(builder, pose, prev, partialBranch, 0.015f * wScale, 0.0f, outerColor, currentOuterOp * 0.6f, 0.0f);
                                draw3DBoxSegment(builder, pose, prev, partialBranch, 0.005f * wScale, 0.0f, innerColor, currentInnerOp * 0.6f, 0.0f);
                            }
                        }
                        // prev moves to the jittered point, so consecutive segments stay joined.
                        prev = next;
                    }

                    // The impact flash is three crossed bars along x, y and z at the end point,
                    // shown for environment arcs once more than 80% of the bolt is drawn; its
                    // half-length is 0.25 × scale × fade and its thickness is 30% of that.
                    if (arc.type == ArcType.ENVIRONMENT && drawProgress > 0.8f) {
                        float flashSize = 0.25f * wScale * fadeProgress;
                        draw3DBoxSegment(builder, pose, end.m_82520_(0, -flashSize, 0), end.m_82520_(0, flashSize, 0), flashSize*0.3f, flashSize*0.3f, innerColor, currentInnerOp, currentInnerOp);
                        draw3DBoxSegment(builder, pose, end.m_82520_(-flashSize, 0, 0), end.m_82520_(flashSize, 0, 0), flashSize*0.3f, flashSize*0.3f, innerColor, currentInnerOp, currentInnerOp);
                        draw3DBoxSegment(builder, pose, end.m_82520_(0, 0, -flashSize), end.m_82520_(0, 0, flashSize), flashSize*0.3f, flashSize*0.3f, innerColor, currentInnerOp, currentInnerOp);
                    }
                }
            }
        }

        // Ends the batch for this render type so all queued vertices are drawn before the pose is
        // popped.
        bufferSource.m_109912_(RenderType.m_110502_());
        poseStack.m_85849_();
    }

    /**
     * Turns a model-space anchor into a world position at partial tick pt. It scales the offset by
     * model width and height, translates to the interpolated player position, applies the flight
     * tilt when flying with mod flight power, and finally rotates by 180 minus the body yaw.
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

        // Body yaw is interpolated between its previous and current values.
        float bodyYaw = Mth.m_14189_(pt, player.f_20884_, player.f_20883_);

        // The tilt applies only when the abilities flying flag is set and FlightVisualEvents
        // reports mod flight power; it pivots about a point 1.0 × height scale above the feet.
        if (player.m_150110_().f_35935_ && FlightVisualEvents.hasModFlightPower(player)) {
            ClientAnimManager.FlightAnimData fData = ClientAnimManager.getFlight(player);
            float smoothRoll = Mth.m_14179_(pt, fData.prevRoll, fData.currentRoll);
            float smoothSwayPitch = Mth.m_14179_(pt, fData.prevSwayPitch, fData.currentSwayPitch);
            float smoothSwayRoll = Mth.m_14179_(pt, fData.prevSwayRoll, fData.currentSwayRoll);
            float transition = Mth.m_14179_(pt, fData.prevFastFactor, fData.currentFastFactor);

            double pivotY = 1.0 * heightScale;
            stack.m_85837_(0, pivotY, 0);
            // Yaw is applied here and undone after the tilt, so pitch and roll act in the body's
            // facing frame; the unconditional yaw rotation that follows then turns the offset.
            stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));

            if (!FlightVisualEvents.isRealisticFlight(player)) {
                float pitch = Mth.m_14179_(pt, player.f_19860_, player.m_146909_());
                // Arcade mode blends from the sway pose toward a pitch of -90 minus the view pitch
                // as transition goes from 0 to 1; for a level view this reaches -90, and at full
                // transition the body also drops 0.8 × height scale.
                float arcadePitch = -90.0F - pitch;
                float finalPitch = Mth.m_14179_(transition, smoothSwayPitch, arcadePitch);
                float finalRoll = Mth.m_14179_(transition, smoothSwayRoll, smoothRoll);

                float yOffset = transition * -0.8f * heightScale;
                stack.m_85837_(0, yOffset, 0);
                stack.m_252781_(Axis.f_252529_.m_252977_(finalPitch));
                stack.m_252781_(Axis.f_252403_.m_252977_(finalRoll));
            } else {
                // Realistic mode uses sway pitch directly and adds the flight roll to the sway
                // roll.
                stack.m_252781_(Axis.f_252529_.m_252977_(smoothSwayPitch));
                stack.m_252781_(Axis.f_252403_.m_252977_(smoothSwayRoll + smoothRoll));
            }
            stack.m_252781_(Axis.f_252436_.m_252977_(-(180.0F - bodyYaw)));
            stack.m_85837_(0, -pivotY, 0);
        }

        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));

        // w is 1 so the matrix's translations apply to the point.
        Vector4f v = new Vector4f((float) scaledOffset.f_82479_, (float) scaledOffset.f_82480_, (float) scaledOffset.f_82481_, 1.0f);
        v.mul(stack.m_85850_().m_252922_());
        return new Vec3(v.x(), v.y(), v.z());
    }

    /**
     * The first segment bridges from the live anchor to the newest stored point, narrowing from
     * full width to 90%. Each stored segment then tapers linearly by index: with maxWidth 0.08,
     * segment 0 runs from 0.08 to about 0.074 and fades from 1 to about 0.93.
     */
    private static void drawLimbTrail(VertexConsumer builder, Matrix4f pose, Vec3 livePoint, List<TrailPoint> points, float maxWidth, int outCol, int inCol, float outOp, float inOp) {
        if (points.isEmpty()) return;
        drawTrailSegment(builder, pose, livePoint, points.get(0).pos, maxWidth, maxWidth * 0.9f, 1.0f, 0.9f, outCol, inCol, outOp, inOp);

        for (int i = 0; i < points.size() - 1; i++) {
            Vec3 p1 = points.get(i).pos;
            Vec3 p2 = points.get(i + 1).pos;
            float w1 = maxWidth * (1.0f - (i / (float) MAX_TRAIL_LENGTH));
            float w2 = maxWidth * (1.0f - ((i + 1) / (float) MAX_TRAIL_LENGTH));
            float fade1 = 1.0f - (i / (float) MAX_TRAIL_LENGTH);
            float fade2 = 1.0f - ((i + 1) / (float) MAX_TRAIL_LENGTH);
            drawTrailSegment(builder, pose, p1, p2, w1, w2, fade1, fade2, outCol, inCol, outOp, inOp);
        }
    }

    /**
     * Draws an outer box at full width and an inner box at 30% width, with each opacity scaled by
     * the fade at its end.
     */
    private static void drawTrailSegment(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2, float w1, float w2, float fade1, float fade2, int outCol, int inCol, float outOp, float inOp) {
        draw3DBoxSegment(builder, pose, p1, p2, w1, w2, outCol, outOp * fade1, outOp * fade2);
        draw3DBoxSegment(builder, pose, p1, p2, w1 * 0.3f, w2 * 0.3f, inCol, inOp * fade1, inOp * fade2);
    }

    /**
     * Widths are half-thicknesses, because corners sit at ±w along both axes, so a w of 0.03 gives
     * a square 0.06 across.
     */
    private static void draw3DBoxSegment(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2, float w1, float w2, int color, float a1, float a2) {
        Vec3 dir = p2.m_82546_(p1);
        // Skips segments shorter than about 0.003 blocks, where normalising the direction would be
        // unstable.
        if (dir.m_82556_() < 0.00001) return;
        dir = dir.m_82541_();

        // Build a consistent local basis so the beam always keeps the same footprint.
        Vec3 up = new Vec3(0, 1, 0);
        Vec3 right = dir.m_82537_(up);
        // A vertical direction makes the cross product with world up vanish, so the x axis is used
        // as the side vector instead.
        if (right.m_82556_() < 0.00001) {
            right = new Vec3(1, 0, 0);
        } else {
            right = right.m_82541_();
        }
        // Up is rebuilt perpendicular to both the direction and the side vector, giving an
        // orthonormal basis.
        up = right.m_82537_(dir).m_82541_();

        // Unpacks 0xRRGGBB into 0 to 1 floats; any alpha byte in the color is ignored.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        // v1 to v4 surround p1 and v5 to v8 surround p2 in the same corner order, so the quads
        // below pair matching corners.
        Vec3 v1 = p1.m_82549_(right.m_82490_(w1)).m_82549_(up.m_82490_(w1));
        Vec3 v2 = p1.m_82549_(right.m_82490_(-w1)).m_82549_(up.m_82490_(w1));
        Vec3 v3 = p1.m_82549_(right.m_82490_(-w1)).m_82549_(up.m_82490_(-w1));
        Vec3 v4 = p1.m_82549_(right.m_82490_(w1)).m_82549_(up.m_82490_(-w1));

        Vec3 v5 = p2.m_82549_(right.m_82490_(w2)).m_82549_(up.m_82490_(w2));
        Vec3 v6 = p2.m_82549_(right.m_82490_(-w2)).m_82549_(up.m_82490_(w2));
        Vec3 v7 = p2.m_82549_(right.m_82490_(-w2)).m_82549_(up.m_82490_(-w2));
        Vec3 v8 = p2.m_82549_(right.m_82490_(w2)).m_82549_(up.m_82490_(-w2));

        // Emit the four long sides of the box; the end caps are left open.
        addQuad(builder, pose, v1, v5, v6, v2, r, g, b, a1, a2);
        addQuad(builder, pose, v4, v3, v7, v8, r, g, b, a1, a2);
        addQuad(builder, pose, v1, v4, v8, v5, r, g, b, a1, a2);
        addQuad(builder, pose, v2, v6, v7, v3, r, g, b, a1, a2);
    }

    /**
     * Emits four vertices transformed by the pose matrix, with color only; the first and fourth
     * vertices get alpha a1 and the second and third get a2.
     */
    private static void addQuad(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4, float r, float g, float b, float a1, float a2) {
        builder.m_252986_(pose, (float)p1.f_82479_, (float)p1.f_82480_, (float)p1.f_82481_).m_85950_(r, g, b, a1).m_5752_();
        builder.m_252986_(pose, (float)p2.f_82479_, (float)p2.f_82480_, (float)p2.f_82481_).m_85950_(r, g, b, a2).m_5752_();
        builder.m_252986_(pose, (float)p3.f_82479_, (float)p3.f_82480_, (float)p3.f_82481_).m_85950_(r, g, b, a2).m_5752_();
        builder.m_252986_(pose, (float)p4.f_82479_, (float)p4.f_82480_, (float)p4.f_82481_).m_85950_(r, g, b, a1).m_5752_();
    }

    /**
     * ENVIRONMENT arcs are fixed in the world between two points; SURGE arcs connect two body
     * anchors and move with the player.
     */
    enum ArcType { ENVIRONMENT, SURGE }
    private static class TrailPoint { Vec3 pos; TrailPoint(Vec3 pos) { this.pos = pos; } }
    /**
     * Six ribbon histories, one per anchor in LOCS order, plus the live arcs of all layers for one
     * player.
     */
    private static class PlayerTrailData {
        List<TrailPoint> head = new ArrayList<>();
        List<TrailPoint> core = new ArrayList<>();
        List<TrailPoint> leftHand = new ArrayList<>();
        List<TrailPoint> rightHand = new ArrayList<>();
        List<TrailPoint> leftFoot = new ArrayList<>();
        List<TrailPoint> rightFoot = new ArrayList<>();
        List<LightningArc> arcs = new ArrayList<>();
    }

    /**
     * A single bolt whose geometry comes from its seed, and whose endpoints come from either the
     * static fields or the bone indices depending on type.
     */
    private static class LightningArc {
        ArcType type;
        Vec3 staticStart, staticEnd; // Used strictly for ENVIRONMENT bolts (Locked to world)
        int boneStart, boneEnd;      // Used strictly for SURGE bolts (Locked to player body)
        /**
         * ticksAlive counts down from maxTicks, and the renderer derives grow and fade progress
         * from their ratio.
         */
        int maxTicks, ticksAlive;
        long seed;
        /**
         * Index into the definition's layer list that this arc belongs to.
         */
        int layerIndex;

        /**
         * ticksAlive starts equal to maxTicks, so a new arc begins with life progress 0.
         */
        LightningArc(ArcType type, Vec3 staticStart, Vec3 staticEnd, int boneStart, int boneEnd, int maxTicks, long seed, int layerIndex) {
            this.type = type;
            this.staticStart = staticStart;
            this.staticEnd = staticEnd;
            this.boneStart = boneStart;
            this.boneEnd = boneEnd;
            this.maxTicks = maxTicks;
            this.ticksAlive = maxTicks;
            this.seed = seed;
            this.layerIndex = layerIndex;
        }
    }
}
