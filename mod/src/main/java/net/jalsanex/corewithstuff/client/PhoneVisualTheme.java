/*
 * Draws the shared chrome, panels, tiles, avatars and fitted text for the phone screens, with a
 * "smart" and a classic look. isSmartPhone picks the look from the stack in QuiziaPhoneStorage,
 * and the theme colors read PhoneSettings.wallpaperTheme. Both are read again on each draw, so a
 * change shows on the next frame without any cached state. A screen usually calls
 * renderScreenBase, then renderTopBar, then its widgets and tiles. These build on renderPanel and
 * on the text helpers ellipsize, drawFit, drawCenteredFit, drawScaledFit and drawMarquee. Layout
 * works in a 180 by 320 area whose top-left is (px, py), and the animations are derived from the
 * system clock.
 */
package net.jalsanex.corewithstuff.client;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.client.quizia.QuiziaContactProfileStore;
import net.jalsanex.corewithstuff.client.quizia.QuiziaMinecraftSkinStore;
import net.jalsanex.corewithstuff.client.quizia.QuiziaNetworkClient;
import net.jalsanex.corewithstuff.client.quizia.QuiziaPhoneStorage;
import net.jalsanex.corewithstuff.item.QuiziaPhoneIdentity;

/**
 * Has only static members; the private constructor keeps it from being created.
 */
public final class PhoneVisualTheme {
    /**
     * 24-hour hour:minute pattern for the status bar clock, for example 09:05.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm");

    private PhoneVisualTheme() {}

    /**
     * Falls back to the smart look in two cases: when the first check on the stored stack is true,
     * or when the registry has no key for the item. Otherwise only an id whose text from that call
     * contains "quizia_new" counts as smart.
     */
    public static boolean isSmartPhone() {
        ItemStack phone = QuiziaPhoneStorage.stack();
        if (phone.m_41619_()) {
            return true;
        }

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(phone.m_41720_());
        return itemId == null || itemId.m_135815_().contains("quizia_new");
    }

    public static int themeAccent() {
        // Wallpaper theme 4 reuses the colors of theme 0, so the switches below need cases only
        // for 1 to 3 plus the default.
        int themeIndex = PhoneSettings.wallpaperTheme == 4 ? 0 : PhoneSettings.wallpaperTheme;
        if (isSmartPhone()) {
            return switch (themeIndex) {
                case 1 -> 0xFFFF6F91;
                case 2 -> 0xFF70E6A0;
                case 3 -> 0xFFB4C8E8;
                default -> 0xFF72C8FF;
            };
        }

        return switch (themeIndex) {
            case 1 -> 0xFFFF9A72;
            case 2 -> 0xFF91F2A9;
            case 3 -> 0xFFB7D6BE;
            default -> 0xFF7BE39B;
        };
    }

    /**
     * The hovered flag chooses between two ARGB values for each theme, with separate tables for
     * the smart and classic looks.
     */
    public static int themeSurface(boolean hovered, boolean selected) {
        int themeIndex = PhoneSettings.wallpaperTheme == 4 ? 0 : PhoneSettings.wallpaperTheme;
        int base;
        if (isSmartPhone()) {
            base = switch (themeIndex) {
                case 1 -> hovered ? 0xDF5A2637 : 0xBA3C1B29;
                case 2 -> hovered ? 0xDF24523B : 0xBA18382A;
                case 3 -> hovered ? 0xDF30343B : 0xBA171A1F;
                default -> hovered ? 0xDF36465C : 0xBA1D2938;
            };
        } else {
            base = switch (themeIndex) {
                case 1 -> hovered ? 0xE24E332A : 0xCE34241E;
                case 2 -> hovered ? 0xE238553D : 0xCE263B2B;
                case 3 -> hovered ? 0xE23B453E : 0xCE222B25;
                default -> hovered ? 0xE22B4534 : 0xCE1A2D22;
            };
        }

        if (selected) {
            // Selection keeps the RGB of base and replaces its alpha byte with 0xD8, for example
            // 0xBA1D2938 becomes 0xD81D2938. Selection therefore wins over hover for the alpha,
            // while hover still picks the color.
            return base & 0x00FFFFFF | 0xD8000000;
        }
        return base;
    }

    public static int themeBorder(boolean hovered, boolean selected) {
        int accent = themeAccent();
        // Selection takes precedence over hover, so a selected, hovered tile gets 0x99, which is
        // fainter than the plain hover value 0xBB.
        int alpha = selected ? 0x99 : (hovered ? 0xBB : 0x66);
        // Keeps the accent RGB and swaps in the chosen alpha, so the default smart accent
        // 0xFF72C8FF with hover gives 0xBB72C8FF.
        return (accent & 0x00FFFFFF) | (alpha << 24);
    }

    public static String modelName() {
        return isSmartPhone() ? "QUIZIA SMART" : "QUIZIA COMMUNICATOR";
    }

    public static String phoneNumber() {
        // A blank stored number falls back to the number held by QuiziaNetworkClient, and that
        // result is passed to formatNumber either way.
        String number = QuiziaPhoneStorage.number();
        if (number.isBlank()) {
            number = QuiziaNetworkClient.phoneNumber();
        }
        return QuiziaPhoneIdentity.formatNumber(number);
    }

    public static void renderShell(GuiGraphics graphics, int px, int py) {
        if (isSmartPhone()) {
            renderSmartShell(graphics, px, py);
        } else {
            renderClassicShell(graphics, px, py);
        }
    }

    /**
     * Meant to be drawn after the screen content, because its parts sit on the bezel edge and
     * outside it, where they would otherwise be covered.
     */
    public static void renderOuterOverlay(GuiGraphics graphics, int px, int py) {
        if (isSmartPhone()) {
            // The smart overlay is a frame 4 pixels thick, lying 2 to 6 pixels outside the screen
            // area on all four sides.
            graphics.m_280509_(px - 6, py - 8, px + 180 + 6, py - 4, 0xFF05060A);
            graphics.m_280509_(px - 6, py + 320 + 4, px + 180 + 6, py + 320 + 8, 0xFF05060A);
            graphics.m_280509_(px - 6, py - 4, px - 2, py + 320 + 4, 0xFF05060A);
            graphics.m_280509_(px + 180 + 2, py - 4, px + 180 + 6, py + 320 + 4, 0xFF05060A);
            // This 44-pixel block at the top center is darker than the frame, and a translucent
            // 28-pixel bar sits just inside the bottom edge.
            graphics.m_280509_(px + 90 - 22, py - 4, px + 90 + 22, py + 1, 0xFF030407);
            graphics.m_280509_(px + 90 - 14, py + 320 + 3, px + 90 + 14, py + 320 + 4, 0x88FFFFFF);
            return;
        }

        // In the classic overlay, everything right of the screen is placed relative to this right
        // edge.
        int right = px + 180;
        graphics.m_280509_(px - 10, py - 7, px - 3, py + 320 + 8, 0xFF262A2C);
        graphics.m_280509_(right + 3, py - 7, right + 13, py + 320 + 8, 0xFF262A2C);
        // A block 9 wide beside the right edge holds three stacked 5 by 10 colored squares, spaced
        // 14 pixels apart starting at py + 27.
        graphics.m_280509_(right + 6, py + 22, right + 15, py + 70, 0xFF34393B);
        graphics.m_280509_(right + 8, py + 27, right + 13, py + 37, 0xFF78C5E8);
        graphics.m_280509_(right + 8, py + 41, right + 13, py + 51, 0xFFFFD567);
        graphics.m_280509_(right + 8, py + 55, right + 13, py + 65, 0xFF7CE59C);
        // A 4-pixel column rises 25 pixels above the top at the right, capped by a wider 6 by 4
        // block.
        graphics.m_280509_(right + 7, py - 30, right + 11, py - 5, 0xFF222628);
        graphics.m_280509_(right + 6, py - 32, right + 12, py - 28, 0xFF34393B);
        graphics.m_280509_(px - 8, py + 320 + 4, right + 11, py + 320 + 10, 0xFF24282A);
        graphics.m_280509_(px + 90 - 18, py + 320 + 5, px + 90 + 18, py + 320 + 8, 0xFF111416);
    }

    private static void renderSmartShell(GuiGraphics graphics, int px, int py) {
        // Three nested frames, 7, 5 and 3 pixels outside the screen, are drawn from the outside
        // in, so each inner one covers the middle of the previous one.
        graphics.m_280509_(px - 7, py - 9, px + 180 + 7, py + 320 + 9, 0xFF030407);
        graphics.m_280509_(px - 5, py - 7, px + 180 + 5, py + 320 + 7, 0xFF0C1119);
        graphics.m_280509_(px - 3, py - 5, px + 180 + 3, py + 320 + 5, 0xFF1B2431);
        // A 52-pixel block straddles the top edge at the center, 3 pixels above and 3 below py.
        graphics.m_280509_(px + 90 - 26, py - 3, px + 90 + 26, py + 3, 0xFF020305);
    }

    private static void renderClassicShell(GuiGraphics graphics, int px, int py) {
        int right = px + 180;
        // The classic shell steps inward in the same way, but it extends further on the right (13)
        // than on the left (10), which leaves room for the right-side parts.
        graphics.m_280509_(px - 10, py - 9, right + 13, py + 320 + 10, 0xFF111416);
        graphics.m_280509_(px - 8, py - 7, right + 11, py + 320 + 8, 0xFF2A2F31);
        graphics.m_280509_(px - 5, py - 4, right + 5, py + 320 + 4, 0xFF454B4D);
        // This strip across the top leaves 18 pixels free at each end.
        graphics.m_280509_(px + 18, py - 4, right - 18, py + 2, 0xFF171B1D);
        graphics.m_280509_(right + 5, py + 18, right + 12, py + 76, 0xFF202527);
        graphics.m_280509_(right + 7, py - 30, right + 11, py - 4, 0xFF1F2426);
    }

    /**
     * The order matters because each later layer covers the earlier one: shell, then an opaque
     * screen fill, then the wallpaper, then topColor inset by 4 pixels. A translucent topColor
     * therefore tints the wallpaper instead of hiding it.
     */
    public static void renderScreenBase(GuiGraphics graphics, int px, int py, int topColor) {
        renderShell(graphics, px, py);
        graphics.m_280509_(px, py, px + 180, py + 320, 0xFF080B10);
        PhoneMainScreen.renderWallpaper(graphics, px, py);
        graphics.m_280509_(px + 4, py + 4, px + 180 - 4, py + 320 - 4, topColor);
    }

    public static void renderStatusBar(GuiGraphics graphics, Font font, int px, int py) {
        int left = px + 4;
        int right = px + 180 - 4;
        // The status band runs from py + 4 to py + 19, just above the header band that
        // renderHeader starts at py + 19.
        graphics.m_280509_(left, py + 4, right, py + 19, isSmartPhone() ? 0xD90A1019 : 0xF0161D19);

        String time = LocalTime.now().format(TIME_FORMATTER);
        graphics.m_280056_(font, time, left + 6, py + 8, 0xFFEAF2FF, false);

        String status;
        int color;
        // DND takes precedence over the connection state for the label and color. The bar count
        // below still follows isConnected alone, so a connected DND phone shows four red bars.
        if (QuiziaNetworkClient.isDnd()) {
            status = "DND";
            color = 0xFFFF5361;
        } else if (QuiziaNetworkClient.isConnected()) {
            status = "NET";
            color = 0xFF71E69B;
        } else {
            status = "OFF";
            color = 0xFF7D8998;
        }

        // The label is right-aligned 7 pixels inside the band, and the signal bars end 14 pixels
        // to its left.
        int statusX = right - font.m_92895_(status) - 7;
        drawSignalBars(graphics, statusX - 14, py + 9, QuiziaNetworkClient.isConnected() ? 4 : 1, color);
        graphics.m_280056_(font, status, statusX, py + 8, color, false);

        if (isSmartPhone() && PhoneNotificationOverlay.count() > 0) {
            // The notification count is capped at 99, and the badge is at least 18 wide. It is
            // centered on px + 108, right of the screen's center line at px + 90.
            String badge = "N" + Math.min(99, PhoneNotificationOverlay.count());
            int badgeWidth = Math.max(18, font.m_92895_(badge) + 6);
            int badgeLeft = px + 108 - badgeWidth / 2;
            graphics.m_280509_(badgeLeft, py + 6, badgeLeft + badgeWidth, py + 17, 0xAA294C68);
            graphics.m_280137_(font, badge, badgeLeft + badgeWidth / 2, py + 8, 0xFFFFFFFF);
        }
    }

    /**
     * Fills py + 19 to py + 43 under the status bar. The title gets 156 pixels and the subtitle
     * 150, both centered on px + 90 and ellipsized when too wide.
     */
    public static void renderHeader(GuiGraphics graphics, Font font, int px, int py, String title, String subtitle) {
        int left = px + 4;
        int right = px + 180 - 4;
        graphics.m_280509_(left, py + 19, right, py + 43, isSmartPhone() ? 0xE5121B29 : 0xF01B2820);
        drawCenteredFit(graphics, font, title, px + 90, py + 23, 156, 0xFFFFFFFF);
        // A null or blank subtitle leaves its line empty instead of drawing an ellipsis.
        if (subtitle != null && !subtitle.isBlank()) {
            drawCenteredFit(graphics, font, subtitle, px + 90, py + 33, 150, isSmartPhone() ? 0xFF90A4C0 : 0xFF95C9A1);
        }
        // A one-pixel divider on the band's last row separates the header from the content.
        graphics.m_280509_(left, py + 42, right, py + 43, isSmartPhone() ? 0x334C6484 : 0x335AA06C);
    }

    /**
     * Status bar first, then header, so the two bands meet at py + 19 without overlapping.
     */
    public static void renderTopBar(GuiGraphics graphics, Font font, int px, int py, String title, String subtitle) {
        renderStatusBar(graphics, font, px, py);
        renderHeader(graphics, font, px, py, title, subtitle);
    }

    /**
     * Nothing is drawn for a zero-width, zero-height or inverted box. Otherwise the box is filled,
     * and then four one-pixel edges in the border color are drawn over the fill, inside the box
     * bounds.
     */
    public static void renderPanel(GuiGraphics graphics, int left, int top, int right, int bottom, int fill, int border) {
        if (right <= left || bottom <= top) {
            return;
        }

        graphics.m_280509_(left, top, right, bottom, fill);
        graphics.m_280509_(left, top, right, top + 1, border);
        graphics.m_280509_(left, bottom - 1, right, bottom, border);
        graphics.m_280509_(left, top, left + 1, bottom, border);
        graphics.m_280509_(right - 1, top, right, bottom, border);
    }

    /**
     * A 36-high card inset 12 pixels from each side. The title (70 pixels max) and value sit on
     * the left, and an optional badge is right-aligned 8 pixels in on the title row.
     */
    public static void renderIdentityCard(GuiGraphics graphics, Font font, int px, int y, String leftTitle, String leftValue, String rightBadge) {
        int left = px + 12;
        int right = px + 180 - 12;
        int rightLabelColor = isSmartPhone() ? 0xFF55B7FF : 0xFF7BD992;
        renderPanel(graphics, left, y, right, y + 36, isSmartPhone() ? 0xD9141E2D : 0xED17241C, isSmartPhone() ? 0x445D789C : 0x4460A671);
        drawFit(graphics, font, leftTitle, left + 8, y + 6, 70, 0xFF8FA5C0);
        drawFit(graphics, font, leftValue, left + 8, y + 18, right - left - 16, 0xFFFFFFFF);
        if (rightBadge != null && !rightBadge.isBlank()) {
            // The badge is cut to 58 pixels before its width is measured, so the right alignment
            // uses the shortened text.
            String trimmedBadge = ellipsize(font, rightBadge, 58);
            graphics.m_280056_(font, trimmedBadge, right - 8 - font.m_92895_(trimmedBadge), y + 6, rightLabelColor, false);
        }
    }

    /**
     * A 22-high strip with the fixed "NUMBER" label on the left. The number is right-aligned 7
     * pixels from the right edge.
     */
    public static void renderNumberStrip(GuiGraphics graphics, Font font, int left, int top, int right, String number) {
        int accent = isSmartPhone() ? 0xFF65BEFF : 0xFF7BE39B;
        renderPanel(graphics, left, top, right, top + 22, isSmartPhone() ? 0xD9141E2D : 0xED17241C, isSmartPhone() ? 0x445D789C : 0x4460A671);
        drawFit(graphics, font, "NUMBER", left + 7, top + 7, 48, 0xFF8496AB);
        // The number gets the strip width minus 64, which leaves room for the 48-pixel label and
        // the margins so the two never overlap.
        String trimmedNumber = ellipsize(font, number, right - left - 64);
        graphics.m_280056_(font, trimmedNumber, right - 7 - font.m_92895_(trimmedNumber), top + 7, accent, false);
    }

    /**
     * Picks one of three layouts by size: compact marquee lines, a medium row with a trend chip,
     * or a full layout with a larger value.
     */
    public static void renderMetricWidget(GuiGraphics graphics, Font font, int left, int top, int right, int bottom, String title, String value, String trend, int accent) {
        renderPanel(graphics, left, top, right, bottom, isSmartPhone() ? 0xD7162130 : 0xEA18261D, isSmartPhone() ? 0x3F5C7695 : 0x4261A573);

        int widgetWidth = Math.max(1, right - left);
        int widgetHeight = Math.max(1, bottom - top);
        // Narrow widgets under 54 pixels use 4 pixels of padding instead of 6. The text width
        // never drops below 6.
        int pad = widgetWidth < 54 ? 4 : 6;
        int textWidth = Math.max(6, widgetWidth - pad * 2);
        String safeTrend = trend == null ? "" : trend;

        // Compact layout, used below 68 wide or 48 high. Each line scrolls as a marquee instead of
        // being cut. The seeds differ between lines, so overflowing lines start their scroll
        // cycles at different times.
        if (widgetWidth < 68 || widgetHeight < 48) {
            int titleY = top + 4;
            int valueY = top + 14;
            int trendY = bottom - 12;
            drawMarquee(graphics, font, title, left + pad, titleY, textWidth, 0xFF8D9EB2, title.hashCode());
            drawMarquee(graphics, font, value, left + pad, valueY, textWidth, accent, value.hashCode() * 31 + 7);
            // The trend line sits 12 pixels above the bottom and is skipped when the widget is
            // under 31 high, where it would collide with the value line.
            if (!safeTrend.isBlank() && bottom - top >= 31) {
                drawMarquee(graphics, font, safeTrend, left + pad, trendY, textWidth, 0xFFB7C2CF, safeTrend.hashCode() * 31 + 13);
            }
            return;
        }

        // Medium layout, for heights from 48 to 53.
        if (widgetHeight < 54) {
            boolean showTrendChip = !safeTrend.isBlank() && widgetWidth >= 96;
            // The chip width is the trend text plus 8, at least 24 and at most half the widget.
            // For example, a 100-wide widget with 30-pixel trend text gives min(38, 50) = 38,
            // which leaves the title 100 - 12 - 38 - 3 = 47 pixels.
            int trendMaxWidth = showTrendChip
                    ? Math.min(Math.max(24, font.m_92895_(safeTrend) + 8), Math.max(24, widgetWidth / 2))
                    : 0;
            int titleMaxWidth = Math.max(10, widgetWidth - pad * 2 - trendMaxWidth - (showTrendChip ? 3 : 0));
            drawFit(graphics, font, title, left + pad, top + 5, titleMaxWidth, 0xFF8D9EB2);

            if (showTrendChip) {
                int trendRight = right - pad;
                int trendLeft = trendRight - trendMaxWidth;
                graphics.m_280509_(trendLeft, top + 4, trendRight, top + 15, isSmartPhone() ? 0x663B5874 : 0x6650835E);
                drawCenteredFit(graphics, font, safeTrend, trendLeft + trendMaxWidth / 2, top + 6, trendMaxWidth - 6, 0xFFC6D1DD);
            } else if (!safeTrend.isBlank()) {
                graphics.m_280509_(right - pad - 4, top + 7, right - pad, top + 11, accent);
            }

            // The value is drawn at most at normal size, sitting 15 pixels above the bottom.
            drawScaledFit(graphics, font, value, left + pad, bottom - 15, Math.max(10, widgetWidth - pad * 2), accent, 1.0F);
            return;
        }

        // Full layout: the title is on top, the value can grow to 1.28 times normal size, and the
        // trend sits 14 pixels above the bottom.
        drawFit(graphics, font, title, left + pad, top + 6, widgetWidth - pad * 2, 0xFF8D9EB2);
        drawScaledFit(graphics, font, value, left + pad, top + 22, widgetWidth - pad * 2, accent, 1.28F);
        if (!safeTrend.isBlank()) {
            drawFit(graphics, font, safeTrend, left + pad, bottom - 14, widgetWidth - pad * 2, 0xFFB7C2CF);
        }
    }

    public static void renderInfoWidget(GuiGraphics graphics, Font font, int left, int top, int right, int bottom, String title, String body) {
        renderPanel(graphics, left, top, right, bottom, isSmartPhone() ? 0xD7162130 : 0xEA18261D, isSmartPhone() ? 0x3F5C7695 : 0x4261A573);
        // The text is inset 7 pixels on each side. The body starts at top + 6, or at top + 17 when
        // a title line takes the first row.
        int textLeft = left + 7;
        int width = Math.max(1, right - left - 14);
        int bodyTop = top + 6;
        if (title != null && !title.isBlank()) {
            drawFit(graphics, font, title, textLeft, top + 5, width, isSmartPhone() ? 0xFF6CC4FF : 0xFF7BE39B);
            bodyTop = top + 17;
        }

        List<FormattedCharSequence> lines = font.m_92923_(Component.m_237113_(body == null ? "" : body), width);
        // The line count is the room left below the body start, minus 4, divided by the line step.
        // With bodyTop = top + 17, a 60-high widget and a step of 9, that is 39 / 9 = 4 lines.
        // Wrapped lines beyond that are dropped.
        int maxLines = Math.max(0, (bottom - bodyTop - 4) / font.f_92710_);
        // This region opens 2 pixels inside the panel and is closed by the call after the loop, so
        // any drawing between them is kept inside the panel.
        graphics.m_280588_(left + 2, top + 2, right - 2, bottom - 2);
        for (int index = 0; index < Math.min(lines.size(), maxLines); index++) {
            graphics.m_280649_(font, lines.get(index), textLeft, bodyTop + index * font.f_92710_, 0xFF9EACBD, false);
        }
        graphics.m_280618_();
    }

    public static void renderHomeAppTile(GuiGraphics graphics, Font font, int mouseX, int mouseY, int left, int top, int right, int bottom, ItemStack icon, String label, int badge, boolean selected) {
        // The hover test uses half-open bounds, so a pixel on the right or bottom edge belongs to
        // the next tile.
        boolean hovered = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
        int fill = themeSurface(hovered, selected);
        int border = themeBorder(hovered, selected);

        renderPanel(graphics, left, top, right, bottom, fill, border);

        int tileWidth = Math.max(18, right - left);
        int tileHeight = Math.max(18, bottom - top);
        // The icon size is 16 to 32, chosen from the space left after 12 pixels of width and 20 of
        // height. A 60 by 56 tile gives min(48, 36) = 36, capped to 32. A 30 by 40 tile gives 18.
        int iconSize = Math.min(32, Math.max(16, Math.min(tileWidth - 12, tileHeight - 20)));
        int iconX = left + (tileWidth - iconSize) / 2;
        int contentHeight = iconSize + font.f_92710_ + 4;
        // Centers the block of icon, 4-pixel gap and one text line vertically, but never closer
        // than 4 pixels to the top.
        int iconY = top + Math.max(4, (tileHeight - contentHeight) / 2);
        graphics.m_280168_().m_85836_();
        // The icon is drawn at origin under a translate and a scale of iconSize / 16, so a
        // 32-pixel icon uses a scale of 2. The matching calls around it restore the earlier
        // transform for later drawing.
        float iconScale = iconSize / 16.0F;
        graphics.m_280168_().m_252880_(iconX, iconY, 0.0F);
        graphics.m_280168_().m_85841_(iconScale, iconScale, 1.0F);
        graphics.m_280480_(icon, 0, 0);
        graphics.m_280168_().m_85849_();

        int labelY = bottom - font.f_92710_ - 3;
        drawCenteredFit(graphics, font, label, (left + right) / 2, labelY, Math.max(8, tileWidth - 8), 0xFFFFFFFF);

        // The badge center is 7 pixels in from the right edge and 3 pixels above the top, so it
        // overlaps the corner.
        renderBadge(graphics, font, right - 7, top - 3, badge);
    }

    public static void renderAppTile(GuiGraphics graphics, Font font, int mouseX, int mouseY, int x, int y, ItemStack icon, String label, int badge) {
        // The hover area is 44 high while the panel is only 36, so the label drawn below the panel
        // also counts as part of the tile.
        boolean hovered = mouseX >= x && mouseX < x + 38 && mouseY >= y && mouseY < y + 44;
        int fill = themeSurface(hovered, false);
        int border = themeBorder(hovered, false);

        renderPanel(graphics, x, y, x + 38, y + 36, fill, border);

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x + 3, y + 3, 0.0F);
        graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        graphics.m_280480_(icon, 0, 0);
        graphics.m_280168_().m_85849_();

        drawCenteredFit(graphics, font, label, x + 19, y + 38, 48, 0xFFFFFFFF);
        // The badge sits 4 pixels above the tile, centered at x + 28.
        renderBadge(graphics, font, x + 28, y - 4, badge);
    }

    /**
     * Uses fixed classic colors rather than the theme helpers. Its hover area is 35 high, 2 more
     * than the 33-high panel.
     */
    public static void renderClassicMenuItem(GuiGraphics graphics, Font font, int mouseX, int mouseY, int x, int y, int width, ItemStack icon, String label, int badge) {
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + 35;
        int fill = hovered ? 0xE22B4534 : 0xD51A2D22;
        int border = hovered ? 0xAA7BE69B : 0x445E9D6D;

        renderPanel(graphics, x, y, x + width, y + 33, fill, border);
        graphics.m_280480_(icon, x + 5, y + 8);
        drawFit(graphics, font, label, x + 25, y + 12, width - 32, hovered ? 0xFFFFFFFF : 0xFFD6F3DE);
        renderBadge(graphics, font, x + width - 14, y + 3, badge);
    }

    /**
     * A zero or negative count draws nothing. Counts above 99 show "99+".
     */
    public static void renderBadge(GuiGraphics graphics, Font font, int x, int y, int badge) {
        if (badge <= 0) {
            return;
        }

        String label = badge > 99 ? "99+" : Integer.toString(badge);
        int width = Math.max(12, font.m_92895_(label) + 6);
        // The left half is width / 2 and the right half is (width + 1) / 2, so an odd width such
        // as 13 still spans exactly 13 pixels (x - 6 to x + 7).
        int left = x - width / 2;
        graphics.m_280509_(left, y, x + (width + 1) / 2, y + 11, 0xFFFF5361);
        graphics.m_280137_(font, label, x, y + 2, 0xFFFFFFFF);
    }

    public static void renderPresenceDot(GuiGraphics graphics, int centerX, int centerY, QuiziaNetworkClient.PresenceState presence) {
        // A null presence is treated as OFFLINE.
        QuiziaNetworkClient.PresenceState state = presence == null ? QuiziaNetworkClient.PresenceState.OFFLINE : presence;
        int border = 0xFF0A1018;
        int fill = state.color();
        // Two crossed rectangles in the border color form a rounded outline. Smaller crossed
        // rectangles in the state color go on top, with a highlight column in the center.
        graphics.m_280509_(centerX - 2, centerY - 4, centerX + 3, centerY + 5, border);
        graphics.m_280509_(centerX - 4, centerY - 2, centerX + 5, centerY + 3, border);
        graphics.m_280509_(centerX - 1, centerY - 3, centerX + 2, centerY + 4, fill);
        graphics.m_280509_(centerX - 3, centerY - 1, centerX + 4, centerY + 2, fill);
        graphics.m_280509_(centerX - 1, centerY - 2, centerX + 2, centerY + 3, presenceHighlight(state));
    }

    /**
     * Maps the boolean to ONLINE_WITH_PHONE or OFFLINE only, so it never shows the DND or
     * without-phone states.
     */
    public static void renderPresenceDot(GuiGraphics graphics, int centerX, int centerY, boolean onlineWithPhone) {
        renderPresenceDot(graphics, centerX, centerY, onlineWithPhone
                ? QuiziaNetworkClient.PresenceState.ONLINE_WITH_PHONE
                : QuiziaNetworkClient.PresenceState.OFFLINE);
    }

    private static int presenceHighlight(QuiziaNetworkClient.PresenceState state) {
        // Each of the four states has its own highlight color. Adding a state means adding a case
        // here for the switch to compile.
        return switch (state) {
            case ONLINE_WITH_PHONE -> 0xFF62E49A;
            case ONLINE_WITHOUT_PHONE -> 0xFFFFC36B;
            case DO_NOT_DISTURB -> 0xFFFF7B85;
            case OFFLINE -> 0xFFA4AFBC;
        };
    }

    public static void renderPresenceLegend(GuiGraphics graphics, Font font, int px, int py) {
        int left = px + 8;
        int right = px + 180 - 8;
        // The strip is 12 pixels high and sits 18 to 30 pixels above the screen's bottom edge.
        int top = py + 320 - 30;
        int bottom = py + 320 - 18;
        graphics.m_280509_(left, top, right, bottom, isSmartPhone() ? 0xB20B121B : 0xE018231C);
        graphics.m_280509_(left, top, right, top + 1, isSmartPhone() ? 0x334F6680 : 0x335F9B6E);

        int contentWidth = presenceLegendWidth(font);
        int visibleWidth = right - left - 8;
        int gap = 30;
        int cycleWidth = contentWidth + gap;
        // Text that fits is drawn still. Otherwise it moves one pixel every 32 ms and wraps after
        // contentWidth plus the 30-pixel gap. For example, content 200 wide gives a 230-pixel
        // cycle lasting about 7.4 seconds.
        int scroll = contentWidth <= visibleWidth ? 0 : (int) ((System.currentTimeMillis() / 32L) % cycleWidth);

        graphics.m_280588_(left + 4, top + 1, right - 4, bottom);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(left + 4 - scroll, 0.0F, 0.0F);
        drawPresenceLegendRun(graphics, font, 0, top + 3);
        // A second copy placed one cycle to the right fills the space the first copy leaves as it
        // scrolls out, so the wrap back to offset 0 shows no jump.
        if (contentWidth > visibleWidth) {
            drawPresenceLegendRun(graphics, font, cycleWidth, top + 3);
        }
        graphics.m_280168_().m_85849_();
        graphics.m_280618_();
    }

    private static int presenceLegendWidth(Font font) {
        int width = 0;
        for (QuiziaNetworkClient.PresenceState state : presenceLegendStates()) {
            // Each entry is an 8-pixel dot slot, its name, and a 13-pixel gap. These steps must
            // match drawPresenceLegendRun, or the repeated copy would not line up.
            width += 8 + font.m_92895_(state.displayName()) + 13;
        }
        // Removes the gap after the last entry, and returns 0 when the list is empty.
        return Math.max(0, width - 13);
    }

    private static void drawPresenceLegendRun(GuiGraphics graphics, Font font, int startX, int y) {
        int x = startX;
        for (QuiziaNetworkClient.PresenceState state : presenceLegendStates()) {
            renderTinyPresenceDot(graphics, x + 3, y + 3, state.color());
            x += 8;
            graphics.m_280056_(font, state.displayName(), x, y, 0xFFD6DFEA, false);
            x += font.m_92895_(state.displayName()) + 13;
        }
    }

    private static List<QuiziaNetworkClient.PresenceState> presenceLegendStates() {
        // The fixed display order of the legend. A new list is built on each call.
        return List.of(
                QuiziaNetworkClient.PresenceState.ONLINE_WITH_PHONE,
                QuiziaNetworkClient.PresenceState.ONLINE_WITHOUT_PHONE,
                QuiziaNetworkClient.PresenceState.DO_NOT_DISTURB,
                QuiziaNetworkClient.PresenceState.OFFLINE);
    }

    private static void renderTinyPresenceDot(GuiGraphics graphics, int centerX, int centerY, int color) {
        // The 5 by 5 dark square stays visible only at its four corners once the colored cross is
        // drawn over it.
        graphics.m_280509_(centerX - 2, centerY - 2, centerX + 3, centerY + 3, 0xFF081018);
        graphics.m_280509_(centerX - 1, centerY - 2, centerX + 2, centerY + 3, color);
        graphics.m_280509_(centerX - 2, centerY - 1, centerX + 3, centerY + 2, color);
    }

    /**
     * Always shows the initial, ignoring any stored profile image.
     */
    public static void drawAvatar(GuiGraphics graphics, Font font, String name, int left, int top, int size, int accent) {
        renderPanel(graphics, left, top, left + size, top + size, accent, 0x667E93AC);
        drawAvatarInitial(graphics, font, name, left, top, size);
    }

    public static void drawContactAvatar(GuiGraphics graphics, Font font, String number, String name, int left, int top, int size, int accent) {
        renderPanel(graphics, left, top, left + size, top + size, accent, 0x667E93AC);

        // The fallbacks run in order: custom image, then skin head, then preset item, then the
        // initial. Each step that draws returns at once, so only one of them is drawn.
        QuiziaContactProfileStore.CustomAvatarTexture customAvatar = QuiziaContactProfileStore.customAvatar(number);
        if (customAvatar != null) {
            int inset = 2;
            int avatarSize = Math.max(1, size - inset * 2);
            // The whole custom texture is stretched into the panel, 2 pixels inside its border,
            // with the texture's own width and height used as both region and sheet size.
            graphics.m_280411_(customAvatar.location(), left + inset, top + inset, avatarSize, avatarSize, 0.0F, 0.0F,
                    customAvatar.width(), customAvatar.height(), customAvatar.width(), customAvatar.height());
            return;
        }

        // A "skin" selection with no loaded texture falls through to the preset item and then to
        // the initial.
        if ("skin".equals(QuiziaContactProfileStore.selection(number))) {
            ResourceLocation skinTexture = QuiziaMinecraftSkinStore.texture(number, name);
            if (skinTexture != null) {
                drawMinecraftSkinHead(graphics, skinTexture, left + 2, top + 2, Math.max(1, size - 4));
                return;
            }
        }

        ItemStack icon = QuiziaContactProfileStore.presetStack(number);
        if (!icon.m_41619_()) {
            // The preset icon is at least 12 pixels and otherwise 8 less than the avatar, centered
            // by translating half the leftover space.
            int renderSize = Math.max(12, size - 8);
            float scale = renderSize / 16.0F;
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(left + (size - renderSize) / 2.0F, top + (size - renderSize) / 2.0F, 0.0F);
            graphics.m_280168_().m_85841_(scale, scale, 1.0F);
            graphics.m_280480_(icon, 0, 0);
            graphics.m_280168_().m_85849_();
            return;
        }

        drawAvatarInitial(graphics, font, name, left, top, size);
    }

    /**
     * Returns false without drawing when no skin texture is available, so the caller can draw its
     * own fallback.
     */
    public static boolean drawMinecraftSkinHead(GuiGraphics graphics, String number, String name, int left, int top, int size) {
        ResourceLocation skinTexture = QuiziaMinecraftSkinStore.texture(number, name);
        if (skinTexture == null) {
            return false;
        }
        drawMinecraftSkinHead(graphics, skinTexture, left, top, size);
        return true;
    }

    // Face layer first, then the hat overlay on top of it.
    private static void drawMinecraftSkinHead(GuiGraphics graphics, ResourceLocation skinTexture, int left, int top, int size) {
        // Each call stretches an 8 by 8 region of the 64 by 64 skin sheet to size by size, taken
        // from column 8 for the face and column 40 for the hat.
        graphics.m_280411_(skinTexture, left, top, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        graphics.m_280411_(skinTexture, left, top, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
    }

    private static void drawAvatarInitial(GuiGraphics graphics, Font font, String name, int left, int top, int size) {
        // A null or blank name shows "?". Otherwise the first character is shown in upper case.
        String initial = name == null || name.isBlank() ? "?" : String.valueOf(name.charAt(0)).toUpperCase();

        graphics.m_280168_().m_85836_();
        // The scale grows with size above 24 pixels and never shrinks below 1. A 48-pixel avatar
        // gets scale 2, and the text origin moves up by 4 times the scale (8 pixels) to center the
        // glyph vertically.
        float avatarScale = Math.max(1.0F, size / 24.0F);
        float initialX = left + size / 2.0F;
        float initialY = top + size / 2.0F - 4.0F * avatarScale;
        graphics.m_280168_().m_252880_(initialX, initialY, 0.0F);
        graphics.m_280168_().m_85841_(avatarScale, avatarScale, 1.0F);
        // The initial is anchored at the avatar's center x through the same call drawCenteredFit
        // uses.
        graphics.m_280137_(font, initial, 0, 0, 0xFFFFFFFF);
        graphics.m_280168_().m_85849_();
    }

    public static void drawMarquee(GuiGraphics graphics, Font font, String text, int x, int y, int maxWidth, int color, int seed) {
        if (text == null || text.isBlank() || maxWidth <= 0) {
            return;
        }

        int width = font.m_92895_(text);
        // Text that fits is drawn still and gets no clip region.
        if (width <= maxWidth) {
            graphics.m_280056_(font, text, x, y, color, false);
            return;
        }

        int overflow = width - maxWidth;
        float offset = 0.0F;
        long pauseMillis = 850L;
        // Scrolling moves at about 24 pixels per second, and each pass takes at least 600 ms. An
        // overflow of 48 takes 2000 ms, making the cycle 850 + 2000 + 850 + 2000 = 5700 ms.
        long scrollMillis = Math.max(600L, Math.round((overflow / 24.0D) * 1000.0D));
        long cycleMillis = pauseMillis * 2L + scrollMillis * 2L;
        // The seed shifts the cycle so that different lines do not scroll in step. floorMod keeps
        // the phase inside the cycle even for a negative seed or hash.
        long phaseShift = Math.floorMod(seed * 97L, cycleMillis);
        long now = Math.floorMod(System.currentTimeMillis() + phaseShift, cycleMillis);

        // The four phases are: hold at the start, ease left to the full overflow, hold at the end,
        // then ease back.
        if (now < pauseMillis) {
            offset = 0.0F;
        } else if (now < pauseMillis + scrollMillis) {
            float progress = (float) (now - pauseMillis) / (float) scrollMillis;
            offset = overflow * smoothStep(progress);
        } else if (now < pauseMillis + scrollMillis + pauseMillis) {
            offset = overflow;
        } else {
            long returnStart = pauseMillis + scrollMillis + pauseMillis;
            float progress = (float) (now - returnStart) / (float) scrollMillis;
            offset = overflow * (1.0F - smoothStep(progress));
        }

        // Clips to the maxWidth box, with one pixel of spare room above and below the line, so the
        // shifted text shows only inside it.
        graphics.m_280588_(x, y - 1, x + maxWidth, y + font.f_92710_ + 1);
        graphics.m_280056_(font, text, Math.round(x - offset), y, color, false);
        graphics.m_280618_();
    }

    /**
     * Clamps the input to 0..1 and applies 3t² - 2t³, which starts and stops with zero slope. For
     * example, 0.25 maps to 0.15625 and 0.5 maps to 0.5.
     */
    private static float smoothStep(float value) {
        float clamped = Math.max(0.0F, Math.min(1.0F, value));
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    public static void drawCenteredFit(GuiGraphics graphics, Font font, String text, int centerX, int y, int maxWidth, int color) {
        graphics.m_280137_(font, ellipsize(font, text, maxWidth), centerX, y, color);
    }

    public static void drawFit(GuiGraphics graphics, Font font, String text, int x, int y, int maxWidth, int color) {
        graphics.m_280056_(font, ellipsize(font, text, maxWidth), x, y, color, false);
    }

    public static void drawScaledFit(GuiGraphics graphics, Font font, String text, int x, int y, int maxWidth, int color, float maxScale) {
        if (text == null || text.isBlank() || maxWidth <= 0) {
            return;
        }

        int rawWidth = Math.max(1, font.m_92895_(text));
        // Shrinks the text to fit but never enlarges it past maxScale, and never goes below 0.48.
        // Text 200 wide in 60 pixels wants 0.3, gets 0.48, and is still 96 wide.
        float scale = Math.min(maxScale, maxWidth / (float) rawWidth);
        scale = Math.max(0.48F, scale);
        // In that case it is ellipsized to maxWidth / scale unscaled pixels (60 / 0.48 = 125),
        // which fills the box once scaled.
        String visible = rawWidth * scale <= maxWidth ? text : ellipsize(font, text, Math.max(1, (int) (maxWidth / scale)));

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280056_(font, visible, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    public static String ellipsize(Font font, String text, int maxWidth) {
        // A null text or a width that is zero or negative yields an empty string, which is why the
        // draw helpers accept null.
        if (text == null || maxWidth <= 0) {
            return "";
        }

        if (font.m_92895_(text) <= maxWidth) {
            return text;
        }

        String suffix = "...";
        // Space for the "..." suffix is reserved first, so the cut text plus the suffix stays
        // within maxWidth when maxWidth is at least as wide as the suffix.
        int available = Math.max(0, maxWidth - font.m_92895_(suffix));
        return font.m_92834_(text, available) + suffix;
    }

    public static void renderSoftKeyHints(GuiGraphics graphics, Font font, int px, int py, String leftHint, String rightHint) {
        int bottom = py + 320 - 14;
        // The hint bar runs from py + 302 to py + 316. The left hint is left-aligned at px + 10
        // (70 pixels max), and the right hint is right-aligned at px + 170 (82 pixels max).
        graphics.m_280509_(px + 4, bottom - 4, px + 180 - 4, py + 320 - 4, isSmartPhone() ? 0xB20A1018 : 0xE017211A);
        if (leftHint != null && !leftHint.isBlank()) {
            drawFit(graphics, font, leftHint, px + 10, bottom, 70, 0xFF91A4BC);
        }
        if (rightHint != null && !rightHint.isBlank()) {
            String trimmedRight = ellipsize(font, rightHint, 82);
            graphics.m_280056_(font, trimmedRight, px + 180 - 10 - font.m_92895_(trimmedRight), bottom, 0xFF91A4BC, false);
        }
    }

    private static void drawSignalBars(GuiGraphics graphics, int x, int y, int strength, int color) {
        for (int index = 0; index < 4; index++) {
            // The bars are 2 wide on a 3-pixel step, with heights 2, 4, 6 and 8, all sharing the
            // bottom line y + 7. Bars below strength use the given color and the rest use a fixed
            // dim color, so strength 1 colors only the shortest bar.
            int barHeight = 2 + index * 2;
            graphics.m_280509_(x + index * 3, y + 7 - barHeight, x + index * 3 + 2, y + 7, index < strength ? color : 0xFF43505F);
        }
    }
}
