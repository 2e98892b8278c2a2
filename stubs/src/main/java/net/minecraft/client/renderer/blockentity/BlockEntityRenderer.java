// Stand-in for Minecraft's BlockEntityRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T extends net.minecraft.world.level.block.entity.BlockEntity> {
    void m_6922_(T blockEntity, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack,
                 net.minecraft.client.renderer.MultiBufferSource buffer, int packedLight, int packedOverlay);

    default int m_142163_() {
        return 64;
    }
}
