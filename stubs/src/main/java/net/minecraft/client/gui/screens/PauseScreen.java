// Stand-in for Minecraft's PauseScreen: only the members corewithstuff calls.
package net.minecraft.client.gui.screens;

public class PauseScreen {
}
