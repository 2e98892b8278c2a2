// Stand-in for Minecraft's Inventory: only the members corewithstuff calls.
package net.minecraft.world.entity.player;

public class Inventory {
}
