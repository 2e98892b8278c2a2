/*
 * Shows a modal grid of selectable cards over a dimmed screen and hands the clicked option to a
 * callback. open stores a copy of the choices and the callback and starts the reveal timer. render
 * recomputes the panel size, column count and scroll range every frame, then draws the visible
 * cards. mouseClicked, mouseScrolled and keyPressed consume input only while the picker is open.
 * mouseClicked hit-tests against the layout fields render last wrote. Choosing a card, clicking
 * outside or pressing escape all end in close, which clears the options and the callback.
 */
package net.jalsanex.corewithstuff.client.studio;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Overlay seçim paneli: seçenekleri ızgara halinde kartlar olarak gösterir.
 *
 * <p>Her kart önizleme texture'ı, şekil ikonu ya da renk swatch'ı ile çizilir;
 * tıklanan seçenek geri çağrıya verilir ve panel kapanır.</p>
 */
public final class StudioPicker {

    /**
     * The convenience constructor sets shape to -1, meaning no shape icon, and swatch 0 means no
     * colour. render draws the preview first, then a shape when shape >= 0, then the swatch, and
     * swatch 0 falls back to BG_RAISED.
     */
    public record Option(ResourceLocation id, String label, ResourceLocation preview, int swatch, int shape) {
        public Option(ResourceLocation id, String label, ResourceLocation preview, int swatch) {
            this(id, label, preview, swatch, -1);
        }

        /** Sadece şekil ikonu (renk swatch'ı yok). */
        public static Option shaped(ResourceLocation id, String label, int shape) {
            return new Option(id, label, null, 0, shape);
        }

        /**
         * The label comes from StudioTheme.shortId, and with swatch 0 and shape -1 the preview
         * texture is the only visual.
         */
        public static Option of(ResourceLocation id, ResourceLocation preview) {
            return new Option(id, StudioTheme.shortId(id), preview, 0);
        }

        public static Option plain(ResourceLocation id, String label, int swatch) {
            return new Option(id, label, null, swatch);
        }
    }

    /**
     * Each grid slot is CELL px wide and CELL + LABEL_H px tall. Cards are drawn 4 px narrower and
     * 2 px shorter than the slot, which leaves gaps between them.
     */
    private static final int CELL = 54;
    private static final int PAD = 8;
    private static final int LABEL_H = 10;

    private final List<Option> options = new ArrayList<>();
    private String title = "";
    private boolean open;
    private int scroll;
    private Consumer<Option> callback;

    // Layout.
    private int panelX, panelY, panelW, panelH;
    /**
     * columns and the panel bounds are rewritten by render every frame. Before the first render
     * the bounds are all zero, so any click falls outside the panel and only closes it.
     */
    private int columns = 3;
    private double openedAt;

    public boolean isOpen() {
        return open;
    }

    /**
     * Dropping the callback here means a closed picker cannot fire an old selection, and scroll
     * resets to 0 for the next open.
     */
    public void close() {
        this.open = false;
        this.options.clear();
        this.callback = null;
        this.scroll = 0;
    }

    /**
     * The choices are copied into the picker's own list, so later edits to the caller's list do
     * not change the grid. A null list gives an empty grid.
     */
    public void open(String title, List<Option> choices, Consumer<Option> callback) {
        this.openedAt = StudioTheme.now();
        this.title = title;
        this.options.clear();
        if (choices != null) this.options.addAll(choices);
        this.callback = callback;
        this.scroll = 0;
        this.open = true;
    }

    private static final int HEADER_H = 18;

    public void render(GuiGraphics g, Font f, int sw, int sh, int mx, int my) {
        if (!open) return;

        // reveal eases over the first 0.16 of StudioTheme.now after open. It fades in the backdrop
        // and, further down, slides the panel up from 10 px lower.
        double reveal = StudioTheme.ease((StudioTheme.now() - openedAt) / 0.16D);

        // Dim backdrop.
        g.m_280509_(0, 0, sw, sh, StudioTheme.alpha(0xA0000000, reveal));

        // Columns fit the screen width minus 120 px and are clamped to 2..5. For example, sw = 400
        // gives 280 / 54 = 5 columns, so panelW = min(360, 5 * 54 + 16) = 286.
        columns = Math.max(2, Math.min(5, (sw - 120) / CELL));
        panelW = Math.min(sw - 40, columns * CELL + PAD * 2);
        // Ceiling division with a floor of one row. For example, 7 options in 5 columns give (7 +
        // 4) / 5 = 2 rows and contentH = 2 * 64 = 128, so panelH = min(sh - 60, 162).
        int rows = Math.max(1, (options.size() + columns - 1) / columns);
        int contentH = rows * (CELL + LABEL_H);
        panelH = Math.min(sh - 60, contentH + HEADER_H + PAD * 2);
        panelX = (sw - panelW) / 2;
        panelY = (sh - panelH) / 2 + (int) Math.round((1.0D - reveal) * 10.0D);

        StudioTheme.panel(g, panelX, panelY, panelW, panelH);
        StudioTheme.header(g, panelX + 1, panelY + 1, panelW - 2, HEADER_H - 1);
        StudioTheme.accentBar(g, panelX + 1, panelY + 4, 10, StudioTheme.ACCENT);
        StudioTheme.label(g, f, title, panelX + 9, panelY + 6, StudioTheme.TEXT);
        StudioTheme.labelRight(g, f, "esc", panelX + panelW - PAD, panelY + 6, StudioTheme.TEXT_FAINT);

        int viewTop = panelY + HEADER_H + 2;
        int viewBottom = panelY + panelH - PAD / 2;
        int viewH = viewBottom - viewTop;

        // Scroll is clamped here rather than in mouseScrolled, so wheel input can overshoot the
        // range until the next frame is drawn.
        int maxScroll = Math.max(0, contentH - viewH);
        if (scroll > maxScroll) scroll = maxScroll;
        if (scroll < 0) scroll = 0;

        g.m_280588_(panelX + 2, viewTop, panelX + panelW - 2, viewBottom);
        for (int i = 0; i < options.size(); i++) {
            int col = i % columns;
            int row = i / columns;
            int ox = panelX + PAD + col * CELL;
            int oy = viewTop + row * (CELL + LABEL_H) - scroll;
            if (oy + CELL + LABEL_H < viewTop || oy > viewBottom) continue;

            // Hover also requires the pointer to be inside the viewport, so a card partly scrolled
            // under the header does not highlight there.
            boolean hover = mx >= ox && mx < ox + CELL - 4 && my >= oy && my < oy + CELL + LABEL_H - 2
                    && my >= viewTop && my < viewBottom;
            Option opt = options.get(i);

            StudioTheme.roundRect(g, ox, oy, CELL - 4, CELL + LABEL_H - 2,
                    hover ? StudioTheme.BG_ACTIVE : 0xFF131A24, 3);
            if (hover) StudioTheme.roundOutline(g, ox, oy, CELL - 4, CELL + LABEL_H - 2, StudioTheme.ACCENT, 3);

            // Preview medallion.
            int ip = CELL - 16;
            int ix = ox + 6, iy = oy + 5;

            // Önizleme texture'ı varsa dama deseni üstüne çizilir; yoksa şekil ikonu ya da renk swatch'ı.
            if (opt.preview() != null) {
                StudioTheme.checker(g, ix, iy, ip, ip);
                g.m_280411_(opt.preview(), ix, iy, ip, ip, 0.0F, 0.0F, 16, 16, 16, 16);
            } else if (opt.shape() >= 0) {
                StudioTheme.roundRect(g, ix, iy, ip, ip, StudioTheme.BG_RAISED, 3);
                StudioTheme.shapeIcon(g, ix + 3, iy + 3, ip - 6, opt.shape(),
                        hover ? StudioTheme.ACCENT : StudioTheme.TEXT_DIM);
            } else {
                StudioTheme.roundRect(g, ix, iy, ip, ip, opt.swatch() == 0 ? StudioTheme.BG_RAISED : opt.swatch(), 3);
            }
            StudioTheme.roundOutline(g, ix, iy, ip, ip, StudioTheme.EDGE, 2);

            String name = StudioTheme.trim(f, opt.label(), CELL - 10);
            StudioTheme.label(g, f, name, ox + ((CELL - 4 - f.m_92895_(name)) / 2), oy + CELL - 4,
                    hover ? StudioTheme.TEXT : StudioTheme.TEXT_DIM);
        }
        g.m_280618_();

        // Scroll bar.
        if (maxScroll > 0) {
            // The thumb length follows the visible fraction, with a 16 px minimum. For example,
            // viewH = 100 and contentH = 256 give 10000 / 256 = 39 px, and the thumb top travels
            // over viewH - barH as scroll goes from 0 to maxScroll.
            int barH = Math.max(16, viewH * viewH / Math.max(1, contentH));
            int barY = viewTop + (viewH - barH) * scroll / maxScroll;
            StudioTheme.roundRect(g, panelX + panelW - 5, barY, 3, barH,
                    StudioTheme.alpha(StudioTheme.ACCENT, 0.55D), 1);
        }
    }

    public boolean mouseClicked(double mx, double my) {
        if (!open) return false;
        if (mx < panelX || mx >= panelX + panelW || my < panelY || my >= panelY + panelH) {
            close();
            return true;
        }
        int viewTop = panelY + HEADER_H + 2;
        int viewBottom = panelY + panelH - PAD / 2;
        if (my < viewTop || my >= viewBottom) return true;

        // The slot is found by dividing by the full slot size with the current scroll, which
        // matches the grid render draws.
        int col = (int) ((mx - panelX - PAD) / CELL);
        int row = (int) ((my - viewTop + scroll) / (CELL + LABEL_H));
        if (col < 0 || col >= columns || row < 0) return true;

        int idx = row * columns + col;
        if (idx < 0 || idx >= options.size()) return true;

        Option chosen = options.get(idx);
        // callback is read before close because close nulls it. The callback then runs after the
        // picker is already closed, so it can open the picker again without that being undone.
        Consumer<Option> sink = callback;
        close();
        StudioSfx.select();
        if (sink != null) sink.accept(chosen);
        return true;
    }

    public boolean mouseScrolled(double delta) {
        if (!open) return false;
        scroll -= (int) (delta * 24.0D);
        return true;
    }

    public boolean keyPressed(int key) {
        if (!open) return false;
        // 256 = Escape
        if (key == 256) {
            close();
            return true;
        }
        return true; // Picker açıkken diğer kısayolları yut.
    }
}
