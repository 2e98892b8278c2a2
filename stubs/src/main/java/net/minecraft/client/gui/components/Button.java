// Stand-in for Minecraft's Button: only the members corewithstuff calls.
package net.minecraft.client.gui.components;

public class Button {
    public static class OnPress {
    }
}
