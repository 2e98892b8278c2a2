/*
 * Lays a flat list of rows out into vertical slots, paints them inside a scrollable column and
 * turns mouse and key events into value edits. render calls layout every frame and records the
 * view rectangle. mouseClicked, hovering and scroll all read that rectangle, so clicks are only
 * routed after at least one render has run. A click is mapped to its slot, and hit then either
 * starts a numeric drag or opens a text edit. Later drag, release, key and char events feed
 * whichever edit is open, and committed values go out through the row's setters. Collapsed
 * headers, expanded colour rows and cached number fields are all keyed by row key, so they persist
 * between layouts.
 */
package net.jalsanex.corewithstuff.client.studio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.jalsanex.corewithstuff.client.gui.DragNumberField;

/**
 * Measures and paints a scrollable inspector column and routes input to its
 * number fields and header rows. A flat list of {@link StudioRow}s goes in;
 * each row kind decides how it reacts to a click.
 */
public final class StudioInspector {

    /**
     * Pixel heights per row kind, combined by rowHeight. For example, an open colour row is 12 + 3
     * * 11 + 2 = 47.
     */
    private static final int ROW_H = 12;
    private static final int HEADER_H = 14;
    private static final int DIVIDER_H = 5;
    private static final int SUB_H = 11;

    /**
     * Channel names by index. Each one is appended to a colour row's key as "key#r" and so on to
     * give that channel field its own cache entry; hit clamps the index it uses to 0..2.
     */
    private static final String[] CHANNEL = {"r", "g", "b", "a"};

    /**
     * y is in content space, before viewTop is added and scroll is subtracted; h is the height
     * that rowHeight gave.
     */
    private record Slot(StudioRow row, int y, int h, int channel) {}

    /**
     * Holds number fields keyed by row key, or by row key plus "#" plus channel name for colour
     * channels. Entries are only ever added here.
     */
    private final Map<String, DragNumberField> fields = new HashMap<>();
    /**
     * A header's key being present means its group is folded, so every group starts open.
     */
    private final Set<String> collapsed = new HashSet<>();
    /**
     * A colour row's key being present means its three channel sub-rows are shown.
     */
    private final Set<String> expanded = new HashSet<>();
    /**
     * Rebuilt on every layout call; mouseClicked hit-tests against the slots from the latest one.
     */
    private final List<Slot> slots = new ArrayList<>();

    /** Run when a click on an interactive row begins a gesture. */
    public Runnable onGesture;

    // The input currently being dragged or keyboard-edited.
    private DragNumberField active;
    /**
     * Lets dropStaleEditing see that the edited row has left the list.
     */
    private String activeRowKey;
    /**
     * Receives every value the active field hands back. For colour channels it is a lambda that
     * writes one byte of the colour.
     */
    private DoubleConsumer activeSink;
    /**
     * Read on mouse release to give the field the row's current value.
     */
    private DoubleSupplier activeSource;

    // Free-text row being typed into.
    private String textKey;
    /**
     * Capped at 256 characters by charTyped.
     */
    private String textBuffer = "";
    /** While set, the row's own value is shown; the first typed char or backspace starts over. */
    private boolean textFresh;
    /**
     * May be null; committing then just closes the edit without writing anything.
     */
    private Consumer<String> textSink;

    /**
     * Pixels scrolled from the top of the content. It is clamped to 0..contentHeight - view height
     * in render and in scroll.
     */
    private int scroll;
    /**
     * Total slot height from the last layout, with hidden groups excluded.
     */
    private int contentHeight;

    /**
     * View rectangle recorded by render. All four values are 0 until the first render, which makes
     * mouseClicked reject every click.
     */
    private int viewTop;
    private int viewBottom;
    private int viewLeft;
    private int viewWidth;

    /**
     * A drag alone counts as editing only if the field itself reports editing. An open text row
     * always counts.
     */
    public boolean editing() {
        return (active != null && active.isEditing()) || textKey != null;
    }

    /** Commits and closes whatever is being edited. */
    public void cancelEditing() {
        // The text edit is closed first, then the number field commits and its value goes to its
        // sink.
        commitText();
        commitActive();
    }

    private void commitText() {
        if (textKey == null) return;
        // While textFresh is set nothing was typed, so the row keeps its value instead of
        // receiving a copy of it. The buffer is trimmed before it is sent.
        if (textSink != null && !textFresh) textSink.accept(textBuffer.trim());
        textKey = null; textSink = null; textBuffer = ""; textFresh = false;
    }

    private void cancelText() {
        // Resets exactly the same state as commitText but never calls the sink. It is used for
        // Escape and for rows that vanish.
        textKey = null; textSink = null; textBuffer = ""; textFresh = false;
    }

    private void commitActive() {
        if (active != null) {
            // The field's value is taken once and forwarded. Afterwards all four active fields are
            // cleared, so later drag, release and key events do nothing.
            active.commit();
            Double committed = active.takeCommittedValue();
            if (committed != null && activeSink != null) activeSink.accept(committed);
        }
        active = null; activeRowKey = null; activeSink = null; activeSource = null;
    }

    public void resetScroll() {
        scroll = 0;
    }

    // Fields are cached by row key so their state survives rebuilds.
    private DragNumberField field(String key, String label, double min, double max,
                                  double sensitivity, int decimals, String suffix) {
        // The range, sensitivity, decimals and suffix only take effect the first time a key is
        // seen. Later calls return the cached field unchanged.
        return fields.computeIfAbsent(key, k ->
                new DragNumberField(label, min, max, sensitivity, decimals, suffix));
    }

    private static int rowHeight(StudioRow row, boolean open) {
        if (row.type == StudioRow.Type.HEADER) return HEADER_H;
        if (row.type == StudioRow.Type.DIVIDER) return DIVIDER_H;
        // The open height adds three 11-pixel channel sub-rows plus 2 pixels of padding. TEXT gets
        // one extra pixel for its underline, and every other kind uses 12.
        if (row.type == StudioRow.Type.COLOR) return open ? ROW_H + 3 * SUB_H + 2 : ROW_H;
        if (row.type == StudioRow.Type.TEXT) return ROW_H + 1;
        return ROW_H;
    }

    /**
     * Lays the rows out as they stand — headers place their own rows and mark whether
     * the group under them is collapsed, which the following rows read back.
     */
    public void layout(List<StudioRow> rows) {
        // Any edit whose row is missing from the new list is closed before its slots are rebuilt.
        dropStaleEditing(rows);
        slots.clear();
        int y = 0;
        // Rows before the first header are always shown. After that, each header decides
        // visibility for the rows up to the next header.
        boolean hidden = false;
        for (StudioRow row : rows) {
            if (row.type == StudioRow.Type.HEADER) {
                // A header itself is always placed, even when folded, so the group can be reopened
                // by clicking it.
                hidden = collapsed.contains(row.key);
                slots.add(new Slot(row, y, HEADER_H, -1));
                y += HEADER_H;
                continue;
            }
            // Hidden rows get no slot and no height, so they cannot be clicked.
            if (hidden) continue;
            // Only colour rows can be open. Every other kind ignores the expanded set.
            boolean open = row.type == StudioRow.Type.COLOR && expanded.contains(row.key);
            int h = rowHeight(row, open);
            slots.add(new Slot(row, y, h, -1));
            y += h;
        }
        // Read by render and scroll to bound the scroll offset.
        contentHeight = y;
    }

    /**
     * Drops a text edit, and commits a drag, whose row is no longer in the list.
     */
    private void dropStaleEditing(List<StudioRow> rows) {
        // Quick exit when no drag or text edit is open.
        if (activeRowKey == null && textKey == null) return;
        // A null key counts as already found, so the loop only looks for the edits that are
        // actually open.
        boolean activeAlive = activeRowKey == null;
        boolean textAlive = textKey == null;
        for (StudioRow row : rows) {
            if (!activeAlive && activeRowKey.equals(row.key)) activeAlive = true;
            if (!textAlive && textKey.equals(row.key)) textAlive = true;
            // Stops scanning once both open edits have been found.
            if (activeAlive && textAlive) break;
        }
        // A vanished text row is discarded rather than committed, while a vanished drag still
        // commits to its sink.
        if (!textAlive) cancelText();
        if (!activeAlive) commitActive();
    }

    public int contentHeight() {
        return contentHeight;
    }

    // ---- Rendering ----

    public void render(GuiGraphics graphics, Font font, int x, int top, int w, int bottom,
                       List<StudioRow> rows, int mouseX, int mouseY) {
        // Laying out every frame keeps the slots matched to the rows being drawn, which is what
        // later clicks are tested against.
        layout(rows);
        viewLeft = x;
        viewTop = top;
        viewBottom = bottom;
        viewWidth = w;

        int view = bottom - top;
        // Clamps the offset again in case the content shrank. For example, content 300 in a
        // 200-pixel view gives maxScroll 100, so an old scroll of 150 drops to 100.
        int maxScroll = Math.max(0, contentHeight - view);
        if (scroll > maxScroll) scroll = maxScroll;
        if (scroll < 0) scroll = 0;

        graphics.m_280588_(x, top, x + w, bottom);
        for (Slot slot : slots) {
            // Converts the slot's content y to a screen y.
            int y = top + slot.y() - scroll;
            // Rows lying entirely above or below the view are not drawn.
            if (y + slot.h() < top || y > bottom) continue;
            renderRow(graphics, font, slot.row(), x, y, w, slot.h(), mouseX, mouseY);
        }
        graphics.m_280618_();

        // Hairline scroll thumb — only while there is something to scroll.
        if (maxScroll > 0) {
            // The thumb is sized to the visible fraction, with a minimum of 16. For example, view
            // 200 and content 400 give 200 * 200 / 400 = 100.
            int barH = Math.max(16, view * view / Math.max(1, contentHeight));
            // The thumb travels from top to bottom - barH. With view 200, barH 100 and scroll 100
            // of maxScroll 200, it sits at top + 50.
            int barY = top + (view - barH) * scroll / maxScroll;
            graphics.m_280509_(x + w - 2, top, x + w - 1, bottom, 0x30FFFFFF);
            StudioTheme.roundRect(graphics, x + w - 3, barY, 3, barH,
                    StudioTheme.alpha(StudioTheme.ACCENT, 0.55), 1);
        }
    }

    /** Linear track under a numeric row: the bar's length is the value's share of its range. */
    private static void valueTrack(GuiGraphics graphics, int x, int y, int w,
                                   double min, double max, double value, int color) {
        // Too narrow to draw a track.
        if (w <= 2) return;
        graphics.m_280509_(x, y, x + w, y + 2, StudioTheme.TRACK);
        double span = max - min;
        // An empty or inverted range draws only the background.
        if (span <= 0) return;
        double clamped = Math.max(min, Math.min(max, value));
        // With min -10, max 10 and w 100, zero sits at x + 50. A value of 5 lands at x + 75, so
        // the bar spans x + 50 to x + 76 and a taller tick marks zero.
        if (min < 0 && max > 0) {
            // A signed value (an offset, a delta) measures from zero, not from the left edge.
            int zero = x + (int) Math.round(w * (-min / span));
            int at = x + (int) Math.round(w * ((clamped - min) / span));
            graphics.m_280509_(Math.min(zero, at), y, Math.max(zero, at) + 1, y + 2, color);
            graphics.m_280509_(zero, y - 1, zero + 1, y + 3,
                    StudioTheme.alpha(color, 0.85));
        } else {
            // With range 0..1, value 0.25 and w 80, the bar is 20 pixels wide. A value at min
            // draws nothing.
            int filled = (int) Math.round(w * ((clamped - min) / span));
            if (filled > 0) graphics.m_280509_(x, y, x + filled, y + 2, color);
        }
    }

    /** Whether the mouse is over the given rect and inside the visible column. */
    private boolean hovering(int mouseX, int mouseY, int x, int y, int w, int h) {
        // The extra vertical test stops rows clipped under the column's top or bottom from showing
        // hover.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h
                && mouseY >= viewTop && mouseY < viewBottom;
    }

    private void renderRow(GuiGraphics graphics, Font font, StudioRow row,
                           int x, int y, int w, int h, int mouseX, int mouseY) {
        // Each indent level shifts the row 9 pixels on top of a 6-pixel base, and 8 pixels are
        // kept free on the right.
        int pad = 6 + row.indent * 9;
        int innerX = x + pad;
        int innerW = w - pad - 8;

        switch (row.type) {
            case HEADER -> {
                boolean open = !collapsed.contains(row.key);
                boolean hovered = hovering(mouseX, mouseY, x, y, w, h);
                StudioTheme.header(graphics, x, y, w, h);
                if (hovered) graphics.m_280509_(x, y, x + w, y + h - 1, StudioTheme.BG_HOVER);
                StudioTheme.accentBar(graphics, x, y + 2, h - 5, StudioTheme.ACCENT);
                StudioTheme.chevron(graphics, x + 7, y + 4, open,
                        hovered ? StudioTheme.ACCENT : StudioTheme.TEXT_DIM);
                StudioTheme.label(graphics, font, row.label.toUpperCase(Locale.ROOT),
                        x + 16, y + 3, hovered ? StudioTheme.TEXT : StudioTheme.TEXT_DIM);
                // The secondary button appears only when it has both an action and a label. hit
                // uses the same bx formula to test clicks on it.
                if (row.secondary != null && !row.secondaryLabel.isEmpty()) {
                    int tw = font.m_92895_(row.secondaryLabel);
                    int bx = x + w - tw - 12;
                    boolean bh = hovering(mouseX, mouseY, bx - 4, y + 2, tw + 8, h - 5);
                    StudioTheme.roundRect(graphics, bx - 4, y + 2, tw + 8, h - 5,
                            bh ? StudioTheme.ACCENT_GHOST : 0x22FFFFFF, 2);
                    StudioTheme.label(graphics, font, row.secondaryLabel, bx, y + 3,
                            bh ? StudioTheme.ACCENT : StudioTheme.TEXT_DIM);
                }
            }
            case DIVIDER -> graphics.m_280509_(x + 8, y + 2, x + w - 8, y + 3, StudioTheme.EDGE_SOFT);
            case NUMBER -> {
                // The field is created here on first draw, and hit only ever looks it up.
                DragNumberField f = field(row.key, row.label, row.min, row.max,
                        row.sensitivity, row.decimals, row.suffix);
                boolean hovered = hovering(mouseX, mouseY, innerX, y, innerW, h - 1);
                boolean live = f.isActive();
                if (hovered || live) {
                    StudioTheme.roundRect(graphics, innerX, y, innerW, h - 1,
                            live ? StudioTheme.BG_ACTIVE : StudioTheme.BG_HOVER, 2);
                }
                StudioTheme.label(graphics, font, row.label, innerX + 5, y + 2,
                        hovered || live ? StudioTheme.TEXT : StudioTheme.TEXT_DIM);
                // The getter is read every frame, so changes made elsewhere show at once.
                double current = row.numberGet.getAsDouble();
                StudioTheme.labelRight(graphics, font, f.displayText(current), innerX + innerW - 5,
                        y + 2, f.isEditing() ? row.accent : StudioTheme.TEXT);
                // Unbounded rows get no track.
                if (row.bounded) {
                    valueTrack(graphics, innerX + 5, y + h - 3, innerW - 10,
                            row.min, row.max, current,
                            live ? row.accent : StudioTheme.alpha(row.accent, 0.45));
                }
            }
            case COLOR -> {
                boolean open = expanded.contains(row.key);
                // Hover is tested only on the top line, so the sub-rows do not light it up.
                boolean hovered = hovering(mouseX, mouseY, innerX, y, innerW, ROW_H - 1);
                int argb = row.colorGet.getAsInt();
                if (hovered) StudioTheme.roundRect(graphics, innerX, y, innerW, ROW_H - 1,
                        StudioTheme.BG_HOVER, 2);
                StudioTheme.chevron(graphics, innerX + 4, y + 3, open,
                        hovered ? StudioTheme.ACCENT : StudioTheme.TEXT_FAINT);
                StudioTheme.label(graphics, font, row.label, innerX + 13, y + 2,
                        hovered ? StudioTheme.TEXT : StudioTheme.TEXT_DIM);
                // With alpha, all eight hex digits are shown; otherwise alpha is masked off. For
                // example, 0x80FF0000 shows as 80FF0000 or as FF0000.
                String hex = String.format(row.alphaChannel ? "%08X" : "%06X",
                        row.alphaChannel ? argb : (argb & 0xFFFFFF));
                StudioTheme.labelRight(graphics, font, hex, innerX + innerW - 5, y + 2,
                        StudioTheme.TEXT_FAINT);
                // The swatch sits 26 pixels left of where the hex text begins.
                StudioTheme.swatch(graphics, innerX + innerW - font.m_92895_(hex) - 26, y + 2, 14, 7, argb);

                if (open) {
                    for (int c = 0; c < 3; c++) {
                        // Channel c reads bits 16 - 8c. For example, with 0xFF336699 and c = 1 the
                        // shift is 8 and the value is 0x66 = 102.
                        int value = (argb >>> (16 - c * 8)) & 0xFF;
                        int sy = y + ROW_H + c * SUB_H;
                        // These fields are created only while the row is open. Until the row has
                        // been opened, clicks on its channels find no field.
                        DragNumberField sf = field(row.key + "#" + CHANNEL[c], CHANNEL[c].toUpperCase(Locale.ROOT),
                                0, 255, 1.4, 0, "");
                        boolean sh = hovering(mouseX, mouseY, innerX + 10, sy, innerW - 10, SUB_H - 1);
                        boolean slive = sf.isActive();
                        if (sh || slive) StudioTheme.roundRect(graphics, innerX + 10, sy,
                                innerW - 10, SUB_H - 1, StudioTheme.BG_HOVER, 2);
                        // Channel hue carries the meaning (R red, G green, B blue).
                        int tint = c == 0 ? 0xFFE05A5A : c == 1 ? 0xFF5FD07A : 0xFF5A9AE0;
                        StudioTheme.label(graphics, font, CHANNEL[c].toUpperCase(Locale.ROOT), innerX + 16,
                                sy + 2, (sh || slive) ? tint : StudioTheme.alpha(tint, 0.7));
                        StudioTheme.labelRight(graphics, font, sf.displayText(value), innerX + innerW - 5,
                                sy + 2, sf.isEditing() ? tint : StudioTheme.TEXT_DIM);
                        // The track starts after the channel letter and leaves room on the right
                        // for the number.
                        valueTrack(graphics, innerX + 26, sy + SUB_H - 3, innerW - 62, 0, 255, value,
                                slive ? tint : StudioTheme.alpha(tint, 0.55));
                    }
                }
            }
            case TOGGLE -> {
                // The same getter value decides both the track tint and the knob position.
                boolean on = row.flagGet.getAsBoolean();
                boolean hovered = hovering(mouseX, mouseY, innerX, y, innerW, h - 1);
                StudioTheme.roundRect(graphics, innerX, y, innerW, h - 1,
                        hovered ? StudioTheme.BG_RAISED : 0xFF131A24, 2);
                StudioTheme.label(graphics, font, row.label, innerX + 5, y + 2,
                        hovered ? StudioTheme.TEXT : StudioTheme.TEXT_DIM);
                // Drawn as a switch: a track with a knob.
                int tw = 18;
                int tx = innerX + innerW - tw - 5;
                StudioTheme.roundRect(graphics, tx, y + 2, tw, 7,
                        on ? StudioTheme.alpha(row.accent, 0.45) : 0xFF232B36, 3);
                // Off, the knob sits at tx + 1; on, it sits at tx + 10, flush with the right end
                // of the 18-pixel track.
                int knob = on ? tx + tw - 8 : tx + 1;
                StudioTheme.roundRect(graphics, knob, y + 1, 7, 9, on ? row.accent : 0xFF4C5868, 3);
            }
            case CYCLE, SELECT -> {
                boolean hovered = hovering(mouseX, mouseY, innerX, y, innerW, h - 1);
                StudioTheme.roundRect(graphics, innerX, y, innerW, h - 1,
                        hovered ? StudioTheme.BG_RAISED : 0xFF131A24, 2);
                StudioTheme.label(graphics, font, row.label, innerX + 5, y + 2,
                        hovered ? StudioTheme.TEXT : StudioTheme.TEXT_DIM);
                String value = row.valueGet.get();
                // The space left of the chevron after the label and gaps. It never goes below 20,
                // so a long label may overlap the value.
                int avail = innerW - font.m_92895_(row.label) - 10 - 14;
                String shown = StudioTheme.trim(font, value, Math.max(20, avail));
                StudioTheme.labelRight(graphics, font, shown,
                        innerX + innerW - 12, y + 2, hovered ? row.accent : StudioTheme.TEXT);
                StudioTheme.chevron(graphics, innerX + innerW - 9, y + 3, false,
                        hovered ? row.accent : StudioTheme.TEXT_FAINT);
            }
            case ACTION -> {
                boolean hovered = hovering(mouseX, mouseY, innerX, y, innerW, h - 1);
                // danger overrides the row's accent for the fill, the outline and the text.
                int base = row.danger ? StudioTheme.DANGER : row.accent;
                StudioTheme.roundRect(graphics, innerX, y, innerW, h - 1,
                        hovered ? StudioTheme.alpha(base, 0.22) : 0xFF131A24, 2);
                if (hovered) StudioTheme.roundOutline(graphics, innerX, y, innerW, h - 1,
                        StudioTheme.alpha(base, 0.7), 2);
                int tw = font.m_92895_(row.label);
                StudioTheme.label(graphics, font, row.label, innerX + (innerW - tw) / 2, y + 2,
                        hovered ? base : StudioTheme.TEXT_DIM);
            }
            case TEXT -> {
                boolean hovered = hovering(mouseX, mouseY, innerX, y, innerW, h - 1);
                boolean live = row.key.equals(textKey);
                StudioTheme.roundRect(graphics, innerX, y, innerW, h - 1,
                        live ? StudioTheme.BG_ACTIVE : hovered ? StudioTheme.BG_RAISED : 0xFF131A24, 2);
                StudioTheme.label(graphics, font, row.label, innerX + 5, y + 2,
                        hovered || live ? StudioTheme.TEXT : StudioTheme.TEXT_DIM);
                // While live, the row's own value is shown until the first edit, then the buffer.
                // A caret is added during alternate 400 ms periods.
                String value = live
                        ? (textFresh ? row.valueGet.get() : textBuffer)
                        + (System.currentTimeMillis() / 400 % 2 == 0 ? "_" : "")
                        : row.valueGet.get();
                int room = innerW - font.m_92895_(row.label) - 16;
                StudioTheme.labelRight(graphics, font, StudioTheme.trim(font, value, Math.max(24, room)),
                        innerX + innerW - 5, y + 2,
                        live ? row.accent : StudioTheme.TEXT);
                // Underline while the row is being typed into.
                if (live) graphics.m_280509_(innerX, y + h - 2, innerX + innerW,
                        y + h - 1, row.accent);
            }
            case NOTE -> {
                StudioTheme.label(graphics, font, row.label, innerX + 5, y + 2, StudioTheme.TEXT_FAINT);
                // Notes may have no getter; they then show only their label.
                String value = row.valueGet == null ? "" : row.valueGet.get();
                StudioTheme.labelRight(graphics, font, StudioTheme.trim(font, value, innerW / 2),
                        innerX + innerW - 5, y + 2, StudioTheme.TEXT_DIM);
            }
        }
    }

    // ---- Input ----

    /** @return true if the click landed inside the column and was consumed. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks outside the column return false so other widgets can take them.
        if (mouseX < viewLeft || mouseX >= viewLeft + viewWidth
                || mouseY < viewTop || mouseY >= viewBottom) return false;
        for (Slot slot : slots) {
            int y = viewTop + slot.y() - scroll;
            if (mouseY < y || mouseY >= y + slot.h()) continue;
            // The first slot whose band contains the mouse y takes the click.
            return hit(slot.row(), mouseX, mouseY, y, button);
        }
        // Clicks inside the column but below the last row are still consumed.
        return true;
    }

    private boolean hit(StudioRow row, double mouseX, double mouseY, int y, int button) {
        // onGesture runs before the row acts, for every kind except headers, notes and dividers.
        if (onGesture != null && row.type != StudioRow.Type.HEADER
                && row.type != StudioRow.Type.NOTE && row.type != StudioRow.Type.DIVIDER) {
            onGesture.run();
        }
        int pad = 6 + row.indent * 9;
        int innerX = viewLeft + pad;
        int innerW = viewWidth - pad - 8;
        switch (row.type) {
            case HEADER -> {
                // The whole header is the collapse target; the secondary button on it
                // must win that race.
                if (row.secondary != null && !row.secondaryLabel.isEmpty()) {
                    // hit receives no font, so it fetches the client's font to measure the button
                    // the same way renderRow did.
                    Font font = Minecraft.m_91087_().f_91062_;
                    int tw = font.m_92895_(row.secondaryLabel);
                    int bx = viewLeft + viewWidth - tw - 12;
                    // Only x is checked, so the whole header height counts for the button.
                    if (mouseX >= bx - 4 && mouseX < bx + tw + 4) {
                        row.secondary.run();
                        return true;
                    }
                }
                // remove returns false when the key was absent, so this line toggles the key in or
                // out of the set.
                if (!collapsed.remove(row.key)) collapsed.add(row.key);
                StudioSfx.section();
            }
            case NUMBER -> {
                // This uses a lookup rather than field(), so a row that has never been rendered
                // has no field and the click is just swallowed.
                DragNumberField f = fields.get(row.key);
                if (f == null) return true;
                StudioSfx.row();
                // A different field is committed first. Clicking the already active field keeps it
                // and starts a new drag.
                cancelOther(f);
                active = f;
                activeRowKey = row.key;
                activeSink = row.numberSet;
                activeSource = row.numberGet;
                f.beginDrag(mouseX, row.numberGet.getAsDouble());
            }
            case COLOR -> {
                // The top 12 pixels toggle expansion instead of starting a drag.
                if (mouseY < y + ROW_H) {
                    if (!expanded.remove(row.key)) expanded.add(row.key);
                    return true;
                }
                // Picks the sub-row under the mouse. A click 30 pixels below the row top gives (30
                // - 12) / 11 = 1, which is green; the bottom padding at 46 gives 3, clamped to 2.
                int channel = Math.min(2, Math.max(0, (int) ((mouseY - y - ROW_H) / SUB_H)));
                DragNumberField f = fields.get(row.key + "#" + CHANNEL[channel]);
                if (f == null) return true;
                int argb = row.colorGet.getAsInt();
                int shift = 16 - channel * 8;
                cancelOther(f);
                active = f;
                activeRowKey = row.key;
                // The sink reads the colour again at commit time, so other channels changed
                // meanwhile are kept. For example, with shift 8, 0xFF112233 and v = 200.4, the
                // result is 0xFF11C833.
                activeSink = v -> {
                    int current = row.colorGet.getAsInt();
                    int clamped = (int) Math.round(Math.max(0, Math.min(255, v)));
                    row.colorSet.accept((current & ~(0xFF << shift)) | (clamped << shift));
                };
                // Returns only this channel's byte, 0..255, for the release call.
                activeSource = () -> (row.colorGet.getAsInt() >>> shift) & 0xFF;
                f.beginDrag(mouseX, (argb >>> shift) & 0xFF);
            }
            case TOGGLE -> {
                // The old state is read before the action runs, so the sound plays for the new
                // state. A missing getter counts as off.
                boolean was = row.flagGet != null && row.flagGet.getAsBoolean();
                if (row.action != null) row.action.run();
                StudioSfx.toggle(!was);
            }
            case CYCLE, SELECT, ACTION -> {
                if (row.action != null) row.action.run();
                StudioSfx.select();
            }
            case TEXT -> {
                // Any text edit already open, including one on this same row, is committed before
                // the new one starts.
                commitText();
                StudioSfx.row();
                textKey = row.key;
                textSink = row.textSet;
                // The buffer starts as the current value, and textFresh makes the first key
                // replace it.
                textBuffer = row.valueGet == null ? "" : row.valueGet.get();
                textFresh = true;
            }
            default -> { /* labels/dividers absorb the click */ }
        }
        return true;
    }

    private void cancelOther(DragNumberField keep) {
        // Reclicking the field that is already active does not commit it.
        if (active != null && active != keep) commitActive();
    }

    public void mouseDragged(double mouseX, double speedMultiplier) {
        if (active == null || activeSink == null) return;
        active.drag(mouseX, speedMultiplier);
        // The field can return a value mid-drag; it is forwarded at once so the row updates live.
        Double committed = active.takeCommittedValue();
        if (committed != null) activeSink.accept(committed);
    }

    public void mouseReleased() {
        if (active == null) return;
        // The field gets the row's live value, or 0 when there is no source.
        active.release(activeSource == null ? 0 : activeSource.getAsDouble());
    }

    /** @return true if the key was consumed by the row being edited. */
    public boolean keyPressed(int key) {
        if (textKey != null) {
            // Text mode consumes every key, including ones it does nothing with.
            if (key == GLFW.GLFW_KEY_ESCAPE) { cancelText(); return true; }
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                commitText();
                return true;
            }
            if (key == GLFW.GLFW_KEY_BACKSPACE) {
                // The first backspace clears the whole preloaded value instead of deleting one
                // character.
                if (textFresh) { textBuffer = ""; textFresh = false; }
                else if (!textBuffer.isEmpty()) textBuffer = textBuffer.substring(0, textBuffer.length() - 1);
                return true;
            }
            return true; // text fields own the keyboard while open
        }
        // Only a field in keyboard edit mode gets keys, so during a plain drag this returns false.
        if (active == null || !active.isEditing()) return false;
        boolean handled = active.keyPressed(key);
        Double committed = active.takeCommittedValue();
        if (committed != null && activeSink != null) activeSink.accept(committed);
        return handled;
    }

    public boolean charTyped(char character) {
        if (textKey != null) {
            // Control characters and DEL are ignored but still consumed.
            if (character >= 32 && character != 127) {
                // The first printable character replaces the preloaded value.
                if (textFresh) { textBuffer = ""; textFresh = false; }
                if (textBuffer.length() < 256) textBuffer += character;
            }
            return true;
        }
        if (active == null || !active.isEditing()) return false;
        return active.charTyped(character);
    }

    /** Scrolling is local to the column. */
    public void scroll(double amount) {
        // Uses the view from the last render. Each wheel unit moves 18 pixels, and a positive
        // amount scrolls up: amount 1 from scroll 50 gives 32.
        int view = viewBottom - viewTop;
        int maxScroll = Math.max(0, contentHeight - view);
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) (amount * 18)));
    }
}
