/*
 * Draws a textured cube around the camera at the AFTER_SKY stage, for any dimension that has a
 * skybox texture in PlanetManager's client or server map. It skips dimensions that use the core
 * skybox while the shader-based SpaceSkyRenderer is available. onRenderSky wraps every stage event
 * in a ClientRenderProfiler probe labelled "skybox". onRenderSkyTimed picks the texture, and
 * renderCustomSkybox changes render state, emits six textured quads, then sets that state back.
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
public class CoreSkyboxRenderer {

    @SubscribeEvent
    public static void onRenderSky(RenderLevelStageEvent event) {
        // The probe opens for every stage event, not just AFTER_SKY, so the early returns in
        // onRenderSkyTimed also add their small cost to the "skybox" bucket each frame.
        long profiled = ClientRenderProfiler.start();
        try {
            onRenderSkyTimed(event);
        } finally {
            // Running stop in finally closes the probe even if rendering throws; while the
            // profiler is off, start returned 0 and stop ignores it.
            ClientRenderProfiler.stop("skybox", profiled);
        }
    }

    // AFTER_SKY: the vanilla sky is drawn, the world not yet -- the backdrop goes here.
    private static void onRenderSkyTimed(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;

        Minecraft mc = Minecraft.m_91087_();
        // With this field null there is no dimension key to read, so nothing is drawn.
        if (mc.f_91073_ == null) return;

        ResourceLocation currentDim = mc.f_91073_.m_46472_().m_135782_();
        // The core-skybox flag only matters together with shader availability; if the shader is
        // missing, a core-skybox dimension falls through to the textured cube below.
        boolean useCoreSkybox = PlanetManager.usesCoreSkybox(currentDim);

        // The shader-based space sky handles this dimension; skip the textured cube.
        if (useCoreSkybox && net.jalsanex.corewithstuff.client.SpaceSkyRenderer.isShaderAvailable()) {
            return;
        }

        ResourceLocation worldSkybox = null;
        
        // The client map wins over the server map: a dimension listed in both uses its client
        // texture.
        if (PlanetManager.CLIENT_SKYBOXES.containsKey(currentDim)) {
            worldSkybox = PlanetManager.CLIENT_SKYBOXES.get(currentDim);
        } else if (PlanetManager.SERVER_SKYBOXES.containsKey(currentDim)) {
            worldSkybox = PlanetManager.SERVER_SKYBOXES.get(currentDim);
        }

        // A dimension in neither map draws nothing here and keeps the vanilla sky.
        if (worldSkybox != null) {
            renderCustomSkybox(event.getPoseStack(), worldSkybox);
        }
    }

    private static void renderCustomSkybox(PoseStack poseStack, ResourceLocation texture) {
        // With depth testing and depth writes off, the cube never hides terrain drawn later. With
        // culling off, its faces show from inside whatever their winding.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        
        RenderSystem.setShader(GameRenderer::m_172817_);
        // A white shader colour keeps the texture from being tinted by a colour left over from
        // earlier draws.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, texture);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder bufferbuilder = tesselator.m_85915_();
        
        poseStack.m_85836_();
        Matrix4f matrix4f = poseStack.m_85850_().m_252922_();
        
        // Corners sit at ±100 on each axis; since depth testing is off, this size only sets the
        // cube's extent, not what it covers.
        float size = 100.0F;
        
        // The texture is a 3x2 atlas: w, n, e faces in the upper row; s, top, bottom in the lower row.
        float uThird = 1.0F / 3.0F;
        float uTwoThirds = 2.0F / 3.0F;
        // Worked example: the north cell spans u 1/3 to 2/3 and v 0 to 0.5; the bottom cell spans
        // u 2/3 to 1 and v 0.5 to 1.
        float vHalf = 0.5F;

        float wU0 = 0.0F, wV0 = 0.0F, wU1 = uThird, wV1 = vHalf;
        float nU0 = uThird, nV0 = 0.0F, nU1 = uTwoThirds, nV1 = vHalf;
        float eU0 = uTwoThirds, eV0 = 0.0F, eU1 = 1.0F, eV1 = vHalf;
        float sU0 = 0.0F, sV0 = vHalf, sU1 = uThird, sV1 = 1.0F;
        float tU0 = uThird, tV0 = vHalf, tU1 = uTwoThirds, tV1 = 1.0F;
        float bU0 = uTwoThirds, bV0 = vHalf, bU1 = 1.0F, bV1 = 1.0F;

        // QUADS with a position-and-texture format means every four vertices make one face, 24
        // vertices in all.
        bufferbuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);

        // 1. -Z face
        bufferbuilder.m_252986_(matrix4f, -size, -size, -size).m_7421_(nU0, nV0).m_5752_();
        // Each face's first vertex gets the cell's (u0, v0) corner, and v grows toward the second
        // vertex.
        bufferbuilder.m_252986_(matrix4f, -size, size, -size).m_7421_(nU0, nV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, size, size, -size).m_7421_(nU1, nV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, size, -size, -size).m_7421_(nU1, nV0).m_5752_();

        // 2. +Z face
        bufferbuilder.m_252986_(matrix4f, size, -size, size).m_7421_(sU0, sV0).m_5752_();
        bufferbuilder.m_252986_(matrix4f, size, size, size).m_7421_(sU0, sV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, -size, size, size).m_7421_(sU1, sV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, -size, -size, size).m_7421_(sU1, sV0).m_5752_();

        // 3. -X face
        bufferbuilder.m_252986_(matrix4f, -size, -size, size).m_7421_(eU0, eV0).m_5752_();
        // The -X face samples the east cell and the +X face samples the west cell.
        bufferbuilder.m_252986_(matrix4f, -size, size, size).m_7421_(eU0, eV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, -size, size, -size).m_7421_(eU1, eV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, -size, -size, -size).m_7421_(eU1, eV0).m_5752_();

        // 4. +X face
        bufferbuilder.m_252986_(matrix4f, size, -size, -size).m_7421_(wU0, wV0).m_5752_();
        bufferbuilder.m_252986_(matrix4f, size, size, -size).m_7421_(wU0, wV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, size, size, size).m_7421_(wU1, wV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, size, -size, size).m_7421_(wU1, wV0).m_5752_();

        // 5. Top
        bufferbuilder.m_252986_(matrix4f, -size, size, -size).m_7421_(tU0, tV0).m_5752_();
        bufferbuilder.m_252986_(matrix4f, -size, size, size).m_7421_(tU0, tV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, size, size, size).m_7421_(tU1, tV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, size, size, -size).m_7421_(tU1, tV0).m_5752_();

        // 6. Bottom
        bufferbuilder.m_252986_(matrix4f, -size, -size, size).m_7421_(bU0, bV0).m_5752_();
        bufferbuilder.m_252986_(matrix4f, -size, -size, -size).m_7421_(bU0, bV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, size, -size, -size).m_7421_(bU1, bV1).m_5752_();
        bufferbuilder.m_252986_(matrix4f, size, -size, size).m_7421_(bU1, bV0).m_5752_();

        tesselator.m_85914_();
        poseStack.m_85849_();

        // These calls set fixed values rather than saved ones, so later drawing sees culling,
        // depth writes and depth testing on and blending off.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }
}
