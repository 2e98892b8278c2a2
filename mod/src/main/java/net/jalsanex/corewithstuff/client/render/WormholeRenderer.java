package net.jalsanex.corewithstuff.client.render;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.jalsanex.corewithstuff.entity.WormholeEntity;

/**
 * The wormhole entity's renderer. The wormhole itself (sphere, rim and warp) is drawn by
 * WormholeWarpHandler in the level render event, so this renderer adds nothing of its own.
 */
public class WormholeRenderer extends EntityRenderer<WormholeEntity> {
    /**
     * One fixed texture for every wormhole. This renderer draws nothing itself.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/environment/end_sky.png");

    public WormholeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Ignores the entity and always returns the same texture.
     */
    @Override
    public ResourceLocation m_5478_(WormholeEntity entity) {
        return TEXTURE;
    }
}
