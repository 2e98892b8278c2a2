/*
 * Draws the same warp quad and wobbling disc as WormholeWarpHandler for each WormholeEntity at the
 * AFTER_PARTICLES stage, but does both inside a single loop. For each wormhole it issues its own
 * warp draw with the wormhole shader, then its own core draw with the core texture, reusing one
 * Tesselator. The framebuffer is copied once before the loop, so every warp quad samples the scene
 * without any of this frame's wormhole drawing. The core's vertex alpha follows the same eased
 * fade as its radius.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.ClientShaderRegistry;
import net.jalsanex.corewithstuff.entity.WormholeEntity;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WormholeEventRenderer {

    /**
     * Separate from WormholeWarpHandler's texture id; -1 means not yet generated.
     */
    private static int copiedScreenTex = -1;

    // Not subscribed: WormholeWarpHandler draws the wormholes at the same stage.
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.m_91087_();
        // Without a level or player there is nothing to draw, and the loops below read
        // mc.f_91073_.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        // 1. Exit if there are no Wormholes
        boolean hasWormholes = false;
        // Frames with no wormhole return before the copy and before any state change.
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof WormholeEntity) {
                hasWormholes = true;
                break;
            }
        }
        if (!hasWormholes) return;

        // 2. Copy the screen content to a texture
        if (copiedScreenTex == -1) {
            copiedScreenTex = TextureUtil.generateTextureId();
        }

        int texWidth = mc.m_91385_().f_83915_;
        int texHeight = mc.m_91385_().f_83916_;

        RenderSystem.bindTexture(copiedScreenTex);
        // Reallocates the texture at the size read from mc.m_91385_() on each call; GL_RGB keeps
        // no alpha channel.
        GL11.glCopyTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB, 0, 0, texWidth, texHeight, 0);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        // Clamping keeps coordinates outside 0..1 from wrapping to the opposite edge.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);

        // 3. Calculate Screen Details
        float screenWidth = (float) mc.m_91268_().m_85441_();
        float screenHeight = (float) mc.m_91268_().m_85442_();
        float aspectRatio = screenWidth / screenHeight;

        Camera camera = event.getCamera();
        double camX = camera.m_90583_().f_82479_;
        double camY = camera.m_90583_().f_82480_;
        double camZ = camera.m_90583_().f_82481_;

        PoseStack poseStack = event.getPoseStack();
        // One Tesselator serves both draws per wormhole; each begin must be matched by the end
        // call before the next begin.
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder builder = tesselator.m_85915_();

        // 4. Render Loop (Warp and Core)
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof WormholeEntity wormhole)) continue;

            poseStack.m_85836_();

            double x = Mth.m_14139_(event.getPartialTick(), wormhole.f_19790_, wormhole.m_20185_()) - camX;
            double y = Mth.m_14139_(event.getPartialTick(), wormhole.f_19791_, wormhole.m_20186_()) - camY;
            double z = Mth.m_14139_(event.getPartialTick(), wormhole.f_19792_, wormhole.m_20189_()) - camZ;
            // Camera-relative position raised by 1.5, matching the pose stack from the event.
            poseStack.m_85837_(x, y + 1.5, z);
            poseStack.m_252781_(mc.m_91290_().m_253208_());

            // --- ANIMATION LOGIC (Ease-In/Ease-Out) ---
            float ageInTicks = wormhole.f_19797_ + event.getPartialTick();
            float MAX_LIFESPAN = 400.0f; // 20 Seconds
            float animationProgress = 1.0f;

            // Fading depends on age alone: age 10 gives 0.5, age 390 gives (400-390)/20 = 0.5, and
            // ages of 400 and above clamp to 0.
            if (ageInTicks < 20.0f) {
                // Fade In (0 -> 1)
                animationProgress = ageInTicks / 20.0f;
            } else if (ageInTicks > MAX_LIFESPAN - 20.0f) {
                // Fade Out (1 -> 0)
                animationProgress = Math.max(0.0f, (MAX_LIFESPAN - ageInTicks) / 20.0f);
            }

            // Smooth Curve: t * t * (3 - 2t)
            animationProgress = animationProgress * animationProgress * (3.0f - 2.0f * animationProgress);
            // Truncates, so progress 0.5 gives alpha 127 rather than 128, and progress 1 gives
            // 255.
            int alpha = (int)(animationProgress * 255);
            // -------------------------------------

            // Warp Effect (Only if the shader is loaded)
            ShaderInstance wormholeShader = ClientShaderRegistry.getWormholeShader();
            // If the shader isn't loaded, only the warp is skipped and the core still draws.
            if (wormholeShader != null) {
                wormholeShader.m_173356_("AspectRatio").m_5985_(aspectRatio);
                if (wormholeShader.m_173356_("ScreenSize") != null) {
                    wormholeShader.m_173356_("ScreenSize").m_7971_(screenWidth, screenHeight);
                }

                RenderSystem.setShader(ClientShaderRegistry::getWormholeShader);
                RenderSystem.setShaderTexture(0, copiedScreenTex);
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(770, 771);
                RenderSystem.enableDepthTest();
                // Depth is tested but not written, so the translucent quad doesn't hide the core
                // drawn next.
                RenderSystem.depthMask(false);

                builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);

                Matrix4f matrixWarp = poseStack.m_85850_().m_252922_();
                float quadSize = 3.0f;
                float warpZ = 0.1f;

                builder.m_252986_(matrixWarp, -quadSize, -quadSize, warpZ).m_7421_(0, 0).m_5752_();
                builder.m_252986_(matrixWarp, -quadSize, quadSize, warpZ).m_7421_(0, 1).m_5752_();
                builder.m_252986_(matrixWarp, quadSize, quadSize, warpZ).m_7421_(1, 1).m_5752_();
                builder.m_252986_(matrixWarp, quadSize, -quadSize, warpZ).m_7421_(1, 0).m_5752_();

                // Draws this wormhole's warp quad at once, before the shader and texture are
                // switched for the core.
                tesselator.m_85914_();
            }

            // A scale of 6 in x and y turns a radius of 0.21 into about 1.26 blocks; the z shift
            // of -0.05 is unscaled.
            poseStack.m_85841_(6.0f, 6.0f, 1.0f);
            poseStack.m_252880_(0, 0, -0.05F);

            ResourceLocation devTexture = wormhole.getWormholeTexture();
            if (devTexture == null) {
                devTexture = new ResourceLocation("minecraft", "textures/environment/end_sky.png");
            }

            // Layer 2: Core (Alpha Texture)
            RenderSystem.setShader(GameRenderer::m_172814_);
            RenderSystem.setShaderTexture(0, devTexture);
            RenderSystem.enableBlend();
            // The default blend lets the per-vertex alpha fade the core in and out.
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(false);

            // In QUADS mode, four vertices per wedge with a repeated edge point turn each quad
            // into one triangle of the fan.
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);

            Matrix4f matrix = poseStack.m_85850_().m_252922_();

            // Game time scaled by 1920 sets the wobble speed.
            float shaderTime = RenderSystem.getShaderGameTime() * 24000.0f * 0.08f;
            float baseRadius = 0.225f * animationProgress;
            float zOffset = -0.01f;
            float coreOffset = 0.015f * animationProgress;
            int segments = 64;

            // 64 wedges of 5.625°; angle2 of the last wedge is 2π, so the ring closes.
            for (int i = 0; i < segments; i++) {
                float angle1 = (float) (i * 2 * Math.PI / segments);
                float angle2 = (float) ((i + 1) * 2 * Math.PI / segments);

                float wave1_a = (float) Math.sin(angle1 * 4.0 + shaderTime * 0.8) * 0.02f;
                float wave1_b = (float) Math.cos(angle1 * 7.0 - shaderTime) * 0.01f;
                // Half of a wave sum within ±0.03, so the radius at progress 1 is 0.21 ± 0.015.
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

                // CENTER VERTEX: Use calculated ALPHA
                builder.m_252986_(matrix, 0, 0, zOffset).m_6122_(255, 255, 255, alpha).m_7421_(uCenter, vCenter).m_5752_();
                // EDGE VERTICES: Use calculated ALPHA
                builder.m_252986_(matrix, x1, y1, zOffset).m_6122_(255, 255, 255, alpha).m_7421_(x1 + 0.5f, y1 + 0.5f).m_5752_();
                // UV is the disc position plus 0.5, so a radius of 0.21 samples about 0.29..0.71
                // of the texture.
                builder.m_252986_(matrix, x2, y2, zOffset).m_6122_(255, 255, 255, alpha).m_7421_(x2 + 0.5f, y2 + 0.5f).m_5752_();
                // REPEAT EDGE
                builder.m_252986_(matrix, x2, y2, zOffset).m_6122_(255, 255, 255, alpha).m_7421_(x2 + 0.5f, y2 + 0.5f).m_5752_();
            }

            // Ends the core draw for this wormhole.
            tesselator.m_85914_();
            // Restores depth writes and disables blending after each wormhole; the next iteration
            // sets its own state again.
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();

            poseStack.m_85849_();
        }
    }
}
