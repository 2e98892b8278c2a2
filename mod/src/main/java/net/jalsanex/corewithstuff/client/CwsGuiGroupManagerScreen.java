/*
 * Edits the layout groups of a GuiDefinition in place and can put everything back. The constructor
 * copies every group into snapshot and records each control's group id in assignmentSnapshot; the
 * buttons, fields and list clicks then change definition directly. Most actions call commit first,
 * which saves the editor fields into the selected group and may rename it, and they stop when
 * commit sets statusError. m_7856_ is run again after each change so the widgets match the current
 * selection and values. Apply keeps the edits and runs the applied callback; cancel and m_7379_
 * rebuild the groups from snapshot and restore every control's assignment before showing parent.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;
import net.jalsanex.corewithstuff.gui.data.GuiLayoutResolver;

/**
 * Dedicated group editor. Groups move related controls together without changing their
 * local coordinates; cancelling restores every group and control assignment.
 */
public final class CwsGuiGroupManagerScreen extends Screen {
    private final Screen parent;
    private final GuiDefinition definition;
    private final Runnable applied;
    /**
     * Holds a copy of each group taken at construction, made with copy(), so later edits to the
     * live groups never reach it; cancel uses it to rebuild definition.groups.
     */
    private final Map<String, GuiDefinition.GuiGroup> snapshot = new LinkedHashMap<>();
    /**
     * Keys are "type:id", for example "button:ok" or "slot:ok", so controls of different kinds
     * that share an id never overwrite each other's recorded group.
     */
    private final Map<String, String> assignmentSnapshot = new LinkedHashMap<>();
    /**
     * Id of the group shown in the editor, or "" when there is none; commit, delete and the
     * toggles all act on this key.
     */
    private String selected = "";
    private EditBox idField, nameField, xField, yField, zField;
    private Button visibleButton, lockedButton, collapsedButton;
    /**
     * listTop, listBottom and listRight bound the group list and are recomputed in m_7856_; scroll
     * is the index of the first row drawn.
     */
    private int scroll, topBarHeight, listTop, listBottom, listRight;
    private String status = "Groups move related controls together without changing their local coordinates.";
    /**
     * Set by commit when the ID is empty or already taken; callers check it right after commit and
     * skip their action while it is true.
     */
    private boolean statusError;

    public CwsGuiGroupManagerScreen(Screen parent, GuiDefinition definition, Runnable applied) {
        super(Component.m_237113_("CWS GUI Groups")); this.parent = parent; this.definition = definition; this.applied = applied;
        // A null group map is replaced before the snapshot is taken, so later code can use
        // definition.groups without a null check.
        if (definition.groups == null) definition.groups = new LinkedHashMap<>();
        definition.groups.forEach((id, group) -> snapshot.put(id, copy(group)));
        captureAssignments("slot", definition.slots);
        captureAssignments("button", definition.buttons);
        captureAssignments("slider", definition.sliders);
        captureAssignments("label", definition.labels);
        captureAssignments("image", definition.images);
        captureAssignments("bar", definition.progress_bars);
        // Starts on the first group in map order, or "" when there are no groups, which leaves the
        // editor side empty.
        selected = definition.groups.keySet().stream().findFirst().orElse("");
    }

    @Override protected void m_7856_() {
        m_169413_();
        // Below 430 the four top buttons go in two rows at y 8 and 34, so the top bar is taller
        // (92 rather than 66).
        topBarHeight = f_96543_ < 430 ? 92 : 66;
        listTop = topBarHeight + 8;
        listBottom = f_96544_ - 30;
        // The list gets 38 percent of f_96543_, passed to Mth.m_14045_ with 112 and f_96543_ -
        // 154; for example f_96543_ 500 gives 190 with bounds 112 and 346.
        listRight = Mth.m_14045_(f_96543_ * 38 / 100, 112, Math.max(112, f_96543_ - 154));
        int gap = 6;
        if (f_96543_ < 430) {
            int half = Math.max(48, (f_96543_ - 30) / 2);
            addTopButton("Apply", 12, 8, half, this::applyAndClose, "Commit group changes.");
            addTopButton("Cancel", 18 + half, 8, half, this::cancel, "Discard every group and assignment change.");
            addTopButton("Add Group", 12, 34, half, this::addGroup, "Create a reusable layout group.");
            Button delete = addTopButton("Delete", 18 + half, 34, half, this::deleteGroup, "Delete the selected group and safely unassign its controls.");
            // Delete works only on a selected group, so f_93623_ is set to whether selected is
            // non-blank.
            delete.f_93623_ = !selected.isBlank();
        } else {
            // Width left after the 12-pixel margins and three gaps is split four ways; Delete
            // takes what is left up to 12 pixels from the right edge.
            int available = f_96543_ - 24 - gap * 3; int each = Math.max(54, available / 4); int x = 12;
            addTopButton("Apply", x, 8, each, this::applyAndClose, "Commit group changes."); x += each + gap;
            addTopButton("Cancel", x, 8, each, this::cancel, "Discard every group and assignment change."); x += each + gap;
            addTopButton("Add Group", x, 8, each, this::addGroup, "Create a reusable layout group."); x += each + gap;
            Button delete = addTopButton("Delete", x, 8, Math.max(42, f_96543_ - 12 - x), this::deleteGroup, "Delete the selected group and safely unassign its controls.");
            delete.f_93623_ = !selected.isBlank();
        }

        // The editor is built only for a selected group that still exists in the map.
        if (selected.isBlank() || !definition.groups.containsKey(selected)) return;
        GuiDefinition.GuiGroup group = definition.groups.get(selected);
        int x = listRight + 14, w = Math.max(40, f_96543_ - x - 12); int y = listTop + 10;
        // With less than 190 pixels of list height the editor uses 24-pixel rows and puts all
        // three toggles and Reset on one row.
        boolean compactEditor = listBottom - listTop < 190;
        if (compactEditor) {
            idField = field(x, y, w, "Group ID", selected, false); y += 24;
            nameField = field(x, y, w, "Display name", group.name, true); y += 24;
            int third = Math.max(30, (w - 8) / 3);
            xField = field(x, y, third, "Offset X", Integer.toString(group.offset_x), true);
            yField = field(x + third + 4, y, third, "Offset Y", Integer.toString(group.offset_y), true);
            zField = field(x + (third + 4) * 2, y, Math.max(30, w - (third + 4) * 2), "Z offset", Integer.toString(group.z_index), true);
            y += 24;
            int fourth = Math.max(24, (w - 12) / 4);
            // Boolean.FALSE.equals flips visible: null or true becomes false, false becomes true,
            // so a group with no value counts as visible, matching updateMessages.
            visibleButton = toggle(x, y, fourth, () -> group.visible = Boolean.FALSE.equals(group.visible));
            lockedButton = toggle(x + fourth + 4, y, fourth, () -> group.editor_locked = !Boolean.TRUE.equals(group.editor_locked));
            collapsedButton = toggle(x + (fourth + 4) * 2, y, fourth, () -> group.editor_collapsed = !Boolean.TRUE.equals(group.editor_collapsed));
            // commit runs before the offsets are zeroed so that typed text in the other fields is
            // saved before m_7856_ rebuilds them from the group.
            Button reset = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Reset"), b -> { commit(); group.z_index = 0; group.offset_y = 0; group.offset_x = 0; m_7856_(); }).bounds(x + (fourth + 4) * 3, y, Math.max(24, w - (fourth + 4) * 3), 20).build());
            reset.m_257544_(Tooltip.m_257550_(Component.m_237113_("Set X, Y, and Z group offsets to zero.")));
            updateMessages(group);
            return;
        }
        idField = field(x, y, w, "Group ID", selected, false); y += 30;
        nameField = field(x, y, w, "Display name", group.name, true); y += 30;
        // From 246 pixels wide the three offsets share one row; narrower editors put X and Y side
        // by side and Z on its own row.
        if (w >= 246) {
            int third = (w - 12) / 3;
            xField = field(x, y, third, "Offset X", Integer.toString(group.offset_x), true);
            yField = field(x + third + 6, y, third, "Offset Y", Integer.toString(group.offset_y), true);
            zField = field(x + (third + 6) * 2, y, w - (third + 6) * 2, "Z offset", Integer.toString(group.z_index), true);
            y += 30;
        } else {
            int half = Math.max(36, (w - 6) / 2);
            xField = field(x, y, half, "Offset X", Integer.toString(group.offset_x), true);
            yField = field(x + half + 6, y, w - half - 6, "Offset Y", Integer.toString(group.offset_y), true);
            y += 30;
            zField = field(x, y, w, "Z offset", Integer.toString(group.z_index), true);
            y += 30;
        }
        if (w >= 246) {
            int third = (w - 12) / 3;
            visibleButton = toggle(x, y, third, () -> group.visible = Boolean.FALSE.equals(group.visible));
            lockedButton = toggle(x + third + 6, y, third, () -> group.editor_locked = !Boolean.TRUE.equals(group.editor_locked));
            collapsedButton = toggle(x + (third + 6) * 2, y, w - (third + 6) * 2, () -> group.editor_collapsed = !Boolean.TRUE.equals(group.editor_collapsed));
            y += 30;
        } else {
            visibleButton = toggle(x, y, w, () -> group.visible = Boolean.FALSE.equals(group.visible)); y += 26;
            lockedButton = toggle(x, y, w, () -> group.editor_locked = !Boolean.TRUE.equals(group.editor_locked)); y += 26;
            collapsedButton = toggle(x, y, w, () -> group.editor_collapsed = !Boolean.TRUE.equals(group.editor_collapsed)); y += 30;
        }
        updateMessages(group);
        Button reset = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Reset Offsets"), b -> { commit(); group.z_index = 0; group.offset_y = 0; group.offset_x = 0; m_7856_(); }).bounds(x, y, Math.min(w, 132), 20).build());
        reset.m_257544_(Tooltip.m_257550_(Component.m_237113_("Set X, Y, and Z group offsets to zero.")));
    }

    private Button addTopButton(String text, int x, int y, int w, Runnable action, String tooltip) {
        // Each button is at least 32 pixels wide whatever width the layout computed, so labels
        // stay readable on very small screens.
        Button button = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(text), b -> action.run()).bounds(x, y, Math.max(32, w), 20).build());
        button.m_257544_(Tooltip.m_257550_(Component.m_237113_(tooltip)));
        return button;
    }

    private Button toggle(int x, int y, int width, Runnable mutation) {
        return m_142416_(CwsStudioButton.studioBuilder(Component.m_237119_(), b -> {
            // commit runs first so text typed in the fields survives the rebuild; if commit
            // reports a bad ID the toggle does nothing and the error message stays.
            commit(); if (statusError) return; mutation.run(); status = "Group preview synchronized."; statusError = false; m_7856_();
        }).bounds(x, y, Math.max(32, width), 20).build());
    }

    private EditBox field(int x, int y, int width, String hint, String value, boolean live) {
        EditBox box = new CwsStudioEditBox(f_96547_, x, y, Math.max(32, width), 20, Component.m_237113_(hint));
        box.m_257771_(Component.m_237113_(hint));
        box.m_94199_(128);
        box.m_94144_(value == null ? "" : value);
        box.m_257544_(Tooltip.m_257550_(Component.m_237113_(hint)));
        // Only live fields get this callback from m_94151_, which writes name and offsets but
        // never the ID, so renaming happens through commit and not on each edit of the ID field.
        if (live) box.m_94151_(ignored -> { commitWithoutRename(); status = "Group preview synchronized."; statusError = false; });
        return m_142416_(box);
    }

    private void commitWithoutRename() {
        if (selected.isBlank() || nameField == null || !definition.groups.containsKey(selected)) return;
        GuiDefinition.GuiGroup group = definition.groups.get(selected);
        // A blank display name falls back to the group id, so the list never shows an empty second
        // line.
        group.name = nameField.m_94155_().trim().isEmpty() ? selected : nameField.m_94155_().trim();
        // A missing field or text that does not parse keeps the current value, via the fallback in
        // integer().
        group.offset_x = integer(xField == null ? "" : xField.m_94155_(), group.offset_x);
        group.offset_y = integer(yField == null ? "" : yField.m_94155_(), group.offset_y);
        group.z_index = integer(zField == null ? "" : zField.m_94155_(), group.z_index);
    }

    private void updateMessages(GuiDefinition.GuiGroup group) {
        // null visible reads as "Visible", while the lock and collapse flags count as on only when
        // exactly TRUE.
        if (visibleButton != null) visibleButton.m_93666_(Component.m_237113_(!Boolean.FALSE.equals(group.visible) ? "Visible" : "Hidden"));
        if (lockedButton != null) lockedButton.m_93666_(Component.m_237113_(Boolean.TRUE.equals(group.editor_locked) ? "Locked" : "Unlocked"));
        if (collapsedButton != null) collapsedButton.m_93666_(Component.m_237113_(Boolean.TRUE.equals(group.editor_collapsed) ? "Collapsed" : "Expanded"));
    }

    private void captureAssignments(String type, Map<String, ?> controls) {
        if (controls == null) return;
        // GuiLayoutResolver.groupId is read for each control in the given map; a null map adds
        // nothing.
        controls.forEach((id, control) -> assignmentSnapshot.put(type + ":" + id, GuiLayoutResolver.groupId(control)));
    }

    private void restoreAssignments(String type, Map<String, ?> controls) {
        if (controls == null) return;
        // Controls with no recorded entry get "" through getOrDefault, so they end up with no
        // group.
        controls.forEach((id, control) -> GuiLayoutResolver.setGroup(control, assignmentSnapshot.getOrDefault(type + ":" + id, "")));
    }

    private List<String> ids() { return new ArrayList<>(definition.groups.keySet()); }

    private void addGroup() {
        // commit first so a pending bad ID blocks creating a group instead of being lost when the
        // selection moves.
        commit(); if (statusError) return;
        String base = "group"; String id = base; int index = 1;
        while (definition.groups.containsKey(id)) id = base + "_" + index++;
        GuiDefinition.GuiGroup group = new GuiDefinition.GuiGroup(); group.name = "New Group"; definition.groups.put(id, group);
        selected = id; status = "Created " + id + ". Assign controls through their Group ID field."; statusError = false; m_7856_();
    }

    private void deleteGroup() {
        if (selected.isBlank()) return; commit(); if (statusError) return;
        // Controls in the deleted group are set to "" before the group is removed, so none is left
        // pointing at a missing group.
        for (Object control : allControls()) if (selected.equals(GuiLayoutResolver.groupId(control))) GuiLayoutResolver.setGroup(control, "");
        // After removal the selection moves to the first remaining group, or "" when none remain.
        definition.groups.remove(selected); selected = definition.groups.keySet().stream().findFirst().orElse(""); status = "Deleted the group and safely unassigned its controls."; statusError = false; m_7856_();
    }

    private List<Object> allControls() {
        List<Object> all = new ArrayList<>();
        // Collects the control objects of all six maps so that delete and rename can find every
        // control in a group.
        all.addAll(definition.slots.values()); all.addAll(definition.buttons.values()); all.addAll(definition.sliders.values());
        all.addAll(definition.labels.values()); all.addAll(definition.images.values()); all.addAll(definition.progress_bars.values());
        return all;
    }

    private void commit() {
        if (selected.isBlank() || idField == null || !definition.groups.containsKey(selected)) return;
        // Name and offsets are saved before the ID is checked, so they are kept even when the
        // rename below is rejected.
        commitWithoutRename(); String nextId = sanitize(idField.m_94155_());
        if (nextId.isBlank()) { status = "Group ID cannot be empty."; statusError = true; return; }
        if (!nextId.equals(selected)) {
            if (definition.groups.containsKey(nextId)) { status = "A group named " + nextId + " already exists."; statusError = true; return; }
            // Rebuild the map so the renamed group keeps its position in the list.
            LinkedHashMap<String, GuiDefinition.GuiGroup> reordered = new LinkedHashMap<>();
            for (Map.Entry<String, GuiDefinition.GuiGroup> entry : definition.groups.entrySet()) reordered.put(entry.getKey().equals(selected) ? nextId : entry.getKey(), entry.getValue());
            // Controls that referenced the old id are moved to the new one in the same step, so
            // renaming keeps every assignment.
            for (Object control : allControls()) if (selected.equals(GuiLayoutResolver.groupId(control))) GuiLayoutResolver.setGroup(control, nextId);
            definition.groups = reordered; selected = nextId;
        }
        // Clears any earlier error once the ID is accepted, including when it was not changed.
        statusError = false;
    }

    private void applyAndClose() {
        // A rejected ID keeps the screen open with its error message instead of applying
        // half-saved edits.
        commit(); if (statusError) return;
        if (applied != null) applied.run(); f_96541_.m_91152_(parent);
    }

    private void cancel() {
        // New copies are made from snapshot rather than putting the snapshot objects back, so
        // snapshot stays unchanged.
        definition.groups = new LinkedHashMap<>(); snapshot.forEach((id, group) -> definition.groups.put(id, copy(group)));
        restoreAssignments("slot", definition.slots); restoreAssignments("button", definition.buttons);
        restoreAssignments("slider", definition.sliders); restoreAssignments("label", definition.labels);
        restoreAssignments("image", definition.images); restoreAssignments("bar", definition.progress_bars);
        f_96541_.m_91152_(parent);
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // Only button 0 inside the list area selects a row; other clicks fall through after the
        // widgets had their chance.
        if (button != 0 || mouseX < 12 || mouseX >= listRight - 4 || mouseY < listTop || mouseY >= listBottom) return false;
        List<String> ids = ids();
        // Rows are 28 pixels apart, so with listTop 74, mouseY 130 and scroll 0 the index is 56 /
        // 28 = 2, the third group; the 4-pixel gaps under each 24-pixel row count as part of that
        // row.
        int index = scroll + ((int)mouseY - listTop) / 28;
        if (index < 0 || index >= ids.size()) return false;
        // The current group is committed before switching; if that fails the click is still
        // consumed but the selection stays so the error can be fixed.
        commit(); if (!statusError) { selected = ids().get(index); m_7856_(); } return true;
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseX >= listRight) return super.m_6050_(mouseX, mouseY, delta);
        int visible = Math.max(1, (listBottom - listTop) / 28);
        // Each wheel step moves three rows; the upper bound is the group count minus the rows that
        // fit, e.g. 196 pixels of list shows 7 rows, so 10 groups allow a scroll of at most 3.
        scroll = Mth.m_14045_(scroll - (int)Math.signum(delta) * 3, 0, Math.max(0, definition.groups.size() - visible));
        return true;
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        CwsStudioTheme.screen(graphics, f_96543_, f_96544_); CwsStudioTheme.topBar(graphics, f_96543_, topBarHeight);
        int titleY = CwsStudioTheme.toolbarTitleY(topBarHeight);
        CwsStudioTheme.drawMarquee(graphics, f_96547_, "LAYOUT GROUPS", 14, f_96543_ - 14, titleY, CwsStudioTheme.TEXT, false, true);
        CwsStudioTheme.panel(graphics, 10, listTop - 4, Math.max(32, listRight - 10), Math.max(24, listBottom - listTop + 8));
        int editorX = listRight + 8; CwsStudioTheme.panel(graphics, editorX, listTop - 4, Math.max(32, f_96543_ - editorX - 10), Math.max(24, listBottom - listTop + 8));
        List<String> ids = ids(); int rowHeight = 28;
        // Only rows from scroll up to the number that fit are drawn, matching the row math used
        // for clicks.
        int visible = Math.max(1, (listBottom - listTop) / rowHeight); int end = Math.min(ids.size(), scroll + visible);
        for (int i = scroll; i < end; i++) {
            String id = ids.get(i); GuiDefinition.GuiGroup group = definition.groups.get(id); int rowY = listTop + (i - scroll) * rowHeight;
            boolean active = id.equals(selected), hot = mouseX >= 14 && mouseX < listRight - 4 && mouseY >= rowY && mouseY < rowY + 24;
            // The selected row takes priority over hover for the fill colour.
            graphics.m_280509_(14, rowY, listRight - 4, rowY + 24, active ? CwsStudioTheme.PANEL_SELECTED : hot ? CwsStudioTheme.PANEL_HOVER : CwsStudioTheme.PANEL_ALT);
            CwsStudioTheme.drawMarquee(graphics, f_96547_, id, 20, listRight - 10, rowY + 4, active ? CwsStudioTheme.ACCENT : CwsStudioTheme.TEXT, hot || active, false);
            CwsStudioTheme.drawMarquee(graphics, f_96547_, group.name, 20, listRight - 10, rowY + 14, CwsStudioTheme.TEXT_MUTED, hot || active, false);
        }
        if (ids.isEmpty()) CwsStudioTheme.drawMarquee(graphics, f_96547_, "No groups yet", 18, listRight - 8, listTop + 14, CwsStudioTheme.TEXT_MUTED, false, true);
        CwsStudioTheme.statusBar(graphics, f_96547_, status, statusError, f_96543_, f_96544_, "Runtime offsets \u00b7 design-time locks");
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private static String sanitize(String value) { return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_./-]", "_"); }
    /**
     * Blank or non-numeric text throws inside parseInt and returns the fallback; a parsed number
     * is passed to Mth.m_14045_ with -1_000_000 and 1_000_000.
     */
    private static int integer(String value, int fallback) { try { return Mth.m_14045_(Integer.parseInt(value.trim()), -1_000_000, 1_000_000); } catch (RuntimeException ignored) { return fallback; } }
    private static GuiDefinition.GuiGroup copy(GuiDefinition.GuiGroup source) {
        // Copies each field one by one into a new GuiGroup so that edits to the live group do not
        // change the copy.
        GuiDefinition.GuiGroup group = new GuiDefinition.GuiGroup(); group.name = source.name; group.offset_x = source.offset_x; group.offset_y = source.offset_y; group.z_index = source.z_index;
        group.visible = source.visible; group.editor_locked = source.editor_locked; group.editor_collapsed = source.editor_collapsed; group.visible_when = source.visible_when; return group;
    }
    /**
     * m_7379_ throws away edits the same way the Cancel button does.
     */
    @Override public void m_7379_() { cancel(); }
}
