/*
 * Edits an ordered list of GUI button actions on a private deep copy, and passes the result back
 * through a callback only when Apply is pressed. Cancel returns to the parent screen without
 * calling that callback. The left pane lists the actions and selects one on click, and the right
 * pane builds input widgets for the selected action. Each structural change or toggle first calls
 * commit to copy text-field contents into the selected action, then reruns the init override,
 * which recomputes the layout and rebuilds every widget from the action's current values. Editor
 * widgets that scroll outside the visible band are not created and stay null, so commit leaves
 * their values unchanged.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.Arrays;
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

public final class CwsGuiActionListScreen extends Screen {
    /**
     * Cycle order for the Type button. next() steps through it and wraps, and a stored type not in
     * the list jumps to "command".
     */
    private static final List<String> TYPES = List.of("command", "palladium_property",
            "scoreboard", "message", "sound", "open_gui", "close_gui");
    /**
     * Cycle order for the Operation button, advanced and wrapped the same way as TYPES.
     */
    private static final List<String> OPERATIONS = List.of("set", "add", "subtract", "multiply",
            "divide", "min", "max", "toggle");
    /**
     * Cycle order for the Run as button; an unrecognised stored value cycles to "player".
     */
    private static final List<String> RUN_AS = List.of("player", "server", "console");

    private final Screen parent;
    private final String phaseName;
    /**
     * Receives a fresh deep copy of the edited list when Apply is pressed; if null, Apply only
     * returns to the parent.
     */
    private final Consumer<List<GuiDefinition.GuiAction>> apply;
    /**
     * Working copy that all edits go to, so the caller's list is only replaced through apply.
     */
    private final List<GuiDefinition.GuiAction> actions;

    /**
     * Index into actions of the row being edited, or -1 when nothing is selected; validSelection
     * guards every use.
     */
    private int selected = -1;
    /**
     * Index of the first list row drawn; the wheel moves it three rows per notch.
     */
    private int listScroll;
    /**
     * Each editor widget reference is null when there is no selection or when its row falls
     * outside the visible editor band, and commit and updateMessages skip null ones.
     */
    private EditBox targetField;
    private EditBox valueField;
    private EditBox stringField;
    private EditBox minField;
    private EditBox maxField;
    private EditBox volumeField;
    private EditBox pitchField;
    private Button typeButton;
    private Button operationButton;
    private Button runAsButton;
    private Button booleanButton;
    private Button silentButton;
    private Button bypassButton;
    private Button requireOperatorButton;
    private Button createButton;
    private Button actionBarButton;
    /**
     * Footer text, shown in error colouring when statusError is set.
     */
    private String status = "";
    private boolean statusError;
    /**
     * X coordinate where the right pane begins; this and the other layout fields below are
     * recomputed on every init pass.
     */
    private int split;
    private int topBarHeight;
    private int contentTop;
    private int editorBottom;
    /**
     * Pixel offset of the editor content, subtracted from each widget's y when the editor is
     * built.
     */
    private int editorScroll;
    /**
     * Total height of the editor rows, measured the same way whatever editorScroll is, and used to
     * bound scrolling.
     */
    private int editorContentHeight;
    public CwsGuiActionListScreen(Screen parent, String phaseName,
                                  List<GuiDefinition.GuiAction> source,
                                  Consumer<List<GuiDefinition.GuiAction>> apply) {
        super(Component.m_237113_("CWS Button Actions"));
        this.parent = parent;
        this.phaseName = phaseName == null ? "Actions" : phaseName;
        this.apply = apply;
        // Copies the source so that edits never reach the caller's objects until Apply hands back
        // a new copy.
        this.actions = deepCopy(source);
        // Selects the first action when there is one, so the inspector opens populated.
        if (!actions.isEmpty()) selected = 0;
    }

    /**
     * Returns an empty list for a null source; otherwise copies each element with copy().
     */
    private static List<GuiDefinition.GuiAction> deepCopy(List<GuiDefinition.GuiAction> source) {
        List<GuiDefinition.GuiAction> result = new ArrayList<>();
        if (source == null) return result;
        for (GuiDefinition.GuiAction action : source) result.add(copy(action));
        return result;
    }

    /**
     * Copies each field one by one into a new action; a null element becomes a fresh default
     * action, so the result holds no nulls.
     */
    private static GuiDefinition.GuiAction copy(GuiDefinition.GuiAction source) {
        GuiDefinition.GuiAction action = new GuiDefinition.GuiAction();
        if (source == null) return action;
        action.type = source.type;
        action.when = source.when;
        action.command = source.command;
        action.run_as = source.run_as;
        action.bypass_permissions = source.bypass_permissions;
        action.require_operator = source.require_operator;
        action.silent = source.silent;
        action.property = source.property;
        action.operation = source.operation;
        action.value = source.value;
        action.string_value = source.string_value;
        action.boolean_value = source.boolean_value;
        action.objective = source.objective;
        action.create_if_missing = source.create_if_missing;
        action.min = source.min;
        action.max = source.max;
        action.message = source.message;
        action.action_bar = source.action_bar;
        action.sound = source.sound;
        action.volume = source.volume;
        action.pitch = source.pitch;
        action.gui = source.gui;
        return action;
    }

    @Override
    protected void m_7856_() {
        // Clears the old widgets first, because every rebuild adds a full new set.
        m_169413_();
        // Below 520 px the toolbar uses two rows (92 px); otherwise it uses one (66 px).
        topBarHeight = f_96543_ < 520 ? 92 : 66;
        contentTop = topBarHeight + 4;
        // Keeps 26 px at the bottom for the status bar, but never places editorBottom less than 30
        // px below contentTop.
        editorBottom = Math.max(contentTop + 30, f_96544_ - 26);
        // The list takes a third of the width, clamped to 104..230. At width 600 the split is 200;
        // at width 200 it is 104, leaving 96 < 132 for the editor, so the next line lowers it to
        // max(88, 68) = 88.
        split = Mth.m_14045_(f_96543_ / 3, 104, 230);
        if (f_96543_ - split < 132) split = Math.max(88, f_96543_ - 132);
        buildToolbar();
        buildEditor();
    }

    private void buildToolbar() {
        int gap = 4;
        // One-row layout: six weighted buttons fill the space left of a fixed Cancel button at the
        // right edge.
        if (topBarHeight == 66) {
            String[] labels = {"Apply", "Add", "Duplicate", "Remove", "↑", "↓"};
            int[] weights = {62, 48, 68, 58, 24, 24};
            int x = 8;
            int rightLimit = f_96543_ - 82;
            // Space shared by the buttons after the gaps, at least 22 px per button. At width 600
            // the limit is 518, so available = 518 - 8 - 20 = 490.
            int available = Math.max(labels.length * 22, rightLimit - x - gap * (labels.length - 1));
            int total = Arrays.stream(weights).sum();
            for (int i = 0; i < labels.length; i++) {
                // Each button's width is its weight share, e.g. Apply gets 490 * 62 / 284 = 106.
                // The last button takes whatever remains up to rightLimit, which absorbs rounding
                // loss.
                int w = i == labels.length - 1 ? rightLimit - x : Math.max(22, available * weights[i] / total);
                // Captured as an effectively final copy so each lambda dispatches its own index.
                int index = i;
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(labels[i]),
                        b -> toolbarAction(index)).tone(index == 0 ? CwsStudioButton.Tone.SUCCESS
                        : index == 3 ? CwsStudioButton.Tone.DANGER : CwsStudioButton.Tone.NEUTRAL).bounds(x, 8, w, 20).build());
                x += w + gap;
            }
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Cancel"), b -> m_7379_())
                    .tone(CwsStudioButton.Tone.DANGER).bounds(f_96543_ - 74, 8, 66, 20).build());
        } else {
            // Two-row layout: four equal buttons on the first row, then Move Up, Move Down and
            // Cancel on the second.
            String[] first = {"Apply", "Add", "Duplicate", "Remove"};
            int available = f_96543_ - 16 - gap * (first.length - 1);
            int x = 8;
            for (int i = 0; i < first.length; i++) {
                // At width 300 each button is (300 - 16 - 12) / 4 = 68; the last one stretches to
                // 8 px from the right edge.
                int w = i == first.length - 1 ? f_96543_ - 8 - x : Math.max(28, available / first.length);
                int index = i;
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(first[i]),
                        b -> toolbarAction(index)).tone(index == 0 ? CwsStudioButton.Tone.SUCCESS
                        : index == 3 ? CwsStudioButton.Tone.DANGER : CwsStudioButton.Tone.NEUTRAL).bounds(x, 7, w, 20).build());
                x += w + gap;
            }
            int secondY = 33;
            // The two move buttons each take a quarter of the inner width (69 at width 300), and
            // Cancel gets the rest.
            int navW = Math.max(26, (f_96543_ - 24) / 4);
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Move Up"),
                            b -> move(-1)).bounds(8, secondY, navW, 20).build());
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Move Down"),
                            b -> move(1)).bounds(12 + navW, secondY, navW, 20).build());
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Cancel"),
                            b -> m_7379_()).tone(CwsStudioButton.Tone.DANGER)
                    .bounds(16 + navW * 2, secondY, Math.max(52, f_96543_ - 24 - navW * 2), 20).build());
        }
    }

    /**
     * Maps toolbar positions to actions in label order: Apply, Add, Duplicate, Remove, up, down.
     * Any index above 4 moves down.
     */
    private void toolbarAction(int index) {
        if (index == 0) applyAndClose();
        else if (index == 1) addAction();
        else if (index == 2) duplicate();
        else if (index == 3) remove();
        else if (index == 4) move(-1);
        else move(1);
    }

    private void buildEditor() {
        // Clears every editor reference first, so that widgets from the previous build are never
        // read by commit.
        targetField = null;
        valueField = null;
        stringField = null;
        minField = null;
        maxField = null;
        volumeField = null;
        pitchField = null;
        typeButton = null;
        operationButton = null;
        runAsButton = null;
        booleanButton = null;
        silentButton = null;
        bypassButton = null;
        requireOperatorButton = null;
        createButton = null;
        actionBarButton = null;
        // With no selection the editor is empty and cannot scroll.
        if (!validSelection()) {
            editorContentHeight = 0;
            return;
        }
        GuiDefinition.GuiAction action = actions.get(selected);
        int x = split + 10;
        // Editor width is whatever remains right of the split, never less than 44 px.
        int w = Math.max(44, f_96543_ - x - 12);
        // Rows start 31 px below the pane top (below the section header) and shift up by the
        // scroll offset.
        int y = contentTop + 31 - editorScroll;
        // Below 220 px every control gets its own full-width row; otherwise controls are paired
        // two per row.
        boolean narrow = w < 220;
        typeButton = actionButton(x, y, w, Component.m_237119_(), b -> {
            // Commits typed text before changing the type, because the rebuild recreates the
            // fields from the action's stored values.
            commit();
            action.type = next(TYPES, normalized(action.type));
            m_7856_();
        });
        y += 26;
        // Label and content of this field follow the action type, so changing the type shows a
        // different backing field.
        targetField = field(x, y, w, targetLabel(action), targetValue(action));
        y += 28;
        if (narrow) {
            operationButton = actionButton(x, y, w, Component.m_237119_(), b -> {
                commit();
                action.operation = next(OPERATIONS, normalized(action.operation));
                m_7856_();
            });
            y += 26;
            runAsButton = actionButton(x, y, w, Component.m_237119_(), b -> {
                commit();
                action.run_as = next(RUN_AS, normalized(action.run_as));
                m_7856_();
            });
            y += 26;
            // Numeric text is printed with Double.toString, so a stored 1 appears as "1.0".
            valueField = field(x, y, w, "Numeric value", Double.toString(action.value)); y += 28;
            stringField = field(x, y, w, "String value", action.string_value == null ? "" : action.string_value); y += 28;
            // An unset clamp shows as an empty field, and commit turns an empty field back into
            // null.
            minField = field(x, y, w, "Clamp min", action.min == null ? "" : Double.toString(action.min)); y += 28;
            maxField = field(x, y, w, "Clamp max", action.max == null ? "" : Double.toString(action.max)); y += 28;
            volumeField = field(x, y, w, "Sound volume", Float.toString(action.volume)); y += 28;
            pitchField = field(x, y, w, "Sound pitch", Float.toString(action.pitch)); y += 28;
            booleanButton = actionButton(x, y, w, Component.m_237119_(), b -> {commit(); action.boolean_value = nextBoolean(action.boolean_value); m_7856_();}); y += 26;
            // Flags toggle from null or false to TRUE and from TRUE to FALSE, so a null flag
            // becomes explicit after the first click.
            silentButton = actionButton(x, y, w, Component.m_237119_(), b -> {commit(); action.silent = !Boolean.TRUE.equals(action.silent); m_7856_();}); y += 26;
            bypassButton = actionButton(x, y, w, Component.m_237119_(), b -> {commit(); action.bypass_permissions = !Boolean.TRUE.equals(action.bypass_permissions); m_7856_();}); y += 26;
            requireOperatorButton = actionButton(x, y, w, Component.m_237119_(), b -> {commit(); action.require_operator = !Boolean.TRUE.equals(action.require_operator); m_7856_();}); y += 26;
            createButton = actionButton(x, y, w, Component.m_237119_(), b -> {commit(); action.create_if_missing = !Boolean.TRUE.equals(action.create_if_missing); m_7856_();}); y += 26;
            actionBarButton = actionButton(x, y, w, Component.m_237119_(), b -> {commit(); action.action_bar = !Boolean.TRUE.equals(action.action_bar); m_7856_();}); y += 26;
        } else {
            // Splits the width into two columns with a 6 px gap; the right column takes the
            // remainder so odd widths still fill w.
            int half = (w - 6) / 2;
            operationButton = actionButton(x, y, half, Component.m_237119_(), b -> {
                commit();
                action.operation = next(OPERATIONS, normalized(action.operation));
                m_7856_();
            });
            runAsButton = actionButton(x + half + 6, y, w - half - 6, Component.m_237119_(), b -> {
                commit();
                action.run_as = next(RUN_AS, normalized(action.run_as));
                m_7856_();
            });
            y += 26;
            valueField = field(x, y, half, "Numeric value", Double.toString(action.value));
            stringField = field(x + half + 6, y, w - half - 6, "String value",
                    action.string_value == null ? "" : action.string_value);
            y += 28;
            minField = field(x, y, half, "Clamp min", action.min == null ? "" : Double.toString(action.min));
            maxField = field(x + half + 6, y, w - half - 6, "Clamp max",
                    action.max == null ? "" : Double.toString(action.max));
            y += 28;
            volumeField = field(x, y, half, "Sound volume", Float.toString(action.volume));
            pitchField = field(x + half + 6, y, w - half - 6, "Sound pitch", Float.toString(action.pitch));
            y += 28;
            booleanButton = actionButton(x, y, half, Component.m_237119_(), b -> {commit(); action.boolean_value = nextBoolean(action.boolean_value); m_7856_();});
            silentButton = actionButton(x + half + 6, y, w - half - 6, Component.m_237119_(), b -> {commit(); action.silent = !Boolean.TRUE.equals(action.silent); m_7856_();});
            y += 26;
            bypassButton = actionButton(x, y, half, Component.m_237119_(), b -> {commit(); action.bypass_permissions = !Boolean.TRUE.equals(action.bypass_permissions); m_7856_();});
            requireOperatorButton = actionButton(x + half + 6, y, w - half - 6, Component.m_237119_(), b -> {commit(); action.require_operator = !Boolean.TRUE.equals(action.require_operator); m_7856_();});
            y += 26;
            createButton = actionButton(x, y, half, Component.m_237119_(), b -> {commit(); action.create_if_missing = !Boolean.TRUE.equals(action.create_if_missing); m_7856_();});
            actionBarButton = actionButton(x + half + 6, y, w - half - 6, Component.m_237119_(), b -> {commit(); action.action_bar = !Boolean.TRUE.equals(action.action_bar); m_7856_();});
            y += 26;
        }
        // Adding the scroll back makes the height independent of scrolling. In the wide layout the
        // rows sum to 242 px.
        editorContentHeight = Math.max(0, y + editorScroll - (contentTop + 31));
        // Re-clamps the scroll because the content may have shrunk, for example after switching to
        // the narrow layout.
        editorScroll = Mth.m_14045_(editorScroll, 0, maxEditorScroll());
        // Tooltips are only attached to buttons that were actually created inside the visible
        // band.
        if (bypassButton != null) {
            bypassButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Grant operator-level command permission while retaining the clicking player's @s, position, rotation and dimension.")));
        }
        if (requireOperatorButton != null) {
            requireOperatorButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Only operator-level players may trigger this command. This gate is checked before any permission bypass.")));
        }
        if (silentButton != null) {
            silentButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Suppress command feedback/output while preserving success and failure routing.")));
        }
        if (runAsButton != null) {
            runAsButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Player uses normal clicker permissions. Server preserves player context with legacy level-4 permission. Console runs as the real server console.")));
        }
        // Labels are set last, after all the buttons exist, from the action's current values.
        updateMessages(action);
    }

    private Button actionButton(int x, int y, int w, Component label, Button.OnPress press) {
        // Rows that fall above the band or whose 20 px height would cross editorBottom get no
        // widget and return null.
        if (y < contentTop + 31 || y + 20 > editorBottom) return null;
        return m_142416_(CwsStudioButton.studioBuilder(label, press)
                .bounds(x, y, Math.max(24, w), 20).build());
    }

    private EditBox field(int x, int y, int width, String hint, String value) {
        // Uses the same visibility band as actionButton; a hidden field is not created, so its
        // value is left unchanged.
        if (y < contentTop + 31 || y + 20 > editorBottom) return null;
        EditBox box = new CwsStudioEditBox(f_96547_, x, y, Math.max(40, width), 20, Component.m_237113_(hint));
        box.m_257771_(Component.m_237113_(hint));
        box.m_257544_(Tooltip.m_257550_(Component.m_237113_(hint)));
        // Raises the text limit to 8192 characters so long commands and messages fit.
        box.m_94199_(8192);
        box.m_94144_(value == null ? "" : value);
        // Every keystroke commits all visible fields into the selected action, so the list
        // summaries update live.
        box.m_94151_(ignored -> {
            commit();
            status = "Live action preview updated.";
            statusError = false;
        });
        return m_142416_(box);
    }
    /**
     * The viewport is the band height, at least 40 px. With height 300 and width 600 the band is
     * 173 px, so 242 px of content can scroll 69 px.
     */
    private int maxEditorScroll() {
        return Math.max(0, editorContentHeight - Math.max(40, editorBottom - contentTop - 31));
    }

    /**
     * Writes each button's label from the action; enumerated values are shown normalized, so " SET
     * " reads "set".
     */
    private void updateMessages(GuiDefinition.GuiAction action) {
        if (typeButton != null) typeButton.m_93666_(Component.m_237113_("Type: " + normalized(action.type)));
        if (operationButton != null) operationButton.m_93666_(Component.m_237113_("Operation: " + normalized(action.operation)));
        if (runAsButton != null) runAsButton.m_93666_(Component.m_237113_("Run as: " + normalized(action.run_as)));
        // The tri-state boolean prints "unset" for null and otherwise true or false.
        if (booleanButton != null) booleanButton.m_93666_(Component.m_237113_("Boolean: " +
                (action.boolean_value == null ? "unset" : action.boolean_value)));
        if (silentButton != null) silentButton.m_93666_(Component.m_237113_("Silent: " +
                onOff(action.silent)));
        if (bypassButton != null) bypassButton.m_93666_(Component.m_237113_("Bypass perms: " +
                onOff(action.bypass_permissions)));
        if (requireOperatorButton != null) requireOperatorButton.m_93666_(Component.m_237113_("Operator only: " +
                onOff(action.require_operator)));
        if (createButton != null) createButton.m_93666_(Component.m_237113_("Create objective: " +
                onOff(action.create_if_missing)));
        if (actionBarButton != null) actionBarButton.m_93666_(Component.m_237113_("Action bar: " +
                onOff(action.action_bar)));
    }

    /**
     * Commits pending text for the old selection before adding a command action that runs as
     * player, with silent on and both permission flags off.
     */
    private void addAction() {
        commit();
        GuiDefinition.GuiAction action = new GuiDefinition.GuiAction();
        action.type = "command";
        action.command = "say {player} clicked";
        action.run_as = "player";
        action.bypass_permissions = Boolean.FALSE;
        action.require_operator = Boolean.FALSE;
        action.silent = Boolean.TRUE;
        actions.add(action);
        // Selects the new last entry, so the inspector switches to it after the rebuild.
        selected = actions.size() - 1;
        m_7856_();
    }

    private void duplicate() {
        if (!validSelection()) return;
        // Commits first so the copy includes unsaved text, then inserts the copy right after the
        // original and selects it.
        commit();
        actions.add(selected + 1, copy(actions.get(selected)));
        selected++;
        m_7856_();
    }

    private void remove() {
        // The removed action's pending text is discarded along with it, so there is no commit.
        if (!validSelection()) return;
        actions.remove(selected);
        // Keeps the same index when possible, otherwise selects the new last entry. Removing index
        // 2 of 3 selects index 1; removing the only entry sets -1.
        selected = actions.isEmpty() ? -1 : Math.min(selected, actions.size() - 1);
        m_7856_();
    }

    private void move(int amount) {
        if (!validSelection()) return;
        commit();
        // Clamps to the list bounds; moving the first entry up gives a target equal to selected,
        // and the method returns without rebuilding.
        int target = Mth.m_14045_(selected + amount, 0, actions.size() - 1);
        if (target == selected) return;
        // Remove-then-insert at the target swaps neighbours for a step of one, and selection
        // follows the moved entry.
        GuiDefinition.GuiAction action = actions.remove(selected);
        actions.add(target, action);
        selected = target;
        m_7856_();
    }

    private boolean validSelection() {
        return selected >= 0 && selected < actions.size();
    }

    /**
     * Copies only the fields that exist into the selected action. Unparseable numbers keep their
     * old value, while blank clamp fields clear to null.
     */
    private void commit() {
        if (!validSelection()) return;
        GuiDefinition.GuiAction action = actions.get(selected);
        if (targetField != null) setTarget(action, targetField.m_94155_());
        if (valueField != null) action.value = number(valueField.m_94155_(), action.value);
        if (stringField != null) action.string_value = blankToNull(stringField.m_94155_());
        if (minField != null) action.min = optionalNumber(minField.m_94155_());
        if (maxField != null) action.max = optionalNumber(maxField.m_94155_());
        // The parsed double is narrowed to float for volume and pitch.
        if (volumeField != null) action.volume = (float) number(volumeField.m_94155_(), action.volume);
        if (pitchField != null) action.pitch = (float) number(pitchField.m_94155_(), action.pitch);
    }

    private void applyAndClose() {
        // Commits the last edits, then hands back a fresh copy, so later changes to this screen's
        // list cannot reach the receiver.
        commit();
        if (apply != null) apply.accept(deepCopy(actions));
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Row hit test for left clicks in the list pane; the bottom 30 px are excluded.
        int listTop = contentTop + 31;
        if (button == 0 && mouseX >= 12 && mouseX < split - 8 && mouseY >= listTop &&
                mouseY < f_96544_ - 30) {
            // Each row is 27 px tall. A click 60 px below listTop gives 60 / 27 = 2, so the row at
            // listScroll + 2 is selected.
            int index = listScroll + ((int) mouseY - listTop) / 27;
            if (index >= 0 && index < actions.size()) {
                // Commits the previous selection's text before switching rows.
                commit();
                selected = index;
                m_7856_();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The list pane scrolls three rows per notch, clamped so the last action can reach the
        // bottom visible row.
        if (mouseX < split) {
            // Number of whole 27 px rows that fit. At height 300 with listTop 101: (300 - 101 -
            // 30) / 27 = 6.
            int visible = Math.max(1, (f_96544_ - (contentTop + 31) - 30) / 27);
            listScroll = Mth.m_14045_(listScroll - (int) Math.signum(delta) * 3, 0,
                    Math.max(0, actions.size() - visible));
            return true;
        }
        if (mouseX >= split) {
            // Commits before scrolling because the editor is rebuilt at the new offset, which
            // recreates the fields.
            commit();
            int previous = editorScroll;
            // The editor moves 28 px per notch, one field row, and only rebuilds when the offset
            // actually changed.
            editorScroll = Mth.m_14045_(editorScroll - (int) Math.signum(delta) * 28, 0, maxEditorScroll());
            if (previous != editorScroll) m_7856_();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Backgrounds and panels are drawn first so the super call at the end paints the widgets
        // on top.
        m_280273_(graphics);
        CwsStudioTheme.screen(graphics, f_96543_, f_96544_);
        CwsStudioTheme.topBar(graphics, f_96543_, topBarHeight);
        CwsStudioTheme.panel(graphics, 8, contentTop, split - 16, f_96544_ - contentTop - 28);
        CwsStudioTheme.panel(graphics, split, contentTop, f_96543_ - split - 8, f_96544_ - contentTop - 28);
        int titleY = CwsStudioTheme.toolbarTitleY(topBarHeight);
        CwsStudioTheme.drawMarquee(graphics, f_96547_, "ORDERED ACTIONS  /  " +
                phaseName.toUpperCase(Locale.ROOT), 8, f_96543_ - 8, titleY, CwsStudioTheme.TEXT_MUTED, false, true);
        CwsStudioTheme.sectionHeader(graphics, f_96547_, "ACTION ORDER", 12, contentTop + 6,
                Math.max(20, split - 24));
        CwsStudioTheme.sectionHeader(graphics, f_96547_, "ACTION INSPECTOR", split + 4, contentTop + 6,
                Math.max(20, f_96543_ - split - 16));
        int listTop = contentTop + 31;
        int visible = Math.max(1, (f_96544_ - listTop - 30) / 27);
        // Draws only the rows that fit, starting at listScroll, each with its number, type and a
        // summary line.
        for (int row = 0; row < visible; row++) {
            int index = listScroll + row;
            if (index >= actions.size()) break;
            GuiDefinition.GuiAction action = actions.get(index);
            int y = listTop + row * 27;
            int color = index == selected ? CwsStudioTheme.PANEL_SELECTED : CwsStudioTheme.PANEL_ALT;
            graphics.m_280509_(12, y, split - 12, y + 23, color);
            CwsStudioTheme.drawMarquee(graphics, f_96547_, (index + 1) + ". " + normalized(action.type), 18,
                    split - 18, y + 4, CwsStudioTheme.TEXT,
                    index == selected || (mouseX >= 12 && mouseX < split - 12 && mouseY >= y && mouseY < y + 23), false);
            CwsStudioTheme.drawMarquee(graphics, f_96547_, summary(action), 18, split - 18, y + 14,
                    CwsStudioTheme.TEXT_MUTED,
                    index == selected || (mouseX >= 12 && mouseX < split - 12 && mouseY >= y && mouseY < y + 23), false);
        }
        if (actions.isEmpty()) {
            graphics.m_280137_(f_96547_, "No actions. Press Add.", split / 2, listTop + 18, CwsStudioTheme.TEXT_MUTED);
        }
        // The scrollbar is only shown when the editor content is taller than its viewport.
        int maxScroll = maxEditorScroll();
        if (maxScroll > 0) {
            int trackTop = contentTop + 31;
            int trackBottom = editorBottom;
            int trackH = Math.max(1, trackBottom - trackTop);
            // Thumb height is proportional to the visible share, at least 18 px. With a 173 px
            // track and 242 px of content: 173 * 173 / 242 = 123.
            int thumbH = Math.max(18, trackH * trackH / Math.max(trackH, editorContentHeight));
            // Thumb position is linear in the scroll, from trackTop at 0 to the track end at
            // maxScroll.
            int thumbY = trackTop + (trackH - thumbH) * editorScroll / maxScroll;
            graphics.m_280509_(f_96543_ - 7, trackTop, f_96543_ - 4, trackBottom, CwsStudioTheme.BG_ELEVATED);
            graphics.m_280509_(f_96543_ - 7, thumbY, f_96543_ - 4, thumbY + thumbH, CwsStudioTheme.ACCENT_MUTED);
        }
        CwsStudioTheme.statusBar(graphics, f_96547_, status, statusError, f_96543_, f_96544_,
                "Scroll each pane independently");
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Any type not listed, including blank, is treated as a command; targetValue and setTarget use
     * the same mapping.
     */
    private static String targetLabel(GuiDefinition.GuiAction action) {
        return switch (normalized(action.type)) {
            case "palladium_property" -> "Palladium property key";
            case "scoreboard" -> "Scoreboard objective";
            case "message" -> "Message text";
            case "sound" -> "Sound resource location";
            case "open_gui" -> "GUI resource location";
            case "close_gui" -> "No target required";
            default -> "Command without leading slash";
        };
    }

    /**
     * Reads the single field that the target editor shows for this type; close_gui has none and
     * yields "".
     */
    private static String targetValue(GuiDefinition.GuiAction action) {
        return switch (normalized(action.type)) {
            case "palladium_property" -> action.property;
            case "scoreboard" -> action.objective;
            case "message" -> action.message;
            case "sound" -> action.sound;
            case "open_gui" -> action.gui;
            case "close_gui" -> "";
            default -> action.command;
        };
    }

    /**
     * Writes the target text back into the type's field; close_gui ignores it, so nothing is
     * stored.
     */
    private static void setTarget(GuiDefinition.GuiAction action, String value) {
        switch (normalized(action.type)) {
            case "palladium_property" -> action.property = value;
            case "scoreboard" -> action.objective = value;
            case "message" -> action.message = value;
            case "sound" -> action.sound = value;
            case "open_gui" -> action.gui = value;
            case "close_gui" -> {}
            default -> action.command = value;
        }
    }

    /**
     * Shows the target when it has text and otherwise falls back to the normalized operation name.
     */
    private static String summary(GuiDefinition.GuiAction action) {
        String value = targetValue(action);
        return value == null || value.isBlank() ? normalized(action.operation) : value;
    }

    /**
     * Returns the text unchanged if it fits; otherwise it cuts to the width left after the
     * ellipsis and appends "…".
     */
    private String trim(String text, int width) {
        return f_96547_.m_92895_(text) <= width ? text : f_96547_.m_92834_(text,
                Math.max(0, width - f_96547_.m_92895_("…"))) + "…";
    }

    /**
     * Advances one step and wraps. With "toggle" (index 7 of 8), (7 + 1 + 8) % 8 = 0 gives "set";
     * an unknown value has index -1 and maps to 0.
     */
    private static String next(List<String> list, String current) {
        int index = list.indexOf(current);
        return list.get((index + 1 + list.size()) % list.size());
    }

    /**
     * Cycles null → TRUE → FALSE → null.
     */
    private static Boolean nextBoolean(Boolean value) {
        return value == null ? Boolean.TRUE : value ? Boolean.FALSE : null;
    }

    /**
     * Null becomes "", and other values are trimmed and lower-cased with the root locale so
     * comparisons do not depend on the system language.
     */
    private static String normalized(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Null counts as OFF, as does FALSE.
     */
    private static String onOff(Boolean value) {
        return Boolean.TRUE.equals(value) ? "ON" : "OFF";
    }

    private static String blankToNull(String value) {
        return value == null || value.isBlank() ? null : value;
    }

    /**
     * A null, unparseable, NaN or infinite input returns the fallback; a null input throws
     * NullPointerException on trim, which the RuntimeException catch handles.
     */
    private static double number(String value, double fallback) {
        try {
            double parsed = Double.parseDouble(value.trim());
            return Double.isFinite(parsed) ? parsed : fallback;
        } catch (RuntimeException ignored) { return fallback; }
    }

    /**
     * A blank, unparseable or non-finite input yields null, which clears the optional clamp.
     */
    private static Double optionalNumber(String value) {
        try {
            if (value == null || value.isBlank()) return null;
            double parsed = Double.parseDouble(value.trim());
            return Double.isFinite(parsed) ? parsed : null;
        } catch (RuntimeException ignored) { return null; }
    }

    @Override
    public void m_7379_() {
        // Returns to the parent without calling apply, so the edits in the working copy are
        // dropped.
        f_96541_.m_91152_(parent);
    }
}
