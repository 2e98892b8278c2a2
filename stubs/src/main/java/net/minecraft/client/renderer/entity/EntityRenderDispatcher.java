// Stand-in for Minecraft's EntityRenderDispatcher: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
    private final org.joml.Quaternionf cameraOrientation = new org.joml.Quaternionf();

    /** The rotation that turns billboards toward the camera. */
    public org.joml.Quaternionf m_253208_() { return cameraOrientation; }

    /** No renderers are built here. */
    public <T extends net.minecraft.world.entity.Entity> EntityRenderer<? super T> m_114382_(T entity) { return null; }

    private boolean renderShadow = true;

    public void m_114468_(boolean renderShadow) { this.renderShadow = renderShadow; }

    public <E extends net.minecraft.world.entity.Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers, int packedLight) { }
}
