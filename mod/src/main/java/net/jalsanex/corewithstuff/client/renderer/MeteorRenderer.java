/*
 * Draws a meteor entity each frame in two passes that go straight to the screen. The first pass
 * draws the rock as a textured, tumbling cluster of seven boxes. The second draws the fiery trail
 * as three nested tear-drop shells with additive blending. Both passes use alignPoseWithVector to
 * point local +Z along the entity's velocity, so the shell's nose and the rock's hottest faces
 * lead the motion. Each pass sets its own render state, begins and ends its own batch on the
 * shared Tesselator, and pops its pose afterwards, so the rock is finished before the shell
 * starts. A fade factor taken from the entity's age scales the alpha of every vertex in both
 * passes.
 */
package net.jalsanex.corewithstuff.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.jalsanex.corewithstuff.entity.MeteorEntity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class MeteorRenderer extends EntityRenderer<MeteorEntity> {

    public MeteorRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(MeteorEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        // Returning true for every frustum and camera position means this check never drops the
        // meteor, so it is drawn even when its position is out of view while its trail, up to 35
        // units long, may still be on screen.
        return true;
    }

    @Override
    public void m_7392_(MeteorEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Both helpers draw through this Tesselator and its BufferBuilder directly, beginning and
        // ending their own batches, so the buffer source and packedLight passed in are not used by
        // them.
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder bufferBuilder = tesselator.m_85915_();

        // Despawn fade-out over the last 20 ticks of a 400 tick life
        float alpha = 1.0f;
        // Alpha stays 1 until age 380, then falls linearly: at age 390 it is (400 - 390) / 20 =
        // 0.5, and at age 400 it reaches 0.
        if (entity.age > (400 - 20)) {
            alpha = (400 - entity.age) / 20.0f;
        }

        // Render the solid rock core
        renderMeteorRockHead(poseStack, tesselator, bufferBuilder, entity, partialTicks, alpha);

        // Render the volumetric atmosphere trail
        renderVolumetricFireShell(poseStack, tesselator, bufferBuilder, entity, partialTicks, alpha);

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }


    /**
     * Builds the trail as three nested surfaces of revolution around local Z, each 24 rings long
     * and 14 segments around, giving 3 × 24 × 14 = 1008 quads per frame. Each ring takes its
     * radius from getTeardropRadius, its color from getPlasmaColor and its alpha from
     * getAlphaFade, and each vertex is then twisted and wobbled by time-based sine noise.
     */
    private void renderVolumetricFireShell(PoseStack poseStack, Tesselator tesselator, BufferBuilder bufferBuilder, MeteorEntity meteor, float partialTicks, float alpha) {
        double dx = meteor.m_20184_().f_82479_;
        double dy = meteor.m_20184_().f_82480_;
        double dz = meteor.m_20184_().f_82481_;
        float speed = Mth.m_14116_((float) (dx * dx + dy * dy + dz * dz));
        // Returns before any render state changes or any batch begins, so a nearly still meteor
        // (speed below 0.01) leaves nothing to end or restore.
        if (speed < 0.01f) return;

        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        // Source-alpha-to-one blending adds each layer's color onto what lies behind it, so
        // overlapping passes brighten toward white instead of hiding one another.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        // Depth is tested but not written. The shell is therefore hidden behind the rock drawn
        // just before and behind opaque terrain, while its own translucent layers never hide each
        // other.
        RenderSystem.depthMask(false);
        // Culling is off because each quad must show from both inside and outside the tube, which
        // also makes the winding of the four vertices below irrelevant.
        RenderSystem.disableCull();

        // The pushed pose holds the velocity alignment for this pass only and is popped once the
        // batch has been drawn.
        poseStack.m_85836_();
        alignPoseWithVector(poseStack, (float) dx, (float) dy, (float) dz);
        Matrix4f mat = poseStack.m_85850_().m_252922_();

        bufferBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        float rockRadius = 1.0f;
        float frontExt = rockRadius * 1.6f;
        // Trail length grows with speed and caps at 35: a speed of 1.0 gives 17.5, and any speed
        // of 2.0 or more gives 35.
        float trailLength = Math.min(35.0f, speed * 17.5f);

        int Z_SECTIONS = 24;            // Ring layers along the trail
        int RADIAL_SEGMENTS = 14;
        // Adding partialTicks to the integer age keeps the twist and noise animation smooth
        // between ticks.
        float time = meteor.age + partialTicks;

        if (trailLength > 0.0f) {
            // Iterate through 3 nested tear-drop layers
            for (int pass = 0; pass < 3; pass++) {
                // Pass 0 is the tight, bright inner layer; passes 1 and 2 are wider and fainter,
                // with alpha bases of 0.5 and 0.15.
                float sizeMod = pass == 0 ? 0.95f : (pass == 1 ? 1.4f : 1.9f);
                float maxRadius = rockRadius * sizeMod;
                float aBase = pass == 0 ? 1.0f : (pass == 1 ? 0.5f : 0.15f);

                for (int i = 0; i < Z_SECTIONS; i++) {
                    // t0 runs from 0 at the nose to 23/24, while t1 reaches exactly 1 on the last
                    // section, so the final ring sits at -trailLength, where radius and alpha are
                    // both 0.
                    float t0 = (float) i / Z_SECTIONS;
                    float t1 = (float) (i + 1) / Z_SECTIONS;

                    // Map progress along local Z-axis (frontExt to -trailLength)
                    float z0 = Mth.m_14179_(t0, frontExt, -trailLength);
                    // With speed 1.0 (trail 17.5), section i = 12 has t1 = 13/24 and z1 = 1.6 +
                    // (13/24) × (-17.5 - 1.6) ≈ -8.75.
                    float z1 = Mth.m_14179_(t1, frontExt, -trailLength);

                    // Smooth aerodynamic drop curve (tear-drop / ogive)
                    float rad0_base = getTeardropRadius(z0, frontExt, trailLength, maxRadius);
                    float rad1_base = getTeardropRadius(z1, frontExt, trailLength, maxRadius);

                    // Color fade matching passes
                    float[] color0 = getPlasmaColor(z0, trailLength, pass);
                    float[] color1 = getPlasmaColor(z1, trailLength, pass);

                    float a0_base = alpha * aBase * getAlphaFade(z0, frontExt, trailLength);
                    float a1_base = alpha * aBase * getAlphaFade(z1, frontExt, trailLength);

                    for (int p = 0; p < RADIAL_SEGMENTS; p++) {
                        // Angles step by 2π/14, so angle1 of segment 13 equals 2π and closes the
                        // ring back onto segment 0.
                        float angle0 = ((float) p / RADIAL_SEGMENTS) * 3.1415927f * 2.0f;
                        float angle1 = ((float) (p + 1) / RADIAL_SEGMENTS) * 3.1415927f * 2.0f;

                        // Helical twist and noise
                        float twist = time * 0.3f; // Twisting speed
                        // The shared twist spins the whole shell over time, and z × 0.15 shifts
                        // each ring's angle with its position along Z, which turns straight seams
                        // into a helix.
                        float finalAng0_z0 = angle0 + twist + (z0 * 0.15f);
                        float finalAng1_z0 = angle1 + twist + (z0 * 0.15f);
                        float finalAng0_z1 = angle0 + twist + (z1 * 0.15f);
                        float finalAng1_z1 = angle1 + twist + (z1 * 0.15f);

                        // Noise scales the radius by 1 ± turbulence: pass 0 wobbles by at most 5%
                        // and the outer passes by up to 20%, and the -time term makes the
                        // three-lobed pattern drift around the ring.
                        float turbulence = pass == 0 ? 0.05f : 0.2f; // Very subdued core noise
                        float noise0_0 = 1.0f + Mth.m_14031_((angle0 * 3.0f) - (time * 1.5f) + (z0 * 0.8f)) * turbulence;
                        float noise1_0 = 1.0f + Mth.m_14031_((angle1 * 3.0f) - (time * 1.5f) + (z0 * 0.8f)) * turbulence;
                        float noise0_1 = 1.0f + Mth.m_14031_((angle0 * 3.0f) - (time * 1.5f) + (z1 * 0.8f)) * turbulence;
                        float noise1_1 = 1.0f + Mth.m_14031_((angle1 * 3.0f) - (time * 1.5f) + (z1 * 0.8f)) * turbulence;

                        // Corners on the same ring share a base radius but get separate noise, so
                        // one quad needs four radii.
                        float r0_0 = rad0_base * noise0_0;
                        float r1_0 = rad0_base * noise1_0;
                        float r0_1 = rad1_base * noise0_1;
                        float r1_1 = rad1_base * noise1_1;

                        // Vertices of the radial quad
                        bufferBuilder.m_252986_(mat, Mth.m_14089_(finalAng0_z0) * r0_0, Mth.m_14031_(finalAng0_z0) * r0_0, z0).m_85950_(color0[0], color0[1], color0[2], a0_base).m_5752_();
                        bufferBuilder.m_252986_(mat, Mth.m_14089_(finalAng1_z0) * r1_0, Mth.m_14031_(finalAng1_z0) * r1_0, z0).m_85950_(color0[0], color0[1], color0[2], a0_base).m_5752_();
                        bufferBuilder.m_252986_(mat, Mth.m_14089_(finalAng1_z1) * r1_1, Mth.m_14031_(finalAng1_z1) * r1_1, z1).m_85950_(color1[0], color1[1], color1[2], a1_base).m_5752_();
                        bufferBuilder.m_252986_(mat, Mth.m_14089_(finalAng0_z1) * r0_1, Mth.m_14031_(finalAng0_z1) * r0_1, z1).m_85950_(color1[0], color1[1], color1[2], a1_base).m_5752_();
                    }
                }
            }
        }

        // Vertices were already transformed by mat when they were added, so this draw depends only
        // on the render state still set. That state is then reset to culling on, default blending,
        // depth writes on and blending off.
        tesselator.m_85914_();
        poseStack.m_85849_();
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    // Helper to calculate a symmetric teardrop/ogive profile
    private float getTeardropRadius(float z, float frontExt, float trailLength, float maxRadius) {
        // Ahead of the core the radius follows a quarter circle: with frontExt 1.6, z = 0.8 gives
        // t = 0.5 and maxRadius × √0.75 ≈ 0.87 × maxRadius, and z = 1.6 closes it to 0. Behind the
        // core it falls as (1 - t)², so it is 0.25 × maxRadius halfway along the trail and 0 at
        // the tail. Both branches give maxRadius at z = 0, so the profile joins without a step.
        if (z > 0.0f) {
            // In front of the core: semi-circular dome
            float t = z / frontExt; // 0 to 1
            // The max with 0 keeps the square root defined if z ever goes past frontExt.
            return maxRadius * Mth.m_14116_(Math.max(0.0f, 1.0f - (t * t)));
        } else {
            // Behind the core: tapering down to the tail
            if (trailLength <= 0.0f) return 0.0f;
            float t = -z / trailLength; // 0 to 1
            // Past the tail (t > 1) this returns 0 instead of letting (1 - t)² grow again.
            if (t > 1.0f) return 0.0f;
            // Quadratic falloff instead of a linear taper
            return maxRadius * (1.0f - t) * (1.0f - t);
        }
    }

    // Helper to map coordinates to red and orange gradients
    private float[] getPlasmaColor(float z, float trailLength, int pass) {
        // Heat is 1 anywhere ahead of the core and falls linearly behind it to 0 at the tail. Each
        // pass then blends from a tail color to a nose color: pass 0 from (1, 0.7, 0) to (1, 1,
        // 0.8), pass 1 from (1, 0.1, 0) to (1, 0.85, 0), and pass 2 from (0.4, 0, 0) to (1, 0.45,
        // 0).
        float heat = z > 0 ? 1.0f : (trailLength <= 0.0f ? 0.0f : Math.max(0.0f, 1.0f - (-z / trailLength)));
        float r = 1.0f, g = 1.0f, b = 1.0f;

        if (pass == 0) {
            // White plasma tight to the rock core
            g = Mth.m_14179_(heat, 0.7f, 1.0f);
            b = Mth.m_14179_(heat, 0.0f, 0.8f);
        } else if (pass == 1) {
            // Orange glowing shell
            g = Mth.m_14179_(heat, 0.1f, 0.85f);
            b = 0.0f;
        } else {
            // Dark red outer fringe
            g = Mth.m_14179_(heat, 0.0f, 0.45f);
            b = 0.0f;
            r = Mth.m_14179_(heat, 0.4f, 1.0f);
        }
        return new float[]{r, g, b};
    }

    private float getAlphaFade(float z, float frontExt, float trailLength) {
        // Ahead of the core alpha dips only slightly, to 0.9 at the nose. Behind it, alpha is √(1
        // - t), which stays high over most of the trail: about 0.71 at the midpoint and 0 at the
        // tail.
        if (z > 0) return Math.max(0.0f, 1.0f - (z / frontExt) * 0.1f);
        if (trailLength <= 0.0f) return 0.0f;
        return Math.max(0.0f, Mth.m_14116_(1.0f - (-z / trailLength)));
    }


    /**
     * Draws the rock as seven overlapping boxes, all textured with one block-atlas sprite and
     * tinted by getRockHeatColor, for 7 × 6 = 42 quads. Unlike the shell, this pass writes depth
     * and culls back faces.
     */
    private void renderMeteorRockHead(PoseStack poseStack, Tesselator tesselator, BufferBuilder bufferBuilder, MeteorEntity meteor, float partialTicks, float alpha) {
        RenderSystem.setShader(GameRenderer::m_172820_);
        // The shader texture has to be the block atlas, because the sprite's UV bounds only make
        // sense inside that atlas.
        RenderSystem.setShaderTexture(0, InventoryMenu.f_39692_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();

        // The sprite is looked up every frame, and its min and max U and V are passed to every
        // face in drawAtmosphericCube.
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_).apply(new ResourceLocation("minecraft", "block/cobbled_deepslate"));

        poseStack.m_85836_();

        double dx = meteor.m_20184_().f_82479_;
        double dy = meteor.m_20184_().f_82480_;
        double dz = meteor.m_20184_().f_82481_;
        // The tumble is applied after alignment, so it spins about axes of the velocity frame.
        // Colors are computed in the tumbled local frame, so the hot +Z side of each box turns
        // with the rock.
        alignPoseWithVector(poseStack, (float) dx, (float) dy, (float) dz);

        // Tumbling rotation on all three axes
        poseStack.m_252781_(Axis.f_252403_.m_252977_(meteor.rollRot + (meteor.rollSpeed * partialTicks)));
        // Like roll, pitch and yaw each add their per-tick speed times partialTicks to the stored
        // angle, which advances the tumble smoothly within a tick.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(meteor.pitchRot + (meteor.pitchSpeed * partialTicks)));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(meteor.yawRot + (meteor.yawSpeed * partialTicks)));

        Matrix4f mat = poseStack.m_85850_().m_252922_();
        // The batch format must accept the position, UV and color that drawAtmosphericCube writes
        // for each vertex.
        bufferBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        // Clustered boxes to convey a non-perfect shape
        float[][] rockClusters = {
                {-0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f},      // Central nugget
                {-0.7f, -0.3f, -0.4f, -0.2f, 0.4f, 0.3f},     // Side chunk
                {0.2f, -0.4f, -0.6f, 0.8f, 0.2f, 0.4f},        // Opposite side chunk
                {-0.4f, -0.8f, -0.3f, 0.3f, -0.2f, 0.6f},     // Underside chunk
                {-0.3f, 0.3f, -0.2f, 0.4f, 0.7f, 0.5f},       // Top side jut
                {-0.2f, -0.2f, 0.4f, 0.6f, 0.6f, 0.9f},       // Forward leading chunk
                {-0.6f, 0.1f, -0.7f, 0.1f, 0.5f, -0.2f}       // Rear chunk
        };

        // Each row holds min x, y, z and then max x, y, z of one box, in rock-local units before
        // the pose transform.
        for (float[] coords : rockClusters) {
            drawAtmosphericCube(mat, bufferBuilder, coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], sprite, alpha);
        }

        // The rock batch is drawn before its pose is popped, and the render state set above is
        // left in place.
        tesselator.m_85914_();
        poseStack.m_85849_();
    }

    private void alignPoseWithVector(PoseStack poseStack, float dx, float dy, float dz) {
        // Rotates the pose so local +Z points along the given vector. Below length 0.001 no
        // rotation is applied, which avoids dividing by a near-zero length and leaves a resting
        // meteor unrotated.
        float length = Mth.m_14116_(dx * dx + dy * dy + dz * dz);
        if (length > 0.001f) {
            Vector3f dir = new Vector3f(dx / length, dy / length, dz / length);
            // Align the +Z core axis with the velocity vector
            Quaternionf q = new Quaternionf().rotationTo(new Vector3f(0f, 0f, 1f), dir);
            poseStack.m_252781_(q);
        }
    }

    // 6-sided gradient cube with atmospheric heating colors
    private void drawAtmosphericCube(Matrix4f matrix, VertexConsumer bufferBuilder,
                                     float x0, float y0, float z0, float x1, float y1, float z1, TextureAtlasSprite sprite, float a) {
        // Every face maps the full sprite, so each box face shows one complete tile whatever the
        // box size.
        float minU = sprite.m_118409_(); float maxU = sprite.m_118410_(); float minV = sprite.m_118411_(); float maxV = sprite.m_118412_();

        // Different heat colors for front (+Z, leading face along the motion)
        // and back (-Z) to simulate aerodynamic heating
        float[] cF = getRockHeatColor(z1);
        // cF is taken at the box's max Z and cB at its min Z. For the central nugget, z1 = 0.5
        // gives heat 2/3 and a color of about (0.73, 0.4, 0.13), while z0 = -0.5 gives heat 0 and
        // (0.2, 0.2, 0.2).
        float[] cB = getRockHeatColor(z0);

        // Per-face shading multipliers
        float dM = 0.6f, uM = 0.9f, nM = 0.8f, sM = 0.8f, wM = 0.7f, eM = 0.7f;

        // Down (-Y)
        bufferBuilder.m_252986_(matrix, x0, y0, z1).m_7421_(minU, maxV).m_85950_(cF[0]*dM, cF[1]*dM, cF[2]*dM, a).m_5752_();
        // Fixed per-face multipliers darken faces by direction instead of using lighting: down
        // faces at 0.6 are darkest, up faces at 0.9 brightest, and side faces fall between.
        bufferBuilder.m_252986_(matrix, x0, y0, z0).m_7421_(minU, minV).m_85950_(cB[0]*dM, cB[1]*dM, cB[2]*dM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x1, y0, z0).m_7421_(maxU, minV).m_85950_(cB[0]*dM, cB[1]*dM, cB[2]*dM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x1, y0, z1).m_7421_(maxU, maxV).m_85950_(cF[0]*dM, cF[1]*dM, cF[2]*dM, a).m_5752_();

        // Up (+Y)
        bufferBuilder.m_252986_(matrix, x0, y1, z0).m_7421_(minU, minV).m_85950_(cB[0]*uM, cB[1]*uM, cB[2]*uM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x0, y1, z1).m_7421_(minU, maxV).m_85950_(cF[0]*uM, cF[1]*uM, cF[2]*uM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x1, y1, z1).m_7421_(maxU, maxV).m_85950_(cF[0]*uM, cF[1]*uM, cF[2]*uM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x1, y1, z0).m_7421_(maxU, minV).m_85950_(cB[0]*uM, cB[1]*uM, cB[2]*uM, a).m_5752_();

        // North (-Z) back face
        bufferBuilder.m_252986_(matrix, x1, y1, z0).m_7421_(maxU, minV).m_85950_(cB[0]*nM, cB[1]*nM, cB[2]*nM, a).m_5752_();
        // The back face uses cB on all four corners and the front face uses cF, while the four
        // side faces blend from cB at z0 to cF at z1.
        bufferBuilder.m_252986_(matrix, x1, y0, z0).m_7421_(maxU, maxV).m_85950_(cB[0]*nM, cB[1]*nM, cB[2]*nM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x0, y0, z0).m_7421_(minU, maxV).m_85950_(cB[0]*nM, cB[1]*nM, cB[2]*nM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x0, y1, z0).m_7421_(minU, minV).m_85950_(cB[0]*nM, cB[1]*nM, cB[2]*nM, a).m_5752_();

        // South (+Z) front face (nose heating glow)
        bufferBuilder.m_252986_(matrix, x0, y1, z1).m_7421_(minU, minV).m_85950_(cF[0]*sM, cF[1]*sM, cF[2]*sM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x0, y0, z1).m_7421_(minU, maxV).m_85950_(cF[0]*sM, cF[1]*sM, cF[2]*sM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x1, y0, z1).m_7421_(maxU, maxV).m_85950_(cF[0]*sM, cF[1]*sM, cF[2]*sM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x1, y1, z1).m_7421_(maxU, minV).m_85950_(cF[0]*sM, cF[1]*sM, cF[2]*sM, a).m_5752_();

        // West (-X)
        bufferBuilder.m_252986_(matrix, x0, y1, z0).m_7421_(maxU, minV).m_85950_(cB[0]*wM, cB[1]*wM, cB[2]*wM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x0, y0, z0).m_7421_(maxU, maxV).m_85950_(cB[0]*wM, cB[1]*wM, cB[2]*wM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x0, y0, z1).m_7421_(minU, maxV).m_85950_(cF[0]*wM, cF[1]*wM, cF[2]*wM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x0, y1, z1).m_7421_(minU, minV).m_85950_(cF[0]*wM, cF[1]*wM, cF[2]*wM, a).m_5752_();

        // East (+X)
        bufferBuilder.m_252986_(matrix, x1, y1, z1).m_7421_(maxU, minV).m_85950_(cF[0]*eM, cF[1]*eM, cF[2]*eM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x1, y0, z1).m_7421_(maxU, maxV).m_85950_(cF[0]*eM, cF[1]*eM, cF[2]*eM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x1, y0, z0).m_7421_(minU, maxV).m_85950_(cB[0]*eM, cB[1]*eM, cB[2]*eM, a).m_5752_();
        bufferBuilder.m_252986_(matrix, x1, y1, z0).m_7421_(minU, minV).m_85950_(cB[0]*eM, cB[1]*eM, cB[2]*eM, a).m_5752_();
    }

    // Helper function to simulate heated rock along the surface
    private float[] getRockHeatColor(float zPos) {
        // Map localized coordinate (-0.5 to 1.0) to a fade coefficient (0.0 to 1.0)
        float heat = Mth.m_14036_((zPos + 0.5f) / 1.5f, 0.0f, 1.0f);
        // Clamped heat: a zPos of -0.5 gives 0, 0.25 gives 0.5, and 1.0 or more gives 1, while the
        // forward chunk's z1 = 0.9 gives about 0.93. The color then blends from dull grey (0.2,
        // 0.2, 0.2) to orange (1, 0.5, 0.1).
        float r = Mth.m_14179_(heat, 0.2f, 1.0f);
        float g = Mth.m_14179_(heat, 0.2f, 0.5f);
        float b = Mth.m_14179_(heat, 0.2f, 0.1f);
        return new float[]{r, g, b};
    }

    @Override
    public ResourceLocation m_5478_(MeteorEntity entity) {
        // This is the same block atlas the rock pass binds, since its sprite comes from it.
        return InventoryMenu.f_39692_;
    }
}
