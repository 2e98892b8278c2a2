/*
 * Models one menu definition as plain public fields named after its JSON keys, with nested classes
 * for slots, placed controls, value bindings, conditions, actions, action graphs and per-type
 * settings. Field initializers supply defaults, so a key left out of the JSON keeps its initial
 * value, while boxed Boolean and Double fields stay null to mean "not set". The helper methods
 * turn loose authored input into usable values: lower folds case and null, point swaps in default
 * coordinates, and the three step functions snap numbers to the min, max and step of sliders, text
 * labels and progress bars.
 */
package net.jalsanex.corewithstuff.gui.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class GuiDefinition {

    public int schema_version = 1;
    public String display_name;
    public String description;

    /**
     * GuiManager fills this with a fallback texture when it is null, both on load and on runtime
     * registration.
     */
    public ResourceLocation background;
    public int width;
    public int height;

    /**
     * Free text; read it through normalizedType, which folds aliases and defaults to custom.
     */
    public String type;
    public Map<String, CustomSlot> slots;
    public boolean render_entity;
    public EntitySettings entity_settings;
    public boolean store_items;

    /**
     * Boxed so that an absent key stays null rather than false; each reader decides what null
     * means.
     */
    public Boolean per_player;
    public Boolean show_title;
    public Boolean show_inventory_title;

    public PlayerInventorySettings player_inventory;

    public GuiAppearanceSettings appearance;
    public ContainerSettings container;
    public CraftingSettings crafting;
    public FurnaceSettings furnace;

    /**
     * These start as empty ordered maps, so a definition built in code, or one missing these keys,
     * can be iterated without a null check and keeps insertion order.
     */
    public Map<String, CustomButton> buttons = new LinkedHashMap<>();
    public Map<String, CustomSlider> sliders = new LinkedHashMap<>();
    public Map<String, CustomText> labels = new LinkedHashMap<>();
    public Map<String, CustomImage> images = new LinkedHashMap<>();
    public Map<String, CustomProgressBar> progress_bars = new LinkedHashMap<>();
    public Map<String, GuiGroup> groups = new LinkedHashMap<>();

    /**
     * Each lifecycle hook can be authored as a plain action list, as a graph, or as both.
     */
    public List<GuiAction> on_open;
    public List<GuiAction> on_close;
    public ActionGraph on_open_graph;
    public ActionGraph on_close_graph;

    public GuiStudioSettings studio;

    /** The functional menu type, with its aliases folded; blank or unknown is "custom". */
    public String normalizedType() {
        // lower trims and lowercases first, so " Workbench " maps to crafting_table, and null or
        // any unlisted word becomes custom.
        return switch (lower(type)) {
            case "chest", "container", "storage" -> "chest";
            case "pocket", "pocket_chest", "personal_chest", "player_chest" -> "pocket_chest";
            case "ender", "ender_chest" -> "ender_chest";
            case "crafting", "crafting_table", "workbench" -> "crafting_table";
            case "furnace", "smelting" -> "furnace";
            case "blast", "blast_furnace", "blasting" -> "blast_furnace";
            case "smoker", "smoking" -> "smoker";
            default -> "custom";
        };
    }

    /**
     * This check and the two below all go through normalizedType, so aliases such as storage or
     * smelting count too.
     */
    public boolean isStorageMenu() {
        String t = normalizedType();
        return t.equals("chest") || t.equals("pocket_chest") || t.equals("ender_chest");
    }

    public boolean isCraftingMenu() {
        return normalizedType().equals("crafting_table");
    }

    public boolean isFurnaceMenu() {
        String t = normalizedType();
        return t.equals("furnace") || t.equals("blast_furnace") || t.equals("smoker");
    }

    /** The authored container block, or the default for this menu type when none was authored. */
    public ContainerSettings effectiveContainer() {
        // The authored object itself is returned, so edits to it stick; the fallback is new on
        // every call, and edits to it are lost.
        if (container != null) return container;
        ContainerSettings settings = new ContainerSettings();
        // Only ender_chest and pocket_chest change the default storage; a plain chest or a
        // non-storage type keeps world. For example, type "personal_chest" folds to pocket_chest
        // and yields storage "player".
        switch (normalizedType()) {
            case "ender_chest" -> settings.storage = "ender_chest";
            case "pocket_chest" -> settings.storage = "player";
            default -> { }
        }
        return settings;
    }

    static String lower(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    static int[] point(int[] value, int x, int y) {
        // Accepts exactly two numbers and returns that same array; null, [5] or [1, 2, 3] each
        // give a new {x, y}.
        return value != null && value.length == 2 ? value : new int[]{x, y};
    }

    static double finiteOr(double value, double fallback) {
        // NaN and both infinities fall back.
        return Double.isFinite(value) ? value : fallback;
    }

    /** Number of steps from min to max (0 when the range or step cannot be used); a last partial step reaches max. */
    static int stepCount(double min, double max, double step) {
        // Absolute values make a reversed range count like a forward one, and a non-finite bound
        // counts as 0.
        double range = Math.abs(finiteOr(max, 0) - finiteOr(min, 0));
        double size = Math.abs(finiteOr(step, 0));
        // A zero, NaN or infinite step arrives here as size 0 and yields no steps.
        if (size <= 0.0) return 0;
        // Example: 0 to 10 by 3 gives 10 / 3 = 3.33, with ceiling 4, so the stops are 0, 3, 6, 9
        // and then 10. Subtracting 1e-9 keeps a quotient that lands a hair above a whole number
        // from gaining an extra step, and the result is capped at Integer.MAX_VALUE for a tiny
        // step over a wide range.
        return (int) Math.min(Integer.MAX_VALUE, Math.ceil(range / size - 1.0e-9));
    }

    static int stepForValue(double min, double max, double step, double value) {
        int count = stepCount(min, max, step);
        // Without steps, or for a NaN or infinite value, index 0 is returned; this also guards the
        // division below, because count is 0 whenever min equals max.
        if (count == 0 || !Double.isFinite(value)) return 0;
        double lo = finiteOr(min, 0);
        // The step takes the direction of the range, so for min 10, max 0 and step 3 it is -3, and
        // value 4 maps to round((4 - 10) / -3) = 2.
        double signed = Math.abs(step) * Math.signum(finiteOr(max, 0) - lo);
        long raw = Math.round((value - lo) / signed);
        // Out-of-range values clamp to the ends: with 0 to 10 by 3, value 20 gives round(6.67) =
        // 7, which is clamped to 4.
        return (int) Math.max(0, Math.min(count, raw));
    }

    static double valueForStep(double min, double max, double step, int index) {
        double lo = finiteOr(min, 0);
        int count = stepCount(min, max, step);
        // With no usable steps, every index maps to min, or to 0 for a non-finite min.
        if (count == 0) return lo;
        double hi = finiteOr(max, 0);
        int clamped = Math.max(0, Math.min(count, index));
        // The last index returns max itself, so with 0 to 10 by 3, index 4 gives 10 rather than
        // 12.
        if (clamped == count) return hi;
        // Earlier indexes walk from min in the range's direction: index 2 gives 6 for 0 to 10, or
        // 4 for 10 to 0.
        return lo + clamped * Math.abs(step) * Math.signum(hi - lo);
    }

    /**
     * A slot placed at x, y; items holds ResourceLocation ids next to the limit_items flag, and
     * max_stack_size is 64 unless authored.
     */
    public static class CustomSlot {
        public int x;
        public int y;
        public boolean limit_items;
        public List<ResourceLocation> items;
        public String role;
        public String anchor;
        public String group;
        public int z_index;
        public Boolean editor_locked;
        public Boolean editor_hidden;
        public int max_stack_size = 64;
    }

    /** Placement, layering, editor state, animation and look shared by the runtime controls. */
    public static class PlacedControl {
        public int x;
        public int y;
        public String anchor;
        public String group;
        public int z_index;
        public Boolean editor_locked;
        public Boolean editor_hidden;
        public GuiAnimation animation;
        public ControlAppearance appearance;
    }

    public static class CustomButton extends PlacedControl {
        public int width = 80;
        public int height = 20;

        /**
         * Keeps whatever case was authored; read it through normalizedMode.
         */
        public String mode = "action";
        public String style;
        public String label;
        public String label_on;
        public String label_off;
        public String tooltip;
        public Boolean show_text;
        public Boolean enabled;
        public Boolean danger;
        public Boolean persist_state;
        public Boolean initial_state;
        public Boolean show_hold_progress;
        public Boolean cancel_if_mouse_leaves;
        public Boolean double_click_consumes_single;
        public int cooldown_ticks;
        public int hold_ticks;
        public int repeat_interval_ticks;

        /**
         * Starts empty rather than null, so a button without a command still has a string.
         */
        public String command = "";
        public String run_as;
        public String property;
        public String operation;
        public String string_value;
        public double value;
        public Boolean boolean_value;
        public Boolean bypass_permissions;
        public Boolean require_operator;
        public Boolean silent;

        public ValueBinding state_binding;
        public GuiCondition visible_when;
        public GuiCondition enabled_when;

        /**
         * The generic actions list and each event list have a graph twin below; both forms can be
         * set at once.
         */
        public List<GuiAction> actions;
        public List<GuiAction> on_press;
        public List<GuiAction> while_held;
        public List<GuiAction> on_release;
        public List<GuiAction> on_enable;
        public List<GuiAction> on_disable;
        public List<GuiAction> on_right_click;
        public List<GuiAction> on_double_click;

        public ActionGraph action_graph;
        public ActionGraph on_press_graph;
        public ActionGraph while_held_graph;
        public ActionGraph on_release_graph;
        public ActionGraph on_enable_graph;
        public ActionGraph on_disable_graph;
        public ActionGraph on_right_click_graph;
        public ActionGraph on_double_click_graph;

        /** action, toggle or hold; blank is action. */
        public String normalizedMode() {
            // Only blank, including null, falls back; any other text such as "Toggle" comes back
            // lowercased and otherwise unchanged, so unknown modes pass through.
            String m = lower(mode);
            return m.isBlank() ? "action" : m;
        }
    }

    /**
     * The defaults of 0 to 100 by 1 give stepCount 100, which means 101 positions.
     */
    public static class CustomSlider extends PlacedControl {
        public int width = 120;
        public int height = 20;

        public String label;
        public String tooltip;
        public String value_format;
        public String update_mode = "live";
        public String orientation = "horizontal";
        public String style;
        public double min = 0.0;
        public double max = 100.0;
        public double step = 1.0;
        public Double initial_value;
        public Boolean show_value;
        public Boolean persist_value;
        public ValueBinding binding;
        public GuiCondition visible_when;
        public GuiCondition enabled_when;

        /**
         * These delegate to the shared step helpers with this slider's own min, max and step;
         * safeMin equals the value that step 0 maps to.
         */
        public int stepCount() { return GuiDefinition.stepCount(min, max, step); }
        public int stepForValue(double value) { return GuiDefinition.stepForValue(min, max, step, value); }
        public double valueForStep(int index) { return GuiDefinition.valueForStep(min, max, step, index); }
        public double safeMin() { return finiteOr(min, 0.0); }
        /**
         * Any update_mode except "release", including null, counts as live.
         */
        public boolean liveUpdate() { return !lower(update_mode).equals("release"); }
        /**
         * Only the word vertical, after trimming and lowercasing, flips the orientation; anything
         * else is horizontal.
         */
        public boolean vertical() { return lower(orientation).equals("vertical"); }
    }

    /**
     * Text labels carry min, max and step too, so a bound value can be snapped with stepForValue;
     * width starts at 0, and there is no height.
     */
    public static class CustomText extends PlacedControl {
        public int width;
        public String text;
        public String color;
        public String align = "left";
        public String value_format;
        public Boolean shadow;
        public double min = 0.0;
        public double max = 100.0;
        public double step = 1.0;
        public ValueBinding binding;
        public GuiCondition visible_when;

        public double safeMin() { return finiteOr(min, 0.0); }
        public int stepForValue(double value) { return GuiDefinition.stepForValue(min, max, step, value); }
    }

    /**
     * u and v pick a width by height region inside a texture of texture_width by texture_height,
     * which is 256 square unless authored.
     */
    public static class CustomImage extends PlacedControl {
        public int width = 16;
        public int height = 16;
        public int u;
        public int v;
        public int texture_width = 256;
        public int texture_height = 256;
        public ResourceLocation texture;
        public double rotation_degrees;
        public Boolean flip_x;
        public Boolean flip_y;
        public GuiCondition visible_when;
    }

    /**
     * Colours default to hex strings and the range to 0 to 100 by 1; reverse is true only for
     * direction "reverse".
     */
    public static class CustomProgressBar extends PlacedControl {
        public int width = 100;
        public int height = 10;
        public String label;
        public String tooltip;
        public String value_format;
        public String orientation = "horizontal";
        public String direction = "forward";
        public String background_color = "#202020";
        public String fill_color = "#55FF55";
        public String border_color = "#000000";
        public double min = 0.0;
        public double max = 100.0;
        public double step = 1.0;
        public Boolean show_value;
        public ValueBinding binding;
        public GuiCondition visible_when;

        public double safeMin() { return finiteOr(min, 0.0); }
        public int stepForValue(double value) { return GuiDefinition.stepForValue(min, max, step, value); }
        public boolean vertical() { return lower(orientation).equals("vertical"); }
        public boolean reverse() { return lower(direction).equals("reverse"); }
    }

    /**
     * visible and the editor flags are boxed, so unset values are null rather than false.
     */
    public static class GuiGroup {
        public String name;
        public int offset_x;
        public int offset_y;
        public int z_index;
        public Boolean visible;
        public Boolean editor_locked;
        public Boolean editor_collapsed;
        public GuiCondition visible_when;
    }

    /**
     * By default a binding points at a scoreboard, with empty property and objective strings.
     */
    public static class ValueBinding {
        public String type = "scoreboard";
        public String property = "";
        public String objective = "";
        public Boolean create_if_missing;

        /** scoreboard or palladium_property, with their aliases folded. */
        public String normalizedType() {
            // Unlike the menu type, an unknown binding type is not replaced: "Custom" comes back
            // as "custom", and null becomes an empty string.
            return switch (lower(type)) {
                case "palladium", "palladium_property", "property" -> "palladium_property";
                case "scoreboard", "score" -> "scoreboard";
                default -> lower(type);
            };
        }
    }

    /**
     * operator defaults to truthy; invert is boxed, so an unset flag stays null.
     */
    public static class GuiCondition {
        public ValueBinding binding;
        public String operator = "truthy";
        public double value;
        public Boolean boolean_value;
        public String string_value;
        public Boolean invert;
    }

    /**
     * One action shape carries the fields for every action type; the defaults are a command run as
     * player, operation set, and volume and pitch of 1.
     */
    public static class GuiAction {
        public String type = "command";
        public GuiCondition when;
        public String command;
        public String run_as = "player";
        public String property;
        public String operation = "set";
        public String string_value;
        public String objective;
        public String message;
        public String sound;
        public String gui;
        public Boolean bypass_permissions;
        public Boolean require_operator;
        public Boolean silent;
        public Boolean boolean_value;
        public Boolean create_if_missing;
        public Boolean action_bar;
        public double value;
        /**
         * Boxed so that an unset bound is null instead of 0.
         */
        public Double min;
        public Double max;
        public float volume = 1.0F;
        public float pitch = 1.0F;
    }

    /**
     * Starts with empty node and link collections, with max_steps 256 and max_visits_per_node 16
     * unless authored.
     */
    public static class ActionGraph {
        public int version = 1;
        public String entry;
        public Map<String, ActionNode> nodes = new LinkedHashMap<>();
        public List<ActionLink> links = new java.util.ArrayList<>();
        public int max_steps = 256;
        public int max_visits_per_node = 16;
        public GraphEditorState editor;
    }

    public static class GraphEditorState {
        public double zoom = 1.0;
        public int grid_size = 16;
        public Boolean snap_to_grid;
        public Boolean show_minimap;
        public int pan_x;
        public int pan_y;
    }

    /**
     * One node shape serves every node type: slot checks, merges, recipes and furnace steps each
     * use their own group of fields and leave the rest at defaults.
     */
    public static class ActionNode {
        public String type = "action";
        public String title;
        public String description;
        public int x;
        public int y;
        public int width = 156;
        public int max_visits;
        public int delay_ticks;
        public Boolean enabled;
        public Boolean collapsed;
        public GuiAction action;
        public GuiCondition condition;

        public String slot_id;
        public String item;
        public int min_count = 1;
        public int max_count = 64;
        public Boolean invert;

        public String merge_mode = "any";

        public List<RecipeInput> recipe_inputs;
        public List<RecipeOutput> recipe_outputs;
        public String recipe_mode = "once";
        public int recipe_crafts = 1;
        public int recipe_max_crafts = 64;

        public String furnace_input_slot;
        public String furnace_fuel_slot;
        public String furnace_output_slot;
        public String furnace_recipe_type = "auto";
        public String furnace_input_item;
        public String furnace_result_item;
        public String furnace_result_nbt;
        public String furnace_mode = "once";
        public String furnace_overflow = "fail";
        public int furnace_input_count = 1;
        public int furnace_result_count;
        public int furnace_cook_ticks = 200;
        public int furnace_processes = 1;
        public int furnace_max_processes = 64;
        public double furnace_experience;
        public Boolean furnace_use_vanilla_recipe;
        public Boolean furnace_require_fuel;
        public Boolean furnace_consume_fuel;
        public Boolean furnace_consume_input;
        public Boolean furnace_award_experience;
    }

    /**
     * A link defaults to the next output and the in input with weight 1; enabled stays null when
     * unset.
     */
    public static class ActionLink {
        public String from;
        public String to;
        public String output = "next";
        public String input = "in";
        public int order;
        public double weight = 1.0;
        public Boolean enabled;
    }

    public static class RecipeInput {
        public String slot_id;
        public String item;
        public String nbt;
        public int count = 1;
        public Boolean consume;
        public Boolean return_remainder;
        public Boolean match_nbt;
    }

    public static class RecipeOutput {
        public String slot_id;
        public String item;
        public String nbt;
        public String overflow = "fail";
        public int count = 1;
    }

    /**
     * Storage defaults to world, with a 3 by 9 grid.
     */
    public static class ContainerSettings {
        public String storage = "world";
        public String storage_key;
        public int rows = 3;
        public int columns = 9;
        public int[] slot_origin;
        public int[] slot_spacing;
        public Boolean require_block;
        public Boolean drop_on_break;
        public Boolean return_session_items;
        public Boolean vanilla_background;

        /** world, player, block_entity, session or ender_chest; blank is world. */
        public String normalizedStorage() {
            // Only blank is replaced; any other text, listed or not, comes back lowercased.
            String s = lower(storage);
            return s.isBlank() ? "world" : s;
        }

        /**
         * Rows clamp to 1 through 6 and columns to 1 through 9, so rows 0 becomes 1 and rows 10
         * becomes 6.
         */
        public int safeRows() { return Math.max(1, Math.min(6, rows)); }
        public int safeColumns() { return Math.max(1, Math.min(9, columns)); }
        /**
         * Without a valid two-number origin the grid starts at 8, 18, and without a valid spacing
         * pair it uses 18, 18.
         */
        public int[] safeOrigin() { return point(slot_origin, 8, 18); }
        public int[] safeSpacing() { return point(slot_spacing, 18, 18); }
    }

    public static class CraftingSettings {
        public int grid_width = 3;
        public int grid_height = 3;
        public int[] grid_origin;
        public int[] result_pos;
        public Boolean return_items_on_close;

        /**
         * The crafting grid clamps to 1 through 3 each way; the origin defaults to 30, 17 and the
         * result to 124, 35.
         */
        public int safeGridWidth() { return Math.max(1, Math.min(3, grid_width)); }
        public int safeGridHeight() { return Math.max(1, Math.min(3, grid_height)); }
        public int[] safeGridOrigin() { return point(grid_origin, 30, 17); }
        public int[] safeResultPos() { return point(result_pos, 124, 35); }
    }

    public static class FurnaceSettings {
        public String storage = "world";
        public String storage_key;
        public int[] input_pos;
        public int[] fuel_pos;
        public int[] output_pos;
        public int[] flame_pos;
        public int[] arrow_pos;
        public Boolean require_block;
        public Boolean drop_on_break;
        public Boolean process_when_closed;

        /** world or player; blank is world. */
        public String normalizedStorage() {
            String s = lower(storage);
            return s.isBlank() ? "world" : s;
        }

        /**
         * Each position falls back to its own default pair unless it is authored as exactly two
         * numbers.
         */
        public int[] safeInputPos() { return point(input_pos, 56, 17); }
        public int[] safeFuelPos() { return point(fuel_pos, 56, 53); }
        public int[] safeOutputPos() { return point(output_pos, 116, 35); }
        public int[] safeFlamePos() { return point(flame_pos, 56, 36); }
        public int[] safeArrowPos() { return point(arrow_pos, 79, 34); }
    }

    /**
     * Texture size defaults to 256 square, and the tints and title colours default to hex strings.
     */
    public static class GuiAppearanceSettings {
        public int background_u;
        public int background_v;
        public int texture_width = 256;
        public int texture_height = 256;
        public String background_tint = "#FFFFFF";
        public String title_color = "#404040";
        public String inventory_title_color = "#404040";
        public Boolean dim_world;
        public Boolean title_shadow;
        public Boolean inventory_title_shadow;
        public int[] title_pos;
        public int[] inventory_title_pos;
    }

    public static class GuiStudioSettings {
        public Boolean animate_controls;
        public Boolean smooth_hover;
        /**
         * The default of 8 ticks matches GuiAnimation.duration_ticks; double clicks default to a
         * 250 ms window.
         */
        public int default_animation_ticks = 8;
        public int double_click_window_ms = 250;
    }

    public static class GuiAnimation {
        public String type = "none";
        public String easing = "linear";
        public int delay_ticks;
        public int duration_ticks = 8;
        public int distance = 8;
        public double scale_from = 0.9;
    }

    /**
     * Holds a texture for each button state plus layout, tint and colour overrides; unset textures
     * and colours stay null.
     */
    public static class ControlAppearance {
        public ResourceLocation normal_texture;
        public ResourceLocation hover_texture;
        public ResourceLocation pressed_texture;
        public ResourceLocation disabled_texture;
        public ResourceLocation active_texture;
        public ResourceLocation active_hover_texture;
        public ResourceLocation active_pressed_texture;
        public ResourceLocation accent_texture;
        public ResourceLocation icon_texture;

        public String texture_mode = "stretch";
        public int texture_u;
        public int texture_v;
        public int texture_region_width;
        public int texture_region_height;
        public int texture_width = 256;
        public int texture_height = 256;
        public int nine_slice_left;
        public int nine_slice_top;
        public int nine_slice_right;
        public int nine_slice_bottom;

        public String texture_tint = "#FFFFFF";
        public String hover_texture_tint;
        public String pressed_texture_tint;
        public String disabled_texture_tint;
        public String active_texture_tint;

        public double texture_rotation_degrees;
        public Boolean texture_flip_x;
        public Boolean texture_flip_y;

        public int icon_u;
        public int icon_v;
        public int icon_width = 16;
        public int icon_height = 16;
        public int icon_texture_width = 16;
        public int icon_texture_height = 16;
        public int icon_offset_x;
        public int icon_offset_y;
        public String icon_position = "left";
        public String icon_tint = "#FFFFFF";

        public int padding_left;
        public int padding_top;
        public int padding_right;
        public int padding_bottom;
        public int text_offset_x;
        public int text_offset_y;
        public String text_align = "center";
        public String text_vertical_align = "middle";

        public String background_color;
        public String hover_color;
        public String pressed_color;
        public String disabled_color;
        public String border_color;
        public String accent_color;
        public String text_color;
        public String hover_text_color;
        public String disabled_text_color;
        public String active_text_color;

        public Boolean text_shadow;
        public double opacity = 1.0;
        public double hover_scale = 1.0;
        public double pressed_scale = 1.0;
    }

    public static class EntitySettings {
        public String type;
        public int size;
        public int[] position;
        public boolean mouse_follow;
    }

    /**
     * Both show flags are boxed, so null means not set; the positions are optional coordinate
     * pairs.
     */
    public static class PlayerInventorySettings {
        public Boolean show_main;
        public int[] main_pos;
        public Boolean show_hotbar;
        public int[] hotbar_pos;
    }
}
