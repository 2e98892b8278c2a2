/*
 * Draws a block entity that blends two block states, A and B, in one block space by the entity's
 * mix ratio. It rotates the pose about the block centre to match FACING, draws A while ratio is
 * above 0 and B while ratio is below 1, with B scaled slightly up. When both states use one of the
 * three listed render types, A is tesselated plainly in its own type. Otherwise renderStateSpatial
 * wraps the buffer in a SpatialAlphaVertexConsumer given the ratio, an A/B flag and the current
 * pose matrix, with any listed type swapped for RenderType.m_110466_.
 */
package net.jalsanex.corewithstuff.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import net.jalsanex.corewithstuff.block.custom.AmalgamBlock;
import net.jalsanex.corewithstuff.block.entity.AmalgamBlockEntity;

public class AmalgamBlockRenderer implements BlockEntityRenderer<AmalgamBlockEntity> {

    public AmalgamBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(AmalgamBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState stateA = blockEntity.getStateA();
        BlockState stateB = blockEntity.getStateB();
        float ratio = blockEntity.getMixRatio();

        // Nothing is drawn when A is missing, m_60795_ or itself an AmalgamBlock; B gets the same
        // checks before it is drawn.
        if (stateA == null || stateA.m_60795_() || stateA.m_60734_() instanceof AmalgamBlock) return;

        // States without FACING fall back to NORTH, which gives no rotation.
        Direction facing = blockEntity.m_58900_().m_61138_(AmalgamBlock.FACING)
                ? blockEntity.m_58900_().m_61143_(AmalgamBlock.FACING) : Direction.NORTH;

        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();

        BakedModel modelA = dispatcher.m_110910_(stateA);
        // modelB stays null when B is absent; B is then never drawn, so the null is never used.
        BakedModel modelB = (stateB != null && !stateB.m_60795_()) ? dispatcher.m_110910_(stateB) : null;

        // DETERMINE RENDER TYPES
        RenderType typeA = ItemBlockRenderTypes.m_109282_(stateA);
        RenderType typeB = stateB != null ? ItemBlockRenderTypes.m_109282_(stateB) : null;

        boolean isSolidA = typeA == RenderType.m_110451_() || typeA == RenderType.m_110463_() || typeA == RenderType.m_110457_();
        // Always false when B is null, since typeB is then null.
        boolean isSolidB = typeB != null && (typeB == RenderType.m_110451_() || typeB == RenderType.m_110463_() || typeB == RenderType.m_110457_());

        // With B absent this is false, so even a lone A goes through the spatial path, e.g. ratio
        // 1.0 with no B still calls renderStateSpatial for A.
        boolean bothSolid = isSolidA && isSolidB;

        // Outer push matched by the pop at the end, so the rotation never leaks to later renders.
        poseStack.m_85836_();

        // --- ORIENTATION (CENTERED) ---
        float rotationDegrees = switch (facing) {
            case EAST -> -90.0f;
            case SOUTH -> 180.0f;
            case WEST -> 90.0f;
            default -> 0.0f;
        };

        // Translating to the centre, rotating about Axis.f_252436_ and translating back pivots the
        // turn on the block centre rather than its corner.
        poseStack.m_85837_(0.5, 0.5, 0.5);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotationDegrees));
        poseStack.m_85837_(-0.5, -0.5, -0.5);

        // --- RENDER LAYERS ---
        if (ratio > 0.0F) {
            // Own push/pop pair so A's drawing cannot change the pose B is drawn with.
            poseStack.m_85836_();
            if (bothSolid) {
                VertexConsumer builderA = bufferSource.m_6299_(typeA);
                dispatcher.m_110937_().tesselateBlock(
                        blockEntity.m_58904_() != null ? blockEntity.m_58904_() : Minecraft.m_91087_().f_91073_,
                        modelA,
                        stateA,
                        blockEntity.m_58899_(),
                        poseStack,
                        builderA,
                        false,
                        blockEntity.m_58904_() != null ? blockEntity.m_58904_().f_46441_ : Minecraft.m_91087_().f_91073_.f_46441_,
                        stateA.m_60726_(blockEntity.m_58899_()),
                        packedOverlay,
                        ModelData.EMPTY,
                        typeA
                );
            } else {
                // A blended A must not stay in a listed type, so it is moved to
                // RenderType.m_110466_.
                RenderType blendTypeA = isSolidA ? RenderType.m_110466_() : typeA;
                renderStateSpatial(stateA, modelA, ratio, poseStack, bufferSource, packedLight, packedOverlay, dispatcher, blockEntity, true, blendTypeA);
            }
            poseStack.m_85849_();
        }

        // --- RENDER BLOCK B (SLIGHTLY SCALED UP TO AVOID Z-FIGHTING) ---
        if (stateB != null && !stateB.m_60795_() && !(stateB.m_60734_() instanceof AmalgamBlock) && ratio < 1.0F) {
            poseStack.m_85836_();
            poseStack.m_85837_(0.5, 0.5, 0.5);
            // Scaling 1.001 about the centre moves each face 0.0005 outward, so B's faces sit just
            // off A's.
            poseStack.m_85841_(1.001f, 1.001f, 1.001f);
            poseStack.m_85837_(-0.5, -0.5, -0.5);

            RenderType blendTypeB = isSolidB ? RenderType.m_110466_() : typeB;
            renderStateSpatial(stateB, modelB, ratio, poseStack, bufferSource, packedLight, packedOverlay, dispatcher, blockEntity, false, blendTypeB);
            poseStack.m_85849_();
        }

        poseStack.m_85849_();
    }

    /**
     * The same tesselation as the plain A path, but every vertex passes through the alpha wrapper;
     * isBlockA tells the wrapper which side of the blend this state is.
     */
    private void renderStateSpatial(BlockState state, BakedModel model, float ratio,
                                    PoseStack poseStack, MultiBufferSource bufferSource,
                                    int packedLight, int packedOverlay, BlockRenderDispatcher dispatcher,
                                    AmalgamBlockEntity be, boolean isBlockA, RenderType renderType) {

        VertexConsumer builder = bufferSource.m_6299_(renderType);

        // Use spatial alpha
        SpatialAlphaVertexConsumer spatialBuilder = new SpatialAlphaVertexConsumer(
                builder,
                ratio,
                isBlockA,
                poseStack.m_85850_().m_252922_()
        );

        dispatcher.m_110937_().tesselateBlock(
                be.m_58904_() != null ? be.m_58904_() : Minecraft.m_91087_().f_91073_,
                model,
                state,
                be.m_58899_(),
                poseStack,
                spatialBuilder,
                false, // Don't cull hidden faces
                be.m_58904_() != null ? be.m_58904_().f_46441_ : Minecraft.m_91087_().f_91073_.f_46441_,
                state.m_60726_(be.m_58899_()),
                packedOverlay,
                ModelData.EMPTY,
                renderType
        );
    }
}
