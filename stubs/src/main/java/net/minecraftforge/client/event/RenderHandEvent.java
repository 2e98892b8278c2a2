// Stand-in for Forge's RenderHandEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RenderHandEvent extends net.minecraftforge.eventbus.api.Event {
    private final net.minecraft.world.InteractionHand hand;
    private final com.mojang.blaze3d.vertex.PoseStack poseStack;
    private final net.minecraft.client.renderer.MultiBufferSource multiBufferSource;
    private final float partialTick;

    public RenderHandEvent(net.minecraft.world.InteractionHand hand, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource multiBufferSource, float partialTick) {
        this.hand = hand;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.partialTick = partialTick;
    }

    public net.minecraft.world.InteractionHand getHand() { return hand; }
    public com.mojang.blaze3d.vertex.PoseStack getPoseStack() { return poseStack; }
    public net.minecraft.client.renderer.MultiBufferSource getMultiBufferSource() { return multiBufferSource; }
    public float getPartialTick() { return partialTick; }

    /**
     * Always full bright here; Forge's event carries the packed light the hand is actually drawn
     * with.
     */
    private int packedLight = 0xF000F0;

    public int getPackedLight() { return packedLight; }
}
