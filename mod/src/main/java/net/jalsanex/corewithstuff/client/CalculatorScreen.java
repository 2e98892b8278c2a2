/*
 * Implements a phone-style calculator with four tabs: an expression calculator, an item storage
 * converter, a tick and time converter, and a tape of committed results. All user state lives in
 * static fields, so inputs, the last answer and the tape carry over when the screen is closed and
 * a new instance is opened. Every render clears the hits list, and each drawing helper adds a
 * rectangle paired with an action for what it draws; clicks search that list newest first, so
 * input always acts on the last frame drawn. The nested Expr parser evaluates expressions for both
 * the live preview and commit. Results pass through format and group before they are shown or
 * stored.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public class CalculatorScreen extends QuiziaScaledScreen implements PhoneAppScreen {
    /**
     * Tab indices double as positions in TAB_LABELS and as the values cycled modulo
     * TAB_LABELS.length by key code 258, so any new tab needs a label in the matching slot.
     */
    private static final int TAB_CALC = 0;
    private static final int TAB_STACK = 1;
    private static final int TAB_TIME = 2;
    private static final int TAB_TAPE = 3;
    private static final String[] TAB_LABELS = {"CALC", "STACK", "TIME", "TAPE"};
    /**
     * Order matters: toItems reads the selected index as 0 items, 1 stacks, 2 shulker boxes and 3
     * double chests.
     */
    private static final String[] STACK_UNITS = {"ITEMS", "STACKS", "SHULKER", "D.CHEST"};
    private static final int SLOTS_SHULKER = 27;
    private static final int SLOTS_DOUBLE_CHEST = 54;
    /**
     * stackSizeIndex indexes this array, and the footer shows the chosen value.
     */
    private static final int[] STACK_SIZES = {64, 16, 1};
    /**
     * Indices match the cases in toTicks, from 0 for raw ticks through 5 for in-game days.
     */
    private static final String[] TIME_UNITS = {"TICK", "SEC", "MIN", "HOUR", "DAY", "MC DAY"};
    private static final long TICKS_PER_SECOND = 20L;
    /**
     * Each constant is the previous one times its factor: 20 × 60 = 1200, 1200 × 60 = 72000, and
     * 72000 × 24 = 1728000.
     */
    private static final long TICKS_PER_MINUTE = 1200L;
    private static final long TICKS_PER_HOUR = 72000L;
    private static final long TICKS_PER_DAY = 1728000L;
    /**
     * One in-game day, which is also the modulus for the clock shown beside the MC days row.
     */
    private static final long TICKS_PER_MC_DAY = 24000L;
    /**
     * Static, so the open tab and every input below are shared by all instances and persist
     * between openings.
     */
    private static int activeTab = TAB_CALC;
    private static String expression = "";
    /**
     * The last committed result in its formatted, comma-grouped form; ANS and tape reuse strip the
     * grouping before appending it.
     */
    private static String answer = "0";
    /**
     * Each entry is {pretty expression, formatted answer}, newest first, capped at 40 entries by
     * commit.
     */
    private static final List<String[]> tape = new ArrayList<>();
    /**
     * Converter inputs are raw text that is parsed again on every frame; parse maps empty or
     * unparsable text to 0.
     */
    private static String stackInput = "1728";
    private static int stackUnit = 0;
    private static int stackSizeIndex = 0;
    private static String timeInput = "24000";
    private static int timeUnit = 0;
    /**
     * Index of the first tape row shown, clamped to the list size on every tape render.
     */
    private static int tapeScroll;
    private final Screen parentScreen;
    /**
     * Clickable regions for the current frame. The list is cleared at the start of each render and
     * refilled by the drawing methods.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * parentScreen is kept only so that the key code 256 branch can hand it back.
     */
    public CalculatorScreen(Screen parentScreen) {
        super(Component.m_237113_("Calculator"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void renderQuizia(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Clearing before drawing stops regions from the previous frame, possibly from another
        // tab, from staying clickable.
        this.hits.clear();
        // Centers a fixed 180 × 320 panel; every layout offset below is relative to this px/py
        // origin.
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        PhoneVisualTheme.renderScreenBase(graphics, px, py, PhoneVisualTheme.isSmartPhone() ? -737472230 : -451797994);
        PhoneVisualTheme.renderTopBar(graphics, this.f_96547_, px, py, "CALCULATOR", this.subtitle());
        this.renderTabs(graphics, px, py, mouseX, mouseY);
        switch (activeTab) {
            case TAB_STACK: {
                this.renderStackTab(graphics, px, py, mouseX, mouseY);
                break;
            }
            case TAB_TIME: {
                this.renderTimeTab(graphics, px, py, mouseX, mouseY);
                break;
            }
            case TAB_TAPE: {
                this.renderTapeTab(graphics, px, py, mouseX, mouseY);
                break;
            }
            default: {
                this.renderCalcTab(graphics, px, py, mouseX, mouseY);
            }
        }
        PhoneVisualTheme.renderSoftKeyHints(graphics, this.f_96547_, px, py, "ESC Back", this.footer());
        super.renderQuizia(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * On the tape tab, the subtitle shows the current entry count, which commit keeps at 40 or
     * fewer.
     */
    private String subtitle() {
        return switch (activeTab) {
            case TAB_STACK -> "STORAGE MATH";
            case TAB_TIME -> "TICK CONVERTER";
            case TAB_TAPE -> tape.size() + " SAVED";
            default -> "EXPRESSION";
        };
    }

    private String footer() {
        return switch (activeTab) {
            case TAB_STACK -> STACK_SIZES[stackSizeIndex] + " per stack";
            case TAB_TIME -> "20 ticks = 1s";
            case TAB_TAPE -> "Tap to reuse";
            // Only the first 12 characters of the answer are shown; trim cuts them without any
            // ellipsis.
            default -> "ANS " + trim(answer, 12);
        };
    }

    /**
     * Splits 168 pixels into four 42-pixel cells, and the last cell takes any remainder so the row
     * ends exactly at left + 168. These hits are added before the tab body's, so the reverse
     * search in quiziaMouseClicked checks them last.
     */
    private void renderTabs(GuiGraphics graphics, int px, int py, int mouseX, int mouseY) {
        int left = px + 6;
        int top = py + 46;
        int width = 168;
        int cell = width / TAB_LABELS.length;
        for (int i = 0; i < TAB_LABELS.length; ++i) {
            int x = left + i * cell;
            int w = i == TAB_LABELS.length - 1 ? left + width - x : cell;
            boolean active = activeTab == i;
            boolean hovered = CalculatorScreen.inside(mouseX, mouseY, x, top, x + w, top + 14);
            // ANDing with 0x55FFFFFF keeps the accent's color bits but caps its alpha byte at
            // 0x55, giving a translucent fill under the full-accent border.
            int fill = active ? PhoneVisualTheme.themeAccent() & 0x55FFFFFF : (hovered ? 1429224522 : 857745458);
            PhoneVisualTheme.renderPanel(graphics, x, top, x + w, top + 14, fill, active ? PhoneVisualTheme.themeAccent() : 1147170944);
            PhoneVisualTheme.drawCenteredFit(graphics, this.f_96547_, TAB_LABELS[i], x + w / 2, top + 4, w - 4, active ? -1 : -6311740);
            // Lambdas can capture only effectively final locals, so the loop index is copied
            // first.
            int tab = i;
            this.hits.add(new Hit(x, top, x + w, top + 14, () -> activeTab = tab));
        }
    }

    /**
     * Draws the expression display, a live result preview evaluated every frame, and a 6 × 4
     * keypad whose keys route to pressCalcKey.
     */
    private void renderCalcTab(GuiGraphics graphics, int px, int py, int mouseX, int mouseY) {
        int right;
        int left = px + 6;
        PhoneVisualTheme.renderPanel(graphics, left, py + 64, right = px + 174, py + 106, 1712330784, 1147170944);
        String shown = CalculatorScreen.pretty(expression);
        String display = shown.isEmpty() ? "0" : shown;
        int textWidth = this.f_96547_.m_92895_(display);
        // Right-aligns the text but never starts left of left + 5; a long expression then starts
        // at the left edge and drawFit limits its width.
        int textX = Math.max(left + 5, right - 6 - textWidth);
        PhoneVisualTheme.drawFit(graphics, this.f_96547_, display, textX, py + 70, right - left - 10, -6311740);
        Double live = Expr.eval(expression);
        // The preview shows the last answer while nothing is typed, the live value while the
        // expression parses, and nothing for an invalid expression, which also switches the color.
        String preview = expression.isEmpty() ? answer : (live == null ? "" : CalculatorScreen.format(live));
        int previewColor = live == null && !expression.isEmpty() ? -2065798 : -1;
        if (!preview.isEmpty()) {
            float scale = 1.6f;
            int previewWidth = (int)((float)this.f_96547_.m_92895_(preview) * scale);
            int previewX = Math.max(left + 5, right - 6 - previewWidth);
            PhoneVisualTheme.drawScaledFit(graphics, this.f_96547_, preview, previewX, py + 84, right - left - 10, previewColor, scale);
        }
        String[][] keys = new String[][]{{"C", "DEL", "(", ")"}, {"7", "8", "9", "/"}, {"4", "5", "6", "*"}, {"1", "2", "3", "-"}, {"+/-", "0", ".", "+"}, {"%", "^", "ANS", "="}};
        int rows = keys.length;
        int gap = 3;
        int cellHeight = 29;
        // Bottom-aligns the keypad: 6 rows of 29 plus 5 gaps of 3 take 189 pixels, so the pad
        // spans py + 111 to py + 300.
        int padTop = py + 300 - (rows * cellHeight + (rows - 1) * gap);
        // (168 - 9) / 4 = 39 pixels per key after integer division.
        int cellWidth = (168 - 3 * gap) / 4;
        for (int row = 0; row < rows; ++row) {
            for (int column = 0; column < 4; ++column) {
                String key = keys[row][column];
                int x = left + column * (cellWidth + gap);
                int y = padTop + row * (cellHeight + gap);
                boolean accent = key.equals("=");
                boolean operator = "+-*/^%()".contains(key) || key.equals("DEL") || key.equals("C") || key.equals("ANS") || key.equals("+/-");
                // pretty swaps in the × and ÷ glyphs on the label only; the key passed to
                // pressCalcKey stays ASCII so Expr can parse it.
                this.drawKey(graphics, x, y, cellWidth, cellHeight, CalculatorScreen.pretty(key), mouseX, mouseY, accent, operator);
                this.hits.add(new Hit(x, y, x + cellWidth, y + cellHeight, () -> this.pressCalcKey(key)));
            }
        }
    }

    /**
     * Keys the switch does not handle (digits, operators, parentheses, '.') are appended verbatim.
     * Nothing is validated here; Expr.eval decides validity at preview and commit time.
     */
    private void pressCalcKey(String key) {
        this.click();
        switch (key) {
            case "C": {
                expression = "";
                return;
            }
            case "DEL": {
                if (expression.isEmpty()) return;
                expression = expression.substring(0, expression.length() - 1);
                return;
            }
            case "ANS": {
                CalculatorScreen calculatorScreen = this;
                // Appends the previous answer without commas, because Expr does not accept ',';
                // for example, "1,234.5" is appended as "1234.5".
                calculatorScreen.expression = calculatorScreen.expression + CalculatorScreen.stripGrouping(answer);
                return;
            }
            case "=": {
                this.commit();
                return;
            }
            case "+/-": {
                this.negate();
                return;
            }
        }
        CalculatorScreen calculatorScreen = this;
        calculatorScreen.expression = calculatorScreen.expression + key;
    }

    /**
     * Toggles the sign of the trailing number. An empty expression becomes just "-", and "3*-5"
     * becomes "3*5" because that minus follows an operator.
     */
    private void negate() {
        if (expression.isEmpty()) {
            expression = "-";
            return;
        }
        // Walks back over the trailing run of digits and dots to find where the last number
        // starts.
        int start = expression.length();
        while (start > 0) {
            char c = expression.charAt(start - 1);
            if (!Character.isDigit(c) && c != '.') break;
            --start;
        }
        // A unary minus already precedes the trailing number: remove it instead of adding another.
        if (start > 0 && expression.charAt(start - 1) == '-' && (start == 1 || "+-*/^%(".indexOf(expression.charAt(start - 2)) >= 0)) {
            expression = expression.substring(0, start - 1) + expression.substring(start);
            return;
        }
        // Otherwise a minus is inserted before the trailing number. After a binary minus this
        // gives a double sign, so "3-5" becomes "3--5", which evaluates to 8. With no trailing
        // number, "3+" becomes "3+-".
        expression = expression.substring(0, start) + '-' + expression.substring(start);
    }

    /**
     * Does nothing when eval rejects the expression, which leaves the typed text in place for
     * correction. On success it stores the answer, pushes the entry to the front of the tape,
     * drops entries past 40 and clears the input.
     */
    private void commit() {
        Double value = Expr.eval(expression);
        if (value == null) {
            return;
        }
        answer = CalculatorScreen.format(value);
        if (!expression.isBlank()) {
            tape.add(0, new String[]{CalculatorScreen.pretty(expression), answer});
            while (tape.size() > 40) {
                tape.remove(tape.size() - 1);
            }
        }
        expression = "";
    }

    /**
     * Recomputes all storage figures from the raw input on each frame. With the defaults of 1728
     * items at 64 per stack: Stacks "27 + 0", Shulker "1 + 0st 0", Double chest "0 + 27st 0",
     * chest of shulkers 1728 / 46656 = "0.037037", and last box "100%".
     */
    private void renderStackTab(GuiGraphics graphics, int px, int py, int mouseX, int mouseY) {
        int left = px + 6;
        int right = px + 174;
        double entered = CalculatorScreen.parse(stackInput);
        int size = STACK_SIZES[stackSizeIndex];
        long items = CalculatorScreen.toItems(entered, stackUnit, size);
        this.renderValueField(graphics, left, right, py + 64, stackInput, STACK_UNITS[stackUnit]);
        // renderChips invokes this after its click sound, and the changed static index takes
        // effect on the next frame.
        this.renderChips(graphics, left, right, py + 88, STACK_UNITS, stackUnit, mouseX, mouseY, index -> stackUnit = index);
        String[] sizeLabels = new String[STACK_SIZES.length];
        for (int i = 0; i < STACK_SIZES.length; ++i) {
            sizeLabels[i] = STACK_SIZES[i] + "x";
        }
        this.renderChips(graphics, left, right, py + 104, sizeLabels, stackSizeIndex, mouseX, mouseY, index -> stackSizeIndex = index);
        // Long multiplication keeps the capacities exact, and toItems caps items at 9e15, so the
        // quotients and remainders below stay within long range.
        long perShulker = SLOTS_SHULKER * (long)size;
        long perDouble = SLOTS_DOUBLE_CHEST * (long)size;
        long perChestOfShulkers = perShulker * 27L;
        // Each "A + Bst C" value lists whole containers, then full stacks of the leftover, then
        // loose items; for example, 100 items at 64 gives Shulker "0 + 1st 36".
        String[][] rows = new String[][]{{"Items", CalculatorScreen.group(items)}, {"Stacks", CalculatorScreen.group(items / (long)size) + " + " + items % (long)size}, {"Shulker / chest", CalculatorScreen.group(items / perShulker) + " + " + CalculatorScreen.group(items % perShulker / (long)size) + "st " + items % (long)size}, {"Double chest", CalculatorScreen.group(items / perDouble) + " + " + CalculatorScreen.group(items % perDouble / (long)size) + "st " + items % (long)size}, {"Chest of shulkers", CalculatorScreen.format((double)items / (double)perChestOfShulkers)}, {"Last box filled", CalculatorScreen.percent(items, perShulker)}};
        // Six rows of 13 plus 4 padding end at py + 204, just above the number pad at py + 207.
        this.renderRows(graphics, left, right, py + 122, rows, 13);
        // The stack tab's + and - keys go through stepValue, which clamps at zero.
        this.renderNumberPad(graphics, left, py, mouseX, mouseY, stackInput, value -> stackInput = value, () -> this.stepValue(true), () -> this.stepValue(false));
    }

    /**
     * Adds or subtracts one from the parsed input and writes the result back through format, so
     * the text gains grouping (1728 + 1 becomes "1,729"). parse strips the commas again on the
     * next read.
     */
    private void stepValue(boolean up) {
        double value = CalculatorScreen.parse(stackInput) + (up ? 1.0 : -1.0);
        if (value < 0.0) {
            value = 0.0;
        }
        stackInput = CalculatorScreen.format(value);
    }

    /**
     * Converts the input to ticks once, then derives every row from that count. With the default
     * 24000 ticks: real time "20m 0s", seconds "1,200", MC days "1" and clock "06:00".
     */
    private void renderTimeTab(GuiGraphics graphics, int px, int py, int mouseX, int mouseY) {
        int left = px + 6;
        int right = px + 174;
        double entered = CalculatorScreen.parse(timeInput);
        double ticks = CalculatorScreen.toTicks(entered, timeUnit);
        this.renderValueField(graphics, left, right, py + 64, timeInput, TIME_UNITS[timeUnit]);
        this.renderChips(graphics, left, right, py + 88, TIME_UNITS, timeUnit, mouseX, mouseY, index -> timeUnit = index);
        // Fractional and negative counts are floored to a whole, non-negative tick for the tick
        // row and the clock; the other rows use the unfloored value.
        long whole = (long)Math.max(0.0, Math.floor(ticks));
        // Day time 0 corresponds to 06:00 on the in-game clock.
        long mcTime = (whole % TICKS_PER_MC_DAY + TICKS_PER_MC_DAY) % TICKS_PER_MC_DAY;
        // Each 1000 ticks is one clock hour, offset by six; for example, 18000 ticks gives (18 +
        // 6) % 24 = 0, shown as 00:00.
        long clockHour = (mcTime / 1000L + 6L) % 24L;
        // The remainder within the hour scales to minutes: 500 ticks gives 500 × 60 / 1000 = 30.
        long clockMinute = mcTime % 1000L * 60L / 1000L;
        // 6.30720000E8 equals 365 × TICKS_PER_DAY, so "Real years" counts 365-day years.
        String[][] rows = new String[][]{{"Ticks", CalculatorScreen.group(whole)}, {"Real time", CalculatorScreen.duration(ticks)}, {"Seconds", CalculatorScreen.format(ticks / TICKS_PER_SECOND)}, {"Minutes", CalculatorScreen.format(ticks / TICKS_PER_MINUTE)}, {"Hours", CalculatorScreen.format(ticks / TICKS_PER_HOUR)}, {"Real days", CalculatorScreen.format(ticks / TICKS_PER_DAY)}, {"Real years", CalculatorScreen.format(ticks / 6.30720000E8)}, {"MC days", CalculatorScreen.format(ticks / TICKS_PER_MC_DAY) + "  (" + String.format(Locale.ROOT, "%02d:%02d", clockHour, clockMinute) + ")"}};
        // Eight rows of 12 plus 4 padding end at py + 204, above the pad.
        this.renderRows(graphics, left, right, py + 104, rows, 12);
        // Steps inline rather than through stepValue, which edits only stackInput; the down step
        // clamps at zero the same way.
        this.renderNumberPad(graphics, left, py, mouseX, mouseY, timeInput, value -> timeInput = value, () -> {
            timeInput = CalculatorScreen.format(CalculatorScreen.parse(timeInput) + 1.0);
        }, () -> {
            timeInput = CalculatorScreen.format(Math.max(0.0, CalculatorScreen.parse(timeInput) - 1.0));
        });
    }

    private void renderTapeTab(GuiGraphics graphics, int px, int py, int mouseX, int mouseY) {
        int left = px + 6;
        int right = px + 174;
        int top = py + 64;
        int bottom = py + 278;
        PhoneVisualTheme.renderPanel(graphics, left, top, right, bottom, 1427118112, 1147170944);
        if (tape.isEmpty()) {
            PhoneVisualTheme.drawCenteredFit(graphics, this.f_96547_, "Nothing saved yet", (left + right) / 2, top + 20, right - left - 12, -8615012);
        }
        int rowHeight = 22;
        // (214 - 6) / 22 = 9 rows fit. tapeScroll is clamped here to at most size - 9, which also
        // corrects the scroll wheel's unbounded increments.
        int visible = (bottom - top - 6) / rowHeight;
        tapeScroll = Math.max(0, Math.min(tapeScroll, Math.max(0, tape.size() - visible)));
        for (int i = 0; i < visible && i + tapeScroll < tape.size(); ++i) {
            String[] entry = tape.get(i + tapeScroll);
            int y = top + 4 + i * rowHeight;
            boolean hovered = CalculatorScreen.inside(mouseX, mouseY, left + 3, y, right - 3, y + rowHeight - 2);
            PhoneVisualTheme.renderPanel(graphics, left + 3, y, right - 3, y + rowHeight - 2, hovered ? 1714965086 : 857877558, 861958272);
            PhoneVisualTheme.drawFit(graphics, this.f_96547_, entry[0], left + 7, y + 3, right - left - 14, -7364428);
            String value = entry[1];
            int valueX = Math.max(left + 7, right - 7 - this.f_96547_.m_92895_(value));
            PhoneVisualTheme.drawFit(graphics, this.f_96547_, value, valueX, y + 12, right - left - 14, -1);
            // Only the answer is reused: tapping a row replaces the expression with the ungrouped
            // answer and switches to the calc tab.
            String source = entry[1];
            this.hits.add(new Hit(left + 3, y, right - 3, y + rowHeight - 2, () -> {
                this.click();
                expression = CalculatorScreen.stripGrouping(source);
                activeTab = TAB_CALC;
            }));
        }
        // The buttons sit below the list panel, which ends at py + 278.
        int buttonTop = py + 282;
        this.drawKey(graphics, left, buttonTop, 82, 18, "CLEAR", mouseX, mouseY, false, true);
        this.hits.add(new Hit(left, buttonTop, left + 82, buttonTop + 18, () -> {
            this.click();
            // Resetting the scroll together with the list keeps the next entries at the top.
            tape.clear();
            tapeScroll = 0;
        }));
        this.drawKey(graphics, right - 82, buttonTop, 82, 18, "TO CALC", mouseX, mouseY, true, false);
        this.hits.add(new Hit(right - 82, buttonTop, right, buttonTop + 18, () -> {
            this.click();
            activeTab = TAB_CALC;
        }));
    }

    /**
     * The unit label sits on the left. The value is right-aligned but never starts left of left +
     * 60, so it stays clear of the label's 60-pixel slot; an empty input displays as 0.
     */
    private void renderValueField(GuiGraphics graphics, int left, int right, int top, String value, String unit) {
        PhoneVisualTheme.renderPanel(graphics, left, top, right, top + 22, 1712330784, 1147170944);
        PhoneVisualTheme.drawFit(graphics, this.f_96547_, unit, left + 6, top + 7, 60, -8615012);
        String shown = value.isEmpty() ? "0" : value;
        int valueX = Math.max(left + 60, right - 6 - this.f_96547_.m_92895_(shown));
        PhoneVisualTheme.drawFit(graphics, this.f_96547_, shown, valueX, top + 7, right - left - 66, -1);
    }

    /**
     * Divides the row into equal cells with 2-pixel gaps, and the last chip stretches to right to
     * absorb integer-division leftovers. For four labels, (168 - 6) / 4 = 40, so the last chip
     * starts at left + 126 and is 42 wide.
     */
    private void renderChips(GuiGraphics graphics, int left, int right, int top, String[] labels, int selected, int mouseX, int mouseY, IndexAction action) {
        int total = right - left;
        int gap = 2;
        int cell = (total - gap * (labels.length - 1)) / labels.length;
        for (int i = 0; i < labels.length; ++i) {
            int x = left + i * (cell + gap);
            int w = i == labels.length - 1 ? right - x : cell;
            boolean active = selected == i;
            boolean hovered = CalculatorScreen.inside(mouseX, mouseY, x, top, x + w, top + 13);
            PhoneVisualTheme.renderPanel(graphics, x, top, x + w, top + 13, active ? PhoneVisualTheme.themeAccent() & 0x66FFFFFF : (hovered ? 1429224522 : 857745458), active ? PhoneVisualTheme.themeAccent() : 861958272);
            PhoneVisualTheme.drawCenteredFit(graphics, this.f_96547_, labels[i], x + w / 2, top + 3, w - 2, active ? -1 : -6838084);
            int index = i;
            this.hits.add(new Hit(x, top, x + w, top + 13, () -> {
                this.click();
                action.accept(index);
            }));
        }
    }

    /**
     * Draws a label/value table with a stripe on every odd row. Labels get 78 pixels, and values
     * are right-aligned but kept at or right of left + 84.
     */
    private void renderRows(GuiGraphics graphics, int left, int right, int top, String[][] rows, int rowHeight) {
        PhoneVisualTheme.renderPanel(graphics, left, top, right, top + rows.length * rowHeight + 4, 1141905440, 861958272);
        for (int i = 0; i < rows.length; ++i) {
            int y = top + 3 + i * rowHeight;
            if ((i & 1) == 1) {
                graphics.m_280509_(left + 1, y - 2, right - 1, y + rowHeight - 2, 419430399);
            }
            PhoneVisualTheme.drawFit(graphics, this.f_96547_, rows[i][0], left + 5, y, 78, -8087894);
            String value = rows[i][1];
            int valueX = Math.max(left + 84, right - 5 - this.f_96547_.m_92895_(value));
            PhoneVisualTheme.drawScaledFit(graphics, this.f_96547_, value, valueX, y, right - left - 90, -1, 1.0f);
        }
    }

    /**
     * current is the input as of this frame, and each key's lambda builds the new text from that
     * snapshot before handing it to setter; this stays correct because hits are rebuilt every
     * frame. The + and - keys run the step callbacks rather than typing a sign.
     */
    private void renderNumberPad(GuiGraphics graphics, int left, int py, int mouseX, int mouseY, String current, TextAction setter, Runnable stepUp, Runnable stepDown) {
        String[][] keys = new String[][]{{"7", "8", "9", "DEL"}, {"4", "5", "6", "C"}, {"1", "2", "3", "+"}, {"0", "00", ".", "-"}};
        int gap = 3;
        int cellHeight = 21;
        int cellWidth = (168 - 3 * gap) / 4;
        // 4 rows of 21 plus 3 gaps of 3 take 93 pixels, so the pad spans py + 207 to py + 300.
        int top = py + 300 - (4 * cellHeight + 3 * gap);
        for (int row = 0; row < 4; ++row) {
            for (int column = 0; column < 4; ++column) {
                String key = keys[row][column];
                int x = left + column * (cellWidth + gap);
                int y = top + row * (cellHeight + gap);
                boolean control = column == 3;
                this.drawKey(graphics, x, y, cellWidth, cellHeight, key, mouseX, mouseY, false, control);
                this.hits.add(new Hit(x, y, x + cellWidth, y + cellHeight, () -> {
                    this.click();
                    switch (key) {
                        case "DEL": {
                            setter.accept(current.isEmpty() ? "" : current.substring(0, current.length() - 1));
                            return;
                        }
                        case "C": {
                            setter.accept("");
                            return;
                        }
                        case "+": {
                            stepUp.run();
                            return;
                        }
                        case "-": {
                            stepDown.run();
                            return;
                        }
                    }
                    // Digit, "00" and "." keys append only while the text is shorter than 15
                    // characters.
                    if (current.length() >= 15) return;
                    setter.accept(current + key);
                }));
            }
        }
    }

    /**
     * Uses one of three styles: accent keys tint the theme color with an alpha that changes on
     * hover, while control keys and plain keys swap between fixed colors.
     */
    private void drawKey(GuiGraphics graphics, int x, int y, int keyWidth, int keyHeight, String label, int mouseX, int mouseY, boolean accent, boolean control) {
        boolean hovered = CalculatorScreen.inside(mouseX, mouseY, x, y, x + keyWidth, y + keyHeight);
        int fill;
        int border;
        if (accent) {
            // Masking with 0xFFFFFF drops the accent's alpha byte, so the OR supplies a new one.
            fill = PhoneVisualTheme.themeAccent() & 0xFFFFFF | (hovered ? -872415232 : -1728053248);
            border = PhoneVisualTheme.themeAccent();
        } else if (control) {
            fill = hovered ? -583383207 : -1155322824;
            border = 1433437336;
        } else {
            fill = hovered ? -584370877 : -1441127892;
            border = 1147170944;
        }
        PhoneVisualTheme.renderPanel(graphics, x, y, x + keyWidth, y + keyHeight, fill, border);
        PhoneVisualTheme.drawCenteredFit(graphics, this.f_96547_, label, x + keyWidth / 2, y + (keyHeight - 8) / 2, keyWidth - 4, -1);
    }

    @Override
    protected boolean quiziaMouseClicked(double mouseX, double mouseY, int button) {
        // Searches from the newest hit backwards, so a later region wins where regions overlap.
        // Only the first match runs and the click is consumed; clicks outside every region go to
        // the superclass.
        for (int i = this.hits.size() - 1; i >= 0; --i) {
            Hit hit = this.hits.get(i);
            if (!hit.contains(mouseX, mouseY)) continue;
            hit.action.run();
            return true;
        }
        return super.quiziaMouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected boolean quiziaMouseScrolled(double mouseX, double mouseY, double delta) {
        if (activeTab == TAB_TAPE) {
            // A positive wheel delta moves toward index 0, where the newest entries are. Only the
            // lower bound is applied here; renderTapeTab caps the upper bound on the next frame.
            tapeScroll = Math.max(0, tapeScroll - (int)Math.signum(delta));
            return true;
        }
        return super.quiziaMouseScrolled(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // On the calc tab, digits and operator characters are appended with no length limit. On
        // the stack and time tabs, digits and '.' are appended up to 15 characters, and the
        // character counts as handled even when the limit blocks it; the tape tab passes
        // everything on.
        if (activeTab == TAB_CALC) {
            if (Character.isDigit(codePoint) || "+-*/^%().".indexOf(codePoint) >= 0) {
                CalculatorScreen calculatorScreen = this;
                calculatorScreen.expression = calculatorScreen.expression + codePoint;
                return true;
            }
        } else if ((activeTab == TAB_STACK || activeTab == TAB_TIME) && (Character.isDigit(codePoint) || codePoint == '.')) {
            if (activeTab == TAB_STACK && stackInput.length() < 15) {
                CalculatorScreen calculatorScreen = this;
                calculatorScreen.stackInput = calculatorScreen.stackInput + codePoint;
            }
            if (activeTab == TAB_TIME && timeInput.length() < 15) {
                CalculatorScreen calculatorScreen = this;
                calculatorScreen.timeInput = calculatorScreen.timeInput + codePoint;
            }
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is always consumed, and parentScreen is handed over only when the f_96541_
        // field is set.
        if (keyCode == 256) {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(this.parentScreen);
            }
            return true;
        }
        // Key code 259 removes the last character of the current tab's input; an empty input or
        // the tape tab still consumes it, with no effect.
        if (keyCode == 259) {
            switch (activeTab) {
                case TAB_CALC: {
                    if (expression.isEmpty()) return true;
                    expression = expression.substring(0, expression.length() - 1);
                    return true;
                }
                case TAB_STACK: {
                    if (stackInput.isEmpty()) return true;
                    stackInput = stackInput.substring(0, stackInput.length() - 1);
                    return true;
                }
                case TAB_TIME: {
                    if (timeInput.isEmpty()) return true;
                    timeInput = timeInput.substring(0, timeInput.length() - 1);
                    return true;
                }
                default: {
                    return true;
                }
            }
        }
        // Codes 257 and 335 commit only on the calc tab; on other tabs they fall through to the
        // superclass.
        if ((keyCode == 257 || keyCode == 335) && activeTab == TAB_CALC) {
            this.commit();
            return true;
        }
        // Cycles tabs 0 → 1 → 2 → 3 → 0 by wrapping modulo the label count.
        if (keyCode == 258) {
            activeTab = (activeTab + 1) % TAB_LABELS.length;
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_7043_() {
        return false;
    }

    /**
     * Every hit action calls this first, and the sound is skipped when the client field is null.
     */
    private void click() {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
        }
    }

    /**
     * Half-open test: left and top are inclusive, right and bottom exclusive, so adjacent
     * rectangles never both claim a point. Hit.contains uses the same rule.
     */
    private static boolean inside(double x, double y, int left, int top, int right, int bottom) {
        return x >= (double)left && x < (double)right && y >= (double)top && y < (double)bottom;
    }

    /**
     * Converts the amount in the selected unit to an item count at the chosen stack size, clamps
     * it to [0, 9e15] and rounds. For example, 2.5 stacks at 16 gives 40 items, and 1 shulker at
     * 64 gives 1728.
     */
    private static long toItems(double value, int unit, int stackSize) {
        double items = switch (unit) {
            case 1 -> value * (double)stackSize;
            case 2 -> value * SLOTS_SHULKER * (double)stackSize;
            case 3 -> value * SLOTS_DOUBLE_CHEST * (double)stackSize;
            default -> value;
        };
        if (items < 0.0) {
            items = 0.0;
        }
        if (items > 9.0E15) {
            items = 9.0E15;
        }
        return Math.round(items);
    }

    /**
     * Index 0, and any index without a case, passes the value through as ticks; for example, 1.5
     * minutes gives 1800 ticks.
     */
    private static double toTicks(double value, int unit) {
        return switch (unit) {
            case 1 -> value * TICKS_PER_SECOND;
            case 2 -> value * TICKS_PER_MINUTE;
            case 3 -> value * TICKS_PER_HOUR;
            case 4 -> value * TICKS_PER_DAY;
            case 5 -> value * TICKS_PER_MC_DAY;
            default -> value;
        };
    }

    /**
     * Fill level of the last, partly filled container. A non-zero exact multiple reports "100%"
     * instead of 0, and zero items report "0.0%". For example, 100 items in a 1728-item box gives
     * 100 × 100 / 1728 ≈ 5.787, shown as "5.8%".
     */
    private static String percent(long items, long capacity) {
        if (capacity <= 0L) {
            return "0%";
        }
        long inLast = items % capacity;
        if (items > 0L && inLast == 0L) {
            return "100%";
        }
        return String.format(Locale.ROOT, "%.1f%%", inLast * 100.0 / (double)capacity);
    }

    /**
     * Floors to whole seconds and splits them into days, hours, minutes and seconds. Leading zero
     * units are dropped but inner zeros are kept, so 3601 s gives "1h 0m 1s", 59 s gives "59s",
     * and negative ticks give "0s".
     */
    private static String duration(double ticks) {
        long total = (long)Math.max(0.0, Math.floor(ticks / TICKS_PER_SECOND));
        long days = total / 86400L;
        long hours = total % 86400L / 3600L;
        long minutes = total % 3600L / 60L;
        long seconds = total % 60L;
        StringBuilder builder = new StringBuilder();
        if (days > 0L) {
            builder.append(CalculatorScreen.group(days)).append("d ");
        }
        if (days > 0L || hours > 0L) {
            builder.append(hours).append("h ");
        }
        if (days > 0L || hours > 0L || minutes > 0L) {
            builder.append(minutes).append("m ");
        }
        builder.append(seconds).append('s');
        return builder.toString();
    }

    /**
     * Null, blank or unparsable text yields 0, so a half-typed "." renders as zero. Commas and
     * spaces are removed first so that formatted values read back correctly.
     */
    private static double parse(String text) {
        if (text == null || text.isBlank()) {
            return 0.0;
        }
        try {
            return Double.parseDouble(CalculatorScreen.stripGrouping(text));
        }
        catch (NumberFormatException error) {
            return 0.0;
        }
    }

    private static String stripGrouping(String text) {
        return text.replace(",", "").replace(" ", "");
    }

    /**
     * Display-only substitution; the stored expression keeps ASCII operators, and the tape's
     * expression column stores this form.
     */
    private static String pretty(String text) {
        return text.replace('*', '\u00d7').replace('/', '\u00f7');
    }

    private static String trim(String text, int max) {
        return text.length() <= max ? text : text.substring(0, max);
    }

    /**
     * Chooses among three shapes: scientific for very large or very small magnitudes, a grouped
     * integer for near-whole values, and otherwise up to six decimals with a grouped integer part.
     * NaN and infinities become "ERROR".
     */
    private static String format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "ERROR";
        }
        double magnitude = Math.abs(value);
        // Zero is excluded here, so it formats as "0" rather than in scientific notation.
        if (magnitude != 0.0 && (magnitude >= 1.0E12 || magnitude < 1.0E-5)) {
            return CalculatorScreen.scientific(value);
        }
        // Values within 1e-9 of an integer print as grouped integers; for example, 2.9999999999
        // prints as "3".
        if (Math.abs(value - Math.rint(value)) < 1.0E-9) {
            return CalculatorScreen.group((long)Math.rint(value));
        }
        // Formats with six decimals, then removes trailing zeros: 1234.5 gives "1234.500000", then
        // "1234.5", and grouping gives "1,234.5". If the fraction rounds away, as with 2.0000001
        // giving "2.", the dot is dropped and the value takes the no-dot branch.
        String text = String.format(Locale.ROOT, "%.6f", value);
        text = text.replaceAll("0+$", "");
        if (text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }
        int dot = text.indexOf(46);
        if (dot < 0) {
            return CalculatorScreen.group(Long.parseLong(text));
        }
        // Long.parseLong("-0") is 0, which group prints unsigned, so the minus is restored for
        // values between -1 and 0: -0.25 gives "-0.25". Other negatives keep their sign through
        // group, as in "-1" + ".5".
        return (text.startsWith("-0") ? "-" : "") + CalculatorScreen.group(Long.parseLong(text.substring(0, dot))) + text.substring(dot);
    }

    /**
     * Uses six mantissa decimals and strips trailing zeros from the mantissa only, splitting at
     * the exponent marker: 1.5e12 gives "1.500000e+12", which becomes "1.5e+12".
     */
    private static String scientific(double value) {
        String text = String.format(Locale.ROOT, "%.6e", value);
        int marker = text.indexOf(101);
        String mantissa = text.substring(0, marker);
        String exponent = text.substring(marker);
        if (mantissa.contains(".")) {
            mantissa = mantissa.replaceAll("0+$", "");
            if (mantissa.endsWith(".")) {
                mantissa = mantissa.substring(0, mantissa.length() - 1);
            }
        }
        return mantissa + exponent;
    }

    /**
     * Builds the digits right to left with a comma after every third one (but not before the
     * leading digit), then reverses the result. The sign is appended last, so it lands in front:
     * 1234567 gives "1,234,567" and -1000 gives "-1,000".
     */
    private static String group(long value) {
        String digits = Long.toString(Math.abs(value));
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (int i = digits.length() - 1; i >= 0; --i) {
            builder.append(digits.charAt(i));
            if (++count % 3 != 0 || i <= 0) continue;
            builder.append(',');
        }
        if (value < 0L) {
            builder.append('-');
        }
        return builder.reverse().toString();
    }

    /**
     * A screen rectangle paired with the action a click inside it runs. Instances live only until
     * the next render clears the list.
     */
    private static final class Hit {
        private final int left;
        private final int top;
        private final int right;
        private final int bottom;
        private final Runnable action;

        private Hit(int left, int top, int right, int bottom, Runnable action) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.action = action;
        }

        private boolean contains(double x, double y) {
            return x >= (double)this.left && x < (double)this.right && y >= (double)this.top && y < (double)this.bottom;
        }
    }

    // Recursive-descent evaluator for + - * / % ^, unary signs and parentheses.
    private static final class Expr {
        /**
         * text is the whole expression and index the read cursor into it. failed is sticky: the
         * operator loops stop once it is set, and eval then returns null.
         */
        private final String text;
        private int index;
        private boolean failed;

        private Expr(String text) {
            this.text = text;
        }

        /**
         * Returns null for blank input, a parse failure, unread leftover text, or a NaN or
         * infinite result. For example, "2(3)" stops after the 2 because implicit multiplication
         * is not parsed, which leaves "(3)" unread.
         */
        private static Double eval(String source) {
            if (source == null || source.isBlank()) {
                return null;
            }
            Expr parser = new Expr(source);
            double value = parser.sum();
            // Trailing spaces are skipped so they do not count as leftover text.
            parser.skip();
            if (parser.failed || parser.index < parser.text.length()) {
                return null;
            }
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                return null;
            }
            return value;
        }

        /**
         * Only ' ' is skipped; any other unexpected character either ends parsing early or fails
         * an atom, and eval then rejects the input.
         */
        private void skip() {
            while (this.index < this.text.length() && this.text.charAt(this.index) == ' ') {
                ++this.index;
            }
        }

        /**
         * Consumes symbol only when it is the next non-space character, and otherwise leaves the
         * cursor after the skipped spaces.
         */
        private boolean take(char symbol) {
            this.skip();
            if (this.index < this.text.length() && this.text.charAt(this.index) == symbol) {
                ++this.index;
                return true;
            }
            return false;
        }

        /**
         * Lowest precedence: + and - are left-associative, so 10 - 3 - 2 = 5.
         */
        private double sum() {
            double value = this.product();
            while (!this.failed) {
                if (this.take('+')) {
                    value += this.product();
                    continue;
                }
                if (!this.take('-')) break;
                value -= this.product();
            }
            return value;
        }

        /**
         * *, / and % form the next level, also left-associative. % is Java's remainder, so its
         * sign follows the dividend (-7 % 3 = -1). A divisor of exactly zero sets failed instead
         * of producing infinity or NaN.
         */
        private double product() {
            double value = this.unary();
            while (!this.failed) {
                if (this.take('*')) {
                    value *= this.unary();
                    continue;
                }
                if (this.take('/')) {
                    double divisor = this.unary();
                    if (divisor == 0.0) {
                        this.failed = true;
                        return 0.0;
                    }
                    value /= divisor;
                    continue;
                }
                if (!this.take('%')) break;
                double divisor = this.unary();
                if (divisor == 0.0) {
                    this.failed = true;
                    return 0.0;
                }
                value %= divisor;
            }
            return value;
        }

        /**
         * Prefix signs nest, so "--3" is 3 and "+-3" is -3. The sign applies to the whole power,
         * so -2^2 = -(2^2) = -4.
         */
        private double unary() {
            if (this.take('-')) {
                return -this.unary();
            }
            if (this.take('+')) {
                return this.unary();
            }
            return this.power();
        }

        /**
         * The exponent is parsed by unary, which re-enters power, so ^ is right-associative and
         * its exponent may carry a sign: 2^3^2 = 2^9 = 512 and 2^-1 = 0.5.
         */
        private double power() {
            double base = this.atom();
            if (!this.failed && this.take('^')) {
                return Math.pow(base, this.unary());
            }
            return base;
        }

        /**
         * Parses either a parenthesized sum or a number made of digits with at most one dot. A
         * missing ')' sets failed, but the inner value is still returned and eval discards it.
         */
        private double atom() {
            this.skip();
            if (this.take('(')) {
                double value = this.sum();
                if (!this.take(')')) {
                    this.failed = true;
                }
                return value;
            }
            int start = this.index;
            boolean seenDot = false;
            while (this.index < this.text.length()) {
                char c = this.text.charAt(this.index);
                if (Character.isDigit(c)) {
                    ++this.index;
                    continue;
                }
                // A second '.' ends the number, so "1.2.3" reads 1.2 and leaves ".3" unread for
                // eval to reject.
                if (c != '.' || seenDot) break;
                seenDot = true;
                ++this.index;
            }
            // Nothing was consumed: an operator, a ')' or the end of the text stands where a
            // number was expected, as in "3+".
            if (this.index == start) {
                this.failed = true;
                return 0.0;
            }
            try {
                return Double.parseDouble(this.text.substring(start, this.index));
            }
            catch (NumberFormatException error) {
                this.failed = true;
                return 0.0;
            }
        }
    }

    /**
     * Receives the chosen chip index; renderChips calls it after the click sound.
     */
    private static interface IndexAction {
        public void accept(int index);
    }

    /**
     * Receives the new input text from renderNumberPad's keys.
     */
    private static interface TextAction {
        public void accept(String value);
    }
}
