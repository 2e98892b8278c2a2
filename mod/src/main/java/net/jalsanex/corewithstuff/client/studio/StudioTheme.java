package net.jalsanex.corewithstuff.client.studio;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * The planet studio's design language: one place for the palette, the little
 * geometry helpers every widget shares (rounded boxes, pixel icons, bordered
 * swatches) and the clock that makes the UI breathe.
 */
public final class StudioTheme {

    // ---------- Surface palette (ARGB) ----------
    public static final int BG_DEEP = 0xE8060910;
    public static final int BG_PANEL = 0xF20B0F17;
    public static final int BG_RAISED = 0xFF111823;
    public static final int BG_HOVER = 0x18FFFFFF;
    public static final int BG_ACTIVE = 0x2656C8F5;
    public static final int HEADER_TOP = 0xFF17202D;
    public static final int HEADER_BOTTOM = 0xFF0C121B;
    public static final int EDGE = 0xFF1F2A38;
    public static final int EDGE_SOFT = 0xFF161E29;
    public static final int BEVEL = 0x18FFFFFF;

    // ---------- Text ----------
    public static final int TEXT = 0xFFDCE5F0;
    public static final int TEXT_DIM = 0xFF7B8A9E;
    public static final int TEXT_FAINT = 0xFF4C5868;

    // ---------- Functional ----------
    public static final int ACCENT = 0xFF56C8F5;
    public static final int ACCENT_SOFT = 0x5056C8F5;
    public static final int ACCENT_GHOST = 0x2256C8F5;
    public static final int WARM = 0xFFFFB454;
    public static final int DANGER = 0xFFFF6B6B;
    public static final int OK = 0xFF7BE38A;
    public static final int TRACK = 0xFF131A24;
    public static final int TRACK_FILL = 0xFF2C4258;

    /**
     * Captured once at class initialization, so now() restarts from zero only when the class is
     * reloaded; pulse phases are shared by every widget.
     */
    private static long origin = System.nanoTime();

    private StudioTheme() {
    }

    /** Seconds since this class was loaded. */
    public static double now() {
        // Dividing a nanosecond difference by 1e9 gives fractional seconds, e.g. 1,500,000,000 ns
        // becomes 1.5.
        return (System.nanoTime() - origin) / 1.0e9;
    }

    /** Smoothstep of {@code t}, clamped to 0..1. */
    public static double ease(double t) {
        // Clamping first keeps the cubic inside 0..1; unclamped, t = 2 would give -4.
        double c = t < 0.0 ? 0.0 : t > 1.0 ? 1.0 : t;
        // Smoothstep 3c² - 2c³ has zero slope at both ends, e.g. 0.25 maps to 0.15625 and 0.5
        // stays 0.5.
        return c * c * (3.0 - 2.0 * c);
    }

    /** Smooth 0..1 pulse, {@code periodSeconds} per full cycle. */
    public static double pulse(double periodSeconds) {
        // Sine is shifted and scaled into 0..1, starting at 0.5 when now() is zero; a period of
        // zero divides by zero and gives NaN.
        return 0.5 + 0.5 * Math.sin(now() * 2.0 * Math.PI / periodSeconds);
    }

    /** Scales the alpha channel of an ARGB colour (factor 0..1). */
    public static int alpha(int argb, double factor) {
        // The unsigned shift keeps alpha positive for colours with the top bit set; factor is
        // clamped, so alpha never exceeds the original, e.g. 0xFF at 0.35 becomes 89.
        int a = (int) Math.round(((argb >>> 24) & 0xFF) * Math.max(0.0, Math.min(1.0, factor)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /** Per-channel linear blend between two ARGB colours, t in 0..1. */
    public static int mix(int argbA, int argbB, double t) {
        // Clamping t stops each channel from leaving 0..255 and spilling into its neighbour when
        // packed.
        double u = Math.max(0.0, Math.min(1.0, t));
        int a = lerp((argbA >>> 24) & 0xFF, (argbB >>> 24) & 0xFF, u);
        int r = lerp((argbA >>> 16) & 0xFF, (argbB >>> 16) & 0xFF, u);
        int g = lerp((argbA >>> 8) & 0xFF, (argbB >>> 8) & 0xFF, u);
        int b = lerp(argbA & 0xFF, argbB & 0xFF, u);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int lerp(int from, int to, double t) {
        return (int) Math.round(from + (to - from) * t);
    }

    // ---------- Geometry ----------

    /** Filled rectangle with circularly rounded corners ({@code radius} px). */
    public static void roundRect(GuiGraphics g, int x, int y, int w, int h, int color, int radius) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // The radius is capped at half the shorter side so opposite corners never overlap; a 10×4
        // box asked for radius 5 uses 2.
        int r = Math.min(radius, Math.min(w, h) / 2);
        if (r <= 0) {
            g.m_280509_(x, y, x + w, y + h, color);
            return;
        }
        // The middle band is filled whole, and only the top and bottom r rows are drawn as trimmed
        // spans.
        g.m_280509_(x, y + r, x + w, y + h - r, color);
        for (int i = 0; i < r; i++) {
            // The row centre is sampled, hence the 0.5 offset; with r = 3 the top row has dy = 2.5
            // and an inset of about 1.
            double dy = r - i - 0.5;
            int inset = (int) Math.round(r - Math.sqrt(Math.max(0.0, r * r - dy * dy)));
            g.m_280509_(x + inset, y + i, x + w - inset, y + i + 1, color);
            g.m_280509_(x + inset, y + h - i - 1, x + w - inset, y + h - i, color);
        }
    }

    /** Rounded rectangle outline, rasterized per row (crisp at GUI scale). */
    public static void roundOutline(GuiGraphics g, int x, int y, int w, int h, int color, int radius) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int r = Math.min(radius, Math.min(w, h) / 2);
        // The four straight edges stop r pixels short of each corner, where the arc loop takes
        // over.
        g.m_280509_(x + r, y, x + w - r, y + 1, color);
        g.m_280509_(x + r, y + h - 1, x + w - r, y + h, color);
        g.m_280509_(x, y + r, x + 1, y + h - r, color);
        g.m_280509_(x + w - 1, y + r, x + w, y + h - r, color);
        for (int i = 0; i < r; i++) {
            double dy = r - i - 0.5;
            int inset = (int) Math.round(r - Math.sqrt(Math.max(0.0, r * r - dy * dy)));
            // Rows whose arc lies on the outer edge are skipped because the straight side segments
            // already cover those pixels.
            if (inset <= 0) {
                continue;
            }
            g.m_280509_(x + inset, y + i, x + inset + 1, y + i + 1, color);
            g.m_280509_(x + w - inset - 1, y + i, x + w - inset, y + i + 1, color);
            g.m_280509_(x + inset, y + h - i - 1, x + inset + 1, y + h - i, color);
            g.m_280509_(x + w - inset - 1, y + h - i - 1, x + w - inset, y + h - i, color);
        }
    }

    /** Soft drop shadow: translucent rounded halos stepping outward. */
    public static void shadow(GuiGraphics g, int x, int y, int w, int h, int spread) {
        // The outermost halo is drawn first and is faintest; with spread 4, alpha runs 14, 28, 42,
        // 56 from outside in, so the layers stack toward the box.
        for (int i = spread; i >= 1; i--) {
            int a = (int) Math.round(70.0 * (1.0 - (double) i / (spread + 1)));
            // The one-pixel downward shift puts the shadow slightly below, and the radius grows
            // with each ring so the halos stay concentric.
            roundRect(g, x - i, y - i + 1, w + i * 2, h + i * 2, a << 24, 3 + i);
        }
    }

    /** Shadowed rounded panel with edge and top bevel highlight. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // Order matters: shadow, then fill, then outline, then bevel, each painting over the last.
        shadow(g, x, y, w, h, 4);
        roundRect(g, x, y, w, h, BG_PANEL, 3);
        roundOutline(g, x, y, w, h, EDGE, 3);
        g.m_280509_(x + 3, y + 1, x + w - 3, y + 2, BEVEL);
    }

    /** Vertical-gradient bar (panel header). */
    public static void header(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280024_(x, y, x + w, y + h, HEADER_TOP, HEADER_BOTTOM);
        g.m_280509_(x, y + h - 1, x + w, y + h, EDGE);
    }

    /** Accent bar plus a soft glow band just right of it. */
    public static void accentBar(GuiGraphics g, int x, int y, int h, int color) {
        g.m_280509_(x, y, x + 2, y + h, color);
        // The glow column uses 35% of the bar colour's own alpha.
        g.m_280509_(x + 2, y, x + 3, y + h, alpha(color, 0.35));
    }

    /** Rounded list row: active rows get a tinted fill plus accent bar. */
    public static void rowBackground(GuiGraphics g, int x, int y, int w, int h, boolean hovered, boolean active) {
        if (active) {
            roundRect(g, x, y, w, h, BG_ACTIVE, 2);
            accentBar(g, x, y, h, ACCENT);
        } else if (hovered) {
            roundRect(g, x, y, w, h, BG_HOVER, 2);
        }
    }

    /** Slider track with a progress fill, fully rounded both ends. */
    public static void track(GuiGraphics g, int x, int y, int w, int h, double fraction, int fillColor) {
        // A radius of h / 2 makes the ends fully round; the fill reuses it so its leading end is
        // round as well.
        roundRect(g, x, y, w, h, TRACK, h / 2);
        int filled = (int) Math.round(w * Math.max(0.0, Math.min(1.0, fraction)));
        if (filled > 0) {
            roundRect(g, x, y, filled, h, fillColor, h / 2);
        }
    }

    /** Classic transparency checkerboard, clipped to rectangle. */
    public static void checker(GuiGraphics g, int x, int y, int w, int h) {
        int cell = 3;
        for (int cy = 0; cy < h; cy += cell) {
            for (int cx = 0; cx < w; cx += cell) {
                // Cells alternate by parity of cell column plus cell row, and the top-left cell is
                // always dark.
                boolean dark = ((cx / cell) + (cy / cell)) % 2 == 0;
                // The last cell in each direction is clipped to the rectangle, so sizes that are
                // not multiples of 3 do not overflow.
                g.m_280509_(x + cx, y + cy, Math.min(x + cx + cell, x + w), Math.min(y + cy + cell, y + h),
                        dark ? 0xFF3A424D : 0xFF525C6A);
            }
        }
    }

    /** Colour swatch: checkerboard plus the flat colour and a thin frame. */
    public static void swatch(GuiGraphics g, int x, int y, int w, int h, int argb) {
        checker(g, x, y, w, h);
        // The colour is drawn over the checker, so translucent colours show the pattern through
        // them.
        g.m_280509_(x, y, x + w, y + h, argb);
        roundOutline(g, x, y, w, h, 0xFF000000, 1);
    }

    // ---------- Pixel icons ----------

    /** Disclosure chevron: points right (closed) or down (expanded). */
    public static void chevron(GuiGraphics g, int x, int y, boolean expanded, int color) {
        if (expanded) {
            g.m_280509_(x, y + 1, x + 5, y + 2, color);
            g.m_280509_(x + 1, y + 2, x + 4, y + 3, color);
            g.m_280509_(x + 2, y + 3, x + 3, y + 4, color);
        } else {
            g.m_280509_(x + 1, y, x + 2, y + 5, color);
            g.m_280509_(x + 2, y + 1, x + 3, y + 4, color);
            g.m_280509_(x + 3, y + 2, x + 4, y + 3, color);
        }
    }

    /**
     * Profile shape thumbnail in a size×size box, drawn row by row from the
     * shape's half-width profile.
     */
    public static void shapeIcon(GuiGraphics g, int x, int y, int size, int shape, int color) {
        int half = size / 2;
        for (int row = 0; row < size; row++) {
            // Rows are normalized to roughly -1..1 about the box centre; with size 8, row 0 maps
            // to -0.875.
            double ny = (row - half + 0.5) / half;
            double hw = halfWidth(shape, ny);
            if (hw <= 0.0) {
                continue;
            }
            int span = (int) Math.round(hw * half);
            if (span <= 0) {
                continue;
            }
            int left = x + half - span;
            int right = x + half + span;
            // Shape 4 is drawn as two spans around a hole of radius √0.3 in normalized units; rows
            // outside the hole fall through to a full span.
            if (shape == 4) { // carve a slimmer gap inside
                double inner = Math.sqrt(Math.max(0.0, 0.3 - ny * ny));
                int hole = (int) Math.round(inner * half);
                if (hole > 0) {
                    g.m_280509_(left, y + row, x + half - hole, y + row + 1, color);
                    g.m_280509_(x + half + hole, y + row, right, y + row + 1, color);
                    continue;
                }
            }
            // Shape 0 shares shape 1's circular profile but leaves out every other pair of rows,
            // so it appears banded.
            if (shape == 0 && (row / 2) % 2 == 1) { // skip alternate bands
                continue;
            }
            g.m_280509_(left, y + row, right, y + row + 1, color);
        }
    }

    /** Half-width (0..1) of a shape's profile at normalized row {@code ny} (-1 top, 1 bottom). */
    private static double halfWidth(int shape, double ny) {
        double a = Math.abs(ny);
        return switch (shape) {
            case 1, 0 -> Math.sqrt(Math.max(0.0, 1.0 - ny * ny));
            case 2 -> 1.0;
            case 3 -> Math.max(0.0, 1.0 - a) * 0.85;
            case 4 -> Math.sqrt(Math.max(0.0, 1.0 - ny * ny));
            case 5 -> a < 0.3 ? 1.0 : 0.0;
            case 6 -> (ny + 1.0) * 0.5;                             // widest at bottom
            case 7 -> Math.max(0.0, 1.0 - a);
            case 8 -> Math.max(0.0, 1.0 - a);
            // Full width through the middle 55%, then a linear taper to 0 at the ends.
            case 9 -> a < 0.55 ? 1.0 : Math.max(0.0, (1.0 - a) / 0.45);
            // An ellipse only 0.22 tall: full width at the centre, nothing beyond |ny| = 0.22.
            case 10 -> a < 0.22 ? Math.sqrt(Math.max(0.0, 1.0 - a / 0.22 * (a / 0.22))) : 0.0;
            default -> Math.sqrt(Math.max(0.0, 1.0 - ny * ny));
        };
    }

    /** Tiny round dot in a 4×4 box. */
    public static void dot(GuiGraphics g, int x, int y, int color) {
        g.m_280509_(x + 1, y, x + 3, y + 1, color);
        g.m_280509_(x, y + 1, x + 4, y + 3, color);
        g.m_280509_(x + 1, y + 3, x + 3, y + 4, color);
    }

    // ---------- Text ----------

    /** Shadowless label. */
    public static void label(GuiGraphics g, Font font, String text, int x, int y, int color) {
        g.m_280056_(font, text, x, y, color, false);
    }

    /** Right-aligned label: {@code right} is the x where the text ends. */
    public static void labelRight(GuiGraphics g, Font font, String text, int right, int y, int color) {
        // The start x is found from the measured text width, so text of any length ends at right.
        g.m_280056_(font, text, right - font.m_92895_(text), y, color, false);
    }

    /** Ellipsizes to fit {@code width}. */
    public static String trim(Font font, String text, int width) {
        if (font.m_92895_(text) <= width) {
            return text;
        }
        String cut = text;
        // One character at a time is removed until text plus ellipsis fits; at least one character
        // is always kept, so the result can still be wider than width.
        while (cut.length() > 1 && font.m_92895_(cut + "…") > width) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "…";
    }

    /** Drops the mod's own namespace; other namespaces stay fully qualified. */
    public static String shortId(ResourceLocation id) {
        if (id == null) {
            return "none";
        }
        // Ids in the corewithstuff namespace show only their path; any other id keeps the
        // namespace: prefix.
        return "corewithstuff".equals(id.m_135827_()) ? id.m_135815_() : id.toString();
    }
}
