// Stand-in for Minecraft's Font: only the members corewithstuff calls.
package net.minecraft.client.gui;

public class Font {
    public static class DisplayMode {
    }
}
