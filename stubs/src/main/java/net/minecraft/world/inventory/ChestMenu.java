// Stand-in for Minecraft's ChestMenu: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public class ChestMenu {
}
