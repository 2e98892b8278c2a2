// Stand-in for Minecraft's Potion: only the members corewithstuff calls.
package net.minecraft.world.item.alchemy;

public class Potion {
}
