/*
 * Draws a distortion quad and an animated disc for each WormholeEntity in the client world, at the
 * AFTER_PARTICLES level stage. When at least one wormhole exists, it copies the current
 * framebuffer into the static texture copiedScreenTex. It then makes two passes over the entities.
 * The first batches one 6x6 quad per wormhole, drawn with the wormhole shader sampling that copy,
 * so the copy must come first. The second queues a 64-segment wobbling disc per wormhole into a
 * shared buffer source. Both passes place each wormhole 1.5 above its position, relative to the
 * camera.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.ClientShaderRegistry;
import net.jalsanex.corewithstuff.entity.WormholeEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WormholeWarpHandler {

    /**
     * GL texture id reused across frames; -1 marks "not generated yet", and each frame's copy
     * overwrites its contents.
     */
    private static int copiedScreenTex = -1;

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // The event fires once for each of several stages per frame, so handling more than one
        // would copy and draw more than once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        // Check if there are any wormholes
        boolean hasWormholes = false;
        // Pre-scan so that frames with no wormholes skip the framebuffer copy and every GL state
        // change below.
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof WormholeEntity) {
                hasWormholes = true;
                break;
            }
        }
        if (!hasWormholes) return;

        // Copy Screen
        if (copiedScreenTex == -1) {
            copiedScreenTex = TextureUtil.generateTextureId();
        }

        int texWidth = mc.m_91385_().f_83915_;
        int texHeight = mc.m_91385_().f_83916_;

        RenderSystem.bindTexture(copiedScreenTex);
        // Copies the bound framebuffer from origin (0,0) at the size read from mc.m_91385_() and
        // reallocates storage each frame, so a size change is picked up; GL_RGB drops alpha.
        GL11.glCopyTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB, 0, 0, texWidth, texHeight, 0);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        // Clamping stops coordinates outside 0..1 from wrapping to the opposite screen edge.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);

        // --- WARP CALCULATION ---
        float screenWidth = (float) mc.m_91268_().m_85441_();
        float screenHeight = (float) mc.m_91268_().m_85442_();
        // For example, a 1920x1080 window gives about 1.778.
        float aspectRatio = screenWidth / screenHeight;

        Camera camera = event.getCamera();
        double camX = camera.m_90583_().f_82479_;
        double camY = camera.m_90583_().f_82480_;
        double camZ = camera.m_90583_().f_82481_;

        PoseStack poseStack = event.getPoseStack();

        // --- PASS 1: DRAW WARP QUAD (Batched) ---
        ShaderInstance wormholeShader = ClientShaderRegistry.getWormholeShader();
        // Without the shader only this warp pass is skipped; cores are still drawn in pass 2.
        if (wormholeShader != null) {
            wormholeShader.m_173356_("AspectRatio").m_5985_(aspectRatio);
            // ScreenSize is optional, so it is set only when the shader declares it.
            if (wormholeShader.m_173356_("ScreenSize") != null) {
                wormholeShader.m_173356_("ScreenSize").m_7971_(screenWidth, screenHeight);
            }

            RenderSystem.setShader(ClientShaderRegistry::getWormholeShader);
            RenderSystem.setShaderTexture(0, copiedScreenTex);
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(770, 771);
            RenderSystem.enableDepthTest();
            // Depth testing stays on so nearer geometry hides the quad, while depth writes are off
            // so the translucent quad doesn't hide what is drawn later; both settings are restored
            // after the batch.
            RenderSystem.depthMask(false);

            Tesselator tesselator = Tesselator.m_85913_();
            BufferBuilder builder = tesselator.m_85915_();
            // One buffer collects every wormhole's quad, and the single call after the loop draws
            // them all.
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);

            for (Entity entity : mc.f_91073_.m_104735_()) {
                if (!(entity instanceof WormholeEntity wormhole)) continue;

                poseStack.m_85836_();

                // Subtracting the camera position gives camera-relative coordinates, which the
                // event's pose stack expects; the partial tick keeps motion smooth between ticks.
                double x = Mth.m_14139_(event.getPartialTick(), wormhole.f_19790_, wormhole.m_20185_()) - camX;
                double y = Mth.m_14139_(event.getPartialTick(), wormhole.f_19791_, wormhole.m_20186_()) - camY;
                double z = Mth.m_14139_(event.getPartialTick(), wormhole.f_19792_, wormhole.m_20189_()) - camZ;
                poseStack.m_85837_(x, y + 1.5, z);
                poseStack.m_252781_(mc.m_91290_().m_253208_());

                Matrix4f matrixWarp = poseStack.m_85850_().m_252922_();
                // Corners at ±3 with UVs 0..1 span the quad; z 0.1 keeps it on a different plane
                // from the core, which ends up at -0.06.
                float quadSize = 3.0f;
                float warpZ = 0.1f;

                builder.m_252986_(matrixWarp, -quadSize, -quadSize, warpZ).m_7421_(0, 0).m_5752_();
                builder.m_252986_(matrixWarp, -quadSize, quadSize, warpZ).m_7421_(0, 1).m_5752_();
                builder.m_252986_(matrixWarp, quadSize, quadSize, warpZ).m_7421_(1, 1).m_5752_();
                builder.m_252986_(matrixWarp, quadSize, -quadSize, warpZ).m_7421_(1, 0).m_5752_();

                poseStack.m_85849_();
            }

            // Must run before blending and depth writes are reset, or the batch would draw with
            // the restored state.
            tesselator.m_85914_();

            RenderSystem.disableBlend();
            RenderSystem.depthMask(true);
        }

        // --- PASS 2: DRAW CORE (Batched) ---

        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof WormholeEntity wormhole)) continue;

            poseStack.m_85836_();

            double x = Mth.m_14139_(event.getPartialTick(), wormhole.f_19790_, wormhole.m_20185_()) - camX;
            double y = Mth.m_14139_(event.getPartialTick(), wormhole.f_19791_, wormhole.m_20186_()) - camY;
            double z = Mth.m_14139_(event.getPartialTick(), wormhole.f_19792_, wormhole.m_20189_()) - camZ;

            poseStack.m_85837_(x, y + 1.5, z);
            poseStack.m_252781_(mc.m_91290_().m_253208_());

            // Animation Calculations
            float ageInTicks = wormhole.f_19797_ + event.getPartialTick();
            float MAX_LIFESPAN = 400.0f; // 20 Seconds
            float animationProgress = 1.0f;

            // Permanent wormholes only fade in. Others fade in, then fade out after tick 380: age
            // 390 gives (400-390)/20 = 0.5, and from age 400 on the max clamps it to 0. Between 20
            // and 380 the progress stays at 1.
            if (wormhole.isPermanent) {
                if (ageInTicks < 20.0f) animationProgress = ageInTicks / 20.0f;
                else animationProgress = 1.0f;
            } else {
                if (ageInTicks < 20.0f) animationProgress = ageInTicks / 20.0f;
                else if (ageInTicks > MAX_LIFESPAN - 20.0f) animationProgress = Math.max(0.0f, (MAX_LIFESPAN - ageInTicks) / 20.0f);
            }
            // Smoothstep eases both ends: 0.25 becomes 0.0625*2.5 = 0.156, while 0.5 stays 0.5.
            animationProgress = animationProgress * animationProgress * (3.0f - 2.0f * animationProgress);

            // Scaling x and y by 6 turns a disc radius of 0.21 into about 1.26 blocks; z isn't
            // scaled, so the -0.05 shift stays -0.05.
            poseStack.m_85841_(6.0f, 6.0f, 1.0f);
            poseStack.m_252880_(0, 0, -0.05F);

            ResourceLocation devTexture = wormhole.getWormholeTexture();
            // Fallback used when the wormhole supplies no texture of its own.
            if (devTexture == null) {
                devTexture = new ResourceLocation("minecraft", "textures/environment/end_sky.png");
            }

            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            Matrix3f fixedNormal = new Matrix3f().identity();
            int overlay = OverlayTexture.f_118083_;
            int MAX_LIGHT = 0xF000F0;

            RenderType standardRenderType = RenderType.m_234338_(devTexture);
            VertexConsumer coreBuilder = bufferSource.m_6299_(standardRenderType);

            // Wobbling core disc
            float shaderTime = RenderSystem.getShaderGameTime() * 24000.0f * 0.08f;
            float baseRadius = 0.225f * animationProgress;
            float zOffset = -0.01f;
            float coreOffset = 0.015f * animationProgress;
            int segments = 64;

            // 64 wedges of 5.625° each; the last wedge's angle2 is 2π, which meets the first
            // wedge's angle1, so the rim closes.
            for (int i = 0; i < segments; i++) {
                float angle1 = (float) (i * 2 * Math.PI / segments);
                float angle2 = (float) ((i + 1) * 2 * Math.PI / segments);

                float wave1_a = (float) Math.sin(angle1 * 4.0 + shaderTime * 0.8) * 0.02f;
                float wave1_b = (float) Math.cos(angle1 * 7.0 - shaderTime) * 0.01f;
                // The two waves sum to at most ±0.03 and are halved. At progress 1 the radius is
                // 0.21 ± 0.015, and at progress 0 only the wave term is left.
                float r1 = baseRadius + (wave1_a + wave1_b) * 0.5f - coreOffset;

                float wave2_a = (float) Math.sin(angle2 * 4.0 + shaderTime * 0.8) * 0.02f;
                float wave2_b = (float) Math.cos(angle2 * 7.0 - shaderTime) * 0.01f;
                float r2 = baseRadius + (wave2_a + wave2_b) * 0.5f - coreOffset;

                float x1 = (float) Math.cos(angle1) * r1;
                float y1 = (float) Math.sin(angle1) * r1;
                float x2 = (float) Math.cos(angle2) * r2;
                float y2 = (float) Math.sin(angle2) * r2;

                float uCenter = 0.5f;
                float vCenter = 0.5f;
                // Shifting disc coordinates by 0.5 centres the texture; a radius of 0.21 samples
                // roughly 0.29..0.71.
                float u1 = x1 + 0.5f;
                float v1 = y1 + 0.5f;
                float u2 = x2 + 0.5f;
                float v2 = y2 + 0.5f;

                coreBuilder.m_252986_(matrix, 0, 0, zOffset).m_6122_(255, 255, 255, 255).m_7421_(uCenter, vCenter).m_86008_(overlay).m_85969_(MAX_LIGHT).m_252939_(fixedNormal, 0, 1, 0).m_5752_();
                coreBuilder.m_252986_(matrix, x1, y1, zOffset).m_6122_(255, 255, 255, 255).m_7421_(u1, v1).m_86008_(overlay).m_85969_(MAX_LIGHT).m_252939_(fixedNormal, 0, 1, 0).m_5752_();
                coreBuilder.m_252986_(matrix, x2, y2, zOffset).m_6122_(255, 255, 255, 255).m_7421_(u2, v2).m_86008_(overlay).m_85969_(MAX_LIGHT).m_252939_(fixedNormal, 0, 1, 0).m_5752_();
                // Each wedge emits four vertices, the last repeating the third edge point, so one
                // fan triangle fills a four-vertex primitive.
                coreBuilder.m_252986_(matrix, x2, y2, zOffset).m_6122_(255, 255, 255, 255).m_7421_(u2, v2).m_86008_(overlay).m_85969_(MAX_LIGHT).m_252939_(fixedNormal, 0, 1, 0).m_5752_();
            }

            poseStack.m_85849_();
        }
        // Called once after the loop, when every core has been queued into bufferSource.
        bufferSource.m_109911_();
    }
}
