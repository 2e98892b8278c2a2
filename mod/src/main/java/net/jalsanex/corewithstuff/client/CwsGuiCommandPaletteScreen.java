/*
 * Keyboard-first launcher listing a fixed set of studio commands that the user filters by typing.
 * Every whitespace-separated word of the query must appear in an entry's label, description or id.
 * Shared scroll and selected indices drive rows 34 pixels apart starting at y 80, with (height -
 * 110) / 34 rows visible. Arrow keys, mouse wheel and typing update these indices; typing resets
 * both to 0. Running an entry by Enter or left click first restores the parent screen, then hands
 * the entry id to the command consumer; Escape only restores the parent.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/** Keyboard-first command launcher. */
public final class CwsGuiCommandPaletteScreen extends Screen {
    /**
     * Screen restored when the palette closes, whether or not a command runs.
     */
    private final Screen parent;
    /**
     * Receives the id of the chosen entry, never its label.
     */
    private final Consumer<String> command;
    /**
     * Display order of the palette; matches keep this order after filtering.
     */
    private final List<Entry> entries = List.of(
            new Entry("save", "Save", "Validate and save the generated world datapack"),
            new Entry("save_test", "Save & Test", "Save, then open the actual server-owned runtime menu"),
            new Entry("validate", "Validate", "Show exact errors and warnings"),
            new Entry("menu_settings", "Menu Settings", "Configure runtime, inventory, crafting and furnace behavior"),
            new Entry("groups", "Manage Groups", "Create layout groups with offsets, visibility and layer depth"),
            new Entry("prefabs", "Open Prefabs", "Save or insert reusable local component assemblies"),
            new Entry("advanced_json", "Advanced JSON", "Edit the complete menu definition with validation"),
            new Entry("fit", "Fit Canvas", "Fit the complete GUI into the workspace"),
            new Entry("select_all", "Select All", "Select every authored control, including collapsed groups"),
            new Entry("duplicate", "Duplicate Selection", "Create an offset copy of selected controls"),
            new Entry("delete", "Delete Selection", "Delete unlocked selected controls"),
            new Entry("lock", "Lock / Unlock", "Protect the primary layer from accidental edits"),
            new Entry("hide", "Hide / Show", "Hide the primary layer in the editor only"),
            new Entry("front", "Move Forward", "Increase selected layers' z order"),
            new Entry("back", "Move Backward", "Decrease selected layers' z order"),
            new Entry("action", "Add Action Button", "Button with commands, scoreboards, properties and ordered actions"),
            new Entry("toggle", "Add Stateful Toggle", "Synchronized ON/OFF scoreboard or Palladium control"),
            new Entry("hold", "Add Hold Button", "Server-timed press, repeat, completion and release phases"),
            new Entry("slider", "Add Slider", "Scoreboard or Palladium value control"),
            new Entry("text", "Add Text", "Static or data-bound label"),
            new Entry("image", "Add Image", "Texture with explicit UV and display dimensions"),
            new Entry("bar", "Add Progress Bar", "Horizontal or vertical bound progress display"),
            new Entry("slot", "Add Named Slot", "Persistent custom slot with a stable logical ID"));
    private EditBox search;
    /**
     * Index into the current filtered list, not into entries.
     */
    private int selected;
    /**
     * Index of the first visible filtered row.
     */
    private int scroll;

    public CwsGuiCommandPaletteScreen(Screen parent, Consumer<String> command) {
        super(Component.m_237113_("CWS GUI Studio Command Palette"));
        this.parent = parent;
        this.command = command;
    }

    /**
     * Centres a panel of screen width minus 20, kept between 180 and 560 pixels wide; for example
     * width 400 gives panelW 380 at x 10. Focus starts in the search box so typing filters
     * immediately.
     */
    @Override
    protected void m_7856_() {
        m_169413_();
        int panelW = Math.min(560, Math.max(180, f_96543_ - 20));
        int x = (f_96543_ - panelW) / 2;
        search = new CwsStudioEditBox(f_96547_, x + 14, 48, panelW - 28, 22, Component.m_237113_("Search commands"));
        search.m_257771_(Component.m_237113_("Type an action, component or feature…"));
        search.m_94199_(128);
        // A new query changes the filtered list, so the highlight and scroll restart at its first
        // row.
        search.m_94151_(value -> {
            selected = 0;
            scroll = 0;
        });
        m_142416_(search);
        m_264313_(search);
    }

    private List<Entry> filtered() {
        // Before the search box exists the query counts as empty, so the full list is returned.
        String query = search == null ? "" : search.m_94155_().trim().toLowerCase(java.util.Locale.ROOT);
        if (query.isEmpty()) {
            return entries;
        }
        List<Entry> out = new ArrayList<>();
        for (Entry entry : entries) {
            // Matching is case-insensitive substring search. "save test" matches only the Save &
            // Test entry, because the plain Save entry's text does not contain "test".
            String haystack = (entry.label + " " + entry.description + " " + entry.id)
                    .toLowerCase(java.util.Locale.ROOT);
            boolean matches = true;
            for (String token : query.split("\\s+")) {
                if (!haystack.contains(token)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                out.add(entry);
            }
        }
        return out;
    }

    private void execute(Entry entry) {
        if (entry == null) {
            return;
        }
        // The parent becomes current before the command runs, so whatever the command opens or
        // changes happens on top of the parent, not the palette.
        f_96541_.m_91152_(parent);
        command.accept(entry.id);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets such as the search box get the click first.
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        if (button != 0) {
            return false;
        }
        int panelW = Math.min(560, Math.max(180, f_96543_ - 20));
        int x = (f_96543_ - panelW) / 2;
        int top = 80;
        if (mouseX < x + 10 || mouseX >= x + panelW - 10 || mouseY < top) {
            return false;
        }
        // Row index comes from the click height; for example mouseY 150 with scroll 0 gives (150 -
        // 80) / 34 = 2, the third row. The 3-pixel gap below each row counts as part of that row.
        int index = scroll + ((int) mouseY - top) / 34;
        var filtered = filtered();
        int visible = Math.max(1, (f_96544_ - 110) / 34);
        // Rejects clicks below the last visible row and past the end of a short list.
        if (index >= 0 && index < scroll + visible && index < filtered.size()) {
            execute(filtered.get(index));
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        var filtered = filtered();
        int visible = Math.max(1, (f_96544_ - 110) / 34);
        // Each wheel notch moves three rows, and the scroll stays between 0 and size - visible;
        // for example 23 entries with 5 visible allow scroll 0..18.
        scroll = Mth.m_14045_(scroll - (int) Math.signum(delta) * 3, 0, Math.max(0, filtered.size() - visible));
        // Keeps the selection inside the list, which may have shrunk since it was set.
        selected = Mth.m_14045_(selected, 0, Math.max(0, filtered.size() - 1));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        var filtered = filtered();
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape goes through the same close path as any other close, so nothing runs.
            m_7379_();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DOWN && !filtered.isEmpty()) {
            selected = Math.min(filtered.size() - 1, selected + 1);
            ensureVisible();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_UP && !filtered.isEmpty()) {
            selected = Math.max(0, selected - 1);
            ensureVisible();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER && !filtered.isEmpty()) {
            // The index is clamped again in case the list shrank after the selection was set.
            execute(filtered.get(Mth.m_14045_(selected, 0, filtered.size() - 1)));
            return true;
        }
        // All other keys, including typed text, go to the default handling and so reach the search
        // box.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Scrolls the least amount needed to keep the selected row on screen; with 5 visible rows,
     * scroll 0 and selected moving to 5, scroll becomes 1.
     */
    private void ensureVisible() {
        int visible = Math.max(1, (f_96544_ - 110) / 34);
        if (selected < scroll) {
            scroll = selected;
        } else if (selected >= scroll + visible) {
            scroll = selected - visible + 1;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        CwsStudioTheme.screen(graphics, f_96543_, f_96544_);
        int panelW = Math.min(560, Math.max(180, f_96543_ - 20));
        int x = (f_96543_ - panelW) / 2;
        graphics.m_280509_(x, 28, x + panelW, f_96544_ - 24, -15262941);
        graphics.m_280637_(x, 28, panelW, f_96544_ - 52, -10523782);
        CwsStudioTheme.drawMarquee(graphics, f_96547_, "COMMAND PALETTE",
                x + 14, x + panelW - 14, 34, CwsStudioTheme.ACCENT, false, false);

        var filtered = filtered();
        int top = 80;
        int visible = Math.max(1, (f_96544_ - 110) / 34);
        // Draws only rows from scroll through the last one that fits, using the same geometry as
        // the click handler so clicks land on the row drawn under the pointer.
        int end = Math.min(filtered.size(), scroll + visible);
        for (int i = scroll; i < end; i++) {
            Entry entry = filtered.get(i);
            int y = top + (i - scroll) * 34;
            boolean hover = mouseX >= x + 10 && mouseX < x + panelW - 10
                    && mouseY >= y && mouseY < y + 31;
            boolean chosen = i == selected;
            graphics.m_280509_(x + 10, y, x + panelW - 10, y + 31,
                    chosen ? -14271920 : hover ? -14341323 : -14670804);
            // The selected row also gets a 3-pixel accent strip on its left edge.
            if (chosen) {
                graphics.m_280509_(x + 10, y, x + 13, y + 31, CwsStudioTheme.ACCENT);
            }
            CwsStudioTheme.drawMarquee(graphics, f_96547_, entry.label,
                    x + 18, x + panelW - 18, y + 5, CwsStudioTheme.TEXT, chosen || hover, false);
            CwsStudioTheme.drawMarquee(graphics, f_96547_, entry.description,
                    x + 18, x + panelW - 18, y + 17, CwsStudioTheme.TEXT_MUTED, chosen || hover, false);
        }
        if (filtered.isEmpty()) {
            graphics.m_280137_(f_96547_, "No matching commands", f_96543_ / 2, 104, -21914);
        }
        CwsStudioTheme.drawMarquee(graphics, f_96547_,
                "↑↓ choose · Enter run · Esc close · Ctrl+P opens this anywhere in Studio",
                14, f_96543_ - 14, f_96544_ - 16, CwsStudioTheme.TEXT_MUTED, false, true);
        // Called last so the search box draws over the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Returns to the parent without running anything.
        f_96541_.m_91152_(parent);
    }

    /**
     * Id is the value sent to the consumer; label and description are only displayed and searched.
     */
    private record Entry(String id, String label, String description) {}
}
