// Stand-in for Minecraft's CustomHeadLayer: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity.layers;

public class CustomHeadLayer<T extends net.minecraft.world.entity.LivingEntity, M extends net.minecraft.client.model.EntityModel<T>> extends RenderLayer<T, M> {
    /**
     * Both extra arguments are ignored; Minecraft's layer builds skull models from the model set.
     */
    public CustomHeadLayer(net.minecraft.client.renderer.entity.RenderLayerParent<T, M> renderer, net.minecraft.client.model.geom.EntityModelSet modelSet,
                           net.minecraft.client.renderer.ItemInHandRenderer itemInHandRenderer) {
        super(renderer);
    }

    /** Head item models are not drawn here. */
    @Override
    public void m_6494_(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
                        float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
    }
}
