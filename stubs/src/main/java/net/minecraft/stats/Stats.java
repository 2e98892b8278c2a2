// Stand-in for Minecraft's Stats: only the members corewithstuff calls.
package net.minecraft.stats;

public class Stats {
    public static final StatType<net.minecraft.world.item.Item> f_12982_ = new StatType<>();
}
