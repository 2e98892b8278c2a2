/*
 * Renders the bodies of a fast-travel map through immediate-mode vertex buffers: planet and moon
 * meshes (cube, sphere, polyhedra, torus, disc), additive atmosphere and haze glows, ring bands or
 * seeded rock belts, a pulsing focus circle, and procedural galaxies built from glow sprites, arm
 * ribbons, star quads and dust lanes. Callers first turn a map direction into a body-local light
 * vector with localLight, then pass that vector to the body, atmosphere and ring calls, which
 * shade each vertex from it. Layered planets composite their visible layers in ascending
 * renderOrder and hand each layer's UV scroll to the sphere mesher through the static
 * uvScrollU/uvScrollV pair, which is set just before a layer is drawn and zeroed right after. All
 * randomness comes from a 64-bit linear congruential step seeded from ring or galaxy data, so a
 * given seed yields the same layout every frame.
 */
package net.jalsanex.corewithstuff.client.gui;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.jalsanex.corewithstuff.client.SpaceConfig;
import net.jalsanex.corewithstuff.client.events.SphereMeshCache;
import net.jalsanex.corewithstuff.common.PlanetLayer;
import net.jalsanex.corewithstuff.common.PlanetRing;
import net.jalsanex.corewithstuff.common.WorldPlanet;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Static-only renderer; its only mutable state is the uvScrollU/uvScrollV pair, so draws must not
 * interleave across threads or nested layer calls.
 */
public final class FastTravelBodyRenderer {
    /**
     * Base angular segment count for circular ring bands; drawRings scales it by 1 + focus, so 96
     * segments unfocused and 192 at full focus.
     */
    private static final int RING_SEGMENTS = 96;
    /**
     * Rim vertex count of the atmosphere fan; the loop in drawAtmosphereDisc runs 0..48 inclusive
     * so the last rim vertex lands on the first and closes the fan.
     */
    private static final int ATMOSPHERE_SEGMENTS = 48;
    /**
     * Galaxy star count at full focus and a star density of 1; at zero focus drawGalaxy uses 55%
     * of it.
     */
    private static final int GALAXY_STARS = 3200;
    /**
     * Steps along each arm and dust-lane ribbon; the inclusive loop emits 49 vertex pairs per
     * strip.
     */
    private static final int GALAXY_ARM_STEPS = 48;
    /**
     * Upper bound on rocks in a focused meteor belt, used as the top of the authored-count range
     * in drawRingBelt.
     */
    private static final int MAP_BELT_MAX_ROCKS = 520;
    /**
     * Ambient floor used for lit cube faces: a face turned fully away from the light still gets
     * 19% of its colour.
     */
    private static final float NIGHT = 0.19f;
    /**
     * Wraps light past the terminator in shade: ndotl is shifted by 0.30 before scaling, so a face
     * only reaches the ambient floor at ndotl = -0.30 instead of 0.
     */
    private static final float TERMINATOR_WRAP = 0.30f;
    /** UV scroll for the texture being drawn right now (layered bodies only; 0 otherwise). */
    private static float uvScrollU;
    /**
     * V counterpart of uvScrollU; both are set together per layer in drawBody and reset to 0 after
     * it, and drawSphere adds both to its mesh UVs.
     */
    private static float uvScrollV;
    /**
     * Smallest angle in degrees allowed between a ring's tilt and the view pitch, so a ring never
     * collapses into an edge-on line on the map.
     */
    private static final float MIN_RING_OPENNESS = 24.0f;

    private FastTravelBodyRenderer() {
    }

    /**
     * An explicit per-body shape wins; a null or INHERIT bodyShape falls back to the global
     * sphere/cube setting, so the result is never INHERIT.
     */
    public static PlanetLayer.Shape mapShape(WorldPlanet planet) {
        if (planet.bodyShape != null && planet.bodyShape != PlanetLayer.Shape.INHERIT)
            return planet.bodyShape;
        return SpaceConfig.useSpherePlanets ? PlanetLayer.Shape.SPHERE : PlanetLayer.Shape.CUBE;
    }

    /**
     * Turns a map-plane light direction (X/Z, Y ignored) into the body's local frame by applying
     * the negated spin about Y and then the negated tilt about X, undoing the body's own rotations
     * so shading stays fixed to the star while the body turns.
     */
    public static org.joml.Vector3f localLight(float mapDirX, float mapDirZ, float spinDegrees, float tiltDegrees) {
        org.joml.Vector3f light = new org.joml.Vector3f(mapDirX, 0, mapDirZ);
        // A zero or near-zero direction (for example a body at the star's own position) has no
        // defined direction, so it falls back to -Z before normalising to avoid dividing by zero.
        if (light.lengthSquared() < 0.0000001f) light.set(0, 0, -1);
        light.normalize();
        light.rotateY((float) Math.toRadians(-spinDegrees));
        light.rotateX((float) Math.toRadians(-tiltDegrees));
        return light;
    }

    /**
     * Lambert shade with a wrapped terminator, used for flat cube faces and ring planes. Example
     * with ambient 0.19: ndotl 1 gives wrapped 1.3/1.3 = 1 and full brightness 1.0; ndotl 0 gives
     * 0.3/1.3 ≈ 0.23 and 0.19 + 0.81 × 0.23 ≈ 0.38; ndotl -0.3 gives wrapped 0 and just the
     * ambient 0.19.
     */
    private static float shade(float nx, float ny, float nz, org.joml.Vector3f light, float ambient) {
        float ndotl = nx * light.x + ny * light.y + nz * light.z;
        float wrapped = (ndotl + TERMINATOR_WRAP) / (1.0f + TERMINATOR_WRAP);
        return ambient + (1.0f - ambient) * Mth.m_14036_(wrapped, 0.0f, 1.0f);
    }

    /**
     * Smooth day/night curve plus a rim term for mesh vertices. Example: a vertex facing the
     * viewer (nz = 1) on the day side (ndotl ≥ 0.42) gets 0.105 + 0.82 = 0.925; the same vertex on
     * the night side (ndotl ≤ -0.24) keeps only 0.105.
     */
    private static float surfaceLight(float nx, float ny, float nz, org.joml.Vector3f light) {
        float ndotl = nx * light.x + ny * light.y + nz * light.z;
        float day = smoothstep(-0.24f, 0.42f, ndotl);
        // Rim is strongest where the normal is perpendicular to local Z (nz = 0 gives 1, nz = ±1
        // gives 0), brightening silhouettes when the body is viewed along Z.
        float rim = (float) Math.pow(1.0f - Mth.m_14036_(Math.abs(nz), 0, 1), 2.4f);
        return Mth.m_14036_(0.105f + day * 0.82f + rim * 0.09f, 0, 1);
    }

    /**
     * Blinn-style highlight: the half vector is the light direction plus the +Z view direction,
     * raised to the 58th power and scaled to at most 0.105, giving a small sharp glint added to
     * all three colour channels.
     */
    private static float surfaceSpecular(float nx, float ny, float nz, org.joml.Vector3f light) {
        float hx = light.x;
        float hy = light.y;
        float hz = light.z + 1.0f;
        float length = Mth.m_14116_(hx * hx + hy * hy + hz * hz);
        // When the light points straight along -Z the half vector vanishes; returning 0 avoids
        // dividing by a zero length.
        if (length <= 0.0001f) return 0.0f;
        float halfDot = Math.max(0.0f, (nx * hx + ny * hy + nz * hz) / length);
        return (float) Math.pow(halfDot, 58.0f) * 0.105f;
    }

    /**
     * Fallback shading for unlit bodies: only the facing term matters, so nz = 1 gives 0.56 + 0.44
     * = 1.0 and any normal with nz ≤ 0 gets the 0.56 floor, keeping glowing bodies readable
     * without a star.
     */
    private static float emissiveShade(float nx, float ny, float nz) {
        float facing = Mth.m_14036_(nz, 0, 1);
        return 0.56f + 0.44f * (float) Math.pow(facing, 0.55);
    }

    /**
     * Cubic Hermite ramp from 0 at edge0 to 1 at edge1; example smoothstep(0, 1, 0.5) gives t =
     * 0.5 and 0.25 × 2 = 0.5, while the ends give exactly 0 and 1 with zero slope.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        float t = Mth.m_14036_((value - edge0) / (edge1 - edge0), 0, 1);
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * Single-texture body with an explicit tint and full opacity; it uses the default sphere
     * detail of 18 and leaves the static UV scroll untouched, so its UVs are not scrolled.
     */
    public static void drawBody(PoseStack pose, float size, ResourceLocation texture, int tint, float bright,
                                PlanetLayer.Shape shape, org.joml.Vector3f light, boolean lit) {
        drawTexturedBody(pose.m_85850_().m_252922_(), size, texture, tint, bright, shape, light, lit, 1.0f);
    }

    /**
     * Draw a planet/moon body. Layered planets have every visible layer composited on top of each
     * other in their authored render order. Other planets fall through to the single-pass path.
     */
    public static void drawBody(PoseStack pose, float size, WorldPlanet planet, float bright,
                                PlanetLayer.Shape shape, org.joml.Vector3f light, boolean lit, long time) {
        drawBody(pose, size, planet, bright, shape, light, lit, time, false);
    }

    /** As above; {@code focused} raises the sphere mesh resolution for the planet being inspected up close. */
    public static void drawBody(PoseStack pose, float size, WorldPlanet planet, float bright,
                                PlanetLayer.Shape shape, org.joml.Vector3f light, boolean lit, long time, boolean focused) {
        // Focused bodies use a 32 × 64 sphere mesh instead of 18 × 36, paying for more vertices
        // only on the body being inspected.
        int sphereDetail = focused ? 32 : 18;
        // Non-layered planets are drawn in one pass with an untinted (-1, all channels 255)
        // colour; uvScrollU/V are still 0 here, so the texture stays fixed on the mesh.
        if (!planet.usesLayeredRendering()) {
            drawTexturedBody(pose.m_85850_().m_252922_(), size, planet.texture, -1, bright, shape, light, lit, 1.0f,
                    sphereDetail);
            return;
        }
        // Walk visible layers in render order; each is drawn at size * radiusScale.
        List<PlanetLayer> layers = planet.layers.stream()
                .filter(layer -> layer != null && layer.opacity > 0.001f)
                .sorted(Comparator.comparingInt(layer -> layer.renderOrder))
                .toList();
        for (PlanetLayer layer : layers) {
            PlanetLayer.Shape layerShape = layer.shape == PlanetLayer.Shape.INHERIT ? shape : layer.shape;
            // Each layer spins (and scrolls) its UVs at its own rate; only spheres scroll.
            double seconds = time / 1000.0;
            // rotationSpeed is in degrees per second, turned into whole turns and folded into the
            // U scroll. Example: rotationSpeed 36, uvScrollU 0, time 2500 ms gives 2.5 s × 36 /
            // 360 = 0.25 turns, so scrollU = 0.25.
            double spinTurns = seconds * layer.rotationSpeed / 360.0;
            // fract keeps the offsets in [0, 1) so float precision does not degrade as time grows.
            float scrollU = fract(layer.uvScrollU * seconds + spinTurns);
            float scrollV = fract(layer.uvScrollV * seconds);
            // Only sphere UVs wrap around the body, so other shapes get zero scroll and drawSphere
            // is the only reader of the offsets.
            boolean scrollable = layerShape == PlanetLayer.Shape.SPHERE
                    || layerShape == PlanetLayer.Shape.INHERIT;
            if (!scrollable) {
                scrollU = 0;
                scrollV = 0;
            }
            // Per-layer tilt rotates the vertex positions; the light direction stays body-local.
            org.joml.Vector3f layerLight = new org.joml.Vector3f(light);
            // Effective alpha multiplies opacity by the colour's top byte; example opacity 1 with
            // alpha byte 0x80 (128) gives about 0.502.
            float alpha = layer.opacity * (((layer.color >>> 24) & 0xFF) / 255.0f);
            // A colour whose alpha byte is 0 would make the layer invisible, so that case uses
            // opacity alone and treats the colour as RGB only.
            if (((layer.color >>> 24) & 0xFF) == 0) alpha = layer.opacity;
            pose.m_85836_();
            // Tilts are rotations about the X and Z axes, applied to the pose for this layer only;
            // the matching pose call after the draw keeps them from carrying into the next layer.
            if (layer.tiltX != 0) pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(layer.tiltX));
            if (layer.tiltY != 0) pose.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(layer.tiltY));
            // Emissive layers are drawn at full brightness regardless of sun direction. A
            // non-emissive layer's lightingStrength scales the shade between unlit and star-lit.
            boolean layerLit = lit && !layer.emissive && layer.lightingStrength > 0.001f;
            // Emissive layers keep the caller's brightness; others scale it by lightingStrength
            // within the 0..2 range passed, so 0.5 halves the colour and 2 doubles it before the
            // per-channel bounds in drawTexturedBody.
            float layerBright = bright * (layer.emissive ? 1.0f : Mth.m_14036_(layer.lightingStrength, 0.0f, 2.0f));
            // Blend mode:
            // NORMAL: standard alpha blending for translucent layers, no blending for opaque ones.
            // ADDITIVE: source colour added to the destination.
            if (layer.blendMode == PlanetLayer.BlendMode.ADDITIVE) {
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            } else if (layer.isTransparent() || alpha < 0.999f) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
            } else {
                RenderSystem.disableBlend();
            }
            // The offsets must be in place before drawTexturedBody, because repeatBoundTexture
            // checks them to decide on REPEAT wrapping and drawSphere adds them to every UV;
            // zeroing them after keeps later single-pass draws from inheriting a layer's scroll.
            uvScrollU = scrollU;
            uvScrollV = scrollV;
            // Each layer is drawn at size × radiusScale, so values above 1 give clouds or haze
            // shells that sit outside the surface layer.
            drawTexturedBody(pose.m_85850_().m_252922_(), size * layer.radiusScale, layer.texture, layer.color, layerBright,
                    layerShape, layerLight, layerLit, alpha, sphereDetail);
            uvScrollU = 0;
            uvScrollV = 0;
            pose.m_85849_();
        }
        // Restore default blend for whatever is drawn next.
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Fractional part for positive and negative inputs alike: 2.25 gives 0.25 and -0.25 gives
     * 0.75; NaN or infinite input yields 0 so a bad speed cannot poison the UVs.
     */
    private static float fract(double value) {
        if (!Double.isFinite(value)) return 0;
        return (float) (value - Math.floor(value));
    }

    /**
     * Sets the given texture to REPEAT wrapping, so the {@link #uvScrollU}/{@link #uvScrollV}
     * offsets wrap around instead of clamping to the edge pixels. Does nothing while no scroll
     * offset is active, so the texture state is left alone on the static path.
     */
    private static void repeatBoundTexture(ResourceLocation texture) {
        if (uvScrollU == 0 && uvScrollV == 0) return;
        // A texture that is not registered with the texture manager yields null, and wrapping is
        // then left alone rather than binding nothing.
        AbstractTexture bound = Minecraft.m_91087_().m_91097_().m_118506_(texture);
        if (bound == null) return;
        GlStateManager._bindTexture(bound.m_117963_());
        GlStateManager._texParameter(3553, 10242, 10497); // GL_TEXTURE_WRAP_S = GL_REPEAT
        GlStateManager._texParameter(3553, 10243, 10497); // GL_TEXTURE_WRAP_T = GL_REPEAT
    }

    private static void drawTexturedBody(Matrix4f matrix, float size, ResourceLocation texture,
                                         int tint, float bright, PlanetLayer.Shape shape, org.joml.Vector3f light,
                                         boolean lit, float alpha) {
        drawTexturedBody(matrix, size, texture, tint, bright, shape, light, lit, alpha, 18);
    }

    private static void drawTexturedBody(Matrix4f matrix, float size, ResourceLocation texture,
                                         int tint, float bright, PlanetLayer.Shape shape, org.joml.Vector3f light,
                                         boolean lit, float alpha, int sphereDetail) {
        // Shader, texture and wrap mode are set before any vertices are built, since the shape
        // drawers only emit geometry.
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, texture);
        repeatBoundTexture(texture);
        // Tint channels are scaled by brightness per channel. Example tint 0xFF8040 with bright
        // 0.5 gives r = 0.5, g ≈ 0.251, b ≈ 0.125; tint -1 gives all three equal to bright.
        float r = Mth.m_14036_(((tint >> 16) & 255) / 255.0f * bright, 0, 1);
        float g = Mth.m_14036_(((tint >> 8) & 255) / 255.0f * bright, 0, 1);
        float b = Mth.m_14036_((tint & 255) / 255.0f * bright, 0, 1);
        alpha = Mth.m_14036_(alpha, 0.0f, 1.0f);
        drawShape(matrix, size, r, g, b, light, lit, alpha, sphereDetail, shape);
    }

    private static void drawShape(Matrix4f m, float size, float r, float g, float b,
                                  org.joml.Vector3f light, boolean lit, float alpha,
                                  int sphereDetail, PlanetLayer.Shape shape) {
        // Every shape except CUBE, SPHERE and INHERIT is drawn with back-face culling off, so both
        // sides of their triangles show; culling is switched back on after the switch.
        boolean customShape = shape != PlanetLayer.Shape.CUBE
                && shape != PlanetLayer.Shape.SPHERE
                && shape != PlanetLayer.Shape.INHERIT;
        if (customShape) RenderSystem.disableCull();
        switch (shape) {
            case CUBE -> drawCube(m, size, r, g, b, light, lit, alpha);
            case SPHERE, INHERIT -> drawSphere(m, size, r, g, b, light, lit, alpha, sphereDetail);
            case CRYSTAL -> drawCrystal(m, size, r, g, b, light, lit, alpha);
            case PYRAMID -> drawPyramid(m, size, r, g, b, light, lit, alpha);
            case OCTAHEDRON -> drawOctahedron(m, size, r, g, b, light, lit, alpha);
            case ICOSAHEDRON -> drawIcosahedron(m, size, r, g, b, light, lit, alpha);
            case SHARD -> drawShard(m, size, r, g, b, light, lit, alpha);
            // With sphere planets the torus has a 0.62 × size loop and a 0.28 × size tube, so its
            // outer edge reaches 0.90 × size; the cube style swaps in a square frame of the same
            // size.
            case TORUS -> {
                if (SpaceConfig.useSpherePlanets)
                    drawTorus(m, size * 0.62f, size * 0.28f, r, g, b, light, lit, alpha);
                else
                    drawSquareRing(m, size, r, g, b, light, lit, alpha);
            }
            // The ringworld is a thinner torus: 0.72 loop plus 0.13 tube gives an outer edge at
            // 0.85 × size.
            case RINGWORLD -> {
                if (SpaceConfig.useSpherePlanets)
                    drawTorus(m, size * 0.72f, size * 0.13f, r, g, b, light, lit, alpha);
                else
                    drawSquareRing(m, size, r, g, b, light, lit, alpha);
            }
            case DISC -> {
                if (SpaceConfig.useSpherePlanets)
                    drawDisc(m, size, r, g, b, light, lit, alpha);
                else
                    drawSquareDisc(m, size, r, g, b, light, lit, alpha);
            }
        }
        if (customShape) RenderSystem.enableCull();
    }

    /**
     * Draws a glow shell around a body when it has a non-black atmosphere colour and a thickness
     * above 0.001; sphere bodies get a lit 3D shell, other shapes a view-facing radial disc.
     */
    public static void drawAtmosphere(PoseStack pose, float bodySize, WorldPlanet planet, PlanetLayer.Shape shape,
                                      org.joml.Vector3f light, float focus, float viewPitch, float viewYaw) {
        // No default tint: a body without an atmosphere colour gets no atmosphere.
        int rgb = planet.atmosphereColor & 0x00FFFFFF;
        if (rgb == 0 || planet.atmosphereThickness <= 0.001f) return;
        // The colour's top byte sets how strong the glow is; a zero byte means "unspecified" and
        // falls back to 0.50 instead of hiding the atmosphere.
        float authoredAlpha = ((planet.atmosphereColor >>> 24) & 255) / 255.0f;
        if (authoredAlpha <= 0.001f) authoredAlpha = 0.50f;
        // Authored thickness is scaled by 0.34 into a fraction of the body size within
        // 0.025..0.18; example thickness 0.3 gives 0.102.
        float thickness = Mth.m_14036_(planet.atmosphereThickness * 0.34f, 0.025f, 0.18f);
        float density = Mth.m_14036_(planet.atmosphereDensity(), 0, 4);
        // Strength combines thickness, authored alpha, density and focus. Example thickness 0.102,
        // alpha 0.5, density 1, focus 0: (0.12 + 0.0816) × 0.5 × 0.84 × 1 ≈ 0.085; full focus
        // multiplies that by 1.18. The 0.72 upper end of the range stops dense atmospheres washing
        // out the body.
        float strength = Mth.m_14036_((0.12f + thickness * 0.80f) * authoredAlpha * (0.72f + density * 0.12f) * (1.0f + Mth.m_14036_(focus, 0.0f, 1.0f) * 0.18f), 0.0f, 0.72f);
        if (strength <= 0.001f) return;

        // Shell radius for the sphere case; example body size 10 with thickness 0.102 gives 11.02.
        float radius = bodySize * (1.0f + thickness);
        pose.m_85836_();
        if (shape == PlanetLayer.Shape.SPHERE) {
            drawAtmosphereSphere(pose.m_85850_().m_252922_(), radius, rgb, strength, light);
        } else {
            // The disc lies in the local XY plane, so rotating by the negated yaw and then the
            // pitch turns it to face the map camera.
            pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(-viewYaw));
            pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(viewPitch));
            RenderSystem.setShader(GameRenderer::m_172811_);
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            RenderSystem.depthMask(false);
            // The flat glow is made slightly wider (1.08 + thickness) and 0.55 × as strong, since
            // a filled disc covers the body face as well as its rim.
            drawAtmosphereDisc(pose.m_85850_().m_252922_(), bodySize * (1.08f + thickness), rgb, strength * 0.55f);
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
        }
        pose.m_85849_();
    }

    /**
     * Additive sphere shell with per-vertex alpha; depth writes and culling are off so the back
     * and front halves both add light and the shell never hides what is drawn after it.
     */
    private static void drawAtmosphereSphere(Matrix4f m, float radius, int rgb, float strength, org.joml.Vector3f light) {
        float r = ((rgb >> 16) & 255) / 255.0f;
        float g = ((rgb >> 8) & 255) / 255.0f;
        float b = (rgb & 255) / 255.0f;
        // Strong atmospheres get a 24 × 48 mesh, weak ones a 12 × 24 mesh, since faint gradients
        // show little faceting.
        int latitude = strength > 0.20f ? 24 : 12;
        SphereMeshCache.SphereMesh mesh = SphereMeshCache.fixed(latitude, latitude * 2);

        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        for (int index : mesh.stripIndices) {
            float nx = mesh.x[index];
            float ny = mesh.y[index];
            float nz = mesh.z[index];
            // Rim weight uses the mesh vertex's local Z: 0 where the normal points along Z and 1
            // at the Z-perpendicular edge, so the glow thickens at the silhouette when viewed
            // along Z.
            float rim = (float) Math.pow(1.0f - Mth.m_14036_(Math.abs(nz), 0, 1), 1.75f);
            // Only sunward vertices receive the sun term; the night side keeps a 0.35 floor in the
            // next line.
            float sun = Mth.m_14036_(nx * light.x + ny * light.y + nz * light.z, 0, 1);
            // Example strength 0.2 at a sunward rim vertex (rim 1, sun 1): 0.2 × 1.10 × 1.0 =
            // 0.22; the same rim on the night side gets 0.2 × 1.10 × 0.35 ≈ 0.077.
            float alpha = strength * (0.15f + rim * 0.95f) * (0.35f + sun * 0.65f);
            buf.m_252986_(m, nx * radius, ny * radius, nz * radius)
                    .m_85950_(r, g, b, alpha).m_5752_();
        }
        tess.m_85914_();

        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Radial gradient disc in the local XY plane: the centre vertex carries the full strength and
     * every rim vertex alpha 0, so the fan fades linearly outward.
     */
    private static void drawAtmosphereDisc(Matrix4f m, float radius, int rgb, float strength) {
        float r = ((rgb >> 16) & 255) / 255.0f;
        float g = ((rgb >> 8) & 255) / 255.0f;
        float b = (rgb & 255) / 255.0f;
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        buf.m_252986_(m, 0, 0, 0).m_85950_(r, g, b, strength).m_5752_();
        for (int i = 0; i <= ATMOSPHERE_SEGMENTS; i++) {
            float a = (float) (i * Math.PI * 2.0 / ATMOSPHERE_SEGMENTS);
            buf.m_252986_(m, Mth.m_14089_(a) * radius, Mth.m_14031_(a) * radius, 0)
                    .m_85950_(r, g, b, 0).m_5752_();
        }
        tess.m_85914_();
    }

    /**
     * View-facing additive disc around a whole system, using the same yaw/pitch billboarding and
     * radial fade as the atmosphere disc; tiny radii or strengths skip all GL state changes.
     */
    public static void drawSystemHaze(PoseStack pose, float radius, int rgb, float strength, float viewPitch, float viewYaw) {
        if (radius <= 0.01f || strength <= 0.001f) return;
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.depthMask(false);
        pose.m_85836_();
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(-viewYaw));
        pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(viewPitch));
        drawAtmosphereDisc(pose.m_85850_().m_252922_(), radius, rgb, strength);
        pose.m_85849_();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Draws a cyan dashed-looking circle around the focused body; it is skipped until the eased
     * focus exceeds 0.001.
     */
    public static void drawFocusMarker(PoseStack pose, float bodyRadius, float focus, long time) {
        float easedFocus = smoothstep(0.0f, 1.0f, Mth.m_14036_(focus, 0.0f, 1.0f));
        if (easedFocus <= 0.001f) return;
        // Pulse period is 2400 ms with a ±3.5% swing in radius.
        float pulse = 1.0f + 0.035f * Mth.m_14031_((time % 2400L) / 2400.0f * (float) Math.PI * 2.0f);
        // Example: body radius 10 at full focus gives 10 × 1.56 = 15.6, breathing between about
        // 15.05 and 16.15 with the pulse.
        float radius = bodyRadius * (1.48f + easedFocus * 0.08f) * pulse;
        pose.m_85836_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        // DEBUG_LINES takes independent vertex pairs, so each of the 64 arcs emits its own start
        // and end point.
        buf.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        for (int i = 0; i < 64; i++) {
            float a0 = (float) (i * Math.PI * 2.0 / 64.0);
            float a1 = (float) ((i + 1) * Math.PI * 2.0 / 64.0);
            // Alpha varies three times around the circle and drifts with time (one radian every
            // 420 ms), giving the moving bright and dim arcs; it stays within 0.07..0.63 before
            // the focus factor.
            float arcAlpha = 0.35f + 0.28f * Mth.m_14031_(a0 * 3.0f + time / 420.0f);
            buf.m_252986_(pose.m_85850_().m_252922_(), Mth.m_14089_(a0) * radius, Mth.m_14031_(a0) * radius, 0)
                    .m_85950_(0.25f, 0.92f, 1.0f, arcAlpha * easedFocus).m_5752_();
            buf.m_252986_(pose.m_85850_().m_252922_(), Mth.m_14089_(a1) * radius, Mth.m_14031_(a1) * radius, 0)
                    .m_85950_(0.25f, 0.92f, 1.0f, arcAlpha * easedFocus).m_5752_();
        }
        tess.m_85914_();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        pose.m_85849_();
    }

    /**
     * Flat-shaded cube spanning -s..s on each axis; one shade is computed per face from its axis
     * normal, with no specular term.
     */
    private static void drawCube(Matrix4f m, float s, float r, float g, float b, org.joml.Vector3f light, boolean lit, float alpha) {
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        // Texture is read as a 4 × 3 cube net: columns at quarter widths, rows at thirds. Sides
        // +Z, +X, -Z, -X take columns 1, 2, 3, 0 of the middle row; the top (+Y) uses column 1 of
        // the top row and the bottom (-Y) column 1 of the bottom row.
        float w0 = 0.0f, w1 = 0.25f, w2 = 0.50f, w3 = 0.75f, w4 = 1.0f;
        float h0 = 0.0f, h1 = 0.3333f, h2 = 0.6667f, h3 = 1.0f;

        float f;

        // Lit faces use the wrapped shade with the NIGHT floor; unlit faces use emissiveShade,
        // which with these axis normals gives 1.0 for the +Z face and 0.56 for every other face.
        f = lit ? shade(0, 0, 1, light, NIGHT) : emissiveShade(0, 0, 1);
        face(buf,m,f,r,g,b,alpha,-s,-s, s,w1,h2,  s,-s, s,w2,h2,  s, s, s,w2,h1, -s, s, s,w1,h1);
        f = lit ? shade(1, 0, 0, light, NIGHT) : emissiveShade(1, 0, 0);
        face(buf,m,f,r,g,b,alpha, s,-s, s,w2,h2,  s,-s,-s,w3,h2,  s, s,-s,w3,h1,  s, s, s,w2,h1);
        f = lit ? shade(0, 0,-1, light, NIGHT) : emissiveShade(0, 0, -1);
        face(buf,m,f,r,g,b,alpha, s,-s,-s,w3,h2, -s,-s,-s,w4,h2, -s, s,-s,w4,h1,  s, s,-s,w3,h1);
        f = lit ? shade(-1, 0, 0, light, NIGHT) : emissiveShade(-1, 0, 0);
        face(buf,m,f,r,g,b,alpha,-s,-s,-s,w0,h2, -s,-s, s,w1,h2, -s, s, s,w1,h1, -s, s,-s,w0,h1);
        f = lit ? shade(0, 1, 0, light, NIGHT) : emissiveShade(0, 1, 0);
        face(buf,m,f,r,g,b,alpha,-s, s, s,w1,h1,  s, s, s,w2,h1,  s, s,-s,w2,h0, -s, s,-s,w1,h0);
        f = lit ? shade(0,-1, 0, light, NIGHT) : emissiveShade(0, -1, 0);
        face(buf,m,f,r,g,b,alpha,-s,-s,-s,w1,h3,  s,-s,-s,w2,h3,  s,-s, s,w2,h2, -s,-s, s,w1,h2);

        tess.m_85914_();
    }

    /**
     * Eight-sided crystal: apex and pit at ±1.05 × radius, a waist ring at y = 0 with radius 0.58
     * × radius and a lower ring 0.82 × as wide.
     */
    private static void drawCrystal(Matrix4f m, float radius, float r, float g, float b, org.joml.Vector3f light, boolean lit, float alpha) {
        int sides = 8;
        float top = radius * 1.05f;
        float bottom = -radius * 1.05f;
        float waist = radius * 0.58f;
        drawPolygon(m, sides, r, g, b, light, lit, alpha, top, bottom, waist, waist * 0.82f);
    }

    /**
     * Builds a bipyramid-like prism: per side, one apex triangle, two band triangles and one pit
     * triangle, so 4 × sides triangles in one TRIANGLES buffer.
     */
    private static void drawPolygon(Matrix4f m, int sides, float r, float g, float b, org.joml.Vector3f light, boolean lit, float alpha,
                                    float top, float bottom, float upperRadius, float lowerRadius) {
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85819_);
        for (int i = 0; i < sides; i++) {
            float a0 = (float) (i * Math.PI * 2.0 / sides);
            float a1 = (float) ((i + 1) * Math.PI * 2.0 / sides);
            float[] topA = {Mth.m_14089_(a0) * upperRadius, 0, Mth.m_14031_(a0) * upperRadius};
            float[] topB = {Mth.m_14089_(a1) * upperRadius, 0, Mth.m_14031_(a1) * upperRadius};
            // The lower ring sits at 35% of the pit depth and is turned by 0.13 rad against the
            // upper ring, so the band faces are skewed rather than vertical.
            float[] bottomA = {Mth.m_14089_(a0 + 0.13f) * lowerRadius, bottom * 0.35f, Mth.m_14031_(a0 + 0.13f) * lowerRadius};
            float[] bottomB = {Mth.m_14089_(a1 + 0.13f) * lowerRadius, bottom * 0.35f, Mth.m_14031_(a1 + 0.13f) * lowerRadius};
            float[] apex = {0, top, 0};
            float[] pit = {0, bottom, 0};
            appendTriangle(buf, m, apex, topB, topA, r, g, b, light, lit, alpha);
            appendTriangle(buf, m, topA, topB, bottomB, r, g, b, light, lit, alpha);
            appendTriangle(buf, m, topA, bottomB, bottomA, r, g, b, light, lit, alpha);
            appendTriangle(buf, m, pit, bottomA, bottomB, r, g, b, light, lit, alpha);
        }
        tess.m_85914_();
    }

    /**
     * Square pyramid with its apex at 1.12 × radius and a base of side 2 × radius at -0.72 ×
     * radius.
     */
    private static void drawPyramid(Matrix4f m, float radius, float r, float g, float b, org.joml.Vector3f light, boolean lit, float alpha) {
        float[] apex = {0, radius * 1.12f, 0};
        float[] a = {-radius, -radius * 0.72f, -radius};
        float[] d = {-radius, -radius * 0.72f, radius};
        float[] c = {radius, -radius * 0.72f, radius};
        float[] b2 = {radius, -radius * 0.72f, -radius};
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85819_);
        appendTriangle(buf, m, apex, b2, a, r, g, b, light, lit, alpha);
        appendTriangle(buf, m, apex, c, b2, r, g, b, light, lit, alpha);
        appendTriangle(buf, m, apex, d, c, r, g, b, light, lit, alpha);
        appendTriangle(buf, m, apex, a, d, r, g, b, light, lit, alpha);
        // The base square is closed with two triangles split along the a–c diagonal.
        appendTriangle(buf, m, a, b2, c, r, g, b, light, lit, alpha);
        appendTriangle(buf, m, a, c, d, r, g, b, light, lit, alpha);
        tess.m_85914_();
    }

    /**
     * Regular octahedron of the given radius built from four equator points: each step adds one
     * upper and one lower face.
     */
    private static void drawOctahedron(Matrix4f m, float radius, float r, float g, float b, org.joml.Vector3f light, boolean lit, float alpha) {
        float[] top = {0, radius, 0};
        float[] bottom = {0, -radius, 0};
        float[][] equator = {
                {radius, 0, 0}, {0, 0, radius}, {-radius, 0, 0}, {0, 0, -radius}
        };
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85819_);
        for (int i = 0; i < equator.length; i++) {
            float[] current = equator[i];
            float[] next = equator[(i + 1) % equator.length];
            appendTriangle(buf, m, top, current, next, r, g, b, light, lit, alpha);
            // The lower face lists next before current so its winding, and thus its cross-product
            // normal, points downward rather than up.
            appendTriangle(buf, m, bottom, next, current, r, g, b, light, lit, alpha);
        }
        tess.m_85914_();
    }

    /**
     * Twelve vertices from the three golden-ratio rectangles, scaled onto the sphere of the given
     * radius and joined into 20 triangles.
     */
    private static void drawIcosahedron(Matrix4f m, float radius, float r, float g, float b, org.joml.Vector3f light, boolean lit, float alpha) {
        float phi = (1.0f + Mth.m_14116_(5.0f)) * 0.5f;
        float[][] vertices = {
                {-1, phi, 0}, {1, phi, 0}, {-1, -phi, 0}, {1, -phi, 0},
                {0, -1, phi}, {0, 1, phi}, {0, -1, -phi}, {0, 1, -phi},
                {phi, 0, -1}, {phi, 0, 1}, {-phi, 0, -1}, {-phi, 0, 1}
        };
        // Each vertex is rescaled in place so all twelve sit exactly at the given radius.
        for (float[] vertex : vertices) normalize(vertex, radius);
        int[][] faces = {
                {0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11},
                {1, 5, 9}, {5, 11, 4}, {11, 10, 2}, {10, 7, 6}, {7, 1, 8},
                {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},
                {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}
        };
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85819_);
        for (int[] face : faces)
            appendTriangle(buf, m, vertices[face[0]], vertices[face[1]], vertices[face[2]], r, g, b, light, lit, alpha);
        tess.m_85914_();
    }

    /**
     * Skewed crystal shard: an off-centre tip at 1.22 × radius above an irregular four-corner
     * base, built from four side triangles and two base triangles.
     */
    private static void drawShard(Matrix4f m, float radius, float r, float g, float b, org.joml.Vector3f light, boolean lit, float alpha) {
        float[] tip = {radius * 0.18f, radius * 1.22f, -radius * 0.10f};
        float[] a = {-radius * 0.60f, -radius * 0.66f, -radius * 0.42f};
        float[] d = {-radius * 0.45f, -radius * 0.58f, radius * 0.48f};
        float[] c = {radius * 0.56f, -radius * 0.62f, radius * 0.40f};
        float[] b2 = {radius * 0.68f, -radius * 0.50f, -radius * 0.38f};
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85819_);
        appendTriangle(buf, m, tip, b2, a, r, g, b, light, lit, alpha);
        appendTriangle(buf, m, tip, c, b2, r, g, b, light, lit, alpha);
        appendTriangle(buf, m, tip, d, c, r, g, b, light, lit, alpha);
        appendTriangle(buf, m, tip, a, d, r, g, b, light, lit, alpha);
        appendTriangle(buf, m, a, b2, c, r, g, b, light, lit, alpha);
        appendTriangle(buf, m, a, c, d, r, g, b, light, lit, alpha);
        tess.m_85914_();
    }

    /**
     * Torus of 32 × 12 quads in the XZ plane: u steps around the main loop and v around the tube.
     */
    private static void drawTorus(Matrix4f m, float majorRadius, float tubeRadius, float r, float g, float b,
                                  org.joml.Vector3f light, boolean lit, float alpha) {
        int majorSegments = 32;
        int tubeSegments = 12;
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        for (int i = 0; i < majorSegments; i++) {
            float u0 = (float) (i * Math.PI * 2.0 / majorSegments);
            float u1 = (float) ((i + 1) * Math.PI * 2.0 / majorSegments);
            for (int j = 0; j < tubeSegments; j++) {
                float v0 = (float) (j * Math.PI * 2.0 / tubeSegments);
                float v1 = (float) ((j + 1) * Math.PI * 2.0 / tubeSegments);
                float[][] points = {
                        torusPoint(majorRadius, tubeRadius, u0, v0),
                        torusPoint(majorRadius, tubeRadius, u1, v0),
                        torusPoint(majorRadius, tubeRadius, u1, v1),
                        torusPoint(majorRadius, tubeRadius, u0, v1)
                };
                float[][] normals = {
                        torusNormal(u0, v0),
                        torusNormal(u1, v0),
                        torusNormal(u1, v1),
                        torusNormal(u0, v1)
                };
                for (int k = 0; k < 4; k++)
                    appendVertex(buf, m, points[k], u0 / (float) (Math.PI * 2.0), v0 / (float) (Math.PI * 2.0),
                            normals[k], r, g, b, light, lit, alpha);
            }
        }
        tess.m_85914_();
    }

    /**
     * Position on the torus: the distance from the axis varies with v by up to ±tube, and the
     * height comes from the tube term alone.
     */
    private static float[] torusPoint(float major, float tube, float u, float v) {
        float ring = major + tube * Mth.m_14089_(v);
        return new float[]{ring * Mth.m_14089_(u), tube * Mth.m_14031_(v), ring * Mth.m_14031_(u)};
    }

    /**
     * Surface normal of the torus at (u, v); it does not depend on the radii, so it can be reused
     * for any torus size.
     */
    private static float[] torusNormal(float u, float v) {
        return new float[]{Mth.m_14089_(u) * Mth.m_14089_(v), Mth.m_14031_(v), Mth.m_14031_(u) * Mth.m_14089_(v)};
    }

    /**
     * Flat cylinder of 32 sides: height is ±0.20 × radius, each segment adds a top fan triangle, a
     * bottom fan triangle and a side wall.
     */
    private static void drawDisc(Matrix4f m, float radius, float r, float g, float b, org.joml.Vector3f light,
                                 boolean lit, float alpha) {
        int segments = 32;
        float height = radius * 0.20f;
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85819_);
        float[] top = {0, height, 0};
        float[] bottom = {0, -height, 0};
        for (int i = 0; i < segments; i++) {
            float a0 = (float) (i * Math.PI * 2.0 / segments);
            float a1 = (float) ((i + 1) * Math.PI * 2.0 / segments);
            float[] topA = {Mth.m_14089_(a0) * radius, height, Mth.m_14031_(a0) * radius};
            float[] topB = {Mth.m_14089_(a1) * radius, height, Mth.m_14031_(a1) * radius};
            float[] bottomA = {topA[0], -height, topA[2]};
            float[] bottomB = {topB[0], -height, topB[2]};
            appendTriangle(buf, m, top, topA, topB, r, g, b, light, lit, alpha);
            appendTriangle(buf, m, bottom, bottomB, bottomA, r, g, b, light, lit, alpha);
            appendQuad(buf, m, topA, bottomA, bottomB, topB, r, g, b, light, lit, alpha);
        }
        tess.m_85914_();
    }

    /**
     * Square-styled ring body: a frame whose outer half-extent is 0.92 × radius, inner hole 0.42 ×
     * radius and height ±0.12 × radius.
     */
    private static void drawSquareRing(Matrix4f m, float radius, float r, float g, float b, org.joml.Vector3f light,
                                       boolean lit, float alpha) {
        float outer = radius * 0.92f;
        float inner = radius * 0.42f;
        float halfWidth = (outer - inner) * 0.5f;
        float center = inner + halfWidth;
        float height = radius * 0.12f;
        drawBoxFrame(m, outer, inner, halfWidth, center, height, r, g, b, light, lit, alpha);
    }

    /**
     * Four boxes form the frame: full-width slabs along the -Z and +Z edges, and two shorter side
     * slabs spanning only -inner..inner in Z so the corners are not doubled.
     */
    private static void drawBoxFrame(Matrix4f m, float outer, float inner, float halfWidth, float center,
                                     float height, float r, float g, float b, org.joml.Vector3f light,
                                     boolean lit, float alpha) {
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        appendBox(buf, m, -outer, -height, -outer, outer, height, -inner, r, g, b, light, lit, alpha);
        appendBox(buf, m, -outer, -height, inner, outer, height, outer, r, g, b, light, lit, alpha);
        appendBox(buf, m, -outer, -height, -inner, -inner, height, inner, r, g, b, light, lit, alpha);
        appendBox(buf, m, inner, -height, -inner, outer, height, inner, r, g, b, light, lit, alpha);
        tess.m_85914_();
    }

    /**
     * Square-styled disc body: a single flat box ±radius wide and ±0.18 × radius tall.
     */
    private static void drawSquareDisc(Matrix4f m, float radius, float r, float g, float b, org.joml.Vector3f light,
                                       boolean lit, float alpha) {
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        appendBox(buf, m, -radius, -radius * 0.18f, -radius, radius, radius * 0.18f, radius, r, g, b, light, lit, alpha);
        tess.m_85914_();
    }

    /**
     * Adds all six faces of the axis-aligned box (x0,y0,z0)–(x1,y1,z1) in the order top, bottom,
     * -Z, +Z, -X, +X.
     */
    private static void appendBox(BufferBuilder buf, Matrix4f m, float x0, float y0, float z0,
                                  float x1, float y1, float z1, float r, float g, float b,
                                  org.joml.Vector3f light, boolean lit, float alpha) {
        appendQuad(buf, m, new float[]{x0, y1, z0}, new float[]{x1, y1, z0}, new float[]{x1, y1, z1}, new float[]{x0, y1, z1}, r, g, b, light, lit, alpha);
        appendQuad(buf, m, new float[]{x0, y0, z1}, new float[]{x1, y0, z1}, new float[]{x1, y0, z0}, new float[]{x0, y0, z0}, r, g, b, light, lit, alpha);
        appendQuad(buf, m, new float[]{x0, y0, z0}, new float[]{x1, y0, z0}, new float[]{x1, y1, z0}, new float[]{x0, y1, z0}, r, g, b, light, lit, alpha);
        appendQuad(buf, m, new float[]{x1, y0, z1}, new float[]{x0, y0, z1}, new float[]{x0, y1, z1}, new float[]{x1, y1, z1}, r, g, b, light, lit, alpha);
        appendQuad(buf, m, new float[]{x0, y0, z1}, new float[]{x0, y0, z0}, new float[]{x0, y1, z0}, new float[]{x0, y1, z1}, r, g, b, light, lit, alpha);
        appendQuad(buf, m, new float[]{x1, y0, z0}, new float[]{x1, y0, z1}, new float[]{x1, y1, z1}, new float[]{x1, y1, z0}, r, g, b, light, lit, alpha);
    }

    /**
     * Computes the face normal as the normalised cross product (b − a) × (c − a), so vertex order
     * decides which way the face is shaded as facing.
     */
    private static void appendTriangle(BufferBuilder buf, Matrix4f m, float[] a, float[] pointB, float[] c,
                                       float r, float g, float b, org.joml.Vector3f light, boolean lit, float alpha) {
        float ux = pointB[0] - a[0], uy = pointB[1] - a[1], uz = pointB[2] - a[2];
        float vx = c[0] - a[0], vy = c[1] - a[1], vz = c[2] - a[2];
        float nx = uy * vz - uz * vy;
        float ny = uz * vx - ux * vz;
        float nz = ux * vy - uy * vx;
        float length = Mth.m_14116_(nx * nx + ny * ny + nz * nz);
        // Degenerate triangles have no normal, so they are dropped instead of producing NaN
        // colours.
        if (length <= 0.0001f) return;
        float[] normal = {nx / length, ny / length, nz / length};
        // Every triangle maps the same texture triangle (0,0), (0.5,1), (1,0), so faceted shapes
        // repeat one patch of the texture per face.
        appendVertex(buf, m, a, 0, 0, normal, r, g, b, light, lit, alpha);
        appendVertex(buf, m, pointB, 0.5f, 1, normal, r, g, b, light, lit, alpha);
        appendVertex(buf, m, c, 1, 0, normal, r, g, b, light, lit, alpha);
    }

    /**
     * Splits the quad a-b-c-d along the a–c diagonal into two triangles with the same winding.
     */
    private static void appendQuad(BufferBuilder buf, Matrix4f m, float[] a, float[] pointB, float[] c, float[] d,
                                   float r, float g, float b, org.joml.Vector3f light, boolean lit, float alpha) {
        appendTriangle(buf, m, a, pointB, c, r, g, b, light, lit, alpha);
        appendTriangle(buf, m, a, c, d, r, g, b, light, lit, alpha);
    }

    /**
     * Lit vertices get the smooth day/night light plus the specular glint on each channel; unlit
     * ones get the plain colour with no highlight.
     */
    private static void appendVertex(BufferBuilder buf, Matrix4f m, float[] point, float u, float v,
                                     float[] normal, float r, float g, float b, org.joml.Vector3f light,
                                     boolean lit, float alpha) {
        float brightness = lit ? surfaceLight(normal[0], normal[1], normal[2], light) : 1.0f;
        float specular = lit ? surfaceSpecular(normal[0], normal[1], normal[2], light) : 0.0f;
        buf.m_252986_(m, point[0], point[1], point[2])
                .m_7421_(u, v)
                .m_85950_(Mth.m_14036_(r * brightness + specular, 0, 1), Mth.m_14036_(g * brightness + specular, 0, 1),
                        Mth.m_14036_(b * brightness + specular, 0, 1), alpha)
                .m_5752_();
    }

    /**
     * Rescales the point in place to the given radius; a near-zero vector is left unchanged to
     * avoid dividing by zero.
     */
    private static void normalize(float[] vertex, float radius) {
        float length = Mth.m_14116_(vertex[0] * vertex[0] + vertex[1] * vertex[1] + vertex[2] * vertex[2]);
        if (length <= 0.0001f) return;
        vertex[0] = vertex[0] / length * radius;
        vertex[1] = vertex[1] / length * radius;
        vertex[2] = vertex[2] / length * radius;
    }

    /**
     * Emits one quad with a single colour, the base colour times the face shade f, so every corner
     * shares the flat shading.
     */
    private static void face(BufferBuilder buf, Matrix4f m, float f,
                             float r, float g, float b, float alpha,
                             float x0, float y0, float z0, float u0, float v0,
                             float x1, float y1, float z1, float u1, float v1,
                             float x2, float y2, float z2, float u2, float v2,
                             float x3, float y3, float z3, float u3, float v3) {
        float cr=r*f, cg=g*f, cb=b*f;
        buf.m_252986_(m,x0,y0,z0).m_7421_(u0,v0).m_85950_(cr,cg,cb,alpha).m_5752_();
        buf.m_252986_(m,x1,y1,z1).m_7421_(u1,v1).m_85950_(cr,cg,cb,alpha).m_5752_();
        buf.m_252986_(m,x2,y2,z2).m_7421_(u2,v2).m_85950_(cr,cg,cb,alpha).m_5752_();
        buf.m_252986_(m,x3,y3,z3).m_7421_(u3,v3).m_85950_(cr,cg,cb,alpha).m_5752_();
    }

    /**
     * Textured sphere from a cached unit mesh drawn as a triangle strip; per-vertex shading uses
     * the mesh coordinates, which double as the surface normal.
     */
    private static void drawSphere(Matrix4f m, float size, float r, float g, float b,
                                   org.joml.Vector3f light, boolean lit, float alpha, int sphereDetail) {
        // Detail is raised to at least 10 latitude bands, with twice as many longitude bands; 18
        // gives an 18 × 36 mesh.
        int latitude = Math.max(10, sphereDetail);
        int longitude = latitude * 2;
        SphereMeshCache.SphereMesh mesh = SphereMeshCache.fixed(latitude, longitude);

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85819_);
        for (int index : mesh.stripIndices) {
            float nx = mesh.x[index];
            float ny = mesh.y[index];
            float nz = mesh.z[index];
            // Because the mesh is a unit sphere, the vertex coordinates are used directly as the
            // normal before being scaled by size for the position.
            float f = lit ? surfaceLight(nx, ny, nz, light) : emissiveShade(nx, ny, nz);
            float specular = lit ? surfaceSpecular(nx, ny, nz, light) : 0.0f;
            // The layer scroll offsets are added to the mesh UVs; values past 1 rely on the REPEAT
            // wrap set in repeatBoundTexture.
            buf.m_252986_(m,nx*size,ny*size,nz*size)
                    .m_7421_(mesh.u[index] + uvScrollU, mesh.v[index] + uvScrollV)
                    .m_85950_(Mth.m_14036_(r * f + specular, 0, 1), Mth.m_14036_(g * f + specular, 0, 1),
                            Mth.m_14036_(b * f + specular, 0, 1), alpha).m_5752_();
        }
        tess.m_85914_();
    }

    /**
     * Draws every visible ring of a planet: each is tilted, spun, sized from the body and drawn as
     * a band, a rock belt or both; side selects which half of the ring is emitted (0 for both) so
     * the caller can draw back and front halves around the body.
     */
    public static void drawRings(PoseStack pose, WorldPlanet planet, float bodySize, float focus,
                                 long time, org.joml.Vector3f light, boolean lit, int side, float viewPitch) {
        if (planet.rings.isEmpty()) return;
        float focusAmount = Mth.m_14036_(focus, 0, 1);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515); // GL_LEQUAL
        RenderSystem.depthMask(false);
        // Depth writes are disabled for translucent rings; the finally block turns them back on
        // even if a draw throws.
        try {
            for (PlanetRing ring : planet.rings) {
                if (ring == null || ring.opacity <= 0.001f) continue;
                boolean meteorEnabled = ring.meteorRing && ring.meteorCount > 0;
                // Meteor rings cross-fade with focus: at focus 1 the band drops to 65% opacity
                // while the rock belt reaches full opacity; other rings stay band-only.
                float band = meteorEnabled ? 1 - focusAmount * 0.35f : 1;
                float belt = meteorEnabled ? focusAmount : 0;
                pose.m_85836_();
                // The authored X tilt is pushed away from the view pitch if the ring would appear
                // nearly edge-on.
                float mapTiltX = openRingTilt(ring.tiltX, viewPitch);
                if (mapTiltX != 0) pose.m_252781_(Axis.f_252529_.m_252977_(mapTiltX));
                if (ring.tiltZ != 0) pose.m_252781_(Axis.f_252403_.m_252977_(ring.tiltZ));
                // rotationSpeed × 20 degrees per second, wrapped to a full turn; example speed 0.5
                // at time 3000 ms gives 30 degrees.
                float spin = (float) ((time / 1000.0 * ring.rotationSpeed * 20.0) % 360.0);
                if ("counterclockwise".equalsIgnoreCase(ring.rotationDirection)) spin = -spin;
                pose.m_252781_(Axis.f_252436_.m_252977_(spin));
                // Inner radius factor stays within 1.03..2.25 of the body size and the outer one
                // at least 0.04 above it, up to 3.20, so the ring never touches the body or
                // collapses to zero width. Example inner 1.5 and outer 1.52 gives an outer factor
                // of 1.54.
                float innerFactor = Mth.m_14036_(Math.max(1.03f, ring.innerRadius), 1.03f, 2.25f);
                float outerFactor = Mth.m_14036_(Math.max(innerFactor + 0.04f, ring.outerRadius), innerFactor + 0.04f, 3.20f);
                float inner = bodySize * innerFactor;
                float outer = bodySize * outerFactor;
                Matrix4f m = pose.m_85850_().m_252922_();
                if (band > 0.004f) {
                    int segments = Math.round(RING_SEGMENTS * (1.0f + focusAmount));
                    // Circle rings draw both halves through the side filter; the square-style band
                    // is only drawn on the negative-side pass.
                    if (SpaceConfig.useCircleRings)
                        drawRingBand(m, ring, inner, outer, ring.opacity * band, light, lit, side, segments);
                    else if (side < 0)
                        drawSquareRingBand(m, ring, inner, outer, ring.opacity * band, light, lit);
                }
                if (belt > 0.004f)
                    drawRingBelt(m, ring, inner, outer, ring.opacity * belt, light, lit, focusAmount, side);
                pose.m_85849_();
            }
        } finally {
            RenderSystem.depthMask(true);
        }
    }

    /**
     * Edge fade across the ring width: t is 0 at the inner edge and 1 at the outer edge. Example
     * feather 0.2: t = 0 gives 0.10, t = 0.5 gives 1.0, so edges keep a 10% floor rather than
     * vanishing.
     */
    private static float ringFeather(float t, float feather) {
        return Mth.m_14036_(smoothstep(0.0f, feather, t) * (1.0f - smoothstep(1.0f - feather, 1.0f, t)),
                0.0f, 1.0f) * 0.90f + 0.10f;
    }

    /**
     * Angles are in degrees. Example pitch 0: authored 10 is only 10 degrees open, so it becomes 0
     * + 24 = 24; authored -5 becomes -24; authored 100 folds to 80 degrees open and is kept as
     * 100.
     */
    private static float openRingTilt(float authored, float viewPitch) {
        float openness = Math.abs(authored - viewPitch);
        openness %= 180.0f;
        if (openness > 90.0f) openness = 180.0f - openness;
        if (openness >= MIN_RING_OPENNESS) return authored;
        float direction = authored >= viewPitch ? 1.0f : -1.0f;
        return viewPitch + direction * MIN_RING_OPENNESS;
    }

    /**
     * Compares the transformed point's Z with the transformed centre's Z; side > 0 keeps points
     * with greater Z, side < 0 keeps the rest, and side 0 keeps everything.
     */
    private static boolean ringSideVisible(Matrix4f m, float x, float z, int side) {
        if (side == 0) return true;
        org.joml.Vector3f centre = m.transformPosition(new org.joml.Vector3f(0, 0, 0));
        org.joml.Vector3f point = m.transformPosition(new org.joml.Vector3f(x, 0, z));
        return (point.z() - centre.z() > 0) == (side > 0);
    }

    /**
     * Flat textured annulus in the local XZ plane, split into segments around and five radial
     * bands, each band quad carrying its own feathered alpha at both radii.
     */
    private static void drawRingBand(Matrix4f m, PlanetRing ring, float inner, float outer, float alpha,
                                     org.joml.Vector3f light, boolean lit, int side, int segments) {
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, ring.texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        float f = lit ? shade(0, 1, 0, light, 0.45f) : 1.0f;
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        float width = Math.max(0.001f, outer - inner);
        int BANDS = 5;
        // Feather is the edge ramp as a fraction of the width, within 0.02..0.45. Example inner
        // 10, outer 20: width 10, min(1.8, max(0.04, 0.8)) = 0.8, giving 0.08.
        float feather = Mth.m_14036_(Math.min(width * 0.18f, Math.max(0.04f, inner * 0.08f)) / width, 0.02f, 0.45f);
        float midRadius = (inner + outer) * 0.5f;
        for (int i = 0; i < segments; i++) {
            float a = (float) (i * Math.PI * 2.0 / segments);
            float nextA = (float) ((i + 1) * Math.PI * 2.0 / segments);
            float midAngle = (a + nextA) * 0.5f;
            // The visibility test uses the segment's middle angle at the mid radius, so a whole
            // segment is kept or dropped as one.
            if (!ringSideVisible(m, Mth.m_14089_(midAngle) * midRadius,
                    Mth.m_14031_(midAngle) * midRadius, side)) continue;
            float cx = Mth.m_14089_(a), cz = Mth.m_14031_(a);
            // V runs 0..1 around the ring and U across it, so the ring texture's vertical axis
            // wraps once around the planet.
            float v = (float) i / segments;
            float nx = Mth.m_14089_(nextA), nz = Mth.m_14031_(nextA);
            for (int band = 0; band < BANDS; band++) {
                float t0 = band / (float) BANDS;
                float t1 = (band + 1) / (float) BANDS;
                appendRingQuad(buf, m, cx, cz, nx, nz,
                        inner + width * t0, inner + width * t1,
                        alpha * ringFeather(t0, feather),
                        alpha * ringFeather(t1, feather),
                        t0, t1, v, f, segments);
            }
        }
        tess.m_85914_();
        RenderSystem.enableCull();
    }

    /**
     * Square-style ring band: three concentric square annuli with an alpha ramp in, a solid middle
     * and a ramp out, shaded once from the local +Y normal.
     */
    private static void drawSquareRingBand(Matrix4f m, PlanetRing ring, float inner, float outer, float alpha,
                                           org.joml.Vector3f light, boolean lit) {
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, ring.texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        float brightness = lit ? shade(0, 1, 0, light, 0.45f) : 1.0f;
        float width = Math.max(0.001f, outer - inner);
        // Edge width uses the same rule as the circle feather, but in absolute units; since it
        // never exceeds 18% of the width, r1 ≤ r2 and the three annuli stay in order.
        float edge = Math.min(width * 0.18f, Math.max(0.04f, inner * 0.08f));
        float r0 = inner;
        float r1 = Math.min(outer, inner + edge);
        float r2 = Math.max(r1, outer - edge);
        float r3 = outer;
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // Alpha runs 0.12 → 0.82 across the inner edge, 0.82 → 1 across the middle and 1 → 0.10
        // across the outer edge.
        appendSquareAnnulus(buf, m, r0, r1, alpha * 0.12f, alpha * 0.82f, brightness);
        appendSquareAnnulus(buf, m, r1, r2, alpha * 0.82f, alpha, brightness);
        appendSquareAnnulus(buf, m, r2, r3, alpha, alpha * 0.10f, brightness);
        tess.m_85914_();
        RenderSystem.enableCull();
    }

    /**
     * Four trapezoids fill the gap between two concentric squares of half-size inner and outer on
     * the y = 0 plane; each passes the outer-corner alpha for its outer vertices and the
     * inner-corner alpha for its inner ones.
     */
    private static void appendSquareAnnulus(BufferBuilder buf, Matrix4f m,
                                            float inner, float outer,
                                            float innerAlpha, float outerAlpha, float brightness) {
        appendSquareRingQuad(buf, m, -outer,-outer, outer,-outer, inner,-inner, -inner,-inner,
                0,0, 1,0, 1,1, 0,1, outerAlpha, innerAlpha, brightness);
        appendSquareRingQuad(buf, m, -inner, inner, inner, inner, outer, outer, -outer, outer,
                0,1, 1,1, 1,0, 0,0, innerAlpha, outerAlpha, brightness);
        appendSquareRingQuad(buf, m, -inner,-inner, -inner, inner, -outer, outer, -outer,-outer,
                0,1, 1,1, 1,0, 0,0, innerAlpha, outerAlpha, brightness);
        appendSquareRingQuad(buf, m, inner,-inner, inner, inner, outer, outer, outer,-outer,
                0,1, 1,1, 1,0, 0,0, innerAlpha, outerAlpha, brightness);
    }

    /**
     * Emits one quad on the y = 0 plane; alpha0 colours the first two vertices and alpha1 the last
     * two, giving a gradient across the quad.
     */
    private static void appendSquareRingQuad(BufferBuilder buf, Matrix4f m,
                                             float x0, float z0, float x1, float z1,
                                             float x2, float z2, float x3, float z3,
                                             float u0, float v0, float u1, float v1,
                                             float u2, float v2, float u3, float v3,
                                             float alpha0, float alpha1, float brightness) {
        buf.m_252986_(m, x0, 0, z0).m_7421_(u0, v0).m_85950_(brightness, brightness, brightness, alpha0).m_5752_();
        buf.m_252986_(m, x1, 0, z1).m_7421_(u1, v1).m_85950_(brightness, brightness, brightness, alpha0).m_5752_();
        buf.m_252986_(m, x2, 0, z2).m_7421_(u2, v2).m_85950_(brightness, brightness, brightness, alpha1).m_5752_();
        buf.m_252986_(m, x3, 0, z3).m_7421_(u3, v3).m_85950_(brightness, brightness, brightness, alpha1).m_5752_();
    }

    /**
     * One ring quad between two angles, given as their direction pairs, and two radii; inner
     * vertices take innerAlpha and outer ones outerAlpha, and v advances by one segment's share.
     */
    private static void appendRingQuad(BufferBuilder buf, Matrix4f m,
                                       float cx, float cz, float nx, float nz,
                                       float inner, float outer,
                                       float innerAlpha, float outerAlpha,
                                       float u0, float u1, float v,
                                       float brightness, int segments) {
        buf.m_252986_(m, cx * inner, 0, cz * inner).m_7421_(u0, v)
                .m_85950_(brightness, brightness, brightness, innerAlpha).m_5752_();
        buf.m_252986_(m, nx * inner, 0, nz * inner).m_7421_(u0, v + 1f / segments)
                .m_85950_(brightness, brightness, brightness, innerAlpha).m_5752_();
        buf.m_252986_(m, nx * outer, 0, nz * outer).m_7421_(u1, v + 1f / segments)
                .m_85950_(brightness, brightness, brightness, outerAlpha).m_5752_();
        buf.m_252986_(m, cx * outer, 0, cz * outer).m_7421_(u1, v)
                .m_85950_(brightness, brightness, brightness, outerAlpha).m_5752_();
    }

    /**
     * Scatters textured rock quads through the ring from a seeded sequence, densest away from two
     * built-in gaps, and shaded with the ring's flat +Y light times a per-rock grain.
     */
    private static void drawRingBelt(Matrix4f m, PlanetRing ring, float inner, float outer, float alpha,
                                     org.joml.Vector3f light, boolean lit, float focusAmount, int viewSide) {
        // Rock count: an unset meteorCount uses 320; the count is held within 90..520, then scaled
        // by 30%..100% with focus, with at least 48. Example 320 at focus 0 gives 96 and at focus
        // 1 gives 320.
        int authored = ring.meteorCount > 0 ? ring.meteorCount : 320;
        int budget = Mth.m_14045_(authored, 90, MAP_BELT_MAX_ROCKS);
        int count = Math.max(48, Math.round(
                budget * Mth.m_14036_(0.30f + focusAmount * 0.70f, 0, 1)));
        float width = Math.max(0.0001f, outer - inner);
        // Belt thickness is width × meteorThickness but never more than 16% of the width nor less
        // than 0.02.
        float thickness = Math.min(width * 0.16f, Math.max(0.02f, width * ring.meteorThickness));
        // Rock size range scales with belt width: example width 20 gives minSize 0.4 and maxSize
        // 1.1.
        float minSize = Mth.m_14036_(width * 0.020f, 0.16f, 0.90f);
        float maxSize = Mth.m_14036_(width * 0.055f, minSize + 0.05f, 2.20f);
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, ring.meteorTexture != null
                ? ring.meteorTexture : ring.texture);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        float f = lit ? shade(0, 1, 0, light, 0.45f) : 1.0f;
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // A zero meteorSeed uses a fixed fallback seed, so unseeded rings still get a stable
        // layout.
        long seed = ring.meteorSeed != 0 ? ring.meteorSeed : 0x5DEECE66DL;
        // Square rings spread rocks over four sides in turn; each side gets ceil(count / 4) slots.
        int squareSideCount = Math.max(1, (count + 3) / 4);
        for (int i = 0; i < count; i++) {
            float angle = 0;
            float radius = 0;
            float px, pz, bandT;
            if (SpaceConfig.useCircleRings) {
                seed = nextSeed(seed); angle = (float) (unit(seed) * Math.PI * 2.0);
                seed = nextSeed(seed);
                // Drawing the squared radius evenly between inner² and outer² spreads rocks evenly
                // by area rather than bunching them at the inner edge.
                radius = (float) Math.sqrt(inner * inner + unit(seed) * (outer * outer - inner * inner));
                px = Mth.m_14089_(angle) * radius;
                pz = Mth.m_14031_(angle) * radius;
                bandT = (radius - inner) / Math.max(0.0001f, width);
            } else {
                // Rock i goes to side i mod 4 and slot i / 4 along it, jittered inside its slot;
                // along spans -1..1 of the outer half-extent, and shell is the depth into the
                // band.
                int squareSide = i & 3;
                int sideIndex = i / 4;
                seed = nextSeed(seed);
                float alongJitter = (float) unit(seed);
                float along = ((sideIndex + alongJitter) / (float) squareSideCount) * 2.0f - 1.0f;
                seed = nextSeed(seed);
                float shell = inner + (float) unit(seed) * width;
                bandT = (shell - inner) / Math.max(0.0001f, width);
                switch (squareSide) {
                    case 0 -> { px = along * outer; pz = -shell; }
                    case 1 -> { px = shell; pz = along * outer; }
                    case 2 -> { px = along * outer; pz = shell; }
                    default -> { px = -shell; pz = along * outer; }
                }
            }
            // Height, size, grain and the density roll are always drawn, so each rock consumes the
            // same number of seeds.
            seed = nextSeed(seed);
            float height = (float) (unit(seed) - 0.5) * thickness;
            seed = nextSeed(seed);
            float rock = minSize + (float) unit(seed) * (maxSize - minSize);
            seed = nextSeed(seed);
            float grain = 0.72f + (float) unit(seed) * 0.38f;
            seed = nextSeed(seed);
            // Density dips at 42% and 74% across the band to carve two gaps. Example bandT 0.42
            // gives density 0.15; at 0.465 the first dip falls to e⁻¹, giving about 0.69.
            float density = 1.0f
                    - 0.85f * gaussianGap(bandT, 0.42f, 0.045f)
                    - 0.55f * gaussianGap(bandT, 0.74f, 0.030f);
            // Rejection happens after all of a rock's seeds are drawn, and the side test after
            // that, so rocks keep the same positions whether neighbours are culled or the view
            // side changes, and a larger focus count only appends rocks.
            if (unit(seed) > density) continue;
            if (!ringSideVisible(m, px, pz, viewSide)) continue;
            float cr = f * grain;
            float radialHalf = rock * 0.78f;
            float tangentHalf = rock * (0.45f + grain * 0.22f);
            // Distance is held at 0.001 or more so a rock at the ring centre does not divide by
            // zero.
            float pointLength = Math.max(0.001f, Mth.m_14116_(px * px + pz * pz));
            float rx = px / pointLength;
            float rz = pz / pointLength;
            // The tangent is the radial direction turned 90 degrees in the XZ plane, so each rock
            // quad is stretched along the radius and narrower along the orbit.
            float tx = -rz;
            float tz = rx;
            buf.m_252986_(m, px - rx * radialHalf - tx * tangentHalf, height,
                    pz - rz * radialHalf - tz * tangentHalf)
                    .m_7421_(0, 0).m_85950_(cr, cr, cr, alpha).m_5752_();
            buf.m_252986_(m, px + rx * radialHalf - tx * tangentHalf, height,
                    pz + rz * radialHalf - tz * tangentHalf)
                    .m_7421_(1, 0).m_85950_(cr, cr, cr, alpha).m_5752_();
            buf.m_252986_(m, px + rx * radialHalf + tx * tangentHalf, height,
                    pz + rz * radialHalf + tz * tangentHalf)
                    .m_7421_(1, 1).m_85950_(cr, cr, cr, alpha).m_5752_();
            buf.m_252986_(m, px - rx * radialHalf + tx * tangentHalf, height,
                    pz - rz * radialHalf + tz * tangentHalf)
                    .m_7421_(0, 1).m_85950_(cr, cr, cr, alpha).m_5752_();
        }
        tess.m_85914_();
        RenderSystem.enableCull();
    }

    private static float bodyRadius(float inner, float outer) {
        return Math.max(0.1f, inner / 1.25f);
    }

    /**
     * Galaxy render. The structure is drawn in the disc plane, tilted by the authored
     * {@code galaxy.tilt} and spun about its axis; glow sprites and stars are billboarded
     * towards the camera using the view pitch and yaw.
     */
    public static void drawGalaxy(PoseStack pose, GalaxyDefinition galaxy, float radius,
                                  long time, float focus, float alpha, float viewPitch, float viewYaw) {
        // Null galaxies, tiny radii and near-invisible alpha return before any pose or GL state
        // changes.
        if (galaxy == null || radius <= 0.01f || alpha <= 0.004f) return;
        pose.m_85836_();

        if (galaxy.tilt != 0.0f) {
            pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(galaxy.tilt));
        }
        // rotationSpeed × 12 degrees per second, wrapped to a full turn; example speed 1 at 10000
        // ms gives 120 degrees.
        float spin = (float) ((time / 1000.0 * galaxy.rotationSpeed * 12.0) % 360.0);
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(spin));

        // Screen right/up axes expressed in disc-plane coordinates, for camera-facing sprites.
        org.joml.Vector3f right = viewBasis(1, 0, viewPitch, viewYaw, galaxy.tilt, spin);
        org.joml.Vector3f up = viewBasis(0, 1, viewPitch, viewYaw, galaxy.tilt, spin);
        // All later vertices use this matrix, so they are placed in the tilted and spun disc
        // plane.
        Matrix4f m = pose.m_85850_().m_252922_();

        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        // Zero or negative brightness means unset and becomes 1; the result, within 0.15..3, is
        // then multiplied by the configured glow strength plus 0.35, so glow strength 0 still
        // leaves 35% brightness.
        float bright = Mth.m_14036_(galaxy.brightness <= 0.0f ? 1.0f : galaxy.brightness, 0.15f, 3.0f);
        bright *= Mth.m_14036_(SpaceConfig.galaxyGlowStrength, 0.0f, 2.0f) + 0.35f;
        // Core glow size depends on type: ellipticals get a core 1.55 × larger, irregular and ring
        // galaxies a much smaller one.
        float coreScale = switch (galaxy.type) {
            case ELLIPTICAL -> 1.55f;
            case IRREGULAR -> 0.55f;
            case RING -> 0.42f;
            default -> 1.0f;
        };
        // Four additive shells shrink from 0.40 to 0.10 of radius × coreScale while their peak
        // rises from 0.07 to 0.22, stacking into a bright centre; only the widest shell uses the
        // secondary colour.
        for (int shell = 0; shell < 4; shell++) {
            float t = shell / 3.0f;
            float shellRadius = radius * coreScale * (0.40f - 0.30f * t);
            int tint = shell == 0 ? galaxy.secondaryColor : galaxy.coreColor;
            glowSprite(m, 0, 0, 0, right, up, shellRadius, (0.070f + 0.150f * t) * bright * alpha, 2.4f, tint);
        }

        // Example focus 0 and density 1 gives 3200 × 0.55 = 1760 stars; full focus gives 3200; the
        // cast truncates any fraction.
        int stars = (int) (GALAXY_STARS * (0.55f + 0.45f * Mth.m_14036_(focus, 0.0f, 1.0f))
                * Mth.m_14036_(SpaceConfig.galaxyStarDensity, 0.15f, 2.0f));
        // Arm count is used as 1..8 whatever is authored, so the angle division below never
        // divides by zero.
        int arms = Math.max(1, Math.min(8, galaxy.armCount));
        boolean barred = galaxy.type == GalaxyDefinition.Type.BARRED_SPIRAL;

        // --- the arms: a few bright ribbons, no per-star trig at all ---
        long seed = ((long) galaxy.seed) * 7919L + 104729L;
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        if (galaxy.type == GalaxyDefinition.Type.SPIRAL || galaxy.type == GalaxyDefinition.Type.BARRED_SPIRAL) {
            // Barred spirals wind less (2.05π vs 2.75π radians over the arm) and start their arms
            // at 30% of the radius, leaving room for the bar.
            float wind = barred ? 2.05f : 2.75f;
            float innerStart = barred ? 0.30f : 0.06f;
            for (int arm = 0; arm < arms; arm++) {
                buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
                for (int i = 0; i <= GALAXY_ARM_STEPS; i++) {
                    float t = i / (float) GALAXY_ARM_STEPS;
                    float span = innerStart + (1 - innerStart) * t;
                    // Arms are evenly spaced and wind outward with span; example 2 arms, plain
                    // spiral, span 1: the second arm ends at π + 2.75π radians.
                    float ang = (float) (arm * Math.PI * 2.0 / arms + span * wind * Math.PI);
                    float rad = radius * span;
                    // Arms taper along their length and fade in and out at both ends.
                    float half = radius * (0.085f * (1 - t) + 0.022f);
                    float cx = Mth.m_14089_(ang), cz = Mth.m_14031_(ang);
                    // Colour runs from primary to secondary along the arm, reaching pure secondary
                    // a little before the tip at t ≈ 0.87.
                    float mix = Mth.m_14036_(t * 1.15f, 0, 1);
                    float r = lerpChannel(galaxy.primaryColor, galaxy.secondaryColor, mix, 16);
                    float g = lerpChannel(galaxy.primaryColor, galaxy.secondaryColor, mix, 8);
                    float b = lerpChannel(galaxy.primaryColor, galaxy.secondaryColor, mix, 0);
                    // Ribbon alpha fades in over the first 18% and out over the last 28% of the
                    // arm, so arms start and end softly.
                    float a = 0.055f * bright * alpha * smoothstep(0.0f, 0.18f, t) * (1 - smoothstep(0.72f, 1.0f, t));
                    // Each step adds an inner and an outer edge vertex, forming the strip's two
                    // rails.
                    buf.m_252986_(m, cx * (rad - half), 0, cz * (rad - half)).m_85950_(r, g, b, a).m_5752_();
                    buf.m_252986_(m, cx * (rad + half), 0, cz * (rad + half)).m_85950_(r, g, b, a).m_5752_();
                }
                // Each arm is its own strip, drawn separately so strips are not joined across
                // arms.
                tess.m_85914_();
            }
        }

        // --- a handful of nebula-like clusters along the arms ---
        long bloomSeed = ((long) galaxy.seed) * 2749L + 55291L;
        // Nebula blooms use their own seed so their placement does not shift the star sequence;
        // irregular galaxies get 9, others 7.
        int blooms = galaxy.type == GalaxyDefinition.Type.IRREGULAR ? 9 : 7;
        for (int i = 0; i < blooms; i++) {
            bloomSeed = nextSeed(bloomSeed);
            // Blooms sit between 28% and 94% of the radius, clear of the core and the arm tips.
            float along = 0.28f + 0.66f * (float) unit(bloomSeed);
            bloomSeed = nextSeed(bloomSeed);
            // Each bloom picks an arm, then follows that arm's winding with a jitter of up to
            // ±0.11 radians.
            int bloomArm = (int) (unit(bloomSeed) * arms);
            bloomSeed = nextSeed(bloomSeed);
            float jitter = ((float) unit(bloomSeed) - 0.5f) * 0.22f;
            float bloomWind = barred ? 2.05f : 2.75f;
            float bloomAng = (float) (bloomArm * Math.PI * 2.0 / arms + along * bloomWind * Math.PI + jitter);
            float bloomRad = radius * along;
            bloomSeed = nextSeed(bloomSeed);
            float bloomSize = radius * (0.055f + 0.055f * (float) unit(bloomSeed));
            float bx = Mth.m_14089_(bloomAng) * bloomRad;
            float bz = Mth.m_14031_(bloomAng) * bloomRad;
            // A wide soft glow in the secondary colour is topped with a smaller, brighter
            // primary-coloured core at 42% of its size.
            glowSprite(m, bx, 0, bz, right, up, bloomSize, 0.15f * bright * alpha, 2.6f, galaxy.secondaryColor);
            glowSprite(m, bx, 0, bz, right, up, bloomSize * 0.42f, 0.24f * bright * alpha, 1.8f, galaxy.primaryColor);
        }

        // --- the stars: small camera-facing quads ---
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Each star draws four seeded values: ra sets distance, rb angle or arm, rc scatter, rd
        // height and brightness.
        for (int i = 0; i < stars; i++) {
            seed = nextSeed(seed);
            double ra = unit(seed);
            seed = nextSeed(seed);
            double rb = unit(seed);
            seed = nextSeed(seed);
            double rc = unit(seed);
            seed = nextSeed(seed);
            double rd = unit(seed);
            // Squared to concentrate towards the core: stars follow the brightness profile.
            float t = (float) (ra * ra);
            // Because t = ra², half the stars fall within the inner quarter of the radius.
            float dist = radius * t;
            boolean onBar = false;
            float barAlong = 0;
            float barOffset = 0;
            float angle;
            float scatter;
            switch (galaxy.type) {
                // Ellipticals scatter stars in every direction within 86% of the radius, with a
                // ±8% of radius offset.
                case ELLIPTICAL -> {
                    angle = (float) (rb * Math.PI * 2.0);
                    scatter = radius * 0.16f * (float) (rc - 0.5);
                    dist *= 0.86f;
                }
                // Irregulars use a wider ±17% of radius scatter and no arms.
                case IRREGULAR -> {
                    angle = (float) (rb * Math.PI * 2.0);
                    scatter = radius * 0.34f * (float) (rc - 0.5);
                }
                // Ring galaxies ignore the squared distance and place stars between 62% and 92% of
                // the radius from ra directly.
                case RING -> {
                    angle = (float) (rb * Math.PI * 2.0);
                    dist = radius * (0.62f + 0.30f * (float) ra);
                    scatter = radius * 0.05f * (float) (rc - 0.5);
                }
                // Spirals put each star on one of the arms at angle matching its distance, so
                // stars follow the ribbons; scatter narrows from ±13% of radius at the centre to
                // ±5% at the rim.
                default -> {
                    int arm = (int) (rb * arms);
                    float wind = barred ? 2.05f : 2.75f;
                    angle = (float) (arm * Math.PI * 2.0 / arms + t * wind * Math.PI);
                    scatter = radius * (0.10f + 0.16f * (1 - t)) * (float) (rc - 0.5);
                    // In barred spirals stars with t < 0.34 (about 58% of them, ra < 0.583) are
                    // moved onto the bar instead.
                    if (barred && t < 0.34f) {
                        // Inner stars of a barred spiral fill a straight bar through the centre.
                        onBar = true;
                        // Position along the bar spans -1..1 and maps to ±34% of the radius on X.
                        barAlong = (float) (rb * 2.0 - 1.0);
                        // The bar's width profile is elliptical: full at the centre and zero at
                        // the ends.
                        float profile = (float) Math.sqrt(Math.max(0.0, 1.0 - barAlong * barAlong));
                        // Cross-bar offset reaches at most ±10.5% of the radius at the centre.
                        barOffset = (float) (rc - 0.5) * 2.0f * radius * 0.105f * profile;
                        angle = 0;
                        scatter = 0;
                    }
                }
            }
            // Scatter is added to X in full and to Z at 60%, so arm stars spread along a diagonal
            // rather than evenly.
            float px = onBar ? barAlong * radius * 0.34f : Mth.m_14089_(angle) * dist + scatter;
            float pz = onBar ? barOffset : Mth.m_14031_(angle) * dist + scatter * 0.6f;
            // The disc is thickest in the centre and thins towards the rim.
            float thickness = radius * 0.075f * (1 - 0.72f * t);
            // Height spans ±thickness; thickness is 7.5% of the radius at the centre and 2.1% at
            // the rim.
            float py = (float) (rd - 0.5) * 2.0f * thickness;
            // Inner 22% of the radius blends core into primary colour; the rest blends primary
            // into secondary. Example t = 0.61 uses primary → secondary at mix 0.5.
            int from = t < 0.22f ? galaxy.coreColor : galaxy.primaryColor;
            int to = t < 0.22f ? galaxy.primaryColor : galaxy.secondaryColor;
            float mix = t < 0.22f ? t / 0.22f : (t - 0.22f) / 0.78f;
            float r = lerpChannel(from, to, mix, 16);
            float g = lerpChannel(from, to, mix, 8);
            float b = lerpChannel(from, to, mix, 0);
            // Mostly dim stars with a few bright ones sprinkled in: rd^3 biases low.
            float magnitude = (float) (rd * rd * rd);
            // Most stars are dim since rd³ leans low; the rim loses up to 45% brightness. Example
            // rd 0.5: magnitude 0.125, so 0.265 × (1 − 0.45t) of the full brightness.
            float fade = (0.16f + 0.84f * magnitude) * (1 - t * 0.45f) * bright * alpha;
            // Star half-size grows with magnitude from 0.26% to 0.88% of the radius, and up to 30%
            // more at full focus.
            float dot = radius * (0.0026f + 0.0062f * magnitude) * (1 + focus * 0.3f);
            // Offsets along the view-facing right/up vectors make each star quad face the camera
            // despite the disc's tilt and spin.
            float rx = right.x() * dot, ry = right.y() * dot, rz = right.z() * dot;
            float ux = up.x() * dot, uy = up.y() * dot, uz = up.z() * dot;
            buf.m_252986_(m, px - rx - ux, py - ry - uy, pz - rz - uz).m_85950_(r, g, b, fade).m_5752_();
            buf.m_252986_(m, px + rx - ux, py + ry - uy, pz + rz - uz).m_85950_(r, g, b, fade).m_5752_();
            buf.m_252986_(m, px + rx + ux, py + ry + uy, pz + rz + uz).m_85950_(r, g, b, fade).m_5752_();
            buf.m_252986_(m, px - rx + ux, py - ry + uy, pz - rz + uz).m_85950_(r, g, b, fade).m_5752_();
        }
        // All stars go out in a single QUADS draw.
        tess.m_85914_();

        // --- dust lanes: thin dark ribbons laid over the arms ---
        if (SpaceConfig.galaxyDustLanes && (galaxy.type == GalaxyDefinition.Type.SPIRAL
                || galaxy.type == GalaxyDefinition.Type.BARRED_SPIRAL)) {
            // Dust must darken what is under it, so blending switches from additive to standard
            // alpha for these ribbons.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            float dustWind = barred ? 2.05f : 2.75f;
            float dustStart = barred ? 0.32f : 0.10f;
            for (int arm = 0; arm < arms; arm++) {
                buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
                for (int i = 0; i <= GALAXY_ARM_STEPS; i++) {
                    float t = i / (float) GALAXY_ARM_STEPS;
                    float span = dustStart + (1 - dustStart) * t;
                    // The dust lane sits just inside (trailing) the bright arm.
                    float ang = (float) (arm * Math.PI * 2.0 / arms + span * dustWind * Math.PI - 0.13);
                    // Dust lanes trail the bright arm by 0.13 radians and sit at 96.5% of its
                    // radius, with narrower widths.
                    float rad = radius * span * 0.965f;
                    float half = radius * (0.030f * (1 - t) + 0.010f);
                    float cx = Mth.m_14089_(ang), cz = Mth.m_14031_(ang);
                    // Dust alpha peaks at 0.42 and fades over the first 22% and last 32% of the
                    // lane; it ignores galaxy brightness.
                    float a = 0.42f * alpha * smoothstep(0.0f, 0.22f, t) * (1 - smoothstep(0.68f, 1.0f, t));
                    buf.m_252986_(m, cx * (rad - half), 0, cz * (rad - half)).m_85950_(0.03f, 0.02f, 0.05f, a).m_5752_();
                    buf.m_252986_(m, cx * (rad + half), 0, cz * (rad + half)).m_85950_(0.03f, 0.02f, 0.05f, a).m_5752_();
                }
                tess.m_85914_();
            }
        }

        // Cull, depth writes and the default blend function are restored before the pose is
        // restored.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        pose.m_85849_();
    }

    /**
     * Returns a screen axis (sx, sy) expressed in the galaxy's local disc frame: it applies the
     * camera pitch and yaw, then undoes the tilt and spin that the pose matrix applies, so offsets
     * along it end up screen-aligned.
     */
    private static org.joml.Vector3f viewBasis(float sx, float sy, float viewPitch, float viewYaw,
                                               float galaxyTilt, float spin) {
        org.joml.Vector3f v = new org.joml.Vector3f(sx, sy, 0);
        // Camera transform: pitch about X, then yaw about Y.
        v.rotateX((float) Math.toRadians(viewPitch));
        v.rotateY((float) Math.toRadians(-viewYaw));
        // Undo the disc's modelling rotation: first the tilt, then the spin.
        v.rotateX((float) Math.toRadians(-galaxyTilt));
        v.rotateY((float) Math.toRadians(-spin));
        // Normalised so callers can scale it directly by a sprite or star radius.
        return v.normalize();
    }

    /**
     * Camera-facing radial glow made of nine concentric rings, each a 40-segment triangle strip
     * between radius × t0 and radius × t1, with alpha falling as (1 − t)^falloff.
     */
    private static void glowSprite(Matrix4f m, float cx, float cy, float cz,
                                   org.joml.Vector3f right, org.joml.Vector3f up,
                                   float radius, float peak, float falloff, int rgb) {
        // Tiny or near-transparent sprites are skipped.
        if (radius <= 0.01f || peak <= 0.002f) return;
        float r = ((rgb >> 16) & 255) / 255.0f;
        float g = ((rgb >> 8) & 255) / 255.0f;
        float b = (rgb & 255) / 255.0f;
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        for (int band = 0; band < 9; band++) {
            float t0 = band / 9.0f;
            float t1 = (band + 1) / 9.0f;
            // Example falloff 2.4: the first ring starts at the full peak and ends at about 0.754
            // of it at t = 1/9; the outer edge reaches 0.
            float a0 = peak * (float) Math.pow(1 - t0, falloff);
            float a1 = peak * (float) Math.pow(1 - t1, falloff);
            // Each ring is its own strip draw, since separate rings cannot share one continuous
            // strip.
            buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
            for (int i = 0; i <= 40; i++) {
                float ang = (float) (i * Math.PI * 2.0 / 40);
                float ox = Mth.m_14089_(ang), oy = Mth.m_14031_(ang);
                float r0 = radius * t0, r1 = radius * t1;
                buf.m_252986_(m, cx + (right.x() * ox + up.x() * oy) * r0,
                        cy + (right.y() * ox + up.y() * oy) * r0,
                        cz + (right.z() * ox + up.z() * oy) * r0)
                   .m_85950_(r, g, b, a0).m_5752_();
                buf.m_252986_(m, cx + (right.x() * ox + up.x() * oy) * r1,
                        cy + (right.y() * ox + up.y() * oy) * r1,
                        cz + (right.z() * ox + up.z() * oy) * r1)
                   .m_85950_(r, g, b, a1).m_5752_();
            }
            tess.m_85914_();
        }
    }

    private static void glowDisc2(Matrix4f m, float radius, float peak, float falloff, int rgb) {
        if (radius <= 0.01f || peak <= 0.002f) return;
        float r = ((rgb >> 16) & 255) / 255.0f;
        float g = ((rgb >> 8) & 255) / 255.0f;
        float b = (rgb & 255) / 255.0f;
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        for (int band = 0; band < 8; band++) {
            float t0 = band / 8.0f;
            float t1 = (band + 1) / 8.0f;
            float a0 = peak * (float) Math.pow(1 - t0, falloff);
            float a1 = peak * (float) Math.pow(1 - t1, falloff);
            buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
            for (int i = 0; i <= 32; i++) {
                float ang = (float) (i * Math.PI * 2.0 / 32);
                float cx = Mth.m_14089_(ang), cz = Mth.m_14031_(ang);
                buf.m_252986_(m, cx * radius * t0, 0, cz * radius * t0).m_85950_(r, g, b, a0).m_5752_();
                buf.m_252986_(m, cx * radius * t1, 0, cz * radius * t1).m_85950_(r, g, b, a1).m_5752_();
            }
            tess.m_85914_();
        }
    }

    /**
     * Reads one 8-bit channel at the given shift from both colours and blends it. Example from
     * 0xFF0000 to 0x0000FF with mix 0.5 and shift 16 gives 0.5.
     */
    private static float lerpChannel(int from, int to, float mix, int shift) {
        float a = ((from >> shift) & 255) / 255.0f;
        float b = ((to >> shift) & 255) / 255.0f;
        return Mth.m_14036_(a + (b - a) * Mth.m_14036_(mix, 0, 1), 0, 1);
    }

    /**
     * Gaussian bump: 1 at the centre, e⁻¹ ≈ 0.37 one width away, and near 0 beyond three widths;
     * width is at least 0.0001 to avoid dividing by zero.
     */
    private static float gaussianGap(float t, float centre, float width) {
        float d = (t - centre) / Math.max(0.0001f, width);
        return (float) Math.exp(-d * d);
    }

    /**
     * One 64-bit linear congruential step; Java's long overflow wraps, so the sequence is
     * deterministic for a given seed.
     */
    private static long nextSeed(long seed) {
        return seed * 6364136223846793005L + 1442695040888963407L;
    }

    /**
     * Takes the top 53 bits of the seed and divides by 2^53, giving a double in [0, 1) with full
     * double precision.
     */
    private static double unit(long seed) {
        return ((seed >>> 11) & 0x1FFFFFFFFFFFFFL) / (double) (1L << 53);
    }
}
