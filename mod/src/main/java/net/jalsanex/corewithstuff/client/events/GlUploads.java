package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.GlStateManager;

/**
 * Helpers for OpenGL texture uploads from raw ByteBuffers.
 */
public final class GlUploads {
    /**
     * Static helpers only.
     */
    private GlUploads() {
    }

    /**
     * Reset pixel-store unpack parameters so a {@code glTexImage2D} call with a
     * tightly-packed ByteBuffer sees no stale state from prior uploads.
     *
     * <p>Pair every call with {@link #endUpload()} to restore the GL default
     * alignment.
     */
    public static void beginUpload() {
        // Zero row length, image height and skips make GL read rows back to back from the start of
        // the buffer.
        GlStateManager._pixelStore(org.lwjgl.opengl.GL11.GL_UNPACK_ROW_LENGTH, 0);
        GlStateManager._pixelStore(org.lwjgl.opengl.GL12.GL_UNPACK_IMAGE_HEIGHT, 0);
        GlStateManager._pixelStore(org.lwjgl.opengl.GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GlStateManager._pixelStore(org.lwjgl.opengl.GL11.GL_UNPACK_SKIP_ROWS, 0);
        GlStateManager._pixelStore(org.lwjgl.opengl.GL12.GL_UNPACK_SKIP_IMAGES, 0);
        // Alignment 1 lets rows of any byte width, such as a 1x1 RGBA texture or an odd-width
        // atlas, upload without padding.
        GlStateManager._pixelStore(org.lwjgl.opengl.GL11.GL_UNPACK_ALIGNMENT, 1);
    }

    /**
     * Restore GL default unpack alignment; call after {@link #beginUpload()}'s
     * paired upload.
     */
    public static void endUpload() {
        // Only alignment is restored; the other unpack values stay at the zeros set by
        // beginUpload().
        GlStateManager._pixelStore(org.lwjgl.opengl.GL11.GL_UNPACK_ALIGNMENT, 4);
    }

    /**
     * Delete a GL texture, ignoring the unassigned holder value -1.
     */
    public static void deleteTexture(int textureId) {
        // -1 marks an unallocated texture in the callers, so they can pass their field without
        // checking it.
        if (textureId != -1) {
            GlStateManager._deleteTexture(textureId);
        }
    }
}
