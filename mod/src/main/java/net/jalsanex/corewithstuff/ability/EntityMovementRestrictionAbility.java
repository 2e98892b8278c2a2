/*
 * Keeps the holder's movement blocked while the ability is on. The first tick and every enabled
 * tick mark the entity and this ability instance as restricted through MovementRestriction and
 * suppress movement input. The last tick clears the restriction.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.jalsanex.corewithstuff.movement.MovementRestriction;

public class EntityMovementRestrictionAbility extends Ability {

    public EntityMovementRestrictionAbility() {
        this.setDocumentationDescription("Blocks all movement input for the holder while enabled and releases it on the ability's last tick.");
    }

    @Override
    public void firstTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        if (!enabled) {
            return;
        }

        // The flag is set before input is suppressed, the same order tick uses.
        MovementRestriction.setRestricted(entity, entry, true);
        MovementRestriction.suppressMovementInput(entity);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        // Passing enabled straight through also lifts the restriction on ticks where the ability
        // is still running but disabled, without waiting for lastTick.
        MovementRestriction.setRestricted(entity, entry, enabled);
        if (enabled) {
            MovementRestriction.suppressMovementInput(entity);
        }
    }

    @Override
    public void lastTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        // Always false whatever enabled is, so the restriction cannot outlast the ability.
        MovementRestriction.setRestricted(entity, entry, false);
    }
}
