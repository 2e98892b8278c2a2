/*
 * Renders HelmetStandEntity with HelmetStandModel and its fixed texture, then stacks three layers
 * in the order added: humanoid armour, the standard custom head layer, and HelmetStandSkullLayer.
 * Layers added later draw after earlier ones, so the skull layer draws last.
 */
package net.jalsanex.corewithstuff.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.jalsanex.corewithstuff.client.model.HelmetStandModel;
import net.jalsanex.corewithstuff.client.renderer.layer.HelmetStandSkullLayer;
import net.jalsanex.corewithstuff.entity.HelmetStandEntity;

public class HelmetStandEntityRenderer extends LivingEntityRenderer<HelmetStandEntity, HelmetStandModel> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("corewithstuff", "textures/entity/helmet_stand.png");

    public HelmetStandEntityRenderer(EntityRendererProvider.Context context) {
        // The model is baked from HelmetStandModel.LAYER_LOCATION; 0.5F is the shadow radius
        // passed to LivingEntityRenderer.
        super(context, new HelmetStandModel(context.m_174023_(HelmetStandModel.LAYER_LOCATION)), 0.5F);

        // Armour uses two separately baked humanoid models from the two ModelLayers entries,
        // handed to HumanoidArmorLayer together with the context's model manager.
        HumanoidModel<HelmetStandEntity> innerArmor = new HumanoidModel<>(context.m_174023_(ModelLayers.f_171208_));
        HumanoidModel<HelmetStandEntity> outerArmor = new HumanoidModel<>(context.m_174023_(ModelLayers.f_171261_));
        this.m_115326_(new HumanoidArmorLayer<>(this, innerArmor, outerArmor, context.m_266367_()));

        this.m_115326_(new CustomHeadLayer<>(this, context.m_174027_(), context.m_234598_()));

        // Added last, so the custom skull draws after armour and the head layer.
        this.m_115326_(new HelmetStandSkullLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(HelmetStandEntity pEntity) {
        return TEXTURE;
    }

    @Override
    protected void m_7523_(HelmetStandEntity pLivingEntity, PoseStack pMatrixStack, float pLimbSwing, float pLimbSwingAmount, float pPartialTicks) {
        super.m_7523_(pLivingEntity, pMatrixStack, pLimbSwing, pLimbSwingAmount, pPartialTicks);
    }

    @Override
    protected boolean m_6512_(HelmetStandEntity pLivingEntity) {
        // Answers false for every helmet stand, whatever its state.
        return false;
    }
}
