// Stand-in for Minecraft's KeyboardHandler: only the members corewithstuff calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/** The clipboard is kept here (there is no system clipboard without a window). GLFW's callbacks come from the host. */
public class KeyboardHandler {
    private String clipboard = "";

    public String m_90876_() { return clipboard; }

    public void m_90911_(String text) { this.clipboard = text; }

    /**
     * keyPress: with a screen open, a press (action 1) or repeat (2) posts ScreenEvent.KeyPressed.Pre and, unless that is
     * cancelled, the screen's keyPressed; a release (0) goes to its keyReleased. A key the screen took goes no further.
     * Otherwise a press with no screen open clicks the key mappings bound to the key; then InputEvent.Key is posted.
     * The game's own keys (F3, F11, screenshots, pause) are not followed here.
     */
    public void m_90893_(long window, int key, int scancode, int action, int modifiers) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) {
            // A release posts no ScreenEvent.KeyReleased.Pre here, unlike Forge, which posts it
            // before keyReleased.
            boolean taken = action == 0 ? screen.m_7920_(key, scancode, modifiers)
                    : MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scancode, modifiers)) || screen.m_7933_(key, scancode, modifiers);
            if (taken) return;
        }
        if (action != 0 && Minecraft.m_91087_().f_91080_ == null) KeyMapping.m_90835_(new InputConstants.Key("key.keyboard." + key, InputConstants.Type.KEYSYM, key));
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, action));
    }

    /** charTyped: a typed character reaches the open screen, after ScreenEvent.CharacterTyped.Pre unless that is cancelled. */
    public void m_90889_(long window, int codePoint, int modifiers) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) return;
        for (char c : Character.toChars(codePoint)) {
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, c, modifiers))) screen.m_5534_(c, modifiers);
        }
    }
}
