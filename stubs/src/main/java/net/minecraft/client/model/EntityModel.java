// Stand-in for Minecraft's EntityModel: only the members corewithstuff calls.
package net.minecraft.client.model;

public abstract class EntityModel<T extends net.minecraft.world.entity.Entity> {
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    public abstract void m_7695_(com.mojang.blaze3d.vertex.PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer consumer,
                                 int light, int overlay, float r, float g, float b, float a);

    public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) { }
}
