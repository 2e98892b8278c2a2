// Stand-in for Minecraft's BrewingStandMenu: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public class BrewingStandMenu {
}
