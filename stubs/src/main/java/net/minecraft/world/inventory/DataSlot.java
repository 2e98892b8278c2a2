// Stand-in for Minecraft's DataSlot: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public class DataSlot {
}
