/*
 * Renders hologram dummies as a player-shaped model posed from the entity's stored angles and from
 * pose data tied to its armor items. The body model and the inner and outer armor models each run
 * the standard animation setup, then applyRotations overwrites six parts with the entity's angles.
 * After that, applyOffsets adds position offsets, but only while the hologram stand at the dummy's
 * block has playIdleAnimation set. The render method reads the same flag and applies the pose
 * through HologramPoseManager. When another entity overlaps the box above the dummy, it draws a
 * jittering, tinted image, sometimes with a faint second copy.
 */
package net.jalsanex.corewithstuff.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Random;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.jalsanex.corewithstuff.block.entity.HologramStandBlockEntity;
import net.jalsanex.corewithstuff.client.gui.HologramPoseManager;
import net.jalsanex.corewithstuff.client.gui.PoseData;
import net.jalsanex.corewithstuff.entity.HologramDummyEntity;

public class HologramDummyRenderer extends LivingEntityRenderer<HologramDummyEntity, PlayerModel<HologramDummyEntity>> {
    /**
     * One generator is shared by every dummy this renderer draws. It drives the jitter, the choice
     * between squash and stretch, and whether the second copy appears.
     */
    private final Random random = new Random();
    private static final ResourceLocation DUMMY_TEXTURE = new ResourceLocation("corewithstuff", "textures/entity/transparent.png");

    public HologramDummyRenderer(EntityRendererProvider.Context context) {
        // The 0f after the model is the shadow radius, so dummies cast no shadow.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false) {
            @Override
            public void m_6973_(HologramDummyEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
                super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
                applyRotations(this, entity);
                applyOffsets(this, entity);
            }
        }, 0f);

        // The armor models override their animation setup the same way as the body model, so armor
        // pieces take the same rotations and offsets.
        HumanoidModel<HologramDummyEntity> inner = new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)) {
            @Override
            public void m_6973_(HologramDummyEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
                super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
                applyRotations(this, entity);
                applyOffsets(this, entity);
            }
        };

        HumanoidModel<HologramDummyEntity> outer = new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)) {
            @Override
            public void m_6973_(HologramDummyEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
                super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
                applyRotations(this, entity);
                applyOffsets(this, entity);
            }
        };

        // The armor layer draws through the inner and outer models above, and the item-in-hand
        // layer draws held items on the posed arms.
        this.m_115326_(new HumanoidArmorLayer<>(this, inner, outer, context.m_266367_()));
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    public static void applyRotations(HumanoidModel<?> model, HologramDummyEntity entity) {
        // toRads is pi/180, so a stored angle of 90 becomes about 1.5708 radians.
        float toRads = 0.017453292F;

        // Each of the six entity getters gives three angles in degrees, copied onto the three
        // rotation fields of one part. Any rotation left by the standard setup is replaced, not
        // added to.
        model.f_102808_.f_104203_ = entity.m_31680_().m_123156_() * toRads;
        model.f_102808_.f_104204_ = entity.m_31680_().m_123157_() * toRads;
        model.f_102808_.f_104205_ = entity.m_31680_().m_123158_() * toRads;

        model.f_102810_.f_104203_ = entity.m_31685_().m_123156_() * toRads;
        model.f_102810_.f_104204_ = entity.m_31685_().m_123157_() * toRads;
        model.f_102810_.f_104205_ = entity.m_31685_().m_123158_() * toRads;

        model.f_102812_.f_104203_ = entity.m_31688_().m_123156_() * toRads;
        model.f_102812_.f_104204_ = entity.m_31688_().m_123157_() * toRads;
        model.f_102812_.f_104205_ = entity.m_31688_().m_123158_() * toRads;

        model.f_102811_.f_104203_ = entity.m_31689_().m_123156_() * toRads;
        model.f_102811_.f_104204_ = entity.m_31689_().m_123157_() * toRads;
        model.f_102811_.f_104205_ = entity.m_31689_().m_123158_() * toRads;

        model.f_102814_.f_104203_ = entity.m_31691_().m_123156_() * toRads;
        model.f_102814_.f_104204_ = entity.m_31691_().m_123157_() * toRads;
        model.f_102814_.f_104205_ = entity.m_31691_().m_123158_() * toRads;

        model.f_102813_.f_104203_ = entity.m_31694_().m_123156_() * toRads;
        model.f_102813_.f_104204_ = entity.m_31694_().m_123157_() * toRads;
        model.f_102813_.f_104205_ = entity.m_31694_().m_123158_() * toRads;

        // Only the player model has the extra overlay parts. Each one is matched to its base part,
        // so the overlay follows the posed limb.
        if (model instanceof PlayerModel) {
            PlayerModel<?> playerModel = (PlayerModel<?>) model;
            playerModel.f_102809_.m_104315_(model.f_102808_);
            playerModel.f_103378_.m_104315_(model.f_102810_);
            playerModel.f_103374_.m_104315_(model.f_102812_);
            playerModel.f_103375_.m_104315_(model.f_102811_);
            playerModel.f_103376_.m_104315_(model.f_102814_);
            playerModel.f_103377_.m_104315_(model.f_102813_);
        }
    }

    public static void applyOffsets(HumanoidModel<?> model, HologramDummyEntity entity) {
        boolean isAnimOn = false;
        // The stand is looked up at the dummy's own block position, so a dummy whose block entity
        // is not a HologramStandBlockEntity gets no offsets.
        BlockEntity be = entity.m_9236_().m_7702_(entity.m_20183_());
        if (be instanceof HologramStandBlockEntity stand) {
            isAnimOn = stand.playIdleAnimation;
        }

        if (!isAnimOn) return;

        // Each armor slot drives one group of parts: the head item moves the head and hat, the
        // chest item the body and both arms, and the legs item both legs. A slot with null pose
        // data leaves its parts where they are.
        ItemStack headItem = entity.m_6844_(EquipmentSlot.HEAD);
        ItemStack chestItem = entity.m_6844_(EquipmentSlot.CHEST);
        ItemStack legsItem = entity.m_6844_(EquipmentSlot.LEGS);

        PoseData headData = HologramPoseManager.getPoseData(headItem);
        PoseData chestData = HologramPoseManager.getPoseData(chestItem);
        PoseData legsData = HologramPoseManager.getPoseData(legsItem);

        if (headData != null) {
            // Offsets are added onto whatever position the part already holds. For example, a head
            // y of 0 with headOffset[1] of -2 ends at -2.
            model.f_102808_.f_104200_ += headData.headOffset[0];
            model.f_102808_.f_104201_ += headData.headOffset[1];
            model.f_102808_.f_104202_ += headData.headOffset[2];
            if (model.f_102809_ != null) {
                model.f_102809_.f_104200_ += headData.headOffset[0];
                model.f_102809_.f_104201_ += headData.headOffset[1];
                model.f_102809_.f_104202_ += headData.headOffset[2];
            }
        }

        if (chestData != null) {
            model.f_102810_.f_104200_ += chestData.bodyOffset[0];
            model.f_102810_.f_104201_ += chestData.bodyOffset[1];
            model.f_102810_.f_104202_ += chestData.bodyOffset[2];

            model.f_102812_.f_104200_ += chestData.leftArmOffset[0];
            model.f_102812_.f_104201_ += chestData.leftArmOffset[1];
            model.f_102812_.f_104202_ += chestData.leftArmOffset[2];

            model.f_102811_.f_104200_ += chestData.rightArmOffset[0];
            model.f_102811_.f_104201_ += chestData.rightArmOffset[1];
            model.f_102811_.f_104202_ += chestData.rightArmOffset[2];
        }

        if (legsData != null) {
            model.f_102814_.f_104200_ += legsData.leftLegOffset[0];
            model.f_102814_.f_104201_ += legsData.leftLegOffset[1];
            model.f_102814_.f_104202_ += legsData.leftLegOffset[2];

            model.f_102813_.f_104200_ += legsData.rightLegOffset[0];
            model.f_102813_.f_104201_ += legsData.rightLegOffset[1];
            model.f_102813_.f_104202_ += legsData.rightLegOffset[2];
        }
    }

    @Override
    public ResourceLocation m_5478_(HologramDummyEntity entity) {
        return DUMMY_TEXTURE;
    }

    @Override
    public void m_7392_(HologramDummyEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Repeats the stand check from applyOffsets, so the pose, the part offsets and the chest
        // offset below switch on and off together.
        boolean isAnimOn = false;
        BlockEntity be = entity.m_9236_().m_7702_(entity.m_20183_());
        if (be instanceof HologramStandBlockEntity stand) {
            isAnimOn = stand.playIdleAnimation;
        }

        HologramPoseManager.applyPose(entity, isAnimOn);

        poseStack.m_85836_();
        // Every dummy is drawn 0.125 lower, inside a pose that is closed at the end of this
        // method.
        poseStack.m_85837_(0.0, -0.125, 0.0);

        ItemStack chestplate = entity.m_6844_(EquipmentSlot.CHEST);
        PoseData chestData = HologramPoseManager.getPoseData(chestplate);
        // The chest item's offset for the whole model applies only while the idle animation is on.
        if (isAnimOn && chestData != null) {
            poseStack.m_252880_(chestData.offset[0], chestData.offset[1], chestData.offset[2]);
        }

        // The test box is built from the entity's own bounds by m_82386_ and m_82377_, both with a
        // y argument of 1. Any entity the level returns for that box, other than the dummy, counts
        // as interference.
        AABB hologramBounds = entity.m_20191_().m_82386_(0, 1, 0).m_82377_(0, 1, 0);
        boolean isInterfering = !entity.m_9236_().m_45933_(entity, hologramBounds).isEmpty();

        int renderLight = packedLight;

        if (isInterfering) {
            // Jitter reaches up to ±0.075 on x and z and ±0.05 on y. A nextFloat() of 0.9 gives
            // (0.9 - 0.5) * 0.15 = 0.06 on x.
            poseStack.m_252880_((random.nextFloat() - 0.5f) * 0.15f, (random.nextFloat() - 0.5f) * 0.1f, (random.nextFloat() - 0.5f) * 0.15f);

            // There are even odds of squashing wide (1.08, 0.92, 1.08) or stretching tall. The
            // scale stays on the pose for both the main draw and the second draw.
            if (random.nextFloat() > 0.5f) {
                poseStack.m_85841_(1.08f, 0.92f, 1.08f);
            } else {
                poseStack.m_85841_(0.92f, 1.08f, 0.92f);
            }

            // Interference swaps the world light for a fixed packed value and sets a bluish,
            // slightly see-through global shader color; the draw below uses both.
            renderLight = 15728880;

            RenderSystem.setShaderColor(0.2f, 0.5f, 1.0f, 0.9f);
        }

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, renderLight);

        // When nextFloat() is above 0.3, about 70% of interfering frames, a second, fainter copy
        // is added. It is nudged up to ±0.15 on x and z and narrowed to 0.94, inside its own pose.
        if (isInterfering && random.nextFloat() > 0.3f) {
            poseStack.m_85836_();
            poseStack.m_252880_((random.nextFloat() - 0.5f) * 0.3f, 0, (random.nextFloat() - 0.5f) * 0.3f);
            poseStack.m_85841_(0.94f, 1.0f, 0.94f);
            RenderSystem.setShaderColor(0.1f, 0.8f, 1.0f, 0.4f);
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, renderLight);
            poseStack.m_85849_();
        }

        if (isInterfering) {
            // Shader color is global render state, so it is reset to opaque white after an
            // interfering frame. Without this, the tint would carry into whatever is drawn next.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        poseStack.m_85849_();
    }

    @Override
    protected void m_7523_(HologramDummyEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        super.m_7523_(entity, poseStack, ageInTicks, rotationYaw, partialTicks);
    }
}
