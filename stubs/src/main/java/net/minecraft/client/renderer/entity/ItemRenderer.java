// Stand-in for Minecraft's ItemRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
    /** Item models are not drawn here (no models are baked). */
    public void m_269128_(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.ItemDisplayContext context, int light, int overlay,
                          com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffer, net.minecraft.world.level.Level level, int seed) {
    }
}
