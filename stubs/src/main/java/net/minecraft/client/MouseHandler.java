// Stand-in for Minecraft's MouseHandler: only the members corewithstuff calls.
package net.minecraft.client;

/** The cursor position in window pixels, and what a press does with a screen open; GLFW's callbacks come from the host. */
public class MouseHandler {
    private double xpos;
    private double ypos;

    public double m_91589_() { return xpos; }
    public double m_91594_() { return ypos; }

    /** onMove: the cursor is at (x, y) in window pixels. */
    public void m_91561_(long window, double x, double y) {
        xpos = x;
        ypos = y;
    }

    /**
     * onPress: a button pressed (action 1) with a screen open posts ScreenEvent.MouseButtonPressed.Pre at the cursor's GUI
     * position and, unless that is cancelled, the screen takes the click. Releases, presses with no screen open and the raw
     * InputEvent.MouseButton are not followed here.
     */
    public void m_91530_(long window, int button, int action, int mods) {
        Minecraft mc = Minecraft.m_91087_();
        net.minecraft.client.gui.screens.Screen screen = mc.f_91080_;
        if (screen == null || action != 1) return;
        com.mojang.blaze3d.platform.Window w = mc.m_91268_();
        double x = xpos * w.m_85445_() / w.m_85443_(), y = ypos * w.m_85446_() / w.m_85444_();
        if (!net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))) {
            screen.m_6375_(x, y, button);
        }
    }
}
