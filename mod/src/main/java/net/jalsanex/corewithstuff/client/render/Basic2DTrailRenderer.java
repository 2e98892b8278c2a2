/*
 * Keeps a short per-player history of three body points and draws it as a two-band coloured ribbon
 * behind each player whose trail attribute is 1 and whose active trail has a "basic_2d" layer. The
 * client-tick handler samples the points once per tick into the shared static map, newest column
 * first. The render-stage handler reads that map every frame, joins the player's live pose to the
 * newest column, then joins consecutive columns with fading alpha. Both handlers place points
 * through getAccurateLimbPos, so stored and live points share the same scaling and flight tilt.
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

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.ClientAnimManager;
import net.jalsanex.corewithstuff.client.events.FlightVisualEvents;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT)
public class Basic2DTrailRenderer {

    /**
     * Per-player column history keyed by UUID. Only the tick handler creates, trims and removes
     * entries, removing one when its player no longer qualifies; the render handler only reads
     * them.
     */
    private static final Map<UUID, Player2DTrailData> trails = new HashMap<>();

    /**
     * Caps the column count and is also the fade denominator. With 14 columns the last segment
     * runs from 1-12/14 ≈ 0.14 to 1-13/14 ≈ 0.07 of the base opacity, so the tail never reaches
     * zero alpha.
     */
    private static final int MAX_TRAIL_LENGTH = 14;

    /**
     * Body-local sample heights before scaling. The middle point is exactly halfway between top
     * and bottom, (1.6 + 0.1) / 2 = 0.85, so the two bands have equal height.
     */
    private static final Vec3 LOC_TOP = new Vec3(0.0, 1.6, 0.0);
    private static final Vec3 LOC_MID = new Vec3(0.0, 0.85, 0.0);
    private static final Vec3 LOC_BOT = new Vec3(0.0, 0.1, 0.0);

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the end phase, and only while a client level exists, since the
        // player list below is read from it.
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91073_ == null) return;

        for (Player player : Minecraft.m_91087_().f_91073_.m_6907_()) {
            AttributeInstance trailAttr = player.m_21051_(ModAttributes.TRAILS.get());
            String activeId = player.getPersistentData().m_128461_("cws_active_trail");
            TrailManager.TrailDefinition def = TrailManager.getTrail(activeId);
            // An unknown or missing trail id gives a null definition, which counts as having no 2D
            // layer.
            boolean has2DLayer = def != null && def.layers.stream().anyMatch(l -> "basic_2d".equals(l.type));

            // The attribute must equal 1.0 exactly. A missing attribute, any other value or a
            // trail without a "basic_2d" layer drops the player's history at once, so re-enabling
            // starts from an empty trail.
            if (trailAttr != null && trailAttr.m_22135_() == 1.0D && has2DLayer) {
                UUID id = player.m_20148_();
                trails.putIfAbsent(id, new Player2DTrailData());
                Player2DTrailData data = trails.get(id);

                // Samples at partial tick 0. The renderer samples the same offsets at the frame's
                // partial tick and bridges the gap with a connector piece.
                Vec3 currentTop = getAccurateLimbPos(player, LOC_TOP, 0f);
                Vec3 currentMid = getAccurateLimbPos(player, LOC_MID, 0f);
                Vec3 currentBot = getAccurateLimbPos(player, LOC_BOT, 0f);

                // The newest column goes to index 0, so index order is age order and the fade in
                // the render loop grows with the index.
                data.columns.add(0, new TrailColumn(currentTop, currentMid, currentBot));

                // One column is added per tick, so removing one from the end keeps the list at no
                // more than MAX_TRAIL_LENGTH.
                if (data.columns.size() > MAX_TRAIL_LENGTH) {
                    data.columns.remove(data.columns.size() - 1);
                }
            } else {
                trails.remove(player.m_20148_());
            }
        }
    }

    @SubscribeEvent
    public static void onRenderWorldLast(RenderLevelStageEvent event) {
        // The event fires for several stages. Drawing only at this one keeps the ribbon from being
        // emitted more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();

        // Every player's quads go into this one buffer, which is flushed once after the loop.
        var bufferSource = mc.m_91269_().m_110104_();
        VertexConsumer builder = bufferSource.m_6299_(net.minecraft.client.renderer.RenderType.m_110502_());

        float pt = event.getPartialTick();

        poseStack.m_85836_();
        // Columns hold world coordinates, so the pose is offset by the negated camera position and
        // captured once; every vertex below is transformed by it.
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
        org.joml.Matrix4f pose = poseStack.m_85850_().m_252922_();

        for (Player player : mc.f_91073_.m_6907_()) {
            // The local player's own trail is hidden in first person but drawn in the other camera
            // modes.
            if (player == mc.f_91074_ && mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON) continue;

            UUID id = player.m_20148_();
            if (!trails.containsKey(id)) continue;

            Player2DTrailData data = trails.get(id);
            if (data.columns.isEmpty()) continue;

            // The definition is looked up again each frame, so a trail id that changed to an
            // unknown value since the last tick skips drawing instead of using the old definition.
            TrailManager.TrailDefinition def = TrailManager.getTrail(player.getPersistentData().m_128461_("cws_active_trail"));
            if (def == null) continue;

            Vec3 liveTop = getAccurateLimbPos(player, LOC_TOP, pt);
            Vec3 liveMid = getAccurateLimbPos(player, LOC_MID, pt);
            Vec3 liveBot = getAccurateLimbPos(player, LOC_BOT, pt);

            // Index 0 is the newest column, the end the connector attaches to.
            TrailColumn firstPoint = data.columns.get(0);

            for (TrailManager.TrailLayer layer : def.layers) {
                if (!"basic_2d".equals(layer.type)) continue;

                // The second argument is the fallback colour handed to the layer's parser. Each 2D
                // layer of the definition draws its own full ribbon over the same columns.
                int colTop = layer.parseHex(layer.top_color, 0xFF0000);
                int colMid = layer.parseHex(layer.mid_color, 0xFFA500);
                int colBot = layer.parseHex(layer.bot_color, 0xFFFF00);

                // Katmanın kendi ayarından okunan baz opaklık
                float baseOpacity = layer.base_opacity;

                // Canlı konumdan ilk kayıtlı sütuna bağlantı parçası (uçta %90 opaklık)
                drawVerticalGradientSegment(builder, pose, liveTop, liveMid, liveBot, firstPoint.top, firstPoint.mid, firstPoint.bot, colTop, colMid, colBot, baseOpacity, baseOpacity * 0.9f);

                // n columns give n-1 segments, and with a single column only the connector is
                // drawn. The fade is linear in the index: with base opacity 0.8, segment 0 runs
                // from 0.8 to 0.8 × 13/14 ≈ 0.74.
                for (int i = 0; i < data.columns.size() - 1; i++) {
                    TrailColumn p1 = data.columns.get(i);
                    TrailColumn p2 = data.columns.get(i + 1);

                    // Şerit boyunca doğrusal solma
                    float fade1 = baseOpacity * (1.0f - ((float) i / MAX_TRAIL_LENGTH));
                    float fade2 = baseOpacity * (1.0f - ((float) (i + 1) / MAX_TRAIL_LENGTH));

                    drawVerticalGradientSegment(builder, pose, p1.top, p1.mid, p1.bot, p2.top, p2.mid, p2.bot, colTop, colMid, colBot, fade1, fade2);
                }
            }
        }

        // Flushes everything queued for this render type; the pose pushed at the start is restored
        // afterwards.
        bufferSource.m_109912_(net.minecraft.client.renderer.RenderType.m_110502_());
        poseStack.m_85849_();
    }

    /**
     * Draws one ribbon segment between column 1 (alpha a1) and column 2 (alpha a2) as two quads:
     * the top band runs mid to top and the bottom band runs bottom to mid. Colour therefore
     * changes vertically while alpha changes along the trail. Each quad is emitted a second time
     * in reverse vertex order so the ribbon shows from both sides.
     */
    private static void drawVerticalGradientSegment(VertexConsumer builder, org.joml.Matrix4f pose, Vec3 t1, Vec3 m1, Vec3 b1, Vec3 t2, Vec3 m2, Vec3 b2, int cTop, int cMid, int cBot, float a1, float a2) {
        // Unpacks 0xRRGGBB into 0..1 channels. For example, 0xFFA500 gives r = 1.0, g = 165/255 ≈
        // 0.65 and b = 0. Any bits above the low 24 are ignored.
        float rT = ((cTop >> 16) & 0xFF) / 255f, gT = ((cTop >> 8) & 0xFF) / 255f, bT = (cTop & 0xFF) / 255f;
        float rM = ((cMid >> 16) & 0xFF) / 255f, gM = ((cMid >> 8) & 0xFF) / 255f, bM = (cMid & 0xFF) / 255f;
        float rB = ((cBot >> 16) & 0xFF) / 255f, gB = ((cBot >> 8) & 0xFF) / 255f, bB = (cBot & 0xFF) / 255f;

        // Üst şerit (orta -> üst)
        builder.m_252986_(pose, (float) m1.f_82479_, (float) m1.f_82480_, (float) m1.f_82481_).m_85950_(rM, gM, bM, a1).m_5752_(); // M1
        builder.m_252986_(pose, (float) m2.f_82479_, (float) m2.f_82480_, (float) m2.f_82481_).m_85950_(rM, gM, bM, a2).m_5752_(); // M2
        builder.m_252986_(pose, (float) t2.f_82479_, (float) t2.f_82480_, (float) t2.f_82481_).m_85950_(rT, gT, bT, a2).m_5752_(); // T2
        builder.m_252986_(pose, (float) t1.f_82479_, (float) t1.f_82480_, (float) t1.f_82481_).m_85950_(rT, gT, bT, a1).m_5752_(); // T1

        // Alt şerit (alt -> orta)
        builder.m_252986_(pose, (float) b1.f_82479_, (float) b1.f_82480_, (float) b1.f_82481_).m_85950_(rB, gB, bB, a1).m_5752_(); // B1
        builder.m_252986_(pose, (float) b2.f_82479_, (float) b2.f_82480_, (float) b2.f_82481_).m_85950_(rB, gB, bB, a2).m_5752_(); // B2
        builder.m_252986_(pose, (float) m2.f_82479_, (float) m2.f_82480_, (float) m2.f_82481_).m_85950_(rM, gM, bM, a2).m_5752_(); // M2
        builder.m_252986_(pose, (float) m1.f_82479_, (float) m1.f_82480_, (float) m1.f_82481_).m_85950_(rM, gM, bM, a1).m_5752_(); // M1

        // Üst şeridin arka yüzü (ters sıra)
        builder.m_252986_(pose, (float) t1.f_82479_, (float) t1.f_82480_, (float) t1.f_82481_).m_85950_(rT, gT, bT, a1).m_5752_(); // T1
        builder.m_252986_(pose, (float) t2.f_82479_, (float) t2.f_82480_, (float) t2.f_82481_).m_85950_(rT, gT, bT, a2).m_5752_(); // T2
        builder.m_252986_(pose, (float) m2.f_82479_, (float) m2.f_82480_, (float) m2.f_82481_).m_85950_(rM, gM, bM, a2).m_5752_(); // M2
        builder.m_252986_(pose, (float) m1.f_82479_, (float) m1.f_82480_, (float) m1.f_82481_).m_85950_(rM, gM, bM, a1).m_5752_(); // M1

        // Alt şeridin arka yüzü (ters sıra)
        builder.m_252986_(pose, (float) m1.f_82479_, (float) m1.f_82480_, (float) m1.f_82481_).m_85950_(rM, gM, bM, a1).m_5752_(); // M1
        builder.m_252986_(pose, (float) m2.f_82479_, (float) m2.f_82480_, (float) m2.f_82481_).m_85950_(rM, gM, bM, a2).m_5752_(); // M2
        builder.m_252986_(pose, (float) b2.f_82479_, (float) b2.f_82480_, (float) b2.f_82481_).m_85950_(rB, gB, bB, a2).m_5752_(); // B2
        builder.m_252986_(pose, (float) b1.f_82479_, (float) b1.f_82480_, (float) b1.f_82481_).m_85950_(rB, gB, bB, a1).m_5752_(); // B1
    }

    /**
     * Turns a body-local offset into a world position. The offset is scaled (width on x and z,
     * height on y), turned by the interpolated body yaw, optionally tilted by the flight pose,
     * then moved to the interpolated player position.
     */
    private static Vec3 getAccurateLimbPos(Player player, Vec3 localOffset, float pt) {
        float heightScale = ScaleManager.computeScale(player, ScaleType.MODEL_HEIGHT);
        float widthScale  = ScaleManager.computeScale(player, ScaleType.MODEL_WIDTH);

        Vec3 scaledOffset = new Vec3(
                localOffset.f_82479_ * widthScale,
                localOffset.f_82480_ * heightScale,
                localOffset.f_82481_ * widthScale
        );

        // Position, body yaw and flight angles are all blended by pt, so calls with the same pt
        // return points from the same pose.
        double px = net.minecraft.util.Mth.m_14139_((double) pt, player.f_19790_, player.m_20185_());
        double py = net.minecraft.util.Mth.m_14139_((double) pt, player.f_19791_, player.m_20186_());
        double pz = net.minecraft.util.Mth.m_14139_((double) pt, player.f_19792_, player.m_20189_());

        PoseStack stack = new PoseStack();
        stack.m_85837_(px, py, pz);

        float bodyYaw = net.minecraft.util.Mth.m_14189_(pt, player.f_20884_, player.f_20883_);

        // The flight tilt applies only while the player is flying and has mod flight power. The
        // pivot translations and opposite yaw rotations around it make pitch and roll act in the
        // body's own frame, about a point one scaled block above the feet.
        if (player.m_150110_().f_35935_ && FlightVisualEvents.hasModFlightPower(player)) {
            ClientAnimManager.FlightAnimData fData = ClientAnimManager.getFlight(player);

            float smoothRoll        = net.minecraft.util.Mth.m_14179_(pt, fData.prevRoll,          fData.currentRoll);
            float smoothSwayPitch   = net.minecraft.util.Mth.m_14179_(pt, fData.prevSwayPitch,      fData.currentSwayPitch);
            float smoothSwayRoll    = net.minecraft.util.Mth.m_14179_(pt, fData.prevSwayRoll,       fData.currentSwayRoll);
            float transition        = net.minecraft.util.Mth.m_14179_(pt, fData.prevFastFactor,    fData.currentFastFactor);

            double pivotY = 1.0 * heightScale;
            stack.m_85837_(0.0, pivotY, 0.0);
            stack.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));

            if (!FlightVisualEvents.isRealisticFlight(player)) {
                float pitch = net.minecraft.util.Mth.m_14179_(pt, player.f_19860_, player.m_146909_());
                // Arcade pitch tips the body relative to the look pitch, so a level look (0) gives
                // -90. Transition then blends from the sway pitch to it: with transition 0.5, sway
                // pitch 10 and arcade pitch -90, the result is -40.
                float arcadePitch = -90.0f - pitch;
                float finalPitch  = net.minecraft.util.Mth.m_14179_(transition, smoothSwayPitch, arcadePitch);
                float finalRoll   = net.minecraft.util.Mth.m_14179_(transition, smoothSwayRoll,  smoothRoll);
                // At full transition the body drops by 0.8 blocks times the height scale.
                float yOffset     = transition * -0.8f * heightScale;
                stack.m_85837_(0.0, yOffset, 0.0);
                stack.m_252781_(Axis.f_252529_.m_252977_(finalPitch));
                stack.m_252781_(Axis.f_252403_.m_252977_(finalRoll));
            } else {
                // Realistic flight skips both the blend and the look pitch, and adds the roll on
                // top of the sway roll.
                stack.m_252781_(Axis.f_252529_.m_252977_(smoothSwayPitch));
                stack.m_252781_(Axis.f_252403_.m_252977_(smoothSwayRoll + smoothRoll));
            }

            stack.m_252781_(Axis.f_252436_.m_252977_(-(180.0f - bodyYaw)));
            stack.m_85837_(0.0, -pivotY, 0.0);
        }

        // Applied last, so it is the first transform the offset sees. The offset is turned to face
        // the body before any tilt.
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));

        org.joml.Vector4f v = new org.joml.Vector4f(
                (float) scaledOffset.f_82479_,
                (float) scaledOffset.f_82480_,
                (float) scaledOffset.f_82481_,
                1f
        );
        // w = 1 lets the stack's translations take effect; the product's x, y and z are the world
        // position.
        v.mul(stack.m_85850_().m_252922_());
        return new Vec3(v.x(), v.y(), v.z());
    }

    /**
     * Holds one player's columns, with index 0 the newest.
     */
    private static class Player2DTrailData {
        List<TrailColumn> columns = new ArrayList<>();
    }

    /**
     * One sampled instant: the world positions of the three points that the ribbon's bands
     * connect.
     */
    private static class TrailColumn {
        Vec3 top, mid, bot;
        TrailColumn(Vec3 top, Vec3 mid, Vec3 bot) {
            this.top = top; this.mid = mid; this.bot = bot;
        }
    }
}
