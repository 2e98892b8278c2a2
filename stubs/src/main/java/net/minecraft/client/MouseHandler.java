// Stand-in for Minecraft's MouseHandler: only the members corewithstuff calls.
package net.minecraft.client;

/** The cursor position in window pixels; no window moves it here. */
public class MouseHandler {
    private double xpos;
    private double ypos;

    public double m_91589_() { return xpos; }
    public double m_91594_() { return ypos; }
}
