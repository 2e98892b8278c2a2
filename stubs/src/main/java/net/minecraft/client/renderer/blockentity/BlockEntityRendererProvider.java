// Stand-in for Minecraft's BlockEntityRendererProvider: only the members corewithstuff calls.
package net.minecraft.client.renderer.blockentity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends net.minecraft.world.level.block.entity.BlockEntity> {
    BlockEntityRenderer<T> m_173570_(Context context);

    class Context {
        private final net.minecraft.client.renderer.block.BlockRenderDispatcher blockRenderDispatcher;
        private final net.minecraft.client.model.geom.EntityModelSet modelSet;

        public Context(net.minecraft.client.renderer.block.BlockRenderDispatcher blockRenderDispatcher,
                       net.minecraft.client.model.geom.EntityModelSet modelSet) {
            this.blockRenderDispatcher = blockRenderDispatcher;
            this.modelSet = modelSet;
        }

        public net.minecraft.client.renderer.block.BlockRenderDispatcher m_173584_() { return blockRenderDispatcher; }

        public net.minecraft.client.model.geom.ModelPart m_173582_(net.minecraft.client.model.geom.ModelLayerLocation layer) {
            return modelSet.m_171103_(layer);
        }
    }
}
