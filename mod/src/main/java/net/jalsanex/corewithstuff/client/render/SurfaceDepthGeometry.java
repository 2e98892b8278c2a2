package net.jalsanex.corewithstuff.client.render;

import net.minecraft.client.Minecraft;

/**
 * Surface geometry that the frame has queued but not drawn yet (the batched entity and
 * block-entity buffers) must be in the depth buffer before the lighting pass copies the opaque
 * depth after the block entities.
 */
public final class SurfaceDepthGeometry {

    /**
     * Static helper only. It is never instantiated.
     */
    private SurfaceDepthGeometry() {
    }

    /** Draws every batch still open in the main buffer source. */
    public static void flush(Minecraft minecraft) {
        // When either the client or its buffer holder is absent, the call does nothing instead of
        // throwing.
        if (minecraft == null || minecraft.m_91269_() == null) {
            return;
        }
        minecraft.m_91269_().m_110104_().m_109911_();
    }
}
