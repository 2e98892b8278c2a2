// Stand-in for Minecraft's TitleScreen: only the members corewithstuff calls.
package net.minecraft.client.gui.screens;

public class TitleScreen {
}
