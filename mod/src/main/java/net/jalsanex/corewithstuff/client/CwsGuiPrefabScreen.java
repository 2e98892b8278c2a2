/*
 * Lists the prefab names held by CwsGuiPrefabStorage and lets the user pick one by clicking a row,
 * then save, insert or delete prefabs for the parent CwsGuiDesignerScreen. m_7856_ rereads the
 * stored names and rebuilds the whole button bar. It runs again after every row click, save and
 * delete, so the button enabled states and the name field follow the selected field. List rows are
 * 30 pixels apart starting at listTop, and the click handler, the scroll handler and the render
 * pass all share that spacing and the same visible-row formula, so changing one means changing the
 * others. The actions write the status text and its error flag, and the status bar draws them.
 */
package net.jalsanex.corewithstuff.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class CwsGuiPrefabScreen extends Screen {

    /**
     * Screen this one returns to; it supplies the selection export and the prefab import.
     */
    private final CwsGuiDesignerScreen parent;
    private List<String> names = List.of();
    /**
     * Name of the chosen prefab, or empty for none; Insert and Delete are disabled and return
     * early while it is blank.
     */
    private String selected = "";
    private EditBox nameField;
    /**
     * Index of the first list row drawn; m_6050_ clamps it to 0..names.size()-visible.
     */
    private int scroll;
    private int topBarHeight;
    private int panelX;
    private int panelW;
    /**
     * Y of the first list row, 22 pixels below the top bar; it is set at the end of m_7856_, after
     * the layout is known.
     */
    private int listTop;
    private String status = "Select controls in Studio, then save them as a reusable prefab.";
    private boolean statusError;

    public CwsGuiPrefabScreen(CwsGuiDesignerScreen parent) {
        super(Component.m_237113_("CWS GUI Prefabs"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();
        this.names = CwsGuiPrefabStorage.list();
        // Drops a selection whose file is gone since the last listing, so Insert and Delete are
        // not enabled for a missing prefab.
        if (!this.selected.isBlank() && !this.names.contains(this.selected)) this.selected = "";

        // Below 560, f_96543_ gets a two-row bar, hence the taller 118 top bar; wider values fit
        // everything in one 66-high row.
        this.topBarHeight = this.f_96543_ < 560 ? 118 : 66;
        // Panel width is f_96543_ minus 20, held between 120 and 620; for 400 that gives 380,
        // centred at x=10.
        this.panelW = Math.min(620, Math.max(120, this.f_96543_ - 20));
        this.panelX = (this.f_96543_ - this.panelW) / 2;
        int gap = 6;
        if (this.f_96543_ < 560) {
            // Two equal columns: for panelW 380, (380-30)/2 = 175 each, and the second starts 6
            // past the first at panelX+18+half.
            int half = Math.max(42, (this.panelW - gap * 5) / 2);
            this.addButton("Back", this.panelX + 12, 8, half, this::m_7379_,
                    "Return to Studio.");
            Button save = this.addButton("Save Selection", this.panelX + 18 + half, 8, half, this::save,
                    "Save selected controls as a local prefab.");
            // Save is only offered while the parent reports a selection; save() still checks
            // because the export can return null.
            save.f_93623_ = this.parent.hasPrefabSelection();
            this.nameField = new CwsStudioEditBox(this.f_96547_, this.panelX + 12, 34,
                    this.panelW - 24, 20, Component.m_237113_("Prefab name"));
            this.nameField.m_257771_(Component.m_237113_("Prefab name"));
            this.nameField.m_94199_(96);
            // Prefills the current selection, so clicking a row puts its name here, where it can
            // be edited before saving.
            this.nameField.m_94144_(this.selected);
            this.m_142416_(this.nameField);
            int actionW = Math.max(42, (this.panelW - gap * 5) / 2);
            Button insert = this.addButton("Insert", this.panelX + 12, 60, actionW, this::insert,
                    "Insert the selected prefab into the current design.");
            insert.f_93623_ = !this.selected.isBlank();
            Button delete = this.addButton("Delete", this.panelX + 18 + actionW, 60, actionW, this::delete,
                    "Delete the selected local prefab.");
            delete.f_93623_ = !this.selected.isBlank();
        } else {
            int x = this.panelX + 12;
            this.addButton("Back", x, 8, 58, this::m_7379_, "Return to Studio.");
            x += 64;
            // Space kept right of the name field for Save (106), Insert (58) and Delete (58) plus
            // two gaps: 234 pixels.
            int rightActions = 106 + gap + 58 + gap + 58;
            // The name field takes what remains, at least 100; e.g. f_96543_ 800 gives panelW 620,
            // panelX 90, x 166, and nameW 698-234-6-166 = 292.
            int nameW = Math.max(100, this.panelX + this.panelW - 12 - rightActions - gap - x);
            this.nameField = new CwsStudioEditBox(this.f_96547_, x, 8, nameW, 20,
                    Component.m_237113_("Prefab name"));
            this.nameField.m_257771_(Component.m_237113_("Prefab name"));
            this.nameField.m_94199_(96);
            this.nameField.m_94144_(this.selected);
            this.m_142416_(this.nameField);
            x += nameW + gap;
            Button save = this.addButton("Save Selection", x, 8, 106, this::save,
                    "Save selected controls as a local prefab.");
            save.f_93623_ = this.parent.hasPrefabSelection();
            x += 112;
            Button insert = this.addButton("Insert", x, 8, 58, this::insert,
                    "Insert the selected prefab into the current design.");
            insert.f_93623_ = !this.selected.isBlank();
            x += 64;
            // Delete stretches to the panel's inner right edge, with 42 as its floor.
            Button delete = this.addButton("Delete", x, 8, Math.max(42, this.panelX + this.panelW - 12 - x),
                    this::delete, "Delete the selected local prefab.");
            delete.f_93623_ = !this.selected.isBlank();
        }
        this.listTop = this.topBarHeight + 22;
    }

    /**
     * Builds a studio-styled button 20 high and at least 32 wide whose press runs the given
     * action, adds a hover tooltip, passes it to m_142416_ and returns the result.
     */
    private Button addButton(String label, int x, int y, int width, Runnable action, String tooltip) {
        Button button = this.m_142416_(CwsStudioButton.studioBuilder(
                Component.m_237113_(label),
                b -> action.run()).bounds(x, y, Math.max(32, width), 20).build());
        button.m_257544_(Tooltip.m_257550_(Component.m_237113_(tooltip)));
        return button;
    }

    private void save() {
        // Trimmed so a name made only of spaces is rejected with a message instead of being saved.
        String name = this.nameField.m_94155_().trim();
        if (name.isBlank()) {
            this.status = "Enter a prefab name first.";
            this.statusError = true;
            return;
        }
        // Null means the parent had no selected controls to export.
        String json = this.parent.exportSelectedPrefabJson();
        if (json == null) {
            this.status = "Select at least one control in Studio.";
            this.statusError = true;
            return;
        }
        if (CwsGuiPrefabStorage.write(name, json)) {
            // Repeats the storage's character replacement so the selection matches the listed file
            // name; e.g. "my panel" is stored and selected as "my_panel".
            this.selected = name.replaceAll("[^a-zA-Z0-9._-]", "_");
            this.status = "Saved local prefab " + this.selected + ".";
            this.statusError = false;
            // Rebuilding reloads the list and enables Insert and Delete for the new selection.
            this.m_7856_();
        } else {
            this.status = "Could not write the prefab file.";
            this.statusError = true;
        }
    }

    private void insert() {
        if (this.selected.isBlank()) return;
        String json = CwsGuiPrefabStorage.read(this.selected);
        if (json == null) {
            this.status = "The selected prefab could not be read.";
            this.statusError = true;
            return;
        }
        // Switches back to the parent first, then hands it the JSON and the prefab name.
        this.f_96541_.m_91152_(this.parent);
        this.parent.importPrefabJson(json, this.selected);
    }

    private void delete() {
        if (this.selected.isBlank()) return;
        if (CwsGuiPrefabStorage.delete(this.selected)) {
            this.status = "Deleted local prefab " + this.selected + ".";
            // Cleared only after the message is built, so the message still names the deleted
            // prefab.
            this.selected = "";
            this.statusError = false;
            this.m_7856_();
        } else {
            this.status = "Could not delete the selected prefab.";
            this.statusError = true;
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets get the click first; only an unclaimed left click (button 0) inside the list
        // column and below listTop picks a row.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0 || mouseX < this.panelX + 12 || mouseX >= this.panelX + this.panelW - 12
                || mouseY < this.listTop) return false;
        // Rows are 30 apart; e.g. scroll 3 and a click 65 below listTop give index 3+65/30 = 5,
        // and the 4-pixel gap under each 26-high row maps to that row.
        int index = this.scroll + ((int) mouseY - this.listTop) / 30;
        // A click below the last name selects nothing.
        if (index < 0 || index >= this.names.size()) return false;
        this.selected = this.names.get(index);
        this.m_7856_();
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Rows that fit between listTop and 30 above the bottom, never less than 1; render uses
        // the same formula.
        int visible = Math.max(1, (this.f_96544_ - this.listTop - 30) / 30);
        // Each wheel notch moves three rows opposite the sign of delta, and the upper bound max(0,
        // size-visible) keeps the last page full, so a list that fits cannot scroll.
        this.scroll = Mth.m_14045_(this.scroll - (int) Math.signum(delta) * 3, 0,
                Math.max(0, this.names.size() - visible));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        CwsStudioTheme.screen(graphics, this.f_96543_, this.f_96544_);
        CwsStudioTheme.topBar(graphics, this.f_96543_, this.topBarHeight);
        int titleY = CwsStudioTheme.toolbarTitleY(this.topBarHeight);
        CwsStudioTheme.drawMarquee(graphics, this.f_96547_, "REUSABLE LOCAL PREFABS",
                this.panelX + 14, this.panelX + this.panelW - 14, titleY,
                CwsStudioTheme.TEXT, false, true);
        CwsStudioTheme.panel(graphics, this.panelX, this.listTop - 6, this.panelW,
                Math.max(24, this.f_96544_ - this.listTop - 20));
        int visible = Math.max(1, (this.f_96544_ - this.listTop - 30) / 30);
        // Only rows from scroll up to the visible count are drawn, stopping at the end of the
        // list.
        int end = Math.min(this.names.size(), this.scroll + visible);
        for (int i = this.scroll; i < end; i++) {
            String name = this.names.get(i);
            int y = this.listTop + (i - this.scroll) * 30;
            // The selected row takes priority over hover for the fill colour and uses the accent
            // text colour.
            boolean active = name.equals(this.selected);
            boolean hot = mouseX >= this.panelX + 12 && mouseX < this.panelX + this.panelW - 12
                    && mouseY >= y && mouseY < y + 26;
            graphics.m_280509_(this.panelX + 12, y, this.panelX + this.panelW - 12, y + 26,
                    active ? CwsStudioTheme.PANEL_SELECTED : hot ? CwsStudioTheme.PANEL_HOVER : CwsStudioTheme.PANEL_ALT);
            CwsStudioTheme.drawMarquee(graphics, this.f_96547_, name, this.panelX + 20,
                    this.panelX + this.panelW - 20, y + 9, active ? CwsStudioTheme.ACCENT : CwsStudioTheme.TEXT,
                    active || hot, false);
        }
        // Shown both when nothing is stored and when the directory could not be listed, since
        // list() returns an empty list on failure.
        if (this.names.isEmpty()) {
            CwsStudioTheme.drawMarquee(graphics, this.f_96547_, "No prefabs saved yet", this.panelX + 20,
                    this.panelX + this.panelW - 20, this.listTop + 20, CwsStudioTheme.TEXT_MUTED,
                    false, true);
        }
        CwsStudioTheme.statusBar(graphics, this.f_96547_, this.status, this.statusError,
                this.f_96543_, this.f_96544_, "Client-local reusable components");
        // Widgets are drawn last so they appear above the panel and the list rows.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Also used as the Back action: switches the display back to the parent screen.
        this.f_96541_.m_91152_(this.parent);
    }
}
