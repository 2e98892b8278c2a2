/*
 * Draws an elevator block entity by tessellating its disguise block state, when one is set,
 * through the block model renderer at the block's own position, then calls renderStaticOverlay
 * when the block is judged unpowered. Power is read from the block entity's level at its position
 * and counts as false when there is no level.
 */
package net.jalsanex.corewithstuff.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import net.jalsanex.corewithstuff.block.entity.ElevatorBlockEntity;

public class ElevatorRenderer implements BlockEntityRenderer<ElevatorBlockEntity> {
    
    private static final ResourceLocation STATIC_TEXTURE = 
        new ResourceLocation("corewithstuff", "block/elevator_static");
    
    public ElevatorRenderer(BlockEntityRendererProvider.Context context) {}
    
    @Override
    public void m_6922_(ElevatorBlockEntity blockEntity, float partialTick, PoseStack poseStack, 
                     MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState disguiseState = blockEntity.getDisguiseState();
        BlockRenderDispatcher blockRenderer = Minecraft.m_91087_().m_91289_();
        // The null check short-circuits, so isPowered is false rather than an error when m_58904_
        // returns null.
        boolean isPowered = blockEntity.m_58904_() != null && 
                blockEntity.m_58904_().m_276867_(blockEntity.m_58899_());
        poseStack.m_85836_();
        
        // A disguise for which m_60795_ is true is skipped along with a null one.
        if (disguiseState != null && !disguiseState.m_60795_()) {
            // The same render type, built from InventoryMenu.f_39692_, fetches the vertex consumer
            // and is passed to tesselateBlock, so both agree.
            RenderType renderType = RenderType.m_110470_(InventoryMenu.f_39692_);
            VertexConsumer vertexConsumer = bufferSource.m_6299_(renderType);
            
            ModelBlockRenderer modelRenderer = blockRenderer.m_110937_();
            // The level's random source and a seed from disguiseState.m_60726_ at this position go
            // in, with false for the side-check flag and the caller's packedOverlay.
            modelRenderer.tesselateBlock(blockEntity.m_58904_(), 
                    blockRenderer.m_110910_(disguiseState), 
                    disguiseState, blockEntity.m_58899_(), poseStack, 
                    vertexConsumer, false, 
                    blockEntity.m_58904_().f_46441_, 
                    disguiseState.m_60726_(blockEntity.m_58899_()), 
                    packedOverlay,
                    ModelData.EMPTY,
                    renderType);
        }
        
        // The overlay step runs only when isPowered is false, which includes the no-level case.
        if (!isPowered) {
            renderStaticOverlay(poseStack, bufferSource, packedLight);
        }
        
        poseStack.m_85849_();
    }

    private void renderStaticOverlay(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
    }
}
