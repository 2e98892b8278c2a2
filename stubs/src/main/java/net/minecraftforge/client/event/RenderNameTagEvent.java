// Stand-in for Forge's RenderNameTagEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RenderNameTagEvent extends net.minecraftforge.eventbus.api.Event {
    private final net.minecraft.world.entity.Entity entity;
    private net.minecraft.network.chat.Component content;
    private final com.mojang.blaze3d.vertex.PoseStack poseStack;
    private final net.minecraft.client.renderer.MultiBufferSource multiBufferSource;
    private final int packedLight;

    public RenderNameTagEvent(net.minecraft.world.entity.Entity entity, net.minecraft.network.chat.Component content,
                              com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource multiBufferSource, int packedLight) {
        this.entity = entity;
        this.content = content;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
    }

    public net.minecraft.world.entity.Entity getEntity() { return entity; }
    public net.minecraft.network.chat.Component getContent() { return content; }
    public void setContent(net.minecraft.network.chat.Component content) { this.content = content; }
    public com.mojang.blaze3d.vertex.PoseStack getPoseStack() { return poseStack; }
    public net.minecraft.client.renderer.MultiBufferSource getMultiBufferSource() { return multiBufferSource; }
    public int getPackedLight() { return packedLight; }
}
