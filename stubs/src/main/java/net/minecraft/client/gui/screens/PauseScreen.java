// Stand-in for Minecraft's PauseScreen: only the members corewithstuff calls.
package net.minecraft.client.gui.screens;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) {
        // Literal title; Minecraft's is translated.
        super(net.minecraft.network.chat.Component.m_237113_("Game Menu"));
    }
}
