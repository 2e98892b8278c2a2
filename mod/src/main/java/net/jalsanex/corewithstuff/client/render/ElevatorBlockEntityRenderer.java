/*
 * Draws an elevator block entity in two layers: first an optional disguise block state taken from
 * the block entity, drawn slightly oversized around the block, then a quad textured with
 * FRONT_OVERLAY turned to the side given by the block's FACING property. The constructor keeps
 * nothing from its context, so all input comes from the block entity and arguments of each call.
 */
package net.jalsanex.corewithstuff.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import net.jalsanex.corewithstuff.block.custom.ElevatorBlock;
import net.jalsanex.corewithstuff.block.entity.ElevatorBlockEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class ElevatorBlockEntityRenderer implements BlockEntityRenderer<ElevatorBlockEntity> {
    
    /**
     * Texture of the front quad in the corewithstuff namespace; public static so other code can
     * refer to it without a renderer instance.
     */
    public static final ResourceLocation FRONT_OVERLAY = 
        new ResourceLocation("corewithstuff", "textures/block/elevator_front_overlay.png");
    
    public ElevatorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}
    
    @Override
    public void m_6922_(ElevatorBlockEntity blockEntity, float partialTick, PoseStack poseStack, 
                     MultiBufferSource buffer, int packedLight, int packedOverlay) {
        BlockState disguiseState = blockEntity.getDisguiseState();
        
        // The disguise layer is skipped when no disguise is set or when its block is
        // Blocks.f_50016_.
        if (disguiseState != null && disguiseState.m_60734_() != Blocks.f_50016_) {
            // Slightly enlarge the disguise to avoid z-fighting with the block itself
            poseStack.m_85836_();
            // With the offset of -0.001 and the factor of 1.002, a corner at 0 lands at -0.001 and
            // one at 1 lands at 1.001, so the disguise overhangs each face by 0.001.
            poseStack.m_252880_(-0.001F, -0.001F, -0.001F);
            poseStack.m_85841_(1.002F, 1.002F, 1.002F);
            // The disguise is lit with the same packedLight and packedOverlay this call received.
            Minecraft.m_91087_().m_91289_()
                    .renderSingleBlock(disguiseState, poseStack, buffer, packedLight, packedOverlay, ModelData.EMPTY, null);
            poseStack.m_85849_();
        }
        
        // NORTH is the fallback when the block state lacks ElevatorBlock.FACING, so such a state
        // still gets a front quad.
        Direction facing = Direction.NORTH;
        if (blockEntity.m_58900_().m_61138_(ElevatorBlock.FACING)) {
            facing = blockEntity.m_58900_().m_61143_(ElevatorBlock.FACING);
        }
        
        poseStack.m_85836_();
        
        // Move to block center and rotate to match facing
        poseStack.m_85837_(0.5, 0.5, 0.5);
        float rotation = -facing.m_122435_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation));
        poseStack.m_85837_(-0.5, -0.5, -0.5);

        // Both matrices are read after the rotation, so the positions and the normal below follow
        // the facing.
        Matrix4f matrix4f = poseStack.m_85850_().m_252922_();
        Matrix3f matrix3f = poseStack.m_85850_().m_252943_();
        
        // Get a buffer for the front overlay texture
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110452_(FRONT_OVERLAY));
        
        // 1.003 lies beyond the face at z = 1 and beyond the disguise's 1.001 overhang, so the
        // overlay sits in front of both instead of z-fighting.
        float depth = 1.003f;
        
        // Render front overlay quad
        consumer.m_252986_(matrix4f, 0, 1, depth)
            .m_6122_(255, 255, 255, 255)
            .m_7421_(1.0f, 0.0f)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(packedLight)
            .m_252939_(matrix3f, 0.0f, 0.0f, 1.0f)
            .m_5752_();
            
        consumer.m_252986_(matrix4f, 0, 0, depth)
            .m_6122_(255, 255, 255, 255)
            .m_7421_(1.0f, 1.0f)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(packedLight)
            .m_252939_(matrix3f, 0.0f, 0.0f, 1.0f)
            .m_5752_();
            
        consumer.m_252986_(matrix4f, 1, 0, depth)
            .m_6122_(255, 255, 255, 255)
            .m_7421_(0.0f, 1.0f)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(packedLight)
            .m_252939_(matrix3f, 0.0f, 0.0f, 1.0f)
            .m_5752_();
            
        consumer.m_252986_(matrix4f, 1, 1, depth)
            .m_6122_(255, 255, 255, 255)
            .m_7421_(0.0f, 0.0f)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(packedLight)
            .m_252939_(matrix3f, 0.0f, 0.0f, 1.0f)
            .m_5752_();
            
        poseStack.m_85849_();
    }
}
