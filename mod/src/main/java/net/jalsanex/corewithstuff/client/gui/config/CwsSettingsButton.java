/*
 * Adds a square settings button to the title and pause screens after they finish initialising,
 * which opens CwsSettingsScreen with the current screen. onScreenInit keeps x fixed and asks
 * findFreeRow for a y. findFreeRow moves the candidate down past any overlapping flagged widget,
 * and overlaps does the rectangle test. IconButton draws its own background, outline and icon.
 */
package net.jalsanex.corewithstuff.client.gui.config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Кнопка-шестерёнка входа в конфиг-GUI.
 *
 * <p>Ставится на {@link ScreenEvent.Init.Post} титульного экрана и экрана паузы,
 * у правого края; по вертикали сдвигается ниже уже стоящих видимых виджетов.
 */
@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CwsSettingsButton {

    /**
     * Used both as the button's width and height and as the button's extent in the overlap test.
     * The icon fills it as 16 pixels plus 2 pixels of padding on each side: 2 + 16 + 2 = 20.
     */
    private static final int SIZE = 20;
    private static final ResourceLocation ICON =
            new ResourceLocation("corewithstuff", "textures/gui/settings.png");

    private CwsSettingsButton() {}

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();

        // только title и pause
        if (!(screen instanceof TitleScreen) && !(screen instanceof PauseScreen)) {
            return;
        }

        // Only y is searched. x stays fixed at 30 less than the screen field, whatever else
        // occupies that column.
        int x = screen.f_96543_ - 30;
        // The search starts at y = 10 and only moves downward.
        int y = findFreeRow(screen, x, 10);

        // The lambda captures the screen that was being initialised and passes it to the settings
        // screen's constructor.
        Button button = new IconButton(x, y, press ->
                Minecraft.m_91087_().m_91152_(new CwsSettingsScreen(screen)));
        button.m_257544_(Tooltip.m_257550_(Component.m_237115_("cws.config.title")));
        // The button is registered through the event, after the screen's own widgets exist, so
        // findFreeRow has already been able to test against them.
        event.addListener(button);
    }

    /**
     * Первая свободная строка сверху вниз: если позицию занимает видимый виджет,
     * берём {@code bottom + 4} под ним. Не более 8 попыток.
     */
    private static int findFreeRow(Screen screen, int x, int startY) {
        // Each attempt tests the current y against all children. A hit moves y down and the scan
        // starts over from the first child.
        int y = startY;

        for (int attempt = 0; attempt < 8; attempt++) {
            boolean clear = true;

            for (GuiEventListener child : screen.m_6702_()) {
                // Only AbstractWidget children with the f_93624_ flag set can block a row; other
                // listeners are ignored.
                if (child instanceof AbstractWidget widget && widget.f_93624_
                        && overlaps(x, y, widget)) {
                    clear = false;
                    // Jumps to 4 past the end of the widget's vertical span used in overlaps. For
                    // a widget spanning y 10 to 30, the next candidate is 34, which no longer
                    // touches it.
                    y = widget.m_252907_() + widget.m_93694_() + 4;
                    // Only the first blocking widget is handled per attempt, and the next attempt
                    // re-checks all children at the new y.
                    break;
                }
            }

            if (clear) {
                return y;
            }
        }

        // After 8 moves, the last candidate is returned without being tested.
        return y;
    }

    /**
     * Strict-inequality interval overlap on both axes, with the button taken as SIZE by SIZE at
     * (x, y). Rectangles that only share an edge do not count as overlapping.
     */
    private static boolean overlaps(int x, int y, AbstractWidget widget) {
        return x < widget.m_252754_() + widget.m_5711_()
                && x + SIZE > widget.m_252754_()
                && y < widget.m_252907_() + widget.m_93694_()
                && y + SIZE > widget.m_252907_();
    }

    /** Квадратная кнопка с иконкой: фон, рамка, светлеет по ховеру. */
    private static final class IconButton extends Button {
        /**
         * The text component is passed to Button but is not drawn by this class's render method,
         * which draws only shapes and the icon.
         */
        private IconButton(int x, int y, Button.OnPress onPress) {
            super(x, y, SIZE, SIZE, Component.m_237115_("cws.config.title"),
                    onPress, Button.f_252438_);
        }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The position is read on every frame rather than stored, so moving the widget also
            // moves what is drawn.
            int left = m_252754_();
            int top = m_252907_();
            boolean hovered = m_198029_();

            // своя подложка и рамка
            graphics.m_280509_(left, top, left + f_93618_, top + f_93619_,
                    hovered ? 0xFF222222 : 0xE00A0A0A);
            // The outline is drawn after the fill so it stays visible, and its colour also
            // switches on the hover flag.
            graphics.m_280637_(left, top, f_93618_, f_93619_,
                    hovered ? 0xFF5FD3F0 : 0xFF2A2A2A);

            // иконка 16x16 с отступом 2px
            graphics.m_280163_(ICON, left + 2, top + 2, 0.0F, 0.0F, 16, 16, 16, 16);
        }
    }
}
