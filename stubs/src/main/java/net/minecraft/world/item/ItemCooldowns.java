// Stand-in for Minecraft's ItemCooldowns: only the members corewithstuff calls.
package net.minecraft.world.item;

/** Per-item use cooldowns of a player, in ticks. */
public class ItemCooldowns {
    private final java.util.Map<Item, Integer> cooldowns = new java.util.HashMap<>();

    public void m_41524_(Item item, int ticks) {
        // This stub only records the cooldown and never counts it down, unlike Minecraft.
        cooldowns.put(item, ticks);
    }
}
