// Stand-in for Minecraft's AbstractSliderButton: only the members corewithstuff calls.
package net.minecraft.client.gui.components;

public class AbstractSliderButton {
}
