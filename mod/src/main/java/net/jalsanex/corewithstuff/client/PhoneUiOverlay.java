/*
 * Listens on the Forge client bus for the end of each screen render and draws the phone's outer
 * frame over PhoneAppScreen instances, skipping every screen listed in isBorderless. The frame is
 * placed as a 180 by 320 area centred in the screen. Screens implementing QuiziaScaledScreen get
 * the frame drawn under their quiziaScale() factor, applied about the screen centre, with the pose
 * change undone afterwards.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PhoneUiOverlay {

    private PhoneUiOverlay() {
    }

    @SubscribeEvent
    public static void onRenderPost(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof PhoneAppScreen) || isBorderless(screen)) {
            return;
        }

        // Top-left of the centred 180x320 frame; with f_96543_ at 480 and f_96544_ at 270, px is
        // 150 and py is -25, so on short screens the frame extends past the top.
        int px = (screen.f_96543_ - 180) / 2;
        int py = (screen.f_96544_ - 320) / 2;
        if (screen instanceof QuiziaScaledScreen scaledScreen) {
            float scale = scaledScreen.quiziaScale();
            // The offsets on either side of the scale make it act about the screen centre, so px
            // and py stay in unscaled coordinates. The matching pop in finally runs even if
            // renderOuterOverlay throws, so later rendering is not left scaled.
            event.getGuiGraphics().m_280168_().m_85836_();
            event.getGuiGraphics().m_280168_().m_252880_(screen.f_96543_ * 0.5f, screen.f_96544_ * 0.5f, 0.0f);
            event.getGuiGraphics().m_280168_().m_85841_(scale, scale, 1.0f);
            event.getGuiGraphics().m_280168_().m_252880_(-screen.f_96543_ * 0.5f, -screen.f_96544_ * 0.5f, 0.0f);
            try {
                PhoneVisualTheme.renderOuterOverlay(event.getGuiGraphics(), px, py);
            } finally {
                event.getGuiGraphics().m_280168_().m_85849_();
            }
            // Returning here keeps the frame from being drawn a second time without the scale.
            return;
        }
        PhoneVisualTheme.renderOuterOverlay(event.getGuiGraphics(), px, py);
    }

    /**
     * Any PhoneAppScreen that must not get the outer frame has to be listed here, or the frame is
     * drawn over it.
     */
    private static boolean isBorderless(Screen screen) {
        return screen instanceof HomeLayoutScreen
                || screen instanceof CameraScreen
                || screen instanceof WallpaperCropScreen
                || screen instanceof CreeperRunnerScreen
                || screen instanceof FlappyBatsScreen
                || screen instanceof TetrisScreen
                || screen instanceof DoomScreen
                || screen instanceof PacSteveScreen
                || screen instanceof VillagerDefenseScreen
                || screen instanceof CreeperSweeperScreen
                || screen instanceof EmeraldClickerScreen
                || screen instanceof SilverfishScreen
                || screen instanceof GhastInvadersScreen
                || screen instanceof MineJumperScreen;
    }
}
