// Stand-in for Minecraft's Window: only the members corewithstuff calls. No real window: it holds
// the GUI-scaled size (854x480 at GUI scale 2).
package com.mojang.blaze3d.platform;

public class Window {
    private int guiScaledWidth = 427;
    private int guiScaledHeight = 240;

    public int m_85445_() { return guiScaledWidth; }
    public int m_85446_() { return guiScaledHeight; }
    /**
     * Fixed at 2; the game's scale follows its settings.
     */
    public double m_85449_() { return 2.0; }

    private int width = 854;
    private int height = 480;

    /** Framebuffer size in pixels. */
    public int m_85441_() { return width; }
    public int m_85442_() { return height; }

    /** No GLFW window here: handle 0. */
    public long m_85439_() { return 0L; }
    /** Window size in screen pixels. */
    public int m_85443_() { return width; }
    public int m_85444_() { return height; }
}
