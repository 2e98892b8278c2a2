/*
 * Defines a main-hand weapon enchantment that sets living targets it hits on holy or demonic fire
 * through CustomFlameHandler. A flag fixed at construction chooses which.
 */
package net.jalsanex.corewithstuff.enchantment;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.jalsanex.corewithstuff.event.CustomFlameHandler;

public class FlameEnchantment extends Enchantment {
    /**
     * Chooses the fire type: true calls setOnHolyFire, false calls setOnDemonicFire.
     */
    private final boolean isHoly;

    public FlameEnchantment(Rarity rarity, boolean isHoly) {
        super(rarity, EnchantmentCategory.WEAPON, new EquipmentSlot[]{EquipmentSlot.MAINHAND});
        this.isHoly = isHoly;
    }

    @Override
    public int m_6586_() {
        return 2;
    }

    @Override
    public void m_7677_(LivingEntity attacker, Entity target, int level) {
        // Non-living targets get no fire, but the superclass hook below still runs on every call.
        if (!attacker.m_9236_().m_5776_() && target instanceof LivingEntity livingTarget) {
            // Duration grows linearly with level: level 1 gives 100 ticks and level 2 gives 200.
            int durationTicks = level * 100;

            if (this.isHoly) {
                CustomFlameHandler.setOnHolyFire(livingTarget, durationTicks);
            } else {
                CustomFlameHandler.setOnDemonicFire(livingTarget, durationTicks);
            }
        }
        super.m_7677_(attacker, target, level);
    }

    @Override
    protected boolean m_5975_(Enchantment other) {
        // Rejects any FlameEnchantment, so holy and demonic flame cannot be combined, then applies
        // the base compatibility rule.
        return !(other instanceof FlameEnchantment) && super.m_5975_(other);
    }
}
