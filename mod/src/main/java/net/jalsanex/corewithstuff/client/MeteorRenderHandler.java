/*
 * Keeps client-side meteors created from spawn packets, advances and prunes them each client tick,
 * and draws them together with the level's own MeteorEntity instances each frame. The three
 * handlers share CLIENT_METEORS: handleMeteorSpawn fills it, onClientTick calls m_8119_ on each
 * entry and drops it, and onRenderLevelStage merges a copy of it with level entities. Each meteor
 * is drawn as a textured cluster of boxes spun by its rotation fields, then as a three-layer
 * additive trail stretched behind it along its velocity. Both draws share one Tesselator and
 * BufferBuilder, and each pushes and pops its own pose.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.entity.MeteorEntity;
import net.jalsanex.corewithstuff.network.MeteorSpawnPacket;
import net.jalsanex.corewithstuff.registry.ModEntities;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class MeteorRenderHandler {

    /**
     * Keyed by the id taken from the spawn packet, and a concurrent map, so packet handling and
     * the tick or render loop can touch it without a ConcurrentModificationException. A second
     * packet with the same id replaces the earlier dummy.
     */
    private static final Map<Integer, MeteorEntity> CLIENT_METEORS = new ConcurrentHashMap<>();

    /* ========= 1) Packet'tan gelen spawn'ları kaydet ========= */
    public static void handleMeteorSpawn(MeteorSpawnPacket pkt) {
        // Builds a MeteorEntity from packet data and stores it only in CLIENT_METEORS; it returns
        // early when no client level exists yet.
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        // If the level's m_6815_ already returns something for this id, the level's entity is
        // drawn instead, so no dummy is made.
        if (level.m_6815_(pkt.getEntityId()) != null) return;

        MeteorEntity dummy = new MeteorEntity(ModEntities.METEOR.get(), level);
        dummy.m_20234_(pkt.getEntityId());
        dummy.m_6034_(pkt.getX(), pkt.getY(), pkt.getZ());
        // These three fields are the first argument per axis of the Mth.m_14139_ calls in
        // onRenderLevelStage, so they start at the spawn coordinates rather than zero.
        dummy.f_19790_ = pkt.getX();
        dummy.f_19791_ = pkt.getY();
        dummy.f_19792_ = pkt.getZ();
        dummy.m_20334_(pkt.getVx(), pkt.getVy(), pkt.getVz());

        dummy.pitchRot = pkt.getPitchRot();
        dummy.yawRot = pkt.getYawRot();
        dummy.rollRot = pkt.getRollRot();
        dummy.pitchSpeed = pkt.getPitchSpeed();
        dummy.yawSpeed = pkt.getYawSpeed();
        dummy.rollSpeed = pkt.getRollSpeed();
        dummy.age = pkt.getAge();

        CLIENT_METEORS.put(pkt.getEntityId(), dummy);
    }

    /* ========= 2) İstemci tarafı meteorları ilerlet ve temizle ========= */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // The ClientTickEvent fires for both START and END phases; filtering to END runs the
        // update once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Leaving the world drops every dummy so none carry over into the next level.
        if (mc.f_91073_ == null) {
            CLIENT_METEORS.clear();
            return;
        }

        // Removal goes through the iterator, so entries can be dropped during the pass.
        Iterator<MeteorEntity> it = CLIENT_METEORS.values().iterator();
        while (it.hasNext()) {
            MeteorEntity m = it.next();
            // Once the level itself has a MeteorEntity under this id, the dummy is dropped so the
            // meteor is not updated and drawn twice.
            if (mc.f_91073_.m_6815_(m.m_19879_()) instanceof MeteorEntity) {
                it.remove();
                continue;
            }
            m.m_8119_();

            // Ömrü dolduysa, yerdeyse veya çarptıysa yok et.
            if (m.age > 400 || m.m_20096_() || m.f_19862_ || m.f_19863_) {
                // The 400 limit matches the fade window in onRenderLevelStage, which starts at age
                // 380.
                it.remove();
            }
        }
    }

    /**
     * Runs for every render stage, but draws only at AFTER_PARTICLES.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;

        // The point read into camX, camY and camZ is subtracted from each meteor position below,
        // so the pose is relative to it.
        final double camX = mc.f_91063_.m_109153_().m_90583_().f_82479_;
        final double camY = mc.f_91063_.m_109153_().m_90583_().f_82480_;
        final double camZ = mc.f_91063_.m_109153_().m_90583_().f_82481_;
        float pt = e.getPartialTick();

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();

        // Starts from a copy of the dummies; a level meteor put under the same key then replaces
        // its dummy in this map only.
        Map<Integer, MeteorEntity> entitiesToRender = new HashMap<>(CLIENT_METEORS);
        for (Entity ent : level.m_104735_()) {
            if (ent instanceof MeteorEntity m) {
                entitiesToRender.put(m.m_19879_(), m);
            }
        }
        // One pose push and pop per meteor wraps both draws, so each starts from the event's base
        // pose.
        for (MeteorEntity m : entitiesToRender.values()) {

            // Render için interpolasyon (pt) KULLANILMALI.
            double x = Mth.m_14139_(pt, m.f_19790_, m.m_20185_());
            // Each axis passes the partial tick pt with the stored field and the current getter to
            // Mth.m_14139_.
            double y = Mth.m_14139_(pt, m.f_19791_, m.m_20186_());
            double z = Mth.m_14139_(pt, m.f_19792_, m.m_20189_());

            float fadeFactor = 1.0f;
            // Alpha fades over the last 20 ticks, for example age 385 gives (400 - 385) / 20 =
            // 0.75 and age 390 gives 0.5.
            if (m.age > 400 - 20) {
                fadeFactor = (float) (400 - m.age) / 20.0f;
            }

            PoseStack ps = e.getPoseStack();
            ps.m_85836_();
            // Moves the origin to the meteor, relative to the camera point.
            ps.m_85837_(x - camX, y - camY, z - camZ);

            // Rock first, then trail: the rock writes depth with an opaque-style blend, and the
            // trail, drawn after without writing depth, blends over it.
            renderRock(ps, tess, buf, m, pt, fadeFactor);
            renderTrail(ps, tess, buf, m, pt, fadeFactor);

            ps.m_85849_();
        }
    }

    /**
     * Draws the meteor body as seven overlapping textured boxes in one buffer, oriented to the
     * velocity and then spun by its three rotation fields.
     */
    private static void renderRock(PoseStack ps, Tesselator tess, BufferBuilder buf, MeteorEntity m, float pt, float alpha) {
        // Sets shader, block atlas texture, blending, depth testing with depth writes, and face
        // culling before filling the buffer.
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, InventoryMenu.f_39692_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();

        // Takes its UV bounds from the cobbled deepslate sprite in the block atlas; every box face
        // maps that whole sprite.
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_)
                .apply(new ResourceLocation("minecraft", "block/cobbled_deepslate"));

        // This push is paired with the pop after drawing, so the alignment and spins do not reach
        // renderTrail.
        ps.m_85836_();

        float vx = (float)m.m_20184_().f_82479_; // Sadece vektör hesabı için
        float vy = (float)m.m_20184_().f_82480_;
        float vz = (float)m.m_20184_().f_82481_;

        // Aligning first makes the spins below act around the velocity-aligned axes.
        alignPose(ps, vx, vy, vz);

        // Each angle is the stored rotation plus its speed times pt. The three rotations are
        // applied in a fixed order, and changing it changes the result because rotations do not
        // commute.
        ps.m_252781_(Axis.f_252403_.m_252977_(m.rollRot + m.rollSpeed * pt));
        ps.m_252781_(Axis.f_252529_.m_252977_(m.pitchRot + m.pitchSpeed * pt));
        ps.m_252781_(Axis.f_252436_.m_252977_(m.yawRot + m.yawSpeed * pt));

        Matrix4f mat = ps.m_85850_().m_252922_();
        // QUADS mode, so every four vertices sent by drawCube form one face.
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        // Each row is {x0, y0, z0, x1, y1, z1}, the opposite corners of one box; the rows together
        // span about -0.8 to 0.9 on each axis around the meteor origin.
        float[][] clusters = {
                {-0.5f, -0.5f, -0.5f,  0.5f, 0.5f, 0.5f}, // Ana gövde
                {-0.7f, -0.3f, -0.4f, -0.2f, 0.4f, 0.3f}, // Sol çıkıntı
                { 0.2f, -0.4f, -0.6f,  0.8f, 0.2f, 0.4f}, // Sağ çıkıntı
                {-0.4f, -0.8f, -0.3f,  0.3f,-0.2f, 0.6f}, // Alt çıkıntı
                {-0.3f,  0.3f, -0.2f,  0.4f, 0.7f, 0.5f}, // Üst çıkıntı
                {-0.2f, -0.2f,  0.4f,  0.6f, 0.6f, 0.9f}, // Ön çıkıntı
                {-0.6f,  0.1f, -0.7f,  0.1f, 0.5f,-0.2f}  // Sol üst çıkıntı
        };

        // All seven boxes go into the same buffer, so tess.m_85914_ below is called once per
        // meteor.
        for (float[] c : clusters) {
            drawCube(mat, buf, c[0], c[1], c[2], c[3], c[4], c[5], sprite, alpha);
        }

        tess.m_85914_();
        ps.m_85849_();
    }

    // --- GÜÇLÜ PLAZMA ---
    private static void renderTrail(PoseStack ps, Tesselator tess, BufferBuilder buf, MeteorEntity m, float pt, float alpha) {
        // The length of the velocity vector drives both the skip test and the trail length T.
        float render_vx = (float)m.m_20184_().f_82479_;
        float render_vy = (float)m.m_20184_().f_82480_;
        float render_vz = (float)m.m_20184_().f_82481_;

        float speed = Mth.m_14116_(render_vx * render_vx + render_vy * render_vy + render_vz * render_vz);
        // Returns before any render state changes, so a near-still meteor leaves the state
        // renderRock set.
        if (speed < 0.01f) return;

        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        // SRC_ALPHA with ONE adds colour on top of what is drawn, so overlapping layers brighten
        // instead of hiding each other.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        // Depth writes are off so the translucent layers do not hide each other or later geometry,
        // and culling is off so the inner faces of each tube show.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        ps.m_85836_();
        alignPose(ps, render_vx, render_vy, render_vz);

        Matrix4f mat = ps.m_85850_().m_252922_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // R is the base radius and H how far the rounded head reaches ahead on +Z. T scales with
        // speed up to 35: speed 1.0 gives 17.5, while speed 2.0 or more gives the 35 cap.
        float R = 1.0f;
        float H = R * 1.6f;

        // Kuyruk uzunluğu hızla orantılı, en fazla 35 blok.
        float T = Math.min(35.0f, speed * 17.5f);


        // The current age plus the partial tick drives the twist and the radius ripple, so both
        // move every frame.
        float timeTicks = (float) m.age + pt;
        // Each layer is 24 rings along the trail by 14 steps around, so three layers send 3 * 24 *
        // 14 = 1008 quads per meteor.
        int longitudinalSegments = 24;
        int radialSegments = 14;

        if (T > 0.0f) {
            // Layer 0 is the inner core with radius 0.95 and full opacity; layers 1 and 2 are
            // wider at 1.4 and 1.9 with opacity 0.5 and 0.15.
            for (int layer = 0; layer < 3; layer++) {
                float radiusMultiplier = (layer == 0) ? 0.95f : (layer == 1) ? 1.4f : 1.9f;
                float currentMaxRadius = R * radiusMultiplier;
                float layerOpacity = (layer == 0) ? 1.0f : (layer == 1) ? 0.5f : 0.15f;

                for (int i = 0; i < longitudinalSegments; i++) {
                    float t0 = (float) i / longitudinalSegments;
                    float t1 = (float) (i + 1) / longitudinalSegments;
                    // t runs from 0 to 1 over the 24 segments and is passed to Mth.m_14179_ with H
                    // and -T, giving ring positions that getTeardropRadius, alphaFade and
                    // calculateLayerColor split at zero into head (positive) and tail.
                    float zPos0 = Mth.m_14179_(t0, H, -T);
                    float zPos1 = Mth.m_14179_(t1, H, -T);

                    float r0 = getTeardropRadius(zPos0, H, T, currentMaxRadius);
                    float r1 = getTeardropRadius(zPos1, H, T, currentMaxRadius);

                    // Renk Hesapla
                    float[] c0 = calculateLayerColor(zPos0, T, layer);
                    float[] c1 = calculateLayerColor(zPos1, T, layer);

                    // Alpha combines the meteor's fade, the layer opacity and the position along
                    // the trail.
                    float a0 = alpha * layerOpacity * alphaFade(zPos0, H, T);
                    float a1 = alpha * layerOpacity * alphaFade(zPos1, H, T);

                    for (int j = 0; j < radialSegments; j++) {
                        // 6.2831855 is 2π, so the 14 steps close one full turn around the axis.
                        float angle0 = (float) j / radialSegments * 6.2831855f;
                        float angle1 = (float) (j + 1) / radialSegments * 6.2831855f;

                        float twistSpeed = 0.3f;
                        float twistFactor = 0.15f;
                        float twist = timeTicks * twistSpeed;

                        // Each angle grows with time and with zPos, so the rings rotate over time
                        // and the twist varies along the length.
                        float finalAngle0_z0 = angle0 + twist + zPos0 * twistFactor;
                        float finalAngle1_z0 = angle1 + twist + zPos0 * twistFactor;
                        float finalAngle0_z1 = angle0 + twist + zPos1 * twistFactor;
                        float finalAngle1_z1 = angle1 + twist + zPos1 * twistFactor;

                        // The ripple scales each radius by 1 + value * intensity; the core uses
                        // 0.05 and the outer layers 0.2, so the core stays more even.
                        float noiseIntensity = (layer == 0) ? 0.05f : 0.2f;
                        float noiseSpeed = 1.5f;
                        float noiseScale = 0.8f;

                        float noise0_P0_Z0 = Mth.m_14031_(angle0 * 3.0f - timeTicks * noiseSpeed + zPos0 * noiseScale) * noiseIntensity;
                        float noise0_P1_Z0 = Mth.m_14031_(angle1 * 3.0f - timeTicks * noiseSpeed + zPos0 * noiseScale) * noiseIntensity;
                        float noise1_P0_Z1 = Mth.m_14031_(angle0 * 3.0f - timeTicks * noiseSpeed + zPos1 * noiseScale) * noiseIntensity;
                        float noise1_P1_Z1 = Mth.m_14031_(angle1 * 3.0f - timeTicks * noiseSpeed + zPos1 * noiseScale) * noiseIntensity;

                        float finalR0_P0_Z0 = r0 * (1.0f + noise0_P0_Z0);
                        float finalR0_P1_Z0 = r0 * (1.0f + noise0_P1_Z0);
                        float finalR1_P0_Z1 = r1 * (1.0f + noise1_P0_Z1);
                        float finalR1_P1_Z1 = r1 * (1.0f + noise1_P1_Z1);

                        // The four vertices join step j to j + 1 on ring zPos0, then back along
                        // ring zPos1, forming one band quad between neighbouring rings.
                        buf.m_252986_(mat, Mth.m_14089_(finalAngle0_z0) * finalR0_P0_Z0, Mth.m_14031_(finalAngle0_z0) * finalR0_P0_Z0, zPos0).m_85950_(c0[0], c0[1], c0[2], a0).m_5752_();
                        buf.m_252986_(mat, Mth.m_14089_(finalAngle1_z0) * finalR0_P1_Z0, Mth.m_14031_(finalAngle1_z0) * finalR0_P1_Z0, zPos0).m_85950_(c0[0], c0[1], c0[2], a0).m_5752_();
                        buf.m_252986_(mat, Mth.m_14089_(finalAngle1_z1) * finalR1_P1_Z1, Mth.m_14031_(finalAngle1_z1) * finalR1_P1_Z1, zPos1).m_85950_(c1[0], c1[1], c1[2], a1).m_5752_();
                        buf.m_252986_(mat, Mth.m_14089_(finalAngle0_z1) * finalR1_P0_Z1, Mth.m_14031_(finalAngle0_z1) * finalR1_P0_Z1, zPos1).m_85950_(c1[0], c1[1], c1[2], a1).m_5752_();
                    }
                }
            }
        }

        // Undoes this method's state changes (cull, blend function, depth writes, blend) so later
        // rendering does not inherit the additive setup.
        tess.m_85914_();
        ps.m_85849_();
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    /**
     * Rotates local +Z onto the velocity direction, so the trail's negative z values lie behind
     * the direction of travel. A vector of length 0.001 or less leaves the pose unchanged instead
     * of dividing by a near-zero length.
     */
    private static void alignPose(PoseStack ps, float vx, float vy, float vz) {
        float mag = Mth.m_14116_(vx * vx + vy * vy + vz * vz);
        if (mag > 0.001f) {
            Vector3f dir = new Vector3f(vx / mag, vy / mag, vz / mag);
            Quaternionf quat = new Quaternionf().rotationTo(new Vector3f(0, 0, 1), dir);
            ps.m_252781_(quat);
        }
    }

    /**
     * Gives the trail radius at zPos: a rounded head for zPos above zero and a narrowing tail
     * below.
     */
    private static float getTeardropRadius(float zPos, float H, float T, float currentMaxRadius) {
        // Head: radiusPart is 1 - (zPos / H)², floored at 0, then passed through Mth.m_14116_;
        // zPos = H gives radiusPart 0.
        if (zPos > 0) {
            float denom = H;
            float ratio = zPos / denom;
            float radiusPart = 1.0f - (ratio * ratio);
            radiusPart = Math.max(0, radiusPart);
            return currentMaxRadius * Mth.m_14116_(radiusPart);
        } else {
            float denom = T;
            if (denom <= 0) {
                return 0.0f;
            }
            // Tail: ratio is the fraction of T behind the origin; beyond T the radius is zero.
            float ratio = -zPos / denom;
            if (ratio > 1.0f) {
                return 0.0f;
            }
            // The radius falls with the square of the remaining fraction: zPos = -T / 2 gives 0.5
            // * 0.5 = 0.25, so layer 0 reaches 0.95 * 0.25 = 0.2375.
            float radiusPart = 1.0f - ratio;
            return currentMaxRadius * radiusPart * radiusPart;
        }
    }

    /**
     * Fades alpha along the trail so the head stays almost fully visible and the far tail reaches
     * zero.
     */
    private static float alphaFade(float zPos, float H, float T) {
        if (zPos > 0) {
            float denom = H;
            float ratio = zPos / denom;
            // The head loses at most a tenth: zPos = H gives 1 - 0.1 = 0.9.
            float fade = 1.0f - (ratio * 0.1f);
            return Math.max(0.0f, fade);
        } else {
            float denom = T;
            if (denom <= 0) {
                return 0.0f;
            }
            // In the tail, fade is 1 minus the fraction of T behind the origin, passed through
            // Mth.m_14116_; zPos = -T gives 0.
            float ratio = -zPos / denom;
            float fade = 1.0f - ratio;
            return Math.max(0.0f, Mth.m_14116_(fade));
        }
    }

    // Katmana ve kuyruktaki konuma göre plazma rengi
    private static float[] calculateLayerColor(float zPos, float T, int layer) {
        // heatRatio is 1 in the head and from 1 at zPos 0 to 0 at zPos -T in the tail; for example
        // zPos = -T / 4 gives 0.75.
        float heatRatio = 0.0f;
        if (zPos > 0) {
            heatRatio = 1.0f;
        } else {
            float denom = T;
            if (denom <= 0) {
                heatRatio = 0.0f;
            } else {
                heatRatio = 1.0f - (-zPos / denom);
                heatRatio = Math.max(0.0f, heatRatio);
            }
        }

        float r, g, b;
        r = 1.0f;

        // Layers 0 and 1 keep red at 1 and set green and blue from heatRatio; only layer 0 has
        // blue, drawn between 0.0 and 0.8.
        if (layer == 0) {
            g = Mth.m_14179_(heatRatio, 0.7f, 1.0f);
            b = Mth.m_14179_(heatRatio, 0.0f, 0.8f);
        } else if (layer == 1) {
            g = Mth.m_14179_(heatRatio, 0.1f, 0.85f);
            b = 0.0f;
        } else {
            // Any layer other than 0 or 1 takes this branch, which also sets red from heatRatio,
            // with the ends 0.4 and 1.0.
            g = Mth.m_14179_(heatRatio, 0.0f, 0.45f);
            b = 0.0f;
            r = Mth.m_14179_(heatRatio, 0.4f, 1.0f);
        }

        return new float[] { r, g, b };
    }

    /**
     * Sends the six faces of an axis-aligned box as 24 vertices, four per quad, with the sprite's
     * full UV range on each face.
     */
    private static void drawCube(Matrix4f m, VertexConsumer vc,
                                 float x0, float y0, float z0,
                                 float x1, float y1, float z1,
                                 TextureAtlasSprite s, float alpha) {
        float u0 = s.m_118409_(), u1 = s.m_118410_();
        float v0 = s.m_118411_(), v1 = s.m_118412_();
        // Vertices at z1 take cFront and those at z0 take cBack, so colour can shift across a box
        // along z.
        float[] cFront = heatColor(z1);
        float[] cBack = heatColor(z0);

        // Fixed per-face factors scale the colour to shade faces differently; they darken only, as
        // each is below 1.
        float frontFactor = 0.6f;
        float backFactor = 0.9f;
        float topFactor = 0.8f;
        float bottomFactor = 0.8f;
        float leftFactor = 0.7f;
        float rightFactor = 0.7f;

        // Quad at y0, shaded by frontFactor.
        vc.m_252986_(m, x0, y0, z1).m_7421_(u0, v1).m_85950_(cFront[0] * frontFactor, cFront[1] * frontFactor, cFront[2] * frontFactor, alpha).m_5752_();
        vc.m_252986_(m, x0, y0, z0).m_7421_(u0, v0).m_85950_(cBack[0] * frontFactor, cBack[1] * frontFactor, cBack[2] * frontFactor, alpha).m_5752_();
        vc.m_252986_(m, x1, y0, z0).m_7421_(u1, v0).m_85950_(cBack[0] * frontFactor, cBack[1] * frontFactor, cBack[2] * frontFactor, alpha).m_5752_();
        vc.m_252986_(m, x1, y0, z1).m_7421_(u1, v1).m_85950_(cFront[0] * frontFactor, cFront[1] * frontFactor, cFront[2] * frontFactor, alpha).m_5752_();
        // Quad at y1, shaded by backFactor.
        vc.m_252986_(m, x0, y1, z0).m_7421_(u0, v0).m_85950_(cBack[0] * backFactor, cBack[1] * backFactor, cBack[2] * backFactor, alpha).m_5752_();
        vc.m_252986_(m, x0, y1, z1).m_7421_(u0, v1).m_85950_(cFront[0] * backFactor, cFront[1] * backFactor, cFront[2] * backFactor, alpha).m_5752_();
        vc.m_252986_(m, x1, y1, z1).m_7421_(u1, v1).m_85950_(cFront[0] * backFactor, cFront[1] * backFactor, cFront[2] * backFactor, alpha).m_5752_();
        vc.m_252986_(m, x1, y1, z0).m_7421_(u1, v0).m_85950_(cBack[0] * backFactor, cBack[1] * backFactor, cBack[2] * backFactor, alpha).m_5752_();
        // Quad at z0, shaded by topFactor.
        vc.m_252986_(m, x1, y1, z0).m_7421_(u1, v0).m_85950_(cBack[0] * topFactor, cBack[1] * topFactor, cBack[2] * topFactor, alpha).m_5752_();
        vc.m_252986_(m, x1, y0, z0).m_7421_(u1, v1).m_85950_(cBack[0] * topFactor, cBack[1] * topFactor, cBack[2] * topFactor, alpha).m_5752_();
        vc.m_252986_(m, x0, y0, z0).m_7421_(u0, v1).m_85950_(cBack[0] * topFactor, cBack[1] * topFactor, cBack[2] * topFactor, alpha).m_5752_();
        vc.m_252986_(m, x0, y1, z0).m_7421_(u0, v0).m_85950_(cBack[0] * topFactor, cBack[1] * topFactor, cBack[2] * topFactor, alpha).m_5752_();
        // Quad at z1, shaded by bottomFactor.
        vc.m_252986_(m, x0, y1, z1).m_7421_(u0, v0).m_85950_(cFront[0] * bottomFactor, cFront[1] * bottomFactor, cFront[2] * bottomFactor, alpha).m_5752_();
        vc.m_252986_(m, x0, y0, z1).m_7421_(u0, v1).m_85950_(cFront[0] * bottomFactor, cFront[1] * bottomFactor, cFront[2] * bottomFactor, alpha).m_5752_();
        vc.m_252986_(m, x1, y0, z1).m_7421_(u1, v1).m_85950_(cFront[0] * bottomFactor, cFront[1] * bottomFactor, cFront[2] * bottomFactor, alpha).m_5752_();
        vc.m_252986_(m, x1, y1, z1).m_7421_(u1, v0).m_85950_(cFront[0] * bottomFactor, cFront[1] * bottomFactor, cFront[2] * bottomFactor, alpha).m_5752_();
        // Quad at x0, shaded by rightFactor.
        vc.m_252986_(m, x0, y1, z0).m_7421_(u1, v0).m_85950_(cBack[0] * rightFactor, cBack[1] * rightFactor, cBack[2] * rightFactor, alpha).m_5752_();
        vc.m_252986_(m, x0, y0, z0).m_7421_(u1, v1).m_85950_(cBack[0] * rightFactor, cBack[1] * rightFactor, cBack[2] * rightFactor, alpha).m_5752_();
        vc.m_252986_(m, x0, y0, z1).m_7421_(u0, v1).m_85950_(cFront[0] * rightFactor, cFront[1] * rightFactor, cFront[2] * rightFactor, alpha).m_5752_();
        vc.m_252986_(m, x0, y1, z1).m_7421_(u0, v0).m_85950_(cFront[0] * rightFactor, cFront[1] * rightFactor, cFront[2] * rightFactor, alpha).m_5752_();
        // Quad at x1, shaded by leftFactor.
        vc.m_252986_(m, x1, y1, z1).m_7421_(u1, v0).m_85950_(cFront[0] * leftFactor, cFront[1] * leftFactor, cFront[2] * leftFactor, alpha).m_5752_();
        vc.m_252986_(m, x1, y0, z1).m_7421_(u1, v1).m_85950_(cFront[0] * leftFactor, cFront[1] * leftFactor, cFront[2] * leftFactor, alpha).m_5752_();
        vc.m_252986_(m, x1, y0, z0).m_7421_(u0, v1).m_85950_(cBack[0] * leftFactor, cBack[1] * leftFactor, cBack[2] * leftFactor, alpha).m_5752_();
        vc.m_252986_(m, x1, y1, z0).m_7421_(u0, v0).m_85950_(cBack[0] * leftFactor, cBack[1] * leftFactor, cBack[2] * leftFactor, alpha).m_5752_();
    }

    private static float[] heatColor(float zPos) {
        // Maps z to a heat value passed to Mth.m_14036_ with bounds 0 and 1: z = -0.5 gives 0, z =
        // 0.25 gives 0.5, z = 1.0 gives 1. Each channel then goes to Mth.m_14179_ with its own
        // pair of ends.
        float heatValue = Mth.m_14036_((zPos + 0.5f) / 1.5f, 0.0f, 1.0f);
        return new float[] { Mth.m_14179_(heatValue, 0.2f, 1.0f), Mth.m_14179_(heatValue, 0.2f, 0.5f), Mth.m_14179_(heatValue, 0.2f, 0.1f) };
    }
}
