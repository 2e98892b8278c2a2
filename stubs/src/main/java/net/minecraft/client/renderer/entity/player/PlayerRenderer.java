// Stand-in for Minecraft's PlayerRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity.player;

public class PlayerRenderer extends net.minecraft.client.renderer.entity.LivingEntityRenderer<net.minecraft.client.player.AbstractClientPlayer,
        net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer>> {
    /**
     * Unlike Minecraft's, this adds no layers: no armor, held items or cape.
     */
    public PlayerRenderer(net.minecraft.client.renderer.entity.EntityRendererProvider.Context context, boolean slim) {
        super(context, new net.minecraft.client.model.PlayerModel<>(context.m_174023_(slim
                ? net.minecraft.client.model.geom.ModelLayers.f_171166_ : net.minecraft.client.model.geom.ModelLayers.f_171162_), slim), 0.5F);
    }

    @Override
    public net.minecraft.resources.ResourceLocation m_5478_(net.minecraft.client.player.AbstractClientPlayer player) {
        return player.m_108560_();
    }
}
