package net.jalsanex.corewithstuff.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.client.events.BlackHoleRenderer;
import net.jalsanex.corewithstuff.client.studio.SpaceStudio;
import net.jalsanex.corewithstuff.client.studio.SpaceStudioOverlay;
import net.jalsanex.corewithstuff.client.studio.StudioCamera;

/**
 * Client orchestration for the Space Studio: lifecycle resets at the
 * connection boundary, and opening and exiting the studio.
 *
 * Both open and exit run on the client thread.
 */
public final class SpaceStudioClient {

    private SpaceStudioClient() { }

    @Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Lifecycle {

        private Lifecycle() { }

        /**
         * Every connection boundary drops the studio overlay and resets the
         * studio state, so no studio session carries over into the next one.
         */
        @SubscribeEvent
        public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
            // Resetting on both login and logout covers sessions that end without a clean logout.
            reset();
        }

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            reset();
        }

        private static void reset() {
            SpaceStudio.resetAll();
            StudioCamera.setActive(false);
            BlackHoleRenderer.forget();
            Minecraft minecraft = Minecraft.m_91087_();
            // Only the studio overlay is closed; any other open screen stays.
            if (minecraft.f_91080_ instanceof SpaceStudioOverlay) {
                minecraft.m_91152_(null);
            }
        }
    }

    /** Open the studio on the client thread. */
    public static void open() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Queued onto the client thread, so it may be called from any thread; the state change and
        // screen switch happen together.
        minecraft.m_6937_(() -> {
            SpaceStudio.setActive(true);
            minecraft.m_91152_(new SpaceStudioOverlay());
        });
    }

    /** Exit the studio, reverting its edits, on the client thread. */
    public static void exit() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_6937_(() -> {
            // Reverting comes before deactivating and clearing the selection, so edits are undone
            // while the studio still counts as active.
            SpaceStudio.revertAll();
            SpaceStudio.setActive(false);
            SpaceStudio.select(null);
            if (minecraft.f_91080_ instanceof SpaceStudioOverlay) {
                minecraft.m_91152_(null);
            }
        });
    }
}
