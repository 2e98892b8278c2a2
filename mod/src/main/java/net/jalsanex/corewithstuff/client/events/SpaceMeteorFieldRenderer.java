/*
 * Draws a client-side field of drifting rocks and lets the nearby ones react to the player, to
 * blocks and to each other. Space is split into cubic cells, and each cell's rocks are generated
 * from a seed built from the dimension and the cell coordinates, then cached. The render handler
 * walks every cell within the configured distance. The tick handler gives rocks near the player a
 * mutable position and velocity, which from then on replace the analytic drift when rocks are
 * drawn. Both handlers share the cell cache and the per-rock state map, and both are cleared on
 * level unload, on a dimension change, or when the dimension has meteors turned off.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.ClientRenderProfiler;
import net.jalsanex.corewithstuff.client.SpaceConfig;
import net.jalsanex.corewithstuff.common.PlanetManager;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Registered on the Forge client event bus, so every handler below runs on the client thread and
 * the static maps are only touched from there.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpaceMeteorFieldRenderer {
    /**
     * Edge length of one generation cell in blocks. buildCell, distanceToCellSq and floorCell all
     * depend on it, and the 3.375 volume factor in buildCell equals (768 / 512)^3.
     */
    private static final int CELL_SIZE = 768;
    /**
     * Upper bound on cached cells, enforced in cell() by evicting from the head of the
     * access-ordered map.
     */
    private static final int MAX_CACHE_CELLS = 384;
    /**
     * Cap on rocks that carry physics state; makeRoomForLocalState keeps the map below this before
     * each insert.
     */
    private static final int MAX_LOCAL_STATES = 160;
    /**
     * Only the nearest this-many active rocks are simulated per tick, which bounds the pairwise
     * collision pass to 96 * 95 / 2 = 4560 pair checks.
     */
    private static final int PHYSICS_BUDGET = 96;
    /**
     * A rock without state is only picked up within this distance. A rock that already has state
     * is kept within STATE_KEEP_DISTANCE, so it does not flicker in and out at the border.
     */
    private static final double INTERACTION_DISTANCE = 176.0D;
    private static final double STATE_KEEP_DISTANCE = 320.0D;
    /**
     * Per-tick velocity multiplier. After 20 ticks a velocity keeps about 0.989^20 ≈ 0.80 of its
     * size.
     */
    private static final float VELOCITY_DAMPING = 0.989F;
    /**
     * Top speed in blocks per tick, applied by clampVelocity after every velocity change.
     */
    private static final float MAX_SPEED = 1.45F;
    /**
     * Share of speed kept, with the sign flipped, when an axis move hits blocks. For example, vx =
     * 0.5 becomes -0.24.
     */
    private static final float BLOCK_BOUNCE = 0.48F;
    private static final float PLAYER_MIN_IMPULSE = 0.075F;
    private static final ResourceLocation METEOR_TEXTURE = new ResourceLocation("corewithstuff", "textures/block/dark_moon_stone.png");

    /**
     * The third constructor argument true makes this map access-ordered, so get() moves an entry
     * to the tail and the head is always the least recently used cell.
     */
    private static final Map<CellKey, CellEntry> CELL_CACHE = new LinkedHashMap<>(MAX_CACHE_CELLS, 0.75F, true);
    /**
     * Insertion-ordered, so makeRoomForLocalState drops the states that were created earliest,
     * whether or not they were used recently.
     */
    private static final Map<MeteorKey, LocalState> LOCAL_STATES = new LinkedHashMap<>();
    /**
     * Dimension the cached data belongs to. onClientTick compares it on every tick and wipes both
     * maps when the player's dimension differs.
     */
    private static ResourceLocation activeDimension;

    private SpaceMeteorFieldRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The timing is stopped in finally, so a profiler sample is recorded even when rendering
        // throws.
        long profiled = ClientRenderProfiler.start();
        try {
            onRenderLevelTimed(event);
        } finally {
            ClientRenderProfiler.stop("meteor field", profiled);
        }
    }

    private static void onRenderLevelTimed(RenderLevelStageEvent event) {
        // Rocks are drawn once per frame, in the AFTER_ENTITIES stage only, so they are
        // depth-tested against geometry that is already drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();

        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }

        ResourceLocation dimension = minecraft.f_91073_.m_46472_().m_135782_();

        // The per-dimension flag is checked before any GL state is touched.
        if (!isEnabledForDimension(dimension)) {
            return;
        }

        render(event.getPoseStack(), event.getCamera(), dimension, event.getPartialTick());
    }

    public static void render(
            PoseStack poseStack,
            Camera camera,
            ResourceLocation dimension,
            float partialTick
    ) {
        // A density at or below 0.001 is treated as off, so no cells are built or scanned.
        if (!SpaceConfig.spaceMeteorsEnabled || SpaceConfig.spaceMeteorDensity <= 0.001F) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;

        if (level == null) {
            return;
        }

        Vec3 cameraPosition = camera.m_90583_();
        // The effective distance never drops below 256 blocks, whatever the config holds.
        float renderDistance = Math.max(
                256.0F,
                SpaceConfig.spaceMeteorRenderDistance
        );
        // Number of cells to scan in each direction. A distance of 1000 gives ceil(1000 / 768) =
        // 2, so 5 × 5 × 5 = 125 cells are visited before the per-cell distance filter.
        int cellRadius = Math.max(1, (int) Math.ceil(renderDistance / CELL_SIZE));
        int centerX = floorCell(cameraPosition.f_82479_);
        int centerY = floorCell(cameraPosition.f_82480_);
        int centerZ = floorCell(cameraPosition.f_82481_);
        // Normalized view direction, used below to drop rocks behind the camera with a dot
        // product.
        Vector3f look = new Vector3f(camera.m_253058_()).normalize();
        // Time in seconds including the frame fraction, so rotation and drift stay smooth between
        // ticks. onClientTick uses the same seconds scale without partialTick.
        float time = (level.m_46467_() + partialTick) / 20.0F;
        long now = level.m_46467_();
        double maxDistanceSq = renderDistance * renderDistance;

        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, METEOR_TEXTURE);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Back-face culling is on, so emitRock's triangle winding decides which faces show.
        RenderSystem.enableCull();
        GL11.glCullFace(GL11.GL_BACK);

        try {
            // Every visible rock in every cell goes into this one TRIANGLES buffer, which the
            // Tesselator call after the loops flushes in a single pass.
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(
                    VertexFormat.Mode.TRIANGLES,
                    DefaultVertexFormat.f_85819_
            );

            Matrix4f base = poseStack.m_85850_().m_252922_();
            int quality = Math.max(
                    0,
                    Math.min(3, SpaceConfig.spaceMeteorQuality)
            );
            // A quality of 3 draws every rock. Quality 2 draws every second rock, and quality 0 or
            // 1 draw every third rock. The indices skipped are the same each frame, so the rocks
            // shown stay the same.
            int stride = Math.max(1, 3 - quality);
            // The value of useCircleRings is passed to emitRock as both its irregular flag and, as
            // 0.72 or 0, a shape amount.
            boolean irregular = SpaceConfig.useCircleRings;
            // Must match the salt in onClientTick exactly. Cells are cached under a key that holds
            // no salt, so whichever handler builds a cell first fixes its contents for both.
            long dimensionSalt = dimension.toString().hashCode() * 0x9E3779B97F4A7C15L;
            // The signature is part of every CellKey, so a change to density, size or quality
            // settings makes fresh cells instead of reusing stale ones.
            int signature = configSignature();

            for (
                    int cx = centerX - cellRadius;
                    cx <= centerX + cellRadius;
                    cx++
            ) {
                for (
                        int cy = centerY - cellRadius;
                        cy <= centerY + cellRadius;
                        cy++
                ) {
                    for (
                            int cz = centerZ - cellRadius;
                            cz <= centerZ + cellRadius;
                            cz++
                    ) {
                        // Skips cells whose nearest point lies beyond the render distance, which
                        // trims the corners of the scan cube.
                        if (distanceToCellSq(cameraPosition, cx, cy, cz) > maxDistanceSq) {
                            continue;
                        }

                        CellKey key = new CellKey(dimension, cx, cy, cz, signature);
                        CellEntry entry = cell(key, dimensionSalt, now);

                        for (int i = 0; i < entry.meteors.size(); i += stride) {
                            FreeMeteor meteor = entry.meteors.get(i);
                            // Once the tick handler has given a rock state, its simulated position
                            // replaces the drift formula here, so the rock is drawn where physics
                            // placed it.
                            LocalState state = LOCAL_STATES.get(new MeteorKey(key, i));
                            Vec3 position = state == null
                                    ? naturalPosition(meteor, time)
                                    : state.position();
                            double dx = position.f_82479_ - cameraPosition.f_82479_;
                            double dy = position.f_82480_ - cameraPosition.f_82480_;
                            double dz = position.f_82481_ - cameraPosition.f_82481_;
                            double distanceSq = dx * dx + dy * dy + dz * dz;

                            // Rocks beyond the render distance, or closer than one block to the
                            // camera, are skipped.
                            if (distanceSq > maxDistanceSq || distanceSq < 1.0D) {
                                continue;
                            }

                            double distance = Math.sqrt(distanceSq);

                            // Rejects rocks behind the view plane. The margin of twice the size
                            // keeps large rocks that reach into view from popping out at the
                            // edges.
                            if (dx * look.x + dy * look.y + dz * look.z < -meteor.size * 2.0D) {
                                continue;
                            }

                            // Alpha fades out over the last 28% of the distance. With a distance
                            // of 256 the fade starts at 184.32. A rock at 220 gets x ≈ 0.498, a
                            // smoothstep of ≈ 0.497, and a fade of ≈ 0.503.
                            float fade = 1.0F - smoothstep(renderDistance * 0.72F, renderDistance, (float) distance);

                            if (fade <= 0.002F) {
                                continue;
                            }

                            // The translation is camera-relative, because dx, dy and dz are
                            // offsets from the camera and base is the event's pose. Rotation is
                            // the rock's start angle plus its spin in radians per second times
                            // time, so a spin of 0.05 turns once in about 126 seconds.
                            Matrix4f model = new Matrix4f(base)
                                    .translate((float) dx, (float) dy, (float) dz)
                                    .rotateXYZ(
                                            meteor.rotationX + time * meteor.spinX,
                                            meteor.rotationY + time * meteor.spinY,
                                            meteor.rotationZ + time * meteor.spinZ
                                    )
                                    .scale(meteor.size);

                            ClientMeteorGeometry.emitRock(
                                    buffer,
                                    model,
                                    meteor.seed,
                                    irregular,
                                    irregular ? 0.72F : 0.0F,
                                    meteor.tintR,
                                    meteor.tintG,
                                    meteor.tintB,
                                    fade
                            );
                        }
                    }
                }
            }

            Tesselator.m_85913_().m_85914_();
        } finally {
            // Runs even if building the buffer throws, so later rendering does not inherit this
            // method's blend and cull settings.
            restoreState();
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Physics runs once per tick, at the END phase, and only while meteors are enabled.
        if (event.phase != TickEvent.Phase.END || !SpaceConfig.spaceMeteorsEnabled) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;

        // No simulation runs without a level and a player, or while player.m_5833_() returns true.
        if (level == null || player == null || player.m_5833_()) {
            return;
        }

        ResourceLocation dimension = level.m_46472_().m_135782_();

        // A dimension without meteors drops all cached cells and states on every tick it is
        // active.
        if (!isEnabledForDimension(dimension)) {
            clearAll();
            return;
        }

        if (!dimension.equals(activeDimension)) {
            clearAll();
            activeDimension = dimension;
        }

        Vec3 playerPosition = player.m_20182_();
        AABB playerBox = player.m_20191_();
        // Movement measured as the change from the stored coordinates f_19854_ to f_19856_. It is
        // compared with m_20184_ below, and the longer vector is taken as the player's motion.
        Vec3 measuredMovement = playerPosition.m_82546_(new Vec3(
                player.f_19854_,
                player.f_19855_,
                player.f_19856_
        ));
        Vec3 packetMovement = player.m_20184_();
        Vec3 playerMotion = measuredMovement.m_82556_()
                > packetMovement.m_82556_()
                ? measuredMovement
                : packetMovement;
        // The player box is widened along the chosen motion and grown by 0.08. Fast players
        // therefore hit rocks along their whole path this tick, not only at the end point.
        AABB sweptPlayerBox = playerBox
                .m_82363_(
                        playerMotion.f_82479_,
                        playerMotion.f_82480_,
                        playerMotion.f_82481_
                )
                .m_82400_(0.08D);
        int centerX = floorCell(playerPosition.f_82479_);
        int centerY = floorCell(playerPosition.f_82480_);
        int centerZ = floorCell(playerPosition.f_82481_);
        long dimensionSalt = dimension.toString().hashCode() * 0x9E3779B97F4A7C15L;
        long gameTime = level.m_46467_();
        // Same seconds scale as render, but at tick resolution, since physics has no partial tick.
        float time = gameTime / 20.0F;
        int signature = configSignature();
        List<ActiveMeteor> active = new ArrayList<>(112);

        // Only the player's cell and its 26 neighbours are scanned. Both keep distances, 176 and
        // 320, are well under the 768-block cell size, so every candidate in range is covered.
        for (int cx = centerX - 1; cx <= centerX + 1; cx++) {
            for (int cy = centerY - 1; cy <= centerY + 1; cy++) {
                for (int cz = centerZ - 1; cz <= centerZ + 1; cz++) {
                    CellKey key = new CellKey(dimension, cx, cy, cz, signature);
                    CellEntry entry = cell(key, dimensionSalt, gameTime);

                    for (int i = 0; i < entry.meteors.size(); i++) {
                        FreeMeteor meteor = entry.meteors.get(i);
                        MeteorKey meteorKey = new MeteorKey(key, i);
                        LocalState state = LOCAL_STATES.get(meteorKey);
                        // A rock that already has state is tested at its simulated position with
                        // the larger keep distance. A new rock is tested at its drift position
                        // with the smaller pickup distance.
                        Vec3 candidate = state == null ? naturalPosition(meteor, time) : state.position();
                        double keepDistance = state == null ? INTERACTION_DISTANCE : STATE_KEEP_DISTANCE;
                        double distanceSq = candidate.m_82557_(playerPosition);

                        if (distanceSq > keepDistance * keepDistance) {
                            continue;
                        }

                        if (state == null) {
                            // Space is made before the put, so the map never grows past
                            // MAX_LOCAL_STATES.
                            makeRoomForLocalState();
                            // The drift offset over 0.05 seconds, one tick, becomes the starting
                            // velocity in blocks per tick. A rock that gains state keeps moving
                            // the way it was drifting, with no jump.
                            Vec3 naturalVelocity = naturalPosition(meteor, time + 0.05F).m_82546_(candidate);
                            state = new LocalState(candidate, naturalVelocity, gameTime);
                            LOCAL_STATES.put(meteorKey, state);
                        }

                        // Marks the state as used this tick. cleanup drops states left unused for
                        // more than 400 ticks.
                        state.lastActiveTick = gameTime;
                        active.add(new ActiveMeteor(meteorKey, meteor, state, distanceSq));
                    }
                }
            }
        }

        // Nearest first, so when the budget cuts the list, the rocks closest to the player keep
        // their physics.
        active.sort(Comparator.comparingDouble(ActiveMeteor::distanceSq));

        if (active.size() > PHYSICS_BUDGET) {
            active = new ArrayList<>(active.subList(0, PHYSICS_BUDGET));
        }

        // For each rock the order is damping, then speed clamp, then block-aware movement, so a
        // rock never moves more than MAX_SPEED per tick.
        for (ActiveMeteor meteor : active) {
            LocalState state = meteor.state;
            state.velocityX *= VELOCITY_DAMPING;
            state.velocityY *= VELOCITY_DAMPING;
            state.velocityZ *= VELOCITY_DAMPING;
            clampVelocity(state, MAX_SPEED);
            moveWithBlockCollision(level, meteor.meteor, state);
        }

        // Player pushes run after every rock has moved, and they test each rock's new position
        // against the swept box.
        for (ActiveMeteor meteor : active) {
            pushFromPlayer(player, playerBox, sweptPlayerBox, playerMotion, meteor.meteor, meteor.state);
        }

        // Rock-on-rock separation runs last, so it can undo overlaps that the block movement and
        // player pushes just created.
        resolveMeteorCollisions(active);

        // Full cleanup runs every 80 game ticks instead of every tick, to keep the cost of walking
        // both maps low.
        if (gameTime % 80L == 0L) {
            cleanup(gameTime, playerPosition, dimension);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only a client-side level unload clears the shared caches. Unload events for other levels
        // are ignored.
        if (event.getLevel() instanceof ClientLevel) {
            clearAll();
        }
    }

    private static void pushFromPlayer(
            LocalPlayer player,
            AABB playerBox,
            AABB sweptPlayerBox,
            Vec3 playerMotion,
            FreeMeteor meteor,
            LocalState state
    ) {
        // The rock is treated as a sphere of collisionRadius. It is tested against the point of
        // the swept player box nearest its center.
        Vec3 center = state.position();
        float radius = collisionRadius(meteor);
        double closestX = clamp(center.f_82479_, sweptPlayerBox.f_82288_, sweptPlayerBox.f_82291_);
        double closestY = clamp(center.f_82480_, sweptPlayerBox.f_82289_, sweptPlayerBox.f_82292_);
        double closestZ = clamp(center.f_82481_, sweptPlayerBox.f_82290_, sweptPlayerBox.f_82293_);
        double nx = center.f_82479_ - closestX;
        double ny = center.f_82480_ - closestY;
        double nz = center.f_82481_ - closestZ;
        double distanceSq = nx * nx + ny * ny + nz * nz;

        // No contact when the nearest point of the box is at least one radius away.
        if (distanceSq >= radius * radius) {
            return;
        }

        double distance = Math.sqrt(Math.max(1.0E-10D, distanceSq));

        // The rock's center lies inside the swept box, so there is no usable normal. The push
        // direction is taken from the player's motion, or else from the vector from the box center
        // to the rock, or as a last resort from player.m_20154_().
        if (distanceSq < 1.0E-10D) {
            Vec3 direction;

            if (playerMotion.m_82556_() > 1.0E-8D) {
                direction = playerMotion.m_82541_();
            } else {
                Vec3 playerCenter = new Vec3(
                        (playerBox.f_82288_ + playerBox.f_82291_) * 0.5D,
                        (playerBox.f_82289_ + playerBox.f_82292_) * 0.5D,
                        (playerBox.f_82290_ + playerBox.f_82293_) * 0.5D
                );
                direction = center.m_82546_(playerCenter);

                if (direction.m_82556_() < 1.0E-8D) {
                    direction = player.m_20154_();
                }

                direction = direction.m_82541_();
            }

            nx = direction.f_82479_;
            ny = direction.f_82480_;
            nz = direction.f_82481_;
            // With distance set to zero, the overlap below equals the full radius, which gives the
            // largest separation.
            distance = 0.0D;
        } else {
            nx /= distance;
            ny /= distance;
            nz /= distance;
        }

        // Only the part of the player's motion aimed at the rock adds impulse. Moving away
        // contributes nothing.
        double towardRock = Math.max(
                0.0D,
                playerMotion.f_82479_ * nx
                        + playerMotion.f_82480_ * ny
                        + playerMotion.f_82481_ * nz
        );
        double overlap = radius - distance;
        // Impulse is at least 0.075. With radius 1, distance 0.6 and 0.3 of motion toward the
        // rock, it is 0.3 × 1.42 + 0.4 × 0.055 = 0.448.
        float impulse = (float) Math.max(
                PLAYER_MIN_IMPULSE,
                towardRock * 1.42D + overlap * 0.055D
        );
        state.velocityX += nx * impulse;
        state.velocityY += ny * impulse;
        state.velocityZ += nz * impulse;

        // Besides the velocity change, the rock is moved out at once by 72% of the overlap, and by
        // at least 0.04. In the example above that is 0.288 blocks.
        double separation = Math.max(0.04D, overlap * 0.72D);
        state.x += nx * separation;
        state.y += ny * separation;
        state.z += nz * separation;
        clampVelocity(state, MAX_SPEED);
    }

    private static void moveWithBlockCollision(
            ClientLevel level,
            FreeMeteor meteor,
            LocalState state
    ) {
        float radius = collisionRadius(meteor);
        AABB box = rockBox(state.position(), radius);

        // When the rock already sits inside blocks, for example after a player push or a block
        // placed on it, it is first moved to the nearest free spot found by the search.
        if (!canOccupy(level, box)) {
            Vec3 free = findNearestFreePosition(
                    level,
                    state.position(),
                    radius,
                    state.velocity()
            );

            // No free spot was found within the search range, so the rock is frozen in place for
            // this tick.
            if (free == null) {
                state.velocityX = 0.0D;
                state.velocityY = 0.0D;
                state.velocityZ = 0.0D;
                return;
            }

            state.x = free.f_82479_;
            state.y = free.f_82480_;
            state.z = free.f_82481_;
            box = rockBox(free, radius);
        }

        double vx = state.velocityX;
        double vy = state.velocityY;
        double vz = state.velocityZ;

        // Axes are moved one at a time, in x, y, z order, so a blocked axis bounces while the free
        // axes still move, letting the rock slide along surfaces. Velocities under 1e-7 are
        // skipped.
        if (Math.abs(vx) > 1.0E-7D) {
            AABB candidate = box.m_82386_(vx, 0.0D, 0.0D);

            if (canOccupy(level, candidate)) {
                // The moved box replaces the old one, so the y and z tests start from the position
                // after x.
                box = candidate;
                state.x += vx;
            } else {
                state.velocityX = -vx * BLOCK_BOUNCE;
            }
        }

        if (Math.abs(vy) > 1.0E-7D) {
            AABB candidate = box.m_82386_(0.0D, vy, 0.0D);

            if (canOccupy(level, candidate)) {
                box = candidate;
                state.y += vy;
            } else {
                state.velocityY = -vy * BLOCK_BOUNCE;
            }
        }

        if (Math.abs(vz) > 1.0E-7D) {
            AABB candidate = box.m_82386_(0.0D, 0.0D, vz);

            if (canOccupy(level, candidate)) {
                state.z += vz;
            } else {
                state.velocityZ = -vz * BLOCK_BOUNCE;
            }
        }
    }

    /**
     * Each pair of active rocks is checked once. Pairs that do not overlap are skipped, and so are
     * pairs whose centers coincide, since those have no normal.
     */
    private static void resolveMeteorCollisions(List<ActiveMeteor> active) {
        for (int a = 0; a < active.size(); a++) {
            ActiveMeteor first = active.get(a);

            for (int b = a + 1; b < active.size(); b++) {
                ActiveMeteor second = active.get(b);
                double minimumDistance = collisionRadius(first.meteor)
                        + collisionRadius(second.meteor);
                Vec3 delta = second.state.position()
                        .m_82546_(first.state.position());
                double distanceSq = delta.m_82556_();

                if (distanceSq >= minimumDistance * minimumDistance
                        || distanceSq < 1.0E-10D) {
                    continue;
                }

                double distance = Math.sqrt(distanceSq);
                Vec3 normal = delta.m_82490_(1.0D / distance);
                Vec3 relative = first.state.velocity()
                        .m_82546_(second.state.velocity());
                // Positive when the first rock moves toward the second along the normal. The
                // impulse is never below 0.012, so overlapping rocks that are not closing still
                // get pushed apart.
                double closing = relative.m_82526_(normal);
                double impulse = Math.max(0.012D, closing) * 0.72D;
                // Mass is size cubed, with a floor of 0.2. Each rock's share of the impulse is the
                // other's mass over the total, so the heavier rock changes speed less.
                double massA = Math.max(0.2D, Math.pow(first.meteor.size, 3.0D));
                double massB = Math.max(0.2D, Math.pow(second.meteor.size, 3.0D));
                double totalMass = massA + massB;
                first.state.addVelocity(
                        normal.m_82490_(-impulse * massB / totalMass)
                );
                second.state.addVelocity(
                        normal.m_82490_(impulse * massA / totalMass)
                );

                double overlap = minimumDistance - distance;
                // Each rock moves 30% of the overlap away from the other, so 60% of the overlap is
                // removed per pair per tick and contact eases apart over a few ticks.
                first.state.addPosition(normal.m_82490_(-overlap * 0.30D));
                second.state.addPosition(normal.m_82490_(overlap * 0.30D));
                clampVelocity(first.state, MAX_SPEED);
                clampVelocity(second.state, MAX_SPEED);
            }
        }
    }

    /**
     * Returns the cached rocks for a cell, building and caching them on a miss. Access order is
     * refreshed by get(). After a miss, least recently used cells are evicted from the head until
     * at most 384 remain.
     */
    private static CellEntry cell(CellKey key, long salt, long accessTick) {
        CellEntry entry = CELL_CACHE.get(key);

        if (entry == null) {
            entry = new CellEntry(buildCell(key, salt), accessTick);
            CELL_CACHE.put(key, entry);

            while (CELL_CACHE.size() > MAX_CACHE_CELLS) {
                Iterator<CellKey> iterator = CELL_CACHE
                        .keySet()
                        .iterator();

                if (!iterator.hasNext()) {
                    break;
                }

                iterator.next();
                iterator.remove();
            }

            return entry;
        }

        // Only a cache hit updates lastAccessTick. A new entry takes accessTick from its
        // constructor.
        entry.lastAccessTick = accessTick;
        return entry;
    }

    private static void makeRoomForLocalState() {
        // Removes the earliest-inserted states until there is room for one more.
        while (LOCAL_STATES.size() >= MAX_LOCAL_STATES) {
            Iterator<MeteorKey> iterator = LOCAL_STATES
                    .keySet()
                    .iterator();

            if (!iterator.hasNext()) {
                break;
            }

            iterator.next();
            iterator.remove();
        }
    }

    /**
     * Drops states from another dimension, states idle for more than 400 ticks, and states farther
     * than 320 blocks from the player. It also drops cells from another dimension and cells unused
     * for more than 400 ticks.
     */
    private static void cleanup(
            long gameTime,
            Vec3 playerPosition,
            ResourceLocation dimension
    ) {
        Iterator<Map.Entry<MeteorKey, LocalState>> stateIterator = LOCAL_STATES
                .entrySet()
                .iterator();

        while (stateIterator.hasNext()) {
            Map.Entry<MeteorKey, LocalState> entry = stateIterator.next();
            LocalState state = entry.getValue();

            if (!entry.getKey().cell.dimension.equals(dimension)
                    || gameTime - state.lastActiveTick > 400L
                    || state.position().m_82557_(playerPosition)
                    > 320.0D * 320.0D) {
                stateIterator.remove();
            }
        }

        Iterator<Map.Entry<CellKey, CellEntry>> cellIterator = CELL_CACHE
                .entrySet()
                .iterator();

        while (cellIterator.hasNext()) {
            Map.Entry<CellKey, CellEntry> entry = cellIterator.next();

            if (!entry.getKey().dimension.equals(dimension)
                    || gameTime - entry.getValue().lastAccessTick > 400L) {
                cellIterator.remove();
            }
        }
    }

    /**
     * Resetting activeDimension makes the next tick in a meteor dimension treat that dimension as
     * new.
     */
    private static void clearAll() {
        LOCAL_STATES.clear();
        CELL_CACHE.clear();
        activeDimension = null;
    }

    /**
     * A box whose center block position fails level.m_46805_ counts as free, so rocks there move
     * without block checks. Otherwise the answer comes from level.m_45772_(box).
     */
    private static boolean canOccupy(ClientLevel level, AABB box) {
        double centerX = (box.f_82288_ + box.f_82291_) * 0.5D;
        double centerY = (box.f_82289_ + box.f_82292_) * 0.5D;
        double centerZ = (box.f_82290_ + box.f_82293_) * 0.5D;

        if (!level.m_46805_(BlockPos.m_274561_(centerX, centerY, centerZ))) {
            return true;
        }

        return level.m_45772_(box);
    }

    /**
     * Searches outward from center for a spot where the rock's box fits. The first direction tried
     * is the reverse of the velocity, when the rock is moving. Then come the six axis directions
     * and six unit diagonals, so at most 13 directions are tested at each distance.
     */
    private static Vec3 findNearestFreePosition(
            ClientLevel level,
            Vec3 center,
            float radius,
            Vec3 velocity
    ) {
        List<Vec3> directions = new ArrayList<>(14);

        if (velocity.m_82556_() > 1.0E-8D) {
            directions.add(velocity.m_82541_().m_82490_(-1.0D));
        }

        directions.add(new Vec3(1.0D, 0.0D, 0.0D));
        directions.add(new Vec3(-1.0D, 0.0D, 0.0D));
        directions.add(new Vec3(0.0D, 1.0D, 0.0D));
        directions.add(new Vec3(0.0D, -1.0D, 0.0D));
        directions.add(new Vec3(0.0D, 0.0D, 1.0D));
        directions.add(new Vec3(0.0D, 0.0D, -1.0D));
        directions.add(new Vec3(1.0D, 1.0D, 0.0D).m_82541_());
        directions.add(new Vec3(-1.0D, 1.0D, 0.0D).m_82541_());
        directions.add(new Vec3(1.0D, 0.0D, 1.0D).m_82541_());
        directions.add(new Vec3(-1.0D, 0.0D, 1.0D).m_82541_());
        directions.add(new Vec3(0.0D, 1.0D, 1.0D).m_82541_());
        directions.add(new Vec3(0.0D, 1.0D, -1.0D).m_82541_());

        // Ten rings of growing distance are tried, and every direction is tested at one distance
        // before the next. For radius 2 the step is 0.84, so the search reaches at most 8.4
        // blocks. Small rocks use the 0.45 floor.
        double stepSize = Math.max(0.45D, radius * 0.42D);

        for (int step = 1; step <= 10; step++) {
            double distance = stepSize * step;

            for (Vec3 direction : directions) {
                Vec3 candidate = center.m_82549_(direction.m_82490_(distance));

                if (canOccupy(level, rockBox(candidate, radius))) {
                    return candidate;
                }
            }
        }

        return null;
    }

    /**
     * The block-test box is smaller than the collision sphere. Its half-size is 0.82 of the
     * radius, with a floor of 0.18. For size 1 the radius is 0.82 and the box half-size is about
     * 0.672.
     */
    private static AABB rockBox(Vec3 position, float radius) {
        double safeRadius = Math.max(0.18D, radius * 0.82D);
        return new AABB(
                position.f_82479_ - safeRadius,
                position.f_82480_ - safeRadius,
                position.f_82481_ - safeRadius,
                position.f_82479_ + safeRadius,
                position.f_82480_ + safeRadius,
                position.f_82481_ + safeRadius
        );
    }

    /**
     * The radius used for player and rock contact, and for rockBox, is 0.82 of the rock's scale,
     * with a floor of 0.35.
     */
    private static float collisionRadius(FreeMeteor meteor) {
        return Math.max(0.35F, meteor.size * 0.82F);
    }

    private static void clampVelocity(LocalState state, float maximum) {
        double lengthSq = state.velocityX * state.velocityX
                + state.velocityY * state.velocityY
                + state.velocityZ * state.velocityZ;

        // Vectors within the limit, and near-zero vectors, are left unchanged. Longer vectors keep
        // their direction and are scaled down to the limit.
        if (lengthSq <= maximum * maximum || lengthSq < 1.0E-10D) {
            return;
        }

        double scale = maximum / Math.sqrt(lengthSq);
        state.velocityX *= scale;
        state.velocityY *= scale;
        state.velocityZ *= scale;
    }

    /**
     * The closed-form drift around the rock's home point. Sine and cosine waves at slightly
     * different rates give x and z an amplitude of driftRadius and y 55% of it. At a driftSpeed of
     * 0.02 the x wave repeats every 2π / 0.02 ≈ 314 seconds.
     */
    private static Vec3 naturalPosition(FreeMeteor meteor, float time) {
        float driftX = (float) Math.sin(
                time * meteor.driftSpeed + meteor.phase
        ) * meteor.driftRadius;
        float driftY = (float) Math.sin(
                time * meteor.driftSpeed * 0.73F + meteor.phase * 1.7F
        ) * meteor.driftRadius * 0.55F;
        float driftZ = (float) Math.cos(
                time * meteor.driftSpeed * 0.91F + meteor.phase
        ) * meteor.driftRadius;
        return new Vec3(
                meteor.x + driftX,
                meteor.y + driftY,
                meteor.z + driftZ
        );
    }

    private static List<FreeMeteor> buildCell(
            CellKey key,
            long dimensionSalt
    ) {
        // The seed depends only on the dimension salt and the cell coordinates. The same cell in
        // the same dimension always yields the same rocks, across cache evictions and reloads.
        long seed = dimensionSalt
                ^ key.x * 0xC2B2AE3D27D4EB4FL
                ^ key.y * 0x165667B19E3779F9L
                ^ key.z * -8796714831421723037L;
        Random random = new Random(seed);
        // (CELL_SIZE / 512)^3
        float volumeScale = 3.375F;
        // Configured density is clamped to 0..1.5 and scaled to the cell volume, for at most
        // 5.0625 rocks on average.
        float density = Math.max(
                0.0F,
                Math.min(1.5F, SpaceConfig.spaceMeteorDensity)
        ) * volumeScale;
        // Integer part first, then the fraction as a chance of one more rock, then a further
        // chance of min(0.75, density × 0.18). A density of 1.0 gives 3.375: three rocks, a 37.5%
        // chance of a fourth, and a 60.75% chance of one extra, so three to five rocks.
        int count = (int) density;

        if (random.nextFloat() < density - count) {
            count++;
        }

        if (random.nextFloat() < Math.min(0.75F, density * 0.18F)) {
            count++;
        }

        if (count <= 0) {
            return List.of();
        }

        float minimumSize = Math.max(
                0.10F,
                SpaceConfig.spaceMeteorMinSize
        );
        float maximumSize = Math.max(
                minimumSize,
                SpaceConfig.spaceMeteorMaxSize
        );
        List<FreeMeteor> result = new ArrayList<>(count);

        // The order of Random calls fixes every generated value. Adding, removing or reordering a
        // call changes every rock in every cell.
        for (int i = 0; i < count; i++) {
            double x = key.x * (double) CELL_SIZE
                    + random.nextDouble() * CELL_SIZE;
            double y = key.y * (double) CELL_SIZE
                    + random.nextDouble() * CELL_SIZE;
            double z = key.z * (double) CELL_SIZE
                    + random.nextDouble() * CELL_SIZE;
            float size = minimumSize
                    + random.nextFloat() * (maximumSize - minimumSize);
            // A grey base brightness of 0.60 to 0.94. Red gets up to 0.09 more and is capped at 1,
            // while green and blue are dimmed to 95% and 88%.
            float tint = 0.60F + random.nextFloat() * 0.34F;
            float warm = random.nextFloat() * 0.09F;
            result.add(new FreeMeteor(
                    x,
                    y,
                    z,
                    size,
                    random.nextFloat() * 6.2831855F,
                    random.nextFloat() * 6.2831855F,
                    random.nextFloat() * 6.2831855F,
                    signed(random)
                            * (0.018F + random.nextFloat() * 0.045F),
                    signed(random)
                            * (0.018F + random.nextFloat() * 0.045F),
                    signed(random)
                            * (0.018F + random.nextFloat() * 0.045F),
                    0.008F + random.nextFloat() * 0.018F,
                    2.0F + random.nextFloat() * 8.0F,
                    random.nextFloat() * 6.2831855F,
                    Math.min(1.0F, tint + warm),
                    tint * 0.95F,
                    tint * 0.88F,
                    random.nextLong()
            ));
        }

        // The returned list cannot be changed. Its indices serve as rock identity in MeteorKey, so
        // they must stay stable for as long as the cell is cached.
        return List.copyOf(result);
    }

    /**
     * Squared distance from the point to the nearest point of the cell's cube, measured per axis.
     * A point inside the cube gives 0.
     */
    private static double distanceToCellSq(
            Vec3 point,
            int cellX,
            int cellY,
            int cellZ
    ) {
        double minimumX = cellX * (double) CELL_SIZE;
        double minimumY = cellY * (double) CELL_SIZE;
        double minimumZ = cellZ * (double) CELL_SIZE;
        double maximumX = minimumX + CELL_SIZE;
        double maximumY = minimumY + CELL_SIZE;
        double maximumZ = minimumZ + CELL_SIZE;
        double dx = point.f_82479_ < minimumX
                ? minimumX - point.f_82479_
                : Math.max(0.0D, point.f_82479_ - maximumX);
        double dy = point.f_82480_ < minimumY
                ? minimumY - point.f_82480_
                : Math.max(0.0D, point.f_82480_ - maximumY);
        double dz = point.f_82481_ < minimumZ
                ? minimumZ - point.f_82481_
                : Math.max(0.0D, point.f_82481_ - maximumZ);
        return dx * dx + dy * dy + dz * dz;
    }

    private static int floorCell(double value) {
        // Uses floor, so negative coordinates map down: -1 lands in cell -1, not 0.
        return (int) Math.floor(value / CELL_SIZE);
    }

    private static boolean isEnabledForDimension(ResourceLocation dimension) {
        // When the client map has an entry for the dimension, that entry alone decides, even if it
        // is false. The server map is consulted only when there is no client entry.
        if (PlanetManager.CLIENT_ENVIRONMENT_METEORS.containsKey(dimension)) {
            return Boolean.TRUE.equals(
                    PlanetManager.CLIENT_ENVIRONMENT_METEORS.get(dimension)
            );
        }

        return Boolean.TRUE.equals(
                PlanetManager.SERVER_ENVIRONMENT_METEORS.get(dimension)
        );
    }

    /**
     * Combines quality, density and both size limits in the style of a 31-multiplier hash. Any
     * change to them gives new CellKeys. useCircleRings is left out; it is read fresh each frame.
     */
    private static int configSignature() {
        int result = SpaceConfig.spaceMeteorQuality;
        result = 31 * result
                + Float.floatToIntBits(SpaceConfig.spaceMeteorDensity);
        result = 31 * result
                + Float.floatToIntBits(SpaceConfig.spaceMeteorMinSize);
        result = 31 * result
                + Float.floatToIntBits(SpaceConfig.spaceMeteorMaxSize);
        return result;
    }

    private static float signed(Random random) {
        return random.nextBoolean() ? 1.0F : -1.0F;
    }

    private static float smoothstep(
            float edge0,
            float edge1,
            float value
    ) {
        // Maps value linearly onto 0..1 between the edges and applies 3x² − 2x³. The divisor has a
        // floor of 0.0001, so equal edges cannot divide by zero.
        float x = Math.max(
                0.0F,
                Math.min(
                        1.0F,
                        (value - edge0) / Math.max(0.0001F, edge1 - edge0)
                )
        );
        return x * x * (3.0F - 2.0F * x);
    }

    private static double clamp(
            double value,
            double minimum,
            double maximum
    ) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Leaves depth test, depth writes, back-face culling and the default blend function set, with
     * blending switched off, LEQUAL depth and a white shader color.
     */
    private static void restoreState() {
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        GL11.glCullFace(GL11.GL_BACK);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * A cached cell: its generated rocks and the tick of its last use, which cleanup compares with
     * a 400-tick limit.
     */
    private static final class CellEntry {
        private final List<FreeMeteor> meteors;
        private long lastAccessTick;

        private CellEntry(List<FreeMeteor> meteors, long lastAccessTick) {
            this.meteors = meteors;
            this.lastAccessTick = lastAccessTick;
        }
    }

    /**
     * Mutable physics state for one rock. Velocity is in blocks per tick. Once present, its
     * position replaces the drift formula in both render and tick.
     */
    private static final class LocalState {
        private double x;
        private double y;
        private double z;
        private double velocityX;
        private double velocityY;
        private double velocityZ;
        private long lastActiveTick;

        private LocalState(Vec3 position, Vec3 velocity, long tick) {
            this.x = position.f_82479_;
            this.y = position.f_82480_;
            this.z = position.f_82481_;
            this.velocityX = velocity.f_82479_;
            this.velocityY = velocity.f_82480_;
            this.velocityZ = velocity.f_82481_;
            this.lastActiveTick = tick;
        }

        private Vec3 position() {
            return new Vec3(x, y, z);
        }

        private Vec3 velocity() {
            return new Vec3(velocityX, velocityY, velocityZ);
        }

        private void addVelocity(Vec3 value) {
            velocityX += value.f_82479_;
            velocityY += value.f_82480_;
            velocityZ += value.f_82481_;
        }

        private void addPosition(Vec3 value) {
            x += value.f_82479_;
            y += value.f_82480_;
            z += value.f_82481_;
        }
    }

    /**
     * Includes the config signature, so the same coordinates under different settings are separate
     * cache entries.
     */
    private record CellKey(
            ResourceLocation dimension,
            int x,
            int y,
            int z,
            int configSignature
    ) {
    }

    /**
     * Identifies a rock by its cell and its index in that cell's generated list.
     */
    private record MeteorKey(CellKey cell, int index) {
    }

    /**
     * Fixed generated data for one rock: home point, scale, start angles and spin in radians,
     * drift parameters, color, and the seed passed to emitRock.
     */
    private record FreeMeteor(
            double x,
            double y,
            double z,
            float size,
            float rotationX,
            float rotationY,
            float rotationZ,
            float spinX,
            float spinY,
            float spinZ,
            float driftSpeed,
            float driftRadius,
            float phase,
            float tintR,
            float tintG,
            float tintB,
            long seed
    ) {
    }

    /**
     * A rock picked for this tick, together with its squared distance to the player, which is used
     * only for sorting.
     */
    private record ActiveMeteor(
            MeteorKey key,
            FreeMeteor meteor,
            LocalState state,
            double distanceSq
    ) {
    }
}
