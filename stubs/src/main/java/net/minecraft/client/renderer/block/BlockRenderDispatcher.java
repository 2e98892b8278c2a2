// Stand-in for Minecraft's BlockRenderDispatcher: only the members corewithstuff calls.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    private final net.minecraft.client.resources.model.BakedModel missing = net.minecraft.client.resources.model.BakedModel.missing();

    /** The state's model: none are baked here, so the missing model. */
    public net.minecraft.client.resources.model.BakedModel m_110910_(net.minecraft.world.level.block.state.BlockState state) {
        return missing;
    }

    /** Forge's single-block draw: the state's model through the model renderer (no quads here). */
    public void renderSingleBlock(net.minecraft.world.level.block.state.BlockState state, com.mojang.blaze3d.vertex.PoseStack poseStack,
                                  net.minecraft.client.renderer.MultiBufferSource buffer, int light, int overlay,
                                  net.minecraftforge.client.model.data.ModelData modelData, net.minecraft.client.renderer.RenderType renderType) {
    }

    public ModelBlockRenderer m_110937_() {
        return modelRenderer;
    }

    /**
     * Draws nothing here, unlike Minecraft, which renders the block's model or block entity.
     */
    public void m_110912_(net.minecraft.world.level.block.state.BlockState state, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers, int packedLight, int packedOverlay) { }
}
