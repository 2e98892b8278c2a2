/*
 * Draws a dimension's custom sky as a cube of six textured faces, all cut from one 3 by 2 texture
 * sheet. onRenderSky acts only at the after-sky stage with a level loaded. It looks the current
 * dimension up in PlanetManager's client map, then in its server map, and passes the first texture
 * found, with the event's pose stack, to renderCustomSkybox. That method sets render state, emits
 * four vertices per face, and then resets culling, depth and blending.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.common.PlanetManager;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class SkyboxRenderer {

    // Not subscribed: CoreSkyboxRenderer draws the skybox at the same stage, and leaves it to the
    // shader sky where that is on.
    public static void onRenderSky(RenderLevelStageEvent event) {
        // The event fires for other stages as well, and returning early keeps the cube to a single
        // draw per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        ResourceLocation currentDim = mc.f_91073_.m_46472_().m_135782_();
        ResourceLocation skyTexture = null;

        // Hem Client hem de Server önbelleğinden doğru haritayı buluyoruz
        if (PlanetManager.CLIENT_SKYBOXES.containsKey(currentDim)) {
            // The client map is checked first, so its entry wins when both maps hold the same
            // dimension.
            skyTexture = PlanetManager.CLIENT_SKYBOXES.get(currentDim);
        } else if (PlanetManager.SERVER_SKYBOXES.containsKey(currentDim)) {
            skyTexture = PlanetManager.SERVER_SKYBOXES.get(currentDim);
        }

        // A dimension found in neither map leaves skyTexture null, and nothing is drawn.
        if (skyTexture != null) {
            renderCustomSkybox(event.getPoseStack(), skyTexture);
        }
    }

    private static void renderCustomSkybox(PoseStack poseStack, ResourceLocation texture) {
        // With depth testing and depth writes off, the box at 100 units out draws over what is
        // already there and leaves no depth behind. With culling off, every face shows whichever
        // way its vertices wind.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, texture);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder bufferbuilder = tesselator.m_85915_();
        // The matrix is read once here and applied to all 24 vertices.
        poseStack.m_85836_();
        Matrix4f matrix4f = poseStack.m_85850_().m_252922_();

        // This is half the edge length, so the corners lie at plus or minus 100 on each axis.
        float size = 100.0F;

        // --- 3x2 SPRITE SHEET YAMA KOORDİNATLARI ---
        float uThird = 1.0f / 3.0f;       // 0.333...
        // Each tile is a third of the sheet wide and half of it tall; for example, the middle
        // column spans u from 1/3 to 2/3.
        float uTwoThirds = 2.0f / 3.0f;   // 0.666...
        float vHalf = 0.5f;               // 0.500...

        // 1 ÜST SIRA (BACK, LEFT, RIGHT)
        float wU0 = 0.0f, wV0 = 0.0f,   wU1 = uThird, wV1 = vHalf;             // Left (0, 0) - (1, 0.5)
        float nU0 = uThird, nV0 = 0.0f, nU1 = uTwoThirds, nV1 = vHalf;         // Back (1, 0) - (2, 0.5)
        float eU0 = uTwoThirds, eV0 = 0.0f, eU1 = 1.0f, eV1 = vHalf;           // Right (2, 0) - (3, 0.5)
        
        // 2 ALT SIRA (TOP, BOTTOM, FRONT)
        float sU0 = 0.0f, sV0 = vHalf,  sU1 = uThird, sV1 = 1.0f;              // Front (0, 0.5) - (1, 1)
        float tU0 = uThird, tV0 = vHalf, tU1 = uTwoThirds, tV1 = 1.0f;         // Top (1, 0.5) - (2, 1)
        float bU0 = uTwoThirds, bV0 = vHalf, bU1 = 1.0f, bV1 = 1.0f;           // Bottom (2, 0.5) - (3, 1)

        // Quads mode takes vertices in groups of four, so each face below must keep exactly four
        // vertices in order around its edge. All six faces share this one buffer and the state set
        // above.
        bufferbuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);

        // Arka Yüz (Back)
        bufferbuilder.m_252986_(matrix4f, -size, -size, -size).m_7421_(nU0, nV0).m_5752_();
        // On the four side faces, corners at y = -100 take a tile's V0 and corners at y = +100
        // take its V1.
        bufferbuilder.m_252986_(matrix4f, -size,  size, -size).m_7421_(nU0, nV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f,  size,  size, -size).m_7421_(nU1, nV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f,  size, -size, -size).m_7421_(nU1, nV0).m_5752_();

        // Ön Yüz (Front)
        bufferbuilder.m_252986_(matrix4f,  size, -size,  size).m_7421_(sU0, sV0).m_5752_();
        bufferbuilder.m_252986_(matrix4f,  size,  size,  size).m_7421_(sU0, sV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, -size,  size,  size).m_7421_(sU1, sV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, -size, -size,  size).m_7421_(sU1, sV0).m_5752_();

        // Sol Yüz (Left)
        bufferbuilder.m_252986_(matrix4f, -size, -size,  size).m_7421_(eU0, eV0).m_5752_();
        bufferbuilder.m_252986_(matrix4f, -size,  size,  size).m_7421_(eU0, eV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, -size,  size, -size).m_7421_(eU1, eV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, -size, -size, -size).m_7421_(eU1, eV0).m_5752_();

        // Sağ Yüz (Right)
        bufferbuilder.m_252986_(matrix4f,  size, -size, -size).m_7421_(wU0, wV0).m_5752_();
        bufferbuilder.m_252986_(matrix4f,  size,  size, -size).m_7421_(wU0, wV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f,  size,  size,  size).m_7421_(wU1, wV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f,  size, -size,  size).m_7421_(wU1, wV0).m_5752_();

        // Üst Yüz (Top)
        bufferbuilder.m_252986_(matrix4f, -size,  size, -size).m_7421_(tU0, tV0).m_5752_();
        // On the top face, V0 sits at z = -100 and V1 at z = +100; the bottom face below runs the
        // other way.
        bufferbuilder.m_252986_(matrix4f, -size,  size,  size).m_7421_(tU0, tV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f,  size,  size,  size).m_7421_(tU1, tV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f,  size,  size, -size).m_7421_(tU1, tV0).m_5752_();

        // Alt Yüz (Bottom)
        bufferbuilder.m_252986_(matrix4f, -size, -size,  size).m_7421_(bU0, bV0).m_5752_();
        bufferbuilder.m_252986_(matrix4f, -size, -size, -size).m_7421_(bU0, bV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f,  size, -size, -size).m_7421_(bU1, bV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f,  size, -size,  size).m_7421_(bU1, bV0).m_5752_();

        tesselator.m_85914_();
        poseStack.m_85849_();

        // These calls leave culling, depth testing and depth writes on and blending off, whatever
        // those settings were before the draw.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }
}
