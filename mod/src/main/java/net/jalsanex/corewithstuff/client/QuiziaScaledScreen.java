/*
 * Every render and mouse entry point is final and funnels into an overridable quizia hook, so
 * subclasses draw and hit-test in virtual 180x320 coordinates whatever the window size. Rendering
 * pushes the pose, scales around the window centre and calls renderQuizia with the mouse already
 * converted. Input events run the same conversion through toQuiziaMouseX and toQuiziaMouseY before
 * reaching their hooks. The static renderDepth counter marks that a scaled frame is open, so
 * nested render calls and the background draw do not apply the scale twice.
 */
package net.jalsanex.corewithstuff.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Draws a fixed 180x320 layout scaled around the screen centre and maps mouse
 * input back into that layout. Legacy game screens fit the window with an 8px
 * margin; other phone apps use a 34px margin and a scale capped at 0.9.
 */
public abstract class QuiziaScaledScreen extends Screen {
    private static final float LEGACY_EDGE_MARGIN = 8.0F;
    private static final float PHONE_FIT_MARGIN = 34.0F;
    private static final float PHONE_FIT_MAX_SCALE = 0.90F;
    /**
     * Shared by every instance rather than held per screen, so a Quizia screen rendered inside
     * another one sees the outer frame as already scaled.
     */
    private static int renderDepth;

    protected QuiziaScaledScreen(Component title) {
        super(title);
    }

    protected int quiziaVirtualWidth() { return 180; }
    protected int quiziaVirtualHeight() { return 320; }

    protected final float quiziaScale() {
        // The home layout is drawn unscaled.
        if (this instanceof HomeLayoutScreen) return 1.0F;
        if (usesLegacyQuiziaScaling()) return legacyQuiziaScale();
        // Example: a 480x270 window gives 446/180 = 2.48 and 236/320 = 0.7375; the smaller wins
        // and stays under the 0.9 cap. The 0.01 floor keeps the scale positive for the divisions
        // in the mouse mapping.
        float availableWidth = Math.max(1.0F, f_96543_ - PHONE_FIT_MARGIN);
        float availableHeight = Math.max(1.0F, f_96544_ - PHONE_FIT_MARGIN);
        float widthScale = availableWidth / Math.max(1.0F, quiziaVirtualWidth());
        float heightScale = availableHeight / Math.max(1.0F, quiziaVirtualHeight());
        return Math.max(0.01F, Math.min(PHONE_FIT_MAX_SCALE, Math.min(widthScale, heightScale)));
    }

    private float legacyQuiziaScale() {
        float availableWidth = Math.max(1.0F, f_96543_ - LEGACY_EDGE_MARGIN);
        float availableHeight = Math.max(1.0F, f_96544_ - LEGACY_EDGE_MARGIN);
        float widthScale = availableWidth / Math.max(1.0F, quiziaVirtualWidth());
        float heightScale = availableHeight / Math.max(1.0F, quiziaVirtualHeight());
        // Same fit with the 8px margin and a cap of 1.0, so 480x270 gives min(472/180, 262/320) =
        // 0.819.
        return Math.max(0.01F, Math.min(1.0F, Math.min(widthScale, heightScale)));
    }

    private boolean usesLegacyQuiziaScaling() {
        // The screens cast to Screen extend Screen, not this class; the cast lets the check compile.
        return (Screen) this instanceof CameraScreen
                || (Screen) this instanceof CreeperRunnerScreen
                || (Screen) this instanceof FlappyBatsScreen
                || (Screen) this instanceof TetrisScreen
                || this instanceof DoomScreen
                || this instanceof PacSteveScreen
                || (Screen) this instanceof VillagerDefenseScreen
                || this instanceof CreeperSweeperScreen
                || (Screen) this instanceof EmeraldClickerScreen
                || (Screen) this instanceof SilverfishScreen
                || (Screen) this instanceof GhastInvadersScreen
                || (Screen) this instanceof MineJumperScreen;
    }

    protected final double toQuiziaMouseX(double mouseX) {
        float scale = quiziaScale();
        double center = f_96543_ * 0.5D;
        // Inverts the centre scaling used for drawing: with width 480 and scale 0.75, a window x
        // of 300 is 60 right of the centre at 240 and maps to 240 + 60 / 0.75 = 320.
        return center + (mouseX - center) / scale;
    }

    protected final double toQuiziaMouseY(double mouseY) {
        float scale = quiziaScale();
        double center = f_96544_ * 0.5D;
        return center + (mouseY - center) / scale;
    }

    /**
     * Hook that runs once, unscaled, before the content frame is scaled.
     */
    protected void renderBeforeQuiziaScale(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void m_280273_(GuiGraphics guiGraphics) {
        float scale = quiziaScale();
        // Inside the scaled frame, undo the scale so the background covers the whole window.
        if (renderDepth > 0 && scale < 0.9999F) {
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(f_96543_ * 0.5F, f_96544_ * 0.5F, 0.0F);
            guiGraphics.m_280168_().m_85841_(1.0F / scale, 1.0F / scale, 1.0F);
            guiGraphics.m_280168_().m_252880_(-f_96543_ * 0.5F, -f_96544_ * 0.5F, 0.0F);
            // The pop in finally keeps the pose stack balanced even if the background draw throws.
            try { super.m_280273_(guiGraphics); }
            finally { guiGraphics.m_280168_().m_85849_(); }
            return;
        }
        super.m_280273_(guiGraphics);
    }

    @Override
    public final void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (renderDepth > 0) {
            // Nested call while already scaled: render without applying the scale again.
            renderQuizia(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }

        // Runs before the pose push, so anything it draws uses real window coordinates.
        renderBeforeQuiziaScale(guiGraphics, mouseX, mouseY, partialTick);
        float scale = quiziaScale();
        // Converted with the same scale and rounded, so hover checks in renderQuizia compare
        // against virtual widget bounds.
        int virtualMouseX = (int) Math.round(toQuiziaMouseX(mouseX));
        int virtualMouseY = (int) Math.round(toQuiziaMouseY(mouseY));
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(f_96543_ * 0.5F, f_96544_ * 0.5F, 0.0F);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
        guiGraphics.m_280168_().m_252880_(-f_96543_ * 0.5F, -f_96544_ * 0.5F, 0.0F);
        // The counter rises only after the pose is pushed, and the finally block undoes both even
        // if renderQuizia throws. This way a failed frame cannot leave later frames treated as
        // nested.
        renderDepth++;
        try { renderQuizia(guiGraphics, virtualMouseX, virtualMouseY, partialTick); }
        finally { renderDepth--; guiGraphics.m_280168_().m_85849_(); }
    }

    protected void renderQuizia(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override public final boolean m_6375_(double mouseX, double mouseY, int button) {
        return quiziaMouseClicked(toQuiziaMouseX(mouseX), toQuiziaMouseY(mouseY), button);
    }
    protected boolean quiziaMouseClicked(double mouseX, double mouseY, int button) {
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override public final boolean m_6348_(double mouseX, double mouseY, int button) {
        return quiziaMouseReleased(toQuiziaMouseX(mouseX), toQuiziaMouseY(mouseY), button);
    }
    protected boolean quiziaMouseReleased(double mouseX, double mouseY, int button) {
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override public final boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        float scale = quiziaScale();
        // Drag deltas are distances, not positions, so they are only divided by the scale: 9
        // window pixels at scale 0.75 become 12 virtual units. Scroll deltas below are passed on
        // unchanged.
        return quiziaMouseDragged(toQuiziaMouseX(mouseX), toQuiziaMouseY(mouseY), button, dragX / scale, dragY / scale);
    }
    protected boolean quiziaMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override public final boolean m_6050_(double mouseX, double mouseY, double delta) {
        return quiziaMouseScrolled(toQuiziaMouseX(mouseX), toQuiziaMouseY(mouseY), delta);
    }
    protected boolean quiziaMouseScrolled(double mouseX, double mouseY, double delta) {
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override public final void m_94757_(double mouseX, double mouseY) {
        quiziaMouseMoved(toQuiziaMouseX(mouseX), toQuiziaMouseY(mouseY));
    }
    protected void quiziaMouseMoved(double mouseX, double mouseY) {
        super.m_94757_(mouseX, mouseY);
    }
}
