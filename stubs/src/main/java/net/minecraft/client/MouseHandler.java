// Stand-in for Minecraft's MouseHandler: only the members corewithstuff calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/** The cursor position in window pixels, and what a press, release or move does with a screen open; GLFW's callbacks come from the host. */
public class MouseHandler {
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public double m_91589_() { return xpos; }
    public double m_91594_() { return ypos; }

    /** The turn a window pixel of mouse movement gives at the default mouse sensitivity (turnPlayer's factor, before Entity.turn). */
    private static final double SENSITIVITY = 1.0;

    /**
     * onMove: the cursor is at (x, y) in window pixels. With a screen open it takes the move at the GUI position and, while a
     * button is down, the drag (the button and the distance moved, in GUI units). With none (the mouse grabbed) the local
     * player turns by the distance moved (turnPlayer: Entity.turn).
     */
    public void m_91561_(long window, double x, double y) {
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = mc.f_91080_;
        if (screen != null) {
            Window w = mc.m_91268_();
            double sx = (double) w.m_85445_() / w.m_85443_(), sy = (double) w.m_85446_() / w.m_85444_();
            screen.m_94757_(x * sx, y * sy);
            // No ScreenEvent.MouseDragged.Pre is posted before the drag here, unlike Forge.
            if (activeButton != -1) screen.m_7979_(x * sx, y * sy, activeButton, (x - xpos) * sx, (y - ypos) * sy);
        }
        if (screen == null && mc.f_91074_ != null) mc.f_91074_.m_19884_((x - xpos) * SENSITIVITY, (y - ypos) * SENSITIVITY);
        xpos = x;
        ypos = y;
    }

    /**
     * onScroll (at the default options: delta as given): with a screen open ScreenEvent.MouseScrolled.Pre at the cursor's GUI
     * position and, unless that is cancelled, the screen's mouseScrolled; with none, InputEvent.MouseScrollingEvent and, unless
     * that is cancelled, the local player's hotbar selection moves (Inventory.swapPaint).
     */
    public void m_91526_(long window, double xOffset, double yOffset) {
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = mc.f_91080_;
        if (screen != null) {
            Window w = mc.m_91268_();
            double x = xpos * w.m_85445_() / w.m_85443_(), y = ypos * w.m_85446_() / w.m_85444_();
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, x, y, yOffset))) screen.m_6050_(x, y, yOffset);
        } else if (mc.f_91074_ != null && !MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(yOffset))) {
            // The offset goes straight on here; the game adds up fractions and moves only by whole
            // steps.
            mc.f_91074_.m_150109_().m_35988_(yOffset);
        }
    }

    /**
     * onPress: a button pressed (action 1) with a screen open posts ScreenEvent.MouseButtonPressed.Pre at the cursor's GUI
     * position and, unless that is cancelled, the screen takes the click; a release (0) posts MouseButtonReleased.Pre and
     * the screen's mouseReleased. With no screen open a left press is the attack key and letting go of the right button lets
     * go of the use key (the host's client plays both). Then InputEvent.MouseButton. Other key mappings bound to buttons are
     * not followed here.
     */
    public void m_91530_(long window, int button, int action, int mods) {
        activeButton = action == 1 ? button : -1;
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = mc.f_91080_;
        if (screen != null) {
            Window w = mc.m_91268_();
            double x = xpos * w.m_85445_() / w.m_85443_(), y = ypos * w.m_85446_() / w.m_85444_();
            if (action == 1) {
                if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))) screen.m_6375_(x, y, button);
            } else if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button))) screen.m_6348_(x, y, button);
        } else if (action == 1 && button == 0) {
            standin.IntegratedClient.attack();
        } else if (action == 0 && button == 1) {
            standin.IntegratedClient.releaseUsingItem();
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton(button, action));
    }
}
