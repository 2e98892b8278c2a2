// Stand-in for Minecraft's ModelBlockRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer.block;

public class ModelBlockRenderer {
    /** Writes the model's quads; the stand-in's models have none. */
    public void tesselateBlock(net.minecraft.world.level.BlockAndTintGetter level, net.minecraft.client.resources.model.BakedModel model,
                               net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos, com.mojang.blaze3d.vertex.PoseStack poseStack,
                               com.mojang.blaze3d.vertex.VertexConsumer consumer, boolean checkSides, net.minecraft.util.RandomSource random,
                               long seed, int overlay, net.minecraftforge.client.model.data.ModelData modelData,
                               net.minecraft.client.renderer.RenderType renderType) {
    }
}
