// Stand-in for Minecraft's GuiGraphics: only the members corewithstuff calls.
package net.minecraft.client.gui;

public class GuiGraphics {
}
