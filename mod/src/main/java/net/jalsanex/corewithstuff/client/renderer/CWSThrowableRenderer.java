/*
 * Draws a thrown entity as its item. Each frame it takes the entity's stack, turns the pose to
 * follow the entity's blended yaw and pitch, and draws the item with the HEAD display context. It
 * then passes to the base entity renderer.
 */
package net.jalsanex.corewithstuff.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.entity.CWSThrowableEntity;

public class CWSThrowableRenderer extends EntityRenderer<CWSThrowableEntity> {
    /**
     * Taken from the provider context once, at construction, and reused for every frame.
     */
    private final ItemRenderer itemRenderer;

    public CWSThrowableRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(CWSThrowableEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        ItemStack stackToRender = entity.m_7846_();

        // An empty stack draws no item, but the base render at the end still runs.
        if (!stackToRender.m_41619_()) {
            poseStack.m_85836_();

            // Yaw and pitch are each blended between the previous and current tick by
            // partialTicks. With previous yaw 10, current 20 and partialTicks 0.5 the yaw turn is
            // 15 - 90 = -75 degrees, while the pitch turn adds 90 instead.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_()) + 90.0F));
            poseStack.m_85837_(0.0, -0.25, 0.0);

            itemRenderer.m_269128_(stackToRender, ItemDisplayContext.HEAD, packedLight, OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());

            // Closes the pose opened above, so the two turns and the -0.25 shift don't reach the
            // base render.
            poseStack.m_85849_();
        }

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(CWSThrowableEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
