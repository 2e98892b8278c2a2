/*
 * Declares a panels key mapping bound to J in the in-game conflict context and registers it during
 * the mod-bus key registration event. At the end of every client tick it polls the mapping, but
 * only while SpaceStudio reports active and a player exists. Each pass of the loop opens a new
 * studio overlay when no screen is shown, or closes the overlay when it is the current screen. The
 * two nested holders are found by their event-bus annotations: one on the mod bus and one on the
 * game bus, both client-only.
 */
package net.jalsanex.corewithstuff.client.studio;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The panels key: while SpaceStudio is active it opens the studio panels when no
 * screen is up and closes them when they are the current screen.
 */
public final class StudioKeybind {

    /**
     * The default key is J; the translation keys name the entry and its category in the controls
     * list.
     */
    public static final KeyMapping STUDIO_PANELS = new KeyMapping(
            "key.corewithstuff.studio_panels",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            "category.corewithstuff.keys");

    private StudioKeybind() {}

    @Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void onKeyRegister(RegisterKeyMappingsEvent event) {
            event.register(STUDIO_PANELS);
        }
    }

    @Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE,
            value = Dist.CLIENT)
    public static final class Input {
        private Input() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the end phase is handled, so each tick polls the key once.
            if (event.phase != TickEvent.Phase.END) return;
            if (!SpaceStudio.active()) return;

            Minecraft minecraft = Minecraft.m_91087_();
            // Without a player there is nothing to open; the key is polled only after this check
            // passes.
            if (minecraft.f_91074_ == null) return;

            while (STUDIO_PANELS.m_90859_()) {
                // Only the panels screen is closed by the key; other screens are left alone.
                if (minecraft.f_91080_ == null) {
                    minecraft.m_91152_(new SpaceStudioOverlay());
                } else if (minecraft.f_91080_ instanceof SpaceStudioOverlay) {
                    // Passing null clears the current screen, which is the overlay itself.
                    minecraft.m_91152_(null);
                }
            }
        }
    }
}
