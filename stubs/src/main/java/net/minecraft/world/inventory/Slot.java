// Stand-in for Minecraft's Slot: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public class Slot {
}
