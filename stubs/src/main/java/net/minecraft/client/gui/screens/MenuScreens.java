// Stand-in for Minecraft's MenuScreens: only the members corewithstuff calls.
package net.minecraft.client.gui.screens;

public class MenuScreens {
}
