// Stand-in for Minecraft's ServerboundMovePlayerPacket: only the members corewithstuff calls.
package net.minecraft.network.protocol.game;

/** A player's move: position and/or rotation, each present or not. */
public class ServerboundMovePlayerPacket {
    protected final double f_134121_;
    protected final double f_134122_;
    protected final double f_134123_;
    protected final float f_134124_;
    protected final float f_134125_;
    protected final boolean f_134127_;
    protected final boolean f_134128_;

    public ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean hasPos, boolean hasRot) {
        this.f_134121_ = x;
        this.f_134122_ = y;
        this.f_134123_ = z;
        this.f_134124_ = yRot;
        this.f_134125_ = xRot;
        this.f_134127_ = hasPos;
        this.f_134128_ = hasRot;
    }

    public boolean m_179684_() { return f_134128_; }

    /** The packet's pitch, or the given value when it carries no rotation. */
    public float m_134142_(float current) { return f_134128_ ? f_134125_ : current; }

}
