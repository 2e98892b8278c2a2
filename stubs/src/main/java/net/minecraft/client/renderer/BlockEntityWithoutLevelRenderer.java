// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer {
    private final net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final net.minecraft.client.model.geom.EntityModelSet entityModelSet;

    public BlockEntityWithoutLevelRenderer(net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher blockEntityRenderDispatcher,
                                           net.minecraft.client.model.geom.EntityModelSet entityModelSet) {
        this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
        this.entityModelSet = entityModelSet;
    }

    /** Vanilla's special items are not drawn here. */
    public void m_108829_(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.ItemDisplayContext context, com.mojang.blaze3d.vertex.PoseStack poseStack,
                          net.minecraft.client.renderer.MultiBufferSource buffer, int light, int overlay) {
    }
}
