/*
 * Rescales an entity's hitbox and eye height whenever Forge recomputes its size. It multiplies the
 * dimensions already on the event by the HITBOX_WIDTH, HITBOX_HEIGHT and EYE_HEIGHT scales from
 * ScaleManager.
 */
package net.jalsanex.corewithstuff.events;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ScaleEvents {

    @SubscribeEvent
    public static void onEntitySize(EntityEvent.Size event) {
        if (event.getEntity() == null) return;

        float widthScale = ScaleManager.computeScale(event.getEntity(), ScaleType.HITBOX_WIDTH);
        float heightScale = ScaleManager.computeScale(event.getEntity(), ScaleType.HITBOX_HEIGHT);
        float eyeScale = ScaleManager.computeScale(event.getEntity(), ScaleType.EYE_HEIGHT);

        // Apply Hitbox (Width & Height combined into EntityDimensions)
        if (widthScale != 1.0F || heightScale != 1.0F) {
            // Starting from getNewSize keeps any earlier listener's change. For example, a base
            // width of 0.6 with a width scale of 0.5 gives 0.3, and 0.01 is the floor on the
            // result.
            EntityDimensions baseSize = event.getNewSize();
            // Ensure we don't set a size of 0
            float newWidth = Math.max(0.01F, baseSize.f_20377_ * widthScale);
            float newHeight = Math.max(0.01F, baseSize.f_20378_ * heightScale);

            event.setNewSize(EntityDimensions.m_20398_(newWidth, newHeight));
        }

        // Apply Eye Height Separately
        if (eyeScale != 1.0F) {
            // Eye height takes its own scale with the same 0.01 floor.
            float newEyeHeight = Math.max(0.01F, event.getNewEyeHeight() * eyeScale);
            event.setNewEyeHeight(newEyeHeight);
        }
    }
}
