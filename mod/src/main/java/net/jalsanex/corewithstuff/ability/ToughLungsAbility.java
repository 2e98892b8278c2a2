/*
 * While enabled on the side where m_5776_ is false, each tick resets the entity's m_146888_ value
 * to zero whenever it is positive and raises m_20146_ to m_6062_ whenever it is lower. The
 * "toughlungs_active" persistent flag tracks whether the ability is on. It is written only when
 * the state changes, and lastTick clears it.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;

public class ToughLungsAbility extends Ability {

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (entity.m_9236_().m_5776_()) return;

        boolean wasEnabled = entity.getPersistentData().m_128471_("toughlungs_active");

        // The flag is written only on a transition, so steady ticks leave persistent data
        // untouched.
        if (enabled && !wasEnabled) {
            entity.getPersistentData().m_128379_("toughlungs_active", true);
        } else if (!enabled && wasEnabled) {
            entity.getPersistentData().m_128379_("toughlungs_active", false);
        }

        // The flag is kept up to date even on disabled ticks, before this early return skips the
        // effects.
        if (!enabled) return;

        if (entity.m_146888_() > 0) {
            entity.m_146917_(0);
        }

        if (entity.m_20146_() < entity.m_6062_()) {
            entity.m_20301_(entity.m_6062_());
        }
    }

    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Also runs when the power is taken away, after which tick no longer clears the flag.
        if (!entity.m_9236_().m_5776_()) entity.getPersistentData().m_128379_("toughlungs_active", false);
    }
}
