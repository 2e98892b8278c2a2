/*
 * Draws the gravity core item floating inside a gravity generator block: centred in the block,
 * tilted 45 degrees on two axes and drawn at double size. While the block entity's isActive flag
 * is set, it also bobs and spins based on level time. Pushing the pose at the start and popping it
 * at the end keeps these transforms from leaking into other rendering.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.jalsanex.corewithstuff.block.entity.GravityGeneratorBlockEntity;
import net.jalsanex.corewithstuff.item.ModItems;

public class GravityGeneratorRenderer implements BlockEntityRenderer<GravityGeneratorBlockEntity> { 

    public GravityGeneratorRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(GravityGeneratorBlockEntity blockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) { 
        poseStack.m_85836_(); 

        // Center the item on the block
        poseStack.m_85837_(0.5D, 0.5D, 0.5D); 

        if (blockEntity.isActive) {

              // Bob up and down while active
              long time = blockEntity.m_58904_().m_46467_(); 
              // Bobs ±0.1 blocks with one cycle about every 63 ticks; adding partialTicks smooths
              // the motion between ticks.
              double bounce = Math.sin((time + partialTicks) / 10.0D) * 0.1D; 
              poseStack.m_85837_(0.0D, bounce, 0.0D); 

                // Continuously spin around the Y axis
                float rotation = (time + partialTicks) * 4.0F; 
                // Turns 4 degrees per tick, so one full turn takes 90 ticks.
                poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation)); 
        } 

        // Tilt the item on the X and Z axes
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-45.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-45.0F)); 

        // Scale it up
        poseStack.m_85841_(2.0F, 2.0F, 2.0F);
        // A fresh stack is built every frame; only its item matters for drawing.
        ItemStack coreItem = new ItemStack((ItemLike) ModItems.GRAVITY_CORE.get()); 

        // Drawn with the fixed display context and the block's own light and overlay values, so it
        // is lit like the block.
        Minecraft.m_91087_().m_91291_().m_269128_(coreItem, ItemDisplayContext.FIXED, packedLight, packedOverlay, poseStack, bufferSource,
                blockEntity.m_58904_(), 0); 

        poseStack.m_85849_();
    }
}
