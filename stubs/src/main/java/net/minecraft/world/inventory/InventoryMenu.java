// Stand-in for Minecraft's InventoryMenu: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public class InventoryMenu {
}
