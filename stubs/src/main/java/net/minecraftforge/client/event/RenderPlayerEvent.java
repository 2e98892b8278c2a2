// Stand-in for Forge's RenderPlayerEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public abstract class RenderPlayerEvent extends net.minecraftforge.eventbus.api.Event {
    private final net.minecraft.world.entity.player.Player player;
    private final net.minecraft.client.renderer.entity.player.PlayerRenderer renderer;
    private final float partialTick;
    private final com.mojang.blaze3d.vertex.PoseStack poseStack;
    /**
     * Stored without a getter, as is packedLight; Forge's event exposes both through
     * getMultiBufferSource and getPackedLight.
     */
    private final net.minecraft.client.renderer.MultiBufferSource multiBufferSource;
    private final int packedLight;

    protected RenderPlayerEvent(net.minecraft.world.entity.player.Player player, net.minecraft.client.renderer.entity.player.PlayerRenderer renderer,
                                float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource multiBufferSource, int packedLight) {
        this.player = player;
        this.renderer = renderer;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
    }

    public net.minecraft.world.entity.player.Player getEntity() { return player; }
    public net.minecraft.client.renderer.entity.player.PlayerRenderer getRenderer() { return renderer; }
    public float getPartialTick() { return partialTick; }
    public com.mojang.blaze3d.vertex.PoseStack getPoseStack() { return poseStack; }

    public static class Pre extends RenderPlayerEvent {
        public Pre(net.minecraft.world.entity.player.Player player, net.minecraft.client.renderer.entity.player.PlayerRenderer renderer,
                   float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource multiBufferSource, int packedLight) {
            super(player, renderer, partialTick, poseStack, multiBufferSource, packedLight);
        }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(net.minecraft.world.entity.player.Player player, net.minecraft.client.renderer.entity.player.PlayerRenderer renderer,
                    float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource multiBufferSource, int packedLight) {
            super(player, renderer, partialTick, poseStack, multiBufferSource, packedLight);
        }
    }
}
