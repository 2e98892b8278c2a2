// Stand-in for GeckoLib's GeoEntityRenderer: only the members corewithstuff calls.
package software.bernie.geckolib.renderer;

public class GeoEntityRenderer<T extends net.minecraft.world.entity.Entity & software.bernie.geckolib.core.animatable.GeoAnimatable> extends net.minecraft.client.renderer.entity.EntityRenderer<T> {
    protected final software.bernie.geckolib.model.GeoModel<T> model;

    public GeoEntityRenderer(net.minecraft.client.renderer.entity.EntityRendererProvider.Context context, software.bernie.geckolib.model.GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public net.minecraft.resources.ResourceLocation m_5478_(T animatable) {
        return model.getTextureResource(animatable);
    }

    public software.bernie.geckolib.model.GeoModel<T> getGeoModel() {
        return model;
    }

    /** Bakes, poses and animates the model (no geometry is drawn here). */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack,
                        net.minecraft.client.renderer.MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        com.mojang.blaze3d.vertex.VertexConsumer consumer = buffer.m_6299_(net.minecraft.client.renderer.RenderType.m_110458_(m_5478_(entity)));
        preRender(poseStack, entity, model.getBakedModel(model.getModelResource(entity)), buffer, consumer, false, partialTick,
                packedLight, net.minecraft.client.renderer.texture.OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        // This stub calls setCustomAnimations straight after preRender with no animation
        // controllers processed, unlike GeckoLib, which ticks the animatable's controllers before
        // running this hook.
        model.setCustomAnimations(entity, entity.m_19879_(), new software.bernie.geckolib.core.animation.AnimationState<>(entity, partialTick));
        poseStack.m_85849_();
    }

    public void preRender(com.mojang.blaze3d.vertex.PoseStack poseStack, T animatable, software.bernie.geckolib.cache.object.BakedGeoModel model,
                          net.minecraft.client.renderer.MultiBufferSource bufferSource, com.mojang.blaze3d.vertex.VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
    }
}
