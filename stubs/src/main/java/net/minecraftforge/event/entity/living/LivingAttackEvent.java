// Stand-in for Forge's LivingAttackEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Posted first when an entity is attacked; cancelling it stops the hurt. */
public class LivingAttackEvent extends LivingEvent {
    /**
     * Source and amount are dropped here; Forge keeps both.
     */
    public LivingAttackEvent(LivingEntity entity, DamageSource source, float amount) {
        super(entity);
    }

    @Override
    public boolean isCancelable() { return true; }
}
