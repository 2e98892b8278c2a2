/*
 * Draws a helmet stand's custom skull item on its model's head. When the stack is non-empty and
 * the entity reports isShowHead, the pose is moved to model part f_102808_, shifted up, scaled and
 * flipped, and the item is rendered in the HEAD display context.
 */
package net.jalsanex.corewithstuff.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.client.model.HelmetStandModel;
import net.jalsanex.corewithstuff.entity.HelmetStandEntity;

public class HelmetStandSkullLayer extends RenderLayer<HelmetStandEntity, HelmetStandModel> {

    public HelmetStandSkullLayer(RenderLayerParent<HelmetStandEntity, HelmetStandModel> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                        HelmetStandEntity entity, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        ItemStack skullStack = entity.getCustomSkull();

        // Both conditions must hold; an empty stack or a hidden head skips the push and pop
        // entirely.
        if (!skullStack.m_41619_() && entity.isShowHead()) {
            // The push here and the pop at the end must stay paired, or the transforms would leak
            // into layers drawn after this one.
            poseStack.m_85836_();

            this.m_117386_().f_102808_.m_104299_(poseStack);

            // With the flip applied below, a negative y offset of 0.48 raises the item above the
            // head part's pivot.
            poseStack.m_252880_(0.0F, -0.48F, 0.0F);

            poseStack.m_252781_(Axis.f_252436_.m_252977_(0.0F));

            float scale = 1.1875F; // 19/16
            // 1.1875 is 19/16; negating y and z flips the item upright in model space while
            // keeping the size uniform.
            poseStack.m_85841_(scale, -scale, -scale);

            Minecraft.m_91087_().m_91291_().m_269128_(
                    skullStack,
                    ItemDisplayContext.HEAD,
                    packedLight,
                    OverlayTexture.f_118083_,
                    poseStack,
                    bufferSource,
                    entity.m_9236_(),
                    entity.m_19879_()
            );

            poseStack.m_85849_();
        }
    }
}
