/*
 * While SpaceStudio reports active, this client-only Forge subscriber cancels first-person hand
 * rendering and every vanilla overlay except chat, then draws a two-line badge in the top-left.
 * The badge shows the key from panelKey and the freecam state read from StudioCamera.
 */
package net.jalsanex.corewithstuff.client.studio;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StudioHud {
    private StudioHud() {}

    /**
     * Returns "unbound" when the keybind has no key or its key value equals that of
     * InputConstants.f_84822_; otherwise returns the key's display name.
     */
    public static String panelKey() {
        InputConstants.Key key = StudioKeybind.STUDIO_PANELS.getKey();
        if (key == null || key.m_84873_() == InputConstants.f_84822_.m_84873_()) return "unbound";
        return key.m_84875_().getString();
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (SpaceStudio.active()) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onVanillaOverlay(RenderGuiOverlayEvent.Pre event) {
        if (!SpaceStudio.active()) return;
        // Chat passes through so messages stay visible in the studio.
        if (event.getOverlay() == VanillaGuiOverlay.CHAT_PANEL.type()) return;
        event.setCanceled(true);
    }

    /** small HUD badge (top-left) telling you that you're in the studio. */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!SpaceStudio.active()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) return; // hide while a screen is open
        GuiGraphics g = event.getGuiGraphics();

        String line1 = panelKey() + "  studio panels";
        // %.0f rounds the speed, so a speed of 2.6 shows as "freecam 3".
        String line2 = StudioCamera.active()
                ? String.format(Locale.ROOT, "freecam %.0f  \u00b7  scroll speed", StudioCamera.speed())
                : "freecam off";
        // Adds 14 px to the wider line: 8 px left padding plus 6 px right.
        int w = Math.max(mc.f_91062_.m_92895_(line1), mc.f_91062_.m_92895_(line2)) + 14;
        int x = 6, y = 6;

        // Height 26 fits the text rows at y+5 and y+15; the background is drawn before the
        // outline, bar and text so they paint over it.
        StudioTheme.roundRect(g, x, y, w, 26, StudioTheme.BG_PANEL, 3);
        StudioTheme.roundOutline(g, x, y, w, 26, StudioTheme.EDGE, 3);
        StudioTheme.accentBar(g, x, y + 3, 20, StudioTheme.ACCENT);
        StudioTheme.label(g, mc.f_91062_, line1, x + 8, y + 5, StudioTheme.TEXT);
        // Green-style OK colour while freecam is on, faint text otherwise.
        StudioTheme.label(g, mc.f_91062_, line2, x + 8, y + 15,
                StudioCamera.active() ? StudioTheme.OK : StudioTheme.TEXT_FAINT);
    }
}
