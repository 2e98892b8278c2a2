/*
 * Builds a deferred full-screen lighting pass for dimensions that the planet registry marks for
 * custom lighting. On each client tick's END phase it advances the voxel volumes and, when a
 * rescan is due, scans block sections within 48 blocks of the viewer for light emitters, keeps at
 * most 256 of them and hands them to the radiance field. Three render-stage handlers then run in
 * order: AFTER_SKY opens the G-buffer capture; AFTER_BLOCK_ENTITIES copies opaque depth and closes
 * the capture; AFTER_PARTICLES gathers stars, eclipse bodies and carried lights, copies the frame,
 * packs a 256x5 float data texture and draws the composite quad. All of these steps share state
 * through static lists, flags and GL texture ids, so within a frame each stage relies on the
 * earlier ones having run.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.ClientRenderProfiler;
import net.jalsanex.corewithstuff.client.ClientShaderRegistry;
import net.jalsanex.corewithstuff.client.SpaceConfig;
import net.jalsanex.corewithstuff.client.StellarRadiometry;
import net.jalsanex.corewithstuff.client.WorldPlanetRenderer;
import net.jalsanex.corewithstuff.client.render.SurfaceDepthGeometry;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.WorldPlanet;
import net.jalsanex.corewithstuff.common.cosmic.CosmicManager;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition;
import net.jalsanex.corewithstuff.common.cosmic.UniverseDefinition;
import net.jalsanex.corewithstuff.mixin.LightTextureAccessor;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpaceLightingRenderer {
    /**
     * Caps the point lights per frame and also sets the width of the data texture: all five rows
     * are 256 texels wide, even though the star and occluder rows use at most four of them.
     */
    private static final int MAX_LIGHTS = 256;
    /**
     * When a scan finds more than MAX_LIGHTS emitters, only this many of the strongest get a
     * line-of-sight test; the ones after that are dropped.
     */
    private static final int MAX_CONTENDERS = 384;
    /**
     * Texture unit that receives the vanilla light map for the "LightMap" sampler when the
     * G-buffer path is usable.
     */
    private static final int LIGHT_MAP_UNIT = 9;
    /**
     * Stars uploaded per frame; collectStars trims STARS down to this after sorting.
     */
    private static final int MAX_STARS = 4;
    /**
     * Eclipse occluders kept per frame; collectEclipseBodies stops adding at this count.
     */
    private static final int MAX_ECLIPSE = 4;
    /**
     * The data texture has these rows, in order: light positions, light colours, star directions,
     * star colours, occluder spheres.
     */
    private static final int DATA_ROWS = 5;
    /**
     * Radius of the sphere, in blocks, around the viewer's block that scanLights searches; it is
     * compared squared, as 2304.
     */
    private static final int SCAN_RADIUS = 48;
    /**
     * 256 x 3 = 768, which is larger than MAX_CONTENDERS, so the 384 cap is the limit that
     * actually applies.
     */
    private static final int CONTENDER_FACTOR = 3;
    /**
     * Weight multiplier for contenders whose line to the viewer is blocked. They are demoted
     * rather than removed, so a strong blocked light can still outrank a weak visible one.
     */
    private static final double OCCLUDED_WEIGHT = 0.15;
    /**
     * Spacing in blocks between the samples reaches() takes along a light-to-viewer line.
     */
    private static final double LINE_STEP = 0.5;
    /**
     * View distance that farDepth turns into a depth value, uploaded as "FarDepth".
     */
    private static final float CELESTIAL_CUTOFF = 2048.0f;
    /**
     * Entities more than 40 blocks from the camera (1600 squared) add no carried lights.
     */
    private static final double CARRIED_RADIUS = 40.0;

    /**
     * Copy of the framebuffer colour, taken at the composite stage and mipmapped. The value -1
     * means it has not been allocated yet.
     */
    private static int copiedColorTexture = -1;
    /**
     * Depth copy taken together with the colour copy. It is always bound on FRONT_DEPTH_UNIT, and
     * is also bound to sampler 1 when no opaque depth was captured this frame.
     */
    private static int copiedDepthTexture = -1;
    // Opaque-surface depth, captured at AFTER_BLOCK_ENTITIES.
    private static int opaqueDepthTexture = -1;
    /**
     * Texture unit for the full depth copy, sampled as "FrontDepth". It is bound through
     * GlStateManager because only shader slots 0 to 3 are set through RenderSystem here.
     */
    private static final int FRONT_DEPTH_UNIT = 11;
    /**
     * Set by captureOpaqueDepth. Cleared once the composite has chosen its depth source, and
     * cleared on reallocation, so an opaque depth from an earlier frame or an earlier size is
     * never used.
     */
    private static boolean opaqueDepthValid;
    /**
     * RGBA32F texture of MAX_LIGHTS x DATA_ROWS. It is created once and refilled by uploadData on
     * every composite.
     */
    private static int lightDataTexture = -1;
    /**
     * Size the screen-copy textures were allocated at. ensureTextures compares it with the main
     * framebuffer to decide whether to reallocate.
     */
    private static int textureWidth;
    private static int textureHeight;
    /**
     * Number of mip levels of the colour copy, 1 + floor(log2(max(width, height))). It is also
     * uploaded as "MipLevels".
     */
    private static int mipLevels = 1;
    // DATA_ROWS rows of MAX_LIGHTS RGBA float texels.
    private static final FloatBuffer LIGHT_BUFFER = BufferUtils.createFloatBuffer(DATA_ROWS * MAX_LIGHTS * 4);

    /**
     * Positions are world coordinates. Weight is only a ranking score, intensity / (1 + squared
     * distance to the viewer). fromBlock tells scanned blocks from carried items, and that
     * difference reaches the shader as the sign of the radius.
     */
    private record PointLight(double x, double y, double z, float red, float green, float blue, float radius, float intensity, double weight, boolean fromBlock) {}
    /**
     * Lights picked by the last scan. They persist across frames until the next scan or until
     * lighting turns off.
     */
    private static final List<PointLight> LIGHTS = new ArrayList<>();
    /**
     * Emissive items held or dropped near the camera, rebuilt on every composite.
     */
    private static final List<PointLight> CARRIED = new ArrayList<>();
    /**
     * The merge of LIGHTS and CARRIED, sorted and capped. Only this list is uploaded.
     */
    private static final List<PointLight> FRAME_LIGHTS = new ArrayList<>();
    /**
     * Scratch list for scanLights. It is cleared before and after each scan.
     */
    private static final List<PointLight> CANDIDATES = new ArrayList<>();

    /**
     * offset is the unnormalised vector from the observer to the body. weight is its irradiance.
     * coneTangent sets the angular size used for soft shadows.
     */
    private record StarLight(Vec3 offset, Vector3f color, float weight, float coneTangent) {}
    /**
     * Rebuilt by collectStars on every composite. Holds emissive bodies, galaxies, or a single
     * fallback world sun, sorted by weight in descending order.
     */
    private static final List<StarLight> STARS = new ArrayList<>();
    /**
     * With the viewer standing still, a rescan happens every eight active ticks.
     */
    private static final int SCAN_INTERVAL_TICKS = 8;
    /**
     * A squared block distance, so the viewer has moved far enough once it has travelled 4 blocks.
     */
    private static final double RESCAN_DISTANCE_SQR = 16.0;
    /**
     * Movement only triggers a scan once the cooldown has fallen to this value or below. As a
     * result, scans triggered by movement come at least four ticks apart.
     */
    private static final int MIN_RESCAN_TICKS = 4;

    /**
     * Decremented on each active tick and reset to SCAN_INTERVAL_TICKS by a scan. It starts at 0,
     * so the first active tick scans.
     */
    private static int scanCooldown;
    // Forces a rescan on the next client tick.
    private static volatile boolean lightsDirty = true;
    /**
     * Viewer block at the last scan. While it is null, any position counts as far enough.
     */
    private static BlockPos lastScanOrigin;

    /**
     * Upper limit on a star's cone tangent, so even a large, close star keeps narrow penumbrae.
     */
    private static final float MAX_CONE_TANGENT = 0.04f;
    // Galaxies are dimmed relative to stars and may subtend a wider cone.
    private static final double GALAXY_MAX_SINE = 0.25;
    /**
     * Multiplies a galaxy's irradiance so that galaxies rank and shine far below stars.
     */
    private static final float GALAXY_RADIANCE_SCALE = 0.004f;
    private static final float GALAXY_CONE_TANGENT = 0.12f;

    /**
     * A sphere given by its offset from the observer and its radius. It is uploaded unrotated, in
     * world axes, in row 4.
     */
    private record Occluder(Vec3 offset, float radius) {}
    private static final List<Occluder> ECLIPSE = new ArrayList<>();

    /**
     * Set only by collectWorldSun, which runs when no star or galaxy was collected. collectStars
     * resets it to null every composite, and the same composite reads it for the world-light
     * uniforms.
     */
    private static WorldSunLight worldSun;

    private SpaceLightingRenderer() {
    }

    /**
     * A null level is never space. A level counts as space when its dimension type fails the
     * f_223549_ check, or when the planet manager lists at least one planet for its dimension id.
     * The result picks ambient, base light, delight and world-sun uniforms, not whether lighting
     * runs.
     */
    public static boolean isSpaceDimension(ClientLevel level) {
        if (level == null) {
            return false;
        }
        if (!level.m_6042_().f_223549_()) {
            return true;
        }

        ResourceLocation dimension = level.m_46472_().m_135782_();
        List<WorldPlanet> planets = PlanetManager.CLIENT_WORLD_PLANETS.get(dimension);
        return planets != null && !planets.isEmpty();
    }

    /**
     * Decides whether lighting may run at all, separately from isSpaceDimension. The decision
     * rests entirely on PlanetManager.usesCustomLighting for the dimension id.
     */
    public static boolean lightingAllowed(ClientLevel level) {
        if (level == null) {
            return false;
        }

        // The planet registry decides which dimensions get custom lighting.
        return PlanetManager.usesCustomLighting(level.m_46472_().m_135782_());
    }

    /**
     * All four conditions must hold: the config switch is on, no shader pack is detected, a level
     * is loaded and the dimension is allowed. Every tick handler and stage handler evaluates this
     * again on its own.
     */
    private static boolean active(Minecraft minecraft) {
        return SpaceConfig.spaceLightingEnabled
                && !ShaderPackDetector.isShaderPackActive()
                && minecraft.f_91073_ != null
                && lightingAllowed(minecraft.f_91073_);
    }

    public static boolean isLightingActive() {
        return active(Minecraft.m_91087_());
    }

    /**
     * Shader debug mode. It is kept within 0..4 and uploaded as a float on every composite.
     */
    private static int debugView;

    public static int debugView() {
        return debugView;
    }

    /**
     * Clamps to 0..4; for example 7 becomes 4 and -2 becomes 0.
     */
    public static void setDebugView(int mode) {
        debugView = Math.max(0, Math.min(4, mode));
    }

    /**
     * The next active END tick will rescan no matter what the cooldown is or how far the viewer
     * has moved.
     */
    public static void markLightsDirty() {
        lightsDirty = true;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the work happens once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // While lighting is off, the collected lights are dropped and the caster mesh and voxel
        // volumes are discarded. Nothing is decremented in that state, so the cooldown is frozen.
        if (!active(minecraft)) {
            LIGHTS.clear();
            StarlightCasterMesh.discard();
            // Release per-frame state and the voxel volumes while lighting is off.
            CARRIED.clear();
            FRAME_LIGHTS.clear();
            VoxelShadowVolume.discard();
            VoxelDistanceField.discard();
            VoxelMaterialVolume.discard();
            VoxelRadianceField.discard();
            return;
        }

        // Follow the camera entity, falling back to the player.
        Entity viewer = minecraft.m_91288_() != null ? minecraft.m_91288_() : minecraft.f_91074_;
        if (viewer == null) {
            return;
        }

        // The volumes advance on every active tick, before the scan logic decides whether a rescan
        // is due.
        VoxelShadowVolume.tick(minecraft.f_91073_, viewer.m_20183_());
        VoxelDistanceField.tick();
        VoxelRadianceField.tick();
        // The caster mesh only advances while terrain shadows are enabled in the config.
        if (SpaceConfig.spaceLightingTerrainShadows) {
            StarlightCasterMesh.tick(minecraft.f_91073_, viewer.m_20183_());
        }

        BlockPos origin = viewer.m_20183_();
        // The countdown runs before the checks. After a scan resets it to 8, it becomes due again
        // on the eighth following tick.
        --scanCooldown;
        // Rescan on the interval, after enough movement, or when marked dirty.
        boolean due = scanCooldown <= 0;
        // m_123331_ is compared against RESCAN_DISTANCE_SQR, so a move of four blocks or more
        // counts as far enough.
        boolean farEnough = lastScanOrigin == null || lastScanOrigin.m_123331_(origin) >= RESCAN_DISTANCE_SQR;
        // Movement only brings the rescan forward once it is nearly due.
        boolean early = farEnough && scanCooldown <= MIN_RESCAN_TICKS;
        if (!due && !early && !lightsDirty) {
            return;
        }

        // State is reset before scanning, so a scan that throws is not retried on every tick.
        scanCooldown = SCAN_INTERVAL_TICKS;
        lightsDirty = false;
        lastScanOrigin = origin;
        scanLights(minecraft.f_91073_, origin);
    }

    /**
     * Enumerates the 16x16x16 sections that overlap the scan cube, reading each loaded chunk
     * column at most once. It skips sections whose nearest block is out of range or whose palette
     * holds no emitter, then visits every block inside the sphere. Emitters become candidates with
     * a colour, intensity, radius and weight. An over-full set is ranked and thinned to
     * MAX_LIGHTS; the result replaces LIGHTS and is sent to the radiance field.
     */
    private static void scanLights(ClientLevel level, BlockPos origin) {
        CANDIDATES.clear();
        LIGHTS.clear();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int radiusSquared = SCAN_RADIUS * SCAN_RADIUS;
        int minY = level.m_141937_();
        int maxY = level.m_151558_();
        // An arithmetic shift floors negative values too: block x = -1 gives section -1, which
        // covers blocks -16 to -1.
        int lowSectionX = (origin.m_123341_() - SCAN_RADIUS) >> 4;
        int highSectionX = (origin.m_123341_() + SCAN_RADIUS) >> 4;
        int lowSectionZ = (origin.m_123343_() - SCAN_RADIUS) >> 4;
        int highSectionZ = (origin.m_123343_() + SCAN_RADIUS) >> 4;
        // The vertical range is clamped to the level's height limits before shifting. maxY is
        // exclusive, so maxY - 1 is the highest block.
        int lowSectionY = Math.max(minY, origin.m_123342_() - SCAN_RADIUS) >> 4;
        int highSectionY = Math.min(maxY - 1, origin.m_123342_() + SCAN_RADIUS) >> 4;

        // Walk the sections in range, skipping any whose palette holds no
        // light emitter.
        for (int sectionX = lowSectionX; sectionX <= highSectionX; ++sectionX) {
            for (int sectionZ = lowSectionZ; sectionZ <= highSectionZ; ++sectionZ) {
                // The chunk is fetched lazily, once per column, and only when one of its sections
                // passes the distance test.
                ChunkAccess chunk = null;
                LevelChunkSection[] sections = null;
                for (int sectionY = lowSectionY; sectionY <= highSectionY; ++sectionY) {
                    int baseX = sectionX << 4;
                    int baseY = sectionY << 4;
                    int baseZ = sectionZ << 4;
                    // Skips the whole section when even its nearest block is beyond SCAN_RADIUS.
                    if (boxDistanceSquared(origin, baseX, baseY, baseZ) > radiusSquared) {
                        continue;
                    }
                    if (chunk == null) {
                        // If the lookup returns null, no section of this column can be read, so
                        // the loop breaks out to the next column.
                        chunk = level.m_6522_(sectionX, sectionZ, ChunkStatus.f_62326_, false);
                        if (chunk == null) {
                            break;
                        }
                        sections = chunk.m_7103_();
                    }
                    // Converts the section Y to an array index; indices outside the array are
                    // skipped.
                    int sectionIndex = chunk.m_151566_(sectionY);
                    if (sectionIndex < 0 || sectionIndex >= sections.length) {
                        continue;
                    }
                    LevelChunkSection section = sections[sectionIndex];
                    // Drops null sections, sections that pass m_188008_, and sections whose
                    // palette never matches EMITS_LIGHT. Only the remaining sections pay for the
                    // per-block loop.
                    if (section == null || section.m_188008_() || !section.m_63002_(EMITS_LIGHT)) {
                        continue;
                    }

                    for (int y = 0; y < 16; ++y) {
                        int worldY = baseY + y;
                        // Bounds are checked per block because a section at the clamped edge can
                        // extend beyond the level's height range.
                        if (worldY < minY || worldY >= maxY) {
                            continue;
                        }
                        int dy = worldY - origin.m_123342_();
                        for (int z = 0; z < 16; ++z) {
                            int worldZ = baseZ + z;
                            int dz = worldZ - origin.m_123343_();
                            for (int x = 0; x < 16; ++x) {
                                int worldX = baseX + x;
                                int dx = worldX - origin.m_123341_();
                                // Per-block sphere test against 48 x 48 = 2304. For example dx =
                                // 40, dy = 20, dz = 10 gives 1600 + 400 + 100 = 2100, so the block
                                // is kept.
                                int distanceSquared = dx * dx + dy * dy + dz * dz;
                                if (distanceSquared > radiusSquared) {
                                    continue;
                                }

                                BlockState state = section.m_62982_(x, y, z);
                                if (state.m_60795_()) {
                                    continue;
                                }
                                cursor.m_122178_(worldX, worldY, worldZ);
                                // Emission is asked for with the level and position, so it can be
                                // zero even in a section the state-only palette check passed.
                                int emission = state.getLightEmission(level, cursor);
                                if (emission <= 0) {
                                    continue;
                                }

                                int rgb = SpaceLightColors.colorFor(state, level, cursor);
                                // Intensity grows with the square of emission: level 15 gives 1.0
                                // x strength, level 7 gives about 0.218 x strength. The radius is
                                // 3 + 1.55 x emission, which is 26.25 blocks at level 15. At
                                // squared distance 100, an intensity of 1 gets a weight of about
                                // 0.0099.
                                float normalized = emission / 15.0f;
                                float intensity = normalized * normalized * SpaceConfig.spaceLightingLightStrength;
                                CANDIDATES.add(new PointLight(
                                        worldX + 0.5, worldY + 0.5, worldZ + 0.5,
                                        ((rgb >> 16) & 0xFF) / 255.0f,
                                        ((rgb >> 8) & 0xFF) / 255.0f,
                                        (rgb & 0xFF) / 255.0f,
                                        3.0f + emission * 1.55f,
                                        intensity,
                                        intensity / (1.0 + distanceSquared), true));
                            }
                        }
                    }
                }
            }
        }

        // Only an over-full set gets occlusion tests. For example, with 1000 candidates the
        // strongest 384 are tested, blocked ones keep 15% of their weight, everything beyond 384
        // is dropped, and the top 256 after re-sorting are kept. Sets of up to 256 are kept whole,
        // without testing or sorting.
        if (CANDIDATES.size() > MAX_LIGHTS) {
            CANDIDATES.sort(Comparator.comparingDouble(PointLight::weight).reversed());
            int contenders = Math.min(CANDIDATES.size(), Math.min(MAX_CONTENDERS, MAX_LIGHTS * CONTENDER_FACTOR));
            for (int i = 0; i < contenders; ++i) {
                PointLight light = CANDIDATES.get(i);
                if (!reaches(level, cursor, light, origin)) {
                    // Records are immutable, so slot i receives a copy with the reduced weight.
                    CANDIDATES.set(i, new PointLight(light.x(), light.y(), light.z(),
                            light.red(), light.green(), light.blue(), light.radius(),
                            light.intensity(), light.weight() * OCCLUDED_WEIGHT, light.fromBlock()));
                }
            }
            // Trimming has to come after the test loop, which indexes slots below contenders.
            CANDIDATES.subList(contenders, CANDIDATES.size()).clear();
            // Sorting again lets demoted lights fall below unblocked ones before the cut to
            // MAX_LIGHTS.
            CANDIDATES.sort(Comparator.comparingDouble(PointLight::weight).reversed());
            LIGHTS.addAll(CANDIDATES.subList(0, Math.min(MAX_LIGHTS, CANDIDATES.size())));
        } else {
            LIGHTS.addAll(CANDIDATES);
        }

        CANDIDATES.clear();

        // Hand the selected lights to the radiance field.
        List<VoxelRadianceField.Emitter> emitters = new ArrayList<>(LIGHTS.size());
        for (PointLight light : LIGHTS) {
            emitters.add(new VoxelRadianceField.Emitter(
                    light.x(), light.y(), light.z(), light.red(), light.green(), light.blue(),
                    light.radius(), light.intensity()));
        }
        VoxelRadianceField.setEmitters(emitters);
    }

    /**
     * Palette filter that uses the state-only m_60791_ value. A section where it matches no state
     * is skipped whole.
     */
    private static final Predicate<BlockState> EMITS_LIGHT = state -> state.m_60791_() > 0;

    /**
     * For each axis, the distance from origin to the section's block span [base, base + 15], which
     * is zero when origin lies inside that span. For example, origin x = 5 with baseX = 32 gives
     * 27, and with baseX = 0 gives 0.
     */
    private static int boxDistanceSquared(BlockPos origin, int baseX, int baseY, int baseZ) {
        int dx = Math.max(0, Math.max(baseX - origin.m_123341_(), origin.m_123341_() - (baseX + 15)));
        int dy = Math.max(0, Math.max(baseY - origin.m_123342_(), origin.m_123342_() - (baseY + 15)));
        int dz = Math.max(0, Math.max(baseZ - origin.m_123343_(), origin.m_123343_() - (baseZ + 15)));
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Walks from the light's centre to the centre of the viewer's block in steps of about half a
     * block. Each distinct block it crosses is tested, except the viewer's own. The first block
     * that passes m_60815_ makes the light count as blocked. The endpoint samples i = 0 and i =
     * steps are never taken. The shared cursor is overwritten.
     */
    private static boolean reaches(ClientLevel level, BlockPos.MutableBlockPos cursor,
                                   PointLight light, BlockPos viewer) {
        double targetX = viewer.m_123341_() + 0.5;
        double targetY = viewer.m_123342_() + 0.5;
        double targetZ = viewer.m_123343_() + 0.5;
        double dx = targetX - light.x();
        double dy = targetY - light.y();
        double dz = targetZ - light.z();
        double span = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Because this returns below 1.5, steps is at least 3 from here on, so the divisions below
        // never divide by zero.
        if (span < 1.5) {
            // Too close for a wall to sit between them.
            return true;
        }

        // For example, a span of 10 gives 20 steps of 0.5; samples 1 to 19 are tested.
        int steps = (int) (span / LINE_STEP);
        double stepX = dx / steps;
        double stepY = dy / steps;
        double stepZ = dz / steps;
        int lastX = Integer.MIN_VALUE;
        int lastY = Integer.MIN_VALUE;
        int lastZ = Integer.MIN_VALUE;
        for (int i = 1; i < steps; ++i) {
            // Floor, not truncation, so negative coordinates map to the right block.
            int bx = Mth.m_14107_(light.x() + stepX * i);
            int by = Mth.m_14107_(light.y() + stepY * i);
            int bz = Mth.m_14107_(light.z() + stepZ * i);
            // Only consecutive repeats are skipped, so a block the line re-enters later is tested
            // again.
            if (bx == lastX && by == lastY && bz == lastZ) {
                continue;
            }

            lastX = bx;
            lastY = by;
            lastZ = bz;
            // The viewer's own block is ignored, so standing in a block that passes the check does
            // not block every light.
            if (bx == viewer.m_123341_() && by == viewer.m_123342_() && bz == viewer.m_123343_()) {
                continue;
            }

            cursor.m_122178_(bx, by, bz);
            if (level.m_8055_(cursor).m_60815_()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Divides the colour by its Rec. 709 luminance, with the luminance floored at 0.35. White has
     * luminance 1, so its gain is 1. Pure blue has luminance 0.0722, which is raised to 0.35,
     * giving a gain of about 2.857, so dark colours are brightened by at most that factor.
     */
    private static float luminanceGain(float red, float green, float blue) {
        float luminance = 0.2126f * red + 0.7152f * green + 0.0722f * blue;
        return 1.0f / Math.max(luminance, 0.35f);
    }

    /**
     * Visits every entity at its interpolated position within 40 blocks of the camera. Dropped
     * items emit 0.22 above their position. Living entities emit at 72% of their height, once for
     * each hand's stack. The list is only sorted when it is over MAX_LIGHTS; buildFrameLights
     * sorts the merge either way.
     */
    private static void collectCarriedLights(ClientLevel level, Vec3 cameraPosition, float partialTick) {
        CARRIED.clear();
        double maxDistanceSquared = CARRIED_RADIUS * CARRIED_RADIUS;
        for (Entity entity : level.m_104735_()) {
            Vec3 position = entity.m_20318_(partialTick);
            if (position.m_82557_(cameraPosition) > maxDistanceSquared) {
                continue;
            }
            if (entity instanceof ItemEntity dropped) {
                addCarriedLight(dropped.m_32055_(), position.m_82520_(0.0, 0.22, 0.0), cameraPosition);
            } else if (entity instanceof LivingEntity holder) {
                Vec3 hand = position.m_82520_(0.0, holder.m_20206_() * 0.72, 0.0);
                addCarriedLight(holder.m_21205_(), hand, cameraPosition);
                addCarriedLight(holder.m_21206_(), hand, cameraPosition);
            }
        }
        if (CARRIED.size() > MAX_LIGHTS) {
            CARRIED.sort(Comparator.comparingDouble(PointLight::weight).reversed());
            CARRIED.subList(MAX_LIGHTS, CARRIED.size()).clear();
        }
    }

    /**
     * Only non-empty block items whose block's default state emits light count, and the state-only
     * emission and colour lookup are used. Compared with the same block placed, intensity is
     * scaled by 0.55 and the radius is 2.5 + 1.2 x emission: a level-15 item gives radius 20.5
     * instead of 26.25. fromBlock is false, so the radius is uploaded as negative.
     */
    private static void addCarriedLight(ItemStack stack, Vec3 position, Vec3 cameraPosition) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof BlockItem blockItem)) {
            return;
        }

        BlockState state = blockItem.m_40614_().m_49966_();
        int emission = state.m_60791_();
        if (emission <= 0) {
            return;
        }

        int rgb = SpaceLightColors.colorFor(state);
        float normalized = emission / 15.0f;
        float intensity = normalized * normalized * SpaceConfig.spaceLightingLightStrength * 0.55f;
        double distanceSquared = position.m_82557_(cameraPosition);
        CARRIED.add(new PointLight(
                position.f_82479_, position.f_82480_, position.f_82481_,
                ((rgb >> 16) & 0xFF) / 255.0f,
                ((rgb >> 8) & 0xFF) / 255.0f,
                (rgb & 0xFF) / 255.0f,
                2.5f + emission * 1.2f,
                intensity,
                intensity / (1.0 + distanceSquared),
                false));
    }

    /**
     * Merges the scanned and carried lights, sorts by weight in descending order and keeps the top
     * MAX_LIGHTS. Scanned weights were computed against the viewer block at the last scan; carried
     * weights use the camera in this frame.
     */
    private static void buildFrameLights() {
        FRAME_LIGHTS.clear();
        FRAME_LIGHTS.addAll(LIGHTS);
        FRAME_LIGHTS.addAll(CARRIED);
        FRAME_LIGHTS.sort(Comparator.comparingDouble(PointLight::weight).reversed());
        if (FRAME_LIGHTS.size() > MAX_LIGHTS) {
            FRAME_LIGHTS.subList(MAX_LIGHTS, FRAME_LIGHTS.size()).clear();
        }
    }

    /**
     * LOWEST priority, so this runs after other AFTER_SKY listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBeginWorldPass(RenderLevelStageEvent event) {
        // Start capturing the G-buffer once the sky is drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
            return;
        }

        // Without the deferred option nothing is captured, and bindSurfaceData later reports the
        // G-buffer as inactive.
        if (!SpaceConfig.spaceLightingDeferred) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (!active(minecraft)) {
            return;
        }

        DeferredGBuffer.begin();
    }

    // After block entities: capture the opaque depth and close the G-buffer.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEndSurfaceCapture(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }

        Minecraft opaque = Minecraft.m_91087_();
        if (active(opaque)) {
            // Queued surface geometry has to reach the depth buffer before it is copied.
            SurfaceDepthGeometry.flush(opaque);
            // Textures are ensured first so the opaque-depth target exists at the current size. A
            // reallocation clears opaqueDepthValid, and the capture then sets it again.
            ensureTextures(opaque);
            // Copies depth from the framebuffer bound for reading at this stage into
            // opaqueDepthTexture.
            captureOpaqueDepth();
        }

        if (!DeferredGBuffer.isBound()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Flush buffered geometry so it lands in the G-buffer.
        if (minecraft.m_91269_() != null) {
            minecraft.m_91269_().m_110104_().m_109911_();
        }
        DeferredGBuffer.end();
    }

    /**
     * Receives every stage. The profiler times all of them, early returns included, and stops in
     * finally so that timing also ends when an exception is thrown.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        long profiled = ClientRenderProfiler.start();
        try {
            onRenderLevelStageTimed(event);
        } finally {
            ClientRenderProfiler.stop("space lighting", profiled);
        }
    }

    /**
     * The order of steps matters. Stars must be collected before the star shadow pass and the
     * upload. Carried lights must be collected before the merge. The frame copy must exist before
     * bloom and before its textures are bound. All uniforms must be set before the quad is drawn.
     */
    private static void onRenderLevelStageTimed(RenderLevelStageEvent event) {
        // The composite runs after particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (!active(minecraft)) {
            // Make sure no G-buffer capture is left bound.
            DeferredGBuffer.end();
            return;
        }

        DeferredGBuffer.isBound();
        DeferredGBuffer.end();

        ShaderInstance shader = ClientShaderRegistry.getSpaceLightingShader();
        // With no shader loaded, the frame is left untouched and no GL state is changed.
        if (shader == null) {
            return;
        }

        ensureTextures(minecraft);
        // Any of these ids can still be -1 when the framebuffer has zero size, because
        // ensureTextures returns early in that case.
        if (copiedColorTexture == -1 || copiedDepthTexture == -1 || lightDataTexture == -1) {
            return;
        }

        // Apply queued block edits before anything this frame reads the volume.
        VoxelShadowVolume.applyPendingEdits(minecraft.f_91073_);

        Camera camera = event.getCamera();
        // Copies of the event's matrices, so that invert() and later transforms do not change the
        // event's own matrices.
        Matrix4f viewMatrix = new Matrix4f(event.getPoseStack().m_85850_().m_252922_());
        Matrix4f projection = new Matrix4f(event.getProjectionMatrix());
        Matrix4f inverseProjection = new Matrix4f(projection).invert();
        collectStars(minecraft.f_91073_, camera);
        // The brightest entry (index 0 after sorting) directs the star shadow pass. With no
        // entries the pass is invalidated.
        if (!STARS.isEmpty()) {
            StarShadowPass.render(minecraft.f_91073_, camera, STARS.get(0).offset().m_82541_(), event.getPartialTick());
        } else {
            StarShadowPass.invalidate();
        }
        collectCarriedLights(minecraft.f_91073_, camera.m_90583_(), event.getPartialTick());
        buildFrameLights();
        // Colour and depth are copied after particles. Bloom and the shader read these copies
        // rather than the framebuffer the quad is drawn into.
        captureFrame();

        // Bloom is built from the frame copy.
        RadianceBloom.render(copiedColorTexture, textureWidth, textureHeight);

        uploadData(viewMatrix, camera.m_90583_(), projection);

        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderTexture(0, copiedColorTexture);
        // split records whether this frame captured opaque depth. If so, sampler 1 gets that
        // depth; otherwise it gets the full depth copy. Clearing the flag straight away means the
        // next frame needs a fresh capture.
        boolean split = opaqueDepthValid;
        RenderSystem.setShaderTexture(1, split ? opaqueDepthTexture : copiedDepthTexture);
        opaqueDepthValid = false;
        // The full depth copy is bound on unit 11, then unit 0 is made active again so that later
        // binds go to the expected unit.
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + FRONT_DEPTH_UNIT);
        GlStateManager._bindTexture(copiedDepthTexture);
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        RenderSystem.setShaderTexture(2, lightDataTexture);
        // Binding 0 leaves the bloom slot empty when no valid bloom texture exists.
        RenderSystem.setShaderTexture(3, RadianceBloom.isValid() ? RadianceBloom.texture() : 0);
        setMatrix(shader, "SceneProj", projection);
        setMatrix(shader, "SceneInvProj", inverseProjection);
        // With JOML's mColumnRow naming, each of these three triples is a row of the view
        // rotation, which is a camera axis expressed in world space.
        setVec3(shader, "ViewRight", viewMatrix.m00(), viewMatrix.m10(), viewMatrix.m20());
        setVec3(shader, "ViewUp", viewMatrix.m01(), viewMatrix.m11(), viewMatrix.m21());
        setVec3(shader, "ViewFwd", viewMatrix.m02(), viewMatrix.m12(), viewMatrix.m22());
        // Maps the view-space origin back through the inverse view. Because light positions are
        // camera-relative, this gives the translation held in the pose, or zero when the pose only
        // rotates.
        Vector3f viewOffset = new Matrix4f(viewMatrix).invert().transformPosition(new Vector3f(0, 0, 0));
        setVec3(shader, "ViewOffset", viewOffset.x(), viewOffset.y(), viewOffset.z());

        boolean space = isSpaceDimension(minecraft.f_91073_);
        float ambient = space ? SpaceConfig.spaceLightingAmbient : 0.0f;
        // The ambient is tinted towards blue; an ambient of 0.1 becomes (0.072, 0.082, 0.1).
        // Outside space it is zero.
        setVec3(shader, "SkyAmbient", ambient * 0.72f, ambient * 0.82f, ambient);
        setFloat(shader, "BaseLight", space ? 0.0f : SpaceConfig.spaceLightingWorldBlend);
        // worldSun is non-null only when collectStars fell back to it. Otherwise neutral white
        // colours and zero shadow depth are uploaded.
        if (!space && worldSun != null) {
            setVec3(shader, "WorldLightColor", worldSun.lightColor.x(), worldSun.lightColor.y(), worldSun.lightColor.z());
            setVec3(shader, "WorldAmbientColor", worldSun.ambientColor.x(), worldSun.ambientColor.y(), worldSun.ambientColor.z());
            setFloat(shader, "WorldShadowDepth", worldSun.shadowDepth * SpaceConfig.spaceLightingShadowStrength);
        } else {
            setVec3(shader, "WorldLightColor", 1.0f, 1.0f, 1.0f);
            setVec3(shader, "WorldAmbientColor", 1.0f, 1.0f, 1.0f);
            setFloat(shader, "WorldShadowDepth", 0.0f);
        }
        applyPlanetShine(shader, minecraft.f_91073_, camera, viewMatrix);
        setFloat(shader, "StarCount", Math.min(STARS.size(), MAX_STARS));
        setFloat(shader, "EclipseCount", Math.min(ECLIPSE.size(), MAX_ECLIPSE));
        // FrontDepth is pointed at unit 11 by hand because it is not one of the slots set through
        // setShaderTexture.
        if (shader.m_173348_("FrontDepth") != null) {
            shader.m_173348_("FrontDepth").m_142617_(FRONT_DEPTH_UNIT);
        }
        setFloat(shader, "FrontDepthActive", split ? 1.0f : 0.0f);
        // The grid bound here was built from this frame's lights in uploadData, which ran above.
        LightClusterGrid.bind(shader);
        setFloat(shader, "LightCount", Math.min(FRAME_LIGHTS.size(), MAX_LIGHTS));
        setFloat(shader, "ShadowStrength", SpaceConfig.spaceLightingShadowStrength);
        setFloat(shader, "ShadowRange", SpaceConfig.spaceLightingShadowRange);
        setFloat(shader, "Softness", SpaceConfig.spaceLightingSoftness);
        setFloat(shader, "Quality", SpaceConfig.spaceLightingQuality);
        setFloat(shader, "Exposure", SpaceConfig.spaceLightingExposure);
        setFloat(shader, "MaxDistance", SpaceConfig.spaceLightingRange);
        setFloat(shader, "FarDepth", farDepth(projection, CELESTIAL_CUTOFF));

        setFloat(shader, "AoStrength", SpaceConfig.spaceLightingAo);
        setFloat(shader, "AoRadius", SpaceConfig.spaceLightingAoRadius);
        setFloat(shader, "GiStrength", SpaceConfig.spaceLightingGi);
        setFloat(shader, "SpecularStrength", SpaceConfig.spaceLightingSpecular);
        setFloat(shader, "Volumetrics", SpaceConfig.spaceLightingVolumetrics);
        setFloat(shader, "MipLevels", mipLevels);
        setFloat(shader, "Delight", space ? SpaceConfig.spaceLightingDelight : 0.0f);
        // shadowCellSize returns 0, so "ShadowPixel" is always 0.
        setFloat(shader, "ShadowPixel", shadowCellSize());
        setFloat(shader, "BloomStrength", RadianceBloom.isValid() ? SpaceConfig.spaceLightingBloom : 0.0f);
        setVec2(shader, "ScreenSize", textureWidth, textureHeight);
        // Each binder points its sampler at its unit. When its data is not ready, it zeroes the
        // matching grid or active flag instead.
        bindVoxelVolume(shader, camera.m_90583_());
        bindDistanceField(shader, camera.m_90583_());
        bindRadianceField(shader, camera.m_90583_());
        bindStarShadowPass(shader);
        bindSurfaceData(shader, space);
        setFloat(shader, "DebugView", debugView);

        // Blending, depth testing, depth writes and culling are turned off so the quad overwrites
        // every pixel. Afterwards all four are switched back on and the default blend function is
        // set, whatever they were before.
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        // Draws one quad with corners at clip-space -1 and 1, which covers the whole viewport. It
        // uses the position-only vertex format f_85814_.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
        buffer.m_5483_(-1.0D, -1.0D, 0.0D).m_5752_();
        buffer.m_5483_(1.0D, -1.0D, 0.0D).m_5752_();
        buffer.m_5483_(1.0D, 1.0D, 0.0D).m_5752_();
        buffer.m_5483_(-1.0D, 1.0D, 0.0D).m_5752_();
        tesselator.m_85914_();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Keeps non-emissive, non-removed bodies whose radius the observer is not within (radius x
     * 1.02). They are ordered by apparent size, radius / distance, and the four largest are kept.
     * For example, radius 10 at distance 100 (0.1) comes before radius 50 at distance 1000 (0.05).
     */
    private static void collectEclipseBodies(WorldPlanetRenderer.SkyView view, double time) {
        ECLIPSE.clear();
        if (view == null || view.drawn.isEmpty()) {
            return;
        }
        Vec3 observer = view.viewpoint;

        List<Occluder> found = new ArrayList<>();
        for (WorldPlanet planet : view.drawn) {
            if (planet.emissive || planet.bodyState == WorldPlanet.BodyState.REMOVED) {
                continue;
            }
            Vec3 offset = view.positionOf(planet, time).m_82546_(observer);
            double distance = offset.m_82553_();
            // The radius is half the shadow diameter, floored at 0.001, so a body of zero size
            // still gets a non-zero sphere.
            float radius = (float) Math.max(0.001, planet.getShadowDiameter() * 0.5);
            // Skip bodies the observer is inside.
            if (distance <= radius * 1.02) {
                continue;
            }
            found.add(new Occluder(offset, radius));
        }
        // Largest apparent disc first.
        found.sort((a, b) -> Double.compare(b.radius() / Math.max(0.001, b.offset().m_82553_()),
                a.radius() / Math.max(0.001, a.offset().m_82553_())));
        for (int i = 0; i < Math.min(found.size(), MAX_ECLIPSE); ++i) {
            ECLIPSE.add(found.get(i));
        }
    }

    /**
     * Turns the emissive bodies of the sky view into stars, takes eclipse bodies from the same
     * view and appends galaxies. Only if all of that is empty does it fall back to the world sun.
     * The result is then sorted by weight and cut to MAX_STARS. When any star or galaxy is found,
     * worldSun stays null.
     */
    private static void collectStars(ClientLevel level, Camera camera) {
        STARS.clear();
        worldSun = null;
        ResourceLocation starDimension = level.m_46472_().m_135782_();
        Vec3 cameraPosition = camera.m_90583_();
        // Game time plus the fractional value from m_91296_, so body positions move smoothly
        // between ticks.
        double time = level.m_46467_() + Minecraft.m_91087_().m_91296_();
        // Stars and eclipse bodies are taken from the same sky view.
        WorldPlanetRenderer.SkyView view = WorldPlanetRenderer.skyView(starDimension, cameraPosition, time);
        Vec3 observer = view.viewpoint;
        for (WorldPlanet planet : view.drawn) {
            if (!planet.emissive || planet.bodyState == WorldPlanet.BodyState.REMOVED) {
                continue;
            }

            Vec3 position = view.positionOf(planet, time);
            Vec3 offset = position.m_82546_(observer);
            // The squared length is floored at 0.0001, so the distance is at least 0.01.
            double distance = Math.sqrt(Math.max(0.0001, offset.m_82556_()));

            float radius = Math.max(0.001f, planet.getShadowDiameter() * 0.5f);
            float kelvin = StellarRadiometry.temperatureFor(planet.glowColor);
            Vector3f colour = StellarRadiometry.blackbodyLinear(kelvin);
            // Sine of the body's angular radius, capped at 0.999. Radius 5 at distance 100 gives
            // 0.05, and tan(asin(0.05)) of about 0.05006 is then cut to MAX_CONE_TANGENT, 0.04.
            // The cone never goes below 0.01.
            double sine = Math.min(0.999, radius / Math.max(distance, 0.001));
            // glowRadius scales the weight, with a floor of 0.25.
            float weight = StellarRadiometry.irradiance(kelvin, (float) sine)
                    * Math.max(0.25f, planet.glowRadius);
            // Drops non-finite or negligible weights so they cannot distort the total used in
            // uploadData.
            if (!Float.isFinite(weight) || weight <= 1.0e-12f) {
                continue;
            }
            float coneTangent = (float) Math.min(MAX_CONE_TANGENT, Math.tan(Math.asin(sine)));
            STARS.add(new StarLight(offset, colour, weight, Math.max(0.01f, coneTangent)));
        }
        collectEclipseBodies(view, time);
        collectGalaxies(starDimension, cameraPosition);
        if (STARS.isEmpty()) {
            collectWorldSun(level, camera);
            return;
        }
        STARS.sort(Comparator.<StarLight>comparingDouble(star -> star.weight()).reversed());
        // STARS is already sorted in descending order, so removing from the end discards the
        // weakest.
        while (STARS.size() > MAX_STARS) {
            STARS.remove(STARS.size() - 1);
        }
    }

    /**
     * Uses the first universe whose dimension matches; with none, no galaxies are added. For each
     * galaxy of that universe, sine = size / distance, capped at 0.25. The weight is the
     * irradiance times brightness times 0.004. For example, size 1000 at distance 10000 gives 0.1,
     * and tan(asin(0.1)) of about 0.1005 stays under the 0.12 cap.
     */
    private static void collectGalaxies(ResourceLocation dimension, Vec3 cameraPosition) {
        UniverseDefinition universe = null;
        for (UniverseDefinition candidate : CosmicManager.CLIENT_UNIVERSES.values()) {
            if (candidate.dimension.equals(dimension)) {
                universe = candidate;
                break;
            }
        }
        if (universe == null) {
            return;
        }

        for (GalaxyDefinition galaxy : CosmicManager.CLIENT_GALAXIES.values()) {
            if (!galaxy.universe.equals(universe.id)) {
                continue;
            }
            Vec3 offset = galaxy.position.m_82546_(cameraPosition);
            double distance = Math.sqrt(Math.max(0.0001, offset.m_82556_()));
            double sine = Math.min(GALAXY_MAX_SINE, Math.max(0.0f, galaxy.size) / Math.max(distance, 0.001));
            // Written as a negation so that NaN is rejected along with zero.
            if (!(sine > 0.0)) {
                continue;
            }
            float kelvin = StellarRadiometry.temperatureFor(galaxy.coreColor);
            Vector3f colour = StellarRadiometry.blackbodyLinear(kelvin);
            float weight = StellarRadiometry.irradiance(kelvin, (float) sine)
                    * Math.max(0.0f, galaxy.brightness) * GALAXY_RADIANCE_SCALE;
            if (!Float.isFinite(weight) || weight <= 1.0e-12f) {
                continue;
            }
            float coneTangent = (float) Math.min(GALAXY_CONE_TANGENT, Math.tan(Math.asin(sine)));
            STARS.add(new StarLight(offset, colour, weight, Math.max(0.01f, coneTangent)));
        }
    }

    /**
     * Runs only when the dimension type passes the f_223549_ check. worldSun is stored even when
     * its shadow depth is negligible, so its colours still reach the shader; only a shadow depth
     * above 0.001 adds it as a star.
     */
    private static void collectWorldSun(ClientLevel level, Camera camera) {
        if (!level.m_6042_().f_223549_()) {
            return;
        }

        float partialTick = Minecraft.m_91087_().m_91296_();
        WorldSunLight sun = WorldSunLight.of(level, camera, partialTick);
        worldSun = sun;
        if (sun.shadowDepth <= 0.001f) {
            return;
        }

        float kelvin = StellarRadiometry.SOLAR_KELVIN;
        // Using the same reference irradiance as uploadData means a lone world sun gives a total
        // equal to the reference in the gain calculation.
        float weight = StellarRadiometry.referenceIrradiance(kelvin, SpaceConfig.spaceLightingReferenceAngle);
        // Placed at the offset WorldSunLight gives for 4096, and given a copy of its light colour
        // so later changes to the sun do not alter the entry.
        STARS.add(new StarLight(sun.offset(4096.0), new Vector3f(sun.lightColor),
                weight, Math.max(0.01f, sun.coneTangent)));
    }

    // Light reflected from the non-emissive planet that covers the most sky.
    private static void applyPlanetShine(ShaderInstance shader, ClientLevel level,
                                         Camera camera, Matrix4f viewMatrix) {
        // Both uniforms are reset first, so every early return leaves no bounce light. Coverage is
        // min(0.6, 0.5 x r² / d²): for example r = 50 and d = 200 give 0.03125. The body with the
        // highest coverage wins.
        setVec3(shader, "BounceColor", 0.0f, 0.0f, 0.0f);
        setVec3(shader, "BounceDir", 0.0f, -1.0f, 0.0f);
        List<WorldPlanet> planets = PlanetManager.CLIENT_WORLD_PLANETS.get(level.m_46472_().m_135782_());
        if (planets == null || planets.isEmpty() || SpaceConfig.spaceLightingBounce <= 0.0f) {
            return;
        }

        Vec3 cameraPosition = camera.m_90583_();
        // Planet positions here use whole game ticks and the planet manager's list, not the sky
        // view used for stars.
        double time = level.m_46467_();
        WorldPlanet best = null;
        Vec3 bestOffset = null;
        double bestCoverage = 0.0;
        for (WorldPlanet planet : planets) {
            if (planet.emissive || planet.bodyState == WorldPlanet.BodyState.REMOVED) {
                continue;
            }
            Vec3 offset = planet.getDynamicPositionFromGameTime(time, planets).m_82546_(cameraPosition);
            double distance = Math.max(0.001, offset.m_82553_());
            double radius = Math.max(0.001, planet.getShadowDiameter() * 0.5);
            double coverage = Math.min(0.6, radius * radius / (distance * distance) * 0.5);
            if (coverage > bestCoverage) {
                bestCoverage = coverage;
                best = planet;
                bestOffset = offset;
            }
        }
        // A best coverage of 1.0e-4 or less is treated as no planet.
        if (best == null || bestCoverage <= 1.0e-4) {
            return;
        }

        // Atmosphere colour when it has one, glow colour otherwise.
        int argb = best.atmosphereColor != 0 ? best.atmosphereColor : best.glowColor;
        float red = ((argb >> 16) & 0xFF) / 255.0f;
        float green = ((argb >> 8) & 0xFF) / 255.0f;
        float blue = (argb & 0xFF) / 255.0f;
        if (red + green + blue < 0.05f) {
            // Near-black colours fall back to a neutral grey-blue.
            red = 0.55f;
            green = 0.58f;
            blue = 0.65f;
        }

        // Dimmer when no star is lighting the scene.
        float energy = (float) bestCoverage * SpaceConfig.spaceLightingBounce
                * (STARS.isEmpty() ? 0.35f : 1.0f);

        Vector3f direction = new Vector3f((float) bestOffset.f_82479_, (float) bestOffset.f_82480_, (float) bestOffset.f_82481_);
        if (direction.lengthSquared() <= 1.0e-10f) {
            return;
        }
        direction.normalize();
        // The world-space direction is rotated into view space to match the other view-space data.
        viewMatrix.transformDirection(direction);
        direction.normalize();
        setVec3(shader, "BounceColor", red * energy, green * energy, blue * energy);
        setVec3(shader, "BounceDir", direction.x(), direction.y(), direction.z());
    }

    /**
     * Projects a point this far down the view's -Z axis, divides by w and maps NDC z from [-1, 1]
     * to [0, 1]. A w near zero or a non-finite depth returns 1, and the result is clamped to [0,
     * 1]. Distances below 1 are raised to 1.
     */
    private static float farDepth(Matrix4f projection, float distance) {
        Vector4f clip = projection.transform(new Vector4f(0.0f, 0.0f, -Math.max(distance, 1.0f), 1.0f));
        if (clip.w() <= 1.0e-6f) {
            return 1.0f;
        }

        float depth = (clip.z() / clip.w()) * 0.5f + 0.5f;
        if (!Float.isFinite(depth)) {
            return 1.0f;
        }
        return Math.min(1.0f, Math.max(0.0f, depth));
    }

    /**
     * View-space positions and radii of the uploaded lights, kept for the cluster build. Only the
     * first count entries are current; later slots keep values from earlier frames, and build is
     * passed count.
     */
    private static final float[] CLUSTER_X = new float[MAX_LIGHTS];
    private static final float[] CLUSTER_Y = new float[MAX_LIGHTS];
    private static final float[] CLUSTER_Z = new float[MAX_LIGHTS];
    private static final float[] CLUSTER_R = new float[MAX_LIGHTS];

    /**
     * Writes five rows of MAX_LIGHTS texels in a fixed order, padding each row to full width so
     * the rows land at the right offsets. It then builds the light clusters and uploads the whole
     * 256x5 texture. Exactly 5120 floats must be put before the flip.
     */
    private static void uploadData(Matrix4f viewMatrix, Vec3 cameraPosition, Matrix4f projection) {
        LIGHT_BUFFER.clear();

        int count = Math.min(FRAME_LIGHTS.size(), MAX_LIGHTS);
        // Row 0: view-space positions. Negative w marks a carried light.
        for (int i = 0; i < MAX_LIGHTS; ++i) {
            if (i < count) {
                PointLight light = FRAME_LIGHTS.get(i);
                Vector3f viewPosition = new Vector3f(
                        (float) (light.x() - cameraPosition.f_82479_),
                        (float) (light.y() - cameraPosition.f_82480_),
                        (float) (light.z() - cameraPosition.f_82481_));
                viewMatrix.transformPosition(viewPosition);
                // Kept for the cluster build below.
                CLUSTER_X[i] = viewPosition.x();
                CLUSTER_Y[i] = viewPosition.y();
                CLUSTER_Z[i] = viewPosition.z();
                CLUSTER_R[i] = light.radius();
                LIGHT_BUFFER.put(viewPosition.x()).put(viewPosition.y()).put(viewPosition.z())
                        .put(light.fromBlock() ? light.radius() : -light.radius());
            } else {
                LIGHT_BUFFER.put(0.0f).put(0.0f).put(0.0f).put(0.0f);
            }
        }

        // Row 1: colour scaled by a luminance gain, and intensity.
        for (int i = 0; i < MAX_LIGHTS; ++i) {
            if (i < count) {
                PointLight light = FRAME_LIGHTS.get(i);
                float gain = luminanceGain(light.red(), light.green(), light.blue());
                LIGHT_BUFFER.put(light.red() * gain)
                        .put(light.green() * gain)
                        .put(light.blue() * gain)
                        .put(light.intensity());
            } else {
                LIGHT_BUFFER.put(0.0f).put(0.0f).put(0.0f).put(0.0f);
            }
        }

        // Scales the stars so their uploaded weights sum to strength x gain x crowding while
        // keeping their ratios. crowding is 1 for one star, 0.675 x 2 = 1.35 for two and 0.3375 x
        // 4 = 1.35 for four. For example, weights 3 and 1 become 1.0125 and 0.3375 times strength
        // x gain.
        int stars = Math.min(STARS.size(), MAX_STARS);
        float total = 0.0f;
        for (int i = 0; i < stars; ++i) {
            total += STARS.get(i).weight();
        }
        float reference = StellarRadiometry.referenceIrradiance(StellarRadiometry.SOLAR_KELVIN, SpaceConfig.spaceLightingReferenceAngle);
        float gain = StellarRadiometry.distanceGain(
                total, reference, SpaceConfig.spaceLightingDistanceFalloff);
        // Past one star the combined brightness is capped at 1.35 times a
        // single star's.
        float crowding = stars > 1 ? Math.min(1.0f, 1.35f / stars) * stars : 1.0f;
        float scale = total > 1.0e-12f
                ? SpaceConfig.spaceLightingStarStrength * gain * crowding / total
                : 0.0f;
        // Row 2: star view directions and cone tangents.
        for (int i = 0; i < MAX_LIGHTS; ++i) {
            if (i < stars) {
                StarLight star = STARS.get(i);
                Vector3f direction = new Vector3f(
                        (float) star.offset().f_82479_, (float) star.offset().f_82480_, (float) star.offset().f_82481_);
                if (direction.lengthSquared() > 1.0e-10f) {
                    direction.normalize();
                    viewMatrix.transformDirection(direction);
                    direction.normalize();
                } else {
                    direction.set(0.0f, 1.0f, 0.0f);
                }
                LIGHT_BUFFER.put(direction.x()).put(direction.y()).put(direction.z()).put(star.coneTangent());
            } else {
                // Padding texels point up with a cone tangent of 0.05.
                LIGHT_BUFFER.put(0.0f).put(1.0f).put(0.0f).put(0.05f);
            }
        }
        // Row 3: star colours and scaled weights.
        for (int i = 0; i < MAX_LIGHTS; ++i) {
            if (i < stars) {
                StarLight star = STARS.get(i);
                LIGHT_BUFFER.put(star.color().x()).put(star.color().y()).put(star.color().z())
                        .put(star.weight() * scale);
            } else {
                LIGHT_BUFFER.put(0.0f).put(0.0f).put(0.0f).put(0.0f);
            }
        }

        // Row 4: occluder spheres. Unused slots carry zero radius.
        int occluders = Math.min(ECLIPSE.size(), MAX_ECLIPSE);
        for (int i = 0; i < MAX_LIGHTS; ++i) {
            if (i < occluders) {
                Occluder body = ECLIPSE.get(i);
                LIGHT_BUFFER.put((float) body.offset().f_82479_).put((float) body.offset().f_82480_)
                        .put((float) body.offset().f_82481_).put(body.radius());
            } else {
                LIGHT_BUFFER.put(0.0f).put(0.0f).put(0.0f).put(0.0f);
            }
        }

        // Sets the limit to the 5120 floats written and the position to 0 for the upload.
        LIGHT_BUFFER.flip();
        LightClusterGrid.build(CLUSTER_X, CLUSTER_Y, CLUSTER_Z, CLUSTER_R, count, projection);
        LightClusterGrid.upload();
        RenderSystem.bindTexture(lightDataTexture);
        GlUploads.beginUpload();
        // Updates the storage that ensureTextures allocated. The early return in the composite
        // guarantees the texture exists by this point.
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, MAX_LIGHTS, DATA_ROWS,
                GL11.GL_RGBA, GL11.GL_FLOAT, LIGHT_BUFFER);
        GlUploads.endUpload();
    }

    /**
     * Does nothing while the framebuffer has zero size. The data texture is created only once. The
     * three screen textures are reallocated together whenever any of them is missing or the
     * framebuffer size has changed. The colour copy is RGBA8 with trilinear mipmaps; both depth
     * textures are 24-bit with nearest filtering.
     */
    private static void ensureTextures(Minecraft minecraft) {
        int width = minecraft.m_91385_().f_83915_;
        int height = minecraft.m_91385_().f_83916_;
        if (width <= 0 || height <= 0) {
            return;
        }

        if (lightDataTexture == -1) {
            lightDataTexture = TextureUtil.generateTextureId();
            RenderSystem.bindTexture(lightDataTexture);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, MAX_LIGHTS, DATA_ROWS, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (ByteBuffer) null);
        }

        if (copiedColorTexture != -1 && copiedDepthTexture != -1 && opaqueDepthTexture != -1 && width == textureWidth && height == textureHeight) {
            return;
        }

        GlUploads.deleteTexture(copiedColorTexture);
        GlUploads.deleteTexture(copiedDepthTexture);
        GlUploads.deleteTexture(opaqueDepthTexture);
        // The old opaque depth no longer matches the new size.
        opaqueDepthValid = false;
        textureWidth = width;
        textureHeight = height;
        // For example, 1920x1080 gives log2(1920), about 10.91, so 11 levels in total, the last of
        // them 1 pixel.
        mipLevels = 1 + (int) (Math.log(Math.max(width, height)) / Math.log(2.0));

        copiedColorTexture = TextureUtil.generateTextureId();
        RenderSystem.bindTexture(copiedColorTexture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, mipLevels - 1);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        // Generating mipmaps on the empty image allocates the whole level chain up front.
        GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);

        copiedDepthTexture = TextureUtil.generateTextureId();
        RenderSystem.bindTexture(copiedDepthTexture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_DEPTH_COMPONENT24, width, height, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, (ByteBuffer) null);

        opaqueDepthTexture = TextureUtil.generateTextureId();
        RenderSystem.bindTexture(opaqueDepthTexture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_DEPTH_COMPONENT24, width, height, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, (ByteBuffer) null);
    }

    /**
     * ensureTextures must have run first so the texture exists at textureWidth x textureHeight.
     * The copy fills level 0 from the origin of the read framebuffer.
     */
    private static void captureOpaqueDepth() {
        if (textureWidth <= 0 || textureHeight <= 0 || opaqueDepthTexture == -1) {
            return;
        }

        RenderSystem.bindTexture(opaqueDepthTexture);
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, textureWidth, textureHeight);
        opaqueDepthValid = true;
    }

    /**
     * Colour is copied first, then depth. The colour mips are rebuilt only when GI or volumetrics
     * is above zero.
     */
    private static void captureFrame() {
        if (textureWidth <= 0 || textureHeight <= 0) {
            return;
        }

        RenderSystem.bindTexture(copiedColorTexture);
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, textureWidth, textureHeight);
        if (SpaceConfig.spaceLightingGi > 0.0f || SpaceConfig.spaceLightingVolumetrics > 0.0f) {
            GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
        }

        RenderSystem.bindTexture(copiedDepthTexture);
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, textureWidth, textureHeight);
    }

    /**
     * The sampler is assigned to its unit even when the volume is not ready; a "VoxelGrid" of 0
     * then tells the shader there is no volume. The origin is sent relative to the camera.
     */
    private static void bindVoxelVolume(ShaderInstance shader, Vec3 cameraPosition) {
        if (shader.m_173348_("VoxelVolume") != null) {
            shader.m_173348_("VoxelVolume").m_142617_(VoxelShadowVolume.TEXTURE_UNIT);
        }

        if (!VoxelShadowVolume.isReady()) {
            setFloat(shader, "VoxelGrid", 0.0f);
            setFloat(shader, "VolumeTinted", 0.0f);
            return;
        }

        VoxelShadowVolume.bindForSampling();
        Vec3 origin = VoxelShadowVolume.originRelativeTo(cameraPosition);
        setVec3(shader, "VoxelOrigin", (float) origin.f_82479_, (float) origin.f_82480_, (float) origin.f_82481_);
        setFloat(shader, "VoxelSize", VoxelShadowVolume.VOXEL_SIZE);
        setFloat(shader, "VoxelGrid", VoxelShadowVolume.GRID);
        setFloat(shader, "VolumeTinted", VoxelShadowVolume.hasColouredTransmission() ? 1.0f : 0.0f);
    }

    /**
     * The material volume and the distance field are checked separately, so either can be active
     * alone. "SdfCell" is fixed at 1.
     */
    private static void bindDistanceField(ShaderInstance shader, Vec3 cameraPosition) {
        if (shader.m_173348_("VoxelMaterial") != null) {
            shader.m_173348_("VoxelMaterial").m_142617_(VoxelMaterialVolume.TEXTURE_UNIT);
        }
        if (VoxelMaterialVolume.isReady()) {
            VoxelMaterialVolume.bindForSampling();
            Vec3 materialOrigin = VoxelMaterialVolume.originRelativeTo(cameraPosition);
            setVec3(shader, "MaterialOrigin", (float) materialOrigin.f_82479_, (float) materialOrigin.f_82480_, (float) materialOrigin.f_82481_);
            setFloat(shader, "MaterialGrid", VoxelMaterialVolume.GRID);
        } else {
            setFloat(shader, "MaterialGrid", 0.0f);
        }

        if (shader.m_173348_("VoxelDistance") != null) {
            shader.m_173348_("VoxelDistance").m_142617_(VoxelDistanceField.TEXTURE_UNIT);
        }

        if (!VoxelDistanceField.isReady()) {
            setFloat(shader, "SdfActive", 0.0f);
            return;
        }

        VoxelDistanceField.bindForSampling();
        Vec3 origin = VoxelDistanceField.originRelativeTo(cameraPosition);
        setVec3(shader, "SdfOrigin", (float) origin.f_82479_, (float) origin.f_82480_, (float) origin.f_82481_);
        setFloat(shader, "SdfGrid", VoxelDistanceField.GRID);
        setFloat(shader, "SdfCell", 1.0f);
        setFloat(shader, "SdfMax", VoxelDistanceField.MAX_DISTANCE);
        setFloat(shader, "SdfActive", 1.0f);
    }

    /**
     * The origin is sent relative to the camera, and the grid, cell and range values are copied
     * from VoxelRadianceField.
     */
    private static void bindRadianceField(ShaderInstance shader, Vec3 cameraPosition) {
        if (shader.m_173348_("VoxelRadiance") != null) {
            shader.m_173348_("VoxelRadiance").m_142617_(VoxelRadianceField.TEXTURE_UNIT);
        }

        if (!VoxelRadianceField.isReady()) {
            setFloat(shader, "RadianceActive", 0.0f);
            return;
        }

        VoxelRadianceField.bindForSampling();
        Vec3 origin = VoxelRadianceField.originRelativeTo(cameraPosition);
        setVec3(shader, "RadianceOrigin", (float) origin.f_82479_, (float) origin.f_82480_, (float) origin.f_82481_);
        setFloat(shader, "RadianceGrid", VoxelRadianceField.GRID);
        setFloat(shader, "RadianceCell", VoxelRadianceField.CELL);
        setFloat(shader, "RadianceRange", VoxelRadianceField.RANGE);
        setFloat(shader, "RadianceActive", 1.0f);
    }

    /** Eclipse-occluder count of the last collected sky. */
    public static int eclipseCount() {
        return Math.min(ECLIPSE.size(), MAX_ECLIPSE);
    }

    private static float shadowCellSize() {
        return 0.0f;
    }

    /**
     * The G-buffer path needs the deferred option, a ready G-buffer and a light map id above 0.
     * Without them, reflections are still allowed when the material volume is ready. The textures
     * are bound by hand and unit 0 is made active again afterwards.
     */
    private static void bindSurfaceData(ShaderInstance shader, boolean space) {
        if (shader.m_173348_("GbufferData") != null) {
            shader.m_173348_("GbufferData").m_142617_(DeferredGBuffer.TEXTURE_UNIT);
        }
        if (shader.m_173348_("LightMap") != null) {
            shader.m_173348_("LightMap").m_142617_(LIGHT_MAP_UNIT);
        }

        int lightMap = vanillaLightMapTexture();
        boolean usable = SpaceConfig.spaceLightingDeferred
                && DeferredGBuffer.isReady() && lightMap > 0;
        if (!usable) {
            setFloat(shader, "GbufferActive", 0.0f);
            setFloat(shader, "ReflectionStrength",
                    VoxelMaterialVolume.isReady() ? SpaceConfig.spaceLightingReflections : 0.0f);
            setFloat(shader, "WorldSunStrength", 0.0f);
            setFloat(shader, "WorldSkyStrength", 0.0f);
            setFloat(shader, "WorldBlockStrength", 0.0f);
            return;
        }

        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + DeferredGBuffer.TEXTURE_UNIT);
        GlStateManager._bindTexture(DeferredGBuffer.texture());
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + LIGHT_MAP_UNIT);
        GlStateManager._bindTexture(lightMap);
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);

        setFloat(shader, "GbufferActive", 1.0f);
        setFloat(shader, "ReflectionStrength", SpaceConfig.spaceLightingReflections);
        // Sun, sky and block terms only apply outside space.
        if (!space && worldSun != null) {
            setFloat(shader, "WorldSunStrength", worldSun.sunStrength);
            setFloat(shader, "WorldSkyStrength", worldSun.skyStrength);
            setFloat(shader, "WorldBlockStrength", SpaceConfig.spaceLightingLightStrength);
        } else {
            setFloat(shader, "WorldSunStrength", 0.0f);
            setFloat(shader, "WorldSkyStrength", 0.0f);
            setFloat(shader, "WorldBlockStrength", 0.0f);
        }
    }

    /**
     * GL id of the vanilla light map texture, or 0 when it cannot be read.
     */
    private static int vanillaLightMapTexture() {
        try {
            LightTexture light = Minecraft.m_91087_().f_91063_.m_109154_();
            if (light == null) {
                return 0;
            }
            return ((LightTextureAccessor) light).corewithstuff$lightTexture().m_117963_();
        } catch (RuntimeException | LinkageError ignored) {
            return 0;
        }
    }

    /**
     * "StarShadowActive" tells the shader whether the matrix, texel, span and depth uniforms were
     * set this frame.
     */
    private static void bindStarShadowPass(ShaderInstance shader) {
        if (shader.m_173348_("StarShadow") != null) {
            shader.m_173348_("StarShadow").m_142617_(StarShadowPass.TEXTURE_UNIT);
        }
        if (!StarShadowPass.isValid()) {
            setFloat(shader, "StarShadowActive", 0.0f);
            return;
        }
        StarShadowPass.bindForSampling();
        setMatrix(shader, "StarShadowMat", StarShadowPass.viewProjection());
        setFloat(shader, "StarShadowTexel", StarShadowPass.texelSize());
        setFloat(shader, "StarShadowSpan", StarShadowPass.worldSpan());
        setFloat(shader, "StarShadowDepth", StarShadowPass.depthSpan());
        setFloat(shader, "StarShadowActive", 1.0f);
    }

    /**
     * Uniforms the shader does not declare are skipped, so the shader is free to omit any of them.
     * The same pattern is used by all four setters.
     */
    private static void setFloat(ShaderInstance shader, String name, float value) {
        if (shader.m_173348_(name) != null) {
            shader.m_173348_(name).m_5985_(value);
        }
    }

    private static void setVec2(ShaderInstance shader, String name, float x, float y) {
        if (shader.m_173348_(name) != null) {
            shader.m_173348_(name).m_7971_(x, y);
        }
    }

    private static void setVec3(ShaderInstance shader, String name, float x, float y, float z) {
        if (shader.m_173348_(name) != null) {
            shader.m_173348_(name).m_5889_(x, y, z);
        }
    }

    private static void setMatrix(ShaderInstance shader, String name, Matrix4f value) {
        if (shader.m_173348_(name) != null) {
            shader.m_173348_(name).m_5679_(value);
        }
    }
}
