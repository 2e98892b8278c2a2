// Stand-in for Minecraft's Tooltip: only the members corewithstuff calls.
package net.minecraft.client.gui.components;

public class Tooltip {
}
