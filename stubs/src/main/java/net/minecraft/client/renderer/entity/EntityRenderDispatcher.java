// Stand-in for Minecraft's EntityRenderDispatcher: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
    private final org.joml.Quaternionf cameraOrientation = new org.joml.Quaternionf();

    /** The rotation that turns billboards toward the camera. */
    public org.joml.Quaternionf m_253208_() { return cameraOrientation; }

    private net.minecraft.client.renderer.entity.player.PlayerRenderer playerRenderer;

    /** A player's renderer (built on first use, with the game's model layers); no other renderers are built here. */
    @SuppressWarnings("unchecked")
    public <T extends net.minecraft.world.entity.Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (!(entity instanceof net.minecraft.client.player.AbstractClientPlayer)) return null;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        // Always the wide model; Minecraft picks wide or slim per skin.
        if (playerRenderer == null) playerRenderer = new net.minecraft.client.renderer.entity.player.PlayerRenderer(
                new EntityRendererProvider.Context(this, mc.m_91291_(), new net.minecraft.client.renderer.ItemInHandRenderer(), mc.m_91304_(), mc.m_167973_()), false);
        return (EntityRenderer<? super T>) (EntityRenderer<?>) playerRenderer;
    }

    private boolean renderShadow = true;

    public void m_114468_(boolean renderShadow) { this.renderShadow = renderShadow; }

    /**
     * Draws nothing, unlike Minecraft.
     */
    public <E extends net.minecraft.world.entity.Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers, int packedLight) { }
}
