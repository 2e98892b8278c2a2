package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.studio.SpaceStudio;
import net.jalsanex.corewithstuff.common.cosmic.CosmicManager;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.RequestLeaveSolarSystemPacket;

/**
 * Client HUD + key binding for leaving a solar system.
 *
 * <ul>
 *   <li>A "Leave Solar System" key (default {@code G}) + a top-right HUD label
 *       and a pause-screen button.</li>
 *   <li>Shown only when the player is in a galaxy's space dimension whose
 *       {@link GalaxyDefinition#systemExitMode} allows the button.</li>
 *   <li>De-bounced ({@link #CLIENT_DEBOUNCE_MS}) so a spammed key doesn't
 *       flood the packet channel.</li>
 * </ul>
 */
public final class CosmicExitHud {

    private CosmicExitHud() { }

    private static final KeyMapping LEAVE_SYSTEM_KEY = new KeyMapping(
            "Leave Solar System",
            InputConstants.Type.KEYSYM,
            71, // G
            "category.corewithstuff.keys"
    );

    /** Last time we sent a request packet, to de-bounce spammy clicks. */
    private static long lastRequestMs = 0L;
    private static final long CLIENT_DEBOUNCE_MS = 1500L;

    @Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModEvents {
        private ModEvents() { }

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(LEAVE_SYSTEM_KEY);
        }
    }

    @Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ForgeEvents {
        private ForgeEvents() { }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Handles only the END phase, so each tick is processed once.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // Without a player and a level there is no dimension to check.
            if (mc.f_91074_ == null || mc.f_91073_ == null) return;

            // Draining every queued press each tick keeps presses from carrying over into later
            // ticks, even while they are ignored.
            while (LEAVE_SYSTEM_KEY.m_90859_()) {
                // Presses made while a screen is open are consumed here and then dropped, not
                // deferred.
                if (SpaceStudio.active() || mc.f_91080_ != null) {
                    // Key presses are ignored while the studio or any screen is open.
                    continue;
                }
                // The same check as the HUD and the button, so the key only works when the label
                // would show.
                if (currentButtonGalaxy(mc) != null) {
                    requestExit();
                }
            }
        }

        @SubscribeEvent
        public static void onHud(RenderGuiEvent.Post event) {
            Minecraft mc = Minecraft.m_91087_();
            GalaxyDefinition galaxy = currentButtonGalaxy(mc);
            if (galaxy == null) return;
            // The label is hidden while this option flag is set.
            if (mc.f_91066_.f_92062_) return;
            if (mc.f_91080_ != null) return;     // inventory, chat, pause, etc. — no HUD on those

            GuiGraphics g = event.getGuiGraphics();
            String keyName = LEAVE_SYSTEM_KEY.m_90863_().getString();
            String label = "Leave Solar System  [" + keyName + "]";

            // The width comes from the label's text width plus 18 px padding, so a rebound key
            // with a longer name widens the box.
            int width = mc.f_91062_.m_92895_(label) + 18;
            int height = 20;
            // The label is anchored to the right edge of the GUI, with a 10 px margin.
            int x = g.m_280182_() - width - 10;
            int y = 10;

            // Translucent dark backdrop + coloured border; the border
            // changes colour while the request is cooling down.
            long since = System.currentTimeMillis() - lastRequestMs;
            // The check since >= 0 keeps a backward clock jump from leaving the border stuck in
            // its cooling colour.
            boolean cooling = since >= 0L && since < CLIENT_DEBOUNCE_MS;
            int border = cooling ? 0xFF6FA8C8 : 0xFF5F6F82;

            g.m_280509_(x, y, x + width, y + height, 0xB0101520);
            // Manual 1px border.
            g.m_280509_(x,             y,            x + width,     y + 1,        border);
            g.m_280509_(x,             y + height-1, x + width,     y + height,   border);
            g.m_280509_(x,             y,            x + 1,         y + height,   border);
            g.m_280509_(x + width - 1, y,            x + width,     y + height,   border);

            // The call is given the box centre, x + width / 2, and y + 6 puts the text roughly in
            // the middle of the 20 px height.
            g.m_280137_(mc.f_91062_, label, x + width / 2, y + 6, 0xFFE7F2FF);
        }

        /**
         * Adds a top-right "Leave Solar System" button to the vanilla pause screen
         * under the same conditions as the HUD label.
         */
        @SubscribeEvent
        public static void onScreenInit(ScreenEvent.Init.Post event) {
            Minecraft mc = Minecraft.m_91087_();
            if (!(event.getScreen() instanceof PauseScreen)) return;
            GalaxyDefinition galaxy = currentButtonGalaxy(mc);
            if (galaxy == null) return;

            // The width of the screen is read at init, so a resize rebuilds the screen and moves
            // the button.
            int w = 170, h = 20, x = event.getScreen().f_96543_ - w - 12, y = 12;
            Button btn = Button.m_253074_(
                    Component.m_237113_("Leave Solar System"),
                    b -> requestExit()
            ).m_252987_(x, y, w, h).m_253136_();
            // The button gets the same debounce as the key because both go through requestExit.
            event.addListener(btn);
        }
    }

    /**
     * @return The owning galaxy when the player is currently in a space
     *         dimension whose button mode is enabled; {@code null} otherwise.
     */
    private static GalaxyDefinition currentButtonGalaxy(Minecraft mc) {
        if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null) return null;
        // Spectators never get the button.
        if (mc.f_91074_.m_5833_()) return null;
        ResourceLocation dim = mc.f_91073_.m_46472_().m_135782_();
        // Returns the first galaxy whose space dimension matches and whose mode allows the button.
        for (GalaxyDefinition g : CosmicManager.CLIENT_GALAXIES.values()) {
            if (g.spaceDimension.equals(dim) && g.systemExitMode.allowsButton()) return g;
        }
        return null;
    }

    private static void requestExit() {
        long now = System.currentTimeMillis();
        // With 1500 ms: a press at t = 1000 after a send at t = 0 is dropped, and one at t = 1500
        // is sent.
        if (now - lastRequestMs < CLIENT_DEBOUNCE_MS) return;
        // The timestamp is set only when a packet is actually sent, so dropped presses don't
        // extend the cooldown.
        lastRequestMs = now;
        PacketHandler.INSTANCE.sendToServer(new RequestLeaveSolarSystemPacket());
    }
}
