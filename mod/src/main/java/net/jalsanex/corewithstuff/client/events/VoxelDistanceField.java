package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.FloatBuffer;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;

/**
 * A 64³ distance field over the voxel solidity grid (one cell per block): each cell holds the
 * distance in blocks to the nearest solid block, clamped to {@link #MAX_DISTANCE}, uploaded as an
 * R32F 3D texture on unit 6 (sampler "VoxelDistance").
 *
 * <p>Built off the render thread like {@link VoxelRadianceField}: {@link #submit} snapshots the
 * grid, {@link #tick()} uploads the finished field.</p>
 */
public final class VoxelDistanceField {
    public static final int GRID = 64;
    public static final float MAX_DISTANCE = 32f;
    public static final int TEXTURE_UNIT = 6;

    private static final int CELLS = GRID * GRID * GRID;
    /** Stands for "no solid block on this line" in the squared-distance passes. */
    private static final float FAR = 1.0e9f;

    private static int texture = -1;
    private static BlockPos origin;
    private static boolean ready;
    private static boolean failed;
    private static CompletableFuture<float[]> pending;
    private static BlockPos pendingOrigin;

    private VoxelDistanceField() {}

    public static boolean isReady() {
        return ready && !failed && texture != -1 && origin != null;
    }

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
        // A build still running is dropped: tick finds no pending future, so its result is never
        // uploaded. The current texture and origin stay as they are.
        pending = null;
        pendingOrigin = null;
        ready = false;
    }

    /** Snapshot the solidity grid (x fastest, then y, then z) and build off-thread. */
    public static void submit(byte[] solid, BlockPos volumeOrigin) {
        // Only one build runs at a time. A grid of the wrong size is ignored, and after a failure
        // nothing is built again.
        if (failed || pending != null || solid.length != CELLS) {
            return;
        }
        // The copy lets the caller keep changing its grid while the worker reads the snapshot.
        byte[] snapshot = solid.clone();
        // The origin is held apart until upload, so origin and texture always come from the same
        // build.
        pendingOrigin = volumeOrigin;
        pending = CompletableFuture.supplyAsync(() -> build(snapshot), Util.m_183991_());
    }

    /** Render-thread side: upload a finished build. */
    public static void tick() {
        if (failed || pending == null || !pending.isDone()) {
            return;
        }
        float[] field;
        try {
            // A build that threw finishes exceptionally, and getNow rethrows that as a
            // RuntimeException. Catching it disables the field for good.
            field = pending.getNow(null);
        } catch (RuntimeException e) {
            failed = true;
            pending = null;
            System.err.println("[CoreWithStuff] voxel distance field disabled: " + e);
            return;
        }
        pending = null;
        if (field == null) {
            return;
        }
        upload(field);
        origin = pendingOrigin;
        ready = texture != -1;
    }

    /**
     * Exact Euclidean distance transform, one axis at a time (lower envelope of parabolas), then
     * square-rooted and clamped. Solid cells are 0; with no solid block at all every cell is the
     * clamp value.
     */
    public static float[] build(byte[] solid) {
        float[] d = new float[CELLS];
        for (int i = 0; i < CELLS; i++) {
            d[i] = solid[i] != 0 ? 0f : FAR;
        }
        float[] line = new float[GRID];
        float[] out = new float[GRID];
        int[] v = new int[GRID];
        // z holds the start of each envelope segment plus one sentinel, hence GRID + 1.
        float[] z = new float[GRID + 1];
        for (int axis = 0; axis < 3; axis++) {
            int stride = axis == 0 ? 1 : axis == 1 ? GRID : GRID * GRID;
            for (int a = 0; a < GRID; a++) {
                for (int b = 0; b < GRID; b++) {
                    // Cells are indexed x + y·64 + z·4096. Axis 0 runs lines along x (a = y, b =
                    // z), axis 1 along y (a = x, b = z), and axis 2 along z (a = x, b = y). Each
                    // pass reads what the previous pass wrote.
                    int base = axis == 0 ? (b * GRID + a) * GRID
                            : axis == 1 ? b * GRID * GRID + a
                            : b * GRID + a;
                    for (int i = 0; i < GRID; i++) {
                        line[i] = d[base + i * stride];
                    }
                    transform(line, out, v, z);
                    for (int i = 0; i < GRID; i++) {
                        d[base + i * stride] = out[i];
                    }
                }
            }
        }
        for (int i = 0; i < CELLS; i++) {
            // Up to here the values are squared distances. For example, 25 becomes 5 blocks, while
            // 2000 would give about 44.7 and is clamped to 32. A cell still at FAR can only happen
            // when the grid has no solid cell at all.
            d[i] = d[i] >= FAR ? MAX_DISTANCE : Math.min(MAX_DISTANCE, (float) Math.sqrt(d[i]));
        }
        return d;
    }

    /** One-dimensional squared distance transform of a sampled function f. */
    private static void transform(float[] f, float[] out, int[] v, float[] z) {
        int k = -1;
        for (int q = 0; q < GRID; q++) {
            // Empty samples add no parabola, so FAR never enters the intersection arithmetic.
            if (f[q] >= FAR) {
                continue;
            }
            while (k >= 0) {
                // This is where the parabola from q meets the one on top of the envelope. The top
                // one is dropped while it is not visible past its own start z[k].
                float s = ((f[q] + q * q) - (f[v[k]] + v[k] * v[k])) / (2f * (q - v[k]));
                if (s > z[k]) {
                    break;
                }
                k--;
            }
            k++;
            v[k] = q;
            z[k] = k == 0 ? Float.NEGATIVE_INFINITY
                    : ((f[q] + q * q) - (f[v[k - 1]] + v[k - 1] * v[k - 1])) / (2f * (q - v[k - 1]));
            z[k + 1] = Float.POSITIVE_INFINITY;
        }
        // This line has no solid cell, so it stays FAR for the next axis.
        if (k < 0) {
            for (int q = 0; q < GRID; q++) {
                out[q] = FAR;
            }
            return;
        }
        int j = 0;
        for (int q = 0; q < GRID; q++) {
            // The +infinity sentinel after the last segment stops this walk.
            while (z[j + 1] < q) {
                j++;
            }
            float dq = q - v[j];
            out[q] = dq * dq + f[v[j]];
        }
    }

    private static void upload(float[] field) {
        // Stale errors are cleared first, so the check after the upload reflects only this upload.
        while (GL11.glGetError() != GL11.GL_NO_ERROR) {
        }
        FloatBuffer buffer = BufferUtils.createFloatBuffer(field.length);
        buffer.put(field);
        // The flip makes the upload read from position 0.
        buffer.flip();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + TEXTURE_UNIT);
        if (texture == -1) {
            texture = GL11.glGenTextures();
            GL11.glBindTexture(GL12.GL_TEXTURE_3D, texture);
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            // Clamp to edge, so samples past the 64-block volume repeat its edge cells.
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL12.GL_TEXTURE_WRAP_R, GL12.GL_CLAMP_TO_EDGE);
        } else {
            GL11.glBindTexture(GL12.GL_TEXTURE_3D, texture);
        }
        GlUploads.beginUpload();
        // This is 64³ floats of R32F, 1 MiB in total.
        GL12.glTexImage3D(GL12.GL_TEXTURE_3D, 0, GL30.GL_R32F,
                GRID, GRID, GRID, 0, GL11.GL_RED, GL11.GL_FLOAT, buffer);
        GlUploads.endUpload();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        // A failed upload deletes the texture and disables the field for good.
        if (GL11.glGetError() != GL11.GL_NO_ERROR) {
            failed = true;
            ready = false;
            GlUploads.deleteTexture(texture);
            texture = -1;
            System.err.println("[CoreWithStuff] voxel distance field upload failed; "
                    + "soft shadows fall back to the shadow volume.");
        }
    }
}
