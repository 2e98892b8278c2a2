/*
 * Draws the layers of a sky planet: either one layer built from the planet's own body or the
 * planet's list of layers, split into opaque and transparent groups and drawn in a sorted sequence
 * of passes. For each layer renderLayer derives spin and UV scroll from elapsed time, sets depth,
 * blend and cull state, moves the pose stack into the planet's tilted and rotated frame, and hands
 * a shape to one of the draw methods, which fill a tessellator buffer with positions, UVs, colours
 * and, for the custom shaders, normals. Light and view directions are rotated back into that same
 * local frame, so the CPU shading in vertexColor and the shader uniforms see them in mesh
 * coordinates. The three installed shaders and the static scratch arrays used by the cube path are
 * shared class state, so calls must run one at a time. When no custom shader is installed or a
 * shader pack is active, the built-in GameRenderer shader is used and all lighting is baked into
 * vertex colours.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.jalsanex.corewithstuff.client.SpaceConfig;
import net.jalsanex.corewithstuff.common.PlanetLayer;
import net.jalsanex.corewithstuff.common.WorldPlanet;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public final class PlanetLayerRenderer {
    /**
     * Set from outside through the install methods; while one is null, any layer that selects it
     * falls back to the built-in shader with CPU-lit vertex colours.
     */
    private static ShaderInstance opaqueShader;
    private static ShaderInstance alphaShader;
    private static ShaderInstance additiveShader;

    /**
     * Passed as the units argument of the polygon offset, with a factor of zero, only while a
     * layer writes depth; every other layer runs with the offset disabled and reset to zero.
     */
    private static final float SURFACE_DEPTH_BIAS = 3.0F;

    /**
     * Face kinds for emitCubeAtlasFace: side faces scroll their U along the atlas row, caps
     * instead rotate their UVs about the tile centre, and the bottom cap rotates opposite to the
     * top.
     */
    private static final int FACE_SIDE = 0;
    private static final int FACE_TOP = 1;
    private static final int FACE_BOTTOM = 2;

    /**
     * SINGLE serves opaque layers and the generated base body, with culling picked from the shape
     * and camera distance; the two transparent passes force front-face culling to draw inner
     * faces, then back-face culling to draw outer faces.
     */
    private enum FacePass {
        SINGLE,
        BACK_FACES,
        FRONT_FACES
    }

    /**
     * Holds only static methods and state, so it is never instantiated.
     */
    private PlanetLayerRenderer() {}

    /**
     * Becomes the shader selectShader returns for layers that are neither additive, alpha nor in a
     * transparent pass; null sends those layers down the fallback path.
     */
    public static void installOpaqueShader(ShaderInstance shader) {
        opaqueShader = shader;
    }

    /**
     * Used for ALPHA layers and for any non-additive layer drawn in a transparent pass.
     */
    public static void installAlphaShader(ShaderInstance shader) {
        alphaShader = shader;
    }

    /**
     * Used for every ADDITIVE layer, whatever pass it is drawn in.
     */
    public static void installAdditiveShader(ShaderInstance shader) {
        additiveShader = shader;
    }

    /**
     * Builds a throwaway layer standing for the planet body itself and draws it in one SINGLE pass
     * at the full base radius. Unlike renderLayers it does not reset GL state afterwards, so the
     * caller is left with the depth mask, blend and polygon offset that setupRenderState chose,
     * and back-face culling on.
     */
    public static void renderGeneratedBaseLayer(
            PoseStack poseStack,
            WorldPlanet planet,
            Camera camera,
            double relativeX,
            double relativeY,
            double relativeZ,
            float baseRadius,
            Vector3f globalLight,
            float planetRotation,
            float eclipseShadow,
            Vector3f sunTint,
            Vector3f cameraViewDirection
    ) {
        // An emissive planet becomes a GLOW layer and any other a SURFACE layer; opaque white and
        // opacity 1 leave the vertex colour to the lighting alone, and radius scale 1 keeps the
        // body at baseRadius.
        PlanetLayer layer = PlanetLayer.builder(planet.emissive ? PlanetLayer.Type.GLOW : PlanetLayer.Type.SURFACE)
                .name("generated_body")
                .texture(planet.texture)
                .shape(planet.bodyShape)
                .radiusScale(1.0F)
                .emissive(planet.emissive)
                .color(0xFFFFFFFF)
                .opacity(1.0F)
                .collidable(true)
                .castsShadow(true)
                .build();

        renderLayer(
                poseStack,
                planet,
                layer,
                relativeX,
                relativeY,
                relativeZ,
                baseRadius,
                globalLight,
                planetRotation,
                eclipseShadow,
                sunTint,
                cameraViewDirection,
                FacePass.SINGLE
        );
    }

    /**
     * Draws all layers of the planet in three passes: opaque layers first, then the inner faces of
     * double-sided transparent layers from the outermost inward, then the outer faces of every
     * transparent layer from the innermost outward. Depth writes are limited to the opaque pass,
     * so transparent shells blend over what is already drawn. GL state is put back to defaults
     * once all passes are done.
     */
    public static void renderLayers(
            PoseStack poseStack,
            WorldPlanet planet,
            Camera camera,
            double relativeX,
            double relativeY,
            double relativeZ,
            float baseRadius,
            Vector3f globalLight,
            float planetRotation,
            float eclipseShadow,
            Vector3f sunTint,
            Vector3f cameraViewDirection
    ) {
        // With nothing to draw the method returns before touching any GL state, including the
        // reset at the end.
        if (planet.layers == null || planet.layers.isEmpty()) {
            return;
        }

        List<PlanetLayer> opaque = new ArrayList<PlanetLayer>();
        List<PlanetLayer> transparent = new ArrayList<PlanetLayer>();

        for (PlanetLayer layer : planet.layers) {
            // Null layers and layers with opacity or radius scale at or below 0.0001 are dropped,
            // since they would draw nothing visible or a collapsed mesh.
            if (layer == null || layer.opacity <= 0.0001F || layer.radiusScale <= 0.0001F) {
                continue;
            }
            // The split decides the passes: transparent layers get the back and front face passes
            // below, the others one SINGLE pass.
            if (layer.isTransparent()) {
                transparent.add(layer);
            } else {
                opaque.add(layer);
            }
        }

        // Opaque layers go by renderOrder and then by radius scale, so among equal orders the
        // smaller shell is drawn first; orders 1, 0, 0 with scales 1.2, 1.5, 1.0 come out as (0,
        // 1.0), (0, 1.5), (1, 1.2).
        Comparator<PlanetLayer> opaqueOrder = Comparator
                .comparingInt((PlanetLayer layer) -> layer.renderOrder)
                .thenComparingDouble(layer -> layer.radiusScale);
        opaque.sort(opaqueOrder);

        // Transparent layers are sorted by radius scale first so the two loops below can walk them
        // by size; renderOrder only breaks ties between shells of equal size.
        Comparator<PlanetLayer> radiusOrder = Comparator
                .comparingDouble((PlanetLayer layer) -> layer.radiusScale)
                .thenComparingInt(layer -> layer.renderOrder);
        transparent.sort(radiusOrder);

        for (PlanetLayer layer : opaque) {
            renderLayer(poseStack, planet, layer, relativeX, relativeY, relativeZ, baseRadius, globalLight, planetRotation, eclipseShadow, sunTint, cameraViewDirection, FacePass.SINGLE);
        }

        // Walking backwards starts at the largest shell; seen from outside, along any view ray an
        // outer shell's far side lies behind the far sides of smaller shells, so drawing inner
        // faces largest first paints them back to front. Only double-sided layers get this pass.
        for (int i = transparent.size() - 1; i >= 0; i--) {
            PlanetLayer layer = transparent.get(i);
            if (layer.doubleSided) {
                renderLayer(poseStack, planet, layer, relativeX, relativeY, relativeZ, baseRadius, globalLight, planetRotation, eclipseShadow, sunTint, cameraViewDirection, FacePass.BACK_FACES);
            }
        }

        // Outer faces go smallest first, since along a view ray a larger shell's near side is hit
        // before a smaller one's; single-sided transparent layers are drawn only here, with back
        // faces culled.
        for (PlanetLayer layer : transparent) {
            renderLayer(poseStack, planet, layer, relativeX, relativeY, relativeZ, baseRadius, globalLight, planetRotation, eclipseShadow, sunTint, cameraViewDirection, FacePass.FRONT_FACES);
        }

        // Restores depth writes, depth test, zero polygon offset, default blending, back-face
        // culling and white shader colour, so whatever draws after the planet does not inherit the
        // state left by the last layer.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disablePolygonOffset();
        RenderSystem.polygonOffset(0.0F, 0.0F);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        GL11.glCullFace(GL11.GL_BACK);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws one layer in one pass. It skips layers whose scaled radius is not positive and finite
     * or whose centre is within 0.1 of the camera, then sets state and shader, applies the planet
     * and layer rotations to the pose stack, picks culling for the pass and emits the mesh for the
     * resolved shape. Rotation over time is not applied to the geometry; it only moves the UVs
     * through scrollU.
     */
    private static void renderLayer(
            PoseStack poseStack,
            WorldPlanet planet,
            PlanetLayer layer,
            double relativeX,
            double relativeY,
            double relativeZ,
            float baseRadius,
            Vector3f globalLight,
            float planetRotation,
            float eclipseShadow,
            Vector3f sunTint,
            Vector3f cameraViewDirection,
            FacePass facePass
    ) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Elapsed time falls back to zero when the client field it reads is null, which freezes
        // spin and scroll at their starting values.
        double layerGameTime = minecraft.f_91073_ == null ? 0.0D : minecraft.f_91073_.m_46467_() + minecraft.m_91296_();
        // Dividing by 20 gives the time unit used by every rate below; for example 2400 gives time
        // 120.
        float time = (float) (layerGameTime / 20.0D);
        float layerSpin = time * layer.rotationSpeed;
        // Layer spin becomes a horizontal texture shift of one full width per 360 units of spin;
        // with rotationSpeed 36 and time 5 the spin is 180, adding 0.5 to U on top of uvScrollU *
        // time.
        float scrollU = layer.uvScrollU * time + layerSpin / 360.0F;
        float scrollV = layer.uvScrollV * time;

        // radiusScale multiplies the base radius; with baseRadius 80 and scale 1.25 the layer is
        // drawn at 100.
        float radius = baseRadius * layer.radiusScale;
        if (!Float.isFinite(radius) || radius <= 0.0001F) {
            return;
        }

        // Distance from the camera to the planet centre, used for the cull choice and passed on to
        // SphereMeshCache and CubeRounding; a camera at or next to the centre, or non-finite
        // offsets, skip the layer.
        double centerDistance = Math.sqrt(relativeX * relativeX + relativeY * relativeY + relativeZ * relativeZ);
        if (!Double.isFinite(centerDistance) || centerDistance <= 0.1D) {
            return;
        }

        if (radius <= 0.0001F) {
            return;
        }

        // The caller's light and view vectors are copied, since inverseRotate and normalize change
        // a vector in place and the same inputs are reused for every layer.
        Vector3f localLight = new Vector3f(globalLight);
        Vector3f localView = new Vector3f(cameraViewDirection);
        // Passing 0 for the layer rotation undoes only the tilts and planet rotation, matching the
        // pose rotations set up below.
        inverseRotate(localLight, planet, layer, planetRotation, 0.0F);
        inverseRotate(localView, planet, layer, planetRotation, 0.0F);
        // Zero-length vectors are left as they are instead of normalised, which avoids a division
        // by zero and makes every lighting dot product zero.
        if (localLight.lengthSquared() > 0.000001F) {
            localLight.normalize();
        }
        if (localView.lengthSquared() > 0.000001F) {
            localView.normalize();
        }

        // Any pass other than SINGLE counts as transparent even for a layer that is not
        // transparent itself, so depth writes stay off and blending follows the pass.
        boolean transparentPass = facePass != FacePass.SINGLE || layer.isTransparent();
        ShaderInstance activeShader = selectShader(layer, transparentPass);
        // The custom shader is used only when one is installed and IrisApi reports no shader pack;
        // otherwise the fallback path below draws with GameRenderer's shader and CPU colours.
        boolean useCustomShader = activeShader != null && !isShaderPackInUse();

        // State depends only on the layer and pass, so it is set before the pose changes.
        setupRenderState(layer, transparentPass);
        poseStack.m_85836_();
        // The mesh is built around the origin, so the pose is moved to the planet offset first and
        // then turned by the sky frame, the planet tilts, the planet rotation and the layer tilts,
        // in that sequence. inverseRotate undoes the same rotations step by step, so the two must
        // change together or the lighting will no longer match the drawn surface.
        poseStack.m_85837_(relativeX, relativeY, relativeZ);
        PlanetBodyRenderer.applySkyFrame(poseStack);

        // A zero angle skips its rotation call; the result is the same with fewer matrix products.
        if (planet.tiltX != 0.0F) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(planet.tiltX));
        }
        if (planet.tiltY != 0.0F) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(planet.tiltY));
        }
        if (planetRotation != 0.0F) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(planetRotation));
        }
        if (layer.tiltX != 0.0F) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(layer.tiltX));
        }
        if (layer.tiltY != 0.0F) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(layer.tiltY));
        }
        if (layer.tiltZ != 0.0F) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(layer.tiltZ));
        }

        // Resolved before drawing because applyUniforms needs the shape for the cube flags and the
        // cull choice below tests for closed shapes.
        PlanetLayer.Shape shape = resolveShape(planet, layer);

        // Uniforms are pushed only when the custom shader is active; the fallback shader gets its
        // shading from vertexColor instead.
        if (useCustomShader) {
            RenderSystem.setShader(() -> activeShader);
            applyUniforms(activeShader, planet, layer, shape, localLight, localView, eclipseShadow, sunTint, time, planetRotation, scrollU, scrollV);
        } else {
            RenderSystem.setShader(GameRenderer::m_172820_);
        }
        RenderSystem.setShaderTexture(0, layer.texture);

        // BACK_FACES culls front faces so only the far, inner side of a shell is drawn;
        // FRONT_FACES culls back faces so only the near side is drawn.
        switch (facePass) {
            case BACK_FACES:
                RenderSystem.enableCull();
                GL11.glCullFace(GL11.GL_FRONT);
                break;
            case FRONT_FACES:
                RenderSystem.enableCull();
                GL11.glCullFace(GL11.GL_BACK);
                break;
            case SINGLE:
            default:
                // A double-sided layer draws with culling off when its shape is open or the camera
                // is within 2.5 radii of the centre; a sphere or cube seen from farther culls back
                // faces anyway, as its inside cannot be seen. With radius 100, a camera at 200
                // disables culling and one at 300 does not.
                boolean closedShape = shape == PlanetLayer.Shape.SPHERE || shape == PlanetLayer.Shape.CUBE;
                boolean cameraOutside = centerDistance > radius * 2.5D;
                if (layer.doubleSided && (!closedShape || !cameraOutside)) {
                    RenderSystem.disableCull();
                } else {
                    RenderSystem.enableCull();
                    GL11.glCullFace(GL11.GL_BACK);
                }
                break;
        }

        drawGeometry(poseStack, shape, radius, centerDistance, layer, localLight, localView, eclipseShadow, sunTint, useCustomShader, scrollU, scrollV);

        poseStack.m_85849_();
        // Back-face culling is restored here, since the BACK_FACES pass and the disabled cull
        // above would otherwise carry over into the next layer.
        GL11.glCullFace(GL11.GL_BACK);
        RenderSystem.enableCull();
    }

    /**
     * ADDITIVE wins over the pass, so an additive layer keeps its own shader in both transparent
     * passes; any other layer in a transparent pass uses the alpha shader. The result is null when
     * that shader was never installed, which renderLayer treats as no custom shader.
     */
    private static ShaderInstance selectShader(PlanetLayer layer, boolean transparentPass) {
        if (layer.blendMode == PlanetLayer.BlendMode.ADDITIVE) {
            return additiveShader;
        }
        if (layer.blendMode == PlanetLayer.BlendMode.ALPHA || transparentPass) {
            return alphaShader;
        }
        return opaqueShader;
    }

    /**
     * Sets depth, polygon offset and blend state for one layer and pass. Depth test is on for
     * every layer, but only a layer that asks for depth writes, is not transparent and is drawn
     * outside the transparent passes writes depth; only such a layer also gets the surface polygon
     * offset.
     */
    private static void setupRenderState(PlanetLayer layer, boolean transparentPass) {
        RenderSystem.enableDepthTest();
        boolean writesDepth = layer.depthWrite && !transparentPass && !layer.isTransparent();
        RenderSystem.depthMask(writesDepth);
        if (writesDepth) {
            RenderSystem.polygonOffset(0.0F, SURFACE_DEPTH_BIAS);
            RenderSystem.enablePolygonOffset();
        } else {
            RenderSystem.disablePolygonOffset();
            RenderSystem.polygonOffset(0.0F, 0.0F);
        }

        // OPAQUE blends only when drawn in a transparent pass, using the same function as ALPHA;
        // CUTOUT never blends; ADDITIVE keeps the source factor of ALPHA with a different
        // destination factor.
        switch (layer.blendMode) {
            case OPAQUE:
                if (transparentPass) {
                    RenderSystem.enableBlend();
                    RenderSystem.blendFunc(770, 771);
                } else {
                    RenderSystem.disableBlend();
                }
                break;
            case CUTOUT:
                RenderSystem.disableBlend();
                break;
            case ALPHA:
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(770, 771);
                break;
            case ADDITIVE:
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(770, 1);
                break;
        }
    }

    /**
     * Feeds the layer, light and time values to the custom shader. Each uniform is looked up by
     * name and set only when the shader declares it, so a shader may leave any of them out without
     * error.
     */
    private static void applyUniforms(
            ShaderInstance shader,
            WorldPlanet planet,
            PlanetLayer layer,
            PlanetLayer.Shape shape,
            Vector3f light,
            Vector3f view,
            float eclipseShadow,
            Vector3f sunTint,
            float time,
            float planetRotation,
            float scrollU,
            float scrollV
    ) {
        // layer.color is packed as ARGB with 8 bits per channel; 0x80FF4000 gives alpha 128/255 ≈
        // 0.502, red 1.0, green 64/255 ≈ 0.251 and blue 0.
        int color = layer.color;
        float alpha = ((color >>> 24) & 255) / 255.0F;
        float red = ((color >>> 16) & 255) / 255.0F;
        float green = ((color >>> 8) & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;

        if (shader.m_173348_("LayerTint") != null) {
            shader.m_173348_("LayerTint").m_5805_(red, green, blue, alpha);
        }
        if (shader.m_173348_("Opacity") != null) {
            shader.m_173348_("Opacity").m_5985_(layer.opacity);
        }
        if (shader.m_173348_("ViewDir") != null) {
            shader.m_173348_("ViewDir").m_5889_(view.x(), view.y(), view.z());
        }
        if (shader.m_173348_("SunTint") != null) {
            shader.m_173348_("SunTint").m_5889_(sunTint.x(), sunTint.y(), sunTint.z());
        }
        // Clamped to 0..1, the same range vertexColor applies to eclipseShadow in its diffuse
        // term.
        if (shader.m_173348_("EclipseShadow") != null) {
            shader.m_173348_("EclipseShadow").m_5985_(clamp(eclipseShadow, 0.0F, 1.0F));
        }
        if (shader.m_173348_("Emissive") != null) {
            shader.m_173348_("Emissive").m_5985_(layer.emissive ? 1.0F : 0.0F);
        }
        if (shader.m_173348_("LightingStrength") != null) {
            shader.m_173348_("LightingStrength").m_5985_(layer.lightingStrength);
        }
        if (shader.m_173348_("AmbientLight") != null) {
            shader.m_173348_("AmbientLight").m_5985_(layer.ambientLight);
        }
        if (shader.m_173348_("FresnelStrength") != null) {
            shader.m_173348_("FresnelStrength").m_5985_(layer.fresnelStrength);
        }
        if (shader.m_173348_("FresnelPower") != null) {
            shader.m_173348_("FresnelPower").m_5985_(layer.fresnelPower);
        }
        if (shader.m_173348_("SpecularStrength") != null) {
            shader.m_173348_("SpecularStrength").m_5985_(layer.specularStrength);
        }
        if (shader.m_173348_("SpecularPower") != null) {
            shader.m_173348_("SpecularPower").m_5985_(layer.specularPower);
        }
        if (shader.m_173348_("AlphaCutoff") != null) {
            shader.m_173348_("AlphaCutoff").m_5985_(layer.alphaCutoff);
        }
        if (shader.m_173348_("Time") != null) {
            shader.m_173348_("Time").m_5985_(time);
        }
        // The cube bakes its scroll into the atlas UVs in drawCube, so it gets zero here to keep
        // the shader from shifting it a second time; every other shape scrolls in the shader.
        if (shader.m_173348_("UvScroll") != null) {
            if (shape == PlanetLayer.Shape.CUBE) {
                shader.m_173348_("UvScroll").m_7971_(0.0F, 0.0F);
            } else {
                shader.m_173348_("UvScroll").m_7971_(scrollU, scrollV);
            }
        }
        if (shader.m_173348_("CubeMode") != null) {
            shader.m_173348_("CubeMode").m_5985_(shape == PlanetLayer.Shape.CUBE ? 1.0F : 0.0F);
        }
        // Read straight from the config on every call, so a config change shows on the next frame.
        if (shader.m_173348_("Quantize") != null) {
            shader.m_173348_("Quantize").m_5985_(SpaceConfig.spaceBodyQuantise);
        }

        // All four light slots are filled on every call; a slot with no source gets an up
        // direction, black colour, zero intensity, shadow 1 and angular radius 0, so it adds no
        // light.
        for (int i = 0; i < 4; i++) {
            PlanetBodyRenderer.LightSource source = PlanetBodyRenderer.getLightSource(i);
            // The source direction is copied before it is rotated into the layer frame, since
            // inverseRotate changes the vector in place.
            Vector3f direction = source == null ? new Vector3f(0.0F, 1.0F, 0.0F) : new Vector3f(source.direction);
            inverseRotate(direction, planet, layer, planetRotation, 0.0F);
            // Directions with squared length at or below 1e-8 are left unnormalised to avoid a
            // division by zero.
            if (direction.lengthSquared() > 0.00000001F) {
                direction.normalize();
            }
            Vector3f lightColor = source == null ? new Vector3f(0.0F) : source.color;
            float intensity = source == null ? 0.0F : source.intensity;
            float shadow = source == null ? 1.0F : source.shadow;
            float angular = source == null ? 0.0F : source.angularRadius;
            if (shader.m_173348_("LightDir" + i) != null) {
                shader.m_173348_("LightDir" + i).m_5889_(direction.x(), direction.y(), direction.z());
            }
            if (shader.m_173348_("LightColor" + i) != null) {
                shader.m_173348_("LightColor" + i).m_5889_(lightColor.x(), lightColor.y(), lightColor.z());
            }
            if (shader.m_173348_("LightIntensity" + i) != null) {
                shader.m_173348_("LightIntensity" + i).m_5985_(intensity);
            }
            if (shader.m_173348_("LightShadow" + i) != null) {
                shader.m_173348_("LightShadow" + i).m_5985_(shadow);
            }
            if (shader.m_173348_("LightAngular" + i) != null) {
                shader.m_173348_("LightAngular" + i).m_5985_(angular);
            }
        }
    }

    /**
     * Picks the mesh for the resolved shape. TORUS, RINGWORLD and DISC each have a round and a
     * squared form chosen by SpaceConfig.useSpherePlanets; INHERIT is drawn as a sphere, and a
     * shape with no case draws nothing.
     */
    private static void drawGeometry(
            PoseStack poseStack,
            PlanetLayer.Shape shape,
            float radius,
            double centerDistance,
            PlanetLayer layer,
            Vector3f localLight,
            Vector3f localView,
            float eclipseShadow,
            Vector3f sunTint,
            boolean customShader,
            float scrollU,
            float scrollV
    ) {
        switch (shape) {
            case CUBE:
                drawCube(poseStack, radius, centerDistance, layer, localLight, localView, eclipseShadow, sunTint, customShader, scrollU, scrollV);
                break;
            case CRYSTAL:
                drawCrystal(poseStack, radius, layer, localLight, localView, eclipseShadow, sunTint, customShader);
                break;
            // The tube centre sits at 0.62 of the radius with half thickness 0.28, so the outer
            // edge reaches 0.9; with radius 100 the ring spans 34 to 90 from the centre.
            case TORUS:
                if (SpaceConfig.useSpherePlanets) {
                    drawTorus(poseStack, radius * 0.62F, radius * 0.28F, layer, localLight, localView, eclipseShadow, sunTint, customShader);
                } else {
                    drawSquareRing(poseStack, radius * 0.62F, radius * 0.28F, radius * 0.28F, layer, localLight, localView, eclipseShadow, sunTint, customShader);
                }
                break;
            // The squared form uses the same 0.68, 0.22 and 0.08 proportions as drawRingworld, so
            // switching the config keeps the ring's size.
            case RINGWORLD:
                if (SpaceConfig.useSpherePlanets) {
                    drawRingworld(poseStack, radius, layer, localLight, localView, eclipseShadow, sunTint, customShader);
                } else {
                    drawSquareRing(poseStack, radius * 0.68F, radius * 0.22F, radius * 0.08F, layer, localLight, localView, eclipseShadow, sunTint, customShader);
                }
                break;
            case PYRAMID:
                drawPyramid(poseStack, radius, layer, localLight, localView, eclipseShadow, sunTint, customShader);
                break;
            case OCTAHEDRON:
                drawOctahedron(poseStack, radius, layer, localLight, localView, eclipseShadow, sunTint, customShader);
                break;
            case ICOSAHEDRON:
                drawIcosahedron(poseStack, radius, layer, localLight, localView, eclipseShadow, sunTint, customShader);
                break;
            case SHARD:
                drawShard(poseStack, radius, layer, localLight, localView, eclipseShadow, sunTint, customShader);
                break;
            case DISC:
                if (SpaceConfig.useSpherePlanets) {
                    drawDisc(poseStack, radius, layer, localLight, localView, eclipseShadow, sunTint, customShader);
                } else {
                    drawSquareDisc(poseStack, radius, layer, localLight, localView, eclipseShadow, sunTint, customShader);
                }
                break;
            case SPHERE:
            case INHERIT:
                drawSphere(poseStack, radius, centerDistance, layer, localLight, localView, eclipseShadow, sunTint, customShader);
                break;
            default:
                break;
        }
    }

    /**
     * Draws a sphere from SphereMeshCache for this radius and camera distance as one triangle
     * strip. Each mesh entry serves both as the normal and, scaled by radius, as the position, so
     * the sphere is centred on the pose origin.
     */
    private static void drawSphere(
            PoseStack poseStack,
            float radius,
            double centerDistance,
            PlanetLayer layer,
            Vector3f localLight,
            Vector3f localView,
            float eclipseShadow,
            Vector3f sunTint,
            boolean customShader
    ) {
        SphereMeshCache.SphereMesh mesh = SphereMeshCache.layer(radius, centerDistance);
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // The custom shader's format carries normals and the fallback format does not; the vertex
        // calls below must write exactly the elements of the chosen format.
        VertexFormat format = customShader ? DefaultVertexFormat.f_85822_ : DefaultVertexFormat.f_85819_;
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, format);
        float[] color = new float[4];

        // stripIndices lists mesh entries in strip order, so a shared entry can appear several
        // times; its colour is recomputed each time.
        for (int meshIndex : mesh.stripIndices) {
            float nx = mesh.x[meshIndex];
            float ny = mesh.y[meshIndex];
            float nz = mesh.z[meshIndex];
            // With the custom shader this writes plain white into color, leaving tint and light to
            // the shader uniforms.
            vertexColor(nx, ny, nz, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            if (customShader) {
                buffer.m_252986_(matrix, nx * radius, ny * radius, nz * radius).m_7421_(mesh.u[meshIndex], mesh.v[meshIndex]).m_85950_(color[0], color[1], color[2], color[3]).m_5601_(nx, ny, nz).m_5752_();
            } else {
                buffer.m_252986_(matrix, nx * radius, ny * radius, nz * radius).m_7421_(mesh.u[meshIndex], mesh.v[meshIndex]).m_85950_(color[0], color[1], color[2], color[3]).m_5752_();
            }
        }

        tessellator.m_85914_();
    }

    /**
     * Draws a cube of half size radius as six faces mapped onto a 4 by 3 texture atlas and emitted
     * as quads. The horizontal scroll is turned into a fraction of a turn and applied in the UVs,
     * while the subdivision count and roundness come from CubeRounding using the radius and camera
     * distance.
     */
    private static void drawCube(
            PoseStack poseStack,
            float radius,
            double centerDistance,
            PlanetLayer layer,
            Vector3f localLight,
            Vector3f localView,
            float eclipseShadow,
            Vector3f sunTint,
            boolean customShader,
            float scrollU,
            float scrollV
    ) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        VertexFormat format = customShader ? DefaultVertexFormat.f_85822_ : DefaultVertexFormat.f_85819_;
        buffer.m_166779_(VertexFormat.Mode.QUADS, format);
        float[] color = new float[4];
        // w0..w4 split the atlas into four columns and h0..h3 into three rows; each face takes the
        // rectangle between two of them.
        float w0 = 0.0F;
        float w1 = 0.25F;
        float w2 = 0.5F;
        float w3 = 0.75F;
        float w4 = 1.0F;
        float h0 = 0.0F;
        float h1 = 1.0F / 3.0F;
        float h2 = 2.0F / 3.0F;
        float h3 = 1.0F;
        // The horizontal scroll as a fraction of a full turn.
        float turns = positiveFraction(scrollU);
        // Grid steps per face edge; buildCuts clamps the resulting count so the corner grid fits
        // the 64 by 64 scratch arrays.
        int cuts = CubeRounding.steps(SpaceConfig.spaceBodyRoundness, radius, centerDistance);
        // Configured roundness scaled by a fade from CubeRounding; it feeds the per-face bevel
        // width, and a bevel at or below 0.0001 leaves the face flat.
        float roundness = SpaceConfig.spaceBodyRoundness * CubeRounding.roundnessFade(radius, centerDistance);

        // Each face samples its own tile of a 4x3 atlas: the four sides form the middle row,
        // the top and bottom caps sit above and below the second column.
        emitCubeAtlasFace(buffer, matrix, 0.0F, 0.0F, 1.0F, -radius, radius, radius, radius, radius, radius, radius, -radius, radius, -radius, -radius, radius, w1, h1, w2, h2, FACE_SIDE, turns, cuts, roundness, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitCubeAtlasFace(buffer, matrix, 1.0F, 0.0F, 0.0F, radius, radius, radius, radius, radius, -radius, radius, -radius, -radius, radius, -radius, radius, w2, h1, w3, h2, FACE_SIDE, turns, cuts, roundness, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitCubeAtlasFace(buffer, matrix, 0.0F, 0.0F, -1.0F, radius, radius, -radius, -radius, radius, -radius, -radius, -radius, -radius, radius, -radius, -radius, w3, h1, w4, h2, FACE_SIDE, turns, cuts, roundness, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitCubeAtlasFace(buffer, matrix, -1.0F, 0.0F, 0.0F, -radius, radius, -radius, -radius, radius, radius, -radius, -radius, radius, -radius, -radius, -radius, w0, h1, w1, h2, FACE_SIDE, turns, cuts, roundness, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitCubeAtlasFace(buffer, matrix, 0.0F, 1.0F, 0.0F, -radius, radius, -radius, radius, radius, -radius, radius, radius, radius, -radius, radius, radius, w1, h0, w2, h1, FACE_TOP, turns, cuts, roundness, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitCubeAtlasFace(buffer, matrix, 0.0F, -1.0F, 0.0F, -radius, -radius, radius, radius, -radius, radius, radius, -radius, -radius, -radius, -radius, -radius, w1, h2, w2, h3, FACE_BOTTOM, turns, cuts, roundness, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        tessellator.m_85914_();
    }

    // Scratch buffers reused by the cube face emitters.
    private static final float[] X_CUTS = new float[64];
    private static final float[] Y_CUTS = new float[64];
    private static final float[] P00 = new float[3];
    private static final float[] P10 = new float[3];
    private static final float[] P11 = new float[3];
    private static final float[] P01 = new float[3];
    private static final float[] UV00 = new float[2];
    private static final float[] UV10 = new float[2];
    private static final float[] UV11 = new float[2];
    private static final float[] UV01 = new float[2];
    private static final float[] CAP_POINT = new float[2];
    private static final float[] FAN_POINT = new float[2];
    /**
     * Positions, normals and colours of every grid corner of the face being emitted, stored row by
     * row with a stride of the x cut count; sized for 64 by 64 corners, the most buildCuts can
     * return.
     */
    private static final float[] CORNER_POSITION = new float[64 * 64 * 3];
    private static final float[] CORNER_NORMAL = new float[64 * 64 * 3];
    private static final float[] CORNER_COLOR = new float[64 * 64 * 4];
    private static final float[] CORNER_SCRATCH = new float[4];
    /**
     * Caps the ticks per quarter in emitCapFan so its tick list fits T_CUTS: four quarters of 24
     * ticks plus one seam tick each is 100 values.
     */
    private static final int MAX_FAN_CUTS = 24;
    // Four quarters, each with up to MAX_FAN_CUTS ticks plus the seam.
    private static final float[] T_CUTS = new float[(MAX_FAN_CUTS + 1) * 4];

    // Half the edge length of the cube a point lies on: its largest absolute coordinate.
    private static float faceHalfExtent(float x, float y, float z) {
        // For example (3, -5, 2) gives 5; every point on a cube face of half size r gives r.
        return Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z)));
    }

    /**
     * Fills cuts with increasing face parameters from 0 to 1 and returns how many it wrote. With
     * more than one step the positions come from CubeRounding.spacing at i / steps; an extra cut
     * is added only when strictly inside 0..1, and a second cut within 0.00001 of the first is
     * dropped as a duplicate, so passing -1 disables a cut.
     */
    private static int buildCuts(
            float[] cuts,
            int steps,
            float firstCut,
            float secondCut
    ) {
        boolean useFirst = firstCut > 0.0F && firstCut < 1.0F;
        boolean useSecond = secondCut > 0.0F && secondCut < 1.0F && (!useFirst || Math.abs(secondCut - firstCut) > 0.00001F);
        int extra = (useFirst ? 1 : 0) + (useSecond ? 1 : 0);
        // With one step or fewer the face is a single cell: 0, the inside cuts, then 1, for
        // example 0, 0.3, 1 with count 3; only two extra cuts can be out of order, so only then is
        // a sort needed.
        if (steps <= 1) {
            cuts[0] = 0.0F;
            int count = 1;
            if (useFirst) {
                cuts[count++] = firstCut;
            }
            if (useSecond) {
                cuts[count++] = secondCut;
            }
            cuts[count++] = 1.0F;
            if (extra == 2) {
                Arrays.sort(cuts, 0, count);
            }
            return count;
        }
        // For example steps 4 with firstCut 0.3 writes the five spaced positions and 0.3, then
        // sorts them, returning 6.
        int count = steps + 1 + extra;
        // When the list would overflow the array, the step count is cut so that steps plus one
        // plus the extras fill it exactly; with 64 slots and one extra cut, steps become 62 and
        // count 64.
        if (count > cuts.length) {
            steps = cuts.length - 1 - extra;
            count = cuts.length;
        }
        for (int i = 0; i <= steps; i++) {
            cuts[i] = CubeRounding.spacing((float) i / (float) steps);
        }
        // Extra cuts are appended after the spaced positions and the range is sorted, so a seam
        // cut lands between its neighbours.
        if (extra > 0) {
            int at = steps + 1;
            if (useFirst) {
                cuts[at++] = firstCut;
            }
            if (useSecond) {
                cuts[at] = secondCut;
            }
            Arrays.sort(cuts, 0, count);
        }
        return count;
    }

    /**
     * Emits one cube face as quads. It computes a flat colour from the face normal and the bevel
     * width, then finds where the scrolled texture crosses an atlas column edge; side faces add a
     * grid cut there, while caps with such a crossing are handed to emitCapFan. Otherwise it
     * resolves every grid corner once into the CORNER arrays and then emits each cell with its own
     * UVs, reading positions, normals and colours back from those arrays, so neighbouring cells
     * share identical corners.
     */
    private static void emitCubeAtlasFace(
            BufferBuilder buffer,
            Matrix4f matrix,
            float nx,
            float ny,
            float nz,
            float tlx,
            float tly,
            float tlz,
            float trx,
            float trY,
            float trz,
            float brx,
            float bry,
            float brz,
            float blx,
            float bly,
            float blz,
            float uMin,
            float vMin,
            float uMax,
            float vMax,
            int faceKind,
            float turns,
            int cuts,
            float roundness,
            PlanetLayer layer,
            Vector3f localLight,
            Vector3f localView,
            float eclipseShadow,
            Vector3f sunTint,
            boolean customShader,
            float[] color
    ) {
        vertexColor(nx, ny, nz, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        // The bevel width depends on the configured roundness and the face's half size;
        // faceHalfExtent of any face corner is radius.
        float bevel = CubeRounding.bevel(roundness, faceHalfExtent(tlx, tly, tlz));

        // The bottom cap turns the other way; boundary is where the scrolled texture wraps
        // within a quarter of the turn.
        float spin = faceKind == FACE_BOTTOM ? -turns : turns;
        // boundary is the face fraction where the scrolled U meets a column edge; with turns 0.3
        // it is frac(-1.2) = 0.8, and on the +Z side U at x 0.8 is 0.25 + 0.2 + 0.3 = 0.75, a
        // column edge.
        float boundary = positiveFraction(-spin * 4.0F);
        // When the scroll is a whole number of quarter turns, no column edge falls inside the face
        // and no extra cut is needed.
        boolean cut = boundary > 0.000001F && boundary < 0.999999F;
        float tileWidth = uMax - uMin;
        float tileHeight = vMax - vMin;

        // A cap with the wrap seam inside it is drawn as a fan of square rings instead of a grid.
        if (faceKind != FACE_SIDE && cut) {
            emitCapFan(buffer, matrix, nx, ny, nz, tlx, tly, tlz, trx, trY, trz, brx, bry, brz, blx, bly, blz, uMin, vMin, tileWidth, tileHeight, spin, boundary, cuts, bevel, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            return;
        }

        float[] xCuts = X_CUTS;
        float[] yCuts = Y_CUTS;
        // Only side faces get the seam cut across x; caps reach this point only without a seam,
        // and y never needs one as the scroll is horizontal.
        int xCount = buildCuts(xCuts, cuts, faceKind == FACE_SIDE && cut ? boundary : -1.0F, -1.0F);
        int yCount = buildCuts(yCuts, cuts, -1.0F, -1.0F);
        float[] uv01 = UV01;
        float[] uv11 = UV11;
        float[] uv10 = UV10;
        float[] uv00 = UV00;

        // Corners are resolved once and shared by the neighbouring cells, so shared edges match.
        int stride = xCount;
        // First pass: corners are stored by row and column with stride xCount, the same stride
        // emitCorner is given below.
        for (int yi = 0; yi < yCount; yi++) {
            for (int xi = 0; xi < xCount; xi++) {
                float[] point = P00;
                bilerpFace(tlx, tly, tlz, trx, trY, trz, brx, bry, brz, blx, bly, blz, xCuts[xi], yCuts[yi], point);

                int pi = (yi * stride + xi) * 3;
                int ci = (yi * stride + xi) * 4;

                // Without bevel the corner stays on the flat face with the face normal and the
                // flat colour from above; otherwise CubeRounding.project moves it onto the rounded
                // surface and bends the normal, and the colour is recomputed from that normal.
                if (bevel <= 0.0001F) {
                    CORNER_POSITION[pi] = point[0];
                    CORNER_POSITION[pi + 1] = point[1];
                    CORNER_POSITION[pi + 2] = point[2];
                    CORNER_NORMAL[pi] = nx;
                    CORNER_NORMAL[pi + 1] = ny;
                    CORNER_NORMAL[pi + 2] = nz;
                    CORNER_COLOR[ci] = color[0];
                    CORNER_COLOR[ci + 1] = color[1];
                    CORNER_COLOR[ci + 2] = color[2];
                    CORNER_COLOR[ci + 3] = color[3];
                } else {
                    float half = faceHalfExtent(point[0], point[1], point[2]);
                    BEVEL_NORMAL.set(nx, ny, nz);
                    CubeRounding.project(point[0], point[1], point[2], half, bevel, BEVEL_POSITION, BEVEL_NORMAL);
                    vertexColor(BEVEL_NORMAL.x(), BEVEL_NORMAL.y(), BEVEL_NORMAL.z(), layer, localLight, localView, eclipseShadow, sunTint, customShader, CORNER_SCRATCH);
                    CORNER_POSITION[pi] = BEVEL_POSITION.x();
                    CORNER_POSITION[pi + 1] = BEVEL_POSITION.y();
                    CORNER_POSITION[pi + 2] = BEVEL_POSITION.z();
                    CORNER_NORMAL[pi] = BEVEL_NORMAL.x();
                    CORNER_NORMAL[pi + 1] = BEVEL_NORMAL.y();
                    CORNER_NORMAL[pi + 2] = BEVEL_NORMAL.z();
                    CORNER_COLOR[ci] = CORNER_SCRATCH[0];
                    CORNER_COLOR[ci + 1] = CORNER_SCRATCH[1];
                    CORNER_COLOR[ci + 2] = CORNER_SCRATCH[2];
                    CORNER_COLOR[ci + 3] = CORNER_SCRATCH[3];
                }
            }
        }

        // Second pass: each cell between neighbouring cuts becomes one quad whose four corners
        // come from the shared arrays.
        for (int yi = 0; yi < yCount - 1; yi++) {
            float y0 = yCuts[yi];
            float y1 = yCuts[yi + 1];

            for (int xi = 0; xi < xCount - 1; xi++) {
                float x0 = xCuts[xi];
                float x1 = xCuts[xi + 1];

                if (faceKind == FACE_SIDE) {
                    // Scroll the cell's U and clamp it to the quarter-wide tile under its centre.
                    float half = (x1 - x0) * 0.5F * tileWidth;
                    // For example with uMin 0.25, turns 0.3 and the cell from x 0 to 0.5: half is
                    // 0.0625, centre is frac(0.25 + 0.0625 + 0.3) = 0.6125, the column starts at
                    // 0.5, so U runs from 0.55 to 0.675.
                    float centre = positiveFraction(uMin + (x0 + x1) * 0.5F * tileWidth + turns);
                    // The cap at 3 keeps a centre of exactly 1 in the last column; because U is
                    // clamped to one column, a cell crossing a column edge would be squashed,
                    // which is why side faces are cut at boundary.
                    float low = Math.min((int) (centre * 4.0F), 3) * 0.25F;
                    float u0 = Math.max(low, centre - half);
                    float u1 = Math.min(low + 0.25F, centre + half);
                    float v0 = vMin + y0 * tileHeight;
                    float v1 = vMin + y1 * tileHeight;
                    uv01[0] = u0; uv01[1] = v1;
                    uv11[0] = u1; uv11[1] = v1;
                    uv10[0] = u1; uv10[1] = v0;
                    uv00[0] = u0; uv00[1] = v0;
                } else {
                    // Cap cells turn each corner along its square ring; with a whole-quarter spin
                    // this is a quarter turn of the tile, which maps grid points onto grid points,
                    // so linear UVs across each cell stay correct.
                    capUv(x0, y1, spin, uMin, vMin, tileWidth, tileHeight, uv01);
                    capUv(x1, y1, spin, uMin, vMin, tileWidth, tileHeight, uv11);
                    capUv(x1, y0, spin, uMin, vMin, tileWidth, tileHeight, uv10);
                    capUv(x0, y0, spin, uMin, vMin, tileWidth, tileHeight, uv00);
                }

                // Corners go (x0, y1), (x1, y1), (x1, y0), (x0, y0); since y runs from the top
                // edge to the bottom edge, that is bottom-left, bottom-right, top-right, top-left,
                // counter-clockwise as seen from outside.
                emitCorner(buffer, matrix, stride, xi, yi + 1, uv01, customShader);
                emitCorner(buffer, matrix, stride, xi + 1, yi + 1, uv11, customShader);
                emitCorner(buffer, matrix, stride, xi + 1, yi, uv10, customShader);
                emitCorner(buffer, matrix, stride, xi, yi, uv00, customShader);
            }
        }
    }

    // A cap drawn as concentric square rings around its centre; every quarter of the ring
    // also gets a cut at the wrap seam so the seam falls on an edge.
    private static void emitCapFan(
            BufferBuilder buffer,
            Matrix4f matrix,
            float nx,
            float ny,
            float nz,
            float tlx,
            float tly,
            float tlz,
            float trx,
            float trY,
            float trz,
            float brx,
            float bry,
            float brz,
            float blx,
            float bly,
            float blz,
            float uMin,
            float vMin,
            float tileWidth,
            float tileHeight,
            float spin,
            float boundary,
            int cuts,
            float bevel,
            PlanetLayer layer,
            Vector3f localLight,
            Vector3f localView,
            float eclipseShadow,
            Vector3f sunTint,
            boolean customShader,
            float[] color
    ) {
        // Ticks per quarter are clamped to 1..24 and the ring count is about half of that; cuts 8
        // gives 8 ticks per quarter, 4 rings and 36 ticks in all.
        int capCuts = Math.max(1, Math.min(cuts, MAX_FAN_CUTS));
        int quarters = capCuts;
        int rings = Math.max(1, (capCuts + 1) / 2);
        float[] loop = T_CUTS;
        int count = 0;
        for (int k = 0; k < 4; k++) {
            for (int j = 0; j < quarters; j++) {
                loop[count++] = (k + (float) j / quarters) * 0.25F;
            }
            // Each quarter also gets a tick at the seam, boundary of the way through it, so no
            // segment's UVs straddle a corner of the rotated square, where straight interpolation
            // would cut across the tile.
            loop[count++] = (boundary + k) * 0.25F;
        }
        // Sorting merges the seam ticks with the regular ones; a seam tick that coincides with a
        // regular tick makes a zero-width segment, skipped below.
        Arrays.sort(loop, 0, count);
        float[] uv01 = UV01;
        float[] uv11 = UV11;
        float[] uv10 = UV10;
        float[] uv00 = UV00;
        float[] point = FAN_POINT;
        for (int ring = 0; ring < rings; ring++) {
            // Ring edges follow sin(pi/2 * ring / rings), so rings get thinner towards the outer
            // edge; with 3 rings the edges are 0, 0.5, 0.866 and 1. The innermost ring starts at
            // 0, so its inner corners meet at the centre and its quads close into triangles.
            float inner = (float) Math.sin(Math.PI * 0.5D * ring / rings);
            float outer = (float) Math.sin(Math.PI * 0.5D * (ring + 1) / rings);
            for (int i = 0; i < count; i++) {
                float t0 = loop[i];
                // The last segment wraps to the first tick plus one turn, closing the loop.
                float t1 = i + 1 < count ? loop[i + 1] : loop[0] + 1.0F;
                if (t1 - t0 < 0.000001F) {
                    continue;
                }
                // Each corner becomes a face fraction, then a 3D point on the face and a turned
                // UV; the four are emitted with the bevel applied to each one separately, since
                // the fan has no shared corner table.
                fanVertex(t0, outer, point);
                bilerpFace(tlx, tly, tlz, trx, trY, trz, brx, bry, brz, blx, bly, blz, point[0], point[1], P01);
                capUv(point[0], point[1], spin, uMin, vMin, tileWidth, tileHeight, uv01);
                fanVertex(t1, outer, point);
                bilerpFace(tlx, tly, tlz, trx, trY, trz, brx, bry, brz, blx, bly, blz, point[0], point[1], P11);
                capUv(point[0], point[1], spin, uMin, vMin, tileWidth, tileHeight, uv11);
                fanVertex(t1, inner, point);
                bilerpFace(tlx, tly, tlz, trx, trY, trz, brx, bry, brz, blx, bly, blz, point[0], point[1], P10);
                capUv(point[0], point[1], spin, uMin, vMin, tileWidth, tileHeight, uv10);
                fanVertex(t0, inner, point);
                bilerpFace(tlx, tly, tlz, trx, trY, trz, brx, bry, brz, blx, bly, blz, point[0], point[1], P00);
                capUv(point[0], point[1], spin, uMin, vMin, tileWidth, tileHeight, uv00);
                emitBevelled(buffer, matrix, P01, uv01[0], uv01[1], nx, ny, nz, bevel, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
                emitBevelled(buffer, matrix, P11, uv11[0], uv11[1], nx, ny, nz, bevel, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
                emitBevelled(buffer, matrix, P10, uv10[0], uv10[1], nx, ny, nz, bevel, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
                emitBevelled(buffer, matrix, P00, uv00[0], uv00[1], nx, ny, nz, bevel, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            }
        }
    }

    /**
     * For example turn 0.125 with radius 1 lands at (-1, 0) on the square, which is (0, 0.5) as a
     * face fraction.
     */
    private static void fanVertex(float turn, float radius, float[] out) {
        squarePoint(turn, radius, CAP_POINT);
        out[0] = (CAP_POINT[0] + 1.0F) * 0.5F;
        out[1] = (CAP_POINT[1] + 1.0F) * 0.5F;
    }

    /**
     * Inverse of squarePoint: for a point on the perimeter of the square of half size radius it
     * returns the fraction of a turn, testing the left, top and right sides in that order so a
     * corner goes to the first match. For example (1, 0) with radius 1 gives 0.5 + 0.5 * 0.25 =
     * 0.625, and squarePoint(0.625, 1) returns (1, 0).
     */
    private static float squareParam(float a, float b, float radius) {
        float inverse = 0.5F / radius;
        if (a <= -Math.abs(b)) { return (b * inverse + 0.5F) * 0.25F; }
        if (b >= Math.abs(a)) { return 0.25F + (a * inverse + 0.5F) * 0.25F; }
        if (a >= Math.abs(b)) { return 0.50F + (0.5F - b * inverse) * 0.25F; }
        return 0.75F + (0.5F - a * inverse) * 0.25F;
    }

    // Maps a fraction of a turn to a point on the perimeter of a square of the given half size.
    private static void squarePoint(float turn, float radius, float[] out) {
        // The perimeter runs up the left side, right along the top, down the right side and left
        // along the bottom, a quarter turn each; wrapping through positiveFraction lets spins
        // outside 0..1 through.
        float side = positiveFraction(turn) * 4.0F;
        if (side < 1.0F) { out[0] = -radius; out[1] = radius * (2.0F * side - 1.0F); }
        else if (side < 2.0F) { out[0] = radius * (2.0F * (side - 1.0F) - 1.0F); out[1] = radius; }
        else if (side < 3.0F) { out[0] = radius; out[1] = radius * (1.0F - 2.0F * (side - 2.0F)); }
        else { out[0] = radius * (1.0F - 2.0F * (side - 3.0F)); out[1] = -radius; }
    }

    // Atlas UV of a cap grid point, turned by spin along its square ring about the tile centre.
    private static void capUv(
            float x,
            float y,
            float spin,
            float uMin,
            float vMin,
            float tileWidth,
            float tileHeight,
            float[] out
    ) {
        // Grid fractions are mapped to -1..1 about the tile centre; the ring is the square through
        // the point, sized by its largest absolute coordinate.
        float a = x * 2.0F - 1.0F;
        float b = y * 2.0F - 1.0F;
        float radius = Math.max(Math.abs(a), Math.abs(b));
        // The centre has no position along a ring, so it maps straight to the tile centre.
        if (radius <= 0.00001F) { out[0] = uMin + tileWidth * 0.5F; out[1] = vMin + tileHeight * 0.5F; return; }
        // For example x 1, y 0.5 is (1, 0) on ring 1 at turn 0.625; a spin of 0.25 moves it to
        // 0.875, the point (0, -1), so the UV is the middle of the tile's vMin edge.
        squarePoint(squareParam(a, b, radius) + spin, radius, CAP_POINT);
        out[0] = uMin + (CAP_POINT[0] + 1.0F) * 0.5F * tileWidth;
        out[1] = vMin + (CAP_POINT[1] + 1.0F) * 0.5F * tileHeight;
    }

    /**
     * Outputs of CubeRounding.project shared by the grid and fan paths; each use reads them before
     * the next project call overwrites them.
     */
    private static final Vector3f BEVEL_POSITION = new Vector3f();
    private static final Vector3f BEVEL_NORMAL = new Vector3f();

    /**
     * emitCubeAtlasVertex takes its colour as an array, so each corner colour is copied here
     * instead of allocating one per vertex.
     */
    private static final float[] EMIT_COLOR = new float[4];

    // Emits a precomputed grid corner with the given UV.
    private static void emitCorner(
            BufferBuilder buffer,
            Matrix4f matrix,
            int stride,
            int xi,
            int yi,
            float[] uv,
            boolean customShader
    ) {
        // Same index scheme as the fill loop in emitCubeAtlasFace; stride must be the x cut count
        // used there.
        int pi = (yi * stride + xi) * 3;
        int ci = (yi * stride + xi) * 4;
        EMIT_COLOR[0] = CORNER_COLOR[ci];
        EMIT_COLOR[1] = CORNER_COLOR[ci + 1];
        EMIT_COLOR[2] = CORNER_COLOR[ci + 2];
        EMIT_COLOR[3] = CORNER_COLOR[ci + 3];
        emitCubeAtlasVertex(buffer, matrix, CORNER_POSITION[pi], CORNER_POSITION[pi + 1], CORNER_POSITION[pi + 2], uv[0], uv[1], CORNER_NORMAL[pi], CORNER_NORMAL[pi + 1], CORNER_NORMAL[pi + 2], EMIT_COLOR, customShader);
    }

    /**
     * Emits one cap fan vertex. Without bevel it uses the given colour and face normal; with bevel
     * it projects the point, bends the normal and overwrites the caller's color array with the
     * colour for that normal, so color no longer holds the flat face colour afterwards.
     */
    private static void emitBevelled(
            BufferBuilder buffer,
            Matrix4f matrix,
            float[] point,
            float u,
            float v,
            float nx,
            float ny,
            float nz,
            float bevel,
            PlanetLayer layer,
            Vector3f localLight,
            Vector3f localView,
            float eclipseShadow,
            Vector3f sunTint,
            boolean customShader,
            float[] color
    ) {
        if (bevel <= 0.0001F) {
            emitCubeAtlasVertex(buffer, matrix, point[0], point[1], point[2], u, v, nx, ny, nz, color, customShader);
            return;
        }
        float half = faceHalfExtent(point[0], point[1], point[2]);
        BEVEL_NORMAL.set(nx, ny, nz);
        CubeRounding.project(point[0], point[1], point[2], half, bevel, BEVEL_POSITION, BEVEL_NORMAL);
        vertexColor(BEVEL_NORMAL.x(), BEVEL_NORMAL.y(), BEVEL_NORMAL.z(), layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitCubeAtlasVertex(buffer, matrix, BEVEL_POSITION.x(), BEVEL_POSITION.y(), BEVEL_POSITION.z(), u, v, BEVEL_NORMAL.x(), BEVEL_NORMAL.y(), BEVEL_NORMAL.z(), color, customShader);
    }

    /**
     * Bilinear point on the face quad: u runs from the left corners to the right ones and v from
     * the top edge to the bottom; u 0.5 with v 0 is the middle of the top edge.
     */
    private static void bilerpFace(
            float tlx,
            float tly,
            float tlz,
            float trx,
            float trY,
            float trz,
            float brx,
            float bry,
            float brz,
            float blx,
            float bly,
            float blz,
            float u,
            float v,
            float[] out
    ) {
        float topX = tlx + (trx - tlx) * u;
        float topY = tly + (trY - tly) * u;
        float topZ = tlz + (trz - tlz) * u;
        float bottomX = blx + (brx - blx) * u;
        float bottomY = bly + (bry - bly) * u;
        float bottomZ = blz + (brz - blz) * u;
        out[0] = topX + (bottomX - topX) * v;
        out[1] = topY + (bottomY - topY) * v;
        out[2] = topZ + (bottomZ - topZ) * v;
    }

    /**
     * The normal is written only with the custom shader, matching the format the buffer was begun
     * with.
     */
    private static void emitCubeAtlasVertex(
            BufferBuilder buffer,
            Matrix4f matrix,
            float x,
            float y,
            float z,
            float u,
            float v,
            float nx,
            float ny,
            float nz,
            float[] color,
            boolean customShader
    ) {
        VertexConsumer vertex = buffer.m_252986_(matrix, x, y, z).m_7421_(u, v).m_85950_(color[0], color[1], color[2], color[3]);
        if (customShader) {
            vertex.m_5601_(nx, ny, nz);
        }
        vertex.m_5752_();
    }

    /**
     * Wraps a value into the range 0..1 by subtracting its floor: 2.3 gives 0.3 and -0.2 gives
     * 0.8.
     */
    private static float positiveFraction(float value) {
        float fraction = value - (float) Math.floor(value);
        return fraction < 0.0F ? fraction + 1.0F : fraction;
    }

    /**
     * The layer's own shape wins unless it is null or INHERIT, then the planet's body shape under
     * the same test, then the config default; the result is never null and never INHERIT.
     */
    private static PlanetLayer.Shape resolveShape(WorldPlanet planet, PlanetLayer layer) {
        if (layer.shape != null && layer.shape != PlanetLayer.Shape.INHERIT) {
            return layer.shape;
        }
        if (planet != null && planet.bodyShape != null && planet.bodyShape != PlanetLayer.Shape.INHERIT) {
            return planet.bodyShape;
        }
        return SpaceConfig.useSpherePlanets ? PlanetLayer.Shape.SPHERE : PlanetLayer.Shape.CUBE;
    }

    /**
     * Draws a ten-sided crystal of triangles: a top apex at 0.98 of the radius, an upper ring at
     * height 0.28, a lower ring at -0.34 turned by 0.11 radians, and a bottom apex at -0.94. Each
     * side adds a top triangle, two wall triangles and a bottom triangle on V bands 0..0.27,
     * 0.27..0.72 and 0.72..1, with U split evenly by side.
     */
    private static void drawCrystal(PoseStack poseStack, float radius, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        VertexFormat format = customShader ? DefaultVertexFormat.f_85822_ : DefaultVertexFormat.f_85819_;
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, format);
        float[] color = new float[4];

        int sides = 10;
        float topY = radius * 0.98F;
        float upperY = radius * 0.28F;
        float lowerY = -radius * 0.34F;
        float bottomY = -radius * 0.94F;
        float upperRadius = radius * 0.67F;
        float lowerRadius = radius * 0.58F;
        for (int i = 0; i < sides; i++) {
            float u0 = (float) i / sides;
            float u1 = (float) (i + 1) / sides;
            double a0 = Math.PI * 2.0D * u0;
            double a1 = Math.PI * 2.0D * u1;
            // Facet scales depend only on the side index and stay between 0.82 and 1.0 of the ring
            // radius, giving an uneven outline that is the same every frame.
            float facet0 = 0.91F + 0.09F * (float) Math.sin(i * 2.71D + 0.4D);
            float facet1 = 0.91F + 0.09F * (float) Math.sin((i + 1) * 2.71D + 0.4D);
            float[] u0p = new float[]{
                (float) Math.cos(a0) * upperRadius * facet0,
                upperY,
                (float) Math.sin(a0) * upperRadius * facet0
            };
            float[] u1p = new float[]{
                (float) Math.cos(a1) * upperRadius * facet1,
                upperY,
                (float) Math.sin(a1) * upperRadius * facet1
            };
            float[] l0p = new float[]{
                (float) Math.cos(a0 + 0.11D) * lowerRadius * facet0,
                lowerY,
                (float) Math.sin(a0 + 0.11D) * lowerRadius * facet0
            };
            float[] l1p = new float[]{
                (float) Math.cos(a1 + 0.11D) * lowerRadius * facet1,
                lowerY,
                (float) Math.sin(a1 + 0.11D) * lowerRadius * facet1
            };
            float[] top = new float[]{0.0F, topY, 0.0F};
            float[] bottom = new float[]{0.0F, bottomY, 0.0F};

            emitTriangleUv(buffer, matrix, top, u1p, u0p, (u0 + u1) * 0.5F, 0.0F, u1, 0.27F, u0, 0.27F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            emitTriangleUv(buffer, matrix, u0p, l1p, l0p, u0, 0.27F, u1, 0.72F, u0, 0.72F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            emitTriangleUv(buffer, matrix, u0p, u1p, l1p, u0, 0.27F, u1, 0.27F, u1, 0.72F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            emitTriangleUv(buffer, matrix, bottom, l0p, l1p, (u0 + u1) * 0.5F, 1.0F, u0, 0.72F, u1, 0.72F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        }
        tessellator.m_85914_();
    }

    /**
     * Draws a square pyramid with its apex at 0.96 of the radius and base corners at ±0.68
     * horizontally and -0.52 in height, as four side triangles and two base triangles. UVs come
     * from surfaceUv, so the texture wraps around it as on a sphere.
     */
    private static void drawPyramid(PoseStack poseStack, float radius, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        VertexFormat format = customShader ? DefaultVertexFormat.f_85822_ : DefaultVertexFormat.f_85819_;
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, format);
        float[] color = new float[4];

        float base = radius * 0.68F;
        float[] apex = new float[]{0.0F, radius * 0.96F, 0.0F};
        float[] p0 = new float[]{-base, -radius * 0.52F, -base};
        float[] p1 = new float[]{base, -radius * 0.52F, -base};
        float[] p2 = new float[]{base, -radius * 0.52F, base};
        float[] p3 = new float[]{-base, -radius * 0.52F, base};

        emitTriangle(buffer, matrix, apex, p1, p0, layer, localLight, localView, eclipseShadow, sunTint, customShader, color, true);
        emitTriangle(buffer, matrix, apex, p2, p1, layer, localLight, localView, eclipseShadow, sunTint, customShader, color, true);
        emitTriangle(buffer, matrix, apex, p3, p2, layer, localLight, localView, eclipseShadow, sunTint, customShader, color, true);
        emitTriangle(buffer, matrix, apex, p0, p3, layer, localLight, localView, eclipseShadow, sunTint, customShader, color, true);
        emitTriangle(buffer, matrix, p0, p2, p3, layer, localLight, localView, eclipseShadow, sunTint, customShader, color, true);
        emitTriangle(buffer, matrix, p0, p1, p2, layer, localLight, localView, eclipseShadow, sunTint, customShader, color, true);
        tessellator.m_85914_();
    }

    /**
     * Draws a square ring with a box cross section: for each of four sides a top, outer wall,
     * bottom and inner wall quad, on V bands 0..0.24, 0.25..0.49, 0.5..0.74 and 0.75..0.99, with U
     * advancing a quarter per side.
     */
    private static void drawSquareRing(PoseStack poseStack, float majorRadius, float halfWidth, float halfHeight, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        VertexFormat format = customShader ? DefaultVertexFormat.f_85822_ : DefaultVertexFormat.f_85819_;
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, format);
        float[] color = new float[4];
        // Sizes are kept apart so walls never collapse: inner half size at least 0.02, outer at
        // least 0.02 beyond inner, half height at least 0.01. With majorRadius 62 and halfWidth
        // 28, inner is 34 and outer 90.
        float inner = Math.max(0.02F, majorRadius - halfWidth);
        float outer = Math.max(inner + 0.02F, majorRadius + halfWidth);
        float h = Math.max(0.01F, halfHeight);

        // outerA and outerB, like innerA and innerB, hold the start and end corner of each side
        // going round the square, so outerB[i] equals outerA[i + 1].
        float[][] outerA = new float[][]{
            {-outer, h, outer},
            {outer, h, outer},
            {outer, h, -outer},
            {-outer, h, -outer}
        };
        float[][] outerB = new float[][]{
            {outer, h, outer},
            {outer, h, -outer},
            {-outer, h, -outer},
            {-outer, h, outer}
        };
        float[][] innerA = new float[][]{
            {-inner, h, inner},
            {inner, h, inner},
            {inner, h, -inner},
            {-inner, h, -inner}
        };
        float[][] innerB = new float[][]{
            {inner, h, inner},
            {inner, h, -inner},
            {-inner, h, -inner},
            {-inner, h, inner}
        };

        for (int side = 0; side < 4; side++) {
            float u0 = side * 0.25F;
            float u1 = (side + 1) * 0.25F;
            float[] oat = outerA[side];
            float[] obt = outerB[side];
            float[] iat = innerA[side];
            float[] ibt = innerB[side];
            // Bottom corners copy the top ones with height -h.
            float[] oab = new float[]{oat[0], -h, oat[2]};
            float[] obb = new float[]{obt[0], -h, obt[2]};
            float[] iab = new float[]{iat[0], -h, iat[2]};
            float[] ibb = new float[]{ibt[0], -h, ibt[2]};

            emitQuadUv(buffer, matrix, iat, oat, obt, ibt, u0, 0.0F, u0, 0.24F, u1, 0.24F, u1, 0.0F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            emitQuadUv(buffer, matrix, oat, oab, obb, obt, u0, 0.25F, u0, 0.49F, u1, 0.49F, u1, 0.25F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            emitQuadUv(buffer, matrix, oab, iab, ibb, obb, u0, 0.50F, u0, 0.74F, u1, 0.74F, u1, 0.50F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            emitQuadUv(buffer, matrix, iab, iat, ibt, ibb, u0, 0.75F, u0, 0.99F, u1, 0.99F, u1, 0.75F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        }
        tessellator.m_85914_();
    }

    /**
     * Draws a square slab of half size 0.95 and half height 0.085 of the radius: the top takes V
     * 0..0.45, the bottom 0.55..1, and the four side walls share the thin band 0.46..0.54, a
     * quarter of U each.
     */
    private static void drawSquareDisc(PoseStack poseStack, float radius, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        VertexFormat format = customShader ? DefaultVertexFormat.f_85822_ : DefaultVertexFormat.f_85819_;
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, format);
        float[] color = new float[4];
        float r = radius * 0.95F;
        float h = radius * 0.085F;

        float[] t0 = new float[]{-r, h, -r};
        float[] t1 = new float[]{r, h, -r};
        float[] t2 = new float[]{r, h, r};
        float[] t3 = new float[]{-r, h, r};
        float[] b0 = new float[]{-r, -h, -r};
        float[] b1 = new float[]{r, -h, -r};
        float[] b2 = new float[]{r, -h, r};
        float[] b3 = new float[]{-r, -h, r};

        emitQuadUv(buffer, matrix, t0, t3, t2, t1, 0.0F, 0.0F, 0.0F, 0.45F, 1.0F, 0.45F, 1.0F, 0.0F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitQuadUv(buffer, matrix, b3, b0, b1, b2, 0.0F, 0.55F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.55F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitQuadUv(buffer, matrix, t0, t1, b1, b0, 0.0F, 0.46F, 0.25F, 0.46F, 0.25F, 0.54F, 0.0F, 0.54F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitQuadUv(buffer, matrix, t1, t2, b2, b1, 0.25F, 0.46F, 0.50F, 0.46F, 0.50F, 0.54F, 0.25F, 0.54F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitQuadUv(buffer, matrix, t2, t3, b3, b2, 0.50F, 0.46F, 0.75F, 0.46F, 0.75F, 0.54F, 0.50F, 0.54F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitQuadUv(buffer, matrix, t3, t0, b0, b3, 0.75F, 0.46F, 1.0F, 0.46F, 1.0F, 0.54F, 0.75F, 0.54F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        tessellator.m_85914_();
    }

    /**
     * Draws a round torus as a 48 by 22 grid of cells, two triangles per cell, with UVs running
     * 0..1 along the ring and around the tube.
     */
    private static void drawTorus(PoseStack poseStack, float majorRadius, float minorRadius, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        VertexFormat format = customShader ? DefaultVertexFormat.f_85822_ : DefaultVertexFormat.f_85819_;
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, format);
        float[] color = new float[4];
        int majorSegments = 48;
        int minorSegments = 22;

        for (int i = 0; i < majorSegments; i++) {
            float u0 = (float) i / majorSegments;
            float u1 = (float) (i + 1) / majorSegments;
            double a0 = Math.PI * 2.0D * u0;
            double a1 = Math.PI * 2.0D * u1;
            for (int j = 0; j < minorSegments; j++) {
                float v0 = (float) j / minorSegments;
                float v1 = (float) (j + 1) / minorSegments;
                double b0 = Math.PI * 2.0D * v0;
                double b1 = Math.PI * 2.0D * v1;
                emitTorusVertex(buffer, matrix, majorRadius, minorRadius, a0, b0, u0, v0, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
                emitTorusVertex(buffer, matrix, majorRadius, minorRadius, a1, b0, u1, v0, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
                emitTorusVertex(buffer, matrix, majorRadius, minorRadius, a1, b1, u1, v1, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
                emitTorusVertex(buffer, matrix, majorRadius, minorRadius, a0, b0, u0, v0, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
                emitTorusVertex(buffer, matrix, majorRadius, minorRadius, a1, b1, u1, v1, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
                emitTorusVertex(buffer, matrix, majorRadius, minorRadius, a0, b1, u0, v1, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            }
        }
        tessellator.m_85914_();
    }

    /**
     * A point on the torus at the given angles: the tube circle of minorRadius is swept around the
     * Y axis at majorRadius. The normal is the tube's outward direction and has unit length
     * because cos² + sin² = 1; at both angles 0 the point is (major + minor, 0, 0) with normal (1,
     * 0, 0).
     */
    private static void emitTorusVertex(BufferBuilder buffer, Matrix4f matrix, float majorRadius, float minorRadius, double majorAngle, double minorAngle, float u, float v, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader, float[] color) {
        float cosMajor = (float) Math.cos(majorAngle);
        float sinMajor = (float) Math.sin(majorAngle);
        float cosMinor = (float) Math.cos(minorAngle);
        float sinMinor = (float) Math.sin(minorAngle);
        float radial = majorRadius + minorRadius * cosMinor;
        float x = cosMajor * radial;
        float y = sinMinor * minorRadius;
        float z = sinMajor * radial;
        float nx = cosMajor * cosMinor;
        float ny = sinMinor;
        float nz = sinMajor * cosMinor;
        vertexColor(nx, ny, nz, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        VertexConsumer vertex = buffer.m_252986_(matrix, x, y, z).m_7421_(u, v).m_85950_(color[0], color[1], color[2], color[3]);
        if (customShader) {
            vertex.m_5601_(nx, ny, nz);
        }
        vertex.m_5752_();
    }

    /**
     * Draws a round ring of 96 segments with a rectangular cross section, inner edge at 0.46 and
     * outer edge at 0.90 of the radius and half height 0.08, using the same four V bands as
     * drawSquareRing; with radius 100 it spans 46 to 90.
     */
    private static void drawRingworld(PoseStack poseStack, float radius, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        VertexFormat format = customShader ? DefaultVertexFormat.f_85822_ : DefaultVertexFormat.f_85819_;
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, format);
        float[] color = new float[4];
        int segments = 96;

        float major = radius * 0.68F;
        float halfWidth = radius * 0.22F;
        float halfHeight = radius * 0.08F;
        float inner = major - halfWidth;
        float outer = major + halfWidth;

        for (int i = 0; i < segments; i++) {
            float u0 = (float) i / segments;
            float u1 = (float) (i + 1) / segments;
            double a0 = Math.PI * 2.0D * u0;
            double a1 = Math.PI * 2.0D * u1;
            float c0 = (float) Math.cos(a0);
            float s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1);
            float s1 = (float) Math.sin(a1);

            float[] i0t = new float[]{c0 * inner, halfHeight, s0 * inner};
            float[] o0t = new float[]{c0 * outer, halfHeight, s0 * outer};
            float[] i1t = new float[]{c1 * inner, halfHeight, s1 * inner};
            float[] o1t = new float[]{c1 * outer, halfHeight, s1 * outer};
            float[] i0b = new float[]{c0 * inner, -halfHeight, s0 * inner};
            float[] o0b = new float[]{c0 * outer, -halfHeight, s0 * outer};
            float[] i1b = new float[]{c1 * inner, -halfHeight, s1 * inner};
            float[] o1b = new float[]{c1 * outer, -halfHeight, s1 * outer};

            emitQuadUv(buffer, matrix, i0t, o0t, o1t, i1t, u0, 0.0F, u0, 0.24F, u1, 0.24F, u1, 0.0F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            emitQuadUv(buffer, matrix, o0t, o0b, o1b, o1t, u0, 0.25F, u0, 0.49F, u1, 0.49F, u1, 0.25F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            emitQuadUv(buffer, matrix, o0b, i0b, i1b, o1b, u0, 0.50F, u0, 0.74F, u1, 0.74F, u1, 0.50F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            emitQuadUv(buffer, matrix, i0b, i0t, i1t, i1b, u0, 0.75F, u0, 0.99F, u1, 0.99F, u1, 0.75F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        }
        tessellator.m_85914_();
    }

    /**
     * Draws a regular octahedron with its six vertices on the axes at distance radius. Top faces
     * go top, a, b and bottom faces bottom, b, a, so every cross-product normal points outward;
     * the bit mask wraps the last ring neighbour back to east.
     */
    private static void drawOctahedron(PoseStack poseStack, float radius, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        VertexFormat format = customShader ? DefaultVertexFormat.f_85822_ : DefaultVertexFormat.f_85819_;
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, format);
        float[] color = new float[4];

        float[] top = new float[]{0.0F, radius, 0.0F};
        float[] bottom = new float[]{0.0F, -radius, 0.0F};
        float[] east = new float[]{radius, 0.0F, 0.0F};
        float[] north = new float[]{0.0F, 0.0F, -radius};
        float[] west = new float[]{-radius, 0.0F, 0.0F};
        float[] south = new float[]{0.0F, 0.0F, radius};
        float[][] ring = new float[][]{east, north, west, south};

        for (int i = 0; i < 4; i++) {
            float[] a = ring[i];
            float[] b = ring[(i + 1) & 3];
            emitTriangle(buffer, matrix, top, a, b, layer, localLight, localView, eclipseShadow, sunTint, customShader, color, true);
            emitTriangle(buffer, matrix, bottom, b, a, layer, localLight, localView, eclipseShadow, sunTint, customShader, color, true);
        }
        tessellator.m_85914_();
    }

    /**
     * Draws a regular icosahedron from the 12 cyclic permutations of (±1, ±phi, 0) and the 20
     * listed faces, with UVs from surfaceUv.
     */
    private static void drawIcosahedron(PoseStack poseStack, float radius, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        VertexFormat format = customShader ? DefaultVertexFormat.f_85822_ : DefaultVertexFormat.f_85819_;
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, format);
        float[] color = new float[4];

        float phi = (1.0F + (float) Math.sqrt(5.0D)) * 0.5F;
        // Each base vertex lies sqrt(1 + phi²) from the centre, so scaling by inv puts every
        // vertex at exactly radius; with radius 1 that factor is about 1 / 1.902 = 0.526.
        float inv = radius / (float) Math.sqrt(1.0F + phi * phi);
        float[][] v = new float[][]{
            {-1.0F, phi, 0.0F}, {1.0F, phi, 0.0F}, {-1.0F, -phi, 0.0F}, {1.0F, -phi, 0.0F},
            {0.0F, -1.0F, phi}, {0.0F, 1.0F, phi}, {0.0F, -1.0F, -phi}, {0.0F, 1.0F, -phi},
            {phi, 0.0F, -1.0F}, {phi, 0.0F, 1.0F}, {-phi, 0.0F, -1.0F}, {-phi, 0.0F, 1.0F}
        };
        for (float[] point : v) {
            point[0] *= inv;
            point[1] *= inv;
            point[2] *= inv;
        }

        int[][] faces = new int[][]{
            {0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11},
            {1, 5, 9}, {5, 11, 4}, {11, 10, 2}, {10, 7, 6}, {7, 1, 8},
            {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},
            {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}
        };
        for (int[] face : faces) {
            emitTriangle(buffer, matrix, v[face[0]], v[face[1]], v[face[2]], layer, localLight, localView, eclipseShadow, sunTint, customShader, color, true);
        }
        tessellator.m_85914_();
    }

    /**
     * Draws an irregular seven-sided shard: off-centre top and bottom apexes, an upper and a lower
     * ring shifted sideways, each point scaled by the radial table and nudged in height. Each side
     * adds a top triangle, two wall triangles and a bottom triangle on V bands 0..0.28, 0.28..0.74
     * and 0.74..1.
     */
    private static void drawShard(PoseStack poseStack, float radius, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        VertexFormat format = customShader ? DefaultVertexFormat.f_85822_ : DefaultVertexFormat.f_85819_;
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, format);
        float[] color = new float[4];

        int sides = 7;
        float[] radial = new float[]{1.0F, 0.78F, 0.92F, 0.69F, 0.88F, 0.73F, 0.96F};
        float[] top = new float[]{radius * 0.16F, radius * 0.98F, -radius * 0.08F};
        float[] bottom = new float[]{-radius * 0.12F, -radius * 0.92F, radius * 0.10F};
        float upperY = radius * 0.28F;
        float lowerY = -radius * 0.42F;
        float upperR = radius * 0.48F;
        float lowerR = radius * 0.34F;
        for (int i = 0; i < sides; i++) {
            // n wraps 6 to 0, and aNext of one side equals a of the next, as bPrev of the next
            // equals b, including the wrap where angle 2π + 0.18 meets 0.18, so neighbouring
            // slices share their corners up to rounding.
            int n = (i + 1) % sides;
            float u0 = (float) i / sides;
            float u1 = (float) (i + 1) / sides;
            double a0 = Math.PI * 2.0D * u0 + 0.18D;
            double a1 = Math.PI * 2.0D * u1 + 0.18D;

            float[] a = new float[]{
                radius * 0.09F + (float) Math.cos(a0) * upperR * radial[i],
                upperY + radius * 0.035F * (float) Math.sin(i * 1.9D),
                -radius * 0.05F + (float) Math.sin(a0) * upperR * radial[i]
            };
            float[] b = new float[]{
                radius * -0.06F + (float) Math.cos(a1 + 0.16D) * lowerR * radial[n],
                lowerY + radius * 0.045F * (float) Math.cos(n * 2.1D),
                radius * 0.07F + (float) Math.sin(a1 + 0.16D) * lowerR * radial[n]
            };
            float[] aNext = new float[]{
                radius * 0.09F + (float) Math.cos(a1) * upperR * radial[n],
                upperY + radius * 0.035F * (float) Math.sin(n * 1.9D),
                -radius * 0.05F + (float) Math.sin(a1) * upperR * radial[n]
            };
            float[] bPrev = new float[]{
                radius * -0.06F + (float) Math.cos(a0 + 0.16D) * lowerR * radial[i],
                lowerY + radius * 0.045F * (float) Math.cos(i * 2.1D),
                radius * 0.07F + (float) Math.sin(a0 + 0.16D) * lowerR * radial[i]
            };

            emitTriangleUv(buffer, matrix, top, aNext, a, (u0 + u1) * 0.5F, 0.0F, u1, 0.28F, u0, 0.28F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            emitTriangleUv(buffer, matrix, a, b, bPrev, u0, 0.28F, u1, 0.74F, u0, 0.74F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            emitTriangleUv(buffer, matrix, a, aNext, b, u0, 0.28F, u1, 0.28F, u1, 0.74F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            emitTriangleUv(buffer, matrix, bottom, bPrev, b, (u0 + u1) * 0.5F, 1.0F, u0, 0.74F, u1, 0.74F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        }
        tessellator.m_85914_();
    }

    /**
     * Draws a round disc of 72 segments, 0.95 of the radius across and 0.085 in half height: a top
     * fan, a bottom fan and a rim quad per segment.
     */
    private static void drawDisc(PoseStack poseStack, float radius, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        VertexFormat format = customShader ? DefaultVertexFormat.f_85822_ : DefaultVertexFormat.f_85819_;
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, format);
        float[] color = new float[4];
        int segments = 72;

        float discRadius = radius * 0.95F;
        float halfHeight = radius * 0.085F;
        float[] topCenter = new float[]{0.0F, halfHeight, 0.0F};
        float[] bottomCenter = new float[]{0.0F, -halfHeight, 0.0F};

        for (int i = 0; i < segments; i++) {
            float u0 = (float) i / segments;
            float u1 = (float) (i + 1) / segments;
            double a0 = Math.PI * 2.0D * u0;
            double a1 = Math.PI * 2.0D * u1;
            float[] t0 = new float[]{(float) Math.cos(a0) * discRadius, halfHeight, (float) Math.sin(a0) * discRadius};
            float[] t1 = new float[]{(float) Math.cos(a1) * discRadius, halfHeight, (float) Math.sin(a1) * discRadius};
            float[] b0 = new float[]{t0[0], -halfHeight, t0[2]};
            float[] b1 = new float[]{t1[0], -halfHeight, t1[2]};

            // Cap UVs lay the disc flat on the texture: U is centred on 0.5 across the full width
            // and V centred on 0.25 for the top and 0.75 for the bottom, each cap covering half
            // the height; the rim point at angle 0 maps to (1.0, 0.25).
            emitTriangleUv(buffer, matrix, topCenter, t1, t0, 0.5F, 0.25F, 0.5F + t1[0] / (discRadius * 2.0F), 0.25F + t1[2] / (discRadius * 4.0F), 0.5F + t0[0] / (discRadius * 2.0F), 0.25F + t0[2] / (discRadius * 4.0F), layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            emitTriangleUv(buffer, matrix, bottomCenter, b0, b1, 0.5F, 0.75F, 0.5F + b0[0] / (discRadius * 2.0F), 0.75F + b0[2] / (discRadius * 4.0F), 0.5F + b1[0] / (discRadius * 2.0F), 0.75F + b1[2] / (discRadius * 4.0F), layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
            // The rim takes the thin V band 0.46..0.54, with U following the segment around the
            // disc.
            emitQuadUv(buffer, matrix, t0, t1, b1, b0, u0, 0.46F, u1, 0.46F, u1, 0.54F, u0, 0.54F, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        }
        tessellator.m_85914_();
    }

    /**
     * Splits the quad a, b, c, d into a, b, c and a, c, d, keeping the winding of the input order.
     */
    private static void emitQuadUv(BufferBuilder buffer, Matrix4f matrix, float[] a, float[] b, float[] c, float[] d, float au, float av, float bu, float bv, float cu, float cv, float du, float dv, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader, float[] color) {
        emitTriangleUv(buffer, matrix, a, b, c, au, av, bu, bv, cu, cv, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitTriangleUv(buffer, matrix, a, c, d, au, av, cu, cv, du, dv, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
    }

    /**
     * Emits one flat-shaded triangle with given UVs; the normal is the normalised cross product of
     * b - a and c - a, shared by all three vertices. A triangle whose cross product is shorter
     * than 0.000001 is dropped whole, so the buffer only ever holds complete triangles.
     */
    private static void emitTriangleUv(BufferBuilder buffer, Matrix4f matrix, float[] a, float[] b, float[] c, float au, float av, float bu, float bv, float cu, float cv, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader, float[] color) {
        float abx = b[0] - a[0];
        float aby = b[1] - a[1];
        float abz = b[2] - a[2];
        float acx = c[0] - a[0];
        float acy = c[1] - a[1];
        float acz = c[2] - a[2];
        float nx = aby * acz - abz * acy;
        float ny = abz * acx - abx * acz;
        float nz = abx * acy - aby * acx;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len < 0.000001F) {
            return;
        }
        nx /= len;
        ny /= len;
        nz /= len;
        emitCustomVertex(buffer, matrix, a[0], a[1], a[2], au, av, nx, ny, nz, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitCustomVertex(buffer, matrix, b[0], b[1], b[2], bu, bv, nx, ny, nz, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitCustomVertex(buffer, matrix, c[0], c[1], c[2], cu, cv, nx, ny, nz, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
    }

    /**
     * Same flat triangle as emitTriangleUv, with UVs from surfaceUv or, when sphericalUv is false,
     * the fixed corners (0.5, 0), (1, 1) and (0, 1).
     */
    private static void emitTriangle(BufferBuilder buffer, Matrix4f matrix, float[] a, float[] b, float[] c, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader, float[] color, boolean sphericalUv) {
        float abx = b[0] - a[0];
        float aby = b[1] - a[1];
        float abz = b[2] - a[2];
        float acx = c[0] - a[0];
        float acy = c[1] - a[1];
        float acz = c[2] - a[2];
        float nx = aby * acz - abz * acy;
        float ny = abz * acx - abx * acz;
        float nz = abx * acy - aby * acx;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (len < 0.000001F) {
            return;
        }
        nx /= len;
        ny /= len;
        nz /= len;

        float[] uvA = sphericalUv ? surfaceUv(a[0], a[1], a[2]) : new float[]{0.5F, 0.0F};
        float[] uvB = sphericalUv ? surfaceUv(b[0], b[1], b[2]) : new float[]{1.0F, 1.0F};
        float[] uvC = sphericalUv ? surfaceUv(c[0], c[1], c[2]) : new float[]{0.0F, 1.0F};

        // A triangle across the U seam would otherwise get UVs spanning most of the texture; when
        // the spread exceeds 0.5 the small U values move up by one, so 0.95, 0.05, 0.9 become
        // 0.95, 1.05, 0.9.
        if (sphericalUv) {
            float minU = Math.min(uvA[0], Math.min(uvB[0], uvC[0]));
            float maxU = Math.max(uvA[0], Math.max(uvB[0], uvC[0]));
            if (maxU - minU > 0.5F) {
                if (uvA[0] < 0.5F) uvA[0] += 1.0F;
                if (uvB[0] < 0.5F) uvB[0] += 1.0F;
                if (uvC[0] < 0.5F) uvC[0] += 1.0F;
            }
        }

        emitCustomVertex(buffer, matrix, a[0], a[1], a[2], uvA[0], uvA[1], nx, ny, nz, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitCustomVertex(buffer, matrix, b[0], b[1], b[2], uvB[0], uvB[1], nx, ny, nz, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        emitCustomVertex(buffer, matrix, c[0], c[1], c[2], uvC[0], uvC[1], nx, ny, nz, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
    }

    /**
     * Colours the vertex from the given normal and writes position, UV, colour and, with the
     * custom shader, the normal.
     */
    private static void emitCustomVertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z, float u, float v, float nx, float ny, float nz, PlanetLayer layer, Vector3f localLight, Vector3f localView, float eclipseShadow, Vector3f sunTint, boolean customShader, float[] color) {
        vertexColor(nx, ny, nz, layer, localLight, localView, eclipseShadow, sunTint, customShader, color);
        VertexConsumer vertex = buffer.m_252986_(matrix, x, y, z).m_7421_(u, v).m_85950_(color[0], color[1], color[2], color[3]);
        if (customShader) {
            vertex.m_5601_(nx, ny, nz);
        }
        vertex.m_5752_();
    }

    /**
     * Latitude and longitude mapping of a point's direction: U from atan2(z, x) over a full turn
     * centred on 0.5, V from 0 at the top pole to 1 at the bottom; (r, 0, 0) gives (0.5, 0.5) and
     * (0, r, 0) gives V 0. The origin has no direction and maps to the centre.
     */
    private static float[] surfaceUv(float x, float y, float z) {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length < 0.000001F) {
            return new float[]{0.5F, 0.5F};
        }
        float nx = x / length;
        float ny = y / length;
        float nz = z / length;
        float u = 0.5F + (float) (Math.atan2(nz, nx) / (Math.PI * 2.0D));
        float v = 0.5F - (float) (Math.asin(ny) / Math.PI);
        return new float[]{u, v};
    }

    /**
     * Computes the vertex colour for the fallback shader. With the custom shader it writes plain
     * white so the shader does all tinting and lighting; emissive layers get the layer colour with
     * alpha times opacity and no lighting. Otherwise it combines diffuse, fresnel, specular and a
     * sun tint and clamps each colour channel to 0..1.
     */
    private static void vertexColor(float nx, float ny, float nz, PlanetLayer layer, Vector3f light, Vector3f view, float eclipseShadow, Vector3f sunTint, boolean customShader, float[] out) {
        if (customShader) {
            out[0] = 1.0F;
            out[1] = 1.0F;
            out[2] = 1.0F;
            out[3] = 1.0F;
            return;
        }

        int argb = layer.color;
        float alpha = ((argb >>> 24) & 255) / 255.0F * layer.opacity;
        float red = ((argb >>> 16) & 255) / 255.0F;
        float green = ((argb >>> 8) & 255) / 255.0F;
        float blue = (argb & 255) / 255.0F;

        if (layer.emissive) {
            out[0] = red;
            out[1] = green;
            out[2] = blue;
            out[3] = alpha;
            return;
        }

        float ndotl = Math.max(0.0F, nx * light.x() + ny * light.y() + nz * light.z());
        // Ambient light is a floor the lit share adds to; with ambient 0.2, ndotl 0.5 and no
        // eclipse this gives 0.2 + 0.8 * 0.5 = 0.6.
        float diffuse = layer.ambientLight + (1.0F - layer.ambientLight) * ndotl * clamp(eclipseShadow, 0.0F, 1.0F);
        // lightingStrength blends between an unlit 1 and the diffuse value; 0.6 at strength 0.5
        // gives 0.8, and strength 0 ignores lighting.
        float lighting = 1.0F + (diffuse - 1.0F) * layer.lightingStrength;

        // The view vector points from the camera to the surface, so its negated dot with the
        // normal is 1 facing the camera and 0 at the rim, where fresnel peaks.
        float viewDot = Math.max(0.0F, -(nx * view.x() + ny * view.y() + nz * view.z()));
        float fresnel = (float) Math.pow(Math.max(0.0F, 1.0F - viewDot), layer.fresnelPower) * layer.fresnelStrength;

        // Half vector between the light and the reversed view direction, used for the specular
        // term.
        float halfX = light.x() - view.x();
        float halfY = light.y() - view.y();
        float halfZ = light.z() - view.z();
        float halfLength = (float) Math.sqrt(halfX * halfX + halfY * halfY + halfZ * halfZ);
        float specular = 0.0F;
        // Specular is added only on the lit side and needs a non-zero half vector.
        if (halfLength > 0.000001F && ndotl > 0.0F) {
            halfX /= halfLength;
            halfY /= halfLength;
            halfZ /= halfLength;
            float ndoth = Math.max(0.0F, nx * halfX + ny * halfY + nz * halfZ);
            specular = (float) Math.pow(ndoth, layer.specularPower) * layer.specularStrength * eclipseShadow;
        }

        // Up to 28 percent of the lit colour is tinted by sunTint, in proportion to how directly
        // the light hits; faces turned away keep the untinted colour.
        float sunMix = ndotl * 0.28F;
        float litRed = lighting * (1.0F - sunMix + sunMix * sunTint.x());
        float litGreen = lighting * (1.0F - sunMix + sunMix * sunTint.y());
        float litBlue = lighting * (1.0F - sunMix + sunMix * sunTint.z());

        // Specular is added equally to every channel, fresnel in the layer's own colour.
        out[0] = clamp(red * litRed + specular + fresnel * red, 0.0F, 1.0F);
        out[1] = clamp(green * litGreen + specular + fresnel * green, 0.0F, 1.0F);
        out[2] = clamp(blue * litBlue + specular + fresnel * blue, 0.0F, 1.0F);
        out[3] = alpha;
    }

    /**
     * Asks IrisApi through reflection whether a shader pack is active; a missing class or any
     * failure in the lookup or call counts as no pack. It runs on every renderLayer call.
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
     * Rotates a vector into the layer's local frame: first PlanetBodyRenderer.intoSkyFrame, then
     * the negated planet tilts, planet rotation and layer tilts in the sequence renderLayer
     * applies them. Applying the inverse steps in that same sequence composes the inverse of the
     * pose rotation, which lets mesh-space normals be dotted with the result. layerRotation comes
     * last; the callers here pass 0.
     */
    private static void inverseRotate(Vector3f vector, WorldPlanet planet, PlanetLayer layer, float planetRotation, float layerRotation) {
        PlanetBodyRenderer.intoSkyFrame(vector);
        vector.rotateX((float) Math.toRadians(-planet.tiltX));
        vector.rotateZ((float) Math.toRadians(-planet.tiltY));
        vector.rotateY((float) Math.toRadians(-planetRotation));
        vector.rotateX((float) Math.toRadians(-layer.tiltX));
        vector.rotateY((float) Math.toRadians(-layer.tiltY));
        vector.rotateZ((float) Math.toRadians(-layer.tiltZ));
        vector.rotateY((float) Math.toRadians(-layerRotation));
    }

    /**
     * Bounds a value to min..max; 1.4 in 0..1 gives 1.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
