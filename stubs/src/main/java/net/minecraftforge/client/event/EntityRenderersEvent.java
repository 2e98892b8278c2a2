// Stand-in for Forge's EntityRenderersEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public abstract class EntityRenderersEvent extends net.minecraftforge.eventbus.api.Event {
    /** Layer definitions by location; the host bakes models from them. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final java.util.Map<net.minecraft.client.model.geom.ModelLayerLocation, net.minecraft.client.model.geom.builders.LayerDefinition> definitions;

        public RegisterLayerDefinitions(java.util.Map<net.minecraft.client.model.geom.ModelLayerLocation, net.minecraft.client.model.geom.builders.LayerDefinition> definitions) {
            this.definitions = definitions;
        }

        public void registerLayerDefinition(net.minecraft.client.model.geom.ModelLayerLocation layer,
                                            java.util.function.Supplier<net.minecraft.client.model.geom.builders.LayerDefinition> supplier) {
            // The supplier is called at once and its definition stored, while Forge stores the
            // supplier itself and calls it later, when layer definitions are built.
            definitions.put(layer, supplier.get());
        }
    }

    /** Renderer factories by entity and block-entity type. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final java.util.Map<net.minecraft.world.entity.EntityType<?>, net.minecraft.client.renderer.entity.EntityRendererProvider<?>> entityRenderers;
        private final java.util.Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<?>> blockEntityRenderers;

        public RegisterRenderers(java.util.Map<net.minecraft.world.entity.EntityType<?>, net.minecraft.client.renderer.entity.EntityRendererProvider<?>> entityRenderers,
                                 java.util.Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<?>> blockEntityRenderers) {
            this.entityRenderers = entityRenderers;
            this.blockEntityRenderers = blockEntityRenderers;
        }

        public <T extends net.minecraft.world.entity.Entity> void registerEntityRenderer(net.minecraft.world.entity.EntityType<? extends T> type,
                                                                                      net.minecraft.client.renderer.entity.EntityRendererProvider<T> provider) {
            entityRenderers.put(type, provider);
        }

        public <T extends net.minecraft.world.level.block.entity.BlockEntity> void registerBlockEntityRenderer(
                net.minecraft.world.level.block.entity.BlockEntityType<? extends T> type,
                net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<T> provider) {
            blockEntityRenderers.put(type, provider);
        }
    }
}
