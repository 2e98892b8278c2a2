// Stand-in for Minecraft's KeyboardHandler: only the members corewithstuff calls.
package net.minecraft.client;

/** The clipboard is kept here (there is no system clipboard without a window). */
public class KeyboardHandler {
    private String clipboard = "";

    public String m_90876_() { return clipboard; }

    public void m_90911_(String text) { this.clipboard = text; }
}
