// Stand-in for Minecraft's HierarchicalModel: only the members corewithstuff calls.
package net.minecraft.client.model;

public abstract class HierarchicalModel<T extends net.minecraft.world.entity.Entity> extends EntityModel<T> {
    public abstract net.minecraft.client.model.geom.ModelPart m_142109_();

    @Override
    public void m_7695_(com.mojang.blaze3d.vertex.PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer consumer,
                        int light, int overlay, float r, float g, float b, float a) {
        m_142109_().m_104306_(poseStack, consumer, light, overlay, r, g, b, a);
    }
}
