// Stand-in for Minecraft's AbstractButton: only the members corewithstuff calls.
package net.minecraft.client.gui.components;

public class AbstractButton {
}
