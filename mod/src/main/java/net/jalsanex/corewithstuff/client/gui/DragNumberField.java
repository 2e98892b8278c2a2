package net.jalsanex.corewithstuff.client.gui;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import org.lwjgl.glfw.GLFW;

/**
 * An editor control for one numeric value, with two ways to change it:
 * drag left/right to change the value continuously,
 * or a short click to type an exact number (Enter to apply, Escape to cancel).
 */
public final class DragNumberField {

    /** Horizontal travel needed before a press becomes a drag instead of a click. */
    private static final double DRAG_THRESHOLD = 3.0;

    private final String label;
    private final double min;
    private final double max;
    private final double sensitivity;
    private final int decimals;
    private final String suffix;

    // drag state
    private boolean dragging, dragMoved;
    private double dragStartX, dragStartValue;

    // typing state
    private boolean editing, editFresh;
    private String editBuffer = "";

    /** A finished value waiting to be taken, else null. */
    private Double pendingCommit;

    private boolean editRequested;

    public DragNumberField(String label, double min, double max, double sensitivity,
                           int decimals, String suffix) {
        this.label = label;
        this.min = min;
        this.max = max;
        this.sensitivity = sensitivity;
        this.decimals = decimals;
        this.suffix = suffix == null ? "" : suffix;
    }

    /** Whether the user is typing an exact number. */
    public boolean isEditing() {
        return editing;
    }

    /** Whether the field is dragging or typing. */
    public boolean isActive() {
        return dragging || editing;
    }

    /** Drop any in-progress drag/typing without committing. */
    public void cancel() {
        // Any pending value from an earlier drag or Enter is left in place.
        dragging = false;
        editing = false;
    }

    /** End any active edit, applying what was typed. */
    public void commit() {
        if (editing) commitText();
        dragging = false;
        editing = false;
    }

    /** How the value reads: fixed decimals, with the unit suffix. */
    private String format(double value) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value) + suffix;
    }

    /**
     * Drag sensitivity grows with the magnitude of the value, never dropping
     * below 1x.
     */
    private static double gain(double value) {
        return Math.max(1.0, Math.abs(value) / 100.0);
    }

    public void render(GuiGraphics graphics, Font font, int x, int y, int w, int rowH,
                       double value, boolean hovered,
                       int labelColor, int valueColor, int trackColor,
                       int trackFillColor, int accentColor) {
        graphics.m_280509_(x, y, x + w, y + rowH, trackColor);

        // Value bar - fraction within the field's own range; only drawn when
        // both bounds are finite.
        if (max > min && Double.isFinite(min) && Double.isFinite(max)) {
            double clamped = Math.max(min, Math.min(max, value));
            // E.g. min 0, max 200, value 50 gives 0.25, so a 100-wide field fills 25 pixels.
            double fraction = Math.max(0.0, Math.min(1.0, (clamped - min) / (max - min)));
            int fill = (int) (w * fraction);
            if (fill > 0) graphics.m_280509_(x, y, x + fill, y + rowH, trackFillColor);
        }
        if (isActive()) {
            graphics.m_280509_(x, y + rowH - 1, x + w, y + rowH, accentColor);
        } else if (hovered) {
            graphics.m_280509_(x, y + rowH - 1, x + w, y + rowH, 0xFF3A4654);
        }

        graphics.m_280056_(font, label, x + 5, y + (rowH - 8) / 2, labelColor, false);
        // The cursor blinks with a 400 ms on and 400 ms off period.
        String shown = editing
                ? editBuffer + ((System.currentTimeMillis() / 400L) % 2 == 0 ? "_" : "")
                : format(value);
        graphics.m_280056_(font, shown, x + w - 5 - font.m_92895_(shown),
                y + (rowH - 8) / 2, editing ? accentColor : valueColor, false);
    }

    public String displayText(double value) {
        if (!editing) return format(value);
        // Until the first key, the pre-filled value is shown formatted rather than as the trimmed
        // buffer.
        String body = editFresh ? format(value) : editBuffer;
        return body + ((System.currentTimeMillis() / 400L) % 2 == 0 ? "_" : "");
    }

    /** The click-vs-drag decision is per press: below the threshold it was a click. */
    public void beginDrag(double mouseX, double currentValue) {
        dragging = true;
        dragMoved = false;
        dragStartX = mouseX;
        dragStartValue = currentValue;
    }

    /** The mouse moved with the button held; {@code speedMultiplier} scales the drag speed. */
    public void drag(double mouseX, double speedMultiplier) {
        if (!dragging) return;
        double dx = mouseX - dragStartX;
        // Once the threshold is passed the press stays a drag even if the mouse comes back near
        // the start.
        if (Math.abs(dx) > DRAG_THRESHOLD) dragMoved = true;
        if (!dragMoved) return;

        // Speed is scaled by the value at press time, not the live value, so the step size stays
        // fixed through one drag; e.g. a drag started at 500 moves 5x as fast as one started at
        // 50.
        double speed = sensitivity * speedMultiplier * gain(dragStartValue);
        // Measured from the press point, not the last move, so repeated move events cannot build
        // up error; moving back to the start x gives back the start value.
        double next = dragStartValue + dx * speed;
        if (Double.isFinite(min)) next = Math.max(min, next);
        if (Double.isFinite(max)) next = Math.min(max, next);
        // Every drag move replaces the pending value; only the last one before it is taken counts.
        pendingCommit = next;
    }

    /**
     * The button came up. A press that never moved far enough was a click:
     * open the typing box instead of leaving the drag dangling.
     */
    public void release(double currentValue) {
        // A press that never passed the threshold opens typing, pre-filled with the current value.
        if (dragging && !dragMoved) {
            editing = true;
            editFresh = true;
            editBuffer = trimZeros(String.format(Locale.ROOT,
                    "%." + decimals + "f", currentValue));
        }
        dragging = false;
    }

    /** 1.5000 -> 1.5 */
    private static String trimZeros(String value) {
        // Only strings with a decimal point are trimmed, so "100" keeps its zeros.
        if (!value.contains(".")) return value;
        value = value.replaceAll("0+$", "");
        return value.endsWith(".") ? value.substring(0, value.length() - 1) : value;
    }

    /** Keyboard input while typing: accepts numbers/dot/minus only. */
    public boolean charTyped(char character) {
        if (!editing) return false;
        char normalized = character == ',' ? '.' : character;
        boolean valid = Character.isDigit(normalized) || normalized == '.' || normalized == '-';
        if (!valid) return true;
        // The first valid key replaces the pre-filled text rather than adding to it; an invalid
        // key leaves it in place.
        if (editFresh) {
            editBuffer = "";
            editFresh = false;
        }
        // A minus sign is only accepted as the first character.
        if (normalized == '-' && !editBuffer.isEmpty()) return true;
        // Only one decimal point is allowed; a comma counts as a point.
        if (normalized == '.' && editBuffer.contains(".")) return true;
        editBuffer = editBuffer + normalized;
        return true;
    }

    public boolean keyPressed(int keyCode) {
        if (!editing) return false;
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            // Backspace keeps the pre-filled text and edits it instead of clearing it.
            editFresh = false;
            if (!editBuffer.isEmpty()) editBuffer = editBuffer.substring(0, editBuffer.length() - 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            commitText();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            editing = false;
            return true;
        }
        // While typing, every key is reported as handled, so no other control receives it.
        return true;
    }

    private void commitText() {
        try {
            // An empty buffer or a lone "-" or "." fails to parse and commits nothing.
            double parsed = Double.parseDouble(editBuffer.replace(',', '.').trim());
            // Clamping only applies to finite bounds, so an infinite min or max leaves that side
            // open.
            if (Double.isFinite(min)) parsed = Math.max(min, parsed);
            if (Double.isFinite(max)) parsed = Math.min(max, parsed);
            pendingCommit = parsed;
        } catch (NumberFormatException ignored) {
            // Bad input: commit nothing, the value stays as it was.
        }
        // Typing closes whether or not the text parsed.
        editing = false;
    }

    /** Returns the pending value once, then clears it. */
    public Double takeCommittedValue() {
        // Returns null when nothing is pending, including after a parse failure.
        Double value = pendingCommit;
        pendingCommit = null;
        return value;
    }
}
