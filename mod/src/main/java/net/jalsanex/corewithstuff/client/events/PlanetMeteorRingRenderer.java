/*
 * Draws a planet's meteor ring as individual rock meshes and, on the client only, runs a small
 * local physics simulation that lets the player push those rocks around. Each ring gets a
 * RingField that is generated deterministically from a seed and cached under a string key covering
 * every parameter that shapes the layout. A matching SimulationState under the same key holds
 * per-rock offsets and velocities in ring-local space. onClientTick advances that state once per
 * tick for rings near the player, and render adds the offsets to each rock's base position when
 * drawing. Both maps are emptied together when a client level unloads or the field cache grows
 * past its cap.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.SpaceConfig;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.PlanetRing;
import net.jalsanex.corewithstuff.common.WorldPlanet;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Static-only holder whose shared state lives in the two concurrent maps keyed by cacheKey, so the
 * render path and the tick path find the same field and simulation without passing them to each
 * other.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlanetMeteorRingRenderer {
    /**
     * Immutable generated rock layouts, one per ring key. computeIfAbsent builds each once, and
     * the whole map is dropped by trimCache or by a client level unload.
     */
    private static final Map<String, RingField> FIELD_CACHE = new ConcurrentHashMap<>();
    /**
     * Mutable per-rock offsets and velocities, parallel to the rock list of the FIELD_CACHE entry
     * with the same key. Both users replace the state with a fresh zeroed one when its length
     * differs from the rock count.
     */
    private static final Map<String, SimulationState> SIMULATION = new ConcurrentHashMap<>();
    /**
     * Cap on cached fields. Going over it clears both maps at once instead of evicting single
     * entries, so all simulated displacement is lost at that moment.
     */
    private static final int MAX_CACHE_ENTRIES = 64;
    /**
     * Per-tick velocity multiplier. A gathered rock with no other forces keeps about 0.989^60 ≈
     * 0.52 of its speed after 60 ticks.
     */
    private static final float VELOCITY_DAMPING = 0.989F;
    /**
     * Spring constant pulling a rock's offset back toward its base position. An offset of 10 units
     * subtracts 0.0018 from that axis of velocity each tick.
     */
    private static final float RETURN_SPRING = 0.00018F;
    /**
     * Upper bound on the length of a rock's local velocity vector, enforced by clampVelocity after
     * every change that can raise it.
     */
    private static final float MAX_LOCAL_SPEED = 1.45F;
    /**
     * Floor on the push a rock gets from the player, so even a stationary overlap nudges it.
     */
    private static final float PLAYER_MIN_IMPULSE = 0.075F;
    /**
     * Base factor for block bounces; moveRockWithBlockCollision scales it by restitution and
     * clamps the result to 0.08..0.72.
     */
    private static final float BLOCK_BOUNCE_SCALE = 0.48F;

    private PlanetMeteorRingRenderer() {
    }

    /**
     * Returns a 0..1 factor that rises with distance from the ring centre via smoothstep between a
     * fade start and end; render draws rocks with one minus this. Rings without meteors get 1.
     * Example with no configured fades, planetRadius 100 and outerRadius 2: outer is 200, start is
     * max(768, 270) = 768, end is max(768 + 640, 900) = 1408, and at distance 1088 the factor is
     * 0.5.
     */
    public static float textureOpacityMultiplier(double ringCenterDistance, float planetRadius, PlanetRing ring) {
        if (ring == null || !ring.meteorRing || ring.meteorCount <= 0) return 1.0F;

        float outer = Math.max(1.0F, planetRadius * ring.outerRadius);
        // A configured start is used only when positive; otherwise the default grows with ring
        // size but never drops below 768.
        float start = ring.meteorFadeStart > 0.0F ? ring.meteorFadeStart : Math.max(768.0F, outer * 1.35F);
        // A configured end is used only when it lies past start, so the default path always leaves
        // a non-empty fade window.
        float end = ring.meteorFadeEnd > start ? ring.meteorFadeEnd : Math.max(start + Math.max(640.0F, outer), outer * 4.5F);
        return smoothstep(start, end, (float) ringCenterDistance);
    }

    /**
     * Draws the ring's rocks as one batch of textured triangles around the given camera-relative
     * planet position. Alpha comes from distance, and positions are the cached field plus
     * simulated offsets when physics is enabled. Returns early when the ring has no meteors or
     * texture, is almost fully faded, or its field is empty.
     */
    public static void render(PoseStack poseStack, double relativeX, double relativeY, double relativeZ,
                              float planetRadius, WorldPlanet planet, PlanetRing ring, int ringIndex, float planetRotation) {
        if (ring == null || !ring.meteorRing || ring.meteorCount <= 0 || ring.meteorTexture == null) return;

        double centerDistance = Math.sqrt(relativeX * relativeX + relativeY * relativeY + relativeZ * relativeZ);
        // Full opacity near the ring, fading to zero far away; below 0.0025 nothing is drawn at
        // all.
        float meteorAlpha = 1.0F - textureOpacityMultiplier(centerDistance, planetRadius, ring);
        if (meteorAlpha <= 0.0025F) return;

        int currentRingIndex = ringIndex;
        String key = cacheKey(planet, ring, currentRingIndex, planetRadius);
        // Built once per key and reused every frame. onClientTick computes the same key, so a
        // field made here is also the one the simulation uses.
        RingField field = FIELD_CACHE.computeIfAbsent(key, ignored -> buildField(planet, ring, currentRingIndex, planetRadius));
        if (field.rocks.isEmpty()) return;
        // Trimming happens after insertion, so the entry that pushes the count past the cap is
        // cleared too. The local field reference still lets this frame draw.
        trimCache();

        SimulationState simulation = null;
        // Offsets are read only when both the ring and the config enable physics; otherwise rocks
        // draw at their base positions even if an old state exists.
        if (ring.meteorCollision && SpaceConfig.meteorRingPhysics) {
            simulation = SIMULATION.computeIfAbsent(key, ignored -> new SimulationState(field.rocks.size()));
            // Offsets are indexed by rock index, so a state sized for another rock count is
            // replaced with a zeroed one before use.
            if (simulation.count() != field.rocks.size()) {
                simulation = new SimulationState(field.rocks.size());
                SIMULATION.put(key, simulation);
            }
        }

        float ringRotation = ringRotation(ring);
        float outerRadius = planetRadius * ring.outerRadius;
        // Only every stride-th rock is drawn, which limits vertex count by distance, quality and
        // alpha.
        int stride = renderStride(field.rocks.size(), centerDistance, outerRadius, meteorAlpha);
        boolean irregular = isIrregular(ring);
        // Extra cluster geometry is emitted only at the highest quality, when every rock is drawn,
        // mostly opaque and close. For example, outer 200 gives a distance cutoff of max(256, 270)
        // = 270.
        boolean fullClusterDetail = SpaceConfig.meteorRingQuality >= 3
                && stride == 1
                && meteorAlpha > 0.65F
                && centerDistance < Math.max(256.0F, outerRadius * 1.35F);

        Minecraft minecraft = Minecraft.m_91087_();
        // Animation time in seconds: a tick-based value divided by 20 while a level is loaded,
        // otherwise wall-clock milliseconds wrapped every 20000 seconds.
        float time = minecraft.f_91073_ == null ? (System.currentTimeMillis() % 20000000L) / 1000.0F
                : (minecraft.f_91073_.m_46467_() + minecraft.m_91296_()) / 20.0F;

        poseStack.m_85836_();
        poseStack.m_85837_(relativeX, relativeY, relativeZ);
        PlanetBodyRenderer.applySkyFrame(poseStack);
        // The rotations use the same sequence of angles as createRingRotationMatrix: planet tilts,
        // planet spin, ring tilts, ring spin. Zero angles are skipped.
        if (planet.tiltX != 0.0F) poseStack.m_252781_(Axis.f_252529_.m_252977_(planet.tiltX));
        if (planet.tiltY != 0.0F) poseStack.m_252781_(Axis.f_252403_.m_252977_(planet.tiltY));
        if (planetRotation != 0.0F) poseStack.m_252781_(Axis.f_252436_.m_252977_(planetRotation));
        if (ring.tiltX != 0.0F) poseStack.m_252781_(Axis.f_252529_.m_252977_(ring.tiltX));
        if (ring.tiltZ != 0.0F) poseStack.m_252781_(Axis.f_252403_.m_252977_(ring.tiltZ));
        if (ringRotation != 0.0F) poseStack.m_252781_(Axis.f_252436_.m_252977_(ringRotation));

        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, ring.meteorTexture);
        RenderSystem.enableDepthTest();
        // Depth is written only when the rocks are almost opaque, so fading rocks blend without
        // hiding whatever is drawn after them.
        RenderSystem.depthMask(meteorAlpha >= 0.98F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        GL11.glCullFace(GL11.GL_BACK);

        // The finally block resets render state through restoreState even if emitting geometry
        // throws.
        try {
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            // All rocks go into one triangle batch, which is submitted once after the loop.
            buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85819_);
            Matrix4f parent = poseStack.m_85850_().m_252922_();
            // Scratch vector reused for every rock's visibility test, so the test allocates
            // nothing per rock.
            Vector3f viewPosition = new Vector3f();

            // The loop steps by stride, but simulation arrays use the same i, so each offset stays
            // paired with its rock.
            for (int i = 0; i < field.rocks.size(); i += stride) {
                Rock rock = field.rocks.get(i);
                float x = rock.x + (simulation == null ? 0.0F : simulation.offsetX[i]);
                float y = rock.y + (simulation == null ? 0.0F : simulation.offsetY[i]);
                float z = rock.z + (simulation == null ? 0.0F : simulation.offsetZ[i]);

                // Skip rocks that lie clearly behind the camera.
                viewPosition.set(x, y, z);
                parent.transformPosition(viewPosition);
                // The margin of 2.5 times the rock size keeps rocks whose centre is slightly
                // behind but whose mesh may still reach into view.
                if (viewPosition.z > rock.size * 2.5F) continue;

                // Each rock gets its own matrix: position, then seeded start angles plus a spin
                // that grows linearly with time (radians per second), then uniform scale by size.
                Matrix4f model = new Matrix4f(parent)
                        .translate(x, y, z)
                        .rotateXYZ(
                                rock.rotationX + time * rock.spinX,
                                rock.rotationY + time * rock.spinY,
                                rock.rotationZ + time * rock.spinZ)
                        .scale(rock.size);
                ClientMeteorGeometry.emitRingRock(buffer, model, rock.seed, irregular, ring.meteorIrregularity,
                        fullClusterDetail, rock.tintR, rock.tintG, rock.tintB, meteorAlpha);
            }
            Tesselator.m_85913_().m_85914_();
        } finally {
            poseStack.m_85849_();
            restoreState();
        }
    }

    /**
     * Only client level unloads drop the cached fields and simulations; unloads of other level
     * types are ignored.
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ClientLevel)) return;
        FIELD_CACHE.clear();
        SIMULATION.clear();
    }

    /**
     * At the end phase of each client tick, finds meteor rings near the player and advances their
     * simulation. The planet list comes from the client map, falling back to the server map when
     * the client list is missing or empty. Nothing runs when physics is disabled in config.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !SpaceConfig.meteorRingPhysics) return;
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        if (level == null || player == null || player.m_5833_()) return;

        ResourceLocation dimension = level.m_46472_().m_135782_();
        List<WorldPlanet> planets = PlanetManager.CLIENT_WORLD_PLANETS.get(dimension);
        if (planets == null || planets.isEmpty()) planets = PlanetManager.SERVER_WORLD_PLANETS.get(dimension);
        if (planets == null || planets.isEmpty()) return;

        double bodyGameTime = level.m_46467_();
        Vec3 playerPosition = player.m_20182_();
        AABB playerBox = player.m_20191_();
        Vec3 deltaMovement = player.m_20184_();
        Vec3 measuredMovement = playerPosition.m_82546_(new Vec3(player.f_19854_, player.f_19855_, player.f_19856_));
        // Uses whichever of the measured position change and the movement vector is longer, so a
        // push registers even when one of them reads zero.
        Vec3 effectivePlayerMotion = measuredMovement.m_82556_() > deltaMovement.m_82556_()
                ? measuredMovement : deltaMovement;

        for (WorldPlanet planet : planets) {
            if (!planet.isBodyInteractive() || planet.rings == null || planet.rings.isEmpty()) continue;
            // Planet position and spin are taken from whole game ticks here, without a partial
            // tick.
            Vec3 planetPosition = planet.getDynamicPositionFromGameTime(bodyGameTime, planets);
            float planetRotation = planetRotation(planet, bodyGameTime);

            for (int ringIndex = 0; ringIndex < planet.rings.size(); ringIndex++) {
                PlanetRing ring = planet.rings.get(ringIndex);
                if (!ring.meteorRing || !ring.meteorCollision || ring.meteorCount <= 0) continue;
                // cacheKey includes the radius bits, so render must receive planet.size * 0.5 for
                // both paths to share one field and simulation.
                float planetRadius = planet.size * 0.5F;
                float ringRotation = ringRotation(ring);
                // Pure rotation from ring-local to world orientation. Its inverse brings the
                // player's planet-relative position into the ring-local space where rocks are
                // stored.
                Matrix4f localToWorld = createRingRotationMatrix(planet, ring, planetRotation, ringRotation);
                Matrix4f worldToLocal = new Matrix4f(localToWorld).invert();

                // The centre of the player's box, not the feet position, is tested against the
                // ring.
                Vec3 playerCenter = new Vec3(
                        (playerBox.f_82288_ + playerBox.f_82291_) * 0.5,
                        (playerBox.f_82289_ + playerBox.f_82292_) * 0.5,
                        (playerBox.f_82290_ + playerBox.f_82293_) * 0.5);
                Vector3f localPlayer = new Vector3f(
                        (float) (playerCenter.f_82479_ - planetPosition.f_82479_),
                        (float) (playerCenter.f_82480_ - planetPosition.f_82480_),
                        (float) (playerCenter.f_82481_ - planetPosition.f_82481_));
                worldToLocal.transformPosition(localPlayer);

                float inner = planetRadius * ring.innerRadius;
                float outer = planetRadius * ring.outerRadius;
                // Distance from the ring axis within the ring plane. It is Euclidean for circular
                // rings and max(|x|, |z|) for square rings, which matches how buildField places
                // rocks on a square outline.
                float planar = SpaceConfig.useCircleRings
                        ? (float) Math.sqrt(localPlayer.x * localPlayer.x + localPlayer.z * localPlayer.z)
                        : Math.max(Math.abs(localPlayer.x), Math.abs(localPlayer.z));
                // Zero inside the band, otherwise the distance to the nearer edge. Example: inner
                // 150, outer 200, planar 210, y 5 gives radialGap 10 and ringGap √125 ≈ 11.2.
                float radialGap = planar < inner ? inner - planar : Math.max(0.0F, planar - outer);
                float ringGap = (float) Math.sqrt(radialGap * radialGap + localPlayer.y * localPlayer.y);
                // Rings farther than the collision distance are not simulated this tick, so their
                // rocks keep their offsets and velocities frozen.
                if (ringGap > ring.meteorCollisionDistance) continue;

                int currentRingIndex = ringIndex;
                String key = cacheKey(planet, ring, currentRingIndex, planetRadius);
                // Same key as render, so a field may be built here before it is ever drawn.
                RingField field = FIELD_CACHE.computeIfAbsent(key,
                        ignored -> buildField(planet, ring, currentRingIndex, planetRadius));
                SimulationState state = SIMULATION.computeIfAbsent(key,
                        ignored -> new SimulationState(field.rocks.size()));
                if (state.count() != field.rocks.size()) {
                    state = new SimulationState(field.rocks.size());
                    SIMULATION.put(key, state);
                }
                simulateNearby(field, state, localPlayer, playerBox, effectivePlayerMotion, level,
                        planetPosition, localToWorld, worldToLocal, ring);
            }
        }
    }

    /**
     * Advances one tick for rocks near the player in four passes. First it gathers up to budget
     * rocks from nearby grid cells. Then it applies damping and spring and moves each rock against
     * blocks, pushes rocks out of the swept player box, and resolves overlaps between pairs of
     * gathered rocks. State stays in ring-local space, and the two matrices convert to and from
     * world space. Rocks not gathered are neither damped nor moved.
     */
    private static void simulateNearby(RingField field, SimulationState state, Vector3f localPlayerPosition,
                                       AABB playerBox, Vec3 effectivePlayerMotion, ClientLevel level,
                                       Vec3 planetPosition, Matrix4f localToWorld, Matrix4f worldToLocal,
                                       PlanetRing ring) {
        // The config value is clamped to 16..256, which also bounds the pairwise pass below.
        int budget = Math.max(16, Math.min(256, SpaceConfig.meteorRingCollisionBudget));
        // Rock indices gathered this tick; its length is the hard cap on simulated rocks.
        int[] active = new int[budget];
        int activeCount = 0;
        float simulationDistanceSq = ring.meteorCollisionDistance * ring.meteorCollisionDistance;
        float cellSize = field.spatialCellSize;
        // Cells are looked up around the player, but buckets hold base rock positions without
        // offsets. A rock that has drifted away still sits in its original cell.
        int centerCellX = floorGrid(localPlayerPosition.x, cellSize);
        int centerCellY = floorGrid(localPlayerPosition.y, cellSize);
        int centerCellZ = floorGrid(localPlayerPosition.z, cellSize);
        // Cells scanned in each direction: ceil(distance / cellSize) + 1. Example: collision
        // distance 64 gives cellSize max(24, 32) = 32 and a radius of 3, so 7×7×7 = 343 cells are
        // probed.
        int searchRadius = Math.max(1, (int) Math.ceil(ring.meteorCollisionDistance / Math.max(1.0F, cellSize)) + 1);

        // Only simulate rocks near the player, up to the configured budget.
        search:
        for (int cellX = centerCellX - searchRadius; cellX <= centerCellX + searchRadius; cellX++) {
            for (int cellY = centerCellY - searchRadius; cellY <= centerCellY + searchRadius; cellY++) {
                for (int cellZ = centerCellZ - searchRadius; cellZ <= centerCellZ + searchRadius; cellZ++) {
                    int[] indices = field.spatialBuckets.get(new GridCell(cellX, cellY, cellZ));
                    if (indices == null) continue;
                    for (int i : indices) {
                        Rock rock = field.rocks.get(i);
                        float x = rock.x + state.offsetX[i];
                        float y = rock.y + state.offsetY[i];
                        float z = rock.z + state.offsetZ[i];
                        float dx = x - localPlayerPosition.x;
                        float dy = y - localPlayerPosition.y;
                        float dz = z - localPlayerPosition.z;
                        if ((dx * dx + dy * dy + dz * dz) > simulationDistanceSq) continue;
                        active[activeCount++] = i;
                        // Once the budget fills, the labelled break ends the whole search, so
                        // cells later in scan order are not visited.
                        if (activeCount >= budget) break search;
                    }
                }
            }
        }
        if (activeCount == 0) return;

        for (int n = 0; n < activeCount; n++) {
            int i = active[n];
            // Velocity is damped and pulled toward the base position before the rock moves.
            // Example: velocity 1.0 with offset 5 becomes 0.989 − 0.0009 = 0.9881.
            state.velocityX[i] = state.velocityX[i] * VELOCITY_DAMPING - state.offsetX[i] * RETURN_SPRING;
            state.velocityY[i] = state.velocityY[i] * VELOCITY_DAMPING - state.offsetY[i] * RETURN_SPRING;
            state.velocityZ[i] = state.velocityZ[i] * VELOCITY_DAMPING - state.offsetZ[i] * RETURN_SPRING;
            clampVelocity(state, i, MAX_LOCAL_SPEED);
            float speedSq = state.velocityX[i] * state.velocityX[i]
                    + state.velocityY[i] * state.velocityY[i]
                    + state.velocityZ[i] * state.velocityZ[i];
            // Almost motionless rocks skip the block collision work entirely.
            if (speedSq <= 0.00000001F) continue;
            moveRockWithBlockCollision(field.rocks.get(i), state, i, level, planetPosition,
                    localToWorld, worldToLocal, ring.meteorRestitution);
        }

        // The player box is stretched along this tick's motion and padded by 0.08, so fast
        // movement still catches rocks passed through during the tick.
        AABB sweptPlayerBox = playerBox
                .m_82363_(effectivePlayerMotion.f_82479_, effectivePlayerMotion.f_82480_, effectivePlayerMotion.f_82481_)
                .m_82400_(0.08D);

        for (int n = 0; n < activeCount; n++) {
            int i = active[n];
            Rock rock = field.rocks.get(i);
            Vec3 worldCenter = localRockToWorld(rock, state, i, planetPosition, localToWorld);
            float radius = rock.collisionRadius;
            // Closest point of the swept box to the rock centre; the rock is hit when this point
            // lies within its collision radius.
            double closestX = clamp(worldCenter.f_82479_, sweptPlayerBox.f_82288_, sweptPlayerBox.f_82291_);
            double closestY = clamp(worldCenter.f_82480_, sweptPlayerBox.f_82289_, sweptPlayerBox.f_82292_);
            double closestZ = clamp(worldCenter.f_82481_, sweptPlayerBox.f_82290_, sweptPlayerBox.f_82293_);
            double nx = worldCenter.f_82479_ - closestX;
            double ny = worldCenter.f_82480_ - closestY;
            double nz = worldCenter.f_82481_ - closestZ;
            double distanceSq = nx * nx + ny * ny + nz * nz;
            if (distanceSq >= radius * radius) continue;

            // When the centre lies inside the box there is no usable normal. It is then taken from
            // the player's motion, else from the direction away from the box centre, else +x.
            // Distance is treated as zero, so the overlap equals the full radius.
            double distance = Math.sqrt(Math.max(1.0E-10D, distanceSq));
            if (distanceSq < 1.0E-10D) {
                double motionLength = effectivePlayerMotion.m_82553_();
                if (motionLength > 1.0E-5D) {
                    nx = effectivePlayerMotion.f_82479_ / motionLength;
                    ny = effectivePlayerMotion.f_82480_ / motionLength;
                    nz = effectivePlayerMotion.f_82481_ / motionLength;
                } else {
                    double playerCenterX = (playerBox.f_82288_ + playerBox.f_82291_) * 0.5D;
                    double playerCenterY = (playerBox.f_82289_ + playerBox.f_82292_) * 0.5D;
                    double playerCenterZ = (playerBox.f_82290_ + playerBox.f_82293_) * 0.5D;
                    nx = worldCenter.f_82479_ - playerCenterX;
                    ny = worldCenter.f_82480_ - playerCenterY;
                    nz = worldCenter.f_82481_ - playerCenterZ;
                    double fallbackLength = Math.sqrt(nx * nx + ny * ny + nz * nz);
                    if (fallbackLength < 1.0E-5D) { nx = 1.0D; ny = 0.0D; nz = 0.0D; }
                    else { nx /= fallbackLength; ny /= fallbackLength; nz /= fallbackLength; }
                }
                distance = 0.0D;
            } else {
                nx /= distance; ny /= distance; nz /= distance;
            }

            // Only motion toward the rock adds impulse, and moving away contributes nothing.
            // Example: towardRock 0.3, restitution 0.5, overlap 0.2 gives 0.3 × 1.425 + 0.011 =
            // 0.4385, above the 0.075 floor.
            double towardRock = Math.max(0.0D, effectivePlayerMotion.f_82479_ * nx + effectivePlayerMotion.f_82480_ * ny + effectivePlayerMotion.f_82481_ * nz);
            double overlap = radius - distance;
            float impulse = (float) Math.max(PLAYER_MIN_IMPULSE,
                    towardRock * (1.25D + ring.meteorRestitution * 0.35D) + overlap * 0.055D);
            Vector3f localImpulse = new Vector3f((float) (nx * impulse), (float) (ny * impulse), (float) (nz * impulse));
            // Impulse and separation are computed in world space and rotated into ring-local space
            // before being added to the state.
            worldToLocal.transformDirection(localImpulse);
            state.velocityX[i] += localImpulse.x;
            state.velocityY[i] += localImpulse.y;
            state.velocityZ[i] += localImpulse.z;
            // Moves the rock out by 72% of the overlap at once, so it does not stay embedded while
            // its velocity builds.
            Vector3f localSeparation = new Vector3f((float) (nx * overlap * 0.72D), (float) (ny * overlap * 0.72D), (float) (nz * overlap * 0.72D));
            worldToLocal.transformDirection(localSeparation);
            state.offsetX[i] += localSeparation.x;
            state.offsetY[i] += localSeparation.y;
            state.offsetZ[i] += localSeparation.z;
            clampVelocity(state, i, MAX_LOCAL_SPEED);
        }

        // Every pair of gathered rocks is checked, at most 256 × 255 / 2 = 32,640 pairs.
        for (int first = 0; first < activeCount; first++) {
            int rockIndexA = active[first];
            Rock rockA = field.rocks.get(rockIndexA);
            for (int second = first + 1; second < activeCount; second++) {
                int rockIndexB = active[second];
                Rock rockB = field.rocks.get(rockIndexB);
                float dx = (rockB.x + state.offsetX[rockIndexB]) - (rockA.x + state.offsetX[rockIndexA]);
                float dy = (rockB.y + state.offsetY[rockIndexB]) - (rockA.y + state.offsetY[rockIndexA]);
                float dz = (rockB.z + state.offsetZ[rockIndexB]) - (rockA.z + state.offsetZ[rockIndexA]);
                float minDistance = rockA.collisionRadius + rockB.collisionRadius;
                float distanceSq = dx * dx + dy * dy + dz * dz;
                // Coincident rocks are skipped because no normal can be formed from a zero vector.
                if (distanceSq >= minDistance * minDistance || distanceSq < 0.00000001F) continue;

                float motionA = state.velocityX[rockIndexA] * state.velocityX[rockIndexA]
                        + state.velocityY[rockIndexA] * state.velocityY[rockIndexA]
                        + state.velocityZ[rockIndexA] * state.velocityZ[rockIndexA];
                float motionB = state.velocityX[rockIndexB] * state.velocityX[rockIndexB]
                        + state.velocityY[rockIndexB] * state.velocityY[rockIndexB]
                        + state.velocityZ[rockIndexB] * state.velocityZ[rockIndexB];
                // Overlapping rocks that are both at rest are left alone, so generated overlaps
                // only separate once something sets them moving.
                if (motionA + motionB < 0.0000001F) continue;

                float distance = (float) Math.sqrt(distanceSq);
                float nx = dx / distance;
                float ny = dy / distance;
                float nz = dz / distance;
                float rvx = state.velocityX[rockIndexA] - state.velocityX[rockIndexB];
                float rvy = state.velocityY[rockIndexA] - state.velocityY[rockIndexB];
                float rvz = state.velocityZ[rockIndexA] - state.velocityZ[rockIndexB];
                // Closing speed along the normal from A to B. Using at least 0.012 means moving
                // rocks that touch always get pushed apart a little.
                float closing = rvx * nx + rvy * ny + rvz * nz;
                float impulse = Math.max(0.012F, closing) * (0.48F + ring.meteorRestitution * 0.52F);
                // Mass is size cubed with a floor of 0.2, and the heavier rock takes the smaller
                // share. Example: sizes 1 and 2 give masses 1 and 8, so A receives 8/9 of the
                // impulse and B 1/9.
                float massA = Math.max(0.20F, rockA.size * rockA.size * rockA.size);
                float massB = Math.max(0.20F, rockB.size * rockB.size * rockB.size);
                float total = massA + massB;
                float impulseA = impulse * massB / total;
                float impulseB = impulse * massA / total;

                state.velocityX[rockIndexA] -= nx * impulseA;
                state.velocityY[rockIndexA] -= ny * impulseA;
                state.velocityZ[rockIndexA] -= nz * impulseA;
                state.velocityX[rockIndexB] += nx * impulseB;
                state.velocityY[rockIndexB] += ny * impulseB;
                state.velocityZ[rockIndexB] += nz * impulseB;

                float overlap = minDistance - distance;
                // Each rock moves by 30% of the overlap, which removes 60% of the penetration per
                // tick.
                state.offsetX[rockIndexA] -= nx * overlap * 0.30F;
                state.offsetY[rockIndexA] -= ny * overlap * 0.30F;
                state.offsetZ[rockIndexA] -= nz * overlap * 0.30F;
                state.offsetX[rockIndexB] += nx * overlap * 0.30F;
                state.offsetY[rockIndexB] += ny * overlap * 0.30F;
                state.offsetZ[rockIndexB] += nz * overlap * 0.30F;
                clampVelocity(state, rockIndexA, MAX_LOCAL_SPEED);
                clampVelocity(state, rockIndexB, MAX_LOCAL_SPEED);
            }
        }
    }

    /**
     * Moves one rock by its velocity for one tick while keeping its box out of solid blocks. A
     * rock that is already embedded is first moved to the nearest free spot, or stopped if none
     * exists. Motion is then tried axis by axis in world space (x, y, z), and a blocked axis keeps
     * its position and reverses at reduced speed. Accepted motion and the resulting velocity are
     * rotated back into ring-local space.
     */
    private static void moveRockWithBlockCollision(Rock rock, SimulationState state, int index, ClientLevel level,
                                                   Vec3 planetPosition, Matrix4f localToWorld, Matrix4f worldToLocal, float restitution) {
        Vec3 currentWorld = localRockToWorld(rock, state, index, planetPosition, localToWorld);
        float radius = rock.collisionRadius;
        AABB currentBox = rockBox(currentWorld, radius);
        if (!canOccupy(level, currentBox)) {
            Vec3 freePosition = findNearestFreePosition(level, currentWorld, radius, localVelocityToWorld(state, index, localToWorld));
            // No free spot was found within ten probe steps, so velocity is cleared and the offset
            // left as is for this tick.
            if (freePosition == null) {
                state.velocityX[index] = 0.0F;
                state.velocityY[index] = 0.0F;
                state.velocityZ[index] = 0.0F;
                return;
            }
            Vector3f worldCorrection = new Vector3f(
                    (float) (freePosition.f_82479_ - currentWorld.f_82479_),
                    (float) (freePosition.f_82480_ - currentWorld.f_82480_),
                    (float) (freePosition.f_82481_ - currentWorld.f_82481_));
            worldToLocal.transformDirection(worldCorrection);
            state.offsetX[index] += worldCorrection.x;
            state.offsetY[index] += worldCorrection.y;
            state.offsetZ[index] += worldCorrection.z;
            currentWorld = freePosition;
            currentBox = rockBox(currentWorld, radius);
        }

        Vector3f worldVelocityVector = localVelocityToWorld(state, index, localToWorld);
        double velocityX = worldVelocityVector.x;
        double velocityY = worldVelocityVector.y;
        double velocityZ = worldVelocityVector.z;
        double acceptedX = 0.0D;
        double acceptedY = 0.0D;
        double acceptedZ = 0.0D;

        // One box check per moved axis keeps the cost bounded while still preserving glancing motion.
        float bounce = Math.max(0.08F, Math.min(0.72F, BLOCK_BOUNCE_SCALE * (0.45F + restitution * 0.55F)));
        AABB movedBox = currentBox;
        if (Math.abs(velocityX) > 0.0000001D) {
            AABB candidate = movedBox.m_82386_(velocityX, 0.0D, 0.0D);
            if (canOccupy(level, candidate)) { movedBox = candidate; acceptedX = velocityX; }
            else velocityX = -velocityX * bounce;
        }
        // The y and z tests start from the box already moved along the earlier accepted axes.
        if (Math.abs(velocityY) > 0.0000001D) {
            AABB candidate = movedBox.m_82386_(0.0D, velocityY, 0.0D);
            if (canOccupy(level, candidate)) { movedBox = candidate; acceptedY = velocityY; }
            else velocityY = -velocityY * bounce;
        }
        if (Math.abs(velocityZ) > 0.0000001D) {
            AABB candidate = movedBox.m_82386_(0.0D, 0.0D, velocityZ);
            if (canOccupy(level, candidate)) acceptedZ = velocityZ;
            else velocityZ = -velocityZ * bounce;
        }

        Vector3f acceptedLocal = new Vector3f((float) acceptedX, (float) acceptedY, (float) acceptedZ);
        worldToLocal.transformDirection(acceptedLocal);
        state.offsetX[index] += acceptedLocal.x;
        state.offsetY[index] += acceptedLocal.y;
        state.offsetZ[index] += acceptedLocal.z;

        // Velocity is replaced with the per-axis result, including any reflected components.
        Vector3f reflectedLocal = new Vector3f((float) velocityX, (float) velocityY, (float) velocityZ);
        worldToLocal.transformDirection(reflectedLocal);
        state.velocityX[index] = reflectedLocal.x;
        state.velocityY[index] = reflectedLocal.y;
        state.velocityZ[index] = reflectedLocal.z;
    }

    /**
     * Probes outward from center along up to 13 directions at 10 growing distances and returns the
     * first spot whose box is unobstructed, or null. The reverse of the velocity, when nonzero, is
     * tried first at each distance. Example: radius 2 gives a step of 0.84, so probes reach 8.4
     * blocks.
     */
    private static Vec3 findNearestFreePosition(ClientLevel level, Vec3 center, float radius, Vector3f velocity) {
        List<Vec3> directions = new ArrayList<>(14);
        double velocityLength = Math.sqrt(velocity.x * velocity.x + velocity.y * velocity.y + velocity.z * velocity.z);
        if (velocityLength > 0.00001D) {
            directions.add(new Vec3(-velocity.x / velocityLength, -velocity.y / velocityLength, -velocity.z / velocityLength));
        }
        directions.add(new Vec3(1, 0, 0)); directions.add(new Vec3(-1, 0, 0));
        directions.add(new Vec3(0, 1, 0)); directions.add(new Vec3(0, -1, 0));
        directions.add(new Vec3(0, 0, 1)); directions.add(new Vec3(0, 0, -1));
        directions.add(new Vec3(1, 1, 0).m_82541_()); directions.add(new Vec3(-1, 1, 0).m_82541_());
        directions.add(new Vec3(1, 0, 1).m_82541_()); directions.add(new Vec3(-1, 0, 1).m_82541_());
        directions.add(new Vec3(0, 1, 1).m_82541_()); directions.add(new Vec3(0, 1, -1).m_82541_());

        double stepSize = Math.max(0.45D, radius * 0.42D);
        for (int step = 1; step <= 10; step++) {
            double distance = stepSize * step;
            for (Vec3 direction : directions) {
                Vec3 candidate = center.m_82549_(direction.m_82490_(distance));
                if (canOccupy(level, rockBox(candidate, radius))) return candidate;
            }
        }
        return null;
    }

    /**
     * When the level check on the box centre's block fails, the box counts as free without any
     * collision test; otherwise the answer is the level's box test.
     */
    private static boolean canOccupy(ClientLevel level, AABB box) {
        Vec3 center = new Vec3(
                (box.f_82288_ + box.f_82291_) * 0.5D,
                (box.f_82289_ + box.f_82292_) * 0.5D,
                (box.f_82290_ + box.f_82293_) * 0.5D);
        if (!level.m_46805_(BlockPos.m_274561_(center.f_82479_, center.f_82480_, center.f_82481_))) return true;
        return level.m_45772_(box);
    }

    /**
     * Cube of half-width 0.82 × radius, never below 0.18, so it sits inside the collision sphere.
     * Example: radius 1 gives a box 1.64 wide.
     */
    private static AABB rockBox(Vec3 center, float radius) {
        double safeRadius = Math.max(0.18D, radius * 0.82D);
        return new AABB(center.f_82479_ - safeRadius, center.f_82480_ - safeRadius, center.f_82481_ - safeRadius,
                center.f_82479_ + safeRadius, center.f_82480_ + safeRadius, center.f_82481_ + safeRadius);
    }

    /**
     * Base position plus offset, rotated into world orientation and added to the planet position.
     * The matrices built by createRingRotationMatrix hold only rotations, so transformPosition
     * adds no translation.
     */
    private static Vec3 localRockToWorld(Rock rock, SimulationState state, int index, Vec3 planetPosition, Matrix4f localToWorld) {
        Vector3f local = new Vector3f(
                rock.x + state.offsetX[index],
                rock.y + state.offsetY[index],
                rock.z + state.offsetZ[index]);
        localToWorld.transformPosition(local);
        return new Vec3(planetPosition.f_82479_ + local.x, planetPosition.f_82480_ + local.y, planetPosition.f_82481_ + local.z);
    }

    private static Vector3f localVelocityToWorld(SimulationState state, int index, Matrix4f localToWorld) {
        Vector3f velocity = new Vector3f(state.velocityX[index], state.velocityY[index], state.velocityZ[index]);
        localToWorld.transformDirection(velocity);
        return velocity;
    }

    /**
     * Scales the vector down to the maximum length while keeping its direction. Example: (3, 4, 0)
     * with a maximum of 1.45 becomes (0.87, 1.16, 0).
     */
    private static void clampVelocity(SimulationState state, int index, float maximum) {
        float x = state.velocityX[index];
        float y = state.velocityY[index];
        float z = state.velocityZ[index];
        float lengthSq = x * x + y * y + z * z;
        if (lengthSq <= maximum * maximum) return;
        float scale = maximum / (float) Math.sqrt(lengthSq);
        state.velocityX[index] *= scale;
        state.velocityY[index] *= scale;
        state.velocityZ[index] *= scale;
    }

    /**
     * Generates the rock layout from a seeded Random, so equal ring parameters always give the
     * same rocks. Rocks are spread evenly over the band's area on a circle or square outline, with
     * a Gaussian vertical spread, a capped size, tint, spin and a per-rock mesh seed. The order of
     * random draws defines the layout, so reordering them changes every rock.
     */
    private static RingField buildField(WorldPlanet planet, PlanetRing ring, int ringIndex, float planetRadius) {
        long seed = resolvedSeed(planet, ring, ringIndex);
        Random random = new Random(seed);
        // Count is clamped to 0..4096, so a negative setting yields an empty field, which render
        // then skips.
        int count = Math.max(0, Math.min(4096, ring.meteorCount));
        float inner = planetRadius * ring.innerRadius;
        float outer = planetRadius * ring.outerRadius;
        float width = Math.max(1.0F, outer - inner);
        // Rock size is capped at 16% of the band width, never below 0.1. Example: width 50 allows
        // at most 8.
        float maxSafeSize = Math.max(0.10F, width * 0.16F);
        boolean irregular = isIrregular(ring);
        List<Rock> rocks = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            float angle = random.nextFloat() * (float) (Math.PI * 2.0D);
            // Taking the square root of a uniform mix of squared radii gives even density per area
            // instead of crowding the inner edge.
            float radius = (float) Math.sqrt(inner * inner + random.nextFloat() * (outer * outer - inner * inner));
            float x;
            float z;
            if (SpaceConfig.useCircleRings) {
                x = (float) Math.cos(angle) * radius;
                z = (float) Math.sin(angle) * radius;
            } else {
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                // Dividing by the larger of |cos| and |sin| pushes the point onto a square of
                // half-width radius. Example: at 45° both x and z equal radius.
                float normalizer = Math.max(Math.abs(cos), Math.abs(sin));
                x = (cos / Math.max(0.0001F, normalizer)) * radius;
                z = (sin / Math.max(0.0001F, normalizer)) * radius;
            }
            // Vertical offset is normally distributed with standard deviation planetRadius ×
            // meteorThickness.
            float y = (float) random.nextGaussian() * planetRadius * ring.meteorThickness;
            float size = ring.meteorMinSize + random.nextFloat() * (ring.meteorMaxSize - ring.meteorMinSize);
            size = Math.min(size, maxSafeSize);
            // Slightly warm tint: red gets an extra 0..0.07, while green and blue are scaled to
            // 96% and 90%.
            float tint = 0.72F + random.nextFloat() * 0.25F;
            float warm = random.nextFloat() * 0.07F;
            long rockSeed = random.nextLong();
            float collisionRadius = size * ClientMeteorGeometry.ringCollisionRadiusScale(rockSeed, irregular);
            rocks.add(new Rock(x, y, z, size, collisionRadius,
                    random.nextFloat() * (float) (Math.PI * 2.0D), random.nextFloat() * (float) (Math.PI * 2.0D),
                    random.nextFloat() * (float) (Math.PI * 2.0D),
                    signed(random) * (0.025F + random.nextFloat() * 0.055F),
                    signed(random) * (0.025F + random.nextFloat() * 0.055F),
                    signed(random) * (0.025F + random.nextFloat() * 0.055F),
                    tint + warm, tint * 0.96F, tint * 0.90F, rockSeed));
        }
        // Grid cells are half the collision distance, clamped to 24..256.
        float spatialCellSize = Math.max(24.0F, Math.min(256.0F, Math.max(1.0F, ring.meteorCollisionDistance) * 0.5F));
        // Without collision the map is empty; onClientTick skips such rings, so simulateNearby
        // never searches it.
        Map<GridCell, int[]> spatialBuckets = ring.meteorCollision ? buildSpatialBuckets(rocks, spatialCellSize) : Map.of();
        return new RingField(List.copyOf(rocks), spatialCellSize, spatialBuckets);
    }

    /**
     * Groups rock indices by the grid cell of their base position, then freezes each list into an
     * int array inside an immutable map so lookups need no boxing.
     */
    private static Map<GridCell, int[]> buildSpatialBuckets(List<Rock> rocks, float cellSize) {
        Map<GridCell, List<Integer>> temporary = new HashMap<>();
        for (int i = 0; i < rocks.size(); i++) {
            Rock rock = rocks.get(i);
            GridCell cell = new GridCell(
                    floorGrid(rock.x, cellSize),
                    floorGrid(rock.y, cellSize),
                    floorGrid(rock.z, cellSize));
            temporary.computeIfAbsent(cell, ignored -> new ArrayList<>()).add(i);
        }
        Map<GridCell, int[]> result = new HashMap<>(temporary.size());
        for (Map.Entry<GridCell, List<Integer>> entry : temporary.entrySet()) {
            List<Integer> values = entry.getValue();
            int[] indices = new int[values.size()];
            for (int i = 0; i < values.size(); i++) indices[i] = values.get(i);
            result.put(entry.getKey(), indices);
        }
        return Map.copyOf(result);
    }

    /**
     * Uses floor rather than truncation so negative coordinates land in the correct cell: -0.5
     * with cell size 32 is cell -1, not 0.
     */
    private static int floorGrid(float value, float cellSize) {
        return (int) Math.floor(value / Math.max(1.0F, cellSize));
    }

    /**
     * Combines a distance-based stride with a budget-based stride and returns the larger, clamped
     * to 1..32. Example: 4096 rocks, quality 3, distance 3× outer, alpha 0.5 gives a distance
     * stride of 2 and a budget stride of ceil(4096 / 1408) = 3, so every third rock is drawn.
     */
    private static int renderStride(int rockCount, double distance, float outer, float alpha) {
        int quality = Math.max(0, Math.min(3, SpaceConfig.meteorRingQuality));
        double relative = distance / Math.max(1.0F, outer);
        int stride = relative < 2.0D ? 1 : relative < 4.0D ? 2 : relative < 8.0D ? 4 : 8;
        // Quality 1 adds one and quality 0 adds two to the stride.
        stride += Math.max(0, 2 - quality);
        if (alpha < 0.18F) stride *= 2;
        int renderBudget = switch (quality) { case 0 -> 224; case 1 -> 448; case 2 -> 768; default -> 1408; };
        // Faint rings halve the render budget, but not below 128.
        if (alpha < 0.45F) renderBudget = Math.max(128, renderBudget / 2);
        int budgetStride = Math.max(1, (rockCount + renderBudget - 1) / renderBudget);
        return Math.max(1, Math.min(32, Math.max(stride, budgetStride)));
    }

    /**
     * AUTO counts as irregular only when circle rings are configured.
     */
    private static boolean isIrregular(PlanetRing ring) {
        return ring.meteorShape == PlanetRing.MeteorShape.IRREGULAR
                || (ring.meteorShape == PlanetRing.MeteorShape.AUTO && SpaceConfig.useCircleRings);
    }

    /**
     * Pure rotation from ring-local to world orientation. It takes angles in degrees in the same
     * sequence render uses, and contains no translation, so callers add the planet position
     * themselves.
     */
    private static Matrix4f createRingRotationMatrix(WorldPlanet planet, PlanetRing ring, float planetRotation, float ringRotation) {
        return new Matrix4f()
                .rotateX((float) Math.toRadians(planet.tiltX))
                .rotateZ((float) Math.toRadians(planet.tiltY))
                .rotateY((float) Math.toRadians(planetRotation))
                .rotateX((float) Math.toRadians(ring.tiltX))
                .rotateZ((float) Math.toRadians(ring.tiltZ))
                .rotateY((float) Math.toRadians(ringRotation));
    }

    private static float planetRotation(WorldPlanet planet, double gameTimeTicks) {
        return planet.getRotationDegrees(gameTimeTicks);
    }

    /**
     * Uses the system clock, not game time, so render and the tick can see slightly different
     * angles depending on when each calls it.
     */
    private static float ringRotation(PlanetRing ring) {
        // Wall-clock based, with the angle kept within one full turn.
        return ring.rotationSpeed == 0.0F ? 0.0F : (float) ((System.currentTimeMillis() / 1000.0D * ring.rotationSpeed) % 360.0D);
    }

    /**
     * A nonzero configured seed is used directly. Otherwise a seed is mixed from the destination
     * string's hash, the ring index and the radius bits, so rings that differ in any of these get
     * different layouts.
     */
    private static long resolvedSeed(WorldPlanet planet, PlanetRing ring, int ringIndex) {
        if (ring.meteorSeed != 0L) return ring.meteorSeed;
        long seed = planet.destination.toString().hashCode() * 0x9E3779B97F4A7C15L;
        seed ^= ringIndex * 0xC2B2AE3D27D4EB4FL;
        seed ^= Float.floatToIntBits(ring.innerRadius) * 0x165667B19E3779F9L;
        seed ^= Float.floatToIntBits(ring.outerRadius) * 0x85EBCA77C2B2AE63L;
        return seed;
    }

    /**
     * Joins each listed input that changes the generated field, including the circle-ring config
     * flag, so changing any of them produces a new key with a fresh field and simulation.
     */
    private static String cacheKey(WorldPlanet planet, PlanetRing ring, int ringIndex, float planetRadius) {
        return planet.destination + "|" + ringIndex + "|" + ring.meteorSeed + "|" + ring.meteorCount + "|"
                + Float.floatToIntBits(planetRadius) + "|" + Float.floatToIntBits(ring.innerRadius) + "|"
                + Float.floatToIntBits(ring.outerRadius) + "|" + Float.floatToIntBits(ring.meteorMinSize) + "|"
                + Float.floatToIntBits(ring.meteorMaxSize) + "|" + Float.floatToIntBits(ring.meteorThickness) + "|"
                + Float.floatToIntBits(ring.meteorIrregularity) + "|"
                + Float.floatToIntBits(ring.meteorCollisionDistance) + "|"
                + SpaceConfig.useCircleRings + "|" + ring.meteorShape;
    }

    /**
     * Both maps are cleared together, so no simulation is left without its field.
     */
    private static void trimCache() {
        if (FIELD_CACHE.size() <= MAX_CACHE_ENTRIES) return;
        FIELD_CACHE.clear();
        SIMULATION.clear();
    }

    private static float signed(Random random) { return random.nextBoolean() ? 1.0F : -1.0F; }

    /**
     * Hermite ease 3x² − 2x³ over the clamped fraction. An empty or reversed range becomes a hard
     * step at edge0.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        if (edge1 <= edge0) return value < edge0 ? 0.0F : 1.0F;
        float x = Math.max(0.0F, Math.min(1.0F, (value - edge0) / (edge1 - edge0)));
        return x * x * (3.0F - 2.0F * x);
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Leaves depth testing and writing on, blending off, back-face culling on and shader colour
     * white for whatever draws next.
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

    /**
     * Generated layout; spatialBuckets maps grid cells of base positions to indices into rocks.
     */
    private record RingField(List<Rock> rocks, float spatialCellSize, Map<GridCell, int[]> spatialBuckets) {}
    private record GridCell(int x, int y, int z) {}
    /**
     * Base ring-local position, render size, collision radius, start angles, spin rates in radians
     * per second, tint, and mesh seed.
     */
    private record Rock(float x, float y, float z, float size, float collisionRadius, float rotationX, float rotationY, float rotationZ,
                        float spinX, float spinY, float spinZ, float tintR, float tintG, float tintB, long seed) {}

    /**
     * Six parallel arrays indexed by rock index. Offsets are ring-local displacements from base
     * positions, and velocities are ring-local units per tick.
     */
    private static final class SimulationState {
        private final float[] offsetX; private final float[] offsetY; private final float[] offsetZ;
        private final float[] velocityX; private final float[] velocityY; private final float[] velocityZ;

        private SimulationState(int count) {
            offsetX = new float[count]; offsetY = new float[count]; offsetZ = new float[count];
            velocityX = new float[count]; velocityY = new float[count]; velocityZ = new float[count];
        }
        private int count() { return offsetX.length; }
    }
}
