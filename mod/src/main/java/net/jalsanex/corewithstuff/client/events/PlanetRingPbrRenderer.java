/*
 * Draws a planet's textured ring as a flat annulus with a custom ring shader, returning false when
 * it cannot. render checks the shader and texture, turns the view and light directions into the
 * ring's rotated frame, fits the ring radii and pushes the planet and ring rotations onto the pose
 * stack. It then fills the shader uniforms and builds either a segmented circle or a square frame.
 * The two inverseRotate helpers must mirror those pose rotations. restoreState puts back the GL
 * state that render changed before it returns.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.ShaderInstance;
import net.jalsanex.corewithstuff.client.ClientShaderRegistry;
import net.jalsanex.corewithstuff.client.SpaceConfig;
import net.jalsanex.corewithstuff.common.PlanetRing;
import net.jalsanex.corewithstuff.common.WorldPlanet;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public final class PlanetRingPbrRenderer {
    /**
     * Largest angle, seen from the camera, that the outer edge may span when the camera is far
     * away.
     */
    private static final float MAX_RING_ANGLE_DEGREES = 34.0F;
    /**
     * Distance added to four outer radii; within that range the ring keeps its true size.
     */
    private static final float PHYSICAL_APPROACH_MARGIN = 512.0F;

    private PlanetRingPbrRenderer() {
    }

    /**
     * Returns false only when the shader, ring or texture is missing or a shader pack is active.
     * Every other path returns true, including those that draw nothing because the radii are
     * invalid or the opacity is near zero. dx, dy, dz is the planet's offset from the camera, and
     * screenRadius scales the ring's inner and outer radius factors.
     */
    public static boolean render(PoseStack poseStack, double dx, double dy, double dz, float screenRadius,
            WorldPlanet planet, PlanetRing ring, float planetRotation, float eclipseShadow,
            float textureOpacityMultiplier) {
        ShaderInstance shader = ClientShaderRegistry.getPlanetRingShader();
        if (shader == null || ring == null || ring.texture == null || isShaderPackInUse()) {
            return false;
        }

        // The angle is kept within one full turn to keep the float small.
        float ringRotation = ring.rotationSpeed == 0.0F ? 0.0F : (float) ((System.currentTimeMillis()
                / 1000.0D * ring.rotationSpeed) % 360.0D);
        // The camera-to-planet direction is normalized, then passed through the inverse planet and
        // ring rotations so it matches the local axes the mesh is built in; the length checks
        // avoid normalizing a zero vector.
        Vector3f viewDirection = new Vector3f((float) dx, (float) dy, (float) dz);
        if (viewDirection.lengthSquared() > 0.00000001F) {
            viewDirection.normalize();
        }
        inverseRotatePlanetVector(viewDirection, planet, planetRotation);
        inverseRotateRingVector(viewDirection, ring, ringRotation);
        if (viewDirection.lengthSquared() > 0.00000001F) {
            viewDirection.normalize();
        }

        float inner = screenRadius * ring.innerRadius;
        float outer = screenRadius * ring.outerRadius;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Far away, the outer radius is capped at distance × tan(34°) and the inner radius is
        // scaled by the same factor, which keeps their ratio; at distance 1000 the cap is about
        // 674.5.
        boolean nearPhysicalApproach = distance <= outer * 4.0D + PHYSICAL_APPROACH_MARGIN;
        if (!nearPhysicalApproach) {
            float maximumOuter = maximumPlanarRadiusForAngle(distance, MAX_RING_ANGLE_DEGREES);
            if (outer > maximumOuter && outer > 0.0001F) {
                float scale = maximumOuter / outer;
                inner *= scale;
                outer = maximumOuter;
            }
        }
        // Non-finite or inverted radii skip drawing before anything is pushed or any state is
        // changed, yet still report success.
        if (!Float.isFinite(inner) || !Float.isFinite(outer) || inner < 0.0F || outer <= inner) {
            return true;
        }

        // inverseRotatePlanetVector and inverseRotateRingVector undo these rotations in reverse:
        // the first one pushed acts on the vertices last, so they call the same axes in this same
        // order. The two must stay in step.
        poseStack.m_85836_();
        poseStack.m_85837_(dx, dy, dz);
        PlanetBodyRenderer.applySkyFrame(poseStack);
        if (planet.tiltX != 0.0F) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(planet.tiltX));
        }
        if (planet.tiltY != 0.0F) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(planet.tiltY));
        }
        if (planetRotation != 0.0F) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(planetRotation));
        }
        if (ring.tiltX != 0.0F) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(ring.tiltX));
        }
        if (ring.tiltZ != 0.0F) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(ring.tiltZ));
        }
        if (ringRotation != 0.0F) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(ringRotation));
        }

        // Depth is tested but not written and culling is off, so both faces of the translucent
        // ring are drawn without it blocking what is drawn after it.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderTexture(0, ring.texture);

        set3(shader, "ViewDir", viewDirection.x(), viewDirection.y(), viewDirection.z());
        // atmosphereColor is read as packed ARGB: 0x80FF8000 gives color (1, 0.502, 0) and alpha
        // 0.502.
        int atmosphere = planet.atmosphereColor;
        set3(shader, "AtmosphereColor", ((atmosphere >>> 16) & 0xFF) / 255.0F, ((atmosphere >>> 8) & 0xFF) / 255.0F,
                (atmosphere & 0xFF) / 255.0F);
        set1(shader, "AtmosphereAlpha", ((atmosphere >>> 24) & 0xFF) / 255.0F);
        set1(shader, "PlanetRadius", screenRadius);
        set1(shader, "EclipseShadow", clamp(eclipseShadow, 0.015F, 1.0F));
        float renderedOpacity = clamp(ring.opacity * textureOpacityMultiplier, 0.0F, 1.0F);
        // At near-zero opacity the pose must be popped and state restored here, because the push
        // and the state changes above have already happened.
        if (renderedOpacity <= 0.001F) {
            poseStack.m_85849_();
            restoreState();
            return true;
        }
        set1(shader, "Opacity", renderedOpacity);
        set1(shader, "Emissive", planet.emissive ? 1.0F : 0.0F);
        // The time uniform wraps every 1000 seconds, which keeps the float small enough to hold
        // millisecond steps.
        set1(shader, "Time", (System.currentTimeMillis() % 1000000L) / 1000.0F);
        // All four light slots are written on each call; an empty slot gets an upward direction,
        // black color, zero intensity, shadow 1 and no angular size.
        for (int i = 0; i < 4; i++) {
            PlanetBodyRenderer.LightSource light = PlanetBodyRenderer.getLightSource(i);
            // The light direction is copied before rotating, so the shared light source is not
            // changed.
            Vector3f lightDirection = light == null ? new Vector3f(0.0F, 1.0F, 0.0F) : new Vector3f(light.direction);
            inverseRotatePlanetVector(lightDirection, planet, planetRotation);
            inverseRotateRingVector(lightDirection, ring, ringRotation);
            if (lightDirection.lengthSquared() > 0.00000001F) {
                lightDirection.normalize();
            }
            Vector3f color = light == null ? new Vector3f(0.0F) : light.color;
            set3(shader, "LightDir" + i, lightDirection.x(), lightDirection.y(), lightDirection.z());
            set3(shader, "LightColor" + i, color.x(), color.y(), color.z());
            set1(shader, "LightIntensity" + i, light == null ? 0.0F : light.intensity);
            set1(shader, "LightShadow" + i, light == null ? 1.0F : light.shadow);
            set1(shader, "LightAngular" + i, light == null ? 0.0F : light.angularRadius);
        }

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        if (SpaceConfig.useCircleRings) {
            drawCircleRing(matrix, inner, outer, distance);
        } else {
            drawSquareRing(matrix, inner, outer);
        }

        poseStack.m_85849_();
        restoreState();
        return true;
    }

    /**
     * Builds the annulus from one quad per segment, each joining two neighbouring outer points to
     * the matching inner points. The cached mesh is read at index segments, so its arrays must
     * hold segments + 1 points. u runs from 0 to 1 around the ring; v is 0 at the outer edge and 1
     * at the inner edge. The outer radius and camera distance set the segment count.
     */
    private static void drawCircleRing(Matrix4f matrix, float inner, float outer, double cameraDistance) {
        int segments = SphereMeshCache.ringSegments(outer, cameraDistance);
        SphereMeshCache.CircleMesh mesh = SphereMeshCache.circle(segments);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85822_);
        for (int i = 0; i < segments; i++) {
            float outerX0 = outer * mesh.x[i];
            float outerZ0 = outer * mesh.z[i];
            float outerX1 = outer * mesh.x[i + 1];
            float outerZ1 = outer * mesh.z[i + 1];
            float innerX1 = inner * mesh.x[i + 1];
            float innerZ1 = inner * mesh.z[i + 1];
            float innerX0 = inner * mesh.x[i];
            float innerZ0 = inner * mesh.z[i];
            float u0 = (float) i / segments;
            float u1 = (i + 1.0F) / segments;
            vertex(buffer, matrix, outerX0, outerZ0, 0.0F, u0);
            vertex(buffer, matrix, outerX1, outerZ1, 0.0F, u1);
            vertex(buffer, matrix, innerX1, innerZ1, 1.0F, u1);
            vertex(buffer, matrix, innerX0, innerZ0, 1.0F, u0);
        }
        Tesselator.m_85913_().m_85914_();
    }

    /**
     * Approximates the ring as a square frame of four trapezoids between squares of half-size
     * inner and outer, each mapped over the whole texture; the top and bottom strips put v 0 on
     * the outer edge and v 1 on the inner edge.
     */
    private static void drawSquareRing(Matrix4f matrix, float inner, float outer) {
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85822_);
        quad(buffer, matrix, -outer, -outer, outer, -outer, inner, -inner, -inner, -inner,
                0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F);
        quad(buffer, matrix, -inner, inner, inner, inner, outer, outer, -outer, outer,
                0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F);
        quad(buffer, matrix, -outer, -outer, -inner, -inner, -inner, inner, -outer, outer,
                0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F);
        quad(buffer, matrix, inner, -inner, outer, -outer, outer, outer, inner, inner,
                0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F);
        Tesselator.m_85913_().m_85914_();
    }

    private static void quad(BufferBuilder buffer, Matrix4f matrix,
            float x0, float z0, float x1, float z1, float x2, float z2, float x3, float z3,
            float u0, float v0, float u1, float v1, float u2, float v2, float u3, float v3) {
        vertex(buffer, matrix, x0, z0, u0, v0);
        vertex(buffer, matrix, x1, z1, u1, v1);
        vertex(buffer, matrix, x2, z2, u2, v2);
        vertex(buffer, matrix, x3, z3, u3, v3);
    }

    /**
     * Each vertex lies in the plane y = 0 of the current pose, with an upward normal and opaque
     * white color, so tint and opacity come from the texture and shader uniforms.
     */
    private static void vertex(BufferBuilder buffer, Matrix4f matrix, float x, float z, float u, float v) {
        buffer.m_252986_(matrix, x, 0.0F, z)
                .m_7421_(u, v)
                .m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * Applies the negated planet tilts and spin to a direction; run before
     * inverseRotateRingVector, it takes a vector into the ring's local frame.
     */
    private static void inverseRotatePlanetVector(Vector3f direction, WorldPlanet planet, float planetRotation) {
        direction.rotateX((float) Math.toRadians(-planet.tiltX));
        direction.rotateZ((float) Math.toRadians(-planet.tiltY));
        direction.rotateY((float) Math.toRadians(-planetRotation));
    }

    private static void inverseRotateRingVector(Vector3f direction, PlanetRing ring, float ringRotation) {
        direction.rotateX((float) Math.toRadians(-ring.tiltX));
        direction.rotateZ((float) Math.toRadians(-ring.tiltZ));
        direction.rotateY((float) Math.toRadians(-ringRotation));
    }

    /**
     * Returns the planar radius that spans the given angle at this distance, with the angle
     * clamped to 1 to 80 degrees; a non-finite or non-positive distance gives 0.
     */
    private static float maximumPlanarRadiusForAngle(double distance, float degrees) {
        if (!Double.isFinite(distance) || distance <= 0.0D) {
            return 0.0F;
        }
        double radians = Math.toRadians(Math.max(1.0F, Math.min(80.0F, degrees)));
        return (float) Math.max(0.0D, distance * Math.tan(radians));
    }

    /**
     * Uniforms the loaded shader does not declare are skipped, so the shader may leave any of them
     * out.
     */
    private static void set1(ShaderInstance shader, String name, float value) {
        if (shader.m_173348_(name) != null) {
            shader.m_173348_(name).m_5985_(value);
        }
    }

    private static void set3(ShaderInstance shader, String name, float x, float y, float z) {
        if (shader.m_173348_(name) != null) {
            shader.m_173348_(name).m_5889_(x, y, z);
        }
    }

    /**
     * Asks Iris through reflection, so there is no compile-time dependency on it; any exception,
     * such as the class being absent, counts as no shader pack.
     */
    private static boolean isShaderPackInUse() {
        try {
            Class<?> irisApi = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = irisApi.getMethod("getInstance").invoke(null);
            return (Boolean) irisApi.getMethod("isShaderPackInUse").invoke(instance);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Puts back the depth mask, blending, blend function and back-face culling that render
     * changed, and resets the shader color to white.
     */
    private static void restoreState() {
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        GL11.glCullFace(GL11.GL_BACK);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
