/*
 * Edits one recipe action node on a private copy, then passes a separate copy to the apply
 * consumer. The constructor copies the source through a Gson round trip and normalizes it, and
 * edit fields and toggles write into that copy. Any change that alters the layout reruns m_7856_.
 * It lays out the tab, mode, craft-count and action controls, records listTop, rowsTop and
 * listBottom, and then calls buildRows, which creates widgets only for rows that fit inside the
 * list at the current scroll. Scrolling, row building and m_88315_ all read those layout bounds,
 * so m_7856_ must run before them.
 */
package net.jalsanex.corewithstuff.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;

public final class CwsGuiRecipeNodeScreen extends Screen {
    private static final Gson GSON = new GsonBuilder().create();

    private final Screen parent;
    /**
     * Built from serialized JSON, so it is a separate object graph and edits never reach the
     * caller's source node.
     */
    private final GuiDefinition.ActionNode working;
    private final List<String> slotIds;
    private final Consumer<GuiDefinition.ActionNode> apply;

    /**
     * Chooses which list the rows show; the Inputs and Outputs tabs share one scroll offset, which
     * is reset on every tab switch.
     */
    private boolean outputsTab;
    /**
     * Pixel offset into the row list, clamped through maxScroll whenever rows are built or the
     * wheel turns.
     */
    private int scroll;
    /**
     * Total pixel height of all rows in the current tab, set by buildRows and read by maxScroll.
     */
    private int contentHeight;
    /**
     * Top of the list panel; also the upper edge of the wheel-scroll zone.
     */
    private int listTop;
    /**
     * Y of the first row, 18 pixels below listTop to leave room for the section header.
     */
    private int rowsTop;
    private int listBottom;
    private EditBox exactField;
    private EditBox maxField;
    private Button modeButton;
    /**
     * Shown at the bottom in the muted colour until applyAndClose replaces it with an error and
     * sets statusError.
     */
    private String status = "Every input and output is validated before any slot changes.";
    private boolean statusError;

    public CwsGuiRecipeNodeScreen(
            Screen parent,
            GuiDefinition.ActionNode source,
            List<String> slotIds,
            Consumer<GuiDefinition.ActionNode> apply
    ) {
        super(Component.m_237113_("CWS Slot Recipe"));
        this.parent = parent;
        this.working = GSON.fromJson(GSON.toJson(source), GuiDefinition.ActionNode.class);
        // Copied into a new list so later changes to the caller's list do not change the hints or
        // preferred slots; null becomes an empty list.
        this.slotIds = slotIds == null ? List.of() : new ArrayList<>(slotIds);
        this.apply = apply;
        // Runs before any widget reads working, so the lists, mode and craft counts are never null
        // or out of range during layout.
        normalize();
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        int margin = 10;
        int gap = 5;
        // Example with f_96543_ 400: available is 380, tabWidth is max(56, 370 / 4) = 92, and
        // modeWidth is max(72, 380 - 184 - 10) = 186.
        int available = Math.max(180, this.f_96543_ - margin * 2);
        int y = 10;
        int tabWidth = Math.max(56, (available - gap * 2) / 4);
        int modeWidth = Math.max(72, available - tabWidth * 2 - gap * 2);
        // The trailing bullet marks the tab that is currently open.
        addButton(margin, y, tabWidth, outputsTab ? "Inputs" : "Inputs •", "Edit required and reusable input slots.", b -> {
            // Captures the typed craft counts first, because the rerun of m_7856_ builds new edit
            // fields from working.
            commitTop();
            outputsTab = false;
            scroll = 0;
            this.m_7856_();
        });
        addButton(margin + tabWidth + gap, y, tabWidth, outputsTab ? "Outputs •" : "Outputs", "Edit result slots and overflow behavior.", b -> {
            commitTop();
            outputsTab = true;
            scroll = 0;
            this.m_7856_();
        });
        modeButton = addButton(
                margin + tabWidth * 2 + gap * 2,
                y,
                modeWidth,
                "Mode: " + normalizeMode(working.recipe_mode),
                "Once performs one craft. Exact requires the exact count. Max performs as many as possible.",
                b -> {
                    commitTop();
                    // Cycles once → exact → max → once; a mode outside that list is treated as
                    // once, so the next press sets exact.
                    working.recipe_mode = next(List.of("once", "exact", "max"), normalizeMode(working.recipe_mode));
                    this.m_7856_();
                }
        );
        y += 25;
        int half = Math.max(72, (available - gap) / 2);
        // The responder updates working on each keystroke; text that does not parse keeps the
        // previous value through parseInt's fallback.
        exactField = addField(margin, y, half, "Exact craft count", Integer.toString(working.recipe_crafts),
                value -> working.recipe_crafts = parseInt(value, working.recipe_crafts, 1, 4096));
        maxField = addField(margin + half + gap, y, Math.max(72, available - half - gap), "Maximum crafts", Integer.toString(working.recipe_max_crafts),
                value -> working.recipe_max_crafts = parseInt(value, working.recipe_max_crafts, 1, 4096));
        y += 25;
        int addWidth = Math.max(80, available / 2);
        int remaining = Math.max(72, available - addWidth - gap);
        int actionWidth = Math.max(34, (remaining - gap) / 2);
        addButton(margin, y, addWidth, outputsTab ? "Add Output" : "Add Input", outputsTab ? "Add another result slot." : "Add another ingredient or reusable catalyst slot.", b -> {
            commitTop();
            if (outputsTab) {
                addOutput();
            } else {
                addInput();
            }
            this.m_7856_();
        });
        addButton(margin + addWidth + gap, y, actionWidth, "Apply", "Save this recipe node configuration.", b -> applyAndClose());
        addButton(
                margin + addWidth + gap + actionWidth + gap,
                y,
                Math.max(34, available - addWidth - actionWidth - gap * 2),
                "Cancel",
                "Discard changes made in this recipe editor.",
                b -> this.m_7379_()
        );
        // At this point y is 60, so listTop is 89, rowsTop is 107, and listBottom leaves at least
        // 28 pixels for one row even on a short screen.
        listTop = y + 29;
        rowsTop = listTop + 18;
        listBottom = Math.max(rowsTop + 28, this.f_96544_ - 34);
        buildRows();
    }

    private void buildRows() {
        int rowHeight = rowHeight();
        // Recomputes contentHeight before clamping scroll, so removing a row or resizing cannot
        // leave the offset past the new end.
        int total = outputsTab ? working.recipe_outputs.size() : working.recipe_inputs.size();
        contentHeight = total * rowHeight;
        scroll = Mth.m_14045_(scroll, 0, maxScroll());
        for (int index = 0; index < total; index++) {
            int y = rowsTop + index * rowHeight - scroll;
            // A row partly above or below the list window is skipped entirely rather than clipped.
            // Example: rowsTop 107, row height 58 and scroll 30 put row 0 at y 77, which is
            // skipped, and row 1 at y 135.
            if (y < rowsTop || y + rowHeight > listBottom) {
                continue;
            }
            if (outputsTab) {
                buildOutputRow(index, y);
            } else {
                buildInputRow(index, y);
            }
        }
    }

    /**
     * Uses three lines per row when the usable width is under 560 pixels and two lines otherwise;
     * rowHeight must use the same threshold.
     */
    private void buildInputRow(int index, int y) {
        GuiDefinition.RecipeInput input = working.recipe_inputs.get(index);
        int x = 14;
        int available = this.f_96543_ - 28;
        if (available < 560) {
            int slotW = Math.max(70, available / 3);
            addField(x, y, slotW, slotHint(), input.slot_id, value -> input.slot_id = value.trim());
            addField(x + slotW + 4, y, Math.max(70, available - slotW - 4), "Item ID, #item_tag, or blank for any item", input.item,
                    value -> input.item = value.trim());
            int secondY = y + 25;
            int countW = 48;
            int toggleW = Math.max(48, (available - countW - 12) / 3);
            addField(x, secondY, countW, "Required count per craft", Integer.toString(input.count),
                    value -> input.count = parseInt(value, input.count, 1, 64));
            addButton(x + countW + 4, secondY, toggleW, Boolean.FALSE.equals(input.consume) ? "Keep" : "Consume",
                    "Consume removes the configured count per craft. Keep makes this slot a reusable catalyst.", b -> {
                        // A null consume counts as Consume, so the first press sets it to false
                        // (Keep) and the next press sets it to true.
                        input.consume = Boolean.FALSE.equals(input.consume);
                        this.m_7856_();
                    });
            addButton(x + countW + toggleW + 8, secondY, toggleW, Boolean.FALSE.equals(input.return_remainder) ? "No return" : "Remainder",
                    "Return crafting container items such as empty buckets to the player.", b -> {
                        input.return_remainder = Boolean.FALSE.equals(input.return_remainder);
                        this.m_7856_();
                    });
            addButton(x + countW + toggleW * 2 + 12, secondY, Math.max(48, available - countW - toggleW * 2 - 12),
                    Boolean.TRUE.equals(input.match_nbt) ? "NBT exact" : "NBT off",
                    "Require the stack tag to exactly match the SNBT field.", b -> {
                        // A null match_nbt counts as off, so the first press turns exact NBT
                        // matching on.
                        input.match_nbt = !Boolean.TRUE.equals(input.match_nbt);
                        this.m_7856_();
                    });
            int thirdY = y + 50;
            addField(x, thirdY, Math.max(80, available - 74), "Optional input SNBT", input.nbt, value -> input.nbt = value);
            // The lambda keeps the row index from build time; this is valid because every removal
            // reruns m_7856_, which rebuilds all rows with fresh indices.
            addButton(x + available - 70, thirdY, 70, "Remove", "Remove this input entry.", b -> {
                working.recipe_inputs.remove(index);
                // Removal can empty the list; normalize keeps the other fields valid, and
                // applyAndClose later rejects an empty list.
                normalize();
                this.m_7856_();
            });
            return;
        }
        // Example with available 700: small is 72, slotW is 140, and itemW is max(90, 700 - 140 -
        // 48 - 216 - 30) = 266.
        int small = Math.max(42, Math.min(72, available / 7));
        int slotW = Math.max(70, available / 5);
        int countW = 48;
        int itemW = Math.max(90, available - slotW - countW - small * 3 - 30);
        addField(x, y, slotW, slotHint(), input.slot_id, value -> input.slot_id = value.trim());
        x += slotW + 4;
        addField(x, y, itemW, "Item ID, #item_tag, or blank for any item", input.item,
                value -> input.item = value.trim());
        x += itemW + 4;
        addField(x, y, countW, "Required count per craft", Integer.toString(input.count),
                value -> input.count = parseInt(value, input.count, 1, 64));
        x += countW + 4;
        addButton(x, y, small, Boolean.FALSE.equals(input.consume) ? "Keep" : "Consume",
                "Consume removes the configured count per craft. Keep makes this slot a reusable catalyst.", b -> {
            input.consume = Boolean.FALSE.equals(input.consume);
            this.m_7856_();
        });
        x += small + 4;
        addButton(x, y, small, Boolean.FALSE.equals(input.return_remainder) ? "No return" : "Remainder",
                "Return crafting container items such as empty buckets to the player.", b -> {
            input.return_remainder = Boolean.FALSE.equals(input.return_remainder);
            this.m_7856_();
        });
        x += small + 4;
        addButton(x, y, small, Boolean.TRUE.equals(input.match_nbt) ? "NBT exact" : "NBT off",
                "Require the stack tag to exactly match the SNBT field.", b -> {
            input.match_nbt = !Boolean.TRUE.equals(input.match_nbt);
            this.m_7856_();
        });
        int secondY = y + 25;
        // The SNBT field spans the row and leaves 90 pixels at the right for the Remove button
        // placed at f_96543_ - 84.
        addField(14, secondY, Math.max(80, this.f_96543_ - 104), "Optional input SNBT", input.nbt, value -> input.nbt = value);
        addButton(this.f_96543_ - 84, secondY, 70, "Remove", "Remove this input entry.", b -> {
            working.recipe_inputs.remove(index);
            normalize();
            this.m_7856_();
        });
    }

    private void buildOutputRow(int index, int y) {
        GuiDefinition.RecipeOutput output = working.recipe_outputs.get(index);
        int x = 14;
        int available = this.f_96543_ - 28;
        // Outputs have fewer controls than inputs, so they switch to the three-line layout at a
        // narrower width of 500.
        if (available < 500) {
            int slotW = Math.max(70, available / 3);
            addField(x, y, slotW, slotHint(), output.slot_id, value -> output.slot_id = value.trim());
            addField(x + slotW + 4, y, Math.max(70, available - slotW - 4), "Result item ID", output.item,
                    value -> output.item = value.trim());
            int secondY = y + 25;
            int countW = 58;
            addField(x, secondY, countW, "Result count per craft", Integer.toString(output.count),
                    value -> output.count = parseInt(value, output.count, 1, 64));
            addButton(x + countW + 4, secondY, Math.max(80, available - countW - 4), "Overflow: " + normalizeOverflow(output.overflow),
                    "Fail keeps inputs untouched. Inventory gives excess to the player. Drop places excess in the world.", b -> {
                        // Cycles fail → inventory → drop → fail, starting from fail when the
                        // stored value is unknown.
                        output.overflow = next(List.of("fail", "inventory", "drop"), normalizeOverflow(output.overflow));
                        this.m_7856_();
                    });
            int thirdY = y + 50;
            addField(x, thirdY, Math.max(80, available - 74), "Optional result SNBT", output.nbt, value -> output.nbt = value);
            addButton(x + available - 70, thirdY, 70, "Remove", "Remove this output entry.", b -> {
                working.recipe_outputs.remove(index);
                normalize();
                this.m_7856_();
            });
            return;
        }
        int slotW = Math.max(70, available / 5);
        int countW = 48;
        int overflowW = Math.max(70, available / 6);
        // Example with available 600: slotW is 120, overflowW is 100, and itemW is 600 - 120 - 48
        // - 100 - 18 = 314.
        int itemW = Math.max(90, available - slotW - countW - overflowW - 18);
        addField(x, y, slotW, slotHint(), output.slot_id, value -> output.slot_id = value.trim());
        x += slotW + 4;
        addField(x, y, itemW, "Result item ID", output.item, value -> output.item = value.trim());
        x += itemW + 4;
        addField(x, y, countW, "Result count per craft", Integer.toString(output.count),
                value -> output.count = parseInt(value, output.count, 1, 64));
        x += countW + 4;
        addButton(x, y, overflowW, "Overflow: " + normalizeOverflow(output.overflow),
                "Fail keeps inputs untouched. Inventory gives excess to the player. Drop places excess in the world.", b -> {
                    output.overflow = next(List.of("fail", "inventory", "drop"), normalizeOverflow(output.overflow));
                    this.m_7856_();
                });
        int secondY = y + 25;
        addField(14, secondY, Math.max(80, this.f_96543_ - 104), "Optional result SNBT", output.nbt, value -> output.nbt = value);
        addButton(this.f_96543_ - 84, secondY, 70, "Remove", "Remove this output entry.", b -> {
            working.recipe_outputs.remove(index);
            normalize();
            this.m_7856_();
        });
    }

    // Must use the same width thresholds as the row builders, which switch to the three-line layout.
    private int rowHeight() {
        int available = this.f_96543_ - 28;
        if (!outputsTab && available < 560) {
            return 82;
        }
        if (outputsTab && available < 500) {
            return 82;
        }
        return 58;
    }

    private EditBox addField(int x, int y, int width, String hint, String value, Consumer<String> responder) {
        // Top controls sit above rowsTop and are always created; a list field is created only if
        // its bottom edge fits within listBottom, otherwise null is returned and nothing is added.
        if (y < rowsTop || y + 20 <= listBottom) {
            CwsStudioEditBox box = new CwsStudioEditBox(this.f_96547_, x, y, Math.max(36, width), 20, Component.m_237113_(hint));
            box.m_257771_(Component.m_237113_(hint));
            box.m_257544_(Tooltip.m_257550_(Component.m_237113_(hint)));
            // Allows long SNBT text in the field rather than the edit box's shorter default
            // length.
            box.m_94199_(8192);
            box.m_94144_(value == null ? "" : value);
            box.m_94151_(responder);
            return this.m_142416_(box);
        }
        return null;
    }

    private Button addButton(int x, int y, int width, String text, String hint, Button.OnPress press) {
        Button button = this.m_142416_(
                CwsStudioButton.studioBuilder(Component.m_237113_(text), press)
                        .bounds(x, y, Math.max(34, width), 20)
                        .build()
        );
        button.m_257544_(Tooltip.m_257550_(Component.m_237113_(hint)));
        return button;
    }

    /**
     * Defaults the new input to the first non-result slot when slot IDs are known; otherwise the
     * slot ID is left at the class default.
     */
    private void addInput() {
        GuiDefinition.RecipeInput input = new GuiDefinition.RecipeInput();
        if (!slotIds.isEmpty()) {
            input.slot_id = preferredInputSlot();
        }
        working.recipe_inputs.add(input);
        // Jumps to the bottom so the new row is visible; it computes from the new size because
        // contentHeight is only updated by the next buildRows.
        scroll = maxScrollAfter(working.recipe_inputs.size());
    }

    private void addOutput() {
        GuiDefinition.RecipeOutput output = new GuiDefinition.RecipeOutput();
        if (!slotIds.isEmpty()) {
            output.slot_id = preferredOutputSlot();
        }
        // Gives new outputs a concrete item ID, because the output item field has no
        // blank-means-any rule like the input item field.
        output.item = "minecraft:stone";
        working.recipe_outputs.add(output);
        scroll = maxScrollAfter(working.recipe_outputs.size());
    }

    /**
     * Returns the first slot ID that is neither result nor output. Example: [result, in0] gives
     * in0, while [output] alone falls back to output.
     */
    private String preferredInputSlot() {
        for (String id : slotIds) {
            if (!"result".equals(id) && !"output".equals(id)) {
                return id;
            }
        }
        return slotIds.isEmpty() ? "" : slotIds.get(0);
    }

    /**
     * Prefers result over output; otherwise it uses the last known slot ID.
     */
    private String preferredOutputSlot() {
        if (slotIds.contains("result")) {
            return "result";
        }
        if (slotIds.contains("output")) {
            return "output";
        }
        return slotIds.isEmpty() ? "" : slotIds.get(slotIds.size() - 1);
    }

    private int maxScrollAfter(int size) {
        // Uses at least 40 pixels of visible height, so a tiny list never yields a negative or
        // oversized scroll range.
        return Math.max(0, size * rowHeight() - Math.max(40, listBottom - rowsTop));
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - Math.max(40, listBottom - rowsTop));
    }

    /**
     * Reads the current text of both craft-count fields into working; the null checks cover calls
     * made before the first layout.
     */
    private void commitTop() {
        if (exactField != null) {
            working.recipe_crafts = parseInt(exactField.m_94155_(), working.recipe_crafts, 1, 4096);
        }
        if (maxField != null) {
            working.recipe_max_crafts = parseInt(maxField.m_94155_(), working.recipe_max_crafts, 1, 4096);
        }
    }

    /**
     * Commits and normalizes first, so the emptiness check and the copy handed to apply see the
     * final values.
     */
    private void applyAndClose() {
        commitTop();
        normalize();
        // Blocks apply and stays open with a red status line until both lists have at least one
        // entry.
        if (working.recipe_inputs.isEmpty() || working.recipe_outputs.isEmpty()) {
            status = "A recipe requires at least one input and one output.";
            statusError = true;
            return;
        }
        if (apply != null) {
            // Passes a fresh copy, so the consumer's node and this screen's working node never
            // share objects.
            apply.accept(GSON.fromJson(GSON.toJson(working), GuiDefinition.ActionNode.class));
        }
        // Returns to the parent in the same way m_7379_ does, but only after a successful apply.
        f_96541_.m_91152_(parent);
    }

    private void normalize() {
        if (working.recipe_inputs == null) {
            working.recipe_inputs = new ArrayList<>();
        }
        if (working.recipe_outputs == null) {
            working.recipe_outputs = new ArrayList<>();
        }
        if (working.recipe_mode == null) {
            working.recipe_mode = "once";
        }
        // Zero or negative values become 1 for exact crafts and 64 for max crafts before the range
        // of 1 to 4096 is applied.
        working.recipe_crafts = Mth.m_14045_(working.recipe_crafts <= 0 ? 1 : working.recipe_crafts, 1, 4096);
        working.recipe_max_crafts = Mth.m_14045_(working.recipe_max_crafts <= 0 ? 64 : working.recipe_max_crafts, 1, 4096);
        // Drops null entries, for example from JSON arrays that contain null, so the row builders
        // can index the lists safely.
        working.recipe_inputs.removeIf(value -> value == null);
        working.recipe_outputs.removeIf(value -> value == null);
    }

    private String slotHint() {
        // Lists at most 16 slot IDs in the hint and tooltip to keep them readable.
        return slotIds.isEmpty() ? "Named GUI slot ID" : "Named slot: " + String.join(", ", slotIds.stream().limit(16).toList());
    }

    /**
     * Any RuntimeException, including a non-number or a null value, returns fallback; a number
     * that parses is bounded by min and max through Mth.m_14045_.
     */
    private static int parseInt(String value, int fallback, int min, int max) {
        try {
            return Mth.m_14045_(Integer.parseInt(value.trim()), min, max);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static String next(List<String> values, String current) {
        int index = values.indexOf(current);
        // Adding values.size() makes an unknown current value (index -1) wrap to the first entry:
        // with three values, (-1 + 1 + 3) % 3 = 0.
        return values.get((index + 1 + values.size()) % values.size());
    }

    /**
     * Trims and lower-cases the stored mode, so " MAX " reads as max; anything unrecognized,
     * including null, reads as once.
     */
    private static String normalizeMode(String value) {
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        return List.of("once", "exact", "max").contains(normalized) ? normalized : "once";
    }

    private static String normalizeOverflow(String value) {
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        return List.of("fail", "inventory", "drop").contains(normalized) ? normalized : "fail";
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolls only while the pointer is over the list panel. Each wheel step moves 28 pixels,
        // and a positive delta moves the view up.
        if (mouseY >= listTop && mouseY <= listBottom) {
            scroll = Mth.m_14045_(scroll - (int) Math.signum(delta) * 28, 0, maxScroll());
            // Rebuilds the widgets because row positions are fixed when the widgets are created.
            m_7856_();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the theme background and both panels before the super call, so the widgets appear
        // on top of them.
        CwsStudioTheme.screen(graphics, this.f_96543_, this.f_96544_);
        CwsStudioTheme.panel(graphics, 8, 6, this.f_96543_ - 16, Math.max(62, listTop - 12));
        CwsStudioTheme.panel(graphics, 8, listTop - 4, this.f_96543_ - 16, listBottom - listTop + 8);
        CwsStudioTheme.sectionHeader(graphics, this.f_96547_, outputsTab ? "RECIPE OUTPUTS" : "RECIPE INPUTS", 14, listTop + 2, this.f_96543_ - 28);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Drawn last, so the status line sits above the widgets at the bottom of the screen.
        CwsStudioTheme.drawMarquee(
                graphics,
                this.f_96547_,
                status,
                12,
                this.f_96543_ - 12,
                this.f_96544_ - 20,
                statusError ? CwsStudioTheme.ERROR : CwsStudioTheme.TEXT_MUTED,
                true,
                false
        );
    }

    /**
     * Discards all edits because working is a private copy, and apply is never called on this
     * path.
     */
    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
