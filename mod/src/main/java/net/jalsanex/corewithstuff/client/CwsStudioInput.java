/*
 * Reports whether an enabled, visible text box on a screen currently holds focus, so callers can
 * tell that key presses belong to typing. It checks the screen's focused listener first, then
 * scans every direct child, and treats a null screen as not typing.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public final class CwsStudioInput {
    private CwsStudioInput() {
    }

    public static boolean isTyping(Screen screen) {
        if (screen == null) return false;
        GuiEventListener focused = screen.m_7222_();
        if (focused instanceof EditBox edit && edit.m_93696_() && edit.f_93624_ && edit.f_93623_) {
            return true;
        }
        // The focused listener may not be the box itself, so each direct child is also checked
        // with the same conditions.
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof EditBox edit && edit.m_93696_() && edit.f_93624_ && edit.f_93623_) {
                return true;
            }
        }
        return false;
    }
}
