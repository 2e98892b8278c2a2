// Stand-in for Minecraft's Enchantment: only the members corewithstuff calls.
package net.minecraft.world.item.enchantment;

public abstract class Enchantment {
    private final Rarity rarity;
    public final EnchantmentCategory f_44672_;
    private final net.minecraft.world.entity.EquipmentSlot[] slots;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, net.minecraft.world.entity.EquipmentSlot[] slots) {
        this.rarity = rarity;
        this.f_44672_ = category;
        this.slots = slots;
    }

    public int m_6586_() {
        return 1;
    }

    /** After a melee hit by an attacker holding this enchantment. */
    public void m_7677_(net.minecraft.world.entity.LivingEntity attacker, net.minecraft.world.entity.Entity target, int level) {
    }

    protected boolean m_5975_(Enchantment other) {
        return this != other;
    }

    public enum Rarity {
        COMMON, UNCOMMON, RARE, VERY_RARE
    }
}
