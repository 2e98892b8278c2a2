/*
 * Draws the client's cached far structure sections once per frame at the AFTER_BLOCK_ENTITIES
 * stage, choosing a level of detail for each section. render reads
 * DistantStructureCache.current(), drops sections that real chunks already cover or that lie
 * outside a widened view cone, and sorts the rest into the static DETAILED, BOXES and SPECKS
 * lists. Detailed sections and boxes then go into one opaque quad batch, and specks into a second,
 * blended batch. All vertices are placed relative to the camera. Logging out clears both the
 * section cache and the block colour cache.
 */
package net.jalsanex.corewithstuff.client.distant;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.SectionPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.ClientRenderProfiler;
import net.jalsanex.corewithstuff.client.SpaceConfig;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.distant.DistantStructureSection;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws distant structure sections as coloured cuboids: block by block when
 * close enough, as one bounding box further out, and as a camera-facing
 * speck below that.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT)
public final class DistantStructureRenderer {
    /** Pixels one block must cover for a section to render block by block. */
    private static final double DETAIL_PIXELS = 0.55;

    /** Specks are drawn at least this many pixels wide. */
    private static final double MIN_SPECK_PIXELS = 1.1;

    /** Upper bound on sections rendered block by block in one frame. */
    private static final int MAX_DETAILED_SECTIONS = 384;

    /** Flat per-face shading: down, up, north, south, west, east. */
    private static final float[] FACE_SHADE = {0.5f, 1.0f, 0.8f, 0.8f, 0.6f, 0.6f};

    private DistantStructureRenderer() {
    }

    /**
     * Clearing both caches here keeps sections and sampled colours from one world from showing up
     * in the next.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        DistantStructureCache.clear();
        DistantBlockColors.forget();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The try/finally pairs every start with a stop, so the time is recorded even when render
        // returns early or throws.
        long t = ClientRenderProfiler.start();
        try {
            render(event);
        } finally {
            ClientRenderProfiler.stop("distant blocks", t);
        }
    }

    private static void render(RenderLevelStageEvent event) {
        // The event fires once for each stage, so without this check the geometry would be drawn
        // several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }
        if (!SpaceConfig.spaceDistantStructures) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        // Only dimensions that PlanetManager marks get this pass; current() separately returns
        // nothing unless the cache's dimension matches the player's.
        if (!PlanetManager.usesDistantStructures(mc.f_91073_.m_46472_().m_135782_())) {
            return;
        }
        List<DistantStructureCache.Entry> entries = DistantStructureCache.current();
        if (entries.isEmpty()) {
            return;
        }

        Camera camera = mc.f_91063_.m_109153_();
        Vec3 cam = camera.m_90583_();
        Matrix4f projection = event.getProjectionMatrix();
        double pixelsPerBlockAtUnitDistance = pixelsPerBlockUnit(mc, projection);
        // Written as a negated comparison so that NaN is rejected along with zero. A zero from
        // pixelsPerBlockUnit means a missing or degenerate projection, and every size test below
        // would then be meaningless.
        if (!(pixelsPerBlockAtUnitDistance > 0.0)) {
            return;
        }

        // View direction from the camera rotation, for cone culling.
        Vector3f look = new Vector3f(0.0f, 0.0f, 1.0f)
                .rotateX((float) Math.toRadians(camera.m_90589_()))
                .rotateY((float) Math.toRadians(-camera.m_90590_()));
        double halfFov = viewHalfAngle(projection);

        int renderedChunks = mc.f_91066_.m_193772_();
        // The camera position in the same section units as the X and Z of a section key, so the
        // two can be subtracted directly.
        int camChunkX = SectionPos.m_235865_(cam.f_82479_);
        int camChunkZ = SectionPos.m_235865_(cam.f_82481_);

        // Pixels per block needed for block-by-block detail; a higher detail
        // setting lowers the bar.
        double detailThreshold = DETAIL_PIXELS / Math.max(0.05, SpaceConfig.spaceDistantStructureDetail);

        DETAILED.clear();
        BOXES.clear();
        SPECKS.clear();
        for (DistantStructureCache.Entry entry : entries) {
            double dx = entry.centreX - cam.f_82479_;
            double dy = entry.centreY - cam.f_82480_;
            double dz = entry.centreZ - cam.f_82481_;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A centre at the camera gives no direction, and the culling and size tests divide by
            // this distance.
            if (distance < 1.0e-4) {
                continue;
            }
            // Sections within the render distance are drawn by the real chunks.
            int chunkDist = Math.max(Math.abs(SectionPos.m_123213_(entry.section.key) - camChunkX),
                    Math.abs(SectionPos.m_123230_(entry.section.key) - camChunkZ));
            // This is a Chebyshev distance over X and Z, so it covers a square. For example, with
            // the camera in (0,0) and the section in (5,-9), chunkDist is 9; if renderedChunks is
            // 8, the section is drawn here.
            if (chunkDist <= renderedChunks) {
                continue;
            }
            if (outsideView(dx, dy, dz, distance, entry.radius, look, halfFov)) {
                continue;
            }

            // Worked example with 771 pixels per block at unit distance and a detail setting of 1
            // (threshold 0.55): at 1000 blocks, 0.771 px ≥ 0.55, so the section is drawn block by
            // block; at 1500 blocks it is not. A section with radius 10 then spans 20×771/1500 ≈
            // 10.3 px, so it becomes a box. It only becomes a speck beyond about 14000 blocks.
            // Summary-only sections skip the detailed test even when close.
            if (pixelsPerBlockAtUnitDistance / distance >= detailThreshold && !entry.section.summaryOnly()) {
                DETAILED.add(entry);
            } else if (entry.radius * 2.0 * pixelsPerBlockAtUnitDistance / distance >= MIN_SPECK_PIXELS) {
                BOXES.add(entry);
            } else {
                SPECKS.add(entry);
            }
        }
        // Returning here avoids touching any render state when nothing is visible.
        if (DETAILED.isEmpty() && BOXES.isEmpty() && SPECKS.isEmpty()) {
            return;
        }
        // Past the cap, the farthest detailed sections fall back to boxes.
        if (DETAILED.size() > MAX_DETAILED_SECTIONS) {
            // Sorts nearest first by squared distance, so the MAX_DETAILED_SECTIONS closest
            // sections keep their detail.
            DETAILED.sort((a, b) -> Double.compare(distanceSquared(a, cam.f_82479_, cam.f_82480_, cam.f_82481_),
                    distanceSquared(b, cam.f_82479_, cam.f_82480_, cam.f_82481_)));
            // The tail must be copied to BOXES before the sublist is cleared, because clearing the
            // view removes those entries from DETAILED itself.
            BOXES.addAll(DETAILED.subList(MAX_DETAILED_SECTIONS, DETAILED.size()));
            DETAILED.subList(MAX_DETAILED_SECTIONS, DETAILED.size()).clear();
        }

        PoseStack poseStack = event.getPoseStack();
        // This call and the matching one at the end of the method bracket all the drawing. Any
        // early return added between them must also make the closing call.
        poseStack.m_85836_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableDepthTest();
        // Depth testing and depth writes are on, so opaque sections hide one another and are
        // hidden by the world geometry drawn earlier in the frame.
        RenderSystem.depthMask(true);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();

        // Detailed blocks and boxes share one QUADS batch. Culling is on because both are closed,
        // opaque cuboids, so the winding order in emitFace decides which side of each face is
        // kept.
        if (!DETAILED.isEmpty() || !BOXES.isEmpty()) {
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (DistantStructureCache.Entry entry : DETAILED) {
                emitBlocks(buffer, matrix, entry, cam.f_82479_, cam.f_82480_, cam.f_82481_);
            }
            for (DistantStructureCache.Entry entry : BOXES) {
                emitBox(buffer, matrix, entry, cam.f_82479_, cam.f_82480_, cam.f_82481_);
            }
            tesselator.m_85914_();
        }

        if (!SPECKS.isEmpty()) {
            // Specks get their own state: no culling, so the quad shows whatever its winding;
            // blending, so the fading alpha applies; and no depth writes, so one translucent speck
            // does not hide another.
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(
                    com.mojang.blaze3d.platform.GlStateManager.SourceFactor.SRC_ALPHA,
                    com.mojang.blaze3d.platform.GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            RenderSystem.depthMask(false);
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            boolean any = false;
            for (DistantStructureCache.Entry entry : SPECKS) {
                any |= emitSpeck(buffer, matrix, entry, cam.f_82479_, cam.f_82480_, cam.f_82481_,
                        pixelsPerBlockAtUnitDistance);
            }
            // When every speck is rejected, the batch has been opened with no vertices, and the
            // other call is taken instead of the draw.
            if (any) {
                tesselator.m_85914_();
            } else {
                buffer.m_85730_();
            }
        }

        // Restores depth writes on, blending off and culling on, whichever batches ran, so later
        // rendering sees a known state.
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        poseStack.m_85849_();
    }

    /**
     * Shared across frames to reuse their storage; they are cleared at the start of each render
     * and are only meaningful within that call.
     */
    private static final List<DistantStructureCache.Entry> DETAILED = new ArrayList<>();
    private static final List<DistantStructureCache.Entry> BOXES = new ArrayList<>();
    private static final List<DistantStructureCache.Entry> SPECKS = new ArrayList<>();

    /**
     * Squared distance is enough for ordering and avoids a square root on every comparison of the
     * sort.
     */
    private static double distanceSquared(DistantStructureCache.Entry entry, double camX, double camY, double camZ) {
        double dx = entry.centreX - camX;
        double dy = entry.centreY - camY;
        double dz = entry.centreZ - camZ;
        return dx * dx + dy * dy + dz * dz;
    }

    private static void emitBlocks(BufferBuilder buffer, Matrix4f matrix, DistantStructureCache.Entry entry,
            double camX, double camY, double camZ) {
        DistantStructureSection section = entry.section;
        // The camera is subtracted in double precision before the cast to float. With an origin at
        // 16000 and the camera at 15900, this gives an exact 100.0f, where raw world coordinates
        // would lose precision.
        float baseX = (float) (entry.originX - camX);
        float baseY = (float) (entry.originY - camY);
        float baseZ = (float) (entry.originZ - camZ);
        for (int code : section.blocks) {
            int colour = entry.colorOf(DistantStructureSection.paletteIndex(code));
            float x = baseX + DistantStructureSection.localX(code);
            float y = baseY + DistantStructureSection.localY(code);
            float z = baseZ + DistantStructureSection.localZ(code);
            // Bit i of the mask selects face i, in the same order as FACE_SHADE and the emitFace
            // cases; only flagged faces are emitted.
            int mask = DistantStructureSection.faceMask(code);
            for (int face = 0; face < 6; face++) {
                if ((mask & (1 << face)) != 0) {
                    emitFace(buffer, matrix, x, y, z, face, colour);
                }
            }
        }
    }

    private static void emitBox(BufferBuilder buffer, Matrix4f matrix, DistantStructureCache.Entry entry,
            double camX, double camY, double camZ) {
        DistantStructureSection section = entry.section;
        float x0 = (float) (entry.originX + section.boundsMin(0) - camX);
        float y0 = (float) (entry.originY + section.boundsMin(1) - camY);
        float z0 = (float) (entry.originZ + section.boundsMin(2) - camZ);
        // Bounds are inclusive block indices, hence the +1. Bounds from 2 to 5 start the box at
        // origin+2 and give it a size of 4.
        float sx = section.boundsMax(0) - section.boundsMin(0) + 1f;
        float sy = section.boundsMax(1) - section.boundsMin(1) + 1f;
        float sz = section.boundsMax(2) - section.boundsMin(2) + 1f;
        int colour = entry.averageColor();
        emitScaledFaces(buffer, matrix, x0, y0, z0, sx, sy, sz, colour);
    }

    private static void emitScaledFaces(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z,
            float sx, float sy, float sz, int colour) {
        for (int face = 0; face < 6; face++) {
            emitFace(buffer, matrix, x, y, z, sx, sy, sz, face, colour);
        }
    }

    private static void emitFace(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z,
            int face, int colour) {
        // A single block is a unit cube, so this delegates to the scaled version with a size of 1
        // on each axis.
        emitFace(buffer, matrix, x, y, z, 1.0f, 1.0f, 1.0f, face, colour);
    }

    private static void emitFace(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z,
            float sx, float sy, float sz, int face, int colour) {
        // The face index picks a fixed brightness that multiplies the colour, so faces stay
        // distinguishable without lighting. Any index above 4 falls into the east case.
        float shade = FACE_SHADE[face];
        float r = ((colour >> 16) & 0xFF) / 255.0f * shade;
        float g = ((colour >> 8) & 0xFF) / 255.0f * shade;
        float b = (colour & 0xFF) / 255.0f * shade;
        float x1 = x + sx;
        float y1 = y + sy;
        float z1 = z + sz;
        // The vertex order of each case sets its winding. With culling on, reversing any case
        // makes that face visible only from inside the cuboid.
        switch (face) {
            case 0 -> { // down
                vertex(buffer, matrix, x1, y, z, r, g, b);
                vertex(buffer, matrix, x1, y, z1, r, g, b);
                vertex(buffer, matrix, x, y, z1, r, g, b);
                vertex(buffer, matrix, x, y, z, r, g, b);
            }
            case 1 -> { // up
                vertex(buffer, matrix, x, y1, z1, r, g, b);
                vertex(buffer, matrix, x1, y1, z1, r, g, b);
                vertex(buffer, matrix, x1, y1, z, r, g, b);
                vertex(buffer, matrix, x, y1, z, r, g, b);
            }
            case 2 -> { // north
                vertex(buffer, matrix, x, y1, z, r, g, b);
                vertex(buffer, matrix, x1, y1, z, r, g, b);
                vertex(buffer, matrix, x1, y, z, r, g, b);
                vertex(buffer, matrix, x, y, z, r, g, b);
            }
            case 3 -> { // south
                vertex(buffer, matrix, x1, y, z1, r, g, b);
                vertex(buffer, matrix, x1, y1, z1, r, g, b);
                vertex(buffer, matrix, x, y1, z1, r, g, b);
                vertex(buffer, matrix, x, y, z1, r, g, b);
            }
            case 4 -> { // west
                vertex(buffer, matrix, x, y, z1, r, g, b);
                vertex(buffer, matrix, x, y1, z1, r, g, b);
                vertex(buffer, matrix, x, y1, z, r, g, b);
                vertex(buffer, matrix, x, y, z, r, g, b);
            }
            default -> { // east
                vertex(buffer, matrix, x1, y1, z, r, g, b);
                vertex(buffer, matrix, x1, y1, z1, r, g, b);
                vertex(buffer, matrix, x1, y, z1, r, g, b);
                vertex(buffer, matrix, x1, y, z, r, g, b);
            }
        }
    }

    private static void vertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z,
            float r, float g, float b) {
        // Alpha is fixed at 1.0 because these quads belong to the opaque batch.
        buffer.m_252986_(matrix, x, y, z).m_85950_(r, g, b, 1.0f).m_5752_();
    }

    /**
     * Draws a camera-facing coloured quad. The quad is sized up to the minimum
     * pixel count but its alpha falls off with the real size, so a section
     * fading into nothing dissolves instead of popping out of existence.
     */
    private static boolean emitSpeck(BufferBuilder buffer, Matrix4f matrix, DistantStructureCache.Entry entry,
            double camX, double camY, double camZ, double pixelsPerBlockAtUnitDistance) {
        double distance = Math.sqrt(distanceSquared(entry, camX, camY, camZ));
        if (distance < 1.0e-4) {
            return false;
        }
        // Pixels the section's bounding sphere really spans.
        double trueAngle = entry.radius * 2.0 * pixelsPerBlockAtUnitDistance / distance;
        // Uses the same pixel-span expression that the classification used, so a section that just
        // fell below MIN_SPECK_PIXELS starts as a nearly opaque speck.
        double pixels = Math.max(MIN_SPECK_PIXELS, trueAngle);
        // Alpha is the ratio of the real area to the drawn area. For example, a true span of 0.55
        // px is drawn at 1.1 px with an alpha of 0.25. Spans under roughly 0.12 px fall below
        // 0.012 and are skipped.
        float a = (float) Math.min(1.0, trueAngle * trueAngle / (pixels * pixels));
        if (a < 0.012f) {
            return false;
        }

        // Converts the pixel width back to blocks at this distance. At 771 pixels per unit and
        // 20000 blocks away, 1.1 px gives a half-width of about 14.3 blocks.
        float half = (float) (pixels * 0.5 * distance / pixelsPerBlockAtUnitDistance);
        float dx = (float) (entry.centreX - camX);
        float dy = (float) (entry.centreY - camY);
        float dz = (float) (entry.centreZ - camZ);

        // Camera-facing basis so the quad reads as a sprite from any angle,
        // not as a plate seen edge-on.
        Vector3f forward = new Vector3f(dx, dy, dz).normalize();
        // The world up axis crossed with the forward direction is degenerate when the speck lies
        // straight above or below the camera; the X axis stands in for that case.
        Vector3f right = new Vector3f(0.0f, 1.0f, 0.0f).cross(forward);
        if (right.lengthSquared() < 1.0e-6f) {
            right.set(1.0f, 0.0f, 0.0f);
        }
        right.normalize().mul(half);
        // Perpendicular to both the forward direction and right, so the two half-extents span a
        // square that faces the camera.
        Vector3f up = new Vector3f(forward).cross(right).normalize().mul(half);

        int colour = entry.averageColor();
        float r = ((colour >> 16) & 0xFF) / 255.0f;
        float g = ((colour >> 8) & 0xFF) / 255.0f;
        float b = (colour & 0xFF) / 255.0f;

        // The four corners are the centre plus or minus right and up, taken in order around the
        // quad. Because culling is off, their winding does not matter.
        buffer.m_252986_(matrix, dx - right.x() - up.x(), dy - right.y() - up.y(), dz - right.z() - up.z())
                .m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, dx + right.x() - up.x(), dy + right.y() - up.y(), dz + right.z() - up.z())
                .m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, dx + right.x() + up.x(), dy + right.y() + up.y(), dz + right.z() + up.z())
                .m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, dx - right.x() + up.x(), dy - right.y() + up.y(), dz - right.z() + up.z())
                .m_85950_(r, g, b, a).m_5752_();
        return true;
    }

    /** Screen-pixels spanned by one block at one block of distance. */
    private static double pixelsPerBlockUnit(Minecraft mc, Matrix4f projection) {
        // A zero return makes render stop before drawing anything.
        if (projection == null) {
            return 0.0;
        }
        // m11 is 1 / tan(fovY / 2) for a perspective projection.
        float m11 = projection.m11();
        if (!Float.isFinite(m11) || m11 <= 1.0e-4f) {
            return 0.0;
        }
        int height = mc.m_91268_().m_85442_();
        if (height <= 0) {
            return 0.0;
        }
        // At distance d, one block spans height·0.5·m11/d pixels. With a height of 1080 and a
        // vertical FOV of 70°, m11 ≈ 1.428 and this returns about 771.
        return height * 0.5 * m11;
    }

    private static boolean outsideView(double dx, double dy, double dz, double distance, float radius,
            Vector3f look, double halfFov) {
        // Angle between the view axis and the section's centre, widened by the
        // section's own angular radius so a section is not dropped while its
        // centre sits outside the cone.
        double centreAngle = Math.acos(Math.max(-1.0,
                Math.min(1.0, (dx * look.x() + dy * look.y() + dz * look.z()) / distance)));
        // asin(r/d) is the angular radius of the bounding sphere, and the radius is raised to at
        // least 1. The ratio is capped below 1 so that asin stays defined when the camera is
        // inside the sphere. With a radius of 10 at a distance of 100, the slack is about 5.7°.
        double slack = Math.asin(Math.min(0.999, Math.max(radius, 1.0) / distance));
        // A section is culled only when its whole sphere lies beyond the cone.
        return centreAngle - slack > halfFov;
    }

    private static double viewHalfAngle(Matrix4f projection) {
        if (projection == null) {
            // Without a usable projection, the cone falls back to the 102° cap, which still drops
            // sections well behind the camera.
            return Math.toRadians(102.0);
        }
        float m00 = projection.m00();
        float m11 = projection.m11();
        if (!(m00 > 1.0e-4f && m11 > 1.0e-4f) || !Float.isFinite(m00) || !Float.isFinite(m11)) {
            return Math.toRadians(102.0);
        }
        // Half-angle of the frustum diagonal, taken from the matrix, plus
        // 4 degrees of margin, capped at 102 degrees.
        double diagonal = Math.atan(Math.hypot(1.0 / m00, 1.0 / m11));
        return Math.min(Math.toRadians(102.0), diagonal + Math.toRadians(4.0));
    }
}
