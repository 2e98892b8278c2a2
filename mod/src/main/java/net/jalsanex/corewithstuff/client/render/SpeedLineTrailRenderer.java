/*
 * Spawns and draws short-lived speed-line streaks behind players whose active trail has a
 * "speed_lines" layer. Each client tick, onClientTick decides for each player whether the effect
 * is on. While the player moves it adds new lines, then it ages the existing ones and drops each
 * at the end of its lifetime. onRenderWorldLast reads the same trails map and draws each line as
 * two nested camera-relative boxes, an outer glow and an inner core, both fading with age. The
 * trails map is the only state the two handlers share; draw3DBoxSegment and addQuad turn a line
 * into vertices.
 */
package net.jalsanex.corewithstuff.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT)
public class SpeedLineTrailRenderer {

    /**
     * Per-player line lists keyed by UUID; onClientTick removes a player's entry whenever that
     * player's effect is found to be off.
     */
    private static final Map<UUID, PlayerSpeedLineData> trails = new HashMap<>();

    private static class PlayerSpeedLineData {
        List<SpeedLine> lines = new ArrayList<>();
    }

    /**
     * One streak: pos is where it starts, and it extends length blocks back along the negative of
     * dir; age counts ticks, and the line is dropped once age reaches maxAge.
     */
    private static class SpeedLine {
        Vec3 pos, dir;
        float length, thickness;
        int age, maxAge;

        SpeedLine(Vec3 pos, Vec3 dir, float length, float thickness, int maxAge) {
            this.pos = pos;
            this.dir = dir;
            this.length = length;
            this.thickness = thickness;
            this.maxAge = maxAge;
            this.age = 0;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs only at the END phase and only when a client level exists, because the loop below
        // reads that level's players.
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91073_ == null) return;

        for (Player player : Minecraft.m_91087_().f_91073_.m_6907_()) {
            AttributeInstance trailAttr = player.m_21051_(ModAttributes.TRAILS.get());
            String activeId = player.getPersistentData().m_128461_("cws_active_trail");
            TrailManager.TrailDefinition def = TrailManager.getTrail(activeId);

            boolean hasSpeedLineLayer = def != null && def.layers.stream().anyMatch(l -> "speed_lines".equals(l.type));

            // The effect is on only when the trails attribute is exactly 1.0 and the active trail
            // has a speed_lines layer; every other case wipes the player's lines in the else
            // branch.
            if (trailAttr != null && trailAttr.m_22135_() == 1.0d && hasSpeedLineLayer) {

                UUID id = player.m_20148_();
                trails.putIfAbsent(id, new PlayerSpeedLineData());
                PlayerSpeedLineData data = trails.get(id);

                float widthScale = ScaleManager.computeScale(player, ScaleType.MODEL_WIDTH);
                float heightScale = ScaleManager.computeScale(player, ScaleType.MODEL_HEIGHT);

                Vec3 currentPos = player.m_20182_();
                Vec3 prevPos = new Vec3(player.f_19854_, player.f_19855_, player.f_19856_);

                // Compares the squared distance moved since the last tick with 0.05 times
                // widthScale squared, so no square root is needed; at widthScale 1 the player must
                // move more than about 0.224 blocks per tick, and at widthScale 2 the threshold is
                // 0.2, about 0.447 blocks.
                double speedSqr = currentPos.m_82557_(prevPos);
                double scaledThreshold = 0.05 * (widthScale * widthScale);

                boolean isMoving = speedSqr > scaledThreshold;

                if (isMoving) {
                    // Normalized only after the threshold check, which guarantees a nonzero
                    // movement vector.
                    Vec3 velocityDir = currentPos.m_82546_(prevPos).m_82541_();

                    for (TrailManager.TrailLayer layer : def.layers) {
                        if (!"speed_lines".equals(layer.type)) continue;

                        // Each speed_lines layer adds 1 to 3 lines per moving tick.
                        int spawnCount = 1 + (int)(Math.random() * 3);

                        for (int i = 0; i < spawnCount; i++) {

                            // Spawn points fall in a box 2.5 times widthScale across on X and Z,
                            // centred on the player, and from the feet up to 2.5 times
                            // heightScale; they are then shifted back half a widthScale against
                            // the motion.
                            double offsetX = (Math.random() - 0.5) * 2.5 * widthScale;
                            double offsetY = Math.random() * 2.5 * heightScale;
                            double offsetZ = (Math.random() - 0.5) * 2.5 * widthScale;

                            Vec3 spawnPos = currentPos.m_82520_(offsetX, offsetY, offsetZ)
                                    .m_82546_(velocityDir.m_82490_(0.5 * widthScale));

                            // Length falls in 0.5 to 3.0 times heightScale, thickness in 0.01 to
                            // 0.05 times widthScale, and lifetime in 8 to 19 ticks.
                            float length = (0.5f + (float)(Math.random() * 2.5f)) * heightScale;
                            float thickness = (0.01f + (float)(Math.random() * 0.04f)) * widthScale;
                            int maxAge = 8 + (int)(Math.random() * 12);

                            data.lines.add(new SpeedLine(spawnPos, velocityDir, length, thickness, maxAge));
                        }
                    }
                }

                // Aging runs after spawning in the same tick, so a new line is first drawn at age
                // 1; a line with maxAge 8 is removed on its eighth tick and is drawn at ages 1 to
                // 7.
                data.lines.removeIf(line -> {
                    line.age++;
                    return line.age >= line.maxAge;
                });

            } else {
                trails.remove(player.m_20148_());
            }
        }
    }

    @SubscribeEvent
    public static void onRenderWorldLast(RenderLevelStageEvent event) {
        // Draws only at this one stage, so the lines are drawn once per frame rather than once per
        // stage event.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();

        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        VertexConsumer builder = bufferSource.m_6299_(RenderType.m_110502_());

        poseStack.m_85836_();
        // Line positions are stored in world space, so translating by the negated camera position
        // makes them camera-relative for this pose.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        // The matrix is taken once, after the translation, and every vertex below shares it.
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        for (Player player : mc.f_91073_.m_6907_()) {
            // The local player's own lines are skipped in first person.
            if (player == mc.f_91074_ && mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON) continue;

            UUID id = player.m_20148_();
            // Only players that still have lines from the tick handler are drawn, and the trail
            // definition is looked up again from the player's current active trail id.
            if (!trails.containsKey(id)) continue;

            PlayerSpeedLineData data = trails.get(id);
            if (data.lines.isEmpty()) continue;

            TrailManager.TrailDefinition def = TrailManager.getTrail(player.getPersistentData().m_128461_("cws_active_trail"));
            if (def == null) continue;

            for (TrailManager.TrailLayer layer : def.layers) {
                if (!"speed_lines".equals(layer.type)) continue;

                // Colors fall back to white when the string is empty or not valid hex.
                int outerColor = layer.parseHex(layer.outer_color, 0xFFFFFF);
                int innerColor = layer.parseHex(layer.inner_color, 0xFFFFFF);

                float baseOuterOp = layer.outer_opacity;
                float baseInnerOp = layer.inner_opacity;

                for (SpeedLine line : data.lines) {
                    // Fade falls linearly from 1 toward 0 with age; for example, age 5 of maxAge
                    // 10 gives progress 0.5 and halves both opacities.
                    float progress = (float) line.age / line.maxAge;
                    float fade = 1.0f - progress;

                    Vec3 p1 = line.pos;
                    Vec3 p2 = line.pos.m_82546_(line.dir.m_82490_(line.length));

                    // The outer box is 2.5 times the inner thickness, is drawn first and uses the
                    // outer opacity; the inner core uses the layer's inner opacity.
                    draw3DBoxSegment(builder, pose, p1, p2, line.thickness * 2.5f, line.thickness * 2.5f, outerColor, baseOuterOp * fade, baseOuterOp * fade);

                    draw3DBoxSegment(builder, pose, p1, p2, line.thickness, line.thickness, innerColor, baseInnerOp * fade, baseInnerOp * fade);
                }
            }
        }

        // Flushes this render type's buffer while the camera translation is still pushed.
        bufferSource.m_109912_(RenderType.m_110502_());
        poseStack.m_85849_();
    }

    /**
     * Builds a square tube from p1 to p2, with half-width w1 at p1 and w2 at p2, as four side
     * faces and no end caps; a1 and a2 are the alphas passed for the two ends.
     */
    private static void draw3DBoxSegment(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2, float w1, float w2, int color, float a1, float a2) {
        Vec3 dir = p2.m_82546_(p1);
        // Segments shorter than about 0.003 blocks are skipped before normalizing.
        if (dir.m_82556_() < 1e-5) return;
        dir = dir.m_82541_();

        Vec3 up = new Vec3(0, 1, 0);
        // The cross product with world up is zero for a vertical segment, and world X is then used
        // as the side axis.
        Vec3 right = dir.m_82537_(up);
        if (right.m_82556_() < 1e-5) {
            right = new Vec3(1, 0, 0);
        } else {
            right = right.m_82541_();
        }

        // Recomputing up from right and dir makes the three axes orthogonal, so the cross-section
        // stays square on sloped segments.
        up = right.m_82537_(dir).m_82541_();

        // Only the low 24 bits of color are read, as 0xRRGGBB.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;

        // v1 to v4 are the corners around p1, and v5 to v8 the matching corners around p2.
        Vec3 v1 = p1.m_82549_(right.m_82490_(w1)).m_82549_(up.m_82490_(w1));
        Vec3 v2 = p1.m_82549_(right.m_82490_(-w1)).m_82549_(up.m_82490_(w1));
        Vec3 v3 = p1.m_82549_(right.m_82490_(-w1)).m_82549_(up.m_82490_(-w1));
        Vec3 v4 = p1.m_82549_(right.m_82490_(w1)).m_82549_(up.m_82490_(-w1));

        Vec3 v5 = p2.m_82549_(right.m_82490_(w2)).m_82549_(up.m_82490_(w2));
        Vec3 v6 = p2.m_82549_(right.m_82490_(-w2)).m_82549_(up.m_82490_(w2));
        Vec3 v7 = p2.m_82549_(right.m_82490_(-w2)).m_82549_(up.m_82490_(-w2));
        Vec3 v8 = p2.m_82549_(right.m_82490_(w2)).m_82549_(up.m_82490_(-w2));

        addQuad(builder, pose, v1, v5, v6, v2, r, g, b, a1, a2); // Top
        addQuad(builder, pose, v4, v3, v7, v8, r, g, b, a1, a2); // Bottom
        addQuad(builder, pose, v1, v4, v8, v5, r, g, b, a1, a2); // Right
        addQuad(builder, pose, v2, v6, v7, v3, r, g, b, a1, a2); // Left
    }

    /**
     * Emits one quad as four position-and-color vertices; p1 and p4 get alpha a1, and p2 and p3
     * get alpha a2.
     */
    private static void addQuad(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4, float r, float g, float b, float a1, float a2) {

        builder.m_252986_(pose, (float)p1.f_82479_, (float)p1.f_82480_, (float)p1.f_82481_).m_85950_(r, g, b, a1).m_5752_();
        builder.m_252986_(pose, (float)p2.f_82479_, (float)p2.f_82480_, (float)p2.f_82481_).m_85950_(r, g, b, a2).m_5752_();

        builder.m_252986_(pose, (float)p3.f_82479_, (float)p3.f_82480_, (float)p3.f_82481_).m_85950_(r, g, b, a2).m_5752_();
        builder.m_252986_(pose, (float)p4.f_82479_, (float)p4.f_82480_, (float)p4.f_82481_).m_85950_(r, g, b, a1).m_5752_();
    }
}
