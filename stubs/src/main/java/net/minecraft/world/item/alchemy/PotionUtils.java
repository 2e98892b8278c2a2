// Stand-in for Minecraft's PotionUtils: only the members corewithstuff calls.
package net.minecraft.world.item.alchemy;

public class PotionUtils {
}
