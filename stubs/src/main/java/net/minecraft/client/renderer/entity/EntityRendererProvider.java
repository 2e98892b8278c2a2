// Stand-in for Minecraft's EntityRendererProvider: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends net.minecraft.world.entity.Entity> {
    EntityRenderer<T> m_174009_(Context context);

    /**
     * Holds fewer parts than Minecraft's context, which also carries the block render dispatcher,
     * resource manager and font.
     */
    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemRenderer itemRenderer;
        private final net.minecraft.client.renderer.ItemInHandRenderer itemInHandRenderer;
        private final net.minecraft.client.resources.model.ModelManager modelManager;
        private final net.minecraft.client.model.geom.EntityModelSet modelSet;

        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer,
                       net.minecraft.client.renderer.ItemInHandRenderer itemInHandRenderer,
                       net.minecraft.client.resources.model.ModelManager modelManager, net.minecraft.client.model.geom.EntityModelSet modelSet) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemRenderer = itemRenderer;
            this.itemInHandRenderer = itemInHandRenderer;
            this.modelManager = modelManager;
            this.modelSet = modelSet;
        }

        public EntityRenderDispatcher m_174022_() { return entityRenderDispatcher; }
        public ItemRenderer m_174025_() { return itemRenderer; }
        public net.minecraft.client.renderer.ItemInHandRenderer m_234598_() { return itemInHandRenderer; }
        public net.minecraft.client.resources.model.ModelManager m_266367_() { return modelManager; }
        public net.minecraft.client.model.geom.EntityModelSet m_174027_() { return modelSet; }

        public net.minecraft.client.model.geom.ModelPart m_174023_(net.minecraft.client.model.geom.ModelLayerLocation layer) {
            return modelSet.m_171103_(layer);
        }
    }
}
