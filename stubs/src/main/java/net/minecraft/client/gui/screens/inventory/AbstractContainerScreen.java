// Stand-in for Minecraft's AbstractContainerScreen: only the members corewithstuff calls.
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen<T> {
}
