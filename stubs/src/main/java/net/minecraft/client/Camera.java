// Stand-in for Minecraft's Camera: only the members corewithstuff calls.
package net.minecraft.client;

public class Camera {
    private net.minecraft.world.phys.Vec3 position = net.minecraft.world.phys.Vec3.f_82478_;
    private final org.joml.Quaternionf rotation = new org.joml.Quaternionf();
    private final org.joml.Vector3f forwards = new org.joml.Vector3f(0.0F, 0.0F, 1.0F);
    private final org.joml.Vector3f up = new org.joml.Vector3f(0.0F, 1.0F, 0.0F);
    private final org.joml.Vector3f left = new org.joml.Vector3f(1.0F, 0.0F, 0.0F);
    private float xRot;
    private float yRot;

    /**
     * setup: at the entity's eye (its place between its last tick's and this one's at the partial tick) with its look;
     * detached, 4 blocks back along the look (turned round first when mirrored, the front view). Blocks do not pull it in here.
     */
    public void m_90575_(net.minecraft.world.level.BlockGetter level, net.minecraft.world.entity.Entity entity, boolean detached, boolean mirrored, float partialTick) {
        setRotation(entity.m_146908_(), entity.m_146909_());
        m_90581_(new net.minecraft.world.phys.Vec3(net.minecraft.util.Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                net.minecraft.util.Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) + entity.m_20192_(),
                net.minecraft.util.Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_())));
        if (!detached) return;
        if (mirrored) setRotation(yRot + 180.0F, -xRot);
        m_90581_(position.m_82520_(forwards.x() * -4.0, forwards.y() * -4.0, forwards.z() * -4.0));
    }

    /** Forge: the angles ComputeCameraAngles gave (the rotation stays the setup's). */
    public void setAnglesInternal(float yaw, float pitch) {
        this.yRot = yaw;
        this.xRot = pitch;
    }

    private void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
        forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    protected void m_90581_(net.minecraft.world.phys.Vec3 pos) {
        this.position = pos;
    }

    public net.minecraft.world.phys.Vec3 m_90583_() { return position; }
    public org.joml.Quaternionf m_253121_() { return rotation; }
    public org.joml.Vector3f m_253058_() { return forwards; }
    public org.joml.Vector3f m_253028_() { return up; }
    public org.joml.Vector3f m_252775_() { return left; }
    public float m_90589_() { return xRot; }
    public float m_90590_() { return yRot; }
}
