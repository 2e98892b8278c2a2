// Stand-in for Minecraft's AbstractContainerMenu: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
