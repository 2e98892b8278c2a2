/*
 * Draws a shader-generated star and nebula background at the AFTER_SKY stage, only in dimensions
 * that PlanetManager marks as using the core skybox. SpaceShaderRegistry supplies the shader
 * through installShader. Each frame, the handler fills uniforms from the inverted projection and
 * view matrices, a wrapped world time, the camera position, the window size and per-dimension
 * SkySettings. It then draws one oversized triangle with depth and culling off and restores that
 * state afterwards. The matrix fields are shared scratch storage that each frame overwrites.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.SkySettings;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Renders the star background as a fullscreen fragment shader, so the starfield
 * and nebulas come from the shader rather than from per-star vertices.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SpaceSkyRenderer {

    private static final ResourceKey<Level> SPACE_DIMENSION = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation("corewithstuff", "space"));
    /**
     * Scratch matrices reused every frame; set() overwrites them before invert(), so nothing
     * carries over between frames.
     */
    private static final Matrix4f INVERSE_PROJECTION = new Matrix4f();
    private static final Matrix4f INVERSE_VIEW = new Matrix4f();
    private static final Matrix4f SKY_ROTATION = new Matrix4f();

    /**
     * Null until the registration callback runs; every uniform setter dereferences it, so
     * renderSpaceSkyTimed checks it first.
     */
    private static ShaderInstance spaceShader;

    private SpaceSkyRenderer() {}

    public static void installShader(ShaderInstance shader) {
        spaceShader = shader;
    }

    /** True when the space sky shader is compiled and ready. */
    public static boolean isShaderAvailable() {
        return spaceShader != null;
    }

    @SubscribeEvent
    public static void renderSpaceSky(RenderLevelStageEvent event) {
        // The finally block records the elapsed time even when rendering throws or returns early.
        long profilerStart = ClientRenderProfiler.start();
        try {
            renderSpaceSkyTimed(event);
        } finally {
            ClientRenderProfiler.stop("space sky", profilerStart);
        }
    }

    private static void renderSpaceSkyTimed(RenderLevelStageEvent event) {
        // The handler is called for every render stage; returning on all but AFTER_SKY limits
        // drawing to that one stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || spaceShader == null) return;

        // Only dimensions that use the core skybox get the shader sky.
        ResourceLocation currentDim = mc.f_91073_.m_46472_().m_135782_();
        final boolean useCoreSkybox = PlanetManager.usesCoreSkybox(currentDim);
        if (!useCoreSkybox) return;

        // The inverse view comes from the pose stack, then is turned into the
        // sky frame of the current dimension when one exists.
        Matrix4f projection = INVERSE_PROJECTION.set(event.getProjectionMatrix()).invert();
        Matrix4f view = INVERSE_VIEW.set(event.getPoseStack().m_85850_().m_252922_()).invert();
        // Wrapping keeps the float time small: 1,200,000 ticks is 60,000 seconds. For example,
        // tick 1,200,010 with partial tick 0.5 gives (10 + 0.5) / 20 = 0.525 seconds.
        long rawTime = Math.floorMod(mc.f_91073_.m_46467_(), 1_200_000L);
        float time = (rawTime + event.getPartialTick()) / 20.0F;
        Vec3 camera = event.getCamera().m_90583_();
        // skyView receives the unwrapped time, unlike the Time uniform.
        Quaternionf universe = WorldPlanetRenderer
                .skyView(currentDim, camera, mc.f_91073_.m_46467_() + event.getPartialTick()).frame;
        if (universe != null) {
            // Copying before invert() leaves the frame returned by skyView unchanged, since invert
            // mutates in place.
            SKY_ROTATION.rotation(new Quaternionf(universe).invert());
            // The product SKY_ROTATION * view is written back into view (INVERSE_VIEW), which is
            // the matrix uploaded as InvViewMat.
            SKY_ROTATION.mul(view, view);
        }
        setMatrix("InvProjectionMat", projection);
        setMatrix("InvViewMat", view);
        setFloat("Time", time);
        setVec3("CameraPosition", (float) camera.f_82479_, (float) camera.f_82480_, (float) camera.f_82481_);
        setVec2("Resolution", mc.m_91268_().m_85441_(), mc.m_91268_().m_85442_());

        // Per-system sky settings for stars, tints and nebulas.
        ResourceLocation dimension = mc.f_91073_ == null ? null : mc.f_91073_.m_46472_().m_135782_();
        SkySettings sky = SkySettings.forDimension(dimension);
        // NebulaStrength is a fixed constant rather than a SkySettings value.
        setFloat("NebulaStrength", 1.4f);
        setFloat("StarIntensity", sky.starIntensity);
        setFloat("StarDensity", sky.starDensity);
        setTint("DeepTint", sky.deepTint);
        setTint("BandColdTint", sky.bandColdTint);
        setTint("BandWarmTint", sky.bandWarmTint);
        setFloat("BandStrength", sky.bandStrength);
        // Indexes 0 to 2 are read without a length check, so nebulas needs at least three entries.
        setNebula("NebulaOne", sky.nebulas[0]);
        setNebula("NebulaTwo", sky.nebulas[1]);
        setNebula("NebulaThree", sky.nebulas[2]);

        // With depth writes and testing off, the background neither writes depth nor is rejected
        // by it. The finally block below restores cull, depth test and depth mask even if the draw
        // throws.
        RenderSystem.depthMask(false);
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        // A fullscreen background is opaque, so blending stays off.
        RenderSystem.disableBlend();
        RenderSystem.setShader(() -> spaceShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        try {
            drawFullscreenTriangle();
        } finally {
            RenderSystem.enableCull();
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
        }
    }

    // --- per-system sky tints (shader uniforms) ---

    private static void setTint(String name, int rgb) {
        // Unpacks 0xRRGGBB into 0..1 channels; 0xFF8000 gives (1.0, 0.502, 0.0). Bits above the
        // low 24 are ignored.
        setVec3(name, ((rgb >> 16) & 0xFF) / 255.0F,
                ((rgb >> 8) & 0xFF) / 255.0F,
                (rgb & 0xFF) / 255.0F);
    }

    private static void setNebula(String prefix, SkySettings.Nebula nebula) {
        setVec3(prefix + "Dir", nebula.dirX(), nebula.dirY(), nebula.dirZ());
        setTint(prefix + "Color", nebula.color());
        // Size is floored at 0.01 so the shader never gets a zero or negative size; strength is
        // passed unchanged.
        setVec2(prefix + "Params", Math.max(0.01f, nebula.size()), nebula.strength());
    }

    private static void drawFullscreenTriangle() {
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85814_);
        // The triangle (-1,-1), (3,-1), (-1,3) has its long edge on x + y = 2, through the corner
        // (1,1). It therefore covers the whole -1..1 square with one primitive and no diagonal
        // seam.
        buffer.m_5483_(-1.0, -1.0, 0.0).m_5752_();
        buffer.m_5483_(3.0, -1.0, 0.0).m_5752_();
        buffer.m_5483_(-1.0, 3.0, 0.0).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    private static void setMatrix(String name, Matrix4f value) {
        // A name the compiled shader does not declare looks up as null and is skipped, so the
        // shader may omit any of these uniforms.
        Uniform uniform = spaceShader.m_173348_(name);
        if (uniform != null) uniform.m_5679_(value);
    }

    private static void setFloat(String name, float value) {
        Uniform uniform = spaceShader.m_173348_(name);
        if (uniform != null) uniform.m_5985_(value);
    }

    private static void setVec2(String name, float x, float y) {
        Uniform uniform = spaceShader.m_173348_(name);
        if (uniform != null) uniform.m_7971_(x, y);
    }

    private static void setVec3(String name, float x, float y, float z) {
        Uniform uniform = spaceShader.m_173348_(name);
        if (uniform != null) uniform.m_5889_(x, y, z);
    }
}
