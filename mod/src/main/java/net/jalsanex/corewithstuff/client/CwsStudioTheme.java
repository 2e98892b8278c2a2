/*
 * Holds the studio color palette and stateless helpers that paint backgrounds, panels, bars,
 * badges and tooltip cards straight onto a given GuiGraphics. Text in headers and the status bar
 * goes through drawMarquee, which draws text that fits, clips overflow, or scrolls it over time.
 * trim shortens text with an ellipsis, and blend and withAlpha derive new colors from palette
 * entries.
 */
package net.jalsanex.corewithstuff.client;

import java.util.Objects;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class CwsStudioTheme {
    /**
     * Colors are ARGB ints with alpha in the top byte; every entry except SHADOW is fully opaque.
     */
    public static final int BG = 0xFF0B0E13;
    public static final int BG_ELEVATED = 0xFF10151D;
    public static final int PANEL = 0xFF151B24;
    public static final int PANEL_ALT = 0xFF1A222D;
    public static final int PANEL_HOVER = 0xFF202B38;
    public static final int PANEL_SELECTED = 0xFF24384A;
    public static final int BORDER = 0xFF2B3746;
    public static final int BORDER_STRONG = 0xFF42556A;
    public static final int ACCENT = 0xFF59C7F7;
    public static final int ACCENT_MUTED = 0xFF2E6F8D;
    public static final int TEXT = 0xFFE7EDF5;
    public static final int TEXT_MUTED = 0xFF98A5B5;
    public static final int TEXT_FAINT = 0xFF697789;
    public static final int SUCCESS = 0xFF6DD69A;
    public static final int WARNING = 0xFFF3C969;
    public static final int ERROR = 0xFFFF7382;
    public static final int SHADOW = 0x88000000;

    private CwsStudioTheme() {}

    /**
     * Adds 1 px below true centering and clamps to y when the line is taller than the area; for
     * height 16 and a 9 px line the result is y + 3 + 1. A null font falls back to a 9 px line.
     */
    public static int centeredTextY(Font font, int y, int height) {
        int lineHeight = font == null ? 9 : font.f_92710_;
        return y + Math.max(0, (height - lineHeight) / 2) + 1;
    }

    /**
     * Places the title 26 px above the bar's bottom but never above y 8, e.g. 40 gives 14 and 30
     * gives 8.
     */
    public static int toolbarTitleY(int topBarHeight) {
        return Math.max(8, topBarHeight - 26);
    }

    public static void screen(GuiGraphics g, int width, int height) {
        g.m_280509_(0, 0, width, height, BG);
        g.m_280509_(0, 0, width, Math.min(height, 42), BG_ELEVATED);
        // This bottom 24 px strip uses the same height and color that statusBar later draws over
        // it.
        g.m_280509_(0, Math.max(0, height - 24), width, height, 0xFF090C11);
    }

    public static void topBar(GuiGraphics g, int width, int height) {
        g.m_280509_(0, 0, width, height, BG_ELEVATED);
        g.m_280509_(0, height - 1, width, height, BORDER);
    }

    public static void panel(GuiGraphics g, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) return;
        // The shadow is drawn first and offset 2 px right and 3 px down, so the panel covers all
        // but a thin lower-right rim.
        g.m_280509_(x + 2, y + 3, x + width + 2, y + height + 3, SHADOW);
        g.m_280509_(x, y, x + width, y + height, PANEL);
        g.m_280637_(x, y, width, height, BORDER);
    }

    public static void inset(GuiGraphics g, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) return;
        g.m_280509_(x, y, x + width, y + height, BG_ELEVATED);
        g.m_280637_(x, y, width, height, BORDER);
    }

    public static void sectionHeader(GuiGraphics g, Font font, String title, int x, int y, int width) {
        g.m_280509_(x, y, x + width, y + 20, PANEL_ALT);
        g.m_280509_(x, y, x + 3, y + 20, ACCENT);
        // A null title shows as empty; toUpperCase uses the default locale.
        String heading = title == null ? "" : title.toUpperCase();
        // Keeps at least 10 px of range past x so drawMarquee still gets a non-empty area on
        // narrow headers; active is false, so overflow is clipped, never scrolled.
        int textRight = Math.max(x + 10, x + width - 9);
        drawMarquee(g, font, heading, x + 9, textRight, centeredTextY(font, y, 20), TEXT, false, false);
    }

    public static void badge(GuiGraphics g, Font font, String text, int x, int y, int color) {
        String value = text == null ? "" : text;
        // Width is text width plus 5 px on each side; fill and border reuse the text color at
        // alpha 44 and 150.
        int w = font.m_92895_(value) + 10;
        g.m_280509_(x, y, x + w, y + 16, withAlpha(color, 44));
        g.m_280637_(x, y, w, 16, withAlpha(color, 150));
        g.m_280056_(font, value, x + 5, centeredTextY(font, y, 16), color, false);
    }

    public static void statusBar(GuiGraphics g, Font font, String status, boolean error, int width, int height, String shortcuts) {
        int y = height - 24;
        g.m_280509_(0, y, width, height, 0xFF090C11);
        g.m_280509_(0, y, width, y + 1, BORDER);
        int color = error ? ERROR : SUCCESS;
        g.m_280509_(8, y + 7, 11, y + 17, color);
        // Status scrolls in [16, split - 8) on the left; shortcuts are centered or scrolled in
        // [split + 8, width - 10). The 70 px floor and the min keep ranges usable, and an empty
        // range makes drawMarquee draw nothing.
        int split = Math.max(70, width / 2);
        drawMarquee(g, font, status == null ? "" : status, 16, Math.max(17, split - 8), y + 8, color, true, false);
        if (shortcuts != null && !shortcuts.isBlank()) {
            drawMarquee(g, font, shortcuts, Math.min(width - 10, split + 8), width - 10, y + 8, TEXT_FAINT, true, true);
        }
    }

    public static void tooltipCard(GuiGraphics g, Font font, Component title, Component body, int x, int y, int maxWidth) {
        String heading = title == null ? "" : title.getString();
        String description = body == null ? "" : body.getString();
        // Width is the wider line plus 18, capped at maxWidth, yet 120 wins even over a smaller
        // maxWidth, e.g. maxWidth 100 still gives 120.
        int width = Math.max(120, Math.min(maxWidth, Math.max(font.m_92895_(heading), font.m_92895_(description)) + 18));
        // 24 px holds only the title; 38 px adds the body line drawn at y + 21.
        int height = description.isBlank() ? 24 : 38;
        panel(g, x, y, width, height);
        g.m_280056_(font, trim(font, heading, width - 16), x + 8, y + 7, TEXT, false);
        if (!description.isBlank()) {
            g.m_280056_(font, trim(font, description, width - 16), x + 8, y + 21, TEXT_MUTED, false);
        }
    }

    /** Draws text clipped to [left, right); when it overflows and is active, scrolls it back and forth. */
    public static void drawMarquee(GuiGraphics g, Font font, String value, int left, int right, int y, int color, boolean active, boolean centerWhenFits) {
        if (g == null || font == null || right <= left) return;
        String text = value == null ? "" : value;
        int available = right - left;
        int textWidth = font.m_92895_(text);
        // Text that fits is drawn unclipped, centered in the range only when requested.
        if (textWidth <= available) {
            int x = centerWhenFits ? left + (available - textWidth) / 2 : left;
            g.m_280056_(font, text, x, y, color, false);
            return;
        }
        if (!active) {
            Objects.requireNonNull(font);
            // The clip extends 2 px above and below the line so glyphs are not cut vertically.
            g.m_280588_(left, y - 2, right, y + font.f_92710_ + 2);
            try {
                g.m_280056_(font, text, left, y, color, false);
            } finally {
                g.m_280618_();
            }
            return;
        }

        // One cycle is a pause at the start, a slide left, a pause at the end, and a slide back.
        // For overflow 40, travel is max(900, 1360) = 1360 and the cycle is 3720; at time 1180 the
        // offset is 40 * 680 / 1360 = 20.
        int overflow = textWidth - available;
        long pause = 500L;
        long travel = Math.max(900L, overflow * 34L);
        long cycle = pause + travel + pause + travel;
        // Position comes from the shared clock, not per-call state, so marquees with equal
        // overflow move in step.
        long time = Math.floorMod(Util.m_137550_(), cycle);
        double offset;
        if (time < pause) {
            offset = 0.0D;
        } else if (time < pause + travel) {
            offset = overflow * ((double) (time - pause) / travel);
        } else if (time < pause + travel + pause) {
            offset = overflow;
        } else {
            offset = overflow * (1.0D - (double) (time - pause - travel - pause) / travel);
        }
        Objects.requireNonNull(font);
        g.m_280588_(left, y - 2, right, y + font.f_92710_ + 2);
        try {
            // Shifting left by the offset slides hidden text into the clipped window.
            g.m_280056_(font, text, left - (int) Math.round(offset), y, color, false);
        } finally {
            g.m_280618_();
        }
    }

    public static String trim(Font font, String value, int width) {
        if (value == null) return "";
        // Overlong text is cut to the width left after the ellipsis, floored at zero, then the
        // ellipsis is appended.
        if (font.m_92895_(value) <= width) return value;
        String ellipsis = "…";
        return font.m_92834_(value, Math.max(0, width - font.m_92895_(ellipsis))) + ellipsis;
    }

    /**
     * t is clamped to [0, 1] and each channel is interpolated and rounded separately; halfway from
     * 0xFF000000 to 0xFF0000FF gives 0xFF000080, since 127.5 rounds to 128.
     */
    public static int blend(int a, int b, float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        int aa = a >>> 24;
        int ar = (a >>> 16) & 255;
        int ag = (a >>> 8) & 255;
        int ab = a & 255;
        int ba = b >>> 24;
        int br = (b >>> 16) & 255;
        int bg = (b >>> 8) & 255;
        int bb = b & 255;
        int ca = Math.round(aa + (ba - aa) * t);
        int cr = Math.round(ar + (br - ar) * t);
        int cg = Math.round(ag + (bg - ag) * t);
        int cb = Math.round(ab + (bb - ab) * t);
        return (ca << 24) | (cr << 16) | (cg << 8) | cb;
    }

    /**
     * Replaces the alpha byte, clamped to 0..255; withAlpha(ACCENT, 44) gives 0x2C59C7F7.
     */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (Mth.m_14045_(alpha, 0, 255) << 24);
    }
}
