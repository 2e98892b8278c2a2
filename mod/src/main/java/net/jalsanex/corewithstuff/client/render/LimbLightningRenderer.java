/*
 * Draws short-lived lightning arcs over players' limbs, both for those wearing a trail that has
 * "limb_lightning" layers and for those under the electrocuted effect. The client tick handler
 * spawns arcs into a per-player list held in a shared static map, and ages them out. The two
 * render handlers read the same map every frame and rebuild each arc from its seed, so an arc
 * keeps one shape for its whole life. Positions come either from a body-pose estimate in third
 * person or from a camera-relative arm pose in first person. Each arc is then emitted as jagged
 * box segments with an outer and inner colour.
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

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.ClientAnimManager;
import net.jalsanex.corewithstuff.client.events.FlightVisualEvents;
import net.jalsanex.corewithstuff.effect.ModEffects;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT)
public class LimbLightningRenderer {

    /**
     * Keyed by player UUID and written only by the tick handler; both render handlers only read it
     * and skip any player without an entry.
     */
    private static final Map<UUID, PlayerLimbLightningData> activeSurges = new HashMap<>();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per client tick, in the END phase, and only while the client's level field is
        // set.
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91073_ == null) return;

        for (Player player : Minecraft.m_91087_().f_91073_.m_6907_()) {
            if (player == null) continue;

            AttributeInstance trailAttr = player.m_21051_(ModAttributes.TRAILS.get());
            String activeId = player.getPersistentData().m_128461_("cws_active_trail");

            // Аккуратно проверяем статус электрокуции через ModEffects
            boolean isElectrocuted = player.m_21023_(ModEffects.ELECTROCUTED.get());

            // Проверка вкачанности трейла
            TrailManager.TrailDefinition def = TrailManager.getTrail(activeId);
            // A trail counts only if its definition has at least one layer typed "limb_lightning";
            // a missing or unknown id gives a null definition and so no trail.
            boolean hasLimbLightningTrail = def != null &&
                    def.layers.stream().anyMatch(l -> "limb_lightning".equals(l.type));

            // The trail attribute must read exactly 1.0. Any other value, or a missing attribute,
            // disables the trail effect even when the definition qualifies.
            boolean validTrail = trailAttr != null && trailAttr.m_22135_() == 1.0 && hasLimbLightningTrail;

            // Dropping the entry here is what clears a player's remaining arcs at once when
            // neither effect applies, instead of letting them fade.
            if (!validTrail && !isElectrocuted) {
                activeSurges.remove(player.m_20148_());
                continue;
            }

            UUID id = player.m_20148_();
            // Creates the entry on first use, so a player keeps one list of arcs across ticks.
            activeSurges.putIfAbsent(id, new PlayerLimbLightningData());
            PlayerLimbLightningData data = activeSurges.get(id);

            // ЭФФЕКТ: ЭЛЕКТРОКУЦИЯ
            if (isElectrocuted) {
                String[] limbs = {"head", "chest", "left_arm", "right_arm", "left_leg", "right_leg"};
                // All six limbs are equally likely. One limb is picked per tick, and every arc
                // spawned this tick goes to it.
                String targetLimb = limbs[(int) (Math.random() * limbs.length)];

                if (Math.random() < 0.6) {
                    // Gives 1 or 2 arcs. With the 0.6 chance above, an electrocuted player gets
                    // new arcs on roughly 60% of ticks.
                    int amount = 1 + (int) (Math.random() * 2);
                    for (int i = 0; i < amount; i++) {
                        long seed = (long) (Math.random() * 1000000);
                        boolean isForeground = Math.random() > 0.5;
                        // Electrocution arcs live 5 ticks and use layer index -1, because their
                        // colours come from fixed values rather than a trail layer.
                        LocalizedArc arc = new LocalizedArc(targetLimb, 5, seed, -1, isForeground);
                        arc.isElectrocutedArc = true;
                        data.arcs.add(arc);
                    }
                }
            }

            // ЭФФЕКТ: СОБСТВЕННЫЙ ТРЕЙЛ
            if (validTrail) {
                // The loop index is stored as the arc's layer index, so later rendering can look
                // up that same layer's colours and opacity.
                for (int l = 0; l < def.layers.size(); l++) {
                    TrailManager.TrailLayer layer = def.layers.get(l);
                    if (layer != null && "limb_lightning".equals(layer.type)) {
                        String targetLimb = layer.limb != null ? layer.limb : "chest";
                        // A zero or negative arc_amount still spawns one arc per burst.
                        int amount = Math.max(1, layer.arc_amount);
                        float speed = layer.speed > 0 ? layer.speed : 1.0f;
                        // Faster layers give shorter lives. Speed 1 gives 8 ticks, speed 2 gives
                        // 4, speed 0.5 gives 16, and from speed 4 upward the floor of 2 applies.
                        int maxAge = (int) Math.max(2, 8.0f / speed);

                        // Spawn chance grows with speed: speed 1 gives 40% per tick, and any speed
                        // of 2.5 or more spawns on every tick.
                        if (Math.random() < 0.4 * speed) {
                            for (int i = 0; i < amount; i++) {
                                long seed = (long) (Math.random() * 1000000);
                                boolean isForeground = Math.random() > 0.5;
                                data.arcs.add(new LocalizedArc(targetLimb, maxAge, seed, l, isForeground));
                            }
                        }
                    }
                }
            }
        }

        // Ageing runs after spawning, so a new arc already has age 1 when it is first drawn. A
        // 5-tick arc is drawn at ages 1 to 4 and removed on reaching 5.
        for (PlayerLimbLightningData data : activeSurges.values()) {
            data.arcs.removeIf(arc -> {
                arc.age++;
                return arc.age >= arc.maxAge;
            });
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // The hand event can fire once per hand; the main-hand check keeps the foreground arcs
        // from being drawn twice in one frame.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        UUID id = player.m_20148_();
        if (!activeSurges.containsKey(id)) return;

        TrailManager.TrailDefinition def = TrailManager.getTrail(player.getPersistentData().m_128461_("cws_active_trail"));
        boolean isElectrocuted = player.m_21023_(ModEffects.ELECTROCUTED.get());
        // The same gate as the world pass: something must be drawable, either a trail with layers
        // or the electrocuted effect.
        boolean renderTrail = (def != null && !def.layers.isEmpty()) || isElectrocuted;
        if (!renderTrail) return;

        MultiBufferSource bufferSource = event.getMultiBufferSource();
        VertexConsumer builder = bufferSource.m_6299_(RenderType.m_110502_());
        Camera camera = mc.f_91063_.m_109153_();
        Vec3 cameraPos = camera.m_90583_();
        // A fresh stack is built here instead of using the event's own matrices. It is rotated by
        // the camera's two angles, with 180 added to the second, then shifted by the negative
        // camera position, so world-space arc points land in view space.
        PoseStack poseStack = new PoseStack();

        // Сброс матрицы
        poseStack.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(camera.m_90590_() + 180.0f));
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        Matrix4f pose = poseStack.m_85850_().m_252922_();

        // Passing true draws only foreground arcs in this pass. These are the arcs that sit over
        // the first-person hand.
        renderPlayerLightning(player, activeSurges.get(id), def, builder, pose, cameraPos, mc, event.getPartialTick(), true);
    }

    @SubscribeEvent
    public static void onRenderWorldLast(RenderLevelStageEvent event) {
        // Only this stage draws. Every other stage of the event returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = mc.f_91063_.m_109153_().m_90583_();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        VertexConsumer builder = bufferSource.m_6299_(RenderType.m_110502_());
        float pt = event.getPartialTick();

        // The push is matched by the pop at the end of the method, so the camera translation does
        // not leak to later renderers of this stage.
        poseStack.m_85836_();
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
        Matrix4f pose = poseStack.m_85850_().m_252922_();

        for (Player player : mc.f_91073_.m_6907_()) {
            if (player == null) continue;
            UUID id = player.m_20148_();
            if (!activeSurges.containsKey(id)) continue;

            TrailManager.TrailDefinition def = TrailManager.getTrail(player.getPersistentData().m_128461_("cws_active_trail"));
            boolean isElectrocuted = player.m_21023_(ModEffects.ELECTROCUTED.get());
            boolean renderTrail = (def != null && !def.layers.isEmpty()) || isElectrocuted;
            if (!renderTrail) continue;

            boolean isFirstPerson = (player == mc.f_91074_) && mc.f_91066_.m_92176_().m_90612_();
            // For the local player in first person, only background arcs are drawn here, and the
            // hand pass draws the foreground ones. For everyone else, null means no filter, so all
            // arcs are drawn.
            Boolean layerFilter = isFirstPerson ? false : null;

            renderPlayerLightning(player, activeSurges.get(id), def, builder, pose, cameraPos, mc, pt, layerFilter);
        }

        // Closes out the same render type that the builder was taken for, after every player's
        // arcs have been added.
        bufferSource.m_109912_(RenderType.m_110502_());
        poseStack.m_85849_();
    }

    private static void renderPlayerLightning(Player player, PlayerLimbLightningData data, TrailManager.TrailDefinition def, VertexConsumer builder, Matrix4f pose, Vec3 cameraPos, Minecraft mc, float pt, Boolean requireForeground) {
        // First-person mode here also limits drawing to arm arcs and switches to camera-relative
        // positions and thinner geometry.
        boolean isFirstPerson = (player == mc.f_91074_) && mc.f_91066_.m_92176_().m_90612_();
        float widthScale = ScaleManager.computeScale(player, ScaleType.MODEL_WIDTH);

        for (LocalizedArc arc : data.arcs) {
            // With a null filter every arc passes; otherwise only arcs whose foreground flag
            // matches are kept.
            if (requireForeground != null && arc.isForeground != requireForeground) continue;
            if (isFirstPerson && !arc.limb.equals("left_arm") && !arc.limb.equals("right_arm")) continue;

            float progress = (float) arc.age / arc.maxAge;
            // Fade drops slowly at first and fast near the end. For a 5-tick arc, age 1 gives
            // progress 0.2 and fade 0.96, and age 4 gives 0.8 and 0.36.
            float fade = 1.0F - (progress * progress);

            // Сначала определяем цвета и прозрачность для оболочки и сердцевины
            int outerColor;
            int innerColor;
            float outerOp;
            float innerOp;

            // Если это обычное событие трейла
            if (!arc.isElectrocutedArc) {
                // Trail arcs whose layer is gone or changed type since they spawned, for example
                // after a trail switch, are skipped rather than drawn with stale colours.
                if (def == null || arc.layerIndex < 0 || arc.layerIndex >= def.layers.size()) continue;
                TrailManager.TrailLayer layer = def.layers.get(arc.layerIndex);
                if (layer == null || !"limb_lightning".equals(layer.type)) continue;

                outerColor = layer.parseHex(layer.outer_color, 0xFFFFFF);
                innerColor = layer.parseHex(layer.inner_color, 0xFFFFFF);
                outerOp = layer.outer_opacity * fade;
                innerOp = layer.inner_opacity * fade;

            } else {
                // Цвета для электрокуции (голубая оболочка и белая сердцевина)
                outerColor = 0x00FFFF; // Cyan
                innerColor = 0xFFFFFF; // White core
                outerOp = 0.85f * fade;
                innerOp = 1.0F * fade;
            }

            // Skips arcs that cannot show at all, such as layers configured with zero opacity on
            // both parts.
            if (outerOp <= 0.0F && innerOp <= 0.0F) continue;

            // Seeding from the arc makes every frame draw the same random values in the same
            // order, so the arc's shape stays steady. Every nextX call below must therefore stay
            // in the same sequence, or shapes will shift between frames.
            Random rand = new Random(arc.seed);

            // Генерируем точки на конечностях (по длине тела)
            float scatterY1 = rand.nextFloat() - 0.5F;
            float scatterY2 = rand.nextFloat() - 0.5F;

            Vec3 startCenter, endCenter;
            if (isFirstPerson) {
                // В первом лице считаем позицию относительно камеры
                startCenter = getFirstPersonLimbPos(player, arc.limb, cameraPos, mc, scatterY1);
                endCenter = getFirstPersonLimbPos(player, arc.limb, cameraPos, mc, scatterY2);
            } else {
                startCenter = getAccurateLimbPos(player, arc.limb, pt, scatterY1);
                endCenter = getAccurateLimbPos(player, arc.limb, pt, scatterY2);
            }

            // Радиус схода молнии внутри самого тела
            float radius = getLimbRadius(arc.limb, isFirstPerson) * widthScale;

            // Небольшое смещение самих стартовой и конечной точек внутри радиуса тела
            Vec3 startOffset, endOffset;
            if (isFirstPerson) {
                // В первом лице смещаем искры по плоскости экрана (вправо/влево + вверх/вниз)
                net.minecraft.client.Camera camera = mc.f_91063_.m_109153_();
                Vec3 upVec = new Vec3(camera.m_253028_());
                Vec3 leftVec = new Vec3(camera.m_252775_());
                
                // Each offset is a random direction within the screen plane, scaled to 20-60% of
                // the radius, so first-person sparks do not spread in depth toward the camera.
                startOffset = leftVec.m_82490_(rand.nextDouble() - 0.5).m_82549_(upVec.m_82490_(rand.nextDouble() - 0.5)).m_82541_().m_82490_(radius * (0.2 + rand.nextDouble() * 0.4));
                endOffset = leftVec.m_82490_(rand.nextDouble() - 0.5).m_82549_(upVec.m_82490_(rand.nextDouble() - 0.5)).m_82541_().m_82490_(radius * (0.2 + rand.nextDouble() * 0.4));
            } else {
                // A random 3D direction scaled by a random share of the limb radius. For the chest
                // with width scale 1, an endpoint can sit up to 0.35 from the limb's centre.
                startOffset = new Vec3(rand.nextDouble() - 0.5, rand.nextDouble() - 0.5, rand.nextDouble() - 0.5).m_82541_().m_82490_(radius * rand.nextDouble());
                endOffset = new Vec3(rand.nextDouble() - 0.5, rand.nextDouble() - 0.5, rand.nextDouble() - 0.5).m_82541_().m_82490_(radius * rand.nextDouble());
            }

            Vec3 start = startCenter.m_82549_(startOffset);
            Vec3 end = endCenter.m_82549_(endOffset);
            Vec3 dir = end.m_82546_(start);

            // Проверка на слишком маленькие расстояния
            if (dir.m_82556_() < 0.00001) continue;

            // Генерируем 4-6 сегментов для зигзагов
            int segments = 4 + rand.nextInt(3);
            Vec3 prev = start;

            for (int s = 1; s <= segments; s++) {
                // For 4 segments, the straight-line points fall at 0.25, 0.5, 0.75 and 1.0 of the
                // way from start to end.
                double p = (double) s / segments;

                // Точка на прямой между началом и концом
                Vec3 next = start.m_82549_(dir.m_82490_(p));

                // Зигзаг
                if (s < segments) {
                    Vec3 randVec = new Vec3(rand.nextDouble() - 0.5, rand.nextDouble() - 0.5, rand.nextDouble() - 0.5).m_82541_();
                    // Crossing with a random vector gives a sideways direction perpendicular to
                    // the bolt, so jitter bends it without stretching it along its length.
                    Vec3 perp = dir.m_82537_(randVec).m_82541_();
                    float jitter;
                    if (isFirstPerson) {
                        jitter = (0.003f + rand.nextFloat() * 0.005f) * widthScale;
                    } else {
                        jitter = (0.05f + rand.nextFloat() * 0.05f) * widthScale;
                    }
                    next = next.m_82549_(perp.m_82490_(jitter));
                }

                float thicknessOut = (isFirstPerson ? 0.008f : 0.025f) * widthScale;
                float thicknessIn = (isFirstPerson ? 0.003f : 0.010f) * widthScale;

                // The wide outer box is drawn before the thin inner core of the same segment. Both
                // use one opacity at each end, so the fade is even along the bolt.
                draw3DBoxSegment(builder, pose, prev, next, thicknessOut, thicknessOut, outerColor, outerOp, outerOp);
                draw3DBoxSegment(builder, pose, prev, next, thicknessIn, thicknessIn, innerColor, innerOp, innerOp);

                prev = next;
            }
        }
    }

    /**
     * Estimates a point on the first-person arm from the camera's axes, not from the model. The
     * value t runs 0..1 from shoulder to tip.
     */
    private static Vec3 getFirstPersonLimbPos(Player player, String limbName, Vec3 cameraPos, Minecraft mc, float scatterY) {
        net.minecraft.client.Camera camera = mc.f_91063_.m_109153_();
        Vector3f look = camera.m_253058_();
        Vector3f upVec = camera.m_253028_();
        Vector3f leftVec = camera.m_252775_();

        float widthScale = ScaleManager.computeScale(player, ScaleType.MODEL_WIDTH);
        float heightScale = ScaleManager.computeScale(player, ScaleType.MODEL_HEIGHT);

        Vec3 forward = new Vec3(look.x(), look.y(), look.z());
        Vec3 up = new Vec3(upVec.x(), upVec.y(), upVec.z());
        Vec3 left = new Vec3(leftVec.x(), leftVec.y(), leftVec.z());

        boolean isLeft = limbName != null && limbName.equals("left_arm");
        // Maps the scatter from -0.5..0.5 to 0..1 along the arm.
        float t = scatterY + 0.5f;

        // Приблизительная поза руки в первом лице:
        float startSide = (isLeft ? -0.38f : 0.38f) * widthScale;
        float startUp = -0.5f * heightScale;
        float startForward = -0.5f * widthScale;

        float armLength = 0.97f * heightScale;
        Vector3f armDir = new Vector3f(0.0f, 0.0f, armLength * t);

        float pitch = -30.0f;
        float yaw = isLeft ? 35.0f : -35.0f;
        float roll = 0.0f;

        Quaternionf rotation = new Quaternionf();
        rotation.rotateX((float) Math.toRadians(pitch));
        rotation.rotateY((float) Math.toRadians(yaw));
        rotation.rotateZ((float) Math.toRadians(roll));
        // Tilts the arm vector by 30 degrees in pitch and 35 degrees in yaw, mirrored for the left
        // arm, before adding it to the shoulder offset.
        armDir.rotate(rotation);

        float finalSide = startSide + armDir.x();
        float finalUp = startUp + armDir.y();
        float finalForward = startForward + armDir.z();

        // Components are applied along the camera's left, up and forward axes, so the point
        // follows the view as the camera turns.
        return cameraPos.m_82549_(left.m_82490_(finalSide)).m_82549_(up.m_82490_(finalUp)).m_82549_(forward.m_82490_(finalForward));
    }

    private static float getLimbRadius(String limb, boolean isFirstPerson) {
        // In first person all limbs get one fixed, small radius, matching the thin first-person
        // segment sizes.
        if (isFirstPerson) return 0.01f;
        if (limb == null) return 0.2f;

        // Радиусы по частям тела
        return switch (limb.toLowerCase()) {
            case "head" -> 0.3f;
            case "chest" -> 0.35f;
            case "left_arm", "right_arm", "left_leg", "right_leg" -> 0.15f;
            default -> 0.25f;
        };
    }

    /**
     * Estimates a world-space point on a limb by rebuilding a simple body pose on a local
     * PoseStack and transforming the origin through it.
     */
    private static Vec3 getAccurateLimbPos(Player player, String limbName, float pt, float scatterY) {
        float heightScale = ScaleManager.computeScale(player, ScaleType.MODEL_HEIGHT);
        float widthScale = ScaleManager.computeScale(player, ScaleType.MODEL_WIDTH);

        // Each coordinate is blended between the previous-tick and current position by the partial
        // tick, so arcs move smoothly between ticks.
        double px = Mth.m_14139_(pt, player.f_19854_, player.m_20185_());
        double py = Mth.m_14139_(pt, player.f_19855_, player.m_20186_());
        double pz = Mth.m_14139_(pt, player.f_19856_, player.m_20189_());

        PoseStack stack = new PoseStack();
        stack.m_85837_(px, py, pz);

        float bodyYaw = Mth.m_14189_(pt, player.f_20884_, player.f_20883_);

        // The flight tilt is applied only while the player's flying flag is set and the player has
        // the mod's flight power; otherwise the body stays upright.
        if (player.m_150110_().f_35935_ && FlightVisualEvents.hasModFlightPower(player)) {
            ClientAnimManager.FlightAnimData fData = ClientAnimManager.getFlight(player);
            float smoothRoll = Mth.m_14179_(pt, fData.prevRoll, fData.currentRoll);
            float smoothSwayPitch = Mth.m_14179_(pt, fData.prevSwayPitch, fData.currentSwayPitch);
            float smoothSwayRoll = Mth.m_14179_(pt, fData.prevSwayRoll, fData.currentSwayRoll);
            float transition = Mth.m_14179_(pt, fData.prevFastFactor, fData.currentFastFactor);

            // The tilts turn around a point 1.0 above the feet at scale 1, and the body yaw is
            // undone afterwards. As a result they act in the body's own frame without adding a net
            // turn.
            double pivotY = 1.0 * heightScale;
            stack.m_85837_(0, pivotY, 0);
            stack.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));

            if (!FlightVisualEvents.isRealisticFlight(player)) {
                float pitch = Mth.m_14179_(pt, player.f_19860_, player.m_146909_());
                float arcadePitch = -90.0f - pitch;
                // The transition value blends the sway pose into the arcade pose. At 0 only the
                // sway pitch applies, and at 1 the body pitch is -90 minus the view pitch, with
                // the body also lowered by 0.8 times the height scale.
                float finalPitch = Mth.m_14179_(transition, smoothSwayPitch, arcadePitch);
                float finalRoll = Mth.m_14179_(transition, smoothSwayRoll, smoothRoll);
                float yOffset = transition * -0.8f * heightScale;
                stack.m_85837_(0, yOffset, 0);
                stack.m_252781_(Axis.f_252529_.m_252977_(finalPitch));
                stack.m_252781_(Axis.f_252403_.m_252977_(finalRoll));
            } else {
                stack.m_252781_(Axis.f_252529_.m_252977_(smoothSwayPitch));
                stack.m_252781_(Axis.f_252403_.m_252977_(smoothSwayRoll + smoothRoll));
            }
            stack.m_252781_(Axis.f_252436_.m_252977_(-(180.0f - bodyYaw)));
            stack.m_85837_(0, -pivotY, 0);
        }

        // Lowers the body by 0.2 while crouching, but not while flying.
        if (player.m_6047_() && !player.m_150110_().f_35935_) {
            stack.m_85837_(0, -0.2 * heightScale, 0);
        }

        stack.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));

        float walkPos = player.f_267362_.m_267756_();
        float walkSpeed = player.f_267362_.m_267731_();
        // The walk position drives the swing phase and the walk speed scales it, so a standing
        // player gets no limb swing.
        float swingAmount = Mth.m_14089_(walkPos * 0.6662f) * 1.4f * walkSpeed;

        float headPitch = Mth.m_14179_(pt, player.f_19860_, player.m_146909_());
        float yHead = Mth.m_14189_(pt, player.f_20886_, player.f_20885_);
        // The head yaw is taken relative to the body, since the body yaw is already on the stack.
        float headYaw = yHead - bodyYaw;

        float localY = 0.0f;

        if (limbName != null) {
            switch (limbName.toLowerCase()) {
                case "head":
                    stack.m_85837_(0, 1.5 * heightScale, 0);
                    stack.m_252781_(Axis.f_252436_.m_252977_(-headYaw));
                    stack.m_252781_(Axis.f_252529_.m_252977_(-headPitch));
                    // For the head, points are placed 0.05 to 0.45 above the neck pivot at height
                    // scale 1.
                    localY = (0.25f + (scatterY * 0.4f)) * heightScale;
                    break;
                // Unlike the model, no mirror flip follows the 180° turn, so local +x is the
                // player's right: the right limbs take the positive offsets, with mirrored swings.
                case "right_arm":
                    stack.m_85837_(0.35 * widthScale, 1.4 * heightScale, 0);
                    // The swing factor is multiplied by 57.295 (about 180/π) to turn radians into
                    // degrees. Opposite arm and leg pairs take opposite signs, so they swing in
                    // counter-phase.
                    stack.m_252781_(Axis.f_252529_.m_252977_(swingAmount * 57.295f));
                    // Points run downward from the shoulder or hip, from -0.7 to 0 along the limb.
                    localY = (-0.35f + (scatterY * 0.7f)) * heightScale;
                    break;
                case "left_arm":
                    stack.m_85837_(-0.35 * widthScale, 1.4 * heightScale, 0);
                    stack.m_252781_(Axis.f_252529_.m_252977_(-swingAmount * 57.295f));
                    localY = (-0.35f + (scatterY * 0.7f)) * heightScale;
                    break;
                case "right_leg":
                    stack.m_85837_(0.15 * widthScale, 0.7 * heightScale, 0);
                    stack.m_252781_(Axis.f_252529_.m_252977_(-swingAmount * 57.295f));
                    localY = (-0.35f + (scatterY * 0.7f)) * heightScale;
                    break;
                case "left_leg":
                    stack.m_85837_(-0.15 * widthScale, 0.7 * heightScale, 0);
                    stack.m_252781_(Axis.f_252529_.m_252977_(swingAmount * 57.295f));
                    localY = (-0.35f + (scatterY * 0.7f)) * heightScale;
                    break;
                case "chest":
                default:
                    stack.m_85837_(0, 0.7 * heightScale, 0);
                    // Chest points fall between 0.05 and 0.75 above the hip-height pivot, which
                    // covers the torso.
                    localY = (0.4f + (scatterY * 0.7f)) * heightScale;
                    break;
            }
        } else {
            // По умолчанию грудная клетка, если лимб не задан
            stack.m_85837_(0, 0.7 * heightScale, 0);
            localY = (0.4f + (scatterY * 0.7f)) * heightScale;
        }

        // Возвращаем точку в мировые координаты с выверенной позицией по вертикали
        stack.m_252880_(0, localY, 0);
        Vector4f v = new Vector4f(0, 0, 0, 1);
        // Transforming the origin through the accumulated matrix gives the limb point in world
        // coordinates.
        v.mul(stack.m_85850_().m_252922_());
        return new Vec3(v.x(), v.y(), v.z());
    }

    /**
     * Emits one segment as a square tube of half-widths w1 and w2, with four side faces and no end
     * caps. The tube is visible only because the render type it is given is used for both the hand
     * and world passes.
     */
    private static void draw3DBoxSegment(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2, float w1, float w2, int color, float a1, float a2) {
        Vec3 dir = p2.m_82546_(p1);

        // Пропускаем отрезки почти нулевой длины
        if (dir.m_82556_() < 0.00001) return;

        dir = dir.m_82541_();

        Vec3 up = new Vec3(0, 1, 0);
        Vec3 right = dir.m_82537_(up);
        // If the segment is nearly vertical, crossing with world-up gives a near-zero vector, so
        // world x is used as the side axis instead.
        if (right.m_82556_() < 1.0E-5) right = new Vec3(1, 0, 0);
        else right = right.m_82541_();

        // Recomputes up so that dir, right and up are mutually perpendicular, keeping the tube
        // square.
        up = right.m_82537_(dir).m_82541_();

        // Unpacks 0xRRGGBB; for example, 0x00FFFF gives r 0, g 1 and b 1.
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;

        Vec3 v1 = p1.m_82549_(right.m_82490_(w1)).m_82549_(up.m_82490_(w1));
        Vec3 v2 = p1.m_82549_(right.m_82490_(-w1)).m_82549_(up.m_82490_(w1));
        Vec3 v3 = p1.m_82549_(right.m_82490_(-w1)).m_82549_(up.m_82490_(-w1));
        Vec3 v4 = p1.m_82549_(right.m_82490_(w1)).m_82549_(up.m_82490_(-w1));

        Vec3 v5 = p2.m_82549_(right.m_82490_(w2)).m_82549_(up.m_82490_(w2));
        Vec3 v6 = p2.m_82549_(right.m_82490_(-w2)).m_82549_(up.m_82490_(w2));
        Vec3 v7 = p2.m_82549_(right.m_82490_(-w2)).m_82549_(up.m_82490_(-w2));
        Vec3 v8 = p2.m_82549_(right.m_82490_(w2)).m_82549_(up.m_82490_(-w2));

        // The four faces are top, bottom and the two sides, each joining the p1 corners to the
        // matching p2 corners.
        addQuad(builder, pose, v1, v5, v6, v2, r, g, b, a1, a2);
        addQuad(builder, pose, v4, v3, v7, v8, r, g, b, a1, a2);
        addQuad(builder, pose, v1, v4, v8, v5, r, g, b, a1, a2);
        addQuad(builder, pose, v2, v6, v7, v3, r, g, b, a1, a2);
    }

    /**
     * The first and fourth vertices take alpha a1 and the middle two take a2. With the corner
     * order used by the caller, a1 is the p1 end and a2 is the p2 end, so a segment can fade along
     * its length.
     */
    private static void addQuad(VertexConsumer builder, Matrix4f pose, Vec3 p1, Vec3 p2, Vec3 p3, Vec3 p4, float r, float g, float b, float a1, float a2) {
        builder.m_252986_(pose, (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_).m_85950_(r, g, b, a1).m_5752_();
        builder.m_252986_(pose, (float) p2.f_82479_, (float) p2.f_82480_, (float) p2.f_82481_).m_85950_(r, g, b, a2).m_5752_();
        builder.m_252986_(pose, (float) p3.f_82479_, (float) p3.f_82480_, (float) p3.f_82481_).m_85950_(r, g, b, a2).m_5752_();
        builder.m_252986_(pose, (float) p4.f_82479_, (float) p4.f_82480_, (float) p4.f_82481_).m_85950_(r, g, b, a1).m_5752_();
    }

    /**
     * One per tracked player. It holds that player's live arcs, which the tick handler appends and
     * removes.
     */
    private static class PlayerLimbLightningData {
        List<LocalizedArc> arcs = new ArrayList<>();
    }

    /**
     * Stores only what is needed to rebuild an arc each frame. The geometry comes from the seed,
     * and opacity comes from age over maxAge.
     */
    private static class LocalizedArc {
        String limb;
        int age, maxAge;
        long seed;
        /**
         * An index into the trail definition's layers, or -1 for electrocution arcs, which never
         * read a layer.
         */
        int layerIndex;
        /**
         * Chooses the render pass for first-person players: true draws with the hand and false
         * draws in the world pass.
         */
        boolean isForeground;
        boolean isElectrocutedArc;

        LocalizedArc(String limb, int maxAge, long seed, int layerIndex, boolean isForeground) {
            this.limb = limb;
            this.maxAge = maxAge;
            this.seed = seed;
            this.layerIndex = layerIndex;
            this.isForeground = isForeground;
            this.isElectrocutedArc = false;
            this.age = 0;
        }
    }
}
