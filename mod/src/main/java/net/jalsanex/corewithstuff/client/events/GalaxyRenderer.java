/*
 * Draws procedurally generated galaxies into the world on the client, once per frame at the
 * after-particles stage. The event handler collects the client's galaxy definitions, which the
 * studio may replace, keeps those that draw in the current dimension, sorts them far to near and
 * renders them one by one. Geometry for a galaxy is generated once per cache key by buildMesh,
 * which fills a BuildContext with ribbons, voxels, stars, clusters and core shells for the
 * galaxy's type, then freezes them into a GalaxyMesh held in a shared static cache. Rendering
 * picks a level of detail from the galaxy's angular size, places and rotates the mesh relative to
 * the camera, and streams its layers through the tesselator in alpha-blended and additive passes.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.ClientRenderProfiler;
import net.jalsanex.corewithstuff.client.CosmicRenderMath;
import net.jalsanex.corewithstuff.client.SpaceConfig;
import net.jalsanex.corewithstuff.client.studio.SpaceStudio;
import net.jalsanex.corewithstuff.common.cosmic.CosmicManager;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition;
import net.jalsanex.corewithstuff.common.cosmic.UniverseDefinition;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

@Mod.EventBusSubscriber(
        modid = "corewithstuff",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class GalaxyRenderer
{
    /**
     * Meshes keyed by cacheKey, shared by all galaxies and frames. Entries are never removed one
     * at a time; trimCacheIfNeeded empties the whole map once it holds more than
     * MAX_CACHE_ENTRIES.
     */
    private static final Map<String, GalaxyMesh> MESH_CACHE = new ConcurrentHashMap<>();
    private static final float TWO_PI = (float) (Math.PI * 2.0D);
    /**
     * A threshold in degrees, since the angular diameter it is compared with comes from
     * Math.toDegrees. A galaxy below it is skipped before any mesh is looked up or built.
     */
    private static final float MIN_VISIBLE_ANGLE_DEG = 0.025F;
    /**
     * The cache may hold up to this many meshes. The 97th distinct key triggers a full clear right
     * after its insert.
     */
    private static final int MAX_CACHE_ENTRIES = 96;

    private GalaxyRenderer()
    {
    }

    /**
     * Wraps the real work in the client profiler. The stop call sits in finally, so a "galaxy"
     * timing is recorded even when rendering throws, and it is handed the same token that start
     * returned.
     */
    @SubscribeEvent
    public static void onWorldRender(RenderLevelStageEvent event)
    {
        long token = ClientRenderProfiler.start();
        try
        {
            onWorldRenderTimed(event);
        }
        finally
        {
            ClientRenderProfiler.stop("galaxy", token);
        }
    }

    private static void onWorldRenderTimed(RenderLevelStageEvent event)
    {
        // The event fires for several stages each frame; reacting to just this one stage means
        // galaxies are drawn once per frame at one fixed point.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
        {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();

        // Returns early while either client field read here is null; the line that follows
        // dereferences the first of them to find the dimension.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null)
        {
            return;
        }

        ResourceLocation dimensionId = minecraft.f_91073_.m_46472_().m_135782_();
        // Camera position in world coordinates. Every distance and offset used in rendering is
        // measured from this point.
        Vec3 camera = event.getCamera().m_90583_();

        List<GalaxyDefinition> galaxies = new ArrayList<>();

        /* The studio may substitute a galaxy; the substituted copy is the one
           that is checked and drawn. */
        for (GalaxyDefinition galaxy : CosmicManager.CLIENT_GALAXIES.values())
        {
            GalaxyDefinition rendered = SpaceStudio.substituteGalaxy(galaxy);

            // A galaxy is kept only when its drawsIn test passes for the current dimension and its
            // universe's dimension. When the universe is not registered, the second argument is
            // null.
            if (rendered.drawsIn(dimensionId, universeDimensionOf(rendered.universe)))
            {
                galaxies.add(rendered);
            }
        }

        if (galaxies.isEmpty())
        {
            return;
        }

        /* Farthest galaxies are drawn first. */
        galaxies.sort(Comparator.<GalaxyDefinition>comparingDouble(
                galaxy -> galaxy.position.m_82557_(camera)
        ).reversed());

        // Galaxies are drawn strictly in sorted order. Both blend passes turn depth writes off, so
        // this order alone decides which galaxy's translucent layers are blended over another's.
        for (GalaxyDefinition galaxy : galaxies)
        {
            renderGalaxy(event.getPoseStack(), camera, galaxy);
        }

        // renderGalaxy already restores state after each galaxy; this call also leaves the
        // defaults in place once the loop ends.
        restoreState();
    }

    /**
     * The dimension of a galaxy's universe, or {@code null} when the universe
     * is not registered.
     */
    private static ResourceLocation universeDimensionOf(ResourceLocation universeId)
    {
        UniverseDefinition universe = CosmicManager.CLIENT_UNIVERSES.get(universeId);
        return universe == null ? null : universe.dimension;
    }

    /**
     * Renders one galaxy. It rejects a galaxy that is too close, has no usable size, or is too
     * small on screen, then fetches or builds the mesh and positions and orients it relative to
     * the camera. It draws the alpha-blended base and dust layers first and the additive glow,
     * core and star layers after them. The mesh does not depend on the level of detail; lod only
     * thins how many of its primitives get drawn.
     */
    private static void renderGalaxy(PoseStack poseStack, Vec3 camera, GalaxyDefinition galaxy)
    {
        double dx = galaxy.position.f_82479_ - camera.f_82479_;
        double dy = galaxy.position.f_82480_ - camera.f_82480_;
        double dz = galaxy.position.f_82481_ - camera.f_82481_;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // A NaN or infinite coordinate, or a camera within 0.1 of the centre, skips the galaxy.
        // The angle and placement math below therefore never sees a non-finite or near-zero
        // distance.
        if (!Double.isFinite(distance) || distance < 0.1D)
        {
            return;
        }

        float radius = galaxy.size * 0.5F;

        // The radius is half the size. A size of 0.02 or less, for example 0.02 giving a radius of
        // 0.01, or a non-finite size, draws nothing.
        if (!Float.isFinite(radius) || radius <= 0.01F)
        {
            return;
        }

        // Computed as 2·atan(radius / distance) in degrees, with distance floored at 1 so a camera
        // near or inside the galaxy gives a bounded angle. Example: radius 50 at distance 1000
        // gives 2·atan(0.05) ≈ 0.0999 rad ≈ 5.72°, which chooseLod maps to distance level 2.
        float angularDiameter = (float) Math.toDegrees(2.0D * Math.atan(radius / Math.max(1.0D, distance)));

        if (angularDiameter < MIN_VISIBLE_ANGLE_DEG)
        {
            return;
        }

        int lod = chooseLod(angularDiameter);
        // A mesh is built only the first time its key is seen; later frames reuse it. The key
        // includes the quality and density settings, so changing either one builds a new mesh
        // rather than drawing an outdated one.
        GalaxyMesh mesh = MESH_CACHE.computeIfAbsent(
                cacheKey(galaxy),
                key -> buildMesh(galaxy)
        );

        // This runs after the insert, so when the cache grows past its limit the mesh just built
        // is cleared along with the others. The local reference keeps this frame's draw working,
        // and the mesh is rebuilt the next time it is needed.
        trimCacheIfNeeded();

        // Spin from wall-clock time: milliseconds mod 20,000,000 give seconds in [0, 20000), which
        // are then scaled by rotationSpeed and 12. Example: rotationSpeed 0.5 at 10 s gives 10 ×
        // 0.5 × 12 = 60. The value falls back to 0 each time the modulus wraps.
        float spin = (System.currentTimeMillis() % 20_000_000L) / 1000.0F
                * galaxy.rotationSpeed
                * 12.0F;
        // Galaxy brightness is clamped to 0.08–2.5. The quality value on the next line is the
        // configured glow strength, clamped to 0–2, and has nothing to do with mesh quality.
        float brightness = clamp(galaxy.brightness, 0.08F, 2.5F);
        float quality = clamp(SpaceConfig.galaxyGlowStrength, 0.0F, 2.0F);
        // When placementScale is below 1, the offset from the camera and the model are shrunk by
        // the same factor. Scaling both distance and size by one factor keeps the angular size
        // unchanged while pulling the galaxy in closer. The extra scaling is applied only when
        // shrinking, so a factor of 1 or more moves the galaxy without resizing it.
        double placementScale = CosmicRenderMath.placementScale(distance);

        poseStack.m_85836_();
        poseStack.m_85837_(dx * placementScale, dy * placementScale, dz * placementScale);
        if (placementScale < 1.0D)
        {
            float billboardScale = (float) placementScale;
            poseStack.m_85841_(billboardScale, billboardScale, billboardScale);
        }
        // The three rotations take tilt, 0.17 × tilt and the time-based spin, in that order.
        // Because the last rotation pushed is the first to act on vertices, the spin turns the
        // mesh in its own frame before the two tilts are applied.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(galaxy.tilt));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(galaxy.tilt * 0.17F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));

        // The alpha-blended base and dust layers go first and the additive layers after them. With
        // depth writes off, the glow and stars add light on top of the darker base instead of
        // being blended underneath it.
        renderBaseRibbons(poseStack, mesh.baseRibbons, brightness, lod);
        renderBaseVoxels(poseStack, mesh.baseVoxels, brightness, lod);

        // The dust lanes setting toggles both dust ribbons and dust voxels; turning it off leaves
        // every other layer unchanged.
        if (SpaceConfig.galaxyDustLanes)
        {
            renderDustRibbons(poseStack, mesh.dustRibbons, brightness, lod);
            renderDustVoxels(poseStack, mesh.dustVoxels, brightness, lod);
        }

        // Glow ribbons and core shells are scaled by the glow strength and skipped when it is near
        // zero. Example: brightness 1.2 with strength 0.5 draws them at 0.6.
        if (quality > 0.001F)
        {
            renderGlowRibbons(poseStack, mesh.glowRibbons, brightness * quality, lod);
            renderCoreShells(poseStack, mesh.coreShells, brightness * quality, lod);
        }

        // Stars keep a floor on the glow factor, 0.35 for plain stars and 0.55 for clusters. With
        // glow turned off they still draw at 0.35 × and 0.55 × brightness.
        renderStars(poseStack, mesh.stars, brightness * Math.max(0.35F, quality), lod, false);
        renderStars(poseStack, mesh.clusters, brightness * Math.max(0.55F, quality), lod, true);

        poseStack.m_85849_();
        // Resets blend, depth mask and culling after each galaxy, so the next galaxy and the rest
        // of the frame start from the defaults.
        restoreState();
    }

    /**
     * Maps angular size to a distance level from 0 to 4 using steps at 18°, 7°, 2° and 0.45°. It
     * then adds a penalty of 2 − quality when quality is below 2 and clamps the result to 0–5.
     * Examples: 20° at quality 3 gives 0; 5.72° at quality 1 gives 2 + 1 = 3; 0.3° at quality 0
     * gives 4 + 2 = 6, clamped to 5.
     */
    private static int chooseLod(float angularDiameter)
    {
        int configuredQuality = clampInt(SpaceConfig.galaxyQuality, 0, 3);
        int distanceLod;

        if (angularDiameter >= 18.0F)
        {
            distanceLod = 0;
        }
        else if (angularDiameter >= 7.0F)
        {
            distanceLod = 1;
        }
        else if (angularDiameter >= 2.0F)
        {
            distanceLod = 2;
        }
        else if (angularDiameter >= 0.45F)
        {
            distanceLod = 3;
        }
        else
        {
            distanceLod = 4;
        }

        int qualityPenalty = Math.max(0, 2 - configuredQuality);
        return clampInt(distanceLod + qualityPenalty, 0, 5);
    }

    /**
     * The key covers every galaxy field and setting that buildMesh reads: id, type, arm count,
     * seed, size, the three colours, clamped quality and density rounded to hundredths. Tilt,
     * brightness and rotation speed are left out because they apply at draw time. Floats enter as
     * their bit patterns, so 0.0 and −0.0 yield different keys. Densities that round alike, such
     * as 1.004 and 1.0, share a key.
     */
    private static String cacheKey(GalaxyDefinition galaxy)
    {
        return galaxy.id
                + "|" + galaxy.type
                + "|" + galaxy.armCount
                + "|" + Float.floatToIntBits(galaxy.seed)
                + "|" + Float.floatToIntBits(galaxy.size)
                + "|" + galaxy.primaryColor
                + "|" + galaxy.secondaryColor
                + "|" + galaxy.coreColor
                + "|" + clampInt(SpaceConfig.galaxyQuality, 0, 3)
                + "|" + Math.round(SpaceConfig.galaxyStarDensity * 100.0F);
    }

    /**
     * All or nothing: nothing is evicted until the limit is passed, then the whole map is emptied.
     */
    private static void trimCacheIfNeeded()
    {
        if (MESH_CACHE.size() <= MAX_CACHE_ENTRIES)
        {
            return;
        }

        MESH_CACHE.clear();
    }

    /**
     * Builds a galaxy's geometry in local coordinates with its centre at the origin, from the
     * definition plus the current quality (clamped 0–3) and star density (clamped 0.25–2). The
     * type-specific builder adds arms, ring, halo or clumps. addCore then adds the central shells
     * and core stars for every type, and finish freezes the lists.
     */
    private static GalaxyMesh buildMesh(GalaxyDefinition galaxy)
    {
        float radius = galaxy.size * 0.5F;
        int quality = clampInt(SpaceConfig.galaxyQuality, 0, 3);
        float density = clamp(SpaceConfig.galaxyStarDensity, 0.25F, 2.0F);
        BuildContext context = new BuildContext(galaxy, radius, quality, density);

        // There is no default branch, so a type not listed here adds nothing and the mesh holds
        // only the core.
        switch (galaxy.type)
        {
            case SPIRAL ->
                    buildSpiral(context, false);
            case BARRED_SPIRAL ->
                    buildSpiral(context, true);
            case RING ->
                    buildRing(context);
            case ELLIPTICAL ->
                    buildElliptical(context);
            case IRREGULAR ->
                    buildIrregular(context);
        }

        addCore(context);
        return context.finish();
    }

    /**
     * Traces each arm as segments − 1 short pieces running from startRadius out to endRadius over
     * the given number of turns. Each piece adds one base, one glow and one dust ribbon plus its
     * arm stars, and a disk of scattered stars follows once all arms are done. Barred spirals get
     * a central bar first, start their arms farther out (0.24 against 0.055 of the radius) and
     * wind less (1.22 against 1.68 turns). The piece count per arm rises with quality, from 51 up
     * to 147.
     */
    private static void buildSpiral(BuildContext context, boolean barred)
    {
        GalaxyDefinition galaxy = context.galaxy;
        // The salted generator yields the same sequence for a given galaxy and settings, so a mesh
        // rebuilt after the cache is cleared matches the one it replaces.
        Random random = context.random(0x51A1L);
        int segments = switch (context.quality)
        {
            case 0 ->
                    52;
            case 1 ->
                    76;
            case 2 ->
                    108;
            default ->
                    148;
        };

        // An arm count of zero or below draws a single arm.
        int arms = Math.max(1, galaxy.armCount);
        float turns = barred ? 1.22F : 1.68F;
        float startRadius = context.radius * (barred ? 0.24F : 0.055F);
        float endRadius = context.radius * 0.96F;
        float[] primary = rgb(galaxy.primaryColor);
        float[] secondary = rgb(galaxy.secondaryColor);
        float[] core = rgb(galaxy.coreColor);
        float[] dust = dustColor(primary, secondary);

        if (barred)
        {
            addCentralBar(context, random, core, secondary, dust);
        }

        for (int arm = 0; arm < arms; arm++)
        {
            // Arms are evenly spaced around the circle. For three arms in a barred galaxy, the
            // shift below turns phases 0, 2π/3 and 4π/3 into 0, 5π/3 and 4π/3.
            float phase = TWO_PI * arm / arms;

            if (barred)
            {
                // In a barred galaxy with an odd arm count the odd arms get an extra half turn, so
                // arms come off both ends of the bar; even arm counts already include phases 0 and
                // π.
                phase += (arm & 1) == 0 || (arms & 1) == 0 ? 0.0F : (float) Math.PI;
            }

            // t runs from 0 to 1 along the arm, and t0 and t1 bound one piece; with 52 segments
            // each of the 51 pieces spans 1/51. Each spiralPoint call draws fresh gaussian jitter,
            // so the shared end of two adjacent pieces is not placed at exactly the same height.
            for (int segment = 0; segment < segments - 1; segment++)
            {
                float t0 = segment / (float) (segments - 1);
                float t1 = (segment + 1.0F) / (float) (segments - 1);
                Vec3f a = spiralPoint(context, random, phase, turns, startRadius, endRadius, t0, arm);
                Vec3f b = spiralPoint(context, random, phase, turns, startRadius, endRadius, t1, arm);
                float tm = (t0 + t1) * 0.5F;
                // The hash depends only on segment, arm and seed, not on the random stream. Beyond
                // 62% of the arm, pieces whose hash falls under breakPoint fade out. Example: at
                // tm 0.8, breakPoint is 0.09 + 0.044 = 0.134, and a hash of 0.067 gives continuity
                // 0.28 + 0.72 × 0.5 = 0.64. Every other piece keeps continuity 1.
                float fragmentation = hash01(segment * 17.13F + arm * 91.7F + galaxy.seed * 0.071F);
                float breakPoint = 0.09F + tm * 0.055F;
                float continuity = tm > 0.62F && fragmentation < breakPoint
                        ? 0.28F + 0.72F * (fragmentation / Math.max(0.0001F, breakPoint))
                        : 1.0F;

                // Half-widths and half-heights taper linearly along the arm. Width goes from
                // 0.0535 × radius at t 0 to 0.0125 × radius at the tip, and height from 0.0143 to
                // 0.0038 × radius.
                float widthA = context.radius * (0.041F * (1.0F - t0) + 0.0125F);
                float widthB = context.radius * (0.041F * (1.0F - t1) + 0.0125F);
                float heightA = context.radius * (0.0105F * (1.0F - t0) + 0.0038F);
                float heightB = context.radius * (0.0105F * (1.0F - t1) + 0.0038F);
                // The colour moves from core to secondary over tm 0.04–0.38, then blends toward
                // primary until tm 0.96; the two ramps overlap from tm 0.25 onward.
                float[] color = mix(
                        mix(core, secondary, smoothstep(0.04F, 0.38F, tm)),
                        primary,
                        smoothstep(0.25F, 0.96F, tm)
                );

                // Base alpha falls from 0.35 at the arm's inner end to 0.19 at its tip, then is
                // multiplied by continuity, so broken pieces fade in every layer.
                float alpha = (0.19F + (1.0F - tm) * 0.16F) * continuity;
                context.baseRibbons.add(new Ribbon(
                        a, b,
                        widthA, widthB,
                        heightA, heightB,
                        darken(color, 0.68F),
                        alpha
                ));

                // The glow and dust ribbons are pushed to opposite sides of the centreline, +0.29
                // and −0.30 of the local width, so the bright band and the dark lane run beside
                // each other rather than on top of each other. The dust is narrower (0.19) but
                // taller (1.16) than the base.
                Vec3f sideA = sideOffset(a, b, widthA * 0.29F);
                Vec3f sideB = sideOffset(a, b, widthB * 0.29F);
                context.glowRibbons.add(new Ribbon(
                        a.add(sideA), b.add(sideB),
                        widthA * 0.38F, widthB * 0.38F,
                        heightA * 0.72F, heightB * 0.72F,
                        lighten(color, 0.32F),
                        (0.14F + (1.0F - tm) * 0.12F) * continuity
                ));

                Vec3f dustA = sideOffset(a, b, -widthA * 0.30F);
                Vec3f dustB = sideOffset(a, b, -widthB * 0.30F);
                context.dustRibbons.add(new Ribbon(
                        a.add(dustA), b.add(dustB),
                        widthA * 0.19F, widthB * 0.19F,
                        heightA * 1.16F, heightB * 1.16F,
                        dust,
                        0.54F * continuity
                ));

                addArmStars(context, random, a, b, color, tm, segment, arm);
            }
        }

        // innerCutoff is the radial fraction below which disk stars are mostly pushed outward:
        // 0.23 for barred spirals, leaving room for the bar, and 0.08 otherwise.
        addDiskPopulation(context, random, primary, secondary, core, barred ? 0.23F : 0.08F);
    }

    /**
     * The radial distance eases from start to end as t^0.94, slightly ahead of linear (t 0.5 gives
     * ≈ 0.521), while the angle advances through `turns` full circles. The height combines three
     * parts: a sine ripple around the circle, an arm-specific warp that grows with t, and small
     * gaussian jitter. This is the only place an arm point takes its vertical noise from the
     * random stream.
     */
    private static Vec3f spiralPoint(
            BuildContext context,
            Random random,
            float phase,
            float turns,
            float startRadius,
            float endRadius,
            float t,
            int arm
    )
    {
        float radial = startRadius + (endRadius - startRadius) * (float) Math.pow(t, 0.94D);
        float angle = phase + TWO_PI * turns * t;
        float warp = (float) Math.sin(t * 13.0F + context.galaxy.seed * 0.013F + arm * 2.3F)
                * context.radius * 0.0045F * t;
        float y = (float) Math.sin(angle * 1.7F + context.galaxy.seed * 0.021F)
                * context.radius * 0.0065F * (0.35F + t);
        y += warp + gaussian(random) * context.radius * 0.0014F;

        return new Vec3f(
                (float) Math.cos(angle) * radial,
                y,
                (float) Math.sin(angle) * radial
        );
    }

    /**
     * The bar lies along x from −0.34 to +0.34 of the radius and is cut into 10 pieces sized by
     * barProfile, so it is thickest in the middle and pinches to zero at both ends. Its dust lane
     * is lifted slightly and shifted by 0.021 × radius in z. After it, 22 + 10 × quality clusters
     * are scattered along x within ±0.33 of the radius, 52 of them at quality 3.
     */
    private static void addCentralBar(
            BuildContext context,
            Random random,
            float[] core,
            float[] secondary,
            float[] dust
    )
    {
        float radius = context.radius;
        int barSegments = 10;
        float halfLength = radius * 0.34F;

        for (int i = 0; i < barSegments; i++)
        {
            float u0 = i / (float) barSegments;
            float u1 = (i + 1.0F) / (float) barSegments;
            float p0 = barProfile(u0);
            float p1 = barProfile(u1);
            Vec3f sa = new Vec3f(-halfLength + halfLength * 2.0F * u0, 0.0F, 0.0F);
            Vec3f sb = new Vec3f(-halfLength + halfLength * 2.0F * u1, 0.0F, 0.0F);

            context.baseRibbons.add(new Ribbon(
                    sa, sb,
                    radius * 0.075F * p0, radius * 0.075F * p1,
                    radius * 0.027F * p0, radius * 0.027F * p1,
                    darken(mix(core, secondary, 0.45F), 0.74F),
                    0.42F
            ));
            context.glowRibbons.add(new Ribbon(
                    sa, sb,
                    radius * 0.028F * p0, radius * 0.028F * p1,
                    radius * 0.018F * p0, radius * 0.018F * p1,
                    lighten(core, 0.25F),
                    0.31F
            ));
            context.dustRibbons.add(new Ribbon(
                    sa.add(new Vec3f(0.0F, radius * 0.002F, radius * 0.021F)),
                    sb.add(new Vec3f(0.0F, radius * 0.002F, radius * 0.021F)),
                    radius * 0.012F * p0, radius * 0.012F * p1,
                    radius * 0.031F * p0, radius * 0.031F * p1,
                    dust,
                    0.62F
            ));
        }

        int barClusters = 22 + context.quality * 10;

        for (int i = 0; i < barClusters; i++)
        {
            float t = random.nextFloat();
            float x = radius * (t - 0.5F) * 0.66F;
            float y = gaussian(random) * radius * 0.012F;
            float z = gaussian(random) * radius * 0.038F;
            float size = radius * (0.004F + random.nextFloat() * 0.008F);

            context.clusters.add(new StarPoint(
                    x, y, z, size,
                    lighten(mix(core, secondary, random.nextFloat() * 0.55F), 0.34F),
                    0.62F + random.nextFloat() * 0.28F
            ));
        }
    }

    /**
     * Semicircle profile √(1 − c²), with u mapped to c in [−1, 1]. u at 0 or 1 gives 0, u at 0.5
     * gives 1, and u at 0.1 gives √0.36 = 0.6. The max keeps rounding from producing the square
     * root of a negative number.
     */
    private static float barProfile(float u)
    {
        float centred = u * 2.0F - 1.0F;
        return (float) Math.sqrt(Math.max(0.0F, 1.0F - centred * centred));
    }

    /**
     * Stars per piece: 1 below quality 2, 2 at quality 2, and 3 on even segments at quality 3. The
     * count is then scaled by density and never drops below 1; for example 3 × 0.5 rounds to 2,
     * and 1 × 0.25 rounds to 0 and is raised to 1. Each star lands at a random point along the
     * piece, spread sideways by a gaussian scaled to the arm width and vertically by a spread that
     * narrows toward the tip.
     */
    private static void addArmStars(
            BuildContext context,
            Random random,
            Vec3f a,
            Vec3f b,
            float[] color,
            float t,
            int segment,
            int arm
    )
    {
        int baseCount = context.quality >= 2 ? 2 : 1;

        if (context.quality == 3 && (segment & 1) == 0)
        {
            baseCount++;
        }

        baseCount = Math.max(1, Math.round(baseCount * context.density));

        for (int i = 0; i < baseCount; i++)
        {
            float u = random.nextFloat();
            Vec3f p = lerp(a, b, u);
            float width = context.radius * (0.029F * (1.0F - t) + 0.0090F);
            Vec3f side = sideOffset(a, b, gaussian(random) * width);
            float x = p.x + side.x;
            float z = p.z + side.z;
            float y = p.y + gaussian(random) * context.radius * (0.004F + (1.0F - t) * 0.010F);
            float size = context.radius * (0.0013F + random.nextFloat() * 0.0032F);

            context.stars.add(new StarPoint(
                    x, y, z, size,
                    starTemperature(color, random),
                    0.48F + random.nextFloat() * 0.48F
            ));
        }

        // A cluster appears when this piece's deterministic hash falls below a chance that rises
        // along the arm. At density 1 the chance is 0.055 at the start, 0.0825 halfway and 0.11 at
        // the tip. The cluster is placed in the middle 35–80% of the piece.
        float clusterChance = (0.055F + t * 0.055F) * context.density;

        if (hash01(segment * 31.7F + arm * 73.1F + context.galaxy.seed) < clusterChance)
        {
            Vec3f p = lerp(a, b, 0.35F + random.nextFloat() * 0.45F);
            float size = context.radius * (0.0060F + random.nextFloat() * 0.0110F);
            context.clusters.add(new StarPoint(
                    p.x, p.y, p.z,
                    size,
                    lighten(starTemperature(color, random), 0.42F),
                    0.74F + random.nextFloat() * 0.24F
            ));
        }
    }

    /**
     * Fills the disk with 160 + 150 × quality stars scaled by density, 460 at quality 2 and
     * density 1. radialT = u^0.64 pushes samples outward (u 0.1 gives ≈ 0.229). 70% of samples
     * below innerCutoff are moved to between the cutoff and the cutoff + 0.18; a barred cutoff of
     * 0.23 sends 0.229 into 0.23–0.41. Thickness shrinks from 0.043 × radius at the centre to
     * 0.009 × radius at the edge.
     */
    private static void addDiskPopulation(
            BuildContext context,
            Random random,
            float[] primary,
            float[] secondary,
            float[] core,
            float innerCutoff
    )
    {
        int count = Math.round((160 + context.quality * 150) * context.density);

        for (int i = 0; i < count; i++)
        {
            float radialT = (float) Math.pow(random.nextFloat(), 0.64D);

            if (radialT < innerCutoff && random.nextFloat() < 0.70F)
            {
                radialT = innerCutoff + random.nextFloat() * 0.18F;
            }

            float angle = random.nextFloat() * TWO_PI;
            float radial = context.radius * radialT * 0.94F;
            float x = (float) Math.cos(angle) * radial;
            float z = (float) Math.sin(angle) * radial;
            float y = gaussian(random) * context.radius * (0.009F + 0.034F * (1.0F - radialT));
            // The colour goes from core to secondary over the inner 28% of the radius, then from
            // secondary to primary across the remaining 72%.
            float[] base = radialT < 0.28F
                    ? mix(core, secondary, radialT / 0.28F)
                    : mix(secondary, primary, (radialT - 0.28F) / 0.72F);
            float size = context.radius * (0.0010F + random.nextFloat() * 0.0027F);

            context.stars.add(new StarPoint(
                    x, y, z, size,
                    starTemperature(base, random),
                    0.32F + random.nextFloat() * 0.55F
            ));
        }
    }

    /**
     * Draws a closed ring at 0.69 of the radius from 64 to 184 pieces depending on quality. Pieces
     * whose seed hash falls below 0.08 are skipped, which leaves gaps. The ring's radius wobbles
     * in max(2, armCount) lobes of ±0.026 × radius, so an arm count of 0 or 1 still gives two
     * lobes. Its height ripples three times per revolution. Loose stars around the ring and an
     * inner disk of stars follow.
     */
    private static void buildRing(BuildContext context)
    {
        Random random = context.random(0x71A6L);
        float[] primary = rgb(context.galaxy.primaryColor);
        float[] secondary = rgb(context.galaxy.secondaryColor);
        float[] core = rgb(context.galaxy.coreColor);
        float[] dust = dustColor(primary, secondary);
        int segments = switch (context.quality)
        {
            case 0 ->
                    64;
            case 1 ->
                    96;
            case 2 ->
                    136;
            default ->
                    184;
        };

        float ringRadius = context.radius * 0.69F;

        for (int i = 0; i < segments; i++)
        {
            float a0 = TWO_PI * i / segments;
            float a1 = TWO_PI * (i + 1.0F) / segments;
            float gap = hash01(i * 14.71F + context.galaxy.seed * 0.31F);

            if (gap < 0.08F)
            {
                continue;
            }

            float wobble0 = (float) Math.sin(a0 * Math.max(2, context.galaxy.armCount)
                    + context.galaxy.seed) * context.radius * 0.026F;
            float wobble1 = (float) Math.sin(a1 * Math.max(2, context.galaxy.armCount)
                    + context.galaxy.seed) * context.radius * 0.026F;
            Vec3f p0 = new Vec3f(
                    (float) Math.cos(a0) * (ringRadius + wobble0),
                    (float) Math.sin(a0 * 3.0F) * context.radius * 0.008F,
                    (float) Math.sin(a0) * (ringRadius + wobble0)
            );
            Vec3f p1 = new Vec3f(
                    (float) Math.cos(a1) * (ringRadius + wobble1),
                    (float) Math.sin(a1 * 3.0F) * context.radius * 0.008F,
                    (float) Math.sin(a1) * (ringRadius + wobble1)
            );
            // The colour swings between primary and secondary four times around the ring.
            float[] color = mix(primary, secondary, 0.5F + 0.5F * (float) Math.sin(a0 * 4.0F));
            context.baseRibbons.add(new Ribbon(
                    p0, p1,
                    context.radius * 0.075F, context.radius * 0.075F,
                    context.radius * 0.018F, context.radius * 0.018F,
                    darken(color, 0.70F),
                    0.32F
            ));
            context.glowRibbons.add(new Ribbon(
                    p0, p1,
                    context.radius * 0.025F, context.radius * 0.025F,
                    context.radius * 0.011F, context.radius * 0.011F,
                    lighten(color, 0.30F),
                    0.22F
            ));
            // A negative radial offset of 0.035 × radius moves the dust lane toward the centre,
            // putting it along the ring's inner edge.
            Vec3f d0 = radialOffset(p0, -context.radius * 0.035F);
            Vec3f d1 = radialOffset(p1, -context.radius * 0.035F);
            context.dustRibbons.add(new Ribbon(
                    d0, d1,
                    context.radius * 0.013F, context.radius * 0.013F,
                    context.radius * 0.022F, context.radius * 0.022F,
                    dust,
                    0.58F
            ));

            // Stars per ring piece are density × 3 at quality 2 or above and density × 1.6 below
            // that, rounded and never fewer than 1. At density 1 that gives 3 and 2.
            int starCount = Math.max(1, Math.round(context.density * (context.quality >= 2 ? 3.0F : 1.6F)));

            for (int s = 0; s < starCount; s++)
            {
                Vec3f p = lerp(p0, p1, random.nextFloat());
                float radialJitter = gaussian(random) * context.radius * 0.045F;
                Vec3f jittered = radialOffset(p, radialJitter);
                context.stars.add(new StarPoint(
                        jittered.x,
                        jittered.y + gaussian(random) * context.radius * 0.018F,
                        jittered.z,
                        context.radius * (0.0012F + random.nextFloat() * 0.0030F),
                        starTemperature(color, random),
                        0.42F + random.nextFloat() * 0.54F
                ));
            }
        }

        // The inner disk holds 65 + 50 × quality stars between 0.08 and 0.41 of the radius. The
        // colour ratio radial / (0.41 × radius) runs from about 0.2 to 1, moving from core toward
        // secondary as stars lie farther out.
        int innerStars = Math.round((65 + context.quality * 50) * context.density);

        for (int i = 0; i < innerStars; i++)
        {
            float angle = random.nextFloat() * TWO_PI;
            float radial = context.radius * (0.08F + random.nextFloat() * 0.33F);
            context.stars.add(new StarPoint(
                    (float) Math.cos(angle) * radial,
                    gaussian(random) * context.radius * 0.028F,
                    (float) Math.sin(angle) * radial,
                    context.radius * (0.0014F + random.nextFloat() * 0.0035F),
                    starTemperature(mix(core, secondary, radial / (context.radius * 0.41F)), random),
                    0.42F + random.nextFloat() * 0.48F
            ));
        }
    }

    /**
     * Fills a three-axis ellipsoid with semi-axes of 0.82, 0.34 and 0.62 of the radius with 420 +
     * 310 × quality stars scaled by density, 730 at quality 1. Using acos(2u − 1) for phi spreads
     * directions evenly over the sphere, while the radial factor u^1.75 crowds stars toward the
     * centre (u 0.5 gives ≈ 0.297). Alpha falls off toward the edge. Flat dust patches are added
     * afterward.
     */
    private static void buildElliptical(BuildContext context)
    {
        Random random = context.random(0xE111L);
        float[] primary = rgb(context.galaxy.primaryColor);
        float[] secondary = rgb(context.galaxy.secondaryColor);
        float[] core = rgb(context.galaxy.coreColor);
        int stars = Math.round((420 + context.quality * 310) * context.density);

        for (int i = 0; i < stars; i++)
        {
            float radial = (float) Math.pow(random.nextFloat(), 1.75D);
            float theta = random.nextFloat() * TWO_PI;
            float phi = (float) Math.acos(2.0F * random.nextFloat() - 1.0F);
            float sinPhi = (float) Math.sin(phi);
            float x = (float) Math.cos(theta) * sinPhi * context.radius * 0.82F * radial;
            float y = (float) Math.cos(phi) * context.radius * 0.34F * radial;
            float z = (float) Math.sin(theta) * sinPhi * context.radius * 0.62F * radial;
            float[] base = mix(core, mix(secondary, primary, radial), smoothstep(0.06F, 0.88F, radial));
            float size = context.radius * (0.0011F + random.nextFloat() * 0.0036F);
            context.stars.add(new StarPoint(
                    x, y, z,
                    size,
                    starTemperature(base, random),
                    0.34F + (1.0F - radial) * 0.42F + random.nextFloat() * 0.18F
            ));

            // Every n-th star also gets a cluster 2.8 times its size, where n = max(11, 20 − 3 ×
            // quality): 20 at quality 0 and 11 at quality 3. Index 0 always qualifies.
            if (i % Math.max(11, 20 - context.quality * 3) == 0)
            {
                context.clusters.add(new StarPoint(
                        x, y, z,
                        size * 2.8F,
                        lighten(base, 0.35F),
                        0.54F + random.nextFloat() * 0.34F
                ));
            }
        }

        // Adds 12 + 7 × quality dust boxes between 0.16 and 0.72 of the radius. Their z is
        // squashed by 0.76, and they are flatter in y than in x and z.
        int dustPatches = 12 + context.quality * 7;

        for (int i = 0; i < dustPatches; i++)
        {
            float angle = random.nextFloat() * TWO_PI;
            float radial = context.radius * (0.16F + random.nextFloat() * 0.56F);
            float x = (float) Math.cos(angle) * radial;
            float z = (float) Math.sin(angle) * radial * 0.76F;
            context.dustVoxels.add(new Voxel(
                    x,
                    gaussian(random) * context.radius * 0.060F,
                    z,
                    context.radius * (0.018F + random.nextFloat() * 0.036F),
                    context.radius * (0.008F + random.nextFloat() * 0.018F),
                    context.radius * (0.018F + random.nextFloat() * 0.036F),
                    dustColor(primary, secondary),
                    0.22F + random.nextFloat() * 0.24F
            ));
        }
    }

    /**
     * Places 5 + quality + 0–2 clump centres with gaussian offsets, 5–7 at quality 0 and 8–10 at
     * quality 3. Consecutive centres in array order are joined by base, glow and dust ribbons,
     * giving clumpCount − 1 links. Each clump then gets gaussian-scattered stars, occasional
     * clusters and one dim, flattened base voxel. The first clump is tinted toward the core
     * colour.
     */
    private static void buildIrregular(BuildContext context)
    {
        Random random = context.random(0x1AAEL);
        float[] primary = rgb(context.galaxy.primaryColor);
        float[] secondary = rgb(context.galaxy.secondaryColor);
        float[] core = rgb(context.galaxy.coreColor);
        float[] dust = dustColor(primary, secondary);
        int clumpCount = 5 + context.quality + random.nextInt(3);
        Vec3f[] centers = new Vec3f[clumpCount];

        for (int i = 0; i < clumpCount; i++)
        {
            centers[i] = new Vec3f(
                    gaussian(random) * context.radius * 0.31F,
                    gaussian(random) * context.radius * 0.11F,
                    gaussian(random) * context.radius * 0.29F
            );
        }

        for (int i = 0; i < centers.length - 1; i++)
        {
            Vec3f a = centers[i];
            Vec3f b = centers[i + 1];
            float[] color = mix(primary, secondary, random.nextFloat());
            context.baseRibbons.add(new Ribbon(
                    a, b,
                    context.radius * 0.035F, context.radius * 0.025F,
                    context.radius * 0.016F, context.radius * 0.012F,
                    darken(color, 0.62F),
                    0.18F
            ));
            context.glowRibbons.add(new Ribbon(
                    a, b,
                    context.radius * 0.011F, context.radius * 0.009F,
                    context.radius * 0.009F, context.radius * 0.007F,
                    lighten(color, 0.31F),
                    0.12F
            ));
            Vec3f da = a.add(new Vec3f(0.0F, context.radius * 0.008F, 0.0F));
            Vec3f db = b.add(new Vec3f(0.0F, context.radius * 0.008F, 0.0F));
            context.dustRibbons.add(new Ribbon(
                    da, db,
                    context.radius * 0.007F, context.radius * 0.006F,
                    context.radius * 0.020F, context.radius * 0.014F,
                    dust,
                    0.42F
            ));
        }

        int starsPerClump = Math.round((72 + context.quality * 52) * context.density);

        for (int c = 0; c < centers.length; c++)
        {
            Vec3f center = centers[c];
            float clumpScale = context.radius * (0.075F + random.nextFloat() * 0.100F);
            float[] base = c == 0 ? mix(core, primary, 0.25F) : mix(primary, secondary, random.nextFloat());

            for (int i = 0; i < starsPerClump; i++)
            {
                float x = center.x + gaussian(random) * clumpScale;
                float y = center.y + gaussian(random) * clumpScale * 0.44F;
                float z = center.z + gaussian(random) * clumpScale;
                float size = context.radius * (0.0011F + random.nextFloat() * 0.0034F);
                context.stars.add(new StarPoint(
                        x, y, z, size,
                        starTemperature(base, random),
                        0.34F + random.nextFloat() * 0.58F
                ));

                // The cluster interval is max(18, 30 − 4 × quality): 30 at quality 0 and 18 at
                // quality 3. The first star of every clump always qualifies.
                if (i % Math.max(18, 30 - context.quality * 4) == 0)
                {
                    context.clusters.add(new StarPoint(
                            x, y, z,
                            size * 3.0F,
                            lighten(base, 0.40F),
                            0.62F + random.nextFloat() * 0.30F
                    ));
                }
            }

            context.baseVoxels.add(new Voxel(
                    center.x, center.y, center.z,
                    clumpScale * 0.66F,
                    clumpScale * 0.24F,
                    clumpScale * 0.58F,
                    darken(base, 0.56F),
                    0.13F
            ));
        }
    }

    /**
     * Adds three nested ellipsoid shells at the origin. The outer shell is a darkened secondary,
     * the middle one the core colour and the inner one a lightened core, with alpha rising inward
     * through 0.13, 0.30 and 0.62. The semi-axes come from per-type fractions, and both spiral
     * types take the default. Core clusters are then scattered by gaussians within about half
     * those semi-axes.
     */
    private static void addCore(BuildContext context)
    {
        GalaxyDefinition galaxy = context.galaxy;
        float[] core = rgb(galaxy.coreColor);
        float[] secondary = rgb(galaxy.secondaryColor);
        float radius = context.radius;
        float rx;
        float ry;
        float rz;

        switch (galaxy.type)
        {
            case RING ->
            {
                rx = 0.110F;
                ry = 0.055F;
                rz = 0.100F;
            }
            case ELLIPTICAL ->
            {
                rx = 0.310F;
                ry = 0.180F;
                rz = 0.250F;
            }
            case IRREGULAR ->
            {
                rx = 0.130F;
                ry = 0.075F;
                rz = 0.120F;
            }
            default ->
            {
                rx = 0.190F;
                ry = 0.080F;
                rz = 0.170F;
            }
        }

        context.coreShells.add(new CoreShell(
                0.0F, 0.0F, 0.0F,
                radius * rx,
                radius * ry,
                radius * rz,
                darken(secondary, 0.68F),
                0.13F
        ));
        context.coreShells.add(new CoreShell(
                0.0F, 0.0F, 0.0F,
                radius * rx * 0.62F,
                radius * ry * 0.68F,
                radius * rz * 0.62F,
                core,
                0.30F
        ));
        context.coreShells.add(new CoreShell(
                0.0F, 0.0F, 0.0F,
                radius * rx * 0.28F,
                radius * ry * 0.42F,
                radius * rz * 0.28F,
                lighten(core, 0.62F),
                0.62F
        ));

        // Core stars number 35 + 24 × quality scaled by density, 107 at quality 3. Their separate
        // salt means their positions do not depend on how many random numbers the type builder
        // consumed.
        int coreStars = Math.round((35 + context.quality * 24) * context.density);
        Random random = context.random(0xC0AEL);

        for (int i = 0; i < coreStars; i++)
        {
            float x = gaussian(random) * radius * rx * 0.55F;
            float y = gaussian(random) * radius * ry * 0.52F;
            float z = gaussian(random) * radius * rz * 0.55F;
            context.clusters.add(new StarPoint(
                    x, y, z,
                    radius * (0.0020F + random.nextFloat() * 0.0048F),
                    starTemperature(core, random),
                    0.62F + random.nextFloat() * 0.34F
            ));
        }
    }

    /**
     * Draws every stride-th base ribbon in a single alpha-blended batch. Each of the render
     * methods opens its own buffer and ends it with the tesselator call at its close, so each one
     * produces its own draw.
     */
    private static void renderBaseRibbons(PoseStack poseStack, List<Ribbon> ribbons, float brightness, int lod)
    {
        if (ribbons.isEmpty())
        {
            return;
        }

        prepareAlphaPass();

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        buffer.m_166779_(
                SpaceConfig.useSphereGalaxies ? VertexFormat.Mode.QUADS : VertexFormat.Mode.QUADS,
                DefaultVertexFormat.f_85815_
        );

        // Thinning is by list index. A stride of 3 draws ribbons 0, 3, 6 and so on, about a third
        // of them.
        int stride = lodStride(lod);

        for (int i = 0; i < ribbons.size(); i += stride)
        {
            Ribbon ribbon = ribbons.get(i);
            emitRibbon(buffer, matrix, ribbon, brightness, false);
        }

        tessellator.m_85914_();
    }

    /**
     * Glow ribbons use the stride one level finer than lod, so at lod 3 they take level 2's stride
     * of 2. They are also skipped when the scaled brightness is near zero.
     */
    private static void renderGlowRibbons(PoseStack poseStack, List<Ribbon> ribbons, float brightness, int lod)
    {
        if (ribbons.isEmpty() || brightness <= 0.001F)
        {
            return;
        }

        prepareAdditivePass();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        int stride = lodStride(Math.max(0, lod - 1));

        for (int i = 0; i < ribbons.size(); i += stride)
        {
            emitRibbon(buffer, matrix, ribbons.get(i), brightness, true);
        }

        tessellator.m_85914_();
    }

    private static void renderDustRibbons(PoseStack poseStack, List<Ribbon> ribbons, float brightness, int lod)
    {
        if (ribbons.isEmpty())
        {
            return;
        }

        prepareAlphaPass();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        int stride = lodStride(lod);

        for (int i = 0; i < ribbons.size(); i += stride)
        {
            // Dust brightness is held to 0.65–1.40 regardless of galaxy brightness, so the lanes
            // stay visible in dim galaxies and do not wash out in bright ones.
            emitRibbon(buffer, matrix, ribbons.get(i), clamp(brightness, 0.65F, 1.40F), false);
        }

        tessellator.m_85914_();
    }

    private static void renderBaseVoxels(PoseStack poseStack, List<Voxel> voxels, float brightness, int lod)
    {
        if (voxels.isEmpty())
        {
            return;
        }

        prepareAlphaPass();
        renderVoxelList(poseStack, voxels, brightness, lod, false);
    }

    private static void renderDustVoxels(PoseStack poseStack, List<Voxel> voxels, float brightness, int lod)
    {
        if (voxels.isEmpty())
        {
            return;
        }

        prepareAlphaPass();
        // Dust voxels take the same floor of 0.65 but a cap of 1.30.
        renderVoxelList(poseStack, voxels, clamp(brightness, 0.65F, 1.30F), lod, false);
    }

    /**
     * Draws voxels as axis-aligned boxes from their half extents. Alpha is brightness-scaled and
     * capped at 0.82 for blended drawing, or at 1 when additive.
     */
    private static void renderVoxelList(
            PoseStack poseStack,
            List<Voxel> voxels,
            float brightness,
            int lod,
            boolean additive
    )
    {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        int stride = lodStride(lod);

        for (int i = 0; i < voxels.size(); i += stride)
        {
            Voxel voxel = voxels.get(i);
            emitBox(
                    buffer,
                    matrix,
                    voxel.x, voxel.y, voxel.z,
                    voxel.hx, voxel.hy, voxel.hz,
                    voxel.color,
                    clamp(voxel.alpha * brightness, 0.0F, additive ? 1.0F : 0.82F)
            );
        }

        tessellator.m_85914_();
    }

    /**
     * Core shells are drawn in full at every lod; only their tessellation drops. In sphere mode a
     * shell is latitude × longitude quads: 14 × 22 at lod 0, 6 × 10 at lod 4 and 6 × 8 at lod 5.
     * Otherwise it is a box that uses the semi-axes as half extents. Alpha is capped at 0.94.
     */
    private static void renderCoreShells(PoseStack poseStack, List<CoreShell> shells, float brightness, int lod)
    {
        if (shells.isEmpty())
        {
            return;
        }

        prepareAdditivePass();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        int latitude = SpaceConfig.useSphereGalaxies ? Math.max(6, 14 - lod * 2) : 0;
        int longitude = SpaceConfig.useSphereGalaxies ? Math.max(8, 22 - lod * 3) : 0;

        for (CoreShell shell : shells)
        {
            float alpha = clamp(shell.alpha * brightness, 0.0F, 0.94F);

            if (SpaceConfig.useSphereGalaxies)
            {
                emitEllipsoid(
                        buffer,
                        matrix,
                        shell.x, shell.y, shell.z,
                        shell.rx, shell.ry, shell.rz,
                        shell.color,
                        alpha,
                        latitude,
                        longitude
                );
            }
            else
            {
                emitBox(buffer, matrix, shell.x, shell.y, shell.z, shell.rx, shell.ry, shell.rz, shell.color, alpha);
            }
        }

        tessellator.m_85914_();
    }

    /**
     * In sphere mode stars are octahedra, which emit triangles, so the buffer is opened in
     * TRIANGLES mode; otherwise they are cubes emitted as quads. Plain stars are thinned one level
     * more than clusters, so at lod 2 stars use stride 3 and clusters stride 2. From lod 4 onward
     * plain stars grow by 1.35 to offset the thinning. Alpha never drops below 0.05.
     */
    private static void renderStars(
            PoseStack poseStack,
            List<StarPoint> stars,
            float brightness,
            int lod,
            boolean clusters
    )
    {
        if (stars.isEmpty())
        {
            return;
        }

        prepareAdditivePass();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        buffer.m_166779_(
                SpaceConfig.useSphereGalaxies ? VertexFormat.Mode.TRIANGLES : VertexFormat.Mode.QUADS,
                DefaultVertexFormat.f_85815_
        );

        int stride = lodStride(lod + (clusters ? 0 : 1));

        for (int i = 0; i < stars.size(); i += stride)
        {
            StarPoint star = stars.get(i);
            float alpha = clamp(star.alpha * brightness, 0.05F, 1.0F);
            float size = star.size * (clusters ? 1.0F : lod >= 4 ? 1.35F : 1.0F);

            if (SpaceConfig.useSphereGalaxies)
            {
                emitOctahedron(buffer, matrix, star.x, star.y, star.z, size, star.color, alpha);
            }
            else
            {
                emitCube(buffer, matrix, star.x, star.y, star.z, size, star.color, alpha);
            }
        }

        tessellator.m_85914_();
    }

    /**
     * Values outside 0–5 are clamped first. Levels 0 and 1 draw everything, and the stride then
     * grows through 2, 3, 5 and 8.
     */
    private static int lodStride(int lod)
    {
        return switch (clampInt(lod, 0, 5))
        {
            case 0 ->
                    1;
            case 1 ->
                    1;
            case 2 ->
                    2;
            case 3 ->
                    3;
            case 4 ->
                    5;
            default ->
                    8;
        };
    }

    /**
     * Standard alpha blending with culling off, so both sides of open shapes show. Depth testing
     * stays on while depth writes are off, so layers are hidden by opaque world geometry but do
     * not hide one another.
     */
    private static void prepareAlphaPass()
    {
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        RenderSystem.disableCull();
    }

    /**
     * Same setup as the alpha pass, except that the blend adds source × alpha to what is already
     * there, so overlapping glow and stars brighten.
     */
    private static void prepareAdditivePass()
    {
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        RenderSystem.disableCull();
    }

    /**
     * Alpha is capped at 0.88 for blended ribbons and 1 for additive ones, and fully faded ribbons
     * emit nothing. Sphere mode draws a 10-sided tube, the other mode a box.
     */
    private static void emitRibbon(
            BufferBuilder buffer,
            Matrix4f matrix,
            Ribbon ribbon,
            float brightness,
            boolean additive
    )
    {
        float alpha = clamp(ribbon.alpha * brightness, 0.0F, additive ? 1.0F : 0.88F);

        if (alpha <= 0.001F)
        {
            return;
        }

        if (SpaceConfig.useSphereGalaxies)
        {
            emitTubeSegment(
                    buffer,
                    matrix,
                    ribbon.a, ribbon.b,
                    ribbon.widthA, ribbon.widthB,
                    ribbon.heightA, ribbon.heightB,
                    ribbon.color,
                    alpha,
                    10
            );
        }
        else
        {
            emitBoxSegment(
                    buffer,
                    matrix,
                    ribbon.a, ribbon.b,
                    ribbon.widthA, ribbon.widthB,
                    ribbon.heightA, ribbon.heightB,
                    ribbon.color,
                    alpha
            );
        }
    }

    /**
     * The side vector is the unit perpendicular to a→b in the XZ plane; the half-width offsets
     * along it and the half-height along y. A piece whose ends line up vertically, with XZ length
     * at most 0.0001, has no perpendicular and is skipped. Each of the six faces gets a fixed
     * shade as cheap lighting, from 1.16 on top down to 0.42 underneath.
     */
    private static void emitBoxSegment(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3f a,
            Vec3f b,
            float widthA,
            float widthB,
            float heightA,
            float heightB,
            float[] color,
            float alpha
    )
    {
        float dx = b.x - a.x;
        float dz = b.z - a.z;
        float length = (float) Math.sqrt(dx * dx + dz * dz);

        if (length <= 0.0001F)
        {
            return;
        }

        float sx = -dz / length;
        float sz = dx / length;
        Vec3f atl = new Vec3f(a.x + sx * widthA, a.y + heightA, a.z + sz * widthA);
        Vec3f atr = new Vec3f(a.x - sx * widthA, a.y + heightA, a.z - sz * widthA);
        Vec3f abl = new Vec3f(a.x + sx * widthA, a.y - heightA, a.z + sz * widthA);
        Vec3f abr = new Vec3f(a.x - sx * widthA, a.y - heightA, a.z - sz * widthA);
        Vec3f btl = new Vec3f(b.x + sx * widthB, b.y + heightB, b.z + sz * widthB);
        Vec3f btr = new Vec3f(b.x - sx * widthB, b.y + heightB, b.z - sz * widthB);
        Vec3f bbl = new Vec3f(b.x + sx * widthB, b.y - heightB, b.z + sz * widthB);
        Vec3f bbr = new Vec3f(b.x - sx * widthB, b.y - heightB, b.z - sz * widthB);

        emitQuad(buffer, matrix, atl, btl, btr, atr, shade(color, 1.16F), alpha);
        emitQuad(buffer, matrix, atr, btr, bbr, abr, shade(color, 0.73F), alpha);
        emitQuad(buffer, matrix, abl, abr, bbr, bbl, shade(color, 0.42F), alpha);
        emitQuad(buffer, matrix, atl, abl, bbl, btl, shade(color, 0.88F), alpha);
        emitQuad(buffer, matrix, atl, atr, abr, abl, shade(color, 0.61F), alpha);
        emitQuad(buffer, matrix, btl, bbl, bbr, btr, shade(color, 0.94F), alpha);
    }

    /**
     * Treats circle.x and circle.z as the cosine and sine of the circle's points and reads indices
     * up to sides, so the circle mesh must hold sides + 1 points. The cross section is an ellipse
     * with half-width along the side vector and half-height along y. Shading follows the average
     * sine of each strip: the top strip approaches 1.0, and strips at or below the middle get
     * 0.52.
     */
    private static void emitTubeSegment(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3f a,
            Vec3f b,
            float widthA,
            float widthB,
            float heightA,
            float heightB,
            float[] color,
            float alpha,
            int sides
    )
    {
        float dx = b.x - a.x;
        float dz = b.z - a.z;
        float length = (float) Math.sqrt(dx * dx + dz * dz);

        if (length <= 0.0001F)
        {
            return;
        }

        float sx = -dz / length;
        float sz = dx / length;
        SphereMeshCache.CircleMesh circle = SphereMeshCache.circle(sides);

        for (int i = 0; i < sides; i++)
        {
            float cos0 = circle.x[i];
            float sin0 = circle.z[i];
            float cos1 = circle.x[i + 1];
            float sin1 = circle.z[i + 1];

            Vec3f a0 = new Vec3f(
                    a.x + sx * cos0 * widthA,
                    a.y + sin0 * heightA,
                    a.z + sz * cos0 * widthA
            );
            Vec3f a1 = new Vec3f(
                    a.x + sx * cos1 * widthA,
                    a.y + sin1 * heightA,
                    a.z + sz * cos1 * widthA
            );
            Vec3f b0 = new Vec3f(
                    b.x + sx * cos0 * widthB,
                    b.y + sin0 * heightB,
                    b.z + sz * cos0 * widthB
            );
            Vec3f b1 = new Vec3f(
                    b.x + sx * cos1 * widthB,
                    b.y + sin1 * heightB,
                    b.z + sz * cos1 * widthB
            );
            float light = 0.52F + 0.48F * Math.max(0.0F, (sin0 + sin1) * 0.5F);
            emitQuad(buffer, matrix, a0, b0, b1, a1, shade(color, light), alpha);
        }
    }

    private static void emitCube(
            BufferBuilder buffer,
            Matrix4f matrix,
            float cx,
            float cy,
            float cz,
            float half,
            float[] color,
            float alpha
    )
    {
        // A cube is a box with the same half extent on all three axes.
        emitBox(buffer, matrix, cx, cy, cz, half, half, half, color, alpha);
    }

    /**
     * Six quads for an axis-aligned box around the centre. The fixed shades run from 0.38 on the
     * bottom face to 1.18 on the top face.
     */
    private static void emitBox(
            BufferBuilder buffer,
            Matrix4f matrix,
            float cx,
            float cy,
            float cz,
            float hx,
            float hy,
            float hz,
            float[] color,
            float alpha
    )
    {
        float x0 = cx - hx;
        float x1 = cx + hx;
        float y0 = cy - hy;
        float y1 = cy + hy;
        float z0 = cz - hz;
        float z1 = cz + hz;

        emitQuad(buffer, matrix, new Vec3f(x0, y0, z1), new Vec3f(x1, y0, z1), new Vec3f(x1, y1, z1), new Vec3f(x0, y1, z1), shade(color, 0.88F), alpha);
        emitQuad(buffer, matrix, new Vec3f(x1, y0, z0), new Vec3f(x0, y0, z0), new Vec3f(x0, y1, z0), new Vec3f(x1, y1, z0), shade(color, 0.52F), alpha);
        emitQuad(buffer, matrix, new Vec3f(x1, y0, z1), new Vec3f(x1, y0, z0), new Vec3f(x1, y1, z0), new Vec3f(x1, y1, z1), shade(color, 0.72F), alpha);
        emitQuad(buffer, matrix, new Vec3f(x0, y0, z0), new Vec3f(x0, y0, z1), new Vec3f(x0, y1, z1), new Vec3f(x0, y1, z0), shade(color, 0.61F), alpha);
        emitQuad(buffer, matrix, new Vec3f(x0, y1, z1), new Vec3f(x1, y1, z1), new Vec3f(x1, y1, z0), new Vec3f(x0, y1, z0), shade(color, 1.18F), alpha);
        emitQuad(buffer, matrix, new Vec3f(x0, y0, z0), new Vec3f(x1, y0, z0), new Vec3f(x1, y0, z1), new Vec3f(x0, y0, z1), shade(color, 0.38F), alpha);
    }

    /**
     * Six vertices at ±size on each axis, with eight triangles emitted as 24 loose vertices, so
     * the buffer must be open in TRIANGLES mode. The four triangles that meet at the top vertex
     * are shaded 1.12 and the four at the bottom 0.58.
     */
    private static void emitOctahedron(
            BufferBuilder buffer,
            Matrix4f matrix,
            float cx,
            float cy,
            float cz,
            float size,
            float[] color,
            float alpha
    )
    {
        Vec3f[] vertices = {
                new Vec3f(cx + size, cy, cz),
                new Vec3f(cx - size, cy, cz),
                new Vec3f(cx, cy + size, cz),
                new Vec3f(cx, cy - size, cz),
                new Vec3f(cx, cy, cz + size),
                new Vec3f(cx, cy, cz - size)
        };

        int[][] triangles = {
                {2, 0, 4}, {2, 4, 1}, {2, 1, 5}, {2, 5, 0},
                {3, 4, 0}, {3, 1, 4}, {3, 5, 1}, {3, 0, 5}
        };

        for (int i = 0; i < triangles.length; i++)
        {
            float factor = i < 4 ? 1.12F : 0.58F;
            float[] shaded = shade(color, factor);

            for (int index : triangles[i])
            {
                emitVertex(buffer, matrix, vertices[index], shaded, alpha);
            }
        }
    }

    /**
     * Covers the ellipsoid with latitude × longitude quads. In the first and last bands two
     * corners of each quad meet at a pole, so those quads draw as triangles. Shading follows the
     * band's average cos θ, from 1.18 at the top down to 0.62 at and below the equator.
     */
    private static void emitEllipsoid(
            BufferBuilder buffer,
            Matrix4f matrix,
            float cx,
            float cy,
            float cz,
            float radiusX,
            float radiusY,
            float radiusZ,
            float[] color,
            float alpha,
            int latitudeBands,
            int longitudeBands
    )
    {
        for (int lat = 0; lat < latitudeBands; lat++)
        {
            double theta0 = Math.PI * lat / latitudeBands;
            double theta1 = Math.PI * (lat + 1) / latitudeBands;

            for (int lon = 0; lon < longitudeBands; lon++)
            {
                double phi0 = TWO_PI * lon / longitudeBands;
                double phi1 = TWO_PI * (lon + 1) / longitudeBands;
                Vec3f a = ellipsoidPoint(cx, cy, cz, theta0, phi0, radiusX, radiusY, radiusZ);
                Vec3f b = ellipsoidPoint(cx, cy, cz, theta0, phi1, radiusX, radiusY, radiusZ);
                Vec3f c = ellipsoidPoint(cx, cy, cz, theta1, phi1, radiusX, radiusY, radiusZ);
                Vec3f d = ellipsoidPoint(cx, cy, cz, theta1, phi0, radiusX, radiusY, radiusZ);
                float normalY = (float) ((Math.cos(theta0) + Math.cos(theta1)) * 0.5D);
                emitQuad(buffer, matrix, a, b, c, d, shade(color, 0.62F + Math.max(0.0F, normalY) * 0.56F), alpha);
            }
        }
    }

    private static Vec3f ellipsoidPoint(
            float cx,
            float cy,
            float cz,
            double theta,
            double phi,
            float rx,
            float ry,
            float rz
    )
    {
        float sin = (float) Math.sin(theta);
        return new Vec3f(
                cx + sin * (float) Math.cos(phi) * rx,
                cy + (float) Math.cos(theta) * ry,
                cz + sin * (float) Math.sin(phi) * rz
        );
    }

    private static void emitQuad(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3f a,
            Vec3f b,
            Vec3f c,
            Vec3f d,
            float[] color,
            float alpha
    )
    {
        emitVertex(buffer, matrix, a, color, alpha);
        emitVertex(buffer, matrix, b, color, alpha);
        emitVertex(buffer, matrix, c, color, alpha);
        emitVertex(buffer, matrix, d, color, alpha);
    }

    /**
     * Each colour channel and the alpha are clamped to 0–1 at this last step, so no out-of-range
     * value from earlier maths reaches the buffer.
     */
    private static void emitVertex(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3f point,
            float[] color,
            float alpha
    )
    {
        buffer.m_252986_(matrix, point.x, point.y, point.z)
                .m_85950_(
                        clamp(color[0], 0.0F, 1.0F),
                        clamp(color[1], 0.0F, 1.0F),
                        clamp(color[2], 0.0F, 1.0F),
                        clamp(alpha, 0.0F, 1.0F)
                )
                .m_5752_();
    }

    /**
     * Returns the XZ perpendicular of a→b scaled by distance; the sign of distance picks the side.
     * When a and b coincide in XZ it returns a zero offset, so callers leave the point where it
     * is.
     */
    private static Vec3f sideOffset(Vec3f a, Vec3f b, float distance)
    {
        float dx = b.x - a.x;
        float dz = b.z - a.z;
        float length = (float) Math.sqrt(dx * dx + dz * dz);

        if (length <= 0.0001F)
        {
            return new Vec3f(0.0F, 0.0F, 0.0F);
        }

        return new Vec3f(-dz / length * distance, 0.0F, dx / length * distance);
    }

    /**
     * Moves a point horizontally away from the Y axis by distance, or toward it when distance is
     * negative. Example: (3, 0, 4) with distance 1 becomes (3.6, 0, 4.8). A point on the axis is
     * returned unchanged.
     */
    private static Vec3f radialOffset(Vec3f point, float distance)
    {
        float length = (float) Math.sqrt(point.x * point.x + point.z * point.z);

        if (length <= 0.0001F)
        {
            return point;
        }

        return new Vec3f(
                point.x + point.x / length * distance,
                point.y,
                point.z + point.z / length * distance
        );
    }

    private static Vec3f lerp(Vec3f a, Vec3f b, float t)
    {
        return new Vec3f(
                a.x + (b.x - a.x) * t,
                a.y + (b.y - a.y) * t,
                a.z + (b.z - a.z) * t
        );
    }

    /**
     * Near-black and slightly tinted: even for a white tint the channels reach only 0.019, 0.017
     * and 0.029, with blue the largest.
     */
    private static float[] dustColor(float[] primary, float[] secondary)
    {
        float[] tint = mix(primary, secondary, 0.50F);
        return new float[]{
                0.004F + tint[0] * 0.015F,
                0.005F + tint[1] * 0.012F,
                0.009F + tint[2] * 0.020F
        };
    }

    /**
     * Uses two random draws. The first picks one of four fixed tints in bands of 16%, 15%, 8% and
     * 61%. The second sets how far the base colour moves toward that tint, 30–64%, before a 12%
     * lightening.
     */
    private static float[] starTemperature(float[] base, Random random)
    {
        float selector = random.nextFloat();
        float[] temperature;

        if (selector < 0.16F)
        {
            temperature = new float[]{0.62F, 0.78F, 1.00F};
        }
        else if (selector < 0.31F)
        {
            temperature = new float[]{1.00F, 0.76F, 0.52F};
        }
        else if (selector < 0.39F)
        {
            temperature = new float[]{1.00F, 0.48F, 0.36F};
        }
        else
        {
            temperature = new float[]{1.00F, 0.96F, 0.88F};
        }

        return lighten(mix(base, temperature, 0.30F + random.nextFloat() * 0.34F), 0.12F);
    }

    /**
     * Reads the low three bytes as red, green and blue and ignores the top byte. Example:
     * 0xFF336699 gives 0.2, 0.4, 0.6.
     */
    private static float[] rgb(int argb)
    {
        return new float[]{
                ((argb >> 16) & 0xFF) / 255.0F,
                ((argb >> 8) & 0xFF) / 255.0F,
                (argb & 0xFF) / 255.0F
        };
    }

    /**
     * t is clamped to 0–1, so callers may pass raw ratios. Example: mixing 0.2 toward 1.0 at t 1.3
     * gives 1.0, not 1.24.
     */
    private static float[] mix(float[] a, float[] b, float t)
    {
        t = clamp(t, 0.0F, 1.0F);
        return new float[]{
                a[0] + (b[0] - a[0]) * t,
                a[1] + (b[1] - a[1]) * t,
                a[2] + (b[2] - a[2]) * t
        };
    }

    /**
     * Multiplies and clamps each channel, so a factor above 1 brightens without going past 1.
     * darken is this same call.
     */
    private static float[] shade(float[] color, float factor)
    {
        return new float[]{
                clamp(color[0] * factor, 0.0F, 1.0F),
                clamp(color[1] * factor, 0.0F, 1.0F),
                clamp(color[2] * factor, 0.0F, 1.0F)
        };
    }

    private static float[] darken(float[] color, float factor)
    {
        return shade(color, factor);
    }

    /**
     * Moves each channel toward 1 by the clamped amount. Example: 0.2 lightened by 0.5 becomes
     * 0.6.
     */
    private static float[] lighten(float[] color, float amount)
    {
        amount = clamp(amount, 0.0F, 1.0F);
        return new float[]{
                color[0] + (1.0F - color[0]) * amount,
                color[1] + (1.0F - color[1]) * amount,
                color[2] + (1.0F - color[2]) * amount
        };
    }

    /**
     * Hermite ease x²(3 − 2x) between the edges, with equal edges treated as a hard step. Example:
     * a value a quarter of the way between the edges gives 0.0625 × 2.5 = 0.15625.
     */
    private static float smoothstep(float edge0, float edge1, float value)
    {
        if (edge0 == edge1)
        {
            return value < edge0 ? 0.0F : 1.0F;
        }

        float x = clamp((value - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * A deterministic pseudo-random value from a sine, taken as its fractional part. It does not
     * touch any Random instance, so results like gaps and breaks stay the same however many random
     * numbers were drawn earlier.
     */
    private static float hash01(float value)
    {
        return fract((float) Math.sin(value * 12.9898F + 78.233F) * 43758.5453F);
    }

    private static float fract(float value)
    {
        return value - (float) Math.floor(value);
    }

    private static float gaussian(Random random)
    {
        // A standard-normal draw, narrowed to float.
        return (float) random.nextGaussian();
    }

    private static int clampInt(int value, int minimum, int maximum)
    {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static float clamp(float value, float minimum, float maximum)
    {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Resets the depth mask, blend, culling and shader colour that the passes change, so later
     * rendering sees the defaults again.
     */
    private static void restoreState()
    {
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        GL11.glCullFace(GL11.GL_BACK);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Immutable point; add returns a new vector and leaves both operands unchanged.
     */
    private record Vec3f(float x, float y, float z)
    {
        private Vec3f add(Vec3f other)
        {
            return new Vec3f(x + other.x, y + other.y, z + other.z);
        }
    }

    /**
     * A tapered segment from a to b. The widths and heights are half extents at each end, which
     * emitBoxSegment and emitTubeSegment offset on both sides of the centreline.
     */
    private record Ribbon(
            Vec3f a,
            Vec3f b,
            float widthA,
            float widthB,
            float heightA,
            float heightB,
            float[] color,
            float alpha
    )
    {
    }

    /**
     * An axis-aligned box given by its centre and half extents hx, hy and hz.
     */
    private record Voxel(
            float x,
            float y,
            float z,
            float hx,
            float hy,
            float hz,
            float[] color,
            float alpha
    )
    {
    }

    /**
     * size is the half extent of a star's cube, or the distance from the centre to each vertex of
     * its octahedron.
     */
    private record StarPoint(
            float x,
            float y,
            float z,
            float size,
            float[] color,
            float alpha
    )
    {
    }

    /**
     * A centred ellipsoid given by its semi-axes rx, ry and rz. The box fallback uses them as half
     * extents.
     */
    private record CoreShell(
            float x,
            float y,
            float z,
            float rx,
            float ry,
            float rz,
            float[] color,
            float alpha
    )
    {
    }

    /**
     * The frozen result of buildMesh. The lists are unmodifiable copies, but their elements,
     * colour arrays included, are shared with the build rather than copied.
     */
    private record GalaxyMesh(
            List<Ribbon> baseRibbons,
            List<Ribbon> glowRibbons,
            List<Ribbon> dustRibbons,
            List<Voxel> baseVoxels,
            List<Voxel> dustVoxels,
            List<StarPoint> stars,
            List<StarPoint> clusters,
            List<CoreShell> coreShells
    )
    {
    }

    /**
     * Mutable state for a single build. The builders append to its lists, and finish copies them
     * into a GalaxyMesh.
     */
    private static final class BuildContext
    {
        private final GalaxyDefinition galaxy;
        private final float radius;
        private final int quality;
        private final float density;

        private final List<Ribbon> baseRibbons = new ArrayList<>();
        private final List<Ribbon> glowRibbons = new ArrayList<>();
        private final List<Ribbon> dustRibbons = new ArrayList<>();
        private final List<Voxel> baseVoxels = new ArrayList<>();
        private final List<Voxel> dustVoxels = new ArrayList<>();
        private final List<StarPoint> stars = new ArrayList<>();
        private final List<StarPoint> clusters = new ArrayList<>();
        private final List<CoreShell> coreShells = new ArrayList<>();

        private BuildContext(GalaxyDefinition galaxy, float radius, int quality, float density)
        {
            this.galaxy = galaxy;
            this.radius = radius;
            this.quality = quality;
            this.density = density;
        }

        /**
         * Mixes the seed's float bits, the hash of the id string and a salt into one seed, so the
         * same galaxy and salt always replay the same sequence. Each builder passes its own salt,
         * which gives it a separate stream.
         */
        private Random random(long salt)
        {
            long seedBits = Float.floatToIntBits(galaxy.seed);
            long idHash = galaxy.id.toString().hashCode();
            return new Random((seedBits * 0x9E3779B97F4A7C15L) ^ (idHash * 0xC2B2AE3D27D4EB4FL) ^ salt);
        }

        private GalaxyMesh finish()
        {
            return new GalaxyMesh(
                    List.copyOf(baseRibbons),
                    List.copyOf(glowRibbons),
                    List.copyOf(dustRibbons),
                    List.copyOf(baseVoxels),
                    List.copyOf(dustVoxels),
                    List.copyOf(stars),
                    List.copyOf(clusters),
                    List.copyOf(coreShells)
            );
        }
    }
}
