// Stand-in for Minecraft's TitleScreen: only the members corewithstuff calls.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(net.minecraft.network.chat.Component.m_237115_("narrator.screen.title"));
    }
}
