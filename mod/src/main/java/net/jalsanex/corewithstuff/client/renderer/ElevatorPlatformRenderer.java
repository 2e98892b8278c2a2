/*
 * Renders a moving elevator platform by drawing each block state it captured at its stored
 * relative position, plus any block entities rebuilt from captured tags. Rebuilt block entities
 * are cached per platform and per position, so a tag is turned into an object once and that object
 * is reused on every frame. The outer map holds platforms weakly, so an entry can go once the
 * platform is referenced nowhere else.
 */
package net.jalsanex.corewithstuff.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.jalsanex.corewithstuff.entity.ElevatorPlatformEntity;

@OnlyIn(Dist.CLIENT)
public class ElevatorPlatformRenderer extends EntityRenderer<ElevatorPlatformEntity> {
    private final Map<ElevatorPlatformEntity, Map<BlockPos, BlockEntity>> beCache = new WeakHashMap<>();

    public ElevatorPlatformRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(ElevatorPlatformEntity entity, net.minecraft.client.renderer.culling.Frustum camera, double camX, double camY, double camZ) {
        // Returning true for any frustum and camera position means this entity is never culled.
        return true;
    }

    @Override
    public void m_7392_(ElevatorPlatformEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);

        Map<BlockPos, BlockState> blocks = entity.getCapturedBlocks();
        // A platform with no captured blocks draws nothing beyond the base render.
        if (blocks.isEmpty()) return;

        BlockRenderDispatcher blockRenderer = Minecraft.m_91087_().m_91289_();
        Map<BlockPos, BlockEntity> entityCache = beCache.computeIfAbsent(entity, e -> new HashMap<>());

        poseStack.m_85836_();

        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos relPos = entry.getKey();
            BlockState state = entry.getValue();

            // States for which m_60795_ is true are skipped before their pose is opened, which
            // keeps the open and close calls paired.
            if (state.m_60795_()) continue;

            poseStack.m_85836_();
            // Each block is shifted by its relative position inside its own pose, so one block's
            // shift never carries into the next block.
            poseStack.m_252880_(relPos.m_123341_(), relPos.m_123342_(), relPos.m_123343_());

            RenderType renderType = ItemBlockRenderTypes.m_109282_(state);

            blockRenderer.renderSingleBlock(
                    state,
                    poseStack,
                    bufferSource,
                    packedLight,
                    OverlayTexture.f_118083_,
                    net.minecraftforge.client.model.data.ModelData.EMPTY,
                    renderType
            );

            CompoundTag beTag = entity.getCapturedBlockEntities().get(relPos);
            if (beTag != null) {
                // computeIfAbsent stores nothing when the factory returns null, so a tag that
                // yields no block entity is tried again on each frame. Once an object is cached,
                // later changes to the captured tag for that position are not read.
                BlockEntity be = entityCache.computeIfAbsent(relPos, pos -> BlockEntity.m_155241_(pos, state, beTag));

                if (be != null) {
                    // The level is set again on every frame, just before the block entity is drawn
                    // through the client's block entity dispatcher at the block's shifted pose.
                    be.m_142339_(entity.m_9236_());

                    Minecraft.m_91087_().m_167982_().m_112267_(be, partialTicks, poseStack, bufferSource);
                }
            }

            poseStack.m_85849_();
        }

        poseStack.m_85849_();
    }

    @Override
    public net.minecraft.resources.ResourceLocation m_5478_(ElevatorPlatformEntity entity) {
        return net.minecraft.client.renderer.texture.TextureAtlas.f_118259_;
    }
}
