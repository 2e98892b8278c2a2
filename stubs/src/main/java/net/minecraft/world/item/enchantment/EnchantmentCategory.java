// Stand-in for Minecraft's EnchantmentCategory: only the members corewithstuff calls.
package net.minecraft.world.item.enchantment;

public enum EnchantmentCategory {
    WEAPON
}
