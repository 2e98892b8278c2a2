// Stand-in for Minecraft's PlayerModel: only the members corewithstuff calls.
package net.minecraft.client.model;

public class PlayerModel<T extends net.minecraft.world.entity.LivingEntity> extends HumanoidModel<T> {
    public final net.minecraft.client.model.geom.ModelPart f_103374_;
    public final net.minecraft.client.model.geom.ModelPart f_103375_;
    public final net.minecraft.client.model.geom.ModelPart f_103376_;
    public final net.minecraft.client.model.geom.ModelPart f_103377_;
    public final net.minecraft.client.model.geom.ModelPart f_103378_;

    /**
     * The slim flag is ignored and no ear or cloak part is looked up, unlike the game's
     * constructor.
     */
    public PlayerModel(net.minecraft.client.model.geom.ModelPart root, boolean slim) {
        super(root);
        this.f_103374_ = root.m_171324_("left_sleeve");
        this.f_103375_ = root.m_171324_("right_sleeve");
        this.f_103376_ = root.m_171324_("left_pants");
        this.f_103377_ = root.m_171324_("right_pants");
        this.f_103378_ = root.m_171324_("jacket");
    }

    /** createMesh: the humanoid's head, hat, body, arms and legs with the player's sleeves, pants and jacket (slim: 3-wide arms). */
    public static net.minecraft.client.model.geom.builders.MeshDefinition m_170825_(net.minecraft.client.model.geom.builders.CubeDeformation d, boolean slim) {
        // Unlike the game's createMesh, no ear or cloak parts are added and no texture offsets are
        // set, so the cubes carry no UVs.
        net.minecraft.client.model.geom.builders.MeshDefinition mesh = new net.minecraft.client.model.geom.builders.MeshDefinition();
        net.minecraft.client.model.geom.builders.PartDefinition root = mesh.m_171576_();
        net.minecraft.client.model.geom.builders.CubeDeformation outer = d.m_171469_(0.25F);
        float arm = slim ? 3.0F : 4.0F, armY = slim ? 2.5F : 2.0F;
        root.m_171599_("head", box(-4, -8, -4, 8, 8, 8, d), net.minecraft.client.model.geom.PartPose.f_171404_);
        root.m_171599_("hat", box(-4, -8, -4, 8, 8, 8, d.m_171469_(0.5F)), net.minecraft.client.model.geom.PartPose.f_171404_);
        root.m_171599_("body", box(-4, 0, -2, 8, 12, 4, d), net.minecraft.client.model.geom.PartPose.f_171404_);
        root.m_171599_("jacket", box(-4, 0, -2, 8, 12, 4, outer), net.minecraft.client.model.geom.PartPose.f_171404_);
        for (int side = -1; side <= 1; side += 2) {
            String name = side < 0 ? "right_" : "left_";
            float armX = side < 0 ? 1.0F - arm : -1.0F;
            net.minecraft.client.model.geom.PartPose armAt = net.minecraft.client.model.geom.PartPose.m_171419_(5.0F * side, armY, 0.0F);
            net.minecraft.client.model.geom.PartPose legAt = net.minecraft.client.model.geom.PartPose.m_171419_(1.9F * side, 12.0F, 0.0F);
            root.m_171599_(name + "arm", box(armX, -2, -2, arm, 12, 4, d), armAt);
            root.m_171599_(name + "sleeve", box(armX, -2, -2, arm, 12, 4, outer), armAt);
            root.m_171599_(name + "leg", box(-2, 0, -2, 4, 12, 4, d), legAt);
            root.m_171599_(name + "pants", box(-2, 0, -2, 4, 12, 4, outer), legAt);
        }
        return mesh;
    }

    private static net.minecraft.client.model.geom.builders.CubeListBuilder box(float x, float y, float z, float w, float h, float depth, net.minecraft.client.model.geom.builders.CubeDeformation d) {
        return net.minecraft.client.model.geom.builders.CubeListBuilder.m_171558_().m_171488_(x, y, z, w, h, depth, d);
    }

    /**
     * This stub does not override setupAnim, so the sleeves, pants and jacket keep their baked
     * pose. In the game they copy the arms', legs' and body's pose each frame.
     */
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
