// Stand-in for Minecraft's InventoryScreen: only the members corewithstuff calls.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen {
}
