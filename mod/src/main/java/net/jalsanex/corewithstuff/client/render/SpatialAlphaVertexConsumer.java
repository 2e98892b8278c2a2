/*
 * Wraps another VertexConsumer and rescales each vertex's alpha by its local X position, so that
 * two overlapping blocks can cross-fade along X according to a ratio. Position calls record localX
 * and are passed through unchanged. The colour calls compute alpha from that stored value, so a
 * vertex's position has to be sent before its colour. Every other call is forwarded untouched.
 */
package net.jalsanex.corewithstuff.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class SpatialAlphaVertexConsumer implements VertexConsumer {

    private final VertexConsumer delegate;
    private final float ratio;
    private final boolean isBlockA;
    private final Matrix4f inverseMatrix;
    
    // Son işlenen köşenin yerel (local) X koordinatı.
    private float localX; 

    public SpatialAlphaVertexConsumer(VertexConsumer delegate, float ratio, boolean isBlockA, Matrix4f currentPose) {
        this.delegate = delegate;
        this.ratio = ratio;
        this.isBlockA = isBlockA;
        // The pose is copied before it is inverted, which leaves the caller's matrix unchanged.
        // The inverse maps positions given to m_5483_ back to local space.
        this.inverseMatrix = new Matrix4f(currentPose).invert();
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        Vector4f pos = new Vector4f((float)x, (float)y, (float)z, 1.0F);
        this.inverseMatrix.transform(pos);
        this.localX = pos.x(); 
        
        this.delegate.m_5483_(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        // Here x is taken as already local, because the matrix passed alongside it has not been
        // applied.
        this.localX = x;
        
        this.delegate.m_252986_(matrix, x, y, z);
        return this;
    }

    /**
     * For any x, the two multipliers add up to 1: (ratio+0.5-x) + (x+0.5-ratio). With ratio 0.5
     * and x 0.25, block A gets 0.75 and block B gets 0.25, so an alpha of 255 becomes 191 and 63
     * after truncation. Results outside 0 to 255 are clamped.
     */
    private int getBlendedAlpha(int originalAlpha) {
        float alphaMult;
        
        if (isBlockA) {
            // Blok A için: localX arttıkça opaklık azalır.
            alphaMult = (ratio + 0.5f) - localX;
        } else {
            // Blok B için: karışım ters yönlendirilir.
            alphaMult = localX + (0.5f - ratio);
        }
        
        int newAlpha = (int)(originalAlpha * alphaMult);
        return Math.max(0, Math.min(255, newAlpha));
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        this.delegate.m_6122_(r, g, b, getBlendedAlpha(a));
        return this;
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
        // Uses the localX of the last position seen, since this call carries no position.
        this.delegate.m_7404_(r, g, b, getBlendedAlpha(a));
    }

    /**
     * These calls forward their arguments unchanged and touch neither alpha nor localX.
     */
    @Override public VertexConsumer m_7421_(float u, float v) { delegate.m_7421_(u, v); return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { delegate.m_7122_(u, v); return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { delegate.m_7120_(u, v); return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { delegate.m_5601_(x, y, z); return this; }
    @Override public void m_5752_() { delegate.m_5752_(); }
    @Override public void m_141991_() { delegate.m_141991_(); }
}
