/*
 * Draws every WormholeEntity in two passes after particles are rendered. First the current frame
 * is copied into a texture, and each wormhole gets a quad drawn with the wormhole shader sampling
 * that copy. Then each wormhole gets a textured circular core whose radius grows and shrinks with
 * the entity's age. Both passes compute the same camera-relative position and rotation for each
 * wormhole, and the copied texture id is kept across frames in a static field. The first pass
 * resets its blend and depth-mask changes before the second pass, whose geometry goes into a
 * shared buffer source followed by a single m_109911_ call after the loop.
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
     * Texture id holding the copied frame. The value -1 means none has been generated yet, so the
     * first frame that finds a wormhole creates it, and later frames reuse and overwrite the same
     * id.
     */
    private static int copiedScreenTex = -1;

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // The event fires once for each render stage, so the work is limited to AFTER_PARTICLES.
        // Without this the frame would be copied and the wormholes drawn several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.m_91087_();
        // Both fields must be set, since f_91073_ is iterated by all three entity loops below.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        // --- PERFORMANCE OPTIMIZATION ---
        boolean hasWormholes = false;
        // Scanning first lets frames without any wormhole skip the texture allocation and the
        // full-frame copy.
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e instanceof WormholeEntity) { hasWormholes = true; break; }
        }
        if (!hasWormholes) return;

        if (copiedScreenTex == -1) {
            copiedScreenTex = TextureUtil.generateTextureId();
        }

        // The size of the copied region comes from m_91385_, while the aspect ratio below uses the
        // size reported by m_91268_.
        int texWidth = mc.m_91385_().f_83915_;
        int texHeight = mc.m_91385_().f_83916_;

        // Ekranı kopyala
        RenderSystem.bindTexture(copiedScreenTex);
        // Copies a texWidth by texHeight block from the lower-left corner of the current read
        // framebuffer into the bound texture as RGB, reallocating its storage each frame so a size
        // change is picked up. Linear filtering and edge clamping follow, so shader lookups near
        // the border do not wrap to the opposite side of the screen.
        GL11.glCopyTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB, 0, 0, texWidth, texHeight, 0);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);

        // =========================================================================
        // PASS 1: BOZULMA DALGALARI
        // =========================================================================
        float screenWidth = (float) mc.m_91268_().m_85441_();
        float screenHeight = (float) mc.m_91268_().m_85442_();
        // For example, 1920 / 1080 gives about 1.78.
        float aspectRatio = screenWidth / screenHeight;

        Camera camera = event.getCamera();
        // The camera position is subtracted from each wormhole's position below, so every
        // translation is relative to the camera.
        double camX = camera.m_90583_().f_82479_, camY = camera.m_90583_().f_82480_, camZ = camera.m_90583_().f_82481_;
        PoseStack poseStack = event.getPoseStack();

        // ClientShaderRegistry üzerinden shader'ı al
        ShaderInstance wormholeShader = ClientShaderRegistry.getWormholeShader();

        // Pass one runs only when the registry returns a shader, but pass two below runs either
        // way.
        if (wormholeShader != null) {
            wormholeShader.m_173348_("AspectRatio").m_5985_(aspectRatio);
            // ScreenSize and WormholeScale are looked up with a null check, so a shader without
            // those uniforms still draws.
            if (wormholeShader.m_173348_("ScreenSize") != null) {
                wormholeShader.m_173348_("ScreenSize").m_7971_(screenWidth, screenHeight);
            }

            // Custom shader yönlendirmesi
            RenderSystem.setShader(ClientShaderRegistry::getWormholeShader);
            
            // Texture unit 0 receives the frame copied above, which is what the shader samples.
            RenderSystem.setShaderTexture(0, copiedScreenTex);
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            // Depth testing keeps the quad hidden behind nearer geometry. Turning off depth writes
            // stops the quad from hiding anything drawn after it, including the core. The blend
            // state and depth mask are reset after the loop.
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(false);

            Tesselator tesselator = Tesselator.m_85913_();
            BufferBuilder buffer = tesselator.m_85915_();

            for (Entity entity : mc.f_91073_.m_104735_()) {
                if (entity instanceof WormholeEntity wormhole) {
                    // Clamping keeps the size positive, so a zero or negative size still gives a
                    // tiny quad with half-width 0.003 instead of a collapsed or mirrored one.
                    float scale = Math.max(0.001f, wormhole.getWormholeSize());

                    // The uniform is set before this wormhole's buffer is begun, and the buffer is
                    // ended inside the loop, so each wormhole is drawn with its own scale rather
                    // than the last one's.
                    if (wormholeShader.m_173348_("WormholeScale") != null) {
                        wormholeShader.m_173348_("WormholeScale").m_5985_(scale);
                    }

                    buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);

                    poseStack.m_85836_();

                    double x = Mth.m_14139_(event.getPartialTick(), wormhole.f_19790_, wormhole.m_20185_()) - camX;
                    double y = Mth.m_14139_(event.getPartialTick(), wormhole.f_19791_, wormhole.m_20186_()) - camY;
                    double z = Mth.m_14139_(event.getPartialTick(), wormhole.f_19792_, wormhole.m_20189_()) - camZ;

                    // Raises the center 1.5 blocks per unit of scale above the entity's position,
                    // then applies the rotation from m_253208_, so the quad lies in that rotated
                    // plane.
                    poseStack.m_85837_(x, y + (1.5f * scale), z);
                    poseStack.m_252781_(mc.m_91290_().m_253208_());

                    // Half-width of the quad. At scale 1 the corners sit at ±3, giving a 6 by 6
                    // square with UVs running from 0 to 1 across it. The 0.1 z offset separates it
                    // from the core, which sits at -0.06.
                    float finalScale = 3.0f * scale;
                    Matrix4f matrixWarp = poseStack.m_85850_().m_252922_();
                    float zOffsetWarp = 0.1f;

                    buffer.m_252986_(matrixWarp, -finalScale, -finalScale, zOffsetWarp).m_7421_(0, 0).m_5752_();
                    buffer.m_252986_(matrixWarp, -finalScale,  finalScale, zOffsetWarp).m_7421_(0, 1).m_5752_();
                    buffer.m_252986_(matrixWarp,  finalScale,  finalScale, zOffsetWarp).m_7421_(1, 1).m_5752_();
                    buffer.m_252986_(matrixWarp,  finalScale, -finalScale, zOffsetWarp).m_7421_(1, 0).m_5752_();

                    // Pairs with the call before the translation, so one wormhole's transforms do
                    // not carry into the next.
                    poseStack.m_85849_();

                    tesselator.m_85914_();
                }
            }
            // Only blending and depth writes are reset here; depth testing stays enabled.
            RenderSystem.disableBlend();
            RenderSystem.depthMask(true);
        }

        // =========================================================================
        // PASS 2: PARLAYAN ÇEKİRDEK (CORE) - Vanilla RenderType metoduyla
        // =========================================================================
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        // Repeats the same position and rotation math as pass one, so the core is centered on the
        // warp quad.
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof WormholeEntity wormhole) {
                float scale = Math.max(0.001f, wormhole.getWormholeSize());

                poseStack.m_85836_();
                double x = Mth.m_14139_(event.getPartialTick(), wormhole.f_19790_, wormhole.m_20185_()) - camX;
                double y = Mth.m_14139_(event.getPartialTick(), wormhole.f_19791_, wormhole.m_20186_()) - camY;
                double z = Mth.m_14139_(event.getPartialTick(), wormhole.f_19792_, wormhole.m_20189_()) - camZ;

                poseStack.m_85837_(x, y + (1.5f * scale), z);
                poseStack.m_252781_(mc.m_91290_().m_253208_());

                // --- ANIMASYON MANTIĞI (SMOOTHSTEP) ---
                float age = wormhole.f_19797_ + event.getPartialTick();
                // A 400-tick lifespan for temporary wormholes, whose last 20 ticks drive the
                // closing ramp.
                float MAX_LIFESPAN = 20 * 20;
                float animationProgress = 1.0f;

                // Progress rises linearly from 0 to 1 over the first 20 ticks for every wormhole.
                // A temporary wormhole then holds 1 until tick 380 and falls back to 0 at tick
                // 400. For example, age 390 gives 0.5, and any age past 400 clamps to 0.
                if (wormhole.isPermanent) {
                    if (age < 20) {
                        animationProgress = age / 20.0f;
                    } else {
                        animationProgress = 1.0f;
                    }
                } else {
                    if (age < 20) {
                        animationProgress = age / 20.0f;
                    } else if (age > MAX_LIFESPAN - 20) {
                        animationProgress = Math.max(0.0f, (MAX_LIFESPAN - age) / 20.0f);
                    }
                }
                // Smoothstep p²(3 − 2p) eases both ends. For example, p = 0.25 becomes 0.15625, p
                // = 0.5 stays 0.5, and 0 and 1 map to themselves.
                animationProgress = animationProgress * animationProgress * (3.0f - (2.0f * animationProgress));

                // Scales x and y by 6 × scale while z stays at 1. At full progress the 0.225
                // radius therefore becomes 1.35 blocks at scale 1. The -0.05 shift plus the -0.01
                // vertex offset place the core at z -0.06 in the rotated space.
                poseStack.m_85841_(6.0f * scale, 6.0f * scale, 1.0f);
                poseStack.m_252880_(0.0f, 0.0f, -0.05f);

                ResourceLocation devTexture = wormhole.getWormholeTexture();
                // Falls back to the end sky texture when the entity returns null.
                if (devTexture == null) {
                    devTexture = new ResourceLocation("minecraft", "textures/environment/end_sky.png");
                }

                Matrix4f matrix = poseStack.m_85850_().m_252922_();
                // The identity normal matrix, the up-facing normal, the overlay value and
                // MAX_LIGHT are written unchanged to every core vertex.
                Matrix3f fixedNormal = new Matrix3f().identity();
                int overlay = OverlayTexture.f_118083_;
                int MAX_LIGHT = 15728880;

                // The render type is picked per wormhole from its texture, and the vertices go to
                // the shared bufferSource instead of the tesselator used in pass one.
                RenderType standardRenderType = RenderType.m_234338_(devTexture);
                VertexConsumer coreBuilder = bufferSource.m_6299_(standardRenderType);

                float baseRadius = 0.225f * animationProgress;
                float zOffsetCore = -0.01f;
                int segments = 64;

                // Builds a disc of 64 wedges. Each step emits the center, the point at angle1 and
                // then the point at angle2 twice, so every wedge supplies four vertices with the
                // last two at the same position.
                for (int i = 0; i < segments; i++) {
                    float angle1 = (float) (i * 2 * Math.PI / segments);
                    float angle2 = (float) ((i + 1) * 2 * Math.PI / segments);

                    float x1 = (float) Math.cos(angle1) * baseRadius;
                    float y1 = (float) Math.sin(angle1) * baseRadius;
                    float x2 = (float) Math.cos(angle2) * baseRadius;
                    float y2 = (float) Math.sin(angle2) * baseRadius;

                    float uCenter = 0.5f;
                    float vCenter = 0.5f;
                    // Maps the unit circle into the 0..1 texture square around 0.5, 0.5. For
                    // example, angle 0 gives u 1 and v 0.5, while angle π/2 gives u 0.5 and v 1.
                    float u1 = (float) (Math.cos(angle1) * 0.5f) + 0.5f;
                    float v1 = (float) (Math.sin(angle1) * 0.5f) + 0.5f;
                    float u2 = (float) (Math.cos(angle2) * 0.5f) + 0.5f;
                    float v2 = (float) (Math.sin(angle2) * 0.5f) + 0.5f;

                    coreBuilder.m_252986_(matrix, 0.0f, 0.0f, zOffsetCore).m_6122_(255, 255, 255, 255).m_7421_(uCenter, vCenter).m_86008_(overlay).m_85969_(MAX_LIGHT).m_252939_(fixedNormal, 0.0f, 1.0f, 0.0f).m_5752_();
                    coreBuilder.m_252986_(matrix, x1, y1, zOffsetCore).m_6122_(255, 255, 255, 255).m_7421_(u1, v1).m_86008_(overlay).m_85969_(MAX_LIGHT).m_252939_(fixedNormal, 0.0f, 1.0f, 0.0f).m_5752_();
                    coreBuilder.m_252986_(matrix, x2, y2, zOffsetCore).m_6122_(255, 255, 255, 255).m_7421_(u2, v2).m_86008_(overlay).m_85969_(MAX_LIGHT).m_252939_(fixedNormal, 0.0f, 1.0f, 0.0f).m_5752_();
                    coreBuilder.m_252986_(matrix, x2, y2, zOffsetCore).m_6122_(255, 255, 255, 255).m_7421_(u2, v2).m_86008_(overlay).m_85969_(MAX_LIGHT).m_252939_(fixedNormal, 0.0f, 1.0f, 0.0f).m_5752_();
                }

                poseStack.m_85849_();
            }
        }

        // A single call after the loop, once every wormhole's core has been written to
        // bufferSource.
        bufferSource.m_109911_();
    }
}
