// Stand-in for Minecraft's EntityRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity;

public abstract class EntityRenderer<T extends net.minecraft.world.entity.Entity> {
    protected final EntityRenderDispatcher f_114476_;
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    /** Every entity is in view here: there is no camera frustum to cull against. */
    public boolean m_5523_(T entity, net.minecraft.client.renderer.culling.Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    /** The base draws nothing of its own (no name tags here). */
    public void m_7392_(T entity, float entityYaw, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffer, int packedLight) {
    }

    public abstract net.minecraft.resources.ResourceLocation m_5478_(T entity);
}
