/*
 * Draws the block entity's nameplate text as up to four horizontally centred lines on one face of
 * the block, chosen by its facing property. Nothing is drawn when every line is empty.
 */
package net.jalsanex.corewithstuff.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.jalsanex.corewithstuff.block.custom.BlockMixerBlock;
import net.jalsanex.corewithstuff.block.entity.BlockMixerBlockEntity;

public class BlockMixerBER implements BlockEntityRenderer<BlockMixerBlockEntity> {

    public BlockMixerBER(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(BlockMixerBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        String[] lines = blockEntity.getNameplateText();

        boolean hasText = false;
        for (String line : lines) {
            if (!line.isEmpty()) { hasText = true; }
        }
        if (!hasText) return;

        Direction dir = blockEntity.m_58900_().m_61143_(BlockMixerBlock.FACING);

        poseStack.m_85836_();

        // Rotation happens about the block centre, so the face offset below lands on the side that
        // matches the facing direction.
        poseStack.m_85837_(0.5, 0.5, 0.5);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-dir.m_122435_()));

        // A z of 0.52 puts the text just outside the block surface, 0.02 beyond the half block,
        // and -0.23 lowers it below the centre.
        poseStack.m_85837_(0.0, -0.23, 0.52);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180));
        float textScale = 0.005f;
        // Negative x and y flip the font's y-down text space into world orientation. At 0.005, one
        // font unit is 0.005 block.
        poseStack.m_85841_(-textScale, -textScale, textScale);

        Font font = Minecraft.m_91087_().f_91062_;
        // Glowing text uses a fixed packed light value instead of the block's light.
        int light = blockEntity.isGlowingText() ? 15728880 : packedLight;

        // Reads indices 0 to 3, so the nameplate array must hold at least four entries.
        for (int i = 0; i < 4; i++) {
            String text = lines[i];
            if (text == null || text.isEmpty()) continue;

            int width = font.m_92895_(text);

            // Line positions are -15, -5, 5 and 15 font units, 0.05 block apart after scaling;
            // -width/2 centres each line horizontally.
            int yOffset = i * 10 - 15;

            font.m_271703_(
                    text,
                    -width / 2f,
                    yOffset,
                    blockEntity.getTextColor(),
                    false,
                    poseStack.m_85850_().m_252922_(),
                    buffer,
                    Font.DisplayMode.POLYGON_OFFSET,
                    0,
                    light
            );
        }

        poseStack.m_85849_();
    }
}
