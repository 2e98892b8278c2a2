// Stand-in for Minecraft's PartPose: only the members corewithstuff calls.
package net.minecraft.client.model.geom;

public final class PartPose {
    public static final PartPose f_171404_ = new PartPose(0.0F, 0.0F, 0.0F);
    /**
     * This stub's pose holds only an offset, while the game's PartPose also carries a rotation.
     */
    public final float f_171405_;
    public final float f_171406_;
    public final float f_171407_;

    private PartPose(float x, float y, float z) {
        this.f_171405_ = x;
        this.f_171406_ = y;
        this.f_171407_ = z;
    }

    public static PartPose m_171419_(float x, float y, float z) {
        return new PartPose(x, y, z);
    }
}
