/*
 * Keeps a depth map of the caster mesh as seen from the star, drawn into a private framebuffer
 * that is built on first use. render sets the light matrix from the mesh radius, creates the
 * targets if needed, draws, and marks the map valid; any skip or failure clears that mark instead.
 * A failed framebuffer check sets a lasting flag, after which render only invalidates. Readers
 * check isValid, call bindForSampling and use viewProjection, texelSize and the spans, all of
 * which reflect the last render call.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/**
 * A depth shadow map seen from the brightest star: the {@link StarlightCasterMesh} drawn with an
 * orthographic projection along the star direction, centred on the camera. The lighting pass
 * samples it on unit 5 (sampler "StarShadow") with {@link #viewProjection()}, which maps
 * camera-relative positions to the map's clip space.
 */
public final class StarShadowPass {
    public static final int SIZE = 2048;
    public static final int TEXTURE_UNIT = 5;

    /**
     * One shared matrix is overwritten in place by each render. viewProjection hands out this same
     * instance, not a copy.
     */
    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    private static int framebuffer = -1;
    private static int depthTexture = -1;
    private static boolean valid;
    private static boolean failed;
    private static float worldSpan;
    private static float depthSpan;

    private StarShadowPass() {
    }

    public static void render(ClientLevel level, Camera camera, Vec3 dirToStar, float partialTick) {
        if (level == null || failed || StarlightCasterMesh.isEmpty()) {
            invalidate();
            return;
        }
        Vec3 cameraPos = camera.m_90583_();
        // The map spans the mesh diameter across and twice that along the light. With a radius of
        // 64, that is 128 by 256 blocks, and texelSize becomes 128 / 2048 = 0.0625 blocks.
        worldSpan = 2.0f * StarlightCasterMesh.RADIUS;
        depthSpan = 4.0f * StarlightCasterMesh.RADIUS;
        VIEW_PROJECTION.set(lightViewProjection(dirToStar, worldSpan, depthSpan));
        if (!ensureTargets()) {
            invalidate();
            return;
        }
        drawCasters(cameraPos);
        valid = true;
    }

    /**
     * Orthographic light matrix: looks from the star side toward the camera, spans {@code span}
     * blocks across and {@code depth} blocks along the light.
     */
    public static Matrix4f lightViewProjection(Vec3 dirToStar, float span, float depth) {
        Vector3f dir = new Vector3f((float) dirToStar.f_82479_, (float) dirToStar.f_82480_, (float) dirToStar.f_82481_).normalize();
        // Any up vector that is not parallel to the light will do.
        Vector3f up = Math.abs(dir.y) > 0.99f ? new Vector3f(0, 0, 1) : new Vector3f(0, 1, 0);
        // The eye sits depth/2 out along the star direction and looks at the origin, which is the
        // camera in camera-relative space. With near 0 and far depth, the volume reaches depth/2
        // past the camera on the far side.
        Vector3f eye = new Vector3f(dir).mul(depth * 0.5f);
        Matrix4f view = new Matrix4f().lookAt(eye, new Vector3f(), up);
        float half = span * 0.5f;
        return new Matrix4f().ortho(-half, half, -half, half, 0.0f, depth).mul(view);
    }

    public static void invalidate() {
        valid = false;
    }

    public static boolean isValid() {
        // A map counts only when the last render finished, the targets never failed their check,
        // and a texture exists.
        return valid && !failed && depthTexture != -1;
    }

    public static void bindForSampling() {
        if (!isValid()) {
            return;
        }
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + TEXTURE_UNIT);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthTexture);
        // Unit 0 is made active again so that later texture binds by other code do not land on the
        // shadow unit.
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
    }

    public static Matrix4f viewProjection() {
        return VIEW_PROJECTION;
    }

    public static float texelSize() {
        return worldSpan / SIZE;
    }

    public static float worldSpan() {
        return worldSpan;
    }

    public static float depthSpan() {
        return depthSpan;
    }

    private static boolean ensureTargets() {
        // The targets are built once and reused by every later call.
        if (framebuffer != -1) {
            return true;
        }
        depthTexture = GlStateManager._genTexture();
        GlStateManager._bindTexture(depthTexture);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        // Border clamping makes lookups outside the mapped square read the border value instead of
        // repeating edge texels.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL13.GL_CLAMP_TO_BORDER);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL13.GL_CLAMP_TO_BORDER);
        GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL14.GL_DEPTH_COMPONENT24, SIZE, SIZE, 0,
                GL11.GL_DEPTH_COMPONENT, GL11.GL_UNSIGNED_INT, null);
        framebuffer = GlStateManager.glGenFramebuffers();
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depthTexture, 0);
        // There is no colour attachment, so the draw and read buffers are set to none and the
        // depth-only framebuffer can pass the completeness check.
        GL11.glDrawBuffer(GL11.GL_NONE);
        GL11.glReadBuffer(GL11.GL_NONE);
        int status = GlStateManager.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        // This call comes before the status test, so it runs on both the success and the failure
        // path, as the same call does at the end of drawCasters.
        Minecraft.m_91087_().m_91385_().m_83947_(true);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            // A failure is remembered for good. The partial objects are deleted, and every later
            // render just invalidates.
            failed = true;
            GlStateManager._glDeleteFramebuffers(framebuffer);
            GlStateManager._deleteTexture(depthTexture);
            framebuffer = -1;
            depthTexture = -1;
            System.err.println("[CoreWithStuff] star shadow map unavailable (framebuffer status " + status + ").");
            return false;
        }
        return true;
    }

    private static void drawCasters(Vec3 cameraPos) {
        BlockPos origin = StarlightCasterMesh.origin();
        // The mesh is stored relative to its origin block. Subtracting the camera position makes
        // the vertices camera-relative, matching the light matrix centred on the camera.
        float ox = (float) (origin.m_123341_() - cameraPos.f_82479_);
        float oy = (float) (origin.m_123342_() - cameraPos.f_82480_);
        float oz = (float) (origin.m_123343_() - cameraPos.f_82481_);
        float[] quads = StarlightCasterMesh.quads();
        // quads holds three floats per vertex and four vertices per quad.
        int vertices = StarlightCasterMesh.quadCount() * 4;

        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        GL11.glViewport(0, 0, SIZE, SIZE);
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f(VIEW_PROJECTION), VertexSorting.f_276633_);
        // The light matrix already holds the whole transform, so the model-view is identity.
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_166856_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        // Culling is off so that faces pointing either way write depth.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172757_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
        for (int i = 0; i < vertices; i++) {
            buffer.m_5483_(quads[i * 3] + ox, quads[i * 3 + 1] + oy, quads[i * 3 + 2] + oz).m_5752_();
        }
        Tesselator.m_85913_().m_85914_();
        RenderSystem.enableCull();
        // Pops the identity pushed above, and the projection is restored next, leaving both
        // transforms as they were before the pass.
        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91385_().m_83947_(true);
    }
}
