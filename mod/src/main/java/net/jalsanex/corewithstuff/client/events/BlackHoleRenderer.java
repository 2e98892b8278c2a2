/*
 * Draws a black hole in the corewithstuff:space dimension once per frame, after particles are
 * rendered. It first copies the framebuffer into a texture, then draws a quad with a warp shader
 * that samples that copy, then draws an opaque black sphere or cube on top. Position and shape
 * profile live in static fields, set through syncProfile and reset by forget, and isSpawned gates
 * all drawing. When the hole lies beyond renderDist, both passes move it toward the camera along
 * the same line and shrink it by the same ratio. The body pass runs only if the warp pass found a
 * shader and the hole projected in front of the camera.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.ClientShaderRegistry;
import net.jalsanex.corewithstuff.client.SpaceConfig;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Registered on the Forge bus for the client only, so onRenderLevel is called for every render
 * stage and filters by stage itself.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BlackHoleRenderer {

    /**
     * Master switch checked first in onRenderLevel; syncProfile leaves it unchanged, while forget
     * clears it.
     */
    public static boolean isSpawned = false;
    /**
     * World position of the hole's centre; the defaults here match the values forget restores.
     */
    public static double bhX = 5_000_000;
    public static double bhY = 0;
    public static double bhZ = 5_000_000;
    /**
     * Radius scale used to size the hole on screen in runWarpShader.
     */
    public static final float BH_SCALE = 500_000.0f;

    /** Shape profile of the black hole, as the Space Studio edits it. */
    private static float visualScale = 1.0f;
    private static float tiltX = 0.0f;
    private static float tiltZ = 0.0f;
    private static float yaw = 0.0f;
    /**
     * Of the profile fields, spin is the one passed to the warp shader as its Spin uniform.
     */
    private static float spin = 0.72f;
    private static int meshSeed = 0;
    private static int diskColor = 0xFFA040;

    public static boolean isSpawned() {
        return isSpawned;
    }

    /** Moves the black hole and takes the studio's shape profile. */
    public static void syncProfile(double x, double y, double z, float visualScale, float tiltX, float tiltZ,
                                   float yaw, float spin, int meshSeed, int diskColor) {
        bhX = x;
        bhY = y;
        bhZ = z;
        BlackHoleRenderer.visualScale = visualScale;
        BlackHoleRenderer.tiltX = tiltX;
        BlackHoleRenderer.tiltZ = tiltZ;
        BlackHoleRenderer.yaw = yaw;
        BlackHoleRenderer.spin = spin;
        BlackHoleRenderer.meshSeed = meshSeed;
        BlackHoleRenderer.diskColor = diskColor;
    }

    /** Session end: nothing is drawn until the next sync, and the profile is back to its defaults. */
    public static void forget() {
        isSpawned = false;
        syncProfile(5_000_000, 0, 5_000_000, 1.0f, 0.0f, 0.0f, 0.0f, 0.72f, 0, 0xFFA040);
    }

    public static float getVisualScale() { return visualScale; }
    public static float getTiltX() { return tiltX; }
    public static float getTiltZ() { return tiltZ; }
    public static float getYaw() { return yaw; }
    public static float getSpin() { return spin; }
    public static int getMeshSeed() { return meshSeed; }
    public static int getDiskColor() { return diskColor; }

    /**
     * Multiplies BH_SCALE/dist to give the shader's Radius uniform before clamping.
     */
    private static final float EVENT_HORIZON_SCREEN_SCALE = 0.46f;
    private static final float WARP_QUAD_SCALE = 72.0f;
    private static final float LENS_STRENGTH = 1.18f;
    private static final float DISK_INTENSITY = 1.55f;
    private static final float DISK_TILT = 0.33f;
    private static final float SPIN = 0.72f;
    private static final float PHOTON_RING_INTENSITY = 1.3f;

    /**
     * GL texture holding the frame copy; -1 means none has been allocated yet.
     */
    private static int copiedScreenTex = -1;
    /**
     * Size the texture was allocated at, compared against the current framebuffer size each frame.
     */
    private static int texWidth = 0;
    private static int texHeight = 0;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Cheap checks run first, so outside the space dimension no texture copy or GL state
        // change happens.
        if (!isSpawned) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        ResourceLocation dim = mc.f_91073_.m_46472_().m_135782_();
        if (!dim.m_135827_().equals("corewithstuff") || !dim.m_135815_().equals("space")) return;

        Camera camera = event.getCamera();
        Vec3 camPos = camera.m_90583_();

        double dx = camPos.f_82479_ - bhX;
        double dy = camPos.f_82480_ - bhY;
        double dz = camPos.f_82481_ - bhZ;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Fades from 1 at 50,000 blocks to 0 at 310,000 blocks; e.g. dist 180,000 gives 1 -
        // 130,000/260,000 = 0.5.
        float insideFactor = (float) clamp01(1.0 - (dist - 50_000.0) / 260_000.0);

        PoseStack ps = event.getPoseStack();

        // The texture must exist at the current size before captureScreen binds it and copies into
        // it.
        ensureScreenTexture(mc);
        // Copies everything drawn so far this frame, which the warp quad then samples, so this
        // must precede runWarpShader.
        captureScreen(mc);

        boolean projected = runWarpShader(ps, event.getProjectionMatrix(), camera, camPos, dist, insideFactor, mc);
        if (projected) {
            renderEventHorizonBody(ps, camera, camPos, dist, mc);
        }

        // Restores depth writes, depth test, blend and culling that the passes changed, whether or
        // not the body pass ran.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
    }

    private static void ensureScreenTexture(Minecraft mc) {
        int w = mc.m_91385_().f_83915_;
        int h = mc.m_91385_().f_83916_;
        // Rebuilds the texture on first use and whenever the framebuffer is resized, deleting the
        // old one so texture ids are not leaked.
        if (copiedScreenTex == -1 || w != texWidth || h != texHeight) {
            if (copiedScreenTex != -1) GL11.glDeleteTextures(copiedScreenTex);
            copiedScreenTex = TextureUtil.generateTextureId();
            texWidth = w;
            texHeight = h;
            RenderSystem.bindTexture(copiedScreenTex);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        }
    }

    private static void captureScreen(Minecraft mc) {
        RenderSystem.bindTexture(copiedScreenTex);
        // Copies the full texWidth by texHeight area starting at the lower-left corner and
        // reallocates the texture storage each frame.
        GL11.glCopyTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, 0, 0, texWidth, texHeight, 0);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
    }

    private static boolean runWarpShader(PoseStack ps, Matrix4f projMatrix, Camera camera,
                                         Vec3 camPos, double dist, float insideFactor, Minecraft mc) {
        ShaderInstance shader = ClientShaderRegistry.getBlackHoleWarpShader();
        if (shader == null) return false;

        PoseStack.Pose pose = ps.m_85850_();
        Vector4f clip = new Vector4f(
                (float) (bhX - camPos.f_82479_),
                (float) (bhY - camPos.f_82480_),
                (float) (bhZ - camPos.f_82481_),
                1.0f
        );
        // Camera-relative offset goes through the pose matrix and then the projection, giving clip
        // coordinates.
        new Matrix4f(pose.m_252922_()).transform(clip);
        new Matrix4f(projMatrix).transform(clip);
        // A w at or near zero or negative means the centre is at or behind the camera; returning
        // false skips both passes for this frame.
        if (clip.w() <= 0.0001f) return false;

        // Maps normalised device coordinates from -1..1 to 0..1, so a centre at clip x/w = 0 gives
        // screenX 0.5.
        float screenX = (clip.x() / clip.w() + 1.0f) * 0.5f;
        float screenY = (clip.y() / clip.w() + 1.0f) * 0.5f;
        float safeDist = (float) Math.max(dist, 1.0);
        // At dist 1,000,000 this is 0.5 * 0.46 = 0.23; at 50,000 it would be 4.6 and is clamped to
        // 2.4.
        float screenRadius = clamp((BH_SCALE / safeDist) * EVENT_HORIZON_SCREEN_SCALE, 0.004f, 2.4f);
        // Height is floored at 1 so a zero-height texture does not divide by zero.
        float aspect = (float) texWidth / Math.max(1.0f, (float) texHeight);

        // ScreenPos, Radius and AspectRatio are set unconditionally, while the uniforms below are
        // set only when m_173348_ returns non-null for them.
        shader.m_173356_("ScreenPos").m_7971_(screenX, screenY);
        shader.m_173356_("Radius").m_5985_(screenRadius);
        shader.m_173356_("AspectRatio").m_5985_(aspect);
        if (shader.m_173348_("ScreenSize") != null) shader.m_173356_("ScreenSize").m_7971_((float) texWidth, (float) texHeight);
        if (shader.m_173348_("InsideFactor") != null) shader.m_173356_("InsideFactor").m_5985_(insideFactor);
        // Millisecond clock is wrapped every 1,000,000 ms, so Time runs from 0 to just under 1000
        // seconds and then restarts.
        if (shader.m_173348_("Time") != null) shader.m_173356_("Time").m_5985_((System.currentTimeMillis() % 1_000_000L) / 1000.0f);

        if (shader.m_173348_("Spin") != null) shader.m_173356_("Spin").m_5985_(spin);
        if (shader.m_173348_("DiskTilt") != null) shader.m_173356_("DiskTilt").m_5985_(DISK_TILT);
        if (shader.m_173348_("LensStrength") != null) shader.m_173356_("LensStrength").m_5985_(LENS_STRENGTH);
        if (shader.m_173348_("AccretionIntensity") != null) shader.m_173356_("AccretionIntensity").m_5985_(DISK_INTENSITY);
        if (shader.m_173348_("PhotonRingIntensity") != null) shader.m_173356_("PhotonRingIntensity").m_5985_(PHOTON_RING_INTENSITY);

        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderTexture(0, copiedScreenTex);

        RenderSystem.enableBlend();
        RenderSystem.blendFunc(770, 771);
        RenderSystem.enableDepthTest();
        // Depth is tested but not written, so the translucent warp quad does not hide the body
        // drawn after it.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        ps.m_85836_();

        // Same pull-in distance as renderEventHorizonBody, so both passes land at the same spot.
        double renderDist = mc.f_91066_.m_193772_() * 16.0 * 0.95;
        double rx = bhX - camPos.f_82479_;
        double ry = bhY - camPos.f_82480_;
        double rz = bhZ - camPos.f_82481_;
        float drawSize = 36_000_000.0f;

        // Scaling offset and size by one ratio keeps the apparent size; e.g. renderDist 200 and
        // dist 1,000,000 give s 0.0002, a 200-block offset and a 7,200 half-size.
        if (dist > renderDist) {
            float s = (float) (renderDist / dist);
            rx *= s; ry *= s; rz *= s;
            drawSize *= s;
        }

        ps.m_85837_(rx, ry, rz);
        // Orientation comes from the camera here, unlike the body pass, which rotates with time.
        ps.m_252781_(camera.m_253121_());
        if (insideFactor > 0.0f) {
            // Applied after the rotation, so it shifts along the rotated z axis by up to 64 blocks
            // at insideFactor 1.
            ps.m_85837_(0.0, 0.0, -64.0f * insideFactor);
        }

        Matrix4f m = ps.m_85850_().m_252922_();
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
        // Only positions are written for the four corners at ±drawSize in the z = 0 plane.
        buf.m_252986_(m, -drawSize, -drawSize, 0.0f).m_5752_();
        buf.m_252986_(m, -drawSize,  drawSize, 0.0f).m_5752_();
        buf.m_252986_(m,  drawSize,  drawSize, 0.0f).m_5752_();
        buf.m_252986_(m,  drawSize, -drawSize, 0.0f).m_5752_();
        tess.m_85914_();

        ps.m_85849_();
        RenderSystem.enableCull();
        return true;
    }

    private static void renderEventHorizonBody(PoseStack ps, Camera camera, Vec3 camPos, double dist, Minecraft mc) {
        double renderDist = mc.f_91066_.m_193772_() * 16.0 * 0.95;
        double rx = bhX - camPos.f_82479_;
        double ry = bhY - camPos.f_82480_;
        double rz = bhZ - camPos.f_82481_;
        // Half-extent of the body; it is shrunk by the same pull-in ratio as the warp quad.
        float size = 160_000.0f;

        if (dist > renderDist) {
            float s = (float) (renderDist / dist);
            rx *= s; ry *= s; rz *= s;
            size *= s;
        }

        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(770, 771);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableCull();

        ps.m_85836_();
        ps.m_85837_(rx, ry, rz);

        // Slow time-based rotation, independent of the camera.
        float rot = (float) ((System.currentTimeMillis() % 720_000L) / 1000.0 * 0.035);
        ps.m_252781_(Axis.f_252436_.m_252977_(rot));
        ps.m_252781_(Axis.f_252529_.m_252977_(rot * 0.27f));

        Matrix4f m = ps.m_85850_().m_252922_();
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();

        // SpaceConfig.useSphereBlackHole selects between a 96 by 96 sphere, which is 9,216 quads,
        // and a six-face cube.
        if (SpaceConfig.useSphereBlackHole) {
            int segs = 96;
            buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int lat = 0; lat < segs; lat++) {
                // Theta runs from 0 to π down from the +Y pole and phi once around, each quad
                // joining two neighbouring rings.
                double t0 = Math.PI * lat / segs;
                double t1 = Math.PI * (lat + 1) / segs;
                for (int lon = 0; lon < segs; lon++) {
                    double p0 = 2.0 * Math.PI * lon / segs;
                    double p1 = 2.0 * Math.PI * (lon + 1) / segs;
                    float[][] v = {
                            sphV(t0, p0), sphV(t0, p1), sphV(t1, p1), sphV(t1, p0)
                    };
                    for (float[] vi : v) {
                        buf.m_252986_(m, vi[0] * size, vi[1] * size, vi[2] * size)
                                .m_85950_(0,0,0,1.0f).m_5752_();
                    }
                }
            }
            tess.m_85914_();
        } else {
            buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            // Each call emits one face of a cube of half-extent size; culling is disabled above,
            // so face winding does not decide visibility.
            cubeFace(buf, m, size, 0, 0,  1);
            cubeFace(buf, m, size, 0, 0, -1);
            cubeFace(buf, m, size, 1, 0,  0);
            cubeFace(buf, m, size,-1, 0,  0);
            cubeFace(buf, m, size, 0, 1,  0);
            cubeFace(buf, m, size, 0,-1,  0);
            tess.m_85914_();
        }

        ps.m_85849_();
        RenderSystem.enableCull();
    }

    private static void cubeFace(BufferBuilder buf, Matrix4f m, float s, float nx, float ny, float nz) {
        float[][] verts = buildFaceVerts(s, nx, ny, nz);
        for (float[] vi : verts) {
            buf.m_252986_(m, vi[0], vi[1], vi[2]).m_85950_(0,0,0,1.0f).m_5752_();
        }
    }

    private static float[][] buildFaceVerts(float s, float nx, float ny, float nz) {
        float cx = nx * s, cy = ny * s, cz = nz * s;
        // Helper axis is X, unless the normal lies mostly along X, in which case Y is used, so the
        // cross product below never collapses for the six axis normals.
        float ax = Math.abs(nx) < 0.9f ? 1.0f : 0.0f, ay = Math.abs(nx) < 0.9f ? 0.0f : 1.0f, az = 0.0f;
        // Tangent t is n × a, and bitangent v is n × t; for n = (0,0,1) this gives t = (0,1,0) and
        // v = (-1,0,0).
        float tx = ny*az - nz*ay, ty = nz*ax - nx*az, tz = nx*ay - ny*ax;
        float tm = (float) Math.sqrt(tx*tx + ty*ty + tz*tz);
        // Normalisation is skipped for a near-zero tangent, which would otherwise divide by about
        // zero.
        if (tm > 0.0001f) { tx /= tm; ty /= tm; tz /= tm; }
        float vx = ny*tz - nz*ty, vy = nz*tx - nx*tz, vz = nx*ty - ny*tx;
        // Corners are centre ± t·s ± v·s; for n = (0,0,1) they span ±s in x and y at z = s.
        return new float[][]{
                {cx - tx*s - vx*s, cy - ty*s - vy*s, cz - tz*s - vz*s},
                {cx + tx*s - vx*s, cy + ty*s - vy*s, cz + tz*s - vz*s},
                {cx + tx*s + vx*s, cy + ty*s + vy*s, cz + tz*s + vz*s},
                {cx - tx*s + vx*s, cy - ty*s + vy*s, cz - tz*s + vz*s}
        };
    }

    private static float[] sphV(double theta, double phi) {
        // Unit-sphere point with y = cos θ, so θ = 0 gives (0,1,0) and θ = π gives (0,-1,0).
        return new float[]{
                (float)(Math.sin(theta) * Math.cos(phi)),
                (float)(Math.cos(theta)),
                (float)(Math.sin(theta) * Math.sin(phi))
        };
    }

    private static float clamp(float v, float min, float max) {
        // NaN or out-of-range values are held to [min, max] by the nested max and min.
        return Math.max(min, Math.min(max, v));
    }

    private static double clamp01(double v) {
        // Keeps insideFactor within 0..1 when dist falls below 50,000 or rises above 310,000.
        return Math.max(0.0, Math.min(1.0, v));
    }
}
