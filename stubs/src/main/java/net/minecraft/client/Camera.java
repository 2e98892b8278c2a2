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
