/*
 * Checks a loaded GUI menu definition and reports every problem it finds as an Issue that carries
 * a severity, a dotted path into the definition and a message. validate is the single entry point.
 * It checks top-level fields first, then the functional menu type, the ID maps, groups, lifecycle
 * actions and action graphs, and then each control, and it finishes with a pairwise hitbox overlap
 * pass. Every helper appends to the one list that validate creates, so the order of the report
 * follows the order of the calls. No state survives between calls. hasErrors then decides whether
 * the list blocks loading, which only happens if it holds at least one ERROR.
 */
package net.jalsanex.corewithstuff.gui.data;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;

/**
 * Static validation for persistent GUI definitions.
 *
 * <p>The validator is side-effect-free. It reports structural and semantic problems that would make
 * a menu fail to load or behave unpredictably. Warnings identify designs that are valid but risky
 * enough to deserve an author’s review, such as conflicting slot metadata or interactive hitboxes
 * that overlap visually.</p>
 */
public final class GuiDefinitionValidator {
    /**
     * All members are static, so the class is never instantiated.
     */
    private GuiDefinitionValidator() {}

    /**
     * Only ERROR entries count in hasErrors; WARNING entries are reported but never block a
     * definition.
     */
    public enum Severity { ERROR, WARNING }

    /**
     * path is a dotted, indexed location such as "buttons.ok.actions[0].command", or "$" for the
     * definition as a whole; toString yields lines like "ERROR buttons.ok.mode: Must be action,
     * toggle, or hold.".
     */
    public record Issue(Severity severity, String path, String message) {
        @Override
        public String toString() {
            return severity + " " + path + ": " + message;
        }
    }

    /**
     * Returns a new list that may be empty, and never null. A null definition produces exactly one
     * error at "$" and stops there; otherwise every check runs even after earlier errors, so a
     * single call reports all problems at once rather than the first one only.
     */
    public static List<Issue> validate(ResourceLocation id, GuiDefinition def) {
        List<Issue> issues = new ArrayList<>();
        if (def == null) {
            error(issues, "$", "Definition is null.");
            return issues;
        }

        // Version 1 to 3 passes silently, 0 or below is an error, and 4 or above is only a
        // warning, so newer definitions still load.
        if (def.schema_version <= 0) {
            error(issues, "schema_version", "Must be a positive schema version.");
        } else if (def.schema_version > 3) {
            warning(issues, "schema_version", "This menu targets a newer schema version; unsupported fields may be ignored.");
        }
        // Null text fields are skipped; only a present value that is too long is reported.
        if (def.display_name != null && def.display_name.length() > 256) error(issues, "display_name", "Cannot exceed 256 characters.");
        if (def.description != null && def.description.length() > 4096) error(issues, "description", "Cannot exceed 4,096 characters.");
        // Both limits are inclusive (1 to 4096), and these same width and height values are the
        // bounds that warnBounds later compares each control against.
        if (def.width <= 0 || def.width > 4096) error(issues, "width", "Must be between 1 and 4096.");
        if (def.height <= 0 || def.height > 4096) error(issues, "height", "Must be between 1 and 4096.");
        // The background check warns on null only; no texture is resolved here.
        if (def.background == null) warning(issues, "background", "No background texture was supplied; the fallback texture will be used.");

        validateGuiAppearance(issues, def.appearance);
        validateMenuType(issues, def);

        // Boolean.TRUE.equals treats a null show_main or show_hotbar as false, so a position is
        // demanded only when the flag is explicitly true; a position that is present but has the
        // wrong length is already caught by validatePoint.
        if (def.player_inventory != null) {
            validatePoint(issues, "player_inventory.main_pos", def.player_inventory.main_pos);
            validatePoint(issues, "player_inventory.hotbar_pos", def.player_inventory.hotbar_pos);
            if (Boolean.TRUE.equals(def.player_inventory.show_main) && (def.player_inventory.main_pos == null || def.player_inventory.main_pos.length != 2))
                error(issues, "player_inventory.main_pos", "show_main is true, so an exact [x, y] position is required.");
            if (Boolean.TRUE.equals(def.player_inventory.show_hotbar) && (def.player_inventory.hotbar_pos == null || def.player_inventory.hotbar_pos.length != 2))
                error(issues, "player_inventory.hotbar_pos", "show_hotbar is true, so an exact [x, y] position is required.");
        }

        // Entity settings are inspected only when render_entity is set, so stale settings on a
        // menu that does not render an entity never produce issues.
        if (def.render_entity) {
            if (def.entity_settings == null) error(issues, "entity_settings", "render_entity is true, so entity_settings is required.");
            else {
                if (blank(def.entity_settings.type)) error(issues, "entity_settings.type", "Entity type is required.");
                if (def.entity_settings.size <= 0) error(issues, "entity_settings.size", "Entity size must be positive.");
                validatePoint(issues, "entity_settings.position", def.entity_settings.position);
            }
        }

        // ID spelling is checked per map before any control content, so blank or overlong keys are
        // reported even when the control body is also broken.
        validateMapIds(issues, "slots", def.slots);
        validateMapIds(issues, "sliders", def.sliders);
        validateMapIds(issues, "buttons", def.buttons);
        validateMapIds(issues, "labels", def.labels);
        validateMapIds(issues, "images", def.images);
        validateMapIds(issues, "progress_bars", def.progress_bars);
        validateMapIds(issues, "groups", def.groups);
        // Groups are checked once here; each control separately warns in validateLayout if it
        // names a group that is missing from this map.
        validateGroups(issues, def);
        validateActions(issues, "on_open", def.on_open);
        validateActions(issues, "on_close", def.on_close);
        // Open and close graphs receive the definition so their slot references can be checked
        // against knownSlotIds.
        validateActionGraph(issues, def, "on_open_graph", def.on_open_graph);
        validateActionGraph(issues, def, "on_close_graph", def.on_close_graph);
        validateLifecycleActions(issues, def);
        validateStudioSettings(issues, def);
        validateControlScale(issues, def);
        // Reports IDs reused across different control maps; duplicates within one map cannot occur
        // because the keys are map keys.
        validateCrossTypeIds(issues, def);

        // Each control's path is its map name plus its key, for example "slots.fuel_in", and every
        // nested issue path extends that prefix.
        if (def.slots != null) def.slots.forEach((key, slot) -> validateSlot(issues, def, "slots." + key, slot));
        if (def.sliders != null) def.sliders.forEach((key, slider) -> validateSlider(issues, def, "sliders." + key, slider));
        if (def.buttons != null) def.buttons.forEach((key, button) -> validateButton(issues, def, "buttons." + key, button));
        if (def.labels != null) def.labels.forEach((key, label) -> validateText(issues, def, "labels." + key, label));
        if (def.images != null) def.images.forEach((key, image) -> validateImage(issues, def, "images." + key, image));
        if (def.progress_bars != null) def.progress_bars.forEach((key, bar) -> validateProgress(issues, def, "progress_bars." + key, bar));
        // Runs last because it resolves the final rectangles of slots, buttons and sliders after
        // each has been checked on its own.
        validateInteractiveOverlaps(issues, def);
        return issues;
    }

    /**
     * A null list or one holding only warnings returns false.
     */
    public static boolean hasErrors(List<Issue> issues) {
        return issues != null && issues.stream().anyMatch(issue -> issue.severity == Severity.ERROR);
    }

    /**
     * Both spellings are needed: the raw, trimmed and lowercased type decides whether the author's
     * word is one of the accepted aliases, while normalizedType supplies the canonical name that
     * every later comparison here uses, such as "custom", "ender_chest" or "pocket_chest".
     */
    private static void validateMenuType(List<Issue> issues, GuiDefinition def) {
        String type = def.normalizedType();
        String raw = normalize(def.type);
        // A blank or missing type is accepted here and counts as known.
        boolean known = raw.isBlank()
                || raw.equals("custom")
                || raw.equals("chest") || raw.equals("container") || raw.equals("storage")
                || raw.equals("pocket") || raw.equals("pocket_chest")
                || raw.equals("personal_chest") || raw.equals("player_chest")
                || raw.equals("ender") || raw.equals("ender_chest")
                || raw.equals("crafting") || raw.equals("crafting_table") || raw.equals("workbench")
                || raw.equals("furnace") || raw.equals("smelting")
                || raw.equals("blast") || raw.equals("blast_furnace") || raw.equals("blasting")
                || raw.equals("smoker") || raw.equals("smoking");
        if (!known) error(issues, "type", "Unsupported functional menu type '" + def.type + "'.");
        // Any non-custom type with manual slots is an error, because the functional types build
        // their own slots; an empty slots map is allowed.
        if (!type.equals("custom") && def.slots != null && !def.slots.isEmpty()) {
            error(issues, "slots", "Manual slots are only supported by type 'custom'. "
                    + "Functional chest, crafting, Ender Chest, and furnace types create their real vanilla-compatible slots automatically.");
        }

        // Storage limits are inclusive: rows 1 to 6, columns 1 to 9. The settings come from
        // effectiveContainer rather than the raw field, so the checks see whatever that method
        // supplies when no container is authored.
        if (def.isStorageMenu()) {
            GuiDefinition.ContainerSettings c = def.effectiveContainer();
            if (c.rows < 1 || c.rows > 6) error(issues, "container.rows", "Chest rows must be between 1 and 6.");
            if (c.columns < 1 || c.columns > 9) error(issues, "container.columns", "Columns must be between 1 and 9.");
            validatePoint(issues, "container.slot_origin", c.slot_origin);
            validatePoint(issues, "container.slot_spacing", c.slot_spacing);
            String storage = c.normalizedStorage();
            // For ender_chest, both a mismatched storage and any size other than 3 rows by 9
            // columns only warn, since the message states these values are overridden rather than
            // rejected.
            if (type.equals("ender_chest")) {
                if (!storage.equals("ender_chest")) warning(issues, "container.storage", "ender_chest always uses the player's vanilla Ender Chest inventory.");
                if (c.rows != 3 || c.columns != 9) warning(issues, "container", "ender_chest is normalized to the vanilla 3 × 9 inventory.");
            }
            if (type.equals("pocket_chest")) {
                if (!storage.equals("player")) warning(issues, "container.storage", "pocket_chest always uses persistent per-player storage.");
            }
            // Only an explicit FALSE triggers this warning; a null return_session_items stays
            // silent.
            if (storage.equals("session") && Boolean.FALSE.equals(c.return_session_items)) {
                warning(issues, "container.return_session_items", "Session storage is temporary and return_session_items is false. "
                        + "Items left inside may be intentionally discarded when the menu closes.");
            }
        }

        if (def.isCraftingMenu()) {
            // A missing crafting block is replaced by a fresh default CraftingSettings so that the
            // default values go through the same range and point checks.
            GuiDefinition.CraftingSettings c = def.crafting == null ? new GuiDefinition.CraftingSettings() : def.crafting;
            // Width and height are each limited to 1 to 3, and one combined error covers both
            // axes.
            if (c.grid_width < 1 || c.grid_width > 3 || c.grid_height < 1 || c.grid_height > 3) {
                error(issues, "crafting", "Crafting grid dimensions must be between 1 and 3.");
            }
            validatePoint(issues, "crafting.grid_origin", c.grid_origin);
            validatePoint(issues, "crafting.result_pos", c.result_pos);
        }

        if (def.isFurnaceMenu()) {
            // As with crafting, a missing furnace block is checked through default
            // FurnaceSettings; storage must normalize to world or player.
            GuiDefinition.FurnaceSettings f = def.furnace == null ? new GuiDefinition.FurnaceSettings() : def.furnace;
            validatePoint(issues, "furnace.input_pos", f.input_pos);
            validatePoint(issues, "furnace.fuel_pos", f.fuel_pos);
            validatePoint(issues, "furnace.output_pos", f.output_pos);
            validatePoint(issues, "furnace.flame_pos", f.flame_pos);
            validatePoint(issues, "furnace.arrow_pos", f.arrow_pos);
            String storage = f.normalizedStorage();
            if (!storage.equals("world") && !storage.equals("player")) {
                error(issues, "furnace.storage", "Furnace storage must be world or player.");
            }
        }
    }

    /**
     * Slots get layout checks without animation (null is passed), plus slot-specific warnings
     * about features that vanilla item slots cannot honor.
     */
    private static void validateSlot(List<Issue> issues, GuiDefinition def, String path, GuiDefinition.CustomSlot slot) {
        if (slot == null) { error(issues, path, "Slot is null."); return; }
        validateLayout(issues, def, path, slot, slot.anchor, slot.group, slot.z_index, slot.editor_locked, slot.editor_hidden, null);
        // Any non-zero z_index draws a warning, negative values included.
        if (slot.z_index != 0) {
            warning(issues, path + ".z_index", "Vanilla container slots have a fixed render/input layer; z_index does not reorder the actual item slot.");
        }
        // Only a group that exists and is hidden or has a visible_when condition warns here; a
        // missing group is reported by validateLayout instead.
        if (!blank(slot.group) && def.groups != null) {
            GuiDefinition.GuiGroup group = def.groups.get(slot.group);
            if (group != null && (Boolean.FALSE.equals(group.visible) || group.visible_when != null)) {
                warning(issues, path + ".group", "Group visibility cannot dynamically hide a vanilla item slot. Use the group for position only, or use a non-slot widget for conditional UI.");
            }
        }
        // The resolved rectangle includes anchor and group offset, so the bounds warning reflects
        // where the slot actually lands.
        GuiLayoutResolver.Rect slotRect = GuiLayoutResolver.resolve(def, slot);
        warnBounds(issues, def, path, slotRect.x(), slotRect.y(), slotRect.width(), slotRect.height());
        // A null items list counts as empty, so limit_items with no list also warns that nothing
        // can be inserted.
        if (slot.limit_items && (slot.items == null || slot.items.isEmpty())) {
            warning(issues, path + ".items", "limit_items is true but the item list is empty, so this slot accepts nothing.");
        }
        // A blank role is accepted; otherwise the role must be one of normal, input, fuel, output
        // or result.
        String role = normalize(slot.role);
        if (!role.isBlank() && !role.equals("normal") && !role.equals("input") && !role.equals("fuel")
                && !role.equals("output") && !role.equals("result")) {
            error(issues, path + ".role", "Must be normal, input, fuel, output, or result.");
        }
        // Both limits are inclusive, so 1 and 64 pass while 0 and 65 fail.
        if (slot.max_stack_size < 1 || slot.max_stack_size > 64) {
            error(issues, path + ".max_stack_size", "Must be between 1 and 64.");
        }
    }

    /**
     * Slider checks cover size, numeric range, step count, mode strings, style, binding, initial
     * value, conditions and final bounds, in that order.
     */
    private static void validateSlider(List<Issue> issues, GuiDefinition def, String path, GuiDefinition.CustomSlider slider) {
        if (slider == null) { error(issues, path, "Slider is null."); return; }
        validateLayout(issues, def, path, slider, slider.anchor, slider.group, slider.z_index, slider.editor_locked, slider.editor_hidden, slider.animation);
        if (slider.width <= 0 || slider.height <= 0) error(issues, path, "Slider width and height must be positive.");
        // Non-finite min, max or step (NaN or infinity) share one error at the slider path.
        if (!finite(slider.min) || !finite(slider.max) || !finite(slider.step)) error(issues, path, "min, max, and step must be finite numbers.");
        if (Math.abs(slider.step) <= 0.0) error(issues, path + ".step", "Step must be greater than zero.");
        // The 1.0e-12 tolerance treats nearly equal bounds as equal; it only warns, because a
        // fixed slider still loads.
        if (Math.abs(slider.max - slider.min) < 1.0e-12) warning(issues, path, "Slider min and max are equal; the control cannot move.");
        // stepCount comes from the slider itself; above 100,000 steps it is an error, and in live
        // mode more than 2,000 steps only warns.
        if (slider.stepCount() > 100_000) error(issues, path, "Slider creates more than 100,000 steps.");
        if (slider.liveUpdate() && slider.stepCount() > 2_000)
            warning(issues, path, "Live mode with more than 2,000 steps can generate unnecessary network updates; release mode is safer.");
        // A blank or null update_mode normalizes to "" and fails, so one of the two words must
        // always be spelled out.
        String update = normalize(slider.update_mode);
        if (!update.equals("live") && !update.equals("release")) error(issues, path + ".update_mode", "Must be 'live' or 'release'.");
        String orientation = normalize(slider.orientation);
        if (!orientation.equals("horizontal") && !orientation.equals("vertical")) error(issues, path + ".orientation", "Must be 'horizontal' or 'vertical'.");
        if (!validStyle(slider.style)) error(issues, path + ".style", "Supported styles: vanilla, flat, outline, glass, neon, old_phone, smart_phone.");
        validateAppearance(issues, path + ".appearance", slider.appearance);
        if (slider.binding != null) validateBinding(issues, path + ".binding", slider.binding, true);
        // Only an explicit TRUE with no binding warns; persist_value is simply ignored when it is
        // null or false.
        if (Boolean.TRUE.equals(slider.persist_value) && slider.binding == null)
            warning(issues, path + ".persist_value", "Persistence needs a binding; without one the slider resets each time the menu opens.");
        // The range uses min and max of the two bounds, so reversed sliders work: min 10, max 0
        // and initial 5 lie within [0, 10] and do not warn, while initial 12 would.
        if (slider.initial_value != null) {
            if (!finite(slider.initial_value)) error(issues, path + ".initial_value", "Initial value must be finite.");
            else if (slider.initial_value < Math.min(slider.min, slider.max) || slider.initial_value > Math.max(slider.min, slider.max))
                warning(issues, path + ".initial_value", "Initial value is outside min/max and will be clamped.");
        }
        validateCondition(issues, path + ".visible_when", slider.visible_when);
        validateCondition(issues, path + ".enabled_when", slider.enabled_when);
        GuiLayoutResolver.Rect sliderRect = GuiLayoutResolver.resolve(def, slider);
        warnBounds(issues, def, path, sliderRect.x(), sliderRect.y(), sliderRect.width(), sliderRect.height());
    }

    /**
     * Buttons are checked for layout, mode-dependent fields, command permission combinations,
     * every event action list and graph, and whether any behavior is attached at all.
     */
    private static void validateButton(List<Issue> issues, GuiDefinition def, String path, GuiDefinition.CustomButton button) {
        if (button == null) { error(issues, path, "Button is null."); return; }
        validateLayout(issues, def, path, button, button.anchor, button.group, button.z_index, button.editor_locked, button.editor_hidden, button.animation);
        if (button.width <= 0 || button.height <= 0) error(issues, path, "Button width and height must be positive.");
        // Mode must be spelled out; a blank or null mode normalizes to "" and fails.
        String mode = normalize(button.mode);
        if (!mode.equals("action") && !mode.equals("toggle") && !mode.equals("hold")) error(issues, path + ".mode", "Must be action, toggle, or hold.");
        if (!validStyle(button.style)) error(issues, path + ".style", "Supported styles: vanilla, flat, outline, glass, neon, old_phone, smart_phone.");
        if (button.cooldown_ticks < 0) error(issues, path + ".cooldown_ticks", "Cannot be negative.");
        // state_binding is validated only in toggle mode; in other modes it is neither checked nor
        // reported.
        if (mode.equals("toggle") && button.state_binding != null) validateBinding(issues, path + ".state_binding", button.state_binding, true);
        if (mode.equals("toggle") && Boolean.TRUE.equals(button.persist_state) && button.state_binding == null)
            warning(issues, path + ".persist_state", "Persistence needs a state_binding; without one the toggle resets each time the menu opens.");
        // Hold timing is checked only in hold mode; zero ticks is legal but warns, while negative
        // values are errors.
        if (mode.equals("hold")) {
            if (button.hold_ticks < 0) error(issues, path + ".hold_ticks", "Cannot be negative.");
            if (button.repeat_interval_ticks < 0) error(issues, path + ".repeat_interval_ticks", "Cannot be negative.");
            if (button.hold_ticks == 0) warning(issues, path + ".hold_ticks", "A zero-tick hold behaves like an action button; set a positive duration for real hold behavior.");
        }
        // A null show_text counts as showing text, so only an explicit FALSE silences the missing
        // ON/OFF label warning.
        if (mode.equals("toggle") && !Boolean.FALSE.equals(button.show_text) && blank(button.label_on) && blank(button.label_off))
            warning(issues, path, "Toggle renders text but has no ON or OFF label.");
        if (!blank(button.command) && button.command.trim().startsWith("/"))
            warning(issues, path + ".command", "Commands should not include a leading slash.");
        // run_as is compared after normalize, so "Console" and " console " match too; these
        // combinations only warn because they still work.
        if (Boolean.TRUE.equals(button.bypass_permissions) && "console".equals(normalize(button.run_as)))
            warning(issues, path + ".bypass_permissions", "Console already has full permission; bypass_permissions has no additional effect.");
        if (Boolean.TRUE.equals(button.bypass_permissions) && "server".equals(normalize(button.run_as)))
            warning(issues, path + ".bypass_permissions", "run_as=server already grants permission level 4; bypass_permissions is redundant.");
        if (Boolean.TRUE.equals(button.require_operator) && Boolean.TRUE.equals(button.bypass_permissions))
            warning(issues, path, "require_operator restricts who may click; bypass_permissions only affects the command source after that check.");
        validateAppearance(issues, path + ".appearance", button.appearance);
        validateCondition(issues, path + ".visible_when", button.visible_when);
        validateCondition(issues, path + ".enabled_when", button.enabled_when);
        // Each event list is validated with its own path suffix, so an error in the second
        // on_press entry appears under ".on_press[1]".
        validateActions(issues, path + ".actions", button.actions);
        validateActions(issues, path + ".on_press", button.on_press);
        validateActions(issues, path + ".while_held", button.while_held);
        validateActions(issues, path + ".on_release", button.on_release);
        validateActions(issues, path + ".on_enable", button.on_enable);
        validateActions(issues, path + ".on_disable", button.on_disable);
        validateActions(issues, path + ".on_right_click", button.on_right_click);
        validateActions(issues, path + ".on_double_click", button.on_double_click);
        validateActionGraph(issues, def, path + ".action_graph", button.action_graph);
        validateActionGraph(issues, def, path + ".on_press_graph", button.on_press_graph);
        validateActionGraph(issues, def, path + ".while_held_graph", button.while_held_graph);
        validateActionGraph(issues, def, path + ".on_release_graph", button.on_release_graph);
        validateActionGraph(issues, def, path + ".on_enable_graph", button.on_enable_graph);
        validateActionGraph(issues, def, path + ".on_disable_graph", button.on_disable_graph);
        validateActionGraph(issues, def, path + ".on_right_click_graph", button.on_right_click_graph);
        validateActionGraph(issues, def, path + ".on_double_click_graph", button.on_double_click_graph);
        // The shorthand fields command and property count as behavior on their own. Toggles are
        // exempt from the no-actions warning because switching state is itself their effect.
        boolean hasShorthand = !blank(button.command) || !blank(button.property);
        boolean hasActions = nonEmpty(button.actions) || nonEmpty(button.on_press) || nonEmpty(button.while_held)
                || nonEmpty(button.on_release) || nonEmpty(button.on_enable) || nonEmpty(button.on_disable)
                || nonEmpty(button.on_right_click) || nonEmpty(button.on_double_click)
                || button.action_graph != null || button.on_press_graph != null || button.while_held_graph != null
                || button.on_release_graph != null || button.on_enable_graph != null || button.on_disable_graph != null
                || button.on_right_click_graph != null || button.on_double_click_graph != null;
        if (!hasShorthand && !hasActions && !mode.equals("toggle")) warning(issues, path, "Button has no actions.");
        GuiLayoutResolver.Rect buttonRect = GuiLayoutResolver.resolve(def, button);
        warnBounds(issues, def, path, buttonRect.x(), buttonRect.y(), buttonRect.width(), buttonRect.height());
    }

    /**
     * Labels allow a width of 0 (only negatives fail), and their alignment word must be left,
     * center or right.
     */
    private static void validateText(List<Issue> issues, GuiDefinition def, String path, GuiDefinition.CustomText text) {
        if (text == null) { error(issues, path, "Label is null."); return; }
        validateLayout(issues, def, path, text, text.anchor, text.group, text.z_index, text.editor_locked, text.editor_hidden, text.animation);
        if (text.width < 0) error(issues, path + ".width", "Cannot be negative.");
        String align = normalize(text.align);
        if (!align.equals("left") && !align.equals("center") && !align.equals("right")) error(issues, path + ".align", "Must be left, center, or right.");
        validateColor(issues, path + ".color", text.color);
        validateAppearance(issues, path + ".appearance", text.appearance);
        // A label binding is optional, but a present one must be complete.
        if (text.binding != null) validateBinding(issues, path + ".binding", text.binding, true);
        validateCondition(issues, path + ".visible_when", text.visible_when);
        GuiLayoutResolver.Rect textRect = GuiLayoutResolver.resolve(def, text);
        warnBounds(issues, def, path, textRect.x(), textRect.y(), textRect.width(), textRect.height());
    }

    /**
     * Images need a texture, positive drawn size and positive declared texture size.
     */
    private static void validateImage(List<Issue> issues, GuiDefinition def, String path, GuiDefinition.CustomImage image) {
        if (image == null) { error(issues, path, "Image is null."); return; }
        validateLayout(issues, def, path, image, image.anchor, image.group, image.z_index, image.editor_locked, image.editor_hidden, image.animation);
        if (image.texture == null) error(issues, path + ".texture", "Texture is required.");
        if (image.width <= 0 || image.height <= 0) error(issues, path, "Image width and height must be positive.");
        if (image.texture_width <= 0 || image.texture_height <= 0) error(issues, path, "Texture width and height must be positive.");
        // UV checks only warn. Example: u 200, width 64 and texture_width 256 give 264, which is
        // past 256, so the warning fires.
        if (image.u < 0 || image.v < 0 || image.u + image.width > image.texture_width || image.v + image.height > image.texture_height)
            warning(issues, path, "UV rectangle extends outside the declared texture dimensions.");
        if (!Double.isFinite(image.rotation_degrees))
            error(issues, path + ".rotation_degrees", "Must be a finite number.");
        validateAppearance(issues, path + ".appearance", image.appearance);
        validateCondition(issues, path + ".visible_when", image.visible_when);
        GuiLayoutResolver.Rect imageRect = GuiLayoutResolver.resolve(def, image);
        warnBounds(issues, def, path, imageRect.x(), imageRect.y(), imageRect.width(), imageRect.height());
    }

    /**
     * Progress bars need at least 2 pixels on each axis and, unlike sliders and labels, always
     * need a binding because validateBinding is called with required true even when bar.binding is
     * null.
     */
    private static void validateProgress(List<Issue> issues, GuiDefinition def, String path, GuiDefinition.CustomProgressBar bar) {
        if (bar == null) { error(issues, path, "Progress bar is null."); return; }
        validateLayout(issues, def, path, bar, bar.anchor, bar.group, bar.z_index, bar.editor_locked, bar.editor_hidden, bar.animation);
        if (bar.width <= 1 || bar.height <= 1) error(issues, path, "Progress bar width and height must be at least 2.");
        if (!finite(bar.min) || !finite(bar.max) || !finite(bar.step) || Math.abs(bar.step) <= 0.0)
            error(issues, path, "min, max, and step must be finite; step must be positive.");
        String orientation = normalize(bar.orientation);
        if (!orientation.equals("horizontal") && !orientation.equals("vertical")) error(issues, path + ".orientation", "Must be horizontal or vertical.");
        String direction = normalize(bar.direction);
        if (!direction.equals("forward") && !direction.equals("reverse")) error(issues, path + ".direction", "Must be forward or reverse.");
        validateColor(issues, path + ".background_color", bar.background_color);
        validateColor(issues, path + ".fill_color", bar.fill_color);
        validateColor(issues, path + ".border_color", bar.border_color);
        validateAppearance(issues, path + ".appearance", bar.appearance);
        validateBinding(issues, path + ".binding", bar.binding, true);
        validateCondition(issues, path + ".visible_when", bar.visible_when);
        GuiLayoutResolver.Rect barRect = GuiLayoutResolver.resolve(def, bar);
        warnBounds(issues, def, path, barRect.x(), barRect.y(), barRect.width(), barRect.height());
    }

    /**
     * A null list is skipped. A null entry is reported and skipped, and each action's when
     * condition is checked before its type-specific fields.
     */
    private static void validateActions(List<Issue> issues, String path, List<GuiDefinition.GuiAction> actions) {
        if (actions == null) return;
        for (int i = 0; i < actions.size(); i++) {
            GuiDefinition.GuiAction action = actions.get(i);
            String item = path + "[" + i + "]";
            if (action == null) { error(issues, item, "Action is null."); continue; }
            validateCondition(issues, item + ".when", action.when);
            String type = normalize(action.type);
            // The switch runs on the normalized type, so aliases like "play_sound" and "sound"
            // take the same branch and a blank type falls to default.
            switch (type) {
                case "command" -> {
                    if (blank(action.command)) error(issues, item + ".command", "Command is required.");
                    else if (action.command.trim().startsWith("/")) warning(issues, item + ".command", "Commands should not include a leading slash.");
                    // run_as has no default here: blank or null normalizes to "" and fails the
                    // server/player/console check.
                    String runAs = normalize(action.run_as);
                    if (!runAs.equals("server") && !runAs.equals("player") && !runAs.equals("console"))
                        error(issues, item + ".run_as", "Must be server, player, or console.");
                    if (Boolean.TRUE.equals(action.bypass_permissions) && runAs.equals("console"))
                        warning(issues, item + ".bypass_permissions", "Console already has full permission; bypass_permissions has no additional effect.");
                    if (Boolean.TRUE.equals(action.bypass_permissions) && runAs.equals("server"))
                        warning(issues, item + ".bypass_permissions", "run_as=server already grants permission level 4; bypass_permissions is redundant.");
                    if (Boolean.TRUE.equals(action.require_operator) && Boolean.TRUE.equals(action.bypass_permissions))
                        warning(issues, item, "require_operator restricts who may trigger this action; bypass_permissions elevates the command only after that check.");
                }
                // Value kind and operation must agree: a string value allows only set, a boolean
                // value allows set or toggle, and both values together are an error. Example:
                // boolean_value with operation "add" passes validateOperation but fails the
                // boolean check.
                case "palladium", "palladium_property", "property" -> {
                    if (blank(action.property)) error(issues, item + ".property", "Palladium property name is required.");
                    validateOperation(issues, item + ".operation", action.operation, true);
                    String operation = normalize(action.operation);
                    if (action.boolean_value != null && action.string_value != null)
                        error(issues, item, "A property action cannot provide both boolean_value and string_value.");
                    if (action.string_value != null && !operation.equals("set"))
                        error(issues, item + ".string_value", "String properties only support operation 'set'.");
                    if (action.boolean_value != null && !operation.equals("set") && !operation.equals("toggle"))
                        error(issues, item + ".boolean_value", "Boolean properties support operation 'set' or 'toggle'.");
                    if (operation.equals("toggle") && action.string_value != null)
                        error(issues, item + ".string_value", "toggle cannot use string_value.");
                }
                // Scoreboard actions reject toggle because validateOperation is called with
                // allowToggle false, and objective names are limited to 16 characters.
                case "scoreboard", "score" -> {
                    if (blank(action.objective)) error(issues, item + ".objective", "Scoreboard objective is required.");
                    else if (action.objective.length() > 16) error(issues, item + ".objective", "Scoreboard objective names cannot exceed 16 characters.");
                    validateOperation(issues, item + ".operation", action.operation, false);
                }
                case "message", "text" -> { if (blank(action.message)) error(issues, item + ".message", "Message text is required."); }
                case "sound", "play_sound" -> {
                    if (blank(action.sound)) error(issues, item + ".sound", "Sound resource location is required.");
                    else if (ResourceLocation.m_135820_(action.sound) == null) error(issues, item + ".sound", "Invalid sound resource location.");
                    // Volume 0 is accepted, but pitch must be strictly positive; NaN and
                    // infinities fail both.
                    if (!Float.isFinite(action.volume) || action.volume < 0.0f) error(issues, item + ".volume", "Volume must be finite and non-negative.");
                    if (!Float.isFinite(action.pitch) || action.pitch <= 0.0f) error(issues, item + ".pitch", "Pitch must be finite and greater than zero.");
                }
                case "open_gui", "open", "gui" -> {
                    if (blank(action.gui)) error(issues, item + ".gui", "GUI resource location is required.");
                    else if (ResourceLocation.m_135820_(action.gui) == null) error(issues, item + ".gui", "Invalid GUI resource location.");
                }
                // Closing needs no fields, so there is nothing to check beyond the when condition.
                case "close_gui", "close" -> { }
                default -> error(issues, item + ".type", "Unsupported action type '" + action.type + "'.");
            }
        }
    }

    /**
     * Graph checks run in three stages that depend on each other: limits and nodes first, then
     * links against the node map, and finally reachability from the entry node.
     */
    private static void validateActionGraph(List<Issue> issues, GuiDefinition def, String path, GuiDefinition.ActionGraph graph) {
        if (graph == null) return;
        if (graph.version <= 0) error(issues, path + ".version", "Must be positive.");
        if (graph.max_steps < 1 || graph.max_steps > 10_000) error(issues, path + ".max_steps", "Must be between 1 and 10,000.");
        if (graph.max_visits_per_node < 1 || graph.max_visits_per_node > 1_000) error(issues, path + ".max_visits_per_node", "Must be between 1 and 1,000.");
        if (graph.editor != null) {
            if (!Double.isFinite(graph.editor.zoom) || graph.editor.zoom < 0.1 || graph.editor.zoom > 8.0) error(issues, path + ".editor.zoom", "Must be finite and between 0.1 and 8.");
            if (graph.editor.grid_size < 4 || graph.editor.grid_size > 64) error(issues, path + ".editor.grid_size", "Must be between 4 and 64.");
        }
        // With no nodes the method returns at once, so links and reachability are never examined
        // for an empty graph.
        if (graph.nodes == null || graph.nodes.isEmpty()) { error(issues, path + ".nodes", "Graph must contain at least one node."); return; }
        // A bad entry is reported but checking continues; the reachability stage later skips
        // itself because its own guard fails.
        if (blank(graph.entry) || !graph.nodes.containsKey(graph.entry)) error(issues, path + ".entry", "Entry must reference an existing node ID.");
        if (graph.nodes.size() > 2_048) error(issues, path + ".nodes", "Graphs cannot contain more than 2,048 nodes.");

        for (Map.Entry<String, GuiDefinition.ActionNode> entry : graph.nodes.entrySet()) {
            String id = entry.getKey();
            GuiDefinition.ActionNode node = entry.getValue();
            String np = path + ".nodes." + id;
            // Unlike control IDs, which only warn, a node ID outside the lowercase pattern is an
            // error.
            if (!validId(id)) error(issues, np, "Node ID must contain only lowercase letters, digits, _, -, /, or .");
            if (node == null) { error(issues, np, "Node is null."); continue; }
            String type = normalize(node.type);
            boolean known = type.equals("start") || type.equals("action") || type.equals("condition")
                    || type.equals("slot_item") || type.equals("slot_recipe") || type.equals("furnace_recipe")
                    || type.equals("delay") || type.equals("parallel") || type.equals("merge")
                    || type.equals("random") || type.equals("reroute") || type.equals("comment") || type.equals("stop");
            if (!known) error(issues, np + ".type", "Unsupported node type '" + node.type + "'.");
            // Node width is an inclusive 80 to 600, and max_visits allows 0 to 1,000.
            if (node.width < 80 || node.width > 600) error(issues, np + ".width", "Must be between 80 and 600.");
            if (node.max_visits < 0 || node.max_visits > 1_000) error(issues, np + ".max_visits", "Must be 0 to 1,000.");
            if (node.title != null && node.title.length() > 256) error(issues, np + ".title", "Cannot exceed 256 characters.");
            if (node.description != null && node.description.length() > 4096) error(issues, np + ".description", "Cannot exceed 4,096 characters.");
            if (type.equals("action")) {
                // The payload is wrapped in a one-element list so it reuses validateActions; its
                // issue paths therefore end in "[0]", such as
                // "on_open_graph.nodes.a.action[0].command".
                if (node.action == null) error(issues, np + ".action", "Action nodes require an action payload.");
                else validateActions(issues, np + ".action", List.of(node.action));
            }
            if (type.equals("condition")) {
                if (node.condition == null) error(issues, np + ".condition", "Condition nodes require a condition payload.");
                else validateCondition(issues, np + ".condition", node.condition);
            }
            // A blank item matches any non-empty stack and a "#" prefix marks a tag; the counts
            // must each be 1 to 64 with max not below min.
            if (type.equals("slot_item")) {
                String slotId = safeLink(node.slot_id);
                if (slotId.isBlank()) error(issues, np + ".slot_id", "A GUI slot ID is required.");
                else if (def != null && !knownSlotIds(def).contains(slotId)) warning(issues, np + ".slot_id", "Slot ID '" + slotId + "' is not present in this GUI definition.");
                String item = safeLink(node.item);
                if (!item.isBlank()) {
                    String resource = item.startsWith("#") ? item.substring(1) : item;
                    if (resource.isBlank() || ResourceLocation.m_135820_(resource) == null) error(issues, np + ".item", "Must be an item resource location, #item_tag, or blank for any non-empty stack.");
                }
                if (node.min_count < 1 || node.min_count > 64) error(issues, np + ".min_count", "Must be between 1 and 64.");
                if (node.max_count < 1 || node.max_count > 64) error(issues, np + ".max_count", "Must be between 1 and 64.");
                if (node.max_count < node.min_count) error(issues, np + ".max_count", "Cannot be lower than min_count.");
            }
            if (type.equals("slot_recipe")) validateSlotRecipeNode(issues, def, np, node);
            if (type.equals("furnace_recipe")) validateFurnaceRecipeNode(issues, def, np, node);
            // Delay ticks are checked only on delay nodes, and merge_mode only on merge nodes,
            // where it must be any or all.
            if (type.equals("delay") && (node.delay_ticks < 0 || node.delay_ticks > 72_000)) error(issues, np + ".delay_ticks", "Must be between 0 and 72,000 ticks.");
            if (type.equals("merge") && !normalize(node.merge_mode).equals("any") && !normalize(node.merge_mode).equals("all")) error(issues, np + ".merge_mode", "Must be 'any' or 'all'.");
        }

        // A graph without a links list stops here, so neither link checks nor unreachable-node
        // warnings run for it.
        if (graph.links == null) return;
        if (graph.links.size() > 8_192) error(issues, path + ".links", "Graphs cannot contain more than 8,192 links.");
        // Holds signatures seen so far; Set.add returning false marks the second and later copies
        // of a wire.
        Set<String> signatures = new HashSet<>();
        for (int i = 0; i < graph.links.size(); i++) {
            GuiDefinition.ActionLink link = graph.links.get(i);
            String lp = path + ".links[" + i + "]";
            if (link == null) { error(issues, lp, "Link is null."); continue; }
            // Links are checked against node IDs as written, without trimming, so " a" does not
            // match node "a".
            if (blank(link.from) || !graph.nodes.containsKey(link.from)) error(issues, lp + ".from", "Unknown source node '" + link.from + "'.");
            if (blank(link.to) || !graph.nodes.containsKey(link.to)) error(issues, lp + ".to", "Unknown target node '" + link.to + "'.");
            if (blank(link.input)) error(issues, lp + ".input", "Input pin cannot be blank.");
            // Weight must be finite and at least 0.
            if (!Double.isFinite(link.weight) || link.weight < 0.0) error(issues, lp + ".weight", "Must be finite and non-negative.");
            if (link.from != null && link.from.equals(link.to)) warning(issues, lp, "Self-link creates a loop. Runtime visit and step caps prevent a lockup, but verify it is intentional.");
            GuiDefinition.ActionNode source = graph.nodes.get(link.from);
            if (source != null) {
                // A blank output pin is read as "next". Example: a condition link with blank
                // output passes, but the same link from a parallel node fails because that type
                // only exposes "branch".
                Set<String> outputs = validGraphOutputs(source.type);
                String output = normalize(link.output);
                if (output.isBlank()) output = "next";
                if (!outputs.contains(output)) error(issues, lp + ".output", "Node type '" + source.type + "' does not expose output pin '" + link.output + "'. Allowed: " + String.join(", ", outputs) + ".");
                // comment and stop expose no pins, so any outgoing link has already drawn an
                // output error; this warning is added only when the link is explicitly enabled.
                if ((normalize(source.type).equals("comment") || normalize(source.type).equals("stop")) && Boolean.TRUE.equals(link.enabled)) {
                    warning(issues, lp, "Outgoing links from " + source.type + " nodes never execute.");
                }
            }
            // The signature uses trimmed but case-sensitive parts, so only links that agree on all
            // four fields after trimming count as duplicates.
            String signature = safeLink(link.from) + "|" + safeLink(link.output) + "|" + safeLink(link.to) + "|" + safeLink(link.input);
            if (!signatures.add(signature)) warning(issues, lp, "Duplicate wire has the same source, output, target, and input as another link.");
        }

        // Breadth-first search from the entry node. Links with enabled set to FALSE are not
        // followed, while null counts as enabled. Example: a→b enabled and b→c disabled leaves c
        // unreachable, so c gets a warning.
        if (!blank(graph.entry) && graph.nodes.containsKey(graph.entry)) {
            Set<String> reachable = new HashSet<>();
            ArrayDeque<String> queue = new ArrayDeque<>();
            queue.add(graph.entry);
            while (!queue.isEmpty()) {
                String current = queue.removeFirst();
                // Set.add returns false for an already visited node, which both avoids repeated
                // work and ends the search on cyclic graphs.
                if (!reachable.add(current)) continue;
                // Every link is scanned for each dequeued node, so the cost grows with nodes times
                // links; the earlier size limits bound both.
                for (GuiDefinition.ActionLink link : graph.links) {
                    if (link == null || Boolean.FALSE.equals(link.enabled) || !current.equals(link.from)) continue;
                    if (graph.nodes.containsKey(link.to)) queue.addLast(link.to);
                }
            }
            for (String nodeId : graph.nodes.keySet()) {
                if (!reachable.contains(nodeId)) warning(issues, path + ".nodes." + nodeId, "Node is not reachable from graph entry '" + graph.entry + "'. It is saved but never executes.");
            }
        }
    }

    /**
     * Output pins each node type exposes; start, delay, merge, reroute and unknown types fall to
     * the default "next".
     */
    private static Set<String> validGraphOutputs(String nodeType) {
        return switch (normalize(nodeType)) {
            case "condition", "slot_item" -> Set.of("true", "false", "next");
            case "action", "slot_recipe", "furnace_recipe" -> Set.of("next", "success", "failure");
            case "parallel" -> Set.of("branch");
            case "random" -> Set.of("random");
            case "comment", "stop" -> Set.of();
            default -> Set.of("next");
        };
    }

    /**
     * A recipe node needs 1 to 64 input entries and 1 to 64 output entries. Oversize lists are
     * reported once, and their entries are not inspected.
     */
    private static void validateSlotRecipeNode(List<Issue> issues, GuiDefinition def, String path, GuiDefinition.ActionNode node) {
        if (node.recipe_inputs == null || node.recipe_inputs.isEmpty()) {
            error(issues, path + ".recipe_inputs", "At least one input slot is required.");
        } else if (node.recipe_inputs.size() > 64) {
            error(issues, path + ".recipe_inputs", "Cannot contain more than 64 input entries.");
        } else {
            for (int index = 0; index < node.recipe_inputs.size(); index++) {
                GuiDefinition.RecipeInput input = node.recipe_inputs.get(index);
                String itemPath = path + ".recipe_inputs[" + index + "]";
                if (input == null) {
                    error(issues, itemPath, "Input entry is null.");
                    continue;
                }
                validateNamedSlot(issues, def, itemPath + ".slot_id", input.slot_id);
                // On crafting menus the "result" ID names the output slot (see knownSlotIds), so
                // it cannot be consumed as an input.
                if (def != null && def.isCraftingMenu() && safeLink(input.slot_id).equals("result")) {
                    error(issues, itemPath + ".slot_id", "The crafting result slot cannot be used as a recipe input.");
                }
                // Input items may be blank or a "#tag"; NBT is parsed only when match_nbt is
                // explicitly TRUE.
                validateItemOrTag(issues, itemPath + ".item", input.item, true);
                if (input.count < 1 || input.count > 64) error(issues, itemPath + ".count", "Must be between 1 and 64.");
                if (Boolean.TRUE.equals(input.match_nbt)) validateSnbt(issues, itemPath + ".nbt", input.nbt);
            }
        }
        if (node.recipe_outputs == null || node.recipe_outputs.isEmpty()) {
            error(issues, path + ".recipe_outputs", "At least one output slot is required.");
        } else if (node.recipe_outputs.size() > 64) {
            error(issues, path + ".recipe_outputs", "Cannot contain more than 64 output entries.");
        } else {
            for (int index = 0; index < node.recipe_outputs.size(); index++) {
                GuiDefinition.RecipeOutput output = node.recipe_outputs.get(index);
                String itemPath = path + ".recipe_outputs[" + index + "]";
                if (output == null) {
                    error(issues, itemPath, "Output entry is null.");
                    continue;
                }
                validateNamedSlot(issues, def, itemPath + ".slot_id", output.slot_id);
                // Outputs must name one exact item; tags are rejected because a concrete stack has
                // to be produced.
                validateExactItem(issues, itemPath + ".item", output.item);
                if (output.count < 1 || output.count > 64) error(issues, itemPath + ".count", "Must be between 1 and 64.");
                validateSnbt(issues, itemPath + ".nbt", output.nbt);
                // A blank or null overflow normalizes to "" and fails this membership test.
                if (!java.util.Set.of("fail", "inventory", "drop", "player", "world").contains(normalize(output.overflow))) {
                    error(issues, itemPath + ".overflow", "Must be fail, inventory, or drop.");
                }
            }
        }
        validateRecipeMode(issues, path + ".recipe_mode", node.recipe_mode);
        // Both craft counts are inclusive 1 to 4,096.
        if (node.recipe_crafts < 1 || node.recipe_crafts > 4096) error(issues, path + ".recipe_crafts", "Must be between 1 and 4,096.");
        if (node.recipe_max_crafts < 1 || node.recipe_max_crafts > 4096) error(issues, path + ".recipe_max_crafts", "Must be between 1 and 4,096.");
    }

    /**
     * The fuel slot is required and checked only when furnace_require_fuel is explicitly TRUE.
     * Slot equality is compared after trimming, so input "a" and output " a " collide.
     */
    private static void validateFurnaceRecipeNode(List<Issue> issues, GuiDefinition def, String path, GuiDefinition.ActionNode node) {
        validateNamedSlot(issues, def, path + ".furnace_input_slot", node.furnace_input_slot);
        validateNamedSlot(issues, def, path + ".furnace_output_slot", node.furnace_output_slot);
        if (Boolean.TRUE.equals(node.furnace_require_fuel)) validateNamedSlot(issues, def, path + ".furnace_fuel_slot", node.furnace_fuel_slot);
        String inputSlot = safeLink(node.furnace_input_slot);
        String outputSlot = safeLink(node.furnace_output_slot);
        String fuelSlot = safeLink(node.furnace_fuel_slot);
        if (!inputSlot.isBlank() && inputSlot.equals(outputSlot)) error(issues, path, "Furnace input and output must use different slots.");
        if (Boolean.TRUE.equals(node.furnace_require_fuel) && !fuelSlot.isBlank()
                && (fuelSlot.equals(inputSlot) || fuelSlot.equals(outputSlot))) {
            error(issues, path + ".furnace_fuel_slot", "Fuel must use a slot different from input and output.");
        }
        String type = normalize(node.furnace_recipe_type);
        if (!java.util.Set.of("auto", "smelting", "furnace", "blasting", "blast", "blast_furnace", "smoking", "smoke", "smoker", "campfire", "campfire_cooking").contains(type)) {
            error(issues, path + ".furnace_recipe_type", "Unsupported furnace recipe type.");
        }
        // A null furnace_use_vanilla_recipe means vanilla, so the custom input and result
        // requirements apply only when it is explicitly FALSE.
        if (Boolean.FALSE.equals(node.furnace_use_vanilla_recipe)) {
            validateItemOrTag(issues, path + ".furnace_input_item", node.furnace_input_item, false);
            if (blank(node.furnace_input_item)) error(issues, path + ".furnace_input_item", "Custom furnace recipes require an input item or item tag.");
            if (blank(node.furnace_result_item)) error(issues, path + ".furnace_result_item", "Custom furnace recipes require a result item.");
        }
        if (!blank(node.furnace_result_item)) validateExactItem(issues, path + ".furnace_result_item", node.furnace_result_item);
        if (node.furnace_input_count < 1 || node.furnace_input_count > 64) error(issues, path + ".furnace_input_count", "Must be between 1 and 64.");
        // These two range checks are mutually exclusive: custom recipes need a result count of 1
        // to 64, while vanilla ones also accept 0.
        if (Boolean.FALSE.equals(node.furnace_use_vanilla_recipe) && (node.furnace_result_count < 1 || node.furnace_result_count > 64)) {
            error(issues, path + ".furnace_result_count", "Custom furnace result count must be between 1 and 64.");
        }
        if (!Boolean.FALSE.equals(node.furnace_use_vanilla_recipe) && (node.furnace_result_count < 0 || node.furnace_result_count > 64)) {
            error(issues, path + ".furnace_result_count", "Must be between 0 and 64. Zero uses the vanilla recipe result count.");
        }
        if (node.furnace_cook_ticks < 1 || node.furnace_cook_ticks > 72_000) error(issues, path + ".furnace_cook_ticks", "Must be between 1 and 72,000.");
        if (!Double.isFinite(node.furnace_experience) || node.furnace_experience < 0.0) error(issues, path + ".furnace_experience", "Must be finite and non-negative.");
        validateRecipeMode(issues, path + ".furnace_mode", node.furnace_mode);
        if (node.furnace_processes < 1 || node.furnace_processes > 4096) error(issues, path + ".furnace_processes", "Must be between 1 and 4,096.");
        if (node.furnace_max_processes < 1 || node.furnace_max_processes > 4096) error(issues, path + ".furnace_max_processes", "Must be between 1 and 4,096.");
        validateSnbt(issues, path + ".furnace_result_nbt", node.furnace_result_nbt);
        if (!java.util.Set.of("fail", "inventory", "drop", "player", "world").contains(normalize(node.furnace_overflow))) {
            error(issues, path + ".furnace_overflow", "Must be fail, inventory, or drop.");
        }
    }

    /**
     * A blank ID is an error, but an unknown ID only warns, since the slot may be added later in
     * the editor.
     */
    private static void validateNamedSlot(List<Issue> issues, GuiDefinition def, String path, String slotId) {
        String value = safeLink(slotId);
        if (value.isBlank()) error(issues, path, "A GUI slot ID is required.");
        else if (def != null && !knownSlotIds(def).contains(value)) warning(issues, path, "Slot ID '" + value + "' is not present in this GUI definition.");
    }

    /**
     * A leading "#" is stripped before parsing, so "#" alone leaves an empty resource and fails; a
     * blank value fails only when allowBlank is false.
     */
    private static void validateItemOrTag(List<Issue> issues, String path, String value, boolean allowBlank) {
        String item = safeLink(value);
        if (item.isBlank()) {
            if (!allowBlank) error(issues, path, "An item resource location is required.");
            return;
        }
        String resource = item.startsWith("#") ? item.substring(1) : item;
        if (resource.isBlank() || ResourceLocation.m_135820_(resource) == null) {
            error(issues, path, "Must be an item resource location or #item_tag.");
        }
    }

    /**
     * Any "#" prefix fails outright, without any parse attempt.
     */
    private static void validateExactItem(List<Issue> issues, String path, String value) {
        String item = safeLink(value);
        if (item.isBlank()) error(issues, path, "An item resource location is required.");
        else if (item.startsWith("#") || ResourceLocation.m_135820_(item) == null) error(issues, path, "Must be an exact item resource location, not an item tag.");
    }

    /**
     * A blank mode normalizes to "" and fails, so once, exact or max must always be given.
     */
    private static void validateRecipeMode(List<Issue> issues, String path, String value) {
        if (!java.util.Set.of("once", "exact", "max").contains(normalize(value))) error(issues, path, "Must be once, exact, or max.");
    }

    /**
     * Blank SNBT is allowed. The parse result is discarded; only a CommandSyntaxException from
     * TagParser.m_129359_ matters, and its message is copied into the issue.
     */
    private static void validateSnbt(List<Issue> issues, String path, String value) {
        if (blank(value)) return;
        try {
            TagParser.m_129359_(value);
        } catch (CommandSyntaxException error) {
            error(issues, path, "Invalid SNBT: " + error.getRawMessage().getString());
        }
    }

    /**
     * Unlike normalize, only trims and keeps case, so slot and node references remain
     * case-sensitive.
     */
    private static String safeLink(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Rebuilt on every call, this set gathers every slot name a node may reference: authored keys,
     * positional "slot_i" aliases, and the IDs generated for functional menus.
     */
    private static Set<String> knownSlotIds(GuiDefinition def) {
        Set<String> ids = new HashSet<>();
        if (def == null) return ids;
        if (def.slots != null) {
            ids.addAll(def.slots.keySet());
            // Each authored slot also gets a positional alias; two custom slots add "slot_0" and
            // "slot_1" alongside their keys.
            for (int i = 0; i < def.slots.size(); i++) ids.add("slot_" + i);
        }
        // The branches are exclusive and tested in order furnace, crafting, storage. A default 3
        // by 3 crafting grid yields "result" plus "craft_0" to "craft_8".
        if (def.isFurnaceMenu()) {
            ids.add("input");
            ids.add("fuel");
            ids.add("output");
        } else if (def.isCraftingMenu()) {
            ids.add("result");
            GuiDefinition.CraftingSettings settings = def.crafting == null ? new GuiDefinition.CraftingSettings() : def.crafting;
            int total = settings.safeGridWidth() * settings.safeGridHeight();
            for (int i = 0; i < total; i++) ids.add("craft_" + i);
        } else if (def.isStorageMenu()) {
            GuiDefinition.ContainerSettings settings = def.effectiveContainer();
            // Storage slots are numbered row-major from 0; 3 rows of 9 give "slot_0" to "slot_26",
            // using the safe row and column getters so out-of-range settings still produce a
            // bounded count.
            int total = settings.safeRows() * settings.safeColumns();
            for (int i = 0; i < total; i++) ids.add("slot_" + i);
        }
        return ids;
    }

    /**
     * Top-level appearance is optional, but a present one needs non-negative background UV and
     * texture dimensions of 1 to 16,384.
     */
    private static void validateGuiAppearance(List<Issue> issues, GuiDefinition.GuiAppearanceSettings appearance) {
        if (appearance == null) return;
        if (appearance.background_u < 0) error(issues, "appearance.background_u", "Cannot be negative.");
        if (appearance.background_v < 0) error(issues, "appearance.background_v", "Cannot be negative.");
        if (appearance.texture_width <= 0 || appearance.texture_width > 16_384) error(issues, "appearance.texture_width", "Must be between 1 and 16,384.");
        if (appearance.texture_height <= 0 || appearance.texture_height > 16_384) error(issues, "appearance.texture_height", "Must be between 1 and 16,384.");
        validateColor(issues, "appearance.background_tint", appearance.background_tint);
        validatePoint(issues, "appearance.title_pos", appearance.title_pos);
        validatePoint(issues, "appearance.inventory_title_pos", appearance.inventory_title_pos);
        validateColor(issues, "appearance.title_color", appearance.title_color);
        validateColor(issues, "appearance.inventory_title_color", appearance.inventory_title_color);
    }

    /**
     * Every control appearance color is optional, but texture_mode, icon_position and both text
     * alignments must be spelled out, because normalize turns a missing value into "" and fails
     * those word checks.
     */
    private static void validateAppearance(List<Issue> issues, String path, GuiDefinition.ControlAppearance appearance) {
        if (appearance == null) return;
        validateColor(issues, path + ".background_color", appearance.background_color);
        validateColor(issues, path + ".hover_color", appearance.hover_color);
        validateColor(issues, path + ".pressed_color", appearance.pressed_color);
        validateColor(issues, path + ".disabled_color", appearance.disabled_color);
        validateColor(issues, path + ".border_color", appearance.border_color);
        validateColor(issues, path + ".accent_color", appearance.accent_color);
        validateColor(issues, path + ".text_color", appearance.text_color);
        validateColor(issues, path + ".hover_text_color", appearance.hover_text_color);
        validateColor(issues, path + ".disabled_text_color", appearance.disabled_text_color);
        validateColor(issues, path + ".active_text_color", appearance.active_text_color);
        validateColor(issues, path + ".texture_tint", appearance.texture_tint);
        validateColor(issues, path + ".hover_texture_tint", appearance.hover_texture_tint);
        validateColor(issues, path + ".pressed_texture_tint", appearance.pressed_texture_tint);
        validateColor(issues, path + ".disabled_texture_tint", appearance.disabled_texture_tint);
        validateColor(issues, path + ".active_texture_tint", appearance.active_texture_tint);
        validateColor(issues, path + ".icon_tint", appearance.icon_tint);
        String textureMode = normalize(appearance.texture_mode);
        if (!textureMode.equals("stretch") && !textureMode.equals("tile") && !textureMode.equals("nine_slice") && !textureMode.equals("native")) {
            error(issues, path + ".texture_mode", "Must be stretch, tile, nine_slice, or native.");
        }
        if (appearance.texture_u < 0 || appearance.texture_v < 0) error(issues, path, "Texture U/V cannot be negative.");
        if (appearance.texture_width < 1 || appearance.texture_width > 16_384 || appearance.texture_height < 1 || appearance.texture_height > 16_384) {
            error(issues, path, "Texture dimensions must be between 1 and 16,384.");
        }
        if (appearance.texture_region_width < 0 || appearance.texture_region_height < 0) error(issues, path, "Texture region dimensions cannot be negative.");
        if (appearance.nine_slice_left < 0 || appearance.nine_slice_top < 0 || appearance.nine_slice_right < 0 || appearance.nine_slice_bottom < 0) {
            error(issues, path, "Nine-slice borders cannot be negative.");
        }
        if (!Double.isFinite(appearance.texture_rotation_degrees)) error(issues, path + ".texture_rotation_degrees", "Must be finite.");
        if (appearance.icon_width < 0 || appearance.icon_height < 0 || appearance.icon_texture_width < 1 || appearance.icon_texture_height < 1) {
            error(issues, path, "Icon dimensions are invalid.");
        }
        String iconPosition = normalize(appearance.icon_position);
        if (!iconPosition.equals("left") && !iconPosition.equals("right") && !iconPosition.equals("top") && !iconPosition.equals("bottom") && !iconPosition.equals("center")) {
            error(issues, path + ".icon_position", "Must be left, right, top, bottom, or center.");
        }
        // Without an explicit region size, the source region spans from U/V to the texture edge.
        int regionWidth = appearance.texture_region_width > 0 ? appearance.texture_region_width : Math.max(1, appearance.texture_width - appearance.texture_u);
        int regionHeight = appearance.texture_region_height > 0 ? appearance.texture_region_height : Math.max(1, appearance.texture_height - appearance.texture_v);
        // Example: texture_width 256 and texture_u 200 with no region width give 56, and 200 + 56
        // equals 256, which passes; texture_u 300 gives max(1, -44) = 1 and 301 exceeds 256, which
        // fails.
        if (appearance.texture_u + regionWidth > appearance.texture_width || appearance.texture_v + regionHeight > appearance.texture_height) {
            error(issues, path, "Texture UV region extends beyond the declared full texture dimensions.");
        }
        // Opposite borders must fit in the source region: with a 16-wide region, left 8 and right
        // 8 pass, while 9 and 8 fail.
        if (appearance.nine_slice_left + appearance.nine_slice_right > regionWidth || appearance.nine_slice_top + appearance.nine_slice_bottom > regionHeight) {
            error(issues, path, "Nine-slice borders cannot exceed the source region dimensions.");
        }
        // Icon UV must be non-negative and fit inside the declared icon texture, checked with the
        // same additive test as the main texture.
        if (appearance.icon_u < 0 || appearance.icon_v < 0 || appearance.icon_u + appearance.icon_width > appearance.icon_texture_width || appearance.icon_v + appearance.icon_height > appearance.icon_texture_height) {
            error(issues, path, "Icon UV region extends beyond the declared icon texture dimensions.");
        }
        if (appearance.padding_left < 0 || appearance.padding_top < 0 || appearance.padding_right < 0 || appearance.padding_bottom < 0) {
            error(issues, path, "Padding cannot be negative.");
        }
        if (!normalize(appearance.text_align).equals("left") && !normalize(appearance.text_align).equals("center") && !normalize(appearance.text_align).equals("right")) {
            error(issues, path + ".text_align", "Must be left, center, or right.");
        }
        if (!normalize(appearance.text_vertical_align).equals("top") && !normalize(appearance.text_vertical_align).equals("middle") && !normalize(appearance.text_vertical_align).equals("bottom")) {
            error(issues, path + ".text_vertical_align", "Must be top, middle, or bottom.");
        }
        // Opacity is inclusive 0 to 1, and both scale factors are inclusive 0.25 to 4.
        if (!Double.isFinite(appearance.opacity) || appearance.opacity < 0.0 || appearance.opacity > 1.0) {
            error(issues, path + ".opacity", "Must be finite and between 0 and 1.");
        }
        if (!Double.isFinite(appearance.hover_scale) || appearance.hover_scale < 0.25 || appearance.hover_scale > 4.0) {
            error(issues, path + ".hover_scale", "Must be finite and between 0.25 and 4.");
        }
        if (!Double.isFinite(appearance.pressed_scale) || appearance.pressed_scale < 0.25 || appearance.pressed_scale > 4.0) {
            error(issues, path + ".pressed_scale", "Must be finite and between 0.25 and 4.");
        }
    }

    /**
     * Studio settings are optional; animation ticks must be 1 to 1200 and the double-click window
     * 100 to 2000 milliseconds.
     */
    private static void validateStudioSettings(List<Issue> issues, GuiDefinition def) {
        if (def.studio == null) return;
        if (def.studio.default_animation_ticks < 1 || def.studio.default_animation_ticks > 1200) {
            error(issues, "studio.default_animation_ticks", "Must be between 1 and 1200 ticks.");
        }
        if (def.studio.double_click_window_ms < 100 || def.studio.double_click_window_ms > 2000) {
            error(issues, "studio.double_click_window_ms", "Must be between 100 and 2000 milliseconds.");
        }
    }

    private static void validateControlScale(List<Issue> issues, GuiDefinition def) {
        // Groups are not counted. Above 2,048 controls is an error, and 513 to 2,048 only warns.
        int controls = size(def.slots) + size(def.buttons) + size(def.sliders) + size(def.labels) + size(def.images) + size(def.progress_bars);
        if (controls > 2_048) error(issues, "$", "More than 2,048 authored controls are not supported.");
        else if (controls > 512) warning(issues, "$", "This menu has " + controls + " authored controls. Large menus can reduce client frame rate and increase open-packet size.");
        // Slots are excluded because they carry no animation (validateSlot passes null to
        // validateLayout).
        int animated = countAnimated(def.buttons) + countAnimated(def.sliders) + countAnimated(def.labels)
                + countAnimated(def.images) + countAnimated(def.progress_bars);
        if (animated > 256) warning(issues, "studio.animate_controls", animated + " controls have entrance animations. Consider animating groups of important controls rather than every decorative element.");
    }

    /**
     * Null maps count as zero so the total never throws.
     */
    private static int size(Map<?, ?> map) { return map == null ? 0 : map.size(); }

    /**
     * Looks up each control's animation through GuiLayoutResolver.animation and counts only types
     * that are neither blank nor "none".
     */
    private static int countAnimated(Map<String, ?> map) {
        if (map == null) return 0;
        int count = 0;
        for (Object control : map.values()) {
            GuiDefinition.GuiAnimation animation = GuiLayoutResolver.animation(control);
            if (animation != null && !normalize(animation.type).isBlank() && !normalize(animation.type).equals("none")) count++;
        }
        return count;
    }

    /**
     * Ownership goes to the first map that uses an ID, in the order slots, buttons, sliders,
     * labels, images, progress_bars. Example: "ok" in buttons and labels produces one warning at
     * "labels.ok" naming buttons. Groups are not part of this check.
     */
    private static void validateCrossTypeIds(List<Issue> issues, GuiDefinition def) {
        Map<String, String> owners = new HashMap<>();
        checkIds(issues, owners, "slots", def.slots);
        checkIds(issues, owners, "buttons", def.buttons);
        checkIds(issues, owners, "sliders", def.sliders);
        checkIds(issues, owners, "labels", def.labels);
        checkIds(issues, owners, "images", def.images);
        checkIds(issues, owners, "progress_bars", def.progress_bars);
    }

    private static void checkIds(List<Issue> issues, Map<String, String> owners, String type, Map<String, ?> map) {
        if (map == null) return;
        for (String id : map.keySet()) {
            // putIfAbsent returns the previous owner's type only for a repeat, and a later
            // duplicate never replaces the first owner.
            String previous = owners.putIfAbsent(id, type);
            if (previous != null) {
                warning(issues, type + "." + id, "Control ID is also used in " + previous + ". Unique IDs across all control types make actions, layers, diagnostics, and prefabs unambiguous.");
            }
        }
    }

    /**
     * Only the top-level lifecycle lists are scanned; graphs and button events are not checked for
     * these patterns.
     */
    private static void validateLifecycleActions(List<Issue> issues, GuiDefinition def) {
        if (containsAction(def.on_open, "close_gui", "close")) warning(issues, "on_open", "Closing the GUI from on_open can create a flash/open-close loop and should be used only intentionally.");
        if (containsAction(def.on_close, "open_gui", "open", "gui")) warning(issues, "on_close", "Opening another GUI from on_close can recursively trigger lifecycle actions when menus replace one another. Test this flow carefully.");
    }

    /**
     * Action types are normalized before comparison; the requested types must already be
     * lowercase, and the first match returns true.
     */
    private static boolean containsAction(List<GuiDefinition.GuiAction> actions, String... types) {
        if (actions == null) return false;
        for (GuiDefinition.GuiAction action : actions) {
            if (action == null) continue;
            String normalized = normalize(action.type);
            for (String type : types) if (normalized.equals(type)) return true;
        }
        return false;
    }

    /**
     * A null group is an error; offsets beyond 16,384 in either direction only warn, and any
     * visibility condition is checked as well.
     */
    private static void validateGroups(List<Issue> issues, GuiDefinition def) {
        if (def.groups == null) return;
        def.groups.forEach((id, group) -> {
            String path = "groups." + id;
            if (group == null) { error(issues, path, "Group is null."); return; }
            if (Math.abs(group.offset_x) > 16_384 || Math.abs(group.offset_y) > 16_384) {
                warning(issues, path, "Very large group offsets can make controls difficult to recover in the editor.");
            }
            validateCondition(issues, path + ".visible_when", group.visible_when);
        });
    }

    /**
     * Shared by every control type. The anchor is normalized and hyphens become underscores, so
     * "Top-Left" is accepted as "top_left"; a blank anchor is accepted as well.
     */
    private static void validateLayout(List<Issue> issues, GuiDefinition def, String path, Object control,
                                       String anchor, String group, int zIndex, Boolean locked, Boolean hidden,
                                       GuiDefinition.GuiAnimation animation) {
        String value = normalize(anchor).replace('-', '_');
        boolean validAnchor = value.isBlank() || value.equals("top_left") || value.equals("top_center") || value.equals("top_right")
                || value.equals("center_left") || value.equals("center") || value.equals("center_right")
                || value.equals("bottom_left") || value.equals("bottom_center") || value.equals("bottom_right");
        if (!validAnchor) error(issues, path + ".anchor", "Unsupported anchor '" + anchor + "'.");
        // A missing group only warns, because the control still renders without that group's
        // offset.
        if (!blank(group) && (def.groups == null || !def.groups.containsKey(group))) warning(issues, path + ".group", "References missing group '" + group + "'. The control will render without a group offset.");
        if (Math.abs(zIndex) > 1_000_000) warning(issues, path + ".z_index", "Extremely large z-index values make layer ordering difficult to maintain.");
        // Animation is optional; when present, delay is 0 to 72,000 ticks, duration 1 to 1,200,
        // and a blank type or easing is accepted.
        if (animation != null) {
            String type = normalize(animation.type);
            if (!type.isBlank() && !type.equals("none") && !type.equals("slide_up") && !type.equals("slide_down")
                    && !type.equals("slide_left") && !type.equals("slide_right") && !type.equals("pop") && !type.equals("soft")) {
                error(issues, path + ".animation.type", "Unsupported animation type '" + animation.type + "'.");
            }
            if (animation.delay_ticks < 0 || animation.delay_ticks > 72_000) error(issues, path + ".animation.delay_ticks", "Must be between 0 and 72000.");
            if (animation.duration_ticks < 1 || animation.duration_ticks > 1_200) error(issues, path + ".animation.duration_ticks", "Must be between 1 and 1200.");
            // scale_from must be strictly above 0 and at most 8.
            if (!Double.isFinite(animation.scale_from) || animation.scale_from <= 0.0 || animation.scale_from > 8.0) error(issues, path + ".animation.scale_from", "Must be finite and between 0 and 8.");
            String easing = normalize(animation.easing);
            if (!easing.isBlank() && !easing.equals("linear") && !easing.equals("out_quad") && !easing.equals("out_cubic") && !easing.equals("out_back")) {
                error(issues, path + ".animation.easing", "Unsupported easing '" + animation.easing + "'.");
            }
        }
    }

    /**
     * Only slots, buttons and sliders are compared, and slots only on custom menus since
     * functional types do not use authored slots. Every pair is tested once, and the warning is
     * filed under the control collected first.
     */
    private static void validateInteractiveOverlaps(List<Issue> issues, GuiDefinition def) {
        List<Rect> controls = new ArrayList<>();
        if (def.normalizedType().equals("custom") && def.slots != null) def.slots.forEach((id, slot) -> {
            if (slot != null) {
                GuiLayoutResolver.Rect r = GuiLayoutResolver.resolve(def, slot);
                controls.add(new Rect("slots." + id, r.x(), r.y(), r.width(), r.height()));
            }
        });
        if (def.buttons != null) def.buttons.forEach((id, button) -> {
            if (button != null) {
                GuiLayoutResolver.Rect r = GuiLayoutResolver.resolve(def, button);
                controls.add(new Rect("buttons." + id, r.x(), r.y(), r.width(), r.height()));
            }
        });
        if (def.sliders != null) def.sliders.forEach((id, slider) -> {
            if (slider != null) {
                GuiLayoutResolver.Rect r = GuiLayoutResolver.resolve(def, slider);
                controls.add(new Rect("sliders." + id, r.x(), r.y(), r.width(), r.height()));
            }
        });
        for (int i = 0; i < controls.size(); i++) {
            Rect a = controls.get(i);
            for (int j = i + 1; j < controls.size(); j++) {
                Rect b = controls.get(j);
                // Overlap is the intersection size, and a negative result means the rectangles do
                // not touch. Example: x 0 with width 20 against x 18 with width 20 gives 20 - 18 =
                // 2, and 2 or less on either axis is tolerated without a warning.
                int overlapWidth = Math.min(a.x + a.width, b.x + b.width) - Math.max(a.x, b.x);
                int overlapHeight = Math.min(a.y + a.height, b.y + b.height) - Math.max(a.y, b.y);
                if (overlapWidth > 3 && overlapHeight > 3) {
                    warning(issues, a.path, "Interactive hitbox overlaps " + b.path + " by " + overlapWidth + " × " + overlapHeight + " pixels. The top-rendered control may intercept clicks.");
                }
            }
        }
    }

    /**
     * Local copy of the resolved bounds, paired with the control path so the overlap warning can
     * name both controls.
     */
    private record Rect(String path, int x, int y, int width, int height) {}

    /**
     * Toggle is accepted only when allowToggle is true, which the property branch passes and the
     * scoreboard branch does not; a blank operation fails.
     */
    private static void validateOperation(List<Issue> issues, String path, String operation, boolean allowToggle) {
        String op = normalize(operation);
        boolean valid = op.equals("set") || op.equals("add") || op.equals("subtract")
                || op.equals("multiply") || op.equals("divide") || op.equals("min") || op.equals("max")
                || (allowToggle && op.equals("toggle"));
        if (!valid) error(issues, path, "Unsupported operation '" + operation + "'.");
    }

    /**
     * A present condition always needs a complete binding, and its operator may use symbols or
     * word forms such as gte or not_equals; a blank operator fails.
     */
    private static void validateCondition(List<Issue> issues, String path, GuiDefinition.GuiCondition condition) {
        if (condition == null) return;
        validateBinding(issues, path + ".binding", condition.binding, true);
        String op = normalize(condition.operator);
        if (!op.equals("==") && !op.equals("!=") && !op.equals(">") && !op.equals(">=") && !op.equals("<") && !op.equals("<=")
                && !op.equals("truthy") && !op.equals("falsy") && !op.equals("true") && !op.equals("false")
                && !op.equals("eq") && !op.equals("ne") && !op.equals("gt") && !op.equals("gte") && !op.equals("lt") && !op.equals("lte") && !op.equals("not_equals")) {
            error(issues, path + ".operator", "Unsupported condition operator '" + condition.operator + "'.");
        }
    }

    /**
     * With required false a null binding passes silently, but every call in this class passes
     * true.
     */
    private static void validateBinding(List<Issue> issues, String path, GuiDefinition.ValueBinding binding, boolean required) {
        if (binding == null) {
            if (required) error(issues, path, "Binding is required.");
            return;
        }
        String type = normalize(binding.type);
        // Only scoreboard and Palladium property bindings exist; any other type, blank included,
        // is an error.
        if (type.equals("scoreboard") || type.equals("score")) {
            if (blank(binding.objective)) error(issues, path + ".objective", "Scoreboard objective is required.");
            else if (binding.objective.length() > 16) error(issues, path + ".objective", "Scoreboard objective names cannot exceed 16 characters.");
        } else if (type.equals("palladium") || type.equals("palladium_property") || type.equals("property")) {
            if (blank(binding.property)) error(issues, path + ".property", "Palladium property name is required.");
        } else {
            error(issues, path + ".type", "Must be scoreboard or palladium_property.");
        }
    }

    /**
     * A blank or overlong key is an error and skips the style check; keys outside the lowercase
     * pattern only warn, which is milder than the node ID rule.
     */
    private static void validateMapIds(List<Issue> issues, String path, Map<String, ?> map) {
        if (map == null) return;
        for (String key : map.keySet()) {
            if (blank(key)) { error(issues, path, "Control IDs cannot be blank."); continue; }
            if (key.length() > 128) { error(issues, path + "." + key, "Control IDs cannot exceed 128 characters."); continue; }
            if (!key.matches("[a-z0-9_./-]+")) warning(issues, path + "." + key, "Use lowercase resource-style IDs for reliable tooling.");
        }
    }

    /**
     * A null point is allowed, since other code decides whether a position is required; only a
     * present array of the wrong length fails.
     */
    private static void validatePoint(List<Issue> issues, String path, int[] point) {
        if (point != null && point.length != 2) error(issues, path, "Must contain exactly [x, y].");
    }

    /**
     * Bounds are compared with the definition size. Example: width 176 with a control at x 170 and
     * width 18 reaches 188, past 176, so it warns; negative coordinates warn too.
     */
    private static void warnBounds(List<Issue> issues, GuiDefinition def, String path, int x, int y, int width, int height) {
        if (def == null) return;
        if (x < 0 || y < 0 || x + width > def.width || y + height > def.height)
            warning(issues, path, "Control extends outside the GUI bounds. This is allowed, but verify the intended clipping.");
    }

    private static void validateColor(List<Issue> issues, String path, String color) {
        if (blank(color)) return;
        // Exactly six or eight hex digits after "#" are accepted, in either case; "#FFF" fails and
        // a blank value is skipped.
        if (!color.matches("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?")) error(issues, path, "Color must be #RRGGBB or #AARRGGBB.");
    }

    /**
     * A blank style is accepted, as are the listed names after normalize.
     */
    private static boolean validStyle(String value) {
        String style = normalize(value);
        return style.isBlank() || style.equals("vanilla") || style.equals("flat") || style.equals("outline")
                || style.equals("glass") || style.equals("neon") || style.equals("old") || style.equals("old_phone")
                || style.equals("smart") || style.equals("smart_phone");
    }

    private static boolean finite(double value) { return Double.isFinite(value); }
    private static boolean nonEmpty(List<?> values) { return values != null && !values.isEmpty(); }
    private static boolean blank(String value) { return value == null || value.isBlank(); }
    /**
     * Locale.ROOT keeps lowercasing independent of the JVM's default locale, so keyword
     * comparisons behave the same on every system.
     */
    private static String normalize(String value) { return value == null ? "" : value.trim().toLowerCase(Locale.ROOT); }
    /**
     * Null fails, and the character class allows lowercase letters, digits, underscore, dot, slash
     * and hyphen.
     */
    private static boolean validId(String value) { return value != null && value.matches("[a-z0-9_./-]+"); }
    /**
     * Appends in call order, which is why the report follows the validation sequence in validate.
     */
    private static void error(List<Issue> issues, String path, String message) { issues.add(new Issue(Severity.ERROR, path, message)); }
    private static void warning(List<Issue> issues, String path, String message) { issues.add(new Issue(Severity.WARNING, path, message)); }
}
