/*
 * Builds ready-made GuiDefinition objects for a fixed set of templates: scoreboard-driven custom
 * consoles, chest-style storage, and vanilla crafting and furnace screens. Every builder starts
 * from base, which creates every collection and settings object, and then layers positions, slots
 * and controls on top, with small helpers producing the repeated widget, binding and animation
 * objects. create works from the ids in TEMPLATES and stamps the matching name and description on
 * the result, while forType maps a coarser type string to a definition without naming it. Each
 * call builds new objects.
 */
package net.jalsanex.corewithstuff.gui.data;

import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class CwsGuiTemplateLibrary {
    /**
     * Metadata only: id is what create matches on, name and description are copied onto the built
     * definition, and category is not read in this class.
     */
    public record TemplateInfo(String id, String name, String category, String description) {}

    /**
     * The first entry is the fallback create uses for unknown ids, so custom_machine must stay
     * first to match the default branch of its switch.
     */
    private static final List<TemplateInfo> TEMPLATES = List.of(
            new TemplateInfo("custom_machine", "Complete Machine", "Custom", "Persistent machine with slots, slider, toggle, action, hold control and progress bar."),
            new TemplateInfo("reactor_console", "Reactor Console", "Custom", "Power, coolant and safety controls with synchronized scoreboard bindings."),
            new TemplateInfo("empty_custom", "Empty Custom", "Custom", "Blank persistent custom container with player inventory and no controls."),
            new TemplateInfo("chest_3", "World Chest · 3 Rows", "Storage", "Persistent world inventory with safe vanilla shift-click behavior."),
            new TemplateInfo("chest_6", "World Chest · 6 Rows", "Storage", "Large persistent world inventory using a vanilla generic-container layout."),
            new TemplateInfo("pocket_chest", "Pocket Chest", "Storage", "Persistent per-player inventory that works without a controller block."),
            new TemplateInfo("ender_chest", "Ender Chest", "Storage", "Uses the player's real vanilla Ender Chest inventory."),
            new TemplateInfo("crafting_table", "Crafting Table", "Vanilla", "Real recipe grid, result slot and safe ingredient return on close."),
            new TemplateInfo("furnace", "Furnace", "Vanilla", "Real smelting, fuel, output, progress, experience and persistence."),
            new TemplateInfo("blast_furnace", "Blast Furnace", "Vanilla", "Real blasting recipes with persistent server-owned processing."),
            new TemplateInfo("smoker", "Smoker", "Vanilla", "Real smoking recipes with persistent server-owned processing."));

    private CwsGuiTemplateLibrary() {}

    /**
     * Returns the shared List.of list, which cannot be added to or removed from.
     */
    public static List<TemplateInfo> all() {
        return TEMPLATES;
    }

    public static GuiDefinition create(String templateId) {
        // A null id is treated as custom_machine. Any other unlisted id, such as "foo", also
        // reaches the default branch and is then labelled from TEMPLATES.get(0), so create("foo")
        // yields a "Complete Machine".
        String safeId = templateId == null ? "custom_machine" : templateId;
        GuiDefinition gui = switch (safeId) {
            case "reactor_console" -> reactorConsole();
            case "empty_custom" -> emptyCustom();
            case "chest_3" -> chest(3, "world");
            case "chest_6" -> chest(6, "world");
            case "pocket_chest" -> storage("pocket_chest", 3, "player");
            case "ender_chest" -> storage("ender_chest", 3, "ender_chest");
            case "crafting_table" -> crafting();
            // The three furnace ids share one builder because the id itself becomes the type and
            // picks the texture file.
            case "furnace", "blast_furnace", "smoker" -> furnace(safeId);
            default -> completeMachine();
        };
        TemplateInfo info = TEMPLATES.stream().filter(t -> t.id().equals(safeId)).findFirst().orElse(TEMPLATES.get(0));
        gui.display_name = info.name();
        gui.description = info.description();
        return gui;
    }

    /**
     * Unlike create, this accepts "chest" (always 3 rows) rather than chest_3 or chest_6, and
     * leaves display_name and description unset. Null, "custom" and any unmatched type, including
     * "reactor_console" or "empty_custom", give the complete machine.
     */
    public static GuiDefinition forType(String type) {
        return switch (type == null ? "custom" : type) {
            case "chest" -> chest(3, "world");
            case "pocket_chest" -> storage("pocket_chest", 3, "player");
            case "ender_chest" -> storage("ender_chest", 3, "ender_chest");
            case "crafting_table" -> crafting();
            // type cannot be null here, because a null was mapped to "custom" and fell through to
            // default.
            case "furnace", "blast_furnace", "smoker" -> furnace(type);
            default -> completeMachine();
        };
    }

    /**
     * Every collection is an empty LinkedHashMap, so elements keep insertion order and later
     * builders can call put without null checks. Titles, the main inventory and the hotbar are all
     * switched on by default.
     */
    private static GuiDefinition base(String type, int width, int height, ResourceLocation background) {
        GuiDefinition gui = new GuiDefinition();
        gui.type = type;
        gui.width = width;
        gui.height = height;
        gui.background = background;
        gui.appearance = new GuiDefinition.GuiAppearanceSettings();
        gui.show_title = Boolean.TRUE;
        gui.show_inventory_title = Boolean.TRUE;
        gui.container = new GuiDefinition.ContainerSettings();
        gui.slots = new LinkedHashMap<>();
        gui.buttons = new LinkedHashMap<>();
        gui.sliders = new LinkedHashMap<>();
        gui.labels = new LinkedHashMap<>();
        gui.images = new LinkedHashMap<>();
        gui.progress_bars = new LinkedHashMap<>();
        gui.groups = new LinkedHashMap<>();
        gui.studio = new GuiDefinition.GuiStudioSettings();
        gui.player_inventory = new GuiDefinition.PlayerInventorySettings();
        gui.player_inventory.show_main = Boolean.TRUE;
        gui.player_inventory.show_hotbar = Boolean.TRUE;
        return gui;
    }

    private static GuiDefinition emptyCustom() {
        // A 246×246 panel; the hotbar sits 58 px below the main inventory, the same gap the
        // vanilla-sized layouts use (84 → 142).
        GuiDefinition gui = base("custom", 246, 246, new ResourceLocation("corewithstuff", "textures/gui/perfect_machine.png"));
        gui.container.storage = "world";
        // Templates built on top of this one overwrite storage_key, giving complete_machine and
        // reactor_console their own keys instead of custom_menu.
        gui.container.storage_key = "custom_menu";
        gui.player_inventory.main_pos = new int[]{42, 167};
        gui.player_inventory.hotbar_pos = new int[]{42, 225};
        return gui;
    }

    private static GuiDefinition completeMachine() {
        GuiDefinition gui = emptyCustom();
        gui.container.storage_key = "complete_machine";
        // Controls below join this group through the string "machine_controls", which must equal
        // the map key used here.
        GuiDefinition.GuiGroup group = new GuiDefinition.GuiGroup();
        group.name = "Machine Controls";
        group.z_index = 5;
        gui.groups.put("machine_controls", group);

        GuiDefinition.CustomSlot input = slot(24, 28, "input");
        gui.slots.put("input", input);
        GuiDefinition.CustomSlot fuel = slot(24, 62, "fuel");
        // With limit_items set, the fuel slot lists only coal and charcoal.
        fuel.limit_items = true;
        fuel.items = List.of(new ResourceLocation("minecraft", "coal"), new ResourceLocation("minecraft", "charcoal"));
        gui.slots.put("fuel", fuel);
        GuiDefinition.CustomSlot output = slot(82, 45, "output");
        gui.slots.put("output", output);

        GuiDefinition.CustomText title = new GuiDefinition.CustomText();
        title.x = 116; title.y = 26; title.width = 112; title.text = "MACHINE CONTROLLER"; title.align = "center";
        gui.labels.put("title", title);

        // This slider and the power_bar progress bar share the cws_power objective and the same
        // 0–100 range.
        GuiDefinition.CustomSlider power = slider(122, 52, 104, "Power", "cws_power", 0, 100, 1);
        power.group = "machine_controls";
        power.style = "smart_phone";
        // Delays are staggered: slider 0, bar 1, toggle 2, pulse 4 and hold 5 ticks.
        power.animation = animation("slide_right", 0, 10);
        gui.sliders.put("power", power);

        GuiDefinition.CustomButton on = toggle(122, 80, 104, "MACHINE: OFF", "MACHINE: ON", "cws_machine_on");
        on.group = "machine_controls";
        on.style = "smart_phone";
        on.animation = animation("pop", 2, 9);
        gui.buttons.put("enabled", on);

        GuiDefinition.CustomButton pulse = new GuiDefinition.CustomButton();
        pulse.x = 122; pulse.y = 106; pulse.width = 50; pulse.height = 20; pulse.label = "PULSE";
        // {player}, {x}, {y} and {z} stay as literal placeholders in the command text.
        pulse.command = "playsound minecraft:block.beacon.activate player {player} {x} {y} {z} 0.7 1.2";
        pulse.group = "machine_controls";
        pulse.style = "flat";
        pulse.animation = animation("soft", 4, 8);
        gui.buttons.put("pulse", pulse);

        GuiDefinition.CustomButton hold = new GuiDefinition.CustomButton();
        // Must be held for 30 ticks, and its single action adds 1 to cws_cycles, whereas the
        // reactor's scram button sets its objective to 1.
        hold.x = 176; hold.y = 106; hold.width = 50; hold.height = 20; hold.mode = "hold"; hold.label = "HOLD"; hold.hold_ticks = 30; hold.show_hold_progress = Boolean.TRUE;
        GuiDefinition.GuiAction holdAction = new GuiDefinition.GuiAction();
        holdAction.type = "scoreboard"; holdAction.objective = "cws_cycles"; holdAction.operation = "add"; holdAction.value = 1.0;
        hold.actions = List.of(holdAction);
        hold.group = "machine_controls";
        hold.style = "outline";
        hold.animation = animation("soft", 5, 8);
        gui.buttons.put("hold_cycle", hold);

        GuiDefinition.CustomProgressBar bar = bar(122, 136, 104, 12, "", "cws_power", 0, 100);
        bar.group = "machine_controls";
        bar.animation = animation("slide_right", 1, 10);
        gui.progress_bars.put("power_bar", bar);
        return gui;
    }

    private static GuiDefinition reactorConsole() {
        GuiDefinition gui = emptyCustom();
        gui.container.storage_key = "reactor_console";
        gui.labels.put("title", text(112, 20, 120, "REACTOR CONTROL"));
        // 0–1000 in steps of 25 gives 41 settable values; coolant uses 0–100 in steps of 1.
        gui.sliders.put("output", slider(118, 46, 112, "Output", "reactor_output", 0, 1000, 25));
        gui.sliders.put("coolant", slider(118, 76, 112, "Coolant", "reactor_coolant", 0, 100, 1));
        gui.buttons.put("scram", holdButton(118, 108, 112, "HOLD TO SCRAM", 40, "reactor_scram"));
        gui.buttons.put("online", toggle(118, 136, 112, "REACTOR: OFF", "REACTOR: ON", "reactor_online"));
        gui.progress_bars.put("heat", bar(16, 112, 84, 12, "Heat", "reactor_heat", 0, 100));
        // get returns the exact object stored by the put above, so the colour change lands on the
        // registered bar.
        gui.progress_bars.get("heat").fill_color = "#FF5533";
        gui.progress_bars.put("energy", bar(16, 136, 84, 12, "Energy", "reactor_energy", 0, 100));
        gui.progress_bars.get("energy").fill_color = "#55AAFF";
        // Three input slots 26 px apart, at x 22, 48 and 74.
        gui.slots.put("cell_1", slot(22, 34, "input"));
        gui.slots.put("cell_2", slot(48, 34, "input"));
        gui.slots.put("cell_3", slot(74, 34, "input"));
        return gui;
    }

    private static GuiDefinition chest(int rows, String storage) {
        return storage("chest", rows, storage);
    }

    private static GuiDefinition storage(String type, int rows, String storageScope) {
        // Each slot row adds 18 px: rows=3 gives height 168 with the inventory at y 85 and the
        // hotbar at 143, and rows=6 gives 222, 139 and 197.
        GuiDefinition gui = base(type, 176, 114 + rows * 18, new ResourceLocation("minecraft", "textures/gui/container/generic_54.png"));
        gui.container.rows = rows;
        gui.container.columns = 9;
        // storageScope is "world" for chests, "player" for the pocket chest and "ender_chest" for
        // the ender chest, as passed in from create and forType.
        gui.container.storage = storageScope;
        gui.container.vanilla_background = Boolean.TRUE;
        gui.player_inventory.main_pos = new int[]{8, 31 + rows * 18};
        gui.player_inventory.hotbar_pos = new int[]{8, 89 + rows * 18};
        return gui;
    }

    private static GuiDefinition crafting() {
        GuiDefinition gui = base("crafting_table", 176, 166, new ResourceLocation("minecraft", "textures/gui/container/crafting_table.png"));
        // Only a default CraftingSettings is attached, and no custom slots are placed.
        gui.crafting = new GuiDefinition.CraftingSettings();
        gui.player_inventory.main_pos = new int[]{8, 84};
        gui.player_inventory.hotbar_pos = new int[]{8, 142};
        return gui;
    }

    private static GuiDefinition furnace(String type) {
        // The type is spliced into the texture path, so "smoker" gives
        // textures/gui/container/smoker.png.
        GuiDefinition gui = base(type, 176, 166, new ResourceLocation("minecraft", "textures/gui/container/" + type + ".png"));
        gui.furnace = new GuiDefinition.FurnaceSettings();
        gui.player_inventory.main_pos = new int[]{8, 84};
        gui.player_inventory.hotbar_pos = new int[]{8, 142};
        return gui;
    }

    private static GuiDefinition.CustomSlot slot(int x, int y, String role) {
        GuiDefinition.CustomSlot slot = new GuiDefinition.CustomSlot(); slot.x = x; slot.y = y; slot.role = role; return slot;
    }

    private static GuiDefinition.CustomText text(int x, int y, int w, String value) {
        GuiDefinition.CustomText t = new GuiDefinition.CustomText(); t.x = x; t.y = y; t.width = w; t.text = value; t.align = "center"; return t;
    }

    private static GuiDefinition.CustomSlider slider(int x, int y, int w, String label, String objective, double min, double max, double step) {
        // Every slider is 20 px tall, updates on "release", uses the flat style with a soft
        // animation, and binds its objective with create_if_missing on.
        GuiDefinition.CustomSlider s = new GuiDefinition.CustomSlider(); s.x = x; s.y = y; s.width = w; s.height = 20; s.label = label; s.min = min; s.max = max; s.step = step; s.update_mode = "release"; s.binding = binding(objective); s.style = "flat"; s.animation = animation("soft", 0, 8); return s;
    }

    private static GuiDefinition.CustomButton toggle(int x, int y, int w, String off, String on, String objective) {
        GuiDefinition.CustomButton b = new GuiDefinition.CustomButton(); b.x = x; b.y = y; b.width = w; b.height = 20; b.mode = "toggle"; b.label_off = off; b.label_on = on; b.state_binding = binding(objective); b.style = "smart_phone"; b.animation = animation("pop", 0, 8); return b;
    }

    private static GuiDefinition.CustomButton holdButton(int x, int y, int w, String label, int ticks, String objective) {
        GuiDefinition.CustomButton b = new GuiDefinition.CustomButton(); b.x = x; b.y = y; b.width = w; b.height = 20; b.mode = "hold"; b.label = label; b.hold_ticks = ticks; b.show_hold_progress = Boolean.TRUE;
        // The "set" operation with 1.0 means repeated holds leave the objective at 1 instead of
        // counting up.
        GuiDefinition.GuiAction a = new GuiDefinition.GuiAction(); a.type = "scoreboard"; a.objective = objective; a.operation = "set"; a.value = 1.0;
        b.actions = List.of(a); b.style = "outline"; b.animation = animation("soft", 0, 8); return b;
    }

    private static GuiDefinition.CustomProgressBar bar(int x, int y, int w, int h, String label, String objective, double min, double max) {
        GuiDefinition.CustomProgressBar b = new GuiDefinition.CustomProgressBar(); b.x = x; b.y = y; b.width = w; b.height = h; b.label = label; b.min = min; b.max = max; b.binding = binding(objective); b.animation = animation("slide_right", 0, 8); return b;
    }

    private static GuiDefinition.GuiAnimation animation(String type, int delay, int duration) {
        // All animations share the out_cubic easing; only type, delay and duration vary.
        GuiDefinition.GuiAnimation a = new GuiDefinition.GuiAnimation(); a.type = type; a.delay_ticks = delay; a.duration_ticks = duration; a.easing = "out_cubic"; return a;
    }

    private static GuiDefinition.ValueBinding binding(String objective) {
        // Every binding built here targets a scoreboard objective and has create_if_missing set to
        // TRUE.
        GuiDefinition.ValueBinding b = new GuiDefinition.ValueBinding(); b.type = "scoreboard"; b.objective = objective; b.create_if_missing = Boolean.TRUE; return b;
    }
}
