/*
 * Renderer for CWSCustomProjectile that draws no geometry: it returns an InventoryMenu texture
 * constant and answers false to every frustum visibility check.
 */
package net.jalsanex.corewithstuff.client.renderer.entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.jalsanex.corewithstuff.entity.CWSCustomProjectile;

public class CWSProjectileRenderer extends EntityRenderer<CWSCustomProjectile> {
    public CWSProjectileRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
    }

    @Override
    public ResourceLocation m_5478_(CWSCustomProjectile pEntity) {
        return InventoryMenu.f_39692_;
    }

    @Override
    public boolean m_5523_(CWSCustomProjectile pEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        // False is returned for any camera position or frustum, regardless of the entity.
        return false;
    }
}
