package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.ByteBuffer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;

/**
 * Per-texel material attributes for a 64³ world volume, uploaded as a 3D
 * texture and bound to unit 10 for sampling. {@link #discard()} marks the
 * volume not ready so a stale grid is not sampled until the next upload.
 */
public final class VoxelMaterialVolume {
    /**
     * 64 cells per edge gives 262144 cells; submit rejects any array other than 262144 * 4 =
     * 1048576 bytes.
     */
    public static final int GRID = 64;
    public static final int TEXTURE_UNIT = 10;
    public static final int CELLS = GRID * GRID * GRID;

    /** Bytes per cell (RGBA8, tightly packed). */
    private static final int CHANNELS = 4;
    /**
     * Allocated once and reused by every upload, so submit must stay on the render thread.
     */
    private static final ByteBuffer BUFFER =
            BufferUtils.createByteBuffer(GRID * GRID * GRID * CHANNELS);

    private static int texture = -1;
    private static BlockPos origin;
    private static boolean ready;
    /**
     * Once set, failed stays set: submit and isReady never re-enable the volume in this class.
     */
    private static boolean failed;

    private VoxelMaterialVolume() {}

    public static boolean isReady() {
        // Every condition must hold; a discarded volume keeps its texture and origin but reports
        // not ready.
        return ready && !failed && texture != -1 && origin != null;
    }

    public static void bindForSampling() {
        if (!isReady()) {
            return;
        }
        // Unit 10 is selected only for the bind, and unit 0 is restored so later binds land on the
        // default unit.
        GlStateManager._activeTexture(GL13.GL_TEXTURE10);
        GL11.glBindTexture(GL12.GL_TEXTURE_3D, texture);
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
    }

    /** Volume origin relative to the camera. */
    public static Vec3 originRelativeTo(Vec3 camera) {
        if (origin == null) {
            // With no upload yet, the offset is the zero vector.
            return Vec3.f_82478_;
        }
        return new Vec3(
                origin.m_123341_() - camera.f_82479_,
                origin.m_123342_() - camera.f_82480_,
                origin.m_123343_() - camera.f_82481_);
    }

    /** Session boundary: stops sampling the current volume until the next upload. */
    public static void discard() {
        // The texture and origin are kept, so the next successful submit reuses the same texture
        // name.
        ready = false;
    }

    /** @param rgba GRID³ tightly packed RGBA8 cells. */
    public static void submit(byte[] rgba, BlockPos volumeOrigin) {
        // Wrong-sized input or a null origin is ignored silently and leaves the previous volume
        // state untouched.
        if (failed || rgba.length != CELLS * CHANNELS || volumeOrigin == null) {
            return;
        }
        BUFFER.clear();
        BUFFER.put(rgba);
        BUFFER.flip();
        while (GL11.glGetError() != GL11.GL_NO_ERROR) {
            // Clear errors left by earlier unrelated calls.
        }
        GlStateManager._activeTexture(GL13.GL_TEXTURE10);
        // NEAREST + clamp: each texel is exactly one cell's material, never blended.
        boolean fresh = texture == -1;
        // Filter and wrap parameters are set only when the texture is created; later uploads only
        // respecify the image.
        if (fresh) {
            texture = GlStateManager._genTexture();
            GL11.glBindTexture(GL12.GL_TEXTURE_3D, texture);
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL12.GL_TEXTURE_3D, GL12.GL_TEXTURE_WRAP_R, GL12.GL_CLAMP_TO_EDGE);
        } else {
            GL11.glBindTexture(GL12.GL_TEXTURE_3D, texture);
        }
        GlUploads.beginUpload();
        GL12.glTexImage3D(GL12.GL_TEXTURE_3D, 0, GL11.GL_RGBA8,
                GRID, GRID, GRID, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, BUFFER);
        GlUploads.endUpload();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        // Only errors raised since the error queue was cleared above are seen here, so they come
        // from this submit's own calls.
        if (GL11.glGetError() != GL11.GL_NO_ERROR) {
            // A rejected upload disables the volume; consumers fall back to
            // the render type's smoothness alone.
            failed = true;
            ready = false;
            GlUploads.deleteTexture(texture);
            texture = -1;
            System.err.println("[CoreWithStuff] voxel material volume upload failed; "
                    + "surfaces fall back to the render type's smoothness.");
            return;
        }
        // The origin is assigned only after a clean upload, so it always matches the grid that is
        // bound.
        origin = volumeOrigin;
        ready = true;
    }
}
