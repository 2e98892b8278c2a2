/*
 * A Button subclass that paints itself in one of two looks, chosen on every render by
 * PhoneVisualTheme.isSmartPhone(): a rounded style with an accent outline, or a bevelled classic
 * style. Labels whose lower-cased text matches certain words are flagged once at construction and
 * get a fixed accent colour instead of the theme accent in both looks. Buttons are created only
 * through the nested Builder, reached via themedBuilder, which holds the message, callback and
 * bounds until build() calls the private constructor. Both looks finish by drawing the label
 * centred and fitted through PhoneVisualTheme.drawCenteredFit.
 */
package net.jalsanex.corewithstuff.client;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class PhoneThemeButton extends Button {

    /**
     * Final and set only in the constructor, so it reflects the message the button was built with
     * and does not follow later message changes.
     */
    private final boolean destructive;

    private PhoneThemeButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress, Button.f_252438_);
        this.destructive = isDestructive(message);
    }

    public static Builder themedBuilder(Component message, Button.OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void m_87963_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        boolean hovered = this.m_198029_();
        if (PhoneVisualTheme.isSmartPhone()) {
            renderSmart(gg, hovered);
        } else {
            renderClassic(gg, hovered);
        }
    }

    private void renderSmart(GuiGraphics gg, boolean hovered) {
        int x0 = this.m_252754_();
        int y0 = this.m_252907_();
        int x1 = x0 + this.f_93618_;
        int y1 = y0 + this.f_93619_;
        // The accent chosen here feeds both the outline and the left bar below, each with its own
        // alpha.
        int accent = destructive ? 0xFFFF6C78 : PhoneVisualTheme.themeAccent();

        int fill;
        int stroke;
        int labelColor;
        // When f_93623_ is false, fixed dim colours are used and hover has no effect; otherwise
        // the fill comes from themeSurface and the outline and label brighten while hovered.
        if (!this.f_93623_) {
            fill = 0xA20D131C;
            stroke = 0x553B4858;
            labelColor = 0xFF687482;
        } else {
            fill = hovered ? PhoneVisualTheme.themeSurface(true, false) : PhoneVisualTheme.themeSurface(false, false);
            stroke = hovered ? withAlpha(accent, 0xD8) : withAlpha(accent, 0x88);
            labelColor = hovered ? 0xFFFFFFFF : 0xFFE7EFF8;
        }

        // The two fill rectangles are inset one pixel horizontally and one vertically, leaving
        // each corner pixel empty, and the four outline lines stop two pixels short of each
        // corner, so the box reads as rounded. Example: a 150x20 button at (10,10) fills x 11..159
        // over y 10..30 and x 10..160 over y 11..29.
        gg.m_280509_(x0 + 1, y0, x1 - 1, y1, fill);
        gg.m_280509_(x0, y0 + 1, x1, y1 - 1, fill);
        gg.m_280509_(x0 + 2, y0, x1 - 2, y0 + 1, stroke);
        gg.m_280509_(x0 + 2, y1 - 1, x1 - 2, y1, stroke);
        gg.m_280509_(x0, y0 + 2, x0 + 1, y1 - 2, stroke);
        gg.m_280509_(x1 - 1, y0 + 2, x1, y1 - 2, stroke);

        if (this.f_93623_) {
            int accentBar = hovered ? withAlpha(accent, 0xFF) : withAlpha(accent, 0xC8);
            // A two-pixel accent bar down the left inside edge, inset three pixels at top and
            // bottom.
            gg.m_280509_(x0 + 2, y0 + 3, x0 + 4, y1 - 3, accentBar);
            // The translucent white top line is skipped for buttons 24 pixels wide or less.
            if (hovered && this.f_93618_ > 24) {
                gg.m_280509_(x0 + 5, y0 + 2, x1 - 3, y0 + 3, withAlpha(0xFFFFFF, 0x20));
            }
        }

        drawLabel(gg, labelColor);
    }

    private void renderClassic(GuiGraphics gg, boolean hovered) {
        int x0 = this.m_252754_();
        int y0 = this.m_252907_();
        int x1 = x0 + this.f_93618_;
        int y1 = y0 + this.f_93619_;
        int accent = destructive ? 0xFFFF7A68 : PhoneVisualTheme.themeAccent();
        int fill;
        int topEdge;
        int leftEdge;
        int labelColor;
        if (!this.f_93623_) {
            fill = 0xFF202522;
            topEdge = 0xFF3B443E;
            leftEdge = 0xFF0C100E;
            labelColor = 0xFF626C65;
        } else {
            fill = hovered ? 0xFF32463A : 0xFF26352C;
            topEdge = hovered ? withAlpha(accent, 0xD8) : 0xFF52655A;
            leftEdge = 0xFF0B110D;
            labelColor = hovered ? 0xFFFFFFFF : 0xFFD8E8DC;
        }

        // Order matters, since later rectangles paint over earlier ones: the whole area in the
        // dark edge colour, then the face (stopping two rows above the bottom), then the top and
        // left bevel lines, then darker inner lines along the bottom and right.
        gg.m_280509_(x0, y0, x1, y1, leftEdge);
        gg.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 2, fill);
        gg.m_280509_(x0 + 1, y0 + 1, x1 - 1, y0 + 2, topEdge);
        gg.m_280509_(x0 + 1, y0 + 1, x0 + 2, y1 - 2, topEdge);
        gg.m_280509_(x0 + 2, y1 - 3, x1 - 1, y1 - 2, 0xFF121914);
        gg.m_280509_(x1 - 2, y0 + 2, x1 - 1, y1 - 2, 0xFF121914);
        // Active buttons get an accent strip on the second-to-last row, full alpha when hovered
        // and 0xA0 otherwise.
        if (this.f_93623_) {
            gg.m_280509_(x0 + 3, y1 - 2, x1 - 3, y1 - 1, withAlpha(accent, hovered ? 0xFF : 0xA0));
        }

        drawLabel(gg, labelColor);
    }

    private void drawLabel(GuiGraphics gg, int color) {
        Minecraft mc = Minecraft.m_91087_();
        // Math.max keeps the fit width positive when the button is narrower than the padding; a
        // width of 6 in smart style gives 1 instead of -4. For a height of 20 and f_92710_ of 9,
        // the label's y is y0 + 5 + 1 = y0 + 6.
        int padding = PhoneVisualTheme.isSmartPhone() ? 10 : 8;
        int maxWidth = Math.max(1, this.f_93618_ - padding);
        PhoneVisualTheme.drawCenteredFit(
                gg,
                mc.f_91062_,
                this.m_6035_().getString(),
                this.m_252754_() + this.f_93618_ / 2,
                this.m_252907_() + (this.f_93619_ - mc.f_91062_.f_92710_) / 2 + 1,
                maxWidth,
                color
        );
    }

    /**
     * Matching is case-insensitive under Locale.ROOT: "delete" and "decline" anywhere in the
     * label, "end" only as the whole label, and "remove" or "block" only as a prefix. So "Remove
     * friend" matches while "Send" and "Unblock" do not. A null message becomes an empty string
     * and matches nothing.
     */
    private static boolean isDestructive(Component message) {
        String value = message == null ? "" : message.getString().toLowerCase(Locale.ROOT);
        return value.contains("delete")
                || value.contains("decline")
                || value.equals("end")
                || value.startsWith("remove")
                || value.startsWith("block");
    }

    /**
     * Keeps the low 24 RGB bits and replaces the top byte with the low 8 bits of alpha;
     * withAlpha(0xFFFF6C78, 0x88) gives 0x88FF6C78.
     */
    private static int withAlpha(int rgb, int alpha) {
        return (rgb & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * Position defaults to 0,0 and size to 150 by 20, and setters return this for chaining. Every
     * build() call creates a new button from the current values.
     */
    public static final class Builder {
        private final Component message;
        private final Button.OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, Button.OnPress onPress) {
            // Both arguments are rejected here when null, so build() never passes a null message
            // or callback.
            this.message = Objects.requireNonNull(message, "message");
            this.onPress = Objects.requireNonNull(onPress, "onPress");
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder bounds(int x, int y, int width, int height) {
            return pos(x, y).size(width, height);
        }

        public PhoneThemeButton build() {
            return new PhoneThemeButton(x, y, width, height, message, onPress);
        }
    }
}
