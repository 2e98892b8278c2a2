// Stand-in for Minecraft's AbstractWidget: only the members corewithstuff calls.
package net.minecraft.client.gui.components;

public class AbstractWidget {
}
