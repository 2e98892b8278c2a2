/*
 * Edits a GuiDefinition's menu-wide settings through a scrolling form. Setting values are first
 * copied into two maps, one of strings and one of booleans. A row list, picked by the menu type,
 * decides which of those keys get widgets. Widgets are rebuilt from the maps on every toggle,
 * cycle and scroll, so commitVisible must copy typed text back into the maps before each rebuild,
 * graph hand-off or Apply. applyAndClose parses the maps back into the definition. Cancel puts
 * back the JSON snapshot taken in the constructor unless an Apply succeeded.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;
import net.jalsanex.corewithstuff.gui.data.GuiManager;

/**
 * Scrollable menu settings page. Field values are validated and copied into
 * the definition on Apply; Cancel restores the settings, lifecycle actions and
 * graphs captured when this screen was opened.
 */
public final class CwsGuiMenuSettingsScreen extends Screen {
    private final CwsGuiDesignerScreen parent;
    private final GuiDefinition definition;
    private final Runnable applied;
    /**
     * Text form of each setting by key; a point is stored as two keys, prefix_x and prefix_y, and
     * is read back the same way by pointValue.
     */
    private final Map<String, String> values = new LinkedHashMap<>();
    /**
     * On/off settings by key; a key missing from the map reads as false everywhere it is looked
     * up.
     */
    private final Map<String, Boolean> flags = new LinkedHashMap<>();
    /**
     * Edit boxes created by the latest layout pass, keyed by setting key; commitVisible reads only
     * these, so values of rows scrolled out of view stay as last committed.
     */
    private final Map<String, EditBox> visibleFields = new LinkedHashMap<>();

    /**
     * Flat list after buildRows: headings plus setting rows, with no GROUP entries left.
     */
    private List<Row> rows = List.of();
    /**
     * Pixel offset of the form content, kept between 0 and total row height minus form height by
     * the scroll handler.
     */
    private int scroll;
    /**
     * Form area bounds in screen pixels; set by m_7856_ and read by the visibility test, scrolling
     * and rendering.
     */
    private int formTop;
    private int formBottom;
    private int topBarHeight;
    /**
     * Text shown in the status bar; statusError marks it as a failed Apply message.
     */
    private String status = "";
    private boolean statusError;
    /**
     * Snapshots used by m_7379_ to undo lifecycle action and graph edits made while this screen
     * was open.
     */
    private final List<net.jalsanex.corewithstuff.gui.data.GuiDefinition.GuiAction> originalOnOpen;
    private final List<net.jalsanex.corewithstuff.gui.data.GuiDefinition.GuiAction> originalOnClose;
    private final net.jalsanex.corewithstuff.gui.data.GuiDefinition.ActionGraph originalOnOpenGraph;
    private final net.jalsanex.corewithstuff.gui.data.GuiDefinition.ActionGraph originalOnCloseGraph;
    /**
     * Whole snapshot definition; on Cancel its sub-objects are assigned back into the definition
     * as they are, without being copied again.
     */
    private final GuiDefinition originalSettings;
    /**
     * Set only after every field of an Apply has parsed; m_7379_ skips the undo when it is true.
     */
    private boolean committed;

    public CwsGuiMenuSettingsScreen(CwsGuiDesignerScreen parent, GuiDefinition definition, Runnable applied) {
        super(Component.m_237113_("CWS Menu Settings"));
        this.parent = parent;
        this.definition = definition;
        this.applied = applied;
        // The snapshot is a JSON round-trip, so later edits to the definition's settings, action
        // lists and graphs cannot reach the values Cancel restores. If the round-trip yields null,
        // the open and close actions restore to empty lists, both graphs to null, and the settings
        // are left as they are.
        GuiDefinition snapshot = GuiManager.fromJson(GuiManager.toJson(definition));
        // A snapshot with a null action list restores to an empty list rather than null.
        this.originalOnOpen = snapshot != null && snapshot.on_open != null
                ? snapshot.on_open : new ArrayList<>();
        this.originalOnClose = snapshot != null && snapshot.on_close != null
                ? snapshot.on_close : new ArrayList<>();
        this.originalOnOpenGraph = snapshot == null ? null : snapshot.on_open_graph;
        this.originalOnCloseGraph = snapshot == null ? null : snapshot.on_close_graph;
        this.originalSettings = snapshot;
        // load must run before buildRows and before any Apply, because it creates the sub-objects
        // that applyAndClose dereferences without null checks.
        load();
        buildRows();
    }

    /**
     * Copies the definition into values and flags. Absent nested settings objects are created and
     * attached to the definition here, and missing points get fixed fallback coordinates.
     */
    private void load() {
        put("display_name", definition.display_name); put("description", definition.description); put("background", definition.background == null ? "" : definition.background.toString());
        put("width", definition.width); put("height", definition.height);
        // A null Boolean counts as on for most flags here; title_shadow and inventory_title_shadow
        // count null as off.
        flag("show_title", definition.show_title == null || definition.show_title);
        flag("show_inventory_title", definition.show_inventory_title == null || definition.show_inventory_title);
        if (definition.appearance == null) definition.appearance = new GuiDefinition.GuiAppearanceSettings();
        var a = definition.appearance; put("background_u", a.background_u); put("background_v", a.background_v); put("texture_width", a.texture_width); put("texture_height", a.texture_height); put("background_tint", a.background_tint); flag("dim_world", a.dim_world == null || a.dim_world);
        // The inventory title fallback follows the menu height; with height 166 it becomes (8,
        // 72).
        point("title_pos", a.title_pos, 8, 6); point("inventory_title_pos", a.inventory_title_pos, 8, definition.height - 94);
        put("title_color", a.title_color); put("inventory_title_color", a.inventory_title_color);
        flag("title_shadow", Boolean.TRUE.equals(a.title_shadow)); flag("inventory_title_shadow", Boolean.TRUE.equals(a.inventory_title_shadow));
        flag("render_entity", definition.render_entity);
        if (definition.player_inventory == null) definition.player_inventory = new GuiDefinition.PlayerInventorySettings();
        var inv = definition.player_inventory;
        flag("inventory_main", inv.show_main == null || inv.show_main);
        flag("inventory_hotbar", inv.show_hotbar == null || inv.show_hotbar);
        point("inventory_main_pos", inv.main_pos, 8, 84); point("inventory_hotbar_pos", inv.hotbar_pos, 8, 142);

        if (definition.container == null) definition.container = new GuiDefinition.ContainerSettings();
        var c = definition.container;
                put("storage", c.normalizedStorage()); put("storage_key", c.storage_key);
        put("rows", c.rows); put("columns", c.columns); point("slot_origin", c.slot_origin, 8, 18); point("slot_spacing", c.slot_spacing, 18, 18);
        flag("require_block", c.require_block == null || c.require_block); flag("drop_on_break", c.drop_on_break == null || c.drop_on_break);
        flag("return_session_items", c.return_session_items == null || c.return_session_items); flag("vanilla_background", c.vanilla_background == null || c.vanilla_background);
        if (definition.crafting == null) definition.crafting = new GuiDefinition.CraftingSettings();
        var craft = definition.crafting; put("grid_width", craft.grid_width); put("grid_height", craft.grid_height);
        point("grid_origin", craft.grid_origin, 30, 17); point("result_pos", craft.result_pos, 124, 35);
        flag("return_crafting_items", craft.return_items_on_close == null || craft.return_items_on_close);
        if (definition.furnace == null) definition.furnace = new GuiDefinition.FurnaceSettings();
        var furnace = definition.furnace;
                put("furnace_storage", furnace.normalizedStorage()); put("furnace_storage_key", furnace.storage_key);
        point("input_pos", furnace.input_pos, 56, 17);
        point("fuel_pos", furnace.fuel_pos, 56, 53); point("output_pos", furnace.output_pos, 116, 35);
        point("flame_pos", furnace.flame_pos, 56, 36); point("arrow_pos", furnace.arrow_pos, 79, 34);
        flag("furnace_require_block", furnace.require_block == null || furnace.require_block);
        flag("furnace_drop_on_break", furnace.drop_on_break == null || furnace.drop_on_break);
        flag("process_when_closed", furnace.process_when_closed == null || furnace.process_when_closed);
        if (definition.entity_settings == null) definition.entity_settings = new GuiDefinition.EntitySettings();
        // Entity type falls back to minecraft:pig, and a size of zero or less shows as 30.
        var entity = definition.entity_settings; put("entity_type", entity.type == null ? "minecraft:pig" : entity.type);
        put("entity_size", entity.size <= 0 ? 30 : entity.size); point("entity_pos", entity.position, 88, 60);
        flag("entity_mouse_follow", entity.mouse_follow);
        if (definition.studio == null) definition.studio = new GuiDefinition.GuiStudioSettings();
        flag("studio_animations", definition.studio.animate_controls == null || definition.studio.animate_controls);
        flag("studio_smooth_hover", definition.studio.smooth_hover == null || definition.studio.smooth_hover);
        put("studio_animation_ticks", definition.studio.default_animation_ticks);
        put("studio_double_click_ms", definition.studio.double_click_window_ms);
    }

    /**
     * Picks the type-specific rows, flattens their groups and then puts the shared identity,
     * appearance, title and motion rows in front of them. Apply still writes every key whatever
     * rows are shown, so values for hidden rows go back through the same parsing they were loaded
     * from.
     */
    private void buildRows() {
        rows = switch (definition.normalizedType()) {
            // Chest-like types get storage, grid size and slot layout rows, and no entity preview
            // group.
            case "chest", "pocket_chest", "ender_chest" ->
                List.of(heading("Visual and titles"), text("background", "Background texture", "Resource location such as minecraft:textures/gui/container/generic_54.png"),
                        pair("width", "Menu width", "height", "Menu height"), bool("show_title", "Show menu title"), bool("show_inventory_title", "Show inventory title"),
                        heading("Functional storage"), cycle("storage", "Storage", List.of("world", "player", "block_entity", "session", "ender_chest")), text("storage_key", "Storage key", "Stable suffix used when several inventories share a GUI or block position"),
                        pair("rows", "Rows (1-6)", "columns", "Columns (1-9)"), pair("slot_origin_x", "Slot origin X", "slot_origin_y", "Slot origin Y"),
                        pair("slot_spacing_x", "Slot spacing X", "slot_spacing_y", "Slot spacing Y"), bool("require_block", "Close if controller block is missing or too far"),
                        bool("drop_on_break", "Drop persistent world items when the controller is broken"), bool("return_session_items", "Return temporary session items on close"), bool("vanilla_background", "Use segmented vanilla chest background"), inventoryRows());
            case "crafting_table" -> List.of(heading("Visual and titles"), text("background", "Background texture", "Usually minecraft:textures/gui/container/crafting_table.png"),
                    pair("width", "Menu width", "height", "Menu height"), bool("show_title", "Show menu title"), bool("show_inventory_title", "Show inventory title"),
                    heading("Real crafting grid"), pair("grid_width", "Grid width (1-3)", "grid_height", "Grid height (1-3)"),
                    pair("grid_origin_x", "Grid X", "grid_origin_y", "Grid Y"), pair("result_pos_x", "Result X", "result_pos_y", "Result Y"),
                    bool("return_crafting_items", "Return remaining ingredients on close"), inventoryRows(), entityRows());
            // Furnace-like types offer only world or player persistence in their cycle.
            case "furnace", "blast_furnace", "smoker" -> List.of(heading("Visual and titles"), text("background", "Background texture", "Use the matching vanilla furnace texture unless intentionally custom"),
                    pair("width", "Menu width", "height", "Menu height"), bool("show_title", "Show menu title"), bool("show_inventory_title", "Show inventory title"),
                    heading("Real cooking runtime"), cycle("furnace_storage", "Persistence", List.of("world", "player")), text("furnace_storage_key", "Storage key", "Stable suffix for this machine inventory"),
                    pair("input_pos_x", "Input X", "input_pos_y", "Input Y"), pair("fuel_pos_x", "Fuel X", "fuel_pos_y", "Fuel Y"),
                    pair("output_pos_x", "Output X", "output_pos_y", "Output Y"), pair("flame_pos_x", "Flame X", "flame_pos_y", "Flame Y"),
                    pair("arrow_pos_x", "Arrow X", "arrow_pos_y", "Arrow Y"), bool("furnace_require_block", "Close if controller block is unavailable"),
                    bool("furnace_drop_on_break", "Drop machine inventory when controller is broken"),
                    bool("process_when_closed", "Continue server-side cooking while no screen is open"), inventoryRows(), entityRows());
            default -> List.of(heading("Visual and titles"), text("background", "Background texture", "Resource location under assets/<namespace>/textures"),
                    pair("width", "Menu width", "height", "Menu height"), bool("show_title", "Show menu title"), bool("show_inventory_title", "Show inventory title"),
                    heading("Custom slot storage"), cycle("storage", "Storage", List.of("world", "player", "block_entity", "session", "ender_chest")),
                    text("storage_key", "Storage key", "Stable key for named custom slots"), bool("require_block", "Require controller block"),
                    bool("drop_on_break", "Drop persistent and orphaned items on controller break"), bool("return_session_items", "Return session items safely on close"),
                    inventoryRows(), entityRows());
        };
        // Groups must be expanded before layout, since heights, widgets and drawing treat each
        // list entry as one row.
        rows = flatten(rows);
        // These shared rows come first for every menu type.
        var withStudio = new ArrayList<Row>();
        withStudio.add(heading("Menu identity and documentation"));
        withStudio.add(text("display_name", "Display name", "Human-readable Studio/menu-list label; the resource ID remains authoritative"));
        withStudio.add(text("description", "Description", "Explain what this menu does, its bindings, and any operator expectations"));
        withStudio.add(heading("Background mapping and world presentation"));
        withStudio.add(pair("background_u", "Background U", "background_v", "Background V"));
        withStudio.add(pair("texture_width", "Texture width", "texture_height", "Texture height"));
        withStudio.add(text("background_tint", "Background tint", "#RRGGBB or #AARRGGBB; use #FFFFFFFF for unchanged"));
        withStudio.add(bool("dim_world", "Dim the world behind the menu"));
        withStudio.add(heading("Title presentation"));
        withStudio.add(pair("title_pos_x", "Title X", "title_pos_y", "Title Y"));
        withStudio.add(text("title_color", "Title color", "#RRGGBB or #AARRGGBB"));
        withStudio.add(bool("title_shadow", "Title text shadow"));
        withStudio.add(pair("inventory_title_pos_x", "Inventory title X", "inventory_title_pos_y", "Inventory title Y"));
        withStudio.add(text("inventory_title_color", "Inventory title color", "#RRGGBB or #AARRGGBB"));
        withStudio.add(bool("inventory_title_shadow", "Inventory title text shadow"));
        withStudio.add(heading("Runtime interaction and motion"));
        withStudio.add(bool("studio_animations", "Enable control entrance animations"));
        withStudio.add(bool("studio_smooth_hover", "Enable smooth hover transitions"));
        withStudio.add(pair("studio_animation_ticks", "Default animation ticks", "studio_double_click_ms", "Double-click window ms"));
        withStudio.addAll(rows);
        rows = withStudio;
    }

    /**
     * Player inventory rows, wrapped in a group that flatten turns into a heading and its
     * children.
     */
    private Row inventoryRows() {
        return group("Player inventory", List.of(bool("inventory_main", "Show main inventory"),
                pair("inventory_main_pos_x", "Main X", "inventory_main_pos_y", "Main Y"), bool("inventory_hotbar", "Show hotbar"),
                pair("inventory_hotbar_pos_x", "Hotbar X", "inventory_hotbar_pos_y", "Hotbar Y")));
    }

    /**
     * Entity preview rows for the types that show them; entity_size is a text row, so it is
     * checked as a number only on Apply.
     */
    private Row entityRows() {
        return group("Entity preview", List.of(bool("render_entity", "Render entity preview"), text("entity_type", "Entity type", "Example: minecraft:blaze"),
                text("entity_size", "Entity size", "Positive integer render scale"), pair("entity_pos_x", "Entity X", "entity_pos_y", "Entity Y"),
                bool("entity_mouse_follow", "Entity follows mouse")));
    }

    /**
     * Expands one level only: a GROUP becomes a heading with its label followed by its children,
     * and any other row is kept as it is.
     */
    private static List<Row> flatten(List<Row> source) {
        ArrayList<Row> out = new ArrayList<>();
        for (Row row : source) if (row.kind == Kind.GROUP && row.children != null) { out.add(heading(row.label)); out.addAll(row.children); } else out.add(row);
        return out;
    }

    @Override
    protected void m_7856_() {
        // The field map is emptied so the boxes from the previous pass are no longer read by
        // commitVisible.
        m_169413_(); visibleFields.clear();
        // Screens narrower than 520 pixels stack the four buttons in two rows, so they need a
        // taller top bar.
        topBarHeight = f_96543_ < 520 ? 92 : 66;
        // The form starts 4 pixels under the top bar and stops 42 pixels above the bottom edge.
        formTop = topBarHeight + 4; formBottom = f_96544_ - 42; int gap = 6;
        if (f_96543_ < 520) {
            // Two equal columns; at width 400, half is 185, so the right column starts at 203 and
            // ends 12 pixels from the edge.
            int half = Math.max(54, (f_96543_ - 30) / 2);
            Button apply = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Apply"), b -> applyAndClose()).bounds(12, 8, half, 20).build());
            apply.m_257544_(Tooltip.m_257550_(Component.m_237113_("Validate these settings and copy them into the current Studio design.")));
            Button cancel = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Cancel"), b -> m_7379_()).bounds(18 + half, 8, half, 20).build());
            cancel.m_257544_(Tooltip.m_257550_(Component.m_237113_("Discard settings and lifecycle-graph edits made since this window opened.")));
            Button onOpen = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("On Open Graph"), b -> openLifecycle(true)).bounds(12, 34, half, 20).build());
            onOpen.m_257544_(Tooltip.m_257550_(Component.m_237113_("Visual server-side workflow executed after the menu opens.")));
            Button onClose = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("On Close Graph"), b -> openLifecycle(false)).bounds(18 + half, 34, half, 20).build());
            onClose.m_257544_(Tooltip.m_257550_(Component.m_237113_("Visual server-side workflow executed when the menu closes.")));
        } else {
            // Wide layout in one row. At width 800: available is 758, Apply and Cancel get 113
            // each, and On Open gets 266. On Close then starts at 403 with width 266, and Cancel
            // starts at 675, ending at 788, 12 pixels from the edge.
            int available = f_96543_ - 24 - gap * 3;
            int applyW = Math.max(64, available * 15 / 100), cancelW = Math.max(64, available * 15 / 100);
            int graphW = Math.max(96, (available - applyW - cancelW) / 2);
            int x = 12;
            Button apply = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Apply"), b -> applyAndClose()).bounds(x, 8, applyW, 20).build()); apply.m_257544_(Tooltip.m_257550_(Component.m_237113_("Validate these settings and copy them into the current Studio design.")));
            x += applyW + gap; Button onOpen = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("On Open Graph"), b -> openLifecycle(true)).bounds(x, 8, graphW, 20).build()); onOpen.m_257544_(Tooltip.m_257550_(Component.m_237113_("Visual server-side workflow executed after the menu opens.")));
            x += graphW + gap; int closeW = Math.max(70, f_96543_ - 12 - cancelW - gap - x);
            Button onClose = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("On Close Graph"), b -> openLifecycle(false)).bounds(x, 8, closeW, 20).build()); onClose.m_257544_(Tooltip.m_257550_(Component.m_237113_("Visual server-side workflow executed when the menu closes.")));
            x += closeW + gap; Button cancel = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Cancel"), b -> m_7379_()).bounds(x, 8, Math.max(48, f_96543_ - 12 - x), 20).build()); cancel.m_257544_(Tooltip.m_257550_(Component.m_237113_("Discard settings and lifecycle-graph edits made since this window opened.")));
        }
        // Rows are stacked from the form top minus the scroll offset; every row's height is added
        // even when it gets no widgets, so later rows keep their positions.
        int y = formTop - scroll;
        for (Row row : rows) {
            int h = row.height();
            if (row.kind != Kind.HEADING && rowWidgetFullyVisible(y)) createRowWidgets(row, y);
            y += h;
        }
    }

    /** Only rows whose widgets lie completely inside the form area get widgets, so partly scrolled controls cannot be clicked. */
    private boolean rowWidgetFullyVisible(int y) {
        // A row's widget spans y+2 to y+22, and both ends must lie inside the form.
        return y + 2 >= formTop && y + 22 <= formBottom;
    }

    /**
     * Adds the widgets for one visible row and registers its edit boxes in visibleFields; HEADING
     * and GROUP rows get none.
     */
    private void createRowWidgets(Row row, int y) {
        // Narrow screens place fields at two fifths of the width, at least 96 (width 300 gives
        // 120). Wider screens use half the width, at most 230. drawRow repeats this formula for
        // the label edge, so the two must stay in step.
        int fieldX = f_96543_ < 360 ? Math.max(96, f_96543_ * 2 / 5) : Math.min(f_96543_ / 2, 230);
        int fieldW = Math.max(48, f_96543_ - fieldX - 28);
        switch (row.kind) {
            case TEXT -> {
                net.minecraft.client.gui.components.EditBox box = new net.jalsanex.corewithstuff.client.CwsStudioEditBox(f_96547_, fieldX, y + 2, fieldW, 20, Component.m_237113_(row.label));
                box.m_94199_(4096); box.m_94144_(values.getOrDefault(row.key, ""));
                box.m_257544_(Tooltip.m_257550_(Component.m_237113_(rowHelp(row, row.label))));
                visibleFields.put(row.key, m_142416_(box));
            }
            case PAIR -> {
                // Two boxes share the field width with a 6-pixel gap; a field width of 542 gives
                // two boxes of 268.
                int half = Math.max(36, (fieldW - 6) / 2);
                net.minecraft.client.gui.components.EditBox first = new net.jalsanex.corewithstuff.client.CwsStudioEditBox(f_96547_, fieldX, y + 2, half, 20, Component.m_237113_(row.label));
                first.m_94144_(values.getOrDefault(row.key, "")); first.m_94199_(128);
                first.m_257544_(Tooltip.m_257550_(Component.m_237113_(rowHelp(row, row.label))));
                visibleFields.put(row.key, m_142416_(first));
                net.minecraft.client.gui.components.EditBox second = new net.jalsanex.corewithstuff.client.CwsStudioEditBox(f_96547_, fieldX + half + 6, y + 2, half, 20, Component.m_237113_(row.secondLabel));
                second.m_94144_(values.getOrDefault(row.secondKey, "")); second.m_94199_(128);
                second.m_257544_(Tooltip.m_257550_(Component.m_237113_(rowHelp(row, row.secondLabel))));
                visibleFields.put(row.secondKey, m_142416_(second));
            }
            case BOOLEAN -> {
                Button toggle = m_142416_(CwsStudioButton.studioBuilder(Component.m_237119_(), b -> {
                    // Typed text is committed before the flag flips, because the rebuild that
                    // follows recreates every box from values.
                    commitVisible(); flags.put(row.key, !flags.getOrDefault(row.key, false)); m_7856_();
                }).bounds(fieldX, y + 2, Math.min(180, fieldW), 20).build());
                toggle.m_93666_(boolMessage(row)); toggle.m_257544_(Tooltip.m_257550_(Component.m_237113_(rowHelp(row, row.label))));
            }
            case CYCLE -> {
                Button cycle = m_142416_(CwsStudioButton.studioBuilder(Component.m_237119_(), b -> {
                    // Same commit, change and rebuild order as the toggle, for the choice list.
                    commitVisible(); cycleValue(row); m_7856_();
                }).bounds(fieldX, y + 2, Math.min(220, fieldW), 20).build());
                cycle.m_93666_(Component.m_237113_(values.getOrDefault(row.key, ""))); cycle.m_257544_(Tooltip.m_257550_(Component.m_237113_(rowHelp(row, row.label) + " Options: " + String.join(", ", row.options))));
            }
            default -> { }
        }
    }

    /**
     * Returns the row's hint when it has one; otherwise builds "Configure <label>." and uses a
     * generic phrase when the label is blank.
     */
    private static String rowHelp(Row row, String fallbackLabel) {
        if (row != null && row.hint != null && !row.hint.isBlank()) return row.hint;
        return "Configure " + (fallbackLabel == null || fallbackLabel.isBlank() ? "this menu setting" : fallbackLabel) + ".";
    }

    private Component boolMessage(Row row) {
        return Component.m_237113_(flags.getOrDefault(row.key, false) ? "ON" : "OFF");
    }

    /**
     * Steps to the next option and wraps around. A value not in the list gives index -1, which
     * lands on option 0. With five storage options, "session" (3) moves to "ender_chest" (4), and
     * that moves back to "world" (0).
     */
    private void cycleValue(Row row) {
        String current = values.getOrDefault(row.key, "");
        int index = row.options.indexOf(current);
        values.put(row.key, row.options.get((index + 1 + row.options.size()) % row.options.size()));
    }

    /**
     * Copies raw text from the current boxes into values; nothing is checked until Apply.
     */
    private void commitVisible() {
        visibleFields.forEach((key, box) -> values.put(key, box.m_94155_()));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
    // Commit first, since the rebuild below discards the current boxes.
    commitVisible();
    int total = rows.stream().mapToInt(Row::height).sum();
    int visible = Math.max(1, formBottom - formTop);
    // Each wheel notch moves 28 pixels, one short row. The new offset is given to Mth.m_14045_
    // with the bounds 0 and total minus visible; for 1200 pixels of rows in a 300-pixel form the
    // upper bound is 900.
    scroll = Mth.m_14045_(scroll - (int) Math.signum(delta) * 28, 0, Math.max(0, total - visible));
    m_7856_();
    return true;
}

    /**
     * Opens the graph editor for the open or close hook. The editor gets the current graph and the
     * plain action list, and its callback writes the edited graph straight into the definition;
     * m_7379_ undoes that on Cancel.
     */
    private void openLifecycle(boolean opening) {
        // Typed text is committed before this screen is replaced, so it is in values when the
        // graph screen takes over.
        commitVisible();
        var legacy = opening ? definition.on_open : definition.on_close;
        var source = opening ? definition.on_open_graph : definition.on_close_graph;
        f_96541_.m_91152_(new CwsGuiActionGraphScreen(this, opening ? "Menu Open" : "Menu Close", source, legacy, definition, graph -> {
            if (opening) definition.on_open_graph = graph; else definition.on_close_graph = graph;
        }));
    }

    /**
     * Parses every value into the definition in a fixed order. Any parse or range failure ends up
     * as a status message, and the screen stays open with committed still false.
     */
    private void applyAndClose() {
        commitVisible();
        try {
            // The background is parsed before anything is written; a null result is turned into an
            // error of its own.
            ResourceLocation background = ResourceLocation.m_135820_(value("background"));
            if (background == null) throw new IllegalArgumentException("Background must be a valid resource location.");
            definition.display_name = value("display_name");
            definition.description = value("description");
            definition.background = background; definition.width = integer("width", 1, 4096); definition.height = integer("height", 1, 4096);
            definition.show_title = flagValue("show_title"); definition.show_inventory_title = flagValue("show_inventory_title");
            // Appearance is the only sub-object given a fallback here; the others rely on load
            // having created them.
            var a = definition.appearance == null ? new GuiDefinition.GuiAppearanceSettings() : definition.appearance;
            a.background_u = integer("background_u", 0, 16384); a.background_v = integer("background_v", 0, 16384);
            a.texture_width = integer("texture_width", 1, 16384); a.texture_height = integer("texture_height", 1, 16384);
            a.background_tint = colorValue("background_tint"); a.dim_world = flagValue("dim_world");
            a.title_pos = pointValue("title_pos"); a.inventory_title_pos = pointValue("inventory_title_pos");
            a.title_color = colorValue("title_color"); a.inventory_title_color = colorValue("inventory_title_color");
            a.title_shadow = flagValue("title_shadow"); a.inventory_title_shadow = flagValue("inventory_title_shadow"); definition.appearance = a;
            var inv = definition.player_inventory; inv.show_main = flagValue("inventory_main"); inv.show_hotbar = flagValue("inventory_hotbar");
            inv.main_pos = pointValue("inventory_main_pos"); inv.hotbar_pos = pointValue("inventory_hotbar_pos");
            var c = definition.container;
                        c.storage = value("storage"); c.storage_key = value("storage_key"); c.rows = integer("rows", 1, 6);
            c.columns = integer("columns", 1, 9); c.slot_origin = pointValue("slot_origin"); c.slot_spacing = pointValue("slot_spacing");
            c.require_block = flagValue("require_block"); c.drop_on_break = flagValue("drop_on_break"); c.return_session_items = flagValue("return_session_items"); c.vanilla_background = flagValue("vanilla_background");
            var craft = definition.crafting; craft.grid_width = integer("grid_width", 1, 3); craft.grid_height = integer("grid_height", 1, 3);
            craft.grid_origin = pointValue("grid_origin"); craft.result_pos = pointValue("result_pos"); craft.return_items_on_close = flagValue("return_crafting_items");
            var furnace = definition.furnace;
                        furnace.storage = value("furnace_storage"); furnace.storage_key = value("furnace_storage_key"); furnace.input_pos = pointValue("input_pos"); furnace.fuel_pos = pointValue("fuel_pos");
            furnace.output_pos = pointValue("output_pos"); furnace.flame_pos = pointValue("flame_pos"); furnace.arrow_pos = pointValue("arrow_pos");
            furnace.require_block = flagValue("furnace_require_block"); furnace.drop_on_break = flagValue("furnace_drop_on_break"); furnace.process_when_closed = flagValue("process_when_closed");
            definition.render_entity = flagValue("render_entity"); var entity = definition.entity_settings; entity.type = value("entity_type"); entity.size = integer("entity_size", 1, 1000);
            entity.position = pointValue("entity_pos"); entity.mouse_follow = flagValue("entity_mouse_follow");
            var studio = definition.studio;
            studio.animate_controls = flagValue("studio_animations");
            studio.smooth_hover = flagValue("studio_smooth_hover");
            studio.default_animation_ticks = integer("studio_animation_ticks", 1, 1200);
            studio.double_click_window_ms = integer("studio_double_click_ms", 100, 2000);
            // committed is set before the callback runs and control returns to the parent, so
            // nothing rolls back this Apply.
            committed = true; if (applied != null) applied.run(); f_96541_.m_91152_(parent);
        } catch (RuntimeException error) { status = error.getMessage() == null ? "Invalid menu settings." : error.getMessage(); statusError = true; }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order: backgrounds and panel, then the title, then the clipped rows, then the
        // status bar, and last the parent call, which draws the widgets on top of the labels.
        m_280273_(graphics);
        CwsStudioTheme.screen(graphics, f_96543_, f_96544_);
        CwsStudioTheme.topBar(graphics, f_96543_, topBarHeight);
        CwsStudioTheme.panel(graphics, 10, formTop - 4, f_96543_ - 20, formBottom - formTop + 8);
        int titleY = CwsStudioTheme.toolbarTitleY(topBarHeight);
        CwsStudioTheme.drawMarquee(graphics, f_96547_, "MENU SETTINGS  /  " + definition.normalizedType().toUpperCase(Locale.ROOT),
                14, f_96543_ - 14, titleY, CwsStudioTheme.TEXT, false, true);
        // Stored for drawRow, which has no mouse parameter, to mark the row under the cursor.
        this.mouseYForMarquee = mouseY;
        // Row drawing is bracketed by m_280588_ and m_280618_ over the form area; the closing call
        // sits in finally so it runs even if a row throws.
        graphics.m_280588_(10, formTop, f_96543_ - 10, formBottom);
        try {
            int y = formTop - scroll;
            for (Row row : rows) {
                // Labels of partly visible rows are still drawn, while their widgets appear only
                // when fully inside the form.
                if (y + row.height() >= formTop && y <= formBottom) drawRow(graphics, row, y);
                y += row.height();
            }
        } finally { graphics.m_280618_(); }
        CwsStudioTheme.statusBar(graphics, f_96547_, status.isBlank() ? "Menu behavior and persistence remain server-authoritative." : status,
                statusError, f_96543_, f_96544_, "Apply commits · Cancel discards");
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws a heading bar or a row's label and hint to the left of the field column; widgets are
     * drawn separately.
     */
    private void drawRow(GuiGraphics graphics, Row row, int y) {
        if (row.kind == Kind.HEADING) { CwsStudioTheme.sectionHeader(graphics, f_96547_, row.label, 16, y + 3, f_96543_ - 32); return; }
        int fieldX = f_96543_ < 360 ? Math.max(96, f_96543_ * 2 / 5) : Math.min(f_96543_ / 2, 230);
        int labelRight = Math.max(30, fieldX - 8);
        // The row is highlighted while the mouse y lies in [y, y + height).
        boolean hot = y <= mouseYForMarquee && mouseYForMarquee < y + row.height();
        CwsStudioTheme.drawMarquee(graphics, f_96547_, row.label, 24, labelRight, y + 8, CwsStudioTheme.TEXT, hot, false);
        if (row.hint != null && !row.hint.isBlank()) CwsStudioTheme.drawMarquee(graphics, f_96547_, row.hint, 24, labelRight, y + 19, CwsStudioTheme.TEXT_MUTED, hot, false);
    }

    private int mouseYForMarquee;

    /**
     * Missing keys read as an empty string, and whitespace around any value is trimmed before
     * parsing.
     */
    private String value(String key) { return values.getOrDefault(key, "").trim(); }
    private boolean flagValue(String key) { return flags.getOrDefault(key, false); }
    /**
     * A number that will not parse becomes an IllegalArgumentException naming the key;
     * applyAndClose shows that text in the status bar.
     */
    private int integer(String key, int min, int max) {
        // The parsed number is passed with the bounds min and max to Mth.m_14045_.
        try { return Mth.m_14045_(Integer.parseInt(value(key)), min, max); }
        catch (RuntimeException error) { throw new IllegalArgumentException("Invalid number for " + key + "."); }
    }

    /**
     * Both coordinates of a point use the bounds -4096 and 4096.
     */
    private int[] pointValue(String prefix) {
        return new int[]{integer(prefix + "_x", -4096, 4096), integer(prefix + "_y", -4096, 4096)};
    }

    /**
     * Accepts only # followed by 6 or 8 hex digits, after trimming: "#FF8800" and "#80FF8800"
     * pass, while "FF8800" and "#F80" fail.
     */
    private String colorValue(String key) {
        String color = value(key);
        if (!color.matches("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?"))
            throw new IllegalArgumentException(key + " must be #RRGGBB or #AARRGGBB.");
        return color;
    }

    /**
     * A null value is stored as an empty string, so later lookups never see null.
     */
    private void put(String key, Object value) { values.put(key, value == null ? "" : String.valueOf(value)); }
    private void flag(String key, boolean value) { flags.put(key, value); }
    /**
     * A null point, or one with fewer than two entries, uses both fallbacks; extra entries are
     * ignored.
     */
    private void point(String prefix, int[] point, int fallbackX, int fallbackY) {
        int x = point != null && point.length >= 2 ? point[0] : fallbackX;
        int y = point != null && point.length >= 2 ? point[1] : fallbackY;
        put(prefix + "_x", x); put(prefix + "_y", y);
    }

    /**
     * Only text rows carry a hint, only cycle rows carry options and only groups carry children;
     * the other slots are empty strings, empty lists or null.
     */
    private static Row heading(String label) { return new Row(Kind.HEADING, "", label, "", "", "", List.of(), null); }
    private static Row text(String key, String label, String hint) { return new Row(Kind.TEXT, key, label, "", "", hint, List.of(), null); }
    private static Row pair(String key, String label, String secondKey, String secondLabel) { return new Row(Kind.PAIR, key, label, secondKey, secondLabel, "", List.of(), null); }
    private static Row bool(String key, String label) { return new Row(Kind.BOOLEAN, key, label, "", "", "", List.of(), null); }
    private static Row cycle(String key, String label, List<String> options) { return new Row(Kind.CYCLE, key, label, "", "", "", options, null); }
    private static Row group(String label, List<Row> children) { return new Row(Kind.GROUP, "", label, "", "", "", List.of(), children); }

    @Override
    public void m_7379_() {
        // Graph screens write straight into the definition, and an Apply refused by an invalid
        // field leaves the fields before it written, which is why this undo step is needed.
        if (!committed) {
            // The action lists and graphs are copied again so the definition never shares objects
            // with the stored snapshots.
            definition.on_open = deepCopyActions(originalOnOpen);
            definition.on_close = deepCopyActions(originalOnClose);
            definition.on_open_graph = deepCopyGraph(originalOnOpenGraph);
            definition.on_close_graph = deepCopyGraph(originalOnCloseGraph);
            if (originalSettings != null) {
                var original = originalSettings;
                definition.display_name = original.display_name; definition.description = original.description;
                definition.background = original.background; definition.width = original.width; definition.height = original.height;
                definition.show_title = original.show_title; definition.show_inventory_title = original.show_inventory_title;
                definition.appearance = original.appearance; definition.player_inventory = original.player_inventory;
                definition.container = original.container; definition.crafting = original.crafting; definition.furnace = original.furnace;
                definition.render_entity = original.render_entity; definition.entity_settings = original.entity_settings; definition.studio = original.studio;
            }
        }
        f_96541_.m_91152_(parent);
    }

    /**
     * Deep-copies an action list by placing it in the on_open slot of a fresh GuiDefinition and
     * sending that through JSON. A null source or a round trip that fails yields an empty list.
     */
    private static List<net.jalsanex.corewithstuff.gui.data.GuiDefinition.GuiAction> deepCopyActions(
            List<net.jalsanex.corewithstuff.gui.data.GuiDefinition.GuiAction> source) {
        GuiDefinition holder = new GuiDefinition(); holder.on_open = source == null ? new ArrayList<>() : source;
        GuiDefinition copy = GuiManager.fromJson(GuiManager.toJson(holder));
        return copy != null && copy.on_open != null ? copy.on_open : new ArrayList<>();
    }

    /**
     * Deep-copies a graph the same way through the on_open_graph slot; a null source, or a round
     * trip that fails, yields null.
     */
    private static net.jalsanex.corewithstuff.gui.data.GuiDefinition.ActionGraph deepCopyGraph(
            net.jalsanex.corewithstuff.gui.data.GuiDefinition.ActionGraph source) {
        if (source == null) return null;
        GuiDefinition holder = new GuiDefinition(); holder.on_open_graph = source;
        GuiDefinition copy = GuiManager.fromJson(GuiManager.toJson(holder));
        return copy == null ? null : copy.on_open_graph;
    }

    /**
     * GROUP exists only until flatten expands it; HEADING rows get no widgets.
     */
    private enum Kind { HEADING, TEXT, PAIR, BOOLEAN, CYCLE, GROUP }
    private record Row(Kind kind, String key, String label, String secondKey, String secondLabel, String hint, List<String> options, List<Row> children) {
        /**
         * Headings and rows without a hint take 28 pixels, and rows with a hint take 38 to fit the
         * second line of text.
         */
        int height() { return kind == Kind.HEADING ? 28 : (hint == null || hint.isBlank()) ? 28 : 38; }
    }
}
