package net.jalsanex.corewithstuff.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Rotations;
import net.minecraft.resources.ResourceLocation;
import net.jalsanex.corewithstuff.entity.HelmetStandEntity;

/**
 * The helmet stand: a head on a pole over a base plate. It is a humanoid model so armor and head
 * items sit on its head; arms and legs are empty. The head follows the stand's head pose and
 * height offset, and the base and head hide when the stand says so.
 */
public class HelmetStandModel extends HumanoidModel<HelmetStandEntity> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("corewithstuff", "helmet_stand"), "main");
    /**
     * Pivot height of both "head" and "hat" in model units. The per-frame code subtracts the
     * stand's offset from this value, so changing it moves the default head height.
     */
    private static final float HEAD_Y = 1.0F;

    public HelmetStandModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation none = new CubeDeformation(0.0F);
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, none), PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));
        // This part and the four limbs below have no cubes. They are still added because the
        // parent humanoid model looks its parts up by these names.
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, HEAD_Y, 0.0F));
        // Pole from the neck to the plate, and the plate on the ground.
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 16)
                .m_171488_(-1.0F, 1.0F, -1.0F, 2.0F, 22.0F, 2.0F, none)
                .m_171514_(0, 40).m_171488_(-6.0F, 23.0F, -6.0F, 12.0F, 1.0F, 12.0F, none), PartPose.f_171404_);
        for (String part : new String[]{"right_arm", "left_arm", "right_leg", "left_leg"}) {
            root.m_171599_(part, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        }
        // Box UVs must fit the 64x64 texture. The pole at v 16 spans 2 deep + 22 tall = 24 rows,
        // ending exactly at v 40 where the plate starts. The plate then uses 2*(12+12) = 48 by
        // 12+1 = 13 texels.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * The limb and look arguments are unused; the head takes its angles and height only from the
     * entity.
     */
    @Override
    public void m_6973_(HelmetStandEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // The three pose angles are treated as degrees and multiplied by PI/180.
        Rotations pose = entity.getHeadPose();
        float toRads = (float) Math.PI / 180.0F;
        this.f_102808_.f_104203_ = pose.m_123156_() * toRads;
        this.f_102808_.f_104204_ = pose.m_123157_() * toRads;
        this.f_102808_.f_104205_ = pose.m_123158_() * toRads;
        // The offset is in blocks (up is positive); model units are 1/16 block with y down.
        this.f_102808_.f_104201_ = HEAD_Y - entity.getYOffset() * 16.0F;
        // Example: an offset of 0.5 blocks gives y = 1 - 8 = -7, eight units above the default.
        // Visibility of head and base is set every frame, so a change on the entity shows on the
        // next render.
        this.f_102808_.f_104207_ = entity.isShowHead();
        this.f_102809_.m_104315_(this.f_102808_);
        this.f_102810_.f_104207_ = entity.isShowBase();
    }
}
