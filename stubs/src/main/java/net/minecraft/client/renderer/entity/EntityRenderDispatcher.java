// Stand-in for Minecraft's EntityRenderDispatcher: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
    private final org.joml.Quaternionf cameraOrientation = new org.joml.Quaternionf();

    /** The rotation that turns billboards toward the camera. */
    public org.joml.Quaternionf m_253208_() { return cameraOrientation; }
}
