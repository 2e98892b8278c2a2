/*
 * Connects client-only pieces: initClient adds a mod-bus listener that places a TextOverlayAbility
 * renderer above all other overlays, and the two open methods turn server packets into screens.
 * This class carries no subscriber annotation, so the overlay is registered only if initClient is
 * called during mod loading.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.jalsanex.corewithstuff.ability.TextOverlayAbility;
import net.jalsanex.corewithstuff.client.gui.NexusConfigScreen;
import net.jalsanex.corewithstuff.client.gui.NexusSelectScreen;
import net.jalsanex.corewithstuff.client.gui.PowerInteractScreen;
import net.jalsanex.corewithstuff.client.gui.PowerManageScreen;
import net.jalsanex.corewithstuff.network.PowerGuiMode;
import net.jalsanex.corewithstuff.network.S2COpenNexusGuiPacket;
import net.jalsanex.corewithstuff.network.S2CPowerGuiPacket;

public class PalladiumClientIntegration {

    public static void initClient() {
        // Overlay kayıtlarını Mod Event Bus üzerinden dinliyoruz
        FMLJavaModLoadingContext.get().getModEventBus().addListener(PalladiumClientIntegration::onRegisterOverlays);
        // Not: Ekran (GUI) kayıtlarını ModClientEvents içindeki "MenuScreens.m_96206_" ile yapıyoruz.
    }

    // --- OVERLAY KAYDI ---
    private static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("cws_text_overlay", new TextOverlayAbility.Renderer());
    }

    // --- S2C PACKET HANDLERS ---

    public static void openPowerGui(S2CPowerGuiPacket packet) {
        // execute hands the work to the client thread, so the screen is set there and not on the
        // thread that calls this method. MANAGE opens PowerManageScreen, and every other mode
        // opens PowerInteractScreen.
        Minecraft.m_91087_().execute(() -> {
            // Moda göre doğru Ekranı (Screen) aç
            if (packet.mode == PowerGuiMode.MANAGE) {
                Minecraft.m_91087_().m_91152_(new PowerManageScreen(packet));
            } else {
                Minecraft.m_91087_().m_91152_(new PowerInteractScreen(packet));
            }
        });
    }

    public static void openNexusGui(S2COpenNexusGuiPacket packet) {
        Minecraft.m_91087_().execute(() -> {
            // When isConfig is true, the config screen is fed the slot count, all powers, unlocked
            // powers and playlist; otherwise the select screen gets only the nexus id and
            // playlist.
            if (packet.isConfig) {
                // Yapılandırma modu
                Minecraft.m_91087_().m_91152_(new NexusConfigScreen(
                        packet.nexusId, packet.slotAmount, packet.allPowers, packet.unlockedPowers, packet.currentPlaylist
                ));
            } else {
                // Seçim modu
                Minecraft.m_91087_().m_91152_(new NexusSelectScreen(packet.nexusId, packet.currentPlaylist));
            }
        });
    }
}
