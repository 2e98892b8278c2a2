/*
 * Draws the lower half of a sliding steel door as a fixed door model that is shifted and turned in
 * the pose stack, driven by the block entity's slide progress. Each frame it blends the previous
 * and current progress into one fraction and scales it to a sideways distance of up to 0.9375
 * blocks. It then moves the model to the door slot edge, slides it along the door plane in a
 * direction set by the hinge side, and rotates it about the block centre to match the facing. The
 * upper half draws nothing, so the lower half's single model stands for the whole door.
 */
package net.jalsanex.corewithstuff.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.client.model.data.ModelData;
import net.jalsanex.corewithstuff.block.custom.SteelSlidingDoorBlock;
import net.jalsanex.corewithstuff.block.entity.SteelSlidingDoorBlockEntity;

public class SteelSlidingDoorRenderer implements BlockEntityRenderer<SteelSlidingDoorBlockEntity> {

    /**
     * The door mesh is always fetched by this fixed location with the inventory variant, so the
     * drawn shape does not follow the block state's own model.
     */
    private static final ModelResourceLocation DOOR_MODEL =
            new ModelResourceLocation(new ResourceLocation("corewithstuff", "steel_sliding_door"), "inventory");

    /**
     * Taken once from the context and reused every frame; its model renderer does the actual
     * tesselation.
     */
    private final BlockRenderDispatcher blockRenderer;

    public SteelSlidingDoorRenderer(BlockEntityRendererProvider.Context context) {
        // 从上下文中获取方块渲染器
        this.blockRenderer = context.m_173584_();
    }

    /**
     * Worked example: slideProgressO 0.2, slideProgress 0.4 and partialTick 0.5 give progress 0.3,
     * slideAmount 0.28125 and zFightOffset 0.0015.
     */
    @Override
    public void m_6922_(SteelSlidingDoorBlockEntity entity, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight, int packedOverlay) {

        // 只有方块状态是 SteelSlidingDoorBlock 时才渲染
        BlockState state = entity.m_58900_();
        // Reading the door properties below only makes sense for this block, so any other state at
        // the entity's position draws nothing.
        if (!(state.m_60734_() instanceof SteelSlidingDoorBlock)) return;

        // 只在 LOWER 半部分渲染
        if (state.m_61143_(SteelSlidingDoorBlock.f_52730_) != DoubleBlockHalf.LOWER) return;

        // ============================================================
        // 【平滑插值】
        // slideProgressO = 上一个刻的进度值
        // slideProgress  = 当前刻的进度值
        // partialTick     = 两个刻之间的当前比例
        // 这样移动进度从 slideProgressO 平滑过渡到 slideProgress。
        // ============================================================
        float progress = Mth.m_14179_(partialTick, entity.slideProgressO, entity.slideProgress);

        // 最大移动距离 (15px)
        float maxSlideDistance = 0.9375f;

        // 当前移动距离
        float slideAmount = progress * maxSlideDistance;

        // 随移动产生的轻微偏移，防止 Z-fighting
        float zFightOffset = progress * 0.005f;

        // 获取门的朝向
        Direction facing = state.m_61143_(SteelSlidingDoorBlock.f_52726_);

        // 根据铰链侧决定滑动方向
        boolean isRight = state.m_61143_(SteelSlidingDoorBlock.f_52728_) == DoorHingeSide.RIGHT;
        // The hinge flips the slide sign: a RIGHT hinge facing NORTH at full progress moves
        // +0.9375 on x, a LEFT hinge moves -0.9375.
        float dir = isRight ? 1.0f : -1.0f;

        poseStack.m_85836_();

        // 先移动到门槽边缘
        float edgeOffset = 0.375f;
        switch (facing) {
            // The edge shift shrinks slightly as the door opens: at progress 1, NORTH moves z by
            // 0.375 - 0.005 = 0.37. The other facings mirror this with swapped axis or sign.
            case NORTH -> poseStack.m_252880_(0, 0, edgeOffset - zFightOffset);
            case SOUTH -> poseStack.m_252880_(0, 0, -edgeOffset + zFightOffset);
            case WEST  -> poseStack.m_252880_(edgeOffset - zFightOffset, 0, 0);
            case EAST  -> poseStack.m_252880_(-edgeOffset + zFightOffset, 0, 0);
        }

        // 沿门平面滑动
        switch (facing) {
            // Opposite facings use opposite signs, so for a given hinge the slide direction turns
            // along with the door instead of staying fixed in the world.
            case NORTH -> poseStack.m_252880_(slideAmount * dir, 0, 0);
            case SOUTH -> poseStack.m_252880_(-slideAmount * dir, 0, 0);
            case WEST -> poseStack.m_252880_(0, 0, -slideAmount * dir);
            case EAST -> poseStack.m_252880_(0, 0, slideAmount * dir);
        }

        // ============================================================
        // 以方块中心为轴，按门的朝向旋转模型 (模型默认朝北)
        // ============================================================
        poseStack.m_85837_(0.5, 0, 0.5);
        // These translations come before the rotation, so the edge and slide offsets stay in world
        // axes and only the model geometry itself is turned.
        switch (facing) {
            case SOUTH -> poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));
            case WEST -> poseStack.m_252781_(Axis.f_252436_.m_252977_(90f));
            case EAST -> poseStack.m_252781_(Axis.f_252436_.m_252977_(-90f));
            // Any facing without a case here, NORTH included, keeps the model unrotated. Such a
            // facing also gets no shift from the two switches above.
            default -> {}
        }
        // Moving back by the same half block makes the turn pivot on the block's vertical centre
        // line rather than its corner.
        poseStack.m_85837_(-0.5, 0, -0.5);

        // 获取门的 baked model
        BakedModel bakedModel = Minecraft.m_91087_()
                .m_91304_().m_119422_(DOOR_MODEL);

        // 通过 BlockRenderDispatcher 的 ModelBlockRenderer 渲染模型
        blockRenderer.m_110937_().tesselateBlock(
                entity.m_58904_(),
                bakedModel,
                state,
                entity.m_58899_(),
                poseStack,
                bufferSource.m_6299_(RenderType.m_110463_()),
                false,
                RandomSource.m_216327_(),
                state.m_60726_(entity.m_58899_()),
                packedOverlay,
                ModelData.EMPTY,
                RenderType.m_110463_()
        );

        poseStack.m_85849_();
    }

    @Override
        public int m_142163_() {
            return 256;
        }
}
