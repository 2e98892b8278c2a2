// Stand-in for Minecraft's HumanoidModel: only the members corewithstuff calls.
package net.minecraft.client.model;

public class HumanoidModel<T extends net.minecraft.world.entity.LivingEntity> extends EntityModel<T> {
    public final net.minecraft.client.model.geom.ModelPart f_102808_;
    public final net.minecraft.client.model.geom.ModelPart f_102809_;
    public final net.minecraft.client.model.geom.ModelPart f_102810_;
    public final net.minecraft.client.model.geom.ModelPart f_102811_;
    public final net.minecraft.client.model.geom.ModelPart f_102812_;
    public final net.minecraft.client.model.geom.ModelPart f_102813_;
    public final net.minecraft.client.model.geom.ModelPart f_102814_;
    public ArmPose f_102815_ = ArmPose.EMPTY;
    public ArmPose f_102816_ = ArmPose.EMPTY;

    public HumanoidModel(net.minecraft.client.model.geom.ModelPart root) {
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    /** Turns the head to the look angles (degrees); the hat follows the head. */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only the head turns here. The game's humanoid setupAnim also swings the arms and legs by
        // limbSwing and poses crouching, riding, attacking and the arm poses.
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        f_102809_.m_104315_(f_102808_);
    }

    @Override
    public void m_7695_(com.mojang.blaze3d.vertex.PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer consumer,
                        int light, int overlay, float r, float g, float b, float a) {
        for (net.minecraft.client.model.geom.ModelPart part : new net.minecraft.client.model.geom.ModelPart[] {
                f_102808_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_}) {
            part.m_104306_(poseStack, consumer, light, overlay, r, g, b, a);
        }
    }

    /**
     * Only two of the game's arm poses exist in this stub.
     */
    public enum ArmPose {
        EMPTY, CROSSBOW_HOLD
    }
}
