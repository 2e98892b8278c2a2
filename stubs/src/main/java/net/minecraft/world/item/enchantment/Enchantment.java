// Stand-in for Minecraft's Enchantment: only the members corewithstuff calls.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    public static class Rarity {
    }
}
