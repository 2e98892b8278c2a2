package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;

/**
 * A 32³ RGB8 radiance field splatted from block-light emitters over a 64³
 * solidity grid, uploaded as a 3D texture on unit 7.
 *
 * <p>Built off the render thread: {@link #submit} snapshots the solidity
 * grid and the current emitter set and runs the splat on a background
 * executor; {@link #tick()} uploads the finished bytes. Emitters are
 * supplied through {@link #setEmitters}.</p>
 */
public final class VoxelRadianceField {
    /**
     * 32 cells of CELL = 2 blocks cover the same 64-block edge as the solidity grid.
     */
    public static final int GRID = 32;
    public static final float CELL = 2f;
    public static final float RANGE = 4f;
    public static final int TEXTURE_UNIT = 7;

    /** Edge length of the solidity grid, in blocks. */
    private static final int BLOCKS = 64;
    private static final int CELLS = GRID * GRID * GRID;

    /** A block-light emitter as the splat sees it (world coordinates). */
    public record Emitter(double x, double y, double z, float red, float green, float blue, float radius,
            float intensity) {}

    private static int texture = -1;
    private static BlockPos origin;
    private static boolean ready;
    private static boolean failed;
    private static CompletableFuture<byte[]> pending;
    private static BlockPos pendingOrigin;
    /**
     * Volatile because submit reads it on the render thread while setEmitters may replace it; each
     * list is an immutable copy.
     */
    private static volatile List<Emitter> emitters = List.of();

    private VoxelRadianceField() {}

    public static boolean isReady() {
        return ready && !failed && texture != -1 && origin != null;
    }

    /** Replace the emitter set used by subsequent builds. */
    public static void setEmitters(List<Emitter> next) {
        // A null list is treated as no emitters.
        emitters = next == null ? List.of() : List.copyOf(next);
    }

    /** Bind the field to its texture unit for sampling. */
    public static void bindForSampling() {
        if (!isReady()) {
            return;
        }
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + TEXTURE_UNIT);
        GL11.glBindTexture(GL12.GL_TEXTURE_3D, texture);
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
    }

    /** Field origin relative to the camera. */
    public static Vec3 originRelativeTo(Vec3 camera) {
        if (origin == null) {
            return Vec3.f_82478_;
        }
        return new Vec3(
                origin.m_123341_() - camera.f_82479_,
                origin.m_123342_() - camera.f_82480_,
                origin.m_123343_() - camera.f_82481_);
    }

    /** Session boundary: drops any in-flight build and stops sampling the current field. */
    public static void discard() {
        pending = null;
        pendingOrigin = null;
        ready = false;
    }

    /** Snapshot the solidity grid and build off-thread; skipped while a build is in flight. */
    public static void submit(byte[] solid, BlockPos volumeOrigin) {
        // At most one build is in flight; submits made while one is pending are dropped, not
        // queued.
        if (failed || pending != null || solid.length != BLOCKS * BLOCKS * BLOCKS) {
            return;
        }
        // The grid is cloned so the caller may mutate its array while the background build reads
        // the copy.
        byte[] snapshot = solid.clone();
        List<Emitter> lights = emitters;
        // The origin is captured now and only applied in tick, so origin and texture change
        // together.
        pendingOrigin = volumeOrigin;
        pending = CompletableFuture.supplyAsync(
                () -> build(snapshot, volumeOrigin, lights), Util.m_183991_());
    }

    /** Render-thread side: upload a finished build. No-op otherwise. */
    public static void tick() {
        if (failed || pending == null || !pending.isDone()) {
            return;
        }
        byte[] volume;
        try {
            // A build that threw surfaces here as CompletionException, a RuntimeException, and
            // that disables the field permanently.
            volume = pending.getNow(null);
        } catch (RuntimeException e) {
            failed = true;
            pending = null;
            System.err.println("[CoreWithStuff] voxel radiance field disabled: " + e);
            return;
        }
        pending = null;
        // A null result is not treated as a failure; the field simply stays as it was.
        if (volume == null) {
            return;
        }
        upload(volume);
        origin = pendingOrigin;
        // upload resets texture to -1 on failure, so ready stays false in that case.
        ready = texture != -1;
    }

    /** Runs off the render thread: the whole volume splat, from the snapshot. */
    private static byte[] build(byte[] solid, BlockPos volumeOrigin, List<Emitter> lights) {
        // RGB accumulators, encoded to 8 bits per channel at the end.
        float[] accumulated = new float[CELLS * 3];
        // With no emitters the result is an all-black field, which is still uploaded.
        if (lights.isEmpty()) {
            return encode(accumulated);
        }
        for (Emitter emitter : lights) {
            splat(accumulated, solid, volumeOrigin, emitter);
        }
        return encode(accumulated);
    }

    /** Spread one emitter over the cells it reaches, ray-blocked by solidity. */
    private static void splat(float[] target, byte[] solid, BlockPos volumeOrigin, Emitter emitter) {
        double localX = emitter.x() - volumeOrigin.m_123341_();
        double localY = emitter.y() - volumeOrigin.m_123342_();
        double localZ = emitter.z() - volumeOrigin.m_123343_();
        // The reach is floored at half a block, so a zero or negative radius still lights nearby
        // cells.
        float reach = Math.max(0.5f, emitter.radius());
        // The cell bounds come from the emitter sphere. For example, an emitter at local x 10 with
        // reach 3 gives cells floor(3.5) = 3 through ceil(6.5) = 7.
        int minX = (int) Math.floor((localX - reach) / CELL);
        int maxX = (int) Math.ceil((localX + reach) / CELL);
        int minY = (int) Math.floor((localY - reach) / CELL);
        int maxY = (int) Math.ceil((localY + reach) / CELL);
        int minZ = (int) Math.floor((localZ - reach) / CELL);
        int maxZ = (int) Math.ceil((localZ + reach) / CELL);
        // Clamping keeps emitters outside the volume from indexing out of range; one lying fully
        // outside gives an empty loop.
        minX = Math.max(0, minX);
        minY = Math.max(0, minY);
        minZ = Math.max(0, minZ);
        maxX = Math.min(GRID - 1, maxX);
        maxY = Math.min(GRID - 1, maxY);
        maxZ = Math.min(GRID - 1, maxZ);
        double reachSquared = reach * reach;
        for (int cz = minZ; cz <= maxZ; cz++) {
            double pz = (cz + 0.5) * CELL;
            for (int cy = minY; cy <= maxY; cy++) {
                double py = (cy + 0.5) * CELL;
                for (int cx = minX; cx <= maxX; cx++) {
                    double px = (cx + 0.5) * CELL;
                    double dx = localX - px;
                    double dy = localY - py;
                    double dz = localZ - pz;
                    double distanceSquared = dx * dx + dy * dy + dz * dz;
                    if (distanceSquared > reachSquared) {
                        continue;
                    }
                    // Cells whose centre lies in a solid block receive no light.
                    if (isSolid(solid, (int) px, (int) py, (int) pz)) {
                        continue;
                    }
                    double normalised = Math.sqrt(distanceSquared) / reach;
                    // The window 1 - d^4 falls to 0 at the reach, so the light fades smoothly
                    // instead of being cut off at the sphere edge.
                    double window = 1.0 - normalised * normalised * normalised * normalised;
                    if (window <= 0.0) {
                        continue;
                    }
                    // Adding 0.5 keeps the falloff finite when the emitter sits on a cell centre.
                    double falloff = window * window / (distanceSquared + 0.5);
                    float transmit = visibility(solid, localX, localY, localZ, px, py, pz);
                    // Energy from near-fully blocked rays is skipped, which saves the
                    // accumulation.
                    if (transmit <= 0.004f) {
                        continue;
                    }
                    float energy = (float) (falloff * emitter.intensity() * transmit);
                    // The index is x-fastest with 3 floats per cell, matching the layout that
                    // glTexImage3D expects.
                    int index = ((cz * GRID + cy) * GRID + cx) * 3;
                    target[index] += emitter.red() * energy;
                    target[index + 1] += emitter.green() * energy;
                    target[index + 2] += emitter.blue() * energy;
                }
            }
        }
    }

    /**
     * Samples the ray from receiver to emitter at roughly one-block steps and
     * returns the squared fraction of samples that are not solid.
     */
    private static float visibility(byte[] solid, double fromX, double fromY, double fromZ,
                                    double toX, double toY, double toZ) {
        double dx = fromX - toX;
        double dy = fromY - toY;
        double dz = fromZ - toZ;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance < 0.001) {
            return 1f;
        }
        // The step count is about one sample per block; rays of one block or less count as
        // unoccluded.
        int steps = (int) Math.ceil(distance);
        if (steps <= 1) {
            return 1f;
        }
        double stepX = dx / steps;
        double stepY = dy / steps;
        double stepZ = dz / steps;
        int blocked = 0;
        // Both endpoints are excluded, so neither the emitter's own block nor the receiver's
        // counts as blocking.
        for (int i = 1; i < steps; i++) {
            int bx = (int) Math.floor(toX + stepX * i);
            int by = (int) Math.floor(toY + stepY * i);
            int bz = (int) Math.floor(toZ + stepZ * i);
            if (isSolid(solid, bx, by, bz)) {
                blocked++;
            }
        }
        if (blocked == 0) {
            return 1f;
        }
        // For example, 2 blocked samples out of 4 gives open = 0.5, and the visibility returned is
        // 0.25.
        float open = 1f - (float) blocked / Math.max(1, steps - 1);
        return open <= 0f ? 0f : open * open;
    }

    private static boolean isSolid(byte[] solid, int bx, int by, int bz) {
        if (bx < 0 || by < 0 || bz < 0 || bx >= BLOCKS
                || by >= BLOCKS || bz >= BLOCKS) {
            // Anything outside the 64³ grid counts as open space.
            return false;
        }
        return solid[(bz * BLOCKS + by) * BLOCKS + bx] != 0;
    }

    /** RGB8, 3 bytes per cell; each channel saturates at brightness 4. */
    private static byte[] encode(float[] accumulated) {
        byte[] out = new byte[CELLS * 3];
        // An accumulated value of 4.0 maps to 255; larger values clip and negative values clamp to
        // 0.
        float scale = 255f / 4f;
        for (int i = 0; i < out.length; i++) {
            int value = Math.round(accumulated[i] * scale);
            out[i] = (byte) Math.max(0, Math.min(255, value));
        }
        return out;
    }

    private static void upload(byte[] volume) {
        // Drain earlier errors so the check below only sees this upload's.
        while (GL11.glGetError() != GL11.GL_NO_ERROR) {
        }
        // A new direct buffer is allocated for each upload, about 98 KB, rather than reusing a
        // shared one.
        ByteBuffer buffer = BufferUtils.createByteBuffer(volume.length);
        buffer.put(volume);
        buffer.flip();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + TEXTURE_UNIT);
        if (texture == -1) {
            texture = GL11.glGenTextures();
            GL11.glBindTexture(GL12.GL_TEXTURE_3D, texture);
            // LINEAR filtering blends neighbouring cells so the light varies smoothly between
            // 2-block cells.
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL12.GL_TEXTURE_WRAP_R, GL12.GL_CLAMP_TO_EDGE);
        } else {
            GL11.glBindTexture(GL12.GL_TEXTURE_3D, texture);
        }
        GlUploads.beginUpload();
        GL12.glTexImage3D(GL12.GL_TEXTURE_3D, 0, GL11.GL_RGB8,
                GRID, GRID, GRID, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, buffer);
        GlUploads.endUpload();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        if (GL11.glGetError() != GL11.GL_NO_ERROR) {
            // A rejected upload disables the field rather than sampling an
            // empty texture.
            failed = true;
            ready = false;
            GlUploads.deleteTexture(texture);
            texture = -1;
            System.err.println("[CoreWithStuff] voxel radiance field upload failed; "
                    + "block lights fall back to the screen-space gather.");
        }
    }
}
