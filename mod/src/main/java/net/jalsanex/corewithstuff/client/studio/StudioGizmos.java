/*
 * Draws studio gizmos in the sky view. The selected body gets an orbit loop and a blue dashed ring
 * facing the camera, and the aimed body gets a fainter white ring when it differs from the
 * selected one. Positions are taken relative to the camera and shrunk when
 * CosmicRenderMath.placementScale returns below 1, and rings and orbit vertices use the same rule.
 * Depth testing and depth writes are off while drawing, so gizmos show over everything, and render
 * restores depth, culling and the default blend before it returns.
 */
package net.jalsanex.corewithstuff.client.studio;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.client.CosmicRenderMath;
import net.jalsanex.corewithstuff.client.SharedBufferGuard;
import net.jalsanex.corewithstuff.client.WorldPlanetRenderer;
import net.jalsanex.corewithstuff.client.events.PlanetBodyRenderer;
import net.jalsanex.corewithstuff.common.WorldPlanet;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public final class StudioGizmos {

    /**
     * With the dash pattern in drawReticle, 60 of these 96 segments are drawn, forming 12 dashes.
     */
    private static final int RING_SEGMENTS = 96;

    /**
     * Line segments in one closed orbit loop, so 320 vertices.
     */
    private static final int ORBIT_SEGMENTS = 160;

    private StudioGizmos() {
    }

    public static void render(PoseStack poseStack, Matrix4f projection, Camera camera,
                              Vec3 cam, WorldPlanetRenderer.SkyView view, double time) {
        if (!SpaceStudio.active()) {
            return;
        }

        ResourceLocation aimed = StudioAim.aimed();
        ResourceLocation selected = SpaceStudio.selected();
        // When nothing is aimed or selected, no render state is touched.
        if (aimed == null && selected == null) {
            return;
        }

        SharedBufferGuard.sweep("studio gizmos");
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(770, 771);
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.disableDepthTest();

        if (selected != null) {
            drawOrbit(poseStack, cam, view, selected, time);
            drawReticle(poseStack, camera, cam, view, selected, time,
                    0.31F, 0.76F, 0.97F, 0.95F, 1.3F);
        }
        // Skipped when the aimed body is the selected one, so it never gets two rings.
        if (aimed != null && !aimed.equals(selected)) {
            drawReticle(poseStack, camera, cam, view, aimed, time,
                    1.0F, 1.0F, 1.0F, 0.55F, 1.16F);
        }

        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Searches only the bodies drawn this frame, so an undrawn body gets no gizmo; with duplicate
     * destinations the first one wins.
     */
    private static @Nullable WorldPlanet find(WorldPlanetRenderer.SkyView view, ResourceLocation id) {
        for (WorldPlanet body : view.drawn) {
            if (id.equals(body.destination)) {
                return body;
            }
        }
        return null;
    }

    private static void drawReticle(PoseStack poseStack, Camera camera, Vec3 cam,
                                    WorldPlanetRenderer.SkyView view, ResourceLocation id, double time,
                                    float red, float green, float blue, float alpha, float swell) {
        WorldPlanet body = find(view, id);
        if (body == null) {
            return;
        }

        Vec3 world = view.positionOf(body, time);
        double dx = world.f_82479_ - cam.f_82479_;
        double dy = world.f_82480_ - cam.f_82480_;
        double dz = world.f_82481_ - cam.f_82481_;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance <= 1.0e-6) {
            return;
        }

        double scale = CosmicRenderMath.placementScale(distance);
        // Only shrinks the offset; a scale of 1 or more is ignored.
        if (scale < 1.0) {
            dx *= scale;
            dy *= scale;
            dz *= scale;
        }

        // swell enlarges the ring past the body: 1.3 for the selected body and 1.16 for the aimed
        // one. The negated test also rejects NaN along with zero and negative radii.
        float radius = PlanetBodyRenderer.renderedHalfSize(body, distance) * swell;
        if (!(radius > 0.0F)) {
            return;
        }
        // The thickness grows with distance so the ring stays visible: radius 100 at distance
        // 50000 gives max(1.2, 45) = 45.
        float thickness = Math.max(radius * 0.012F, (float) (distance * 0.0009));

        poseStack.m_85836_();
        poseStack.m_85837_(dx, dy, dz);
        poseStack.m_252781_(camera.m_253121_());
        // The matrix is taken after the translation, so the ring is built in its local XY plane at
        // z = 0 around the body's offset.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        try {
            for (int i = 0; i < RING_SEGMENTS; i++) {
                // dashed ring: 5 segments drawn, 3 skipped
                if (i % 8 >= 5) {
                    continue;
                }
                double a1 = (i) * Math.PI * 2.0 / RING_SEGMENTS;
                double a2 = (i + 1) * Math.PI * 2.0 / RING_SEGMENTS;
                float c1 = (float) Math.cos(a1);
                float s1 = (float) Math.sin(a1);
                float c2 = (float) Math.cos(a2);
                float s2 = (float) Math.sin(a2);
                float inner = radius - thickness;
                float outer = radius + thickness;
                // Each segment's quad is split into two triangles, inner1-outer1-outer2 and
                // inner1-outer2-inner2, giving 6 vertices per segment and 360 per ring.
                buffer.m_252986_(matrix, c1 * inner, s1 * inner, 0.0F)
                        .m_85950_(red, green, blue, alpha).m_5752_();
                buffer.m_252986_(matrix, c1 * outer, s1 * outer, 0.0F)
                        .m_85950_(red, green, blue, alpha).m_5752_();
                buffer.m_252986_(matrix, c2 * outer, s2 * outer, 0.0F)
                        .m_85950_(red, green, blue, alpha).m_5752_();
                buffer.m_252986_(matrix, c1 * inner, s1 * inner, 0.0F)
                        .m_85950_(red, green, blue, alpha).m_5752_();
                buffer.m_252986_(matrix, c2 * outer, s2 * outer, 0.0F)
                        .m_85950_(red, green, blue, alpha).m_5752_();
                buffer.m_252986_(matrix, c2 * inner, s2 * inner, 0.0F)
                        .m_85950_(red, green, blue, alpha).m_5752_();
            }
        } finally {
            // The finally block makes sure the begun buffer is always followed by this tesselator
            // call, even if building a vertex throws.
            tesselator.m_85914_();
        }
        poseStack.m_85849_();
    }

    private static void drawOrbit(PoseStack poseStack, Vec3 cam,
                                  WorldPlanetRenderer.SkyView view, ResourceLocation id, double time) {
        WorldPlanet body = find(view, id);
        // No orbit is drawn for a body with no parent or with a radius that is not positive.
        if (body == null || body.orbitingPlanet == null || body.orbitRadius <= 0.0F) {
            return;
        }

        WorldPlanet parent = null;
        // The parent is looked up in view.system rather than view.drawn, so an orbit can be drawn
        // around a parent that is not drawn; the first match is used.
        for (WorldPlanet candidate : view.system) {
            if (body.orbitingPlanet.equals(candidate.destination)) {
                parent = candidate;
                break;
            }
        }
        if (parent == null) {
            return;
        }

        Vec3 centre = view.positionOf(parent, time);
        double inclination = Math.toRadians(body.orbitInclination);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        // Taken without any translation, because emit supplies coordinates already relative to the
        // camera.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        buffer.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        try {
            for (int i = 0; i < ORBIT_SEGMENTS; i++) {
                // DEBUG_LINES pairs consecutive vertices into segments, so each pass emits one
                // segment. The last pair ends at step 160, which wraps to 0 and closes the loop.
                emit(buffer, matrix, cam, body, centre, inclination, i);
                emit(buffer, matrix, cam, body, centre, inclination, i + 1);
            }
        } finally {
            tesselator.m_85914_();
        }
    }

    private static void emit(BufferBuilder buffer, Matrix4f matrix, Vec3 cam, WorldPlanet body,
                             Vec3 centre, double inclination, int step) {
        // Step 40 gives π/2, so flatX is 0 and flatZ is -orbitRadius.
        double angle = (step % ORBIT_SEGMENTS) / (double) ORBIT_SEGMENTS * Math.PI * 2.0;
        double flatX = Math.cos(angle) * body.orbitRadius;
        double flatZ = -Math.sin(angle) * body.orbitRadius;
        double x = centre.f_82479_ + flatX + body.x;
        // The flat circle is tilted about the X axis, with flatZ split between -Y and Z. At
        // inclination 0 the loop lies flat, and at 90 degrees the step-40 point sits orbitRadius
        // above the centre. The body's own x, y and z are added to every vertex.
        double y = centre.f_82480_ - (flatZ * Math.sin(inclination)) + body.y;
        double z = centre.f_82481_ + (flatZ * Math.cos(inclination)) + body.z;

        double dx = x - cam.f_82479_;
        double dy = y - cam.f_82480_;
        double dz = z - cam.f_82481_;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A vertex at the camera skips the placement scale.
        if (distance > 1.0e-6) {
            double scale = CosmicRenderMath.placementScale(distance);
            if (scale < 1.0) {
                dx *= scale;
                dy *= scale;
                dz *= scale;
            }
        }

        // Same colour as the selected ring, but at half alpha.
        buffer.m_252986_(matrix, (float) dx, (float) dy, (float) dz)
                .m_85950_(0.31F, 0.76F, 0.97F, 0.5F)
                .m_5752_();
    }
}
