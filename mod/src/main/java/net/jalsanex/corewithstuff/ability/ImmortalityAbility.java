/*
 * Keeps an "immortality_active" flag in the entity's persistent data equal to the ability's
 * enabled state, and a static LivingDamageEvent handler cancels positive damage for any entity
 * with that flag. The same handler also cancels damage from either of two DamageTypeTags for
 * entities under the NO_BURN effect.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.jalsanex.corewithstuff.effect.ModEffects;

public class ImmortalityAbility extends Ability {

    @Override
    public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        if (entity.m_9236_().m_5776_()) return;

        CompoundTag pData = entity.getPersistentData();
        boolean isActive = pData.m_128471_("immortality_active");

        // The flag is written only when it differs from enabled.
        if (enabled && !isActive) {
            pData.m_128379_("immortality_active", true);
        } else if (!enabled && isActive) {
            pData.m_128379_("immortality_active", false);
        }
    }

    @Override
    public void lastTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        // Also runs when the power is taken away, after which tick no longer clears the flag.
        if (!entity.m_9236_().m_5776_()) entity.getPersistentData().m_128379_("immortality_active", false);
    }

    @SubscribeEvent
    public static void onEntityDamage(LivingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;

        // Damage of 0 or less is not cancelled here and falls through to the NO_BURN check.
        if (entity.getPersistentData().m_128471_("immortality_active") && event.getAmount() > 0) {
            event.setCanceled(true);
            return;
        }

        // This is reached only when the entity is not flagged or the amount is not positive.
        if (entity.m_21023_(ModEffects.NO_BURN.get())) {
            if (event.getSource().m_269533_(DamageTypeTags.f_268745_) || event.getSource().m_269533_(DamageTypeTags.f_268725_)) {
                event.setCanceled(true);
            }
        }
    }
}
