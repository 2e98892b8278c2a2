// Stand-in for Minecraft's GuiEventListener: only the members corewithstuff calls.
package net.minecraft.client.gui.components.events;

public class GuiEventListener {
}
