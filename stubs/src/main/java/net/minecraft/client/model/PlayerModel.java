// Stand-in for Minecraft's PlayerModel: only the members corewithstuff calls.
package net.minecraft.client.model;

public class PlayerModel<T extends net.minecraft.world.entity.LivingEntity> extends HumanoidModel<T> {
    public final net.minecraft.client.model.geom.ModelPart f_103374_;
    public final net.minecraft.client.model.geom.ModelPart f_103375_;
    public final net.minecraft.client.model.geom.ModelPart f_103376_;
    public final net.minecraft.client.model.geom.ModelPart f_103377_;
    public final net.minecraft.client.model.geom.ModelPart f_103378_;

    public PlayerModel(net.minecraft.client.model.geom.ModelPart root, boolean slim) {
        super(root);
        this.f_103374_ = root.m_171324_("left_sleeve");
        this.f_103375_ = root.m_171324_("right_sleeve");
        this.f_103376_ = root.m_171324_("left_pants");
        this.f_103377_ = root.m_171324_("right_pants");
        this.f_103378_ = root.m_171324_("jacket");
    }

    @Override
    public void m_7695_(com.mojang.blaze3d.vertex.PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer consumer,
                        int light, int overlay, float r, float g, float b, float a) {
        super.m_7695_(poseStack, consumer, light, overlay, r, g, b, a);
        for (net.minecraft.client.model.geom.ModelPart part : new net.minecraft.client.model.geom.ModelPart[] {
                f_103374_, f_103375_, f_103376_, f_103377_, f_103378_}) {
            part.m_104306_(poseStack, consumer, light, overlay, r, g, b, a);
        }
    }
}
