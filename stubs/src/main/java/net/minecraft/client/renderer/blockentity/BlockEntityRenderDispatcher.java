// Stand-in for Minecraft's BlockEntityRenderDispatcher: only the members corewithstuff calls.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
    private final java.util.Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    private <T extends net.minecraft.world.level.block.entity.BlockEntity> BlockEntityRenderer<T> rendererFor(T blockEntity) {
        return (BlockEntityRenderer<T>) renderers.get(blockEntity.m_58903_());
    }

    public <T extends net.minecraft.world.level.block.entity.BlockEntity> void m_112267_(T blockEntity, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffer) {
        BlockEntityRenderer<T> renderer = rendererFor(blockEntity);
        // A fixed light value is passed and no distance check is made, while the game reads the
        // light at the block and skips renderers out of range.
        if (renderer != null) renderer.m_6922_(blockEntity, partialTick, poseStack, buffer, 15728880, net.minecraft.client.renderer.texture.OverlayTexture.f_118083_);
    }

    public <T extends net.minecraft.world.level.block.entity.BlockEntity> boolean m_112272_(T blockEntity, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffer, int light, int overlay) {
        BlockEntityRenderer<T> renderer = rendererFor(blockEntity);
        if (renderer == null) return true;
        renderer.m_6922_(blockEntity, 0.0F, poseStack, buffer, light, overlay);
        return false;
    }
}
