/*
 * Renders the motorbike as a GeckoLib model and adjusts the pose before the base renderer draws
 * it: first a clamped vertical offset toward the entity's idealY, then pitch and roll set around
 * the bike's heading, then a 1.5× scale.
 */
package net.jalsanex.corewithstuff.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.jalsanex.corewithstuff.client.model.MotorbikeModel;
import net.jalsanex.corewithstuff.entity.MotorbikeEntity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class MotorbikeRenderer extends GeoEntityRenderer<MotorbikeEntity> {

    public MotorbikeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new MotorbikeModel());
        this.f_114477_ = 0.6F;
    }

    @Override
    public void preRender(PoseStack poseStack, MotorbikeEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // The offset is idealY minus the y interpolated between the previous and current position:
        // if idealY is 65.5 and the interpolated y is 65.0, the model is raised by 0.5.
        double yOff = animatable.idealY - Mth.m_14139_(partialTick, animatable.f_19855_, animatable.m_20186_());
        // Clamp visual offset to prevent extreme jumps on big steps
        yOff = Mth.m_14008_(yOff, -1.0, 1.0);
        // With the clamp, a gap of 1.8 moves the model by only 1.0.
        poseStack.m_85837_(0.0, yOff, 0.0);

        float yaw = Mth.m_14179_(partialTick, animatable.f_20884_, animatable.f_20883_);
        float currentPitch = Mth.m_14179_(partialTick, animatable.f_19860_, animatable.m_146909_());

        // Turning by -yaw, tilting, then turning back by +yaw adds no net heading, but it makes
        // pitch and roll tilt about axes turned by the yaw instead of fixed world axes.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(currentPitch));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(animatable.currentRoll));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));

        // Scaling after the translation keeps the clamped offset in unscaled units, while the
        // model itself is drawn 1.5 times larger.
        poseStack.m_85841_(1.5f, 1.5f, 1.5f);
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }


}
