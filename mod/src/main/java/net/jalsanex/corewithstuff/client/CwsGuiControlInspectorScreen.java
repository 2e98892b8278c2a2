/*
 * Edits one GUI control (slot, button, slider, label, image or progress bar) of a GuiDefinition
 * through a scrollable form, with changes previewed live on the shared definition. The constructor
 * saves the whole definition as JSON, load() copies the control's fields into the string map
 * values and the boolean map flags, and buildRows() lists the form rows in display order. m_7856_
 * builds widgets for the rows that fit on screen, and each edit, toggle or cycle writes into the
 * two maps before liveApplyValues() parses them all back into the control, undoing a failed
 * attempt from JSON. Apply and Advanced JSON set committed and run the callback; m_7379_ puts back
 * the saved copy of the control unless committed is set.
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
import net.jalsanex.corewithstuff.gui.data.GuiLayoutResolver;
import net.jalsanex.corewithstuff.gui.data.GuiManager;

/**
 * The screen holds no copy of the control. Every read and write goes through control(), so it
 * always reaches the object currently stored in the definition.
 */
public final class CwsGuiControlInspectorScreen extends Screen {
    /**
     * HEADING rows only draw a section title and get no widget. PAIR rows put two edit boxes side
     * by side, and ACTION rows get a button that opens the node-graph editor.
     */
    private enum Kind { HEADING, TEXT, PAIR, BOOLEAN, CYCLE, ACTION }
    /**
     * key (and secondKey for PAIR) indexes values or flags. options is used only by CYCLE rows,
     * and hint is drawn as a muted second line under the label.
     */
    private record Row(Kind kind,String key,String label,String secondKey,String secondLabel,List<String> options,String hint){
        /**
         * A row with a non-blank hint is 10 px taller so the hint fits at y+19. Headings are
         * always 28 px whatever their hint, and the builder methods pass "" as the hint to every
         * row except TEXT rows.
         */
        int height(){ return kind==Kind.HEADING?28:(hint==null||hint.isBlank()?28:38); }
    }
    /**
     * The parent is both the screen returned to on close and the target of openJson() after
     * Advanced JSON.
     */
    private final CwsGuiDesignerScreen parent;
    private final GuiDefinition definition;
    /**
     * Lower-cased kind selects the definition map ("slot", "button", "slider", "label", "image",
     * "bar"). Any other value, including the "" that stands for null, makes control() return null.
     */
    private final String kind;
    private final String id;
    /**
     * Runs only after applyValues succeeds, just before switching back to the parent; it may be
     * null.
     */
    private final Runnable applied;
    /**
     * Every text and cycle setting is held as a string keyed by its row key. value() trims it when
     * read, and numbers are only parsed when applying.
     */
    private final Map<String,String> values=new LinkedHashMap<>();
    /**
     * On/off settings keyed by row key. A key that was never loaded reads as false through
     * flag(key).
     */
    private final Map<String,Boolean> flags=new LinkedHashMap<>();
    /**
     * Edit boxes currently on screen, keyed by row key. The map is cleared on every rebuild, so it
     * only ever holds rows fully inside the form band.
     */
    private final Map<String,EditBox> visibleFields=new LinkedHashMap<>();
    /**
     * Filled once by the constructor. The list order decides both the vertical layout in m_7856_
     * and the drawing order in m_88315_.
     */
    private final List<Row> rows=new ArrayList<>();
    /**
     * scroll is the pixel offset subtracted from every row's y. formTop and formBottom bound the
     * band where rows may appear, and topBarHeight sizes the header drawn by render.
     */
    private int scroll; private int formTop; private int formBottom; private int topBarHeight;
    /**
     * Message shown in the status bar. statusError selects error styling; when the message is
     * blank, render shows a fixed usage hint instead.
     */
    private String status=""; private boolean statusError;
    /**
     * Captured in the constructor before any live edit, so Cancel can restore the control exactly
     * as it was when the inspector opened, nested action graphs included.
     */
    private final String originalDefinitionJson;
    /**
     * Set only after applyValues succeeds in applyAndClose or advancedJson. m_7379_ checks it to
     * decide whether to undo the live preview.
     */
    private boolean committed;
    /**
     * The order matters: the JSON snapshot is taken before load() and any live edit, load() fills
     * the maps, and buildRows() adds the rows that read them.
     */
    public CwsGuiControlInspectorScreen(CwsGuiDesignerScreen parent,GuiDefinition definition,String kind,String id,Runnable applied){
        super(Component.m_237113_("CWS Control Inspector")); this.parent=parent; this.definition=definition; this.kind=kind==null?"":kind.toLowerCase(Locale.ROOT); this.id=id; this.applied=applied; originalDefinitionJson=GuiManager.toJson(definition); load(); buildRows();
    }
    /**
     * The control is looked up again on every call, because restoreControlFromJson replaces the
     * map entry with a freshly deserialized object; a cached reference would then point at a
     * detached copy. Returns null for an unknown kind or a missing id.
     */
    private Object control(){ return switch(kind){ case "slot"->definition.slots.get(id); case "button"->definition.buttons.get(id); case "slider"->definition.sliders.get(id); case "label"->definition.labels.get(id); case "image"->definition.images.get(id); case "bar"->definition.progress_bars.get(id); default->null; }; }

    /**
     * Copies the current control into values and flags using the same keys the rows and
     * applyValues use. Only the branch matching the control's runtime type runs; layout, animation
     * and appearance are loaded for every kind afterwards.
     */
    private void load(){
        Object target=control();
        if(target instanceof GuiDefinition.CustomSlot slot){
            // Allowed items are joined with ", " so that parseResources can later split on commas
            // and trim each part, giving back the same list.
            put("role",slot.role); put("max_stack",slot.max_stack_size); flag("limit_items",slot.limit_items); put("items",slot.items==null?"":String.join(", ",slot.items.stream().map(ResourceLocation::toString).toList()));
        } else if(target instanceof GuiDefinition.CustomButton button){
            // A null Boolean in the data can mean on or off depending on the field: show_text,
            // enabled, silent, show_hold_progress and double_click_consumes_single load as ON when
            // null, while danger, persist_state and the other checks load ON only when explicitly
            // true. boolean_value keeps its three states as "unset"/"true"/"false" through tri().
            put("mode",button.normalizedMode()); put("style",button.style); put("label",button.label); put("label_off",button.label_off); put("label_on",button.label_on); flag("show_text",button.show_text==null||button.show_text); put("tooltip",button.tooltip); flag("enabled",button.enabled==null||button.enabled); flag("danger",Boolean.TRUE.equals(button.danger)); put("cooldown",button.cooldown_ticks); flag("persist_state",Boolean.TRUE.equals(button.persist_state)); flag("initial_state",Boolean.TRUE.equals(button.initial_state)); put("command",button.command); put("run_as",button.run_as); flag("bypass_permissions",Boolean.TRUE.equals(button.bypass_permissions)); flag("require_operator",Boolean.TRUE.equals(button.require_operator)); flag("silent",button.silent==null||button.silent); put("property",button.property); put("operation",button.operation); put("value",button.value); put("string_value",button.string_value); put("boolean_value",tri(button.boolean_value)); put("hold_ticks",button.hold_ticks); put("repeat_ticks",button.repeat_interval_ticks); flag("show_hold_progress",button.show_hold_progress==null||button.show_hold_progress); flag("cancel_if_mouse_leaves",Boolean.TRUE.equals(button.cancel_if_mouse_leaves)); flag("double_click_consumes_single",button.double_click_consumes_single==null||button.double_click_consumes_single); loadBinding("state",button.state_binding); loadCondition("visible",button.visible_when); loadCondition("enabled_when",button.enabled_when);
        } else if(target instanceof GuiDefinition.CustomSlider slider){
            // A null initial_value is shown as a blank field; applyValues turns a blank back into
            // null instead of parsing it.
            put("label",slider.label); put("tooltip",slider.tooltip); put("min",slider.min); put("max",slider.max); put("step",slider.step); flag("show_value",slider.show_value==null||slider.show_value); put("value_format",slider.value_format); put("update_mode",slider.update_mode); flag("persist_value",Boolean.TRUE.equals(slider.persist_value)); put("initial_value",slider.initial_value==null?"":slider.initial_value); put("orientation",slider.orientation); put("style",slider.style); loadBinding("binding",slider.binding); loadCondition("visible",slider.visible_when); loadCondition("enabled_when",slider.enabled_when);
        } else if(target instanceof GuiDefinition.CustomText label){
            put("text",label.text); put("color",label.color); flag("shadow",label.shadow==null||label.shadow); put("align",label.align); put("value_format",label.value_format); put("min",label.min); put("max",label.max); put("step",label.step); loadBinding("binding",label.binding); loadCondition("visible",label.visible_when);
        } else if(target instanceof GuiDefinition.CustomImage image){
            // A missing texture is shown as a blank field, but applyValues has no blank case for
            // it and passes the text straight to ResourceLocation.m_135820_.
            put("texture",image.texture==null?"":image.texture.toString()); put("u",image.u); put("v",image.v); put("texture_width",image.texture_width); put("texture_height",image.texture_height); put("rotation_degrees",image.rotation_degrees); flag("flip_x",Boolean.TRUE.equals(image.flip_x)); flag("flip_y",Boolean.TRUE.equals(image.flip_y)); loadCondition("visible",image.visible_when);
        } else if(target instanceof GuiDefinition.CustomProgressBar bar){
            put("label",bar.label); put("tooltip",bar.tooltip); put("min",bar.min); put("max",bar.max); put("step",bar.step); flag("show_value",Boolean.TRUE.equals(bar.show_value)); put("value_format",bar.value_format); put("orientation",bar.orientation); put("direction",bar.direction); put("background_color",bar.background_color); put("fill_color",bar.fill_color); put("border_color",bar.border_color); loadBinding("binding",bar.binding); loadCondition("visible",bar.visible_when);
        }
        // Layout keys are loaded for every kind. loadAnimation and loadAppearance return early for
        // slots themselves.
        loadLayout(target);
        loadAnimation(target);
        loadAppearance(target);
    }
    /**
     * Rows are added in display order, and each row key must match a key written by load() and
     * read by applyValues; a mismatched key shows an empty field and applies "" or false.
     */
    private void buildRows(){
        rows.clear();
        heading("Layout, hierarchy and editor safety");
        cycle("layout_anchor","Anchor",List.of("top_left","top_center","top_right","center_left","center","center_right","bottom_left","bottom_center","bottom_right"));
        text("layout_group","Group ID","Optional group created in Studio's Group Manager");
        text("layout_z","Z index","Higher values render and receive clicks above lower values");
        bool("layout_locked","Lock in editor"); bool("layout_hidden","Hide in editor only");
        // Slots get no animation or appearance rows, matching the early returns for slots in the
        // load and apply methods for those two groups.
        if(!kind.equals("slot")){
            heading("Entrance animation");
            cycle("animation_type","Animation",List.of("none","soft","pop","slide_up","slide_down","slide_left","slide_right"));
            pair("animation_delay","Delay ticks","animation_duration","Duration ticks");
            pair("animation_distance","Slide distance","animation_scale","Starting scale");
            cycle("animation_easing","Easing",List.of("linear","out_quad","out_cubic","out_back"));

            heading("Stateful texture skin");
            text("appearance_normal_texture","Normal texture","Resource location used for the normal state. Blank keeps color/style rendering.");
            text("appearance_hover_texture","Hover texture","Optional hovered state; falls back to normal texture.");
            text("appearance_pressed_texture","Pressed texture","Optional mouse-down/held state; falls back to normal texture.");
            text("appearance_disabled_texture","Disabled texture","Optional disabled state; falls back to normal texture.");
            text("appearance_active_texture","Toggle ON texture","Optional selected/toggle-on normal state; falls back to the regular normal texture.");
            text("appearance_active_hover_texture","Toggle ON hover texture","Optional selected/toggle-on hover state; falls back to Toggle ON texture.");
            text("appearance_active_pressed_texture","Toggle ON pressed texture","Optional selected/toggle-on pressed state; falls back to Toggle ON texture.");
            text("appearance_accent_texture","Accent / fill texture","Optional progress fill, slider knob, toggle indicator, or decorative overlay.");
            cycle("appearance_texture_mode","Texture scaling",List.of("stretch","tile","nine_slice","native"));
            // Texture U/V and the region and full sizes below are parsed by applyAppearance with
            // different lower bounds: full texture sizes must be at least 1, while regions may be
            // 0.
            pair("appearance_texture_u","Texture U","appearance_texture_v","Texture V");
            pair("appearance_region_width","Source region width","appearance_region_height","Source region height");
            pair("appearance_texture_width","Full texture width","appearance_texture_height","Full texture height");
            pair("appearance_slice_left","Nine-slice left","appearance_slice_top","Nine-slice top");
            pair("appearance_slice_right","Nine-slice right","appearance_slice_bottom","Nine-slice bottom");
            // Unlike the per-state tints below it, this tint goes through color(), so a blank
            // value fails validation.
            text("appearance_texture_tint","Normal texture tint","#RRGGBB or #AARRGGBB. White preserves original pixels.");
            text("appearance_hover_texture_tint","Hover texture tint","Blank inherits normal texture tint.");
            text("appearance_pressed_texture_tint","Pressed texture tint","Blank inherits normal texture tint.");
            text("appearance_disabled_texture_tint","Disabled texture tint","Blank inherits normal texture tint.");
            text("appearance_active_texture_tint","Toggle ON texture tint","Blank inherits the state/normal texture tint.");
            text("appearance_texture_rotation","Texture rotation","Finite degrees around the control center.");
            bool("appearance_texture_flip_x","Flip texture horizontally");
            bool("appearance_texture_flip_y","Flip texture vertically");

            heading("Icon and content layout");
            text("appearance_icon_texture","Icon texture","Optional image layered above the control skin and below text.");
            pair("appearance_icon_u","Icon U","appearance_icon_v","Icon V");
            // An icon width or height of 0 passes validation, since applyAppearance clamps both to
            // the range 0 to 4096.
            pair("appearance_icon_width","Icon width","appearance_icon_height","Icon height; 0 disables the icon.");
            pair("appearance_icon_texture_width","Icon texture width","appearance_icon_texture_height","Icon texture height");
            cycle("appearance_icon_position","Icon position",List.of("left","right","top","bottom","center"));
            pair("appearance_icon_offset_x","Icon offset X","appearance_icon_offset_y","Icon offset Y");
            text("appearance_icon_tint","Icon tint","#RRGGBB or #AARRGGBB");
            pair("appearance_padding_left","Padding left","appearance_padding_top","Padding top");
            pair("appearance_padding_right","Padding right","appearance_padding_bottom","Padding bottom");
            cycle("appearance_text_align","Text alignment",List.of("left","center","right"));
            cycle("appearance_text_vertical","Text vertical alignment",List.of("top","middle","bottom"));
            pair("appearance_text_offset_x","Text offset X","appearance_text_offset_y","Text offset Y");

            heading("Per-control color overrides");
            text("appearance_background","Background / track color","Blank inherits the selected style; #RRGGBB or #AARRGGBB");
            text("appearance_hover","Hover color","Blank inherits the selected style");
            text("appearance_pressed","Pressed color","Buttons use this while held/clicked");
            text("appearance_disabled","Disabled color","Used when server conditions disable the control");
            text("appearance_border","Border color","Blank inherits the selected style");
            text("appearance_accent","Accent / fill / image tint","Toggle, knob, progress fill, image tint, and hold progress");
            text("appearance_text","Text color","Blank inherits the normal control/text color");
            text("appearance_hover_text","Hover text color","Blank inherits the normal text color");
            text("appearance_disabled_text","Disabled text color","Blank inherits the normal disabled color");
            text("appearance_active_text","Toggle ON text color","Optional text color while a toggle button is active");
            cycle("appearance_text_shadow","Text shadow",List.of("inherit","true","false"));
            // applyAppearance clamps opacity to 0–1 and hover scale to 0.25–4 instead of rejecting
            // values outside those ranges.
            pair("appearance_opacity","Opacity 0-1","appearance_hover_scale","Hover scale");
            text("appearance_pressed_scale","Pressed scale","Example: 0.98; applies to button press animations");
        }
        // Adds the kind-specific rows after the shared layout, animation and appearance groups.
        switch(kind){
            case "slot" -> {
                // Maximum stack size is clamped to 1–64 when applied, so typing 100 stores 64.
                heading("Slot behavior"); cycle("role","Role",List.of("normal","input","fuel","output","result")); text("max_stack","Maximum stack size","1 to 64"); bool("limit_items","Limit accepted items"); text("items","Allowed item IDs","Comma-separated resource locations. Empty + limit enabled means the slot accepts nothing.");
            }
            case "button" -> {
                heading("Button identity and state"); cycle("mode","Mode",List.of("action","toggle","hold")); cycle("style","Style",List.of("vanilla","flat","outline","glass","neon","old_phone","smart_phone")); bool("show_text","Render button text"); text("label","Action / hold label","Visible label for action and hold modes. Blank remains blank."); text("label_off","Toggle OFF label","Shown when bound state is false or zero. Blank remains blank."); text("label_on","Toggle ON label","Shown when bound state is true or non-zero. Blank remains blank."); text("tooltip","Tooltip","Displayed when hovered"); bool("enabled","Enabled by default"); bool("danger","Danger/destructive visual accent");
                text("cooldown","Cooldown ticks","Server-enforced after successful activation");
                bool("persist_state","Persist toggle state between opens"); bool("initial_state","Initial toggle state when reset");
                // The shorthand numeric "value" always goes through decimal(), so it must parse as
                // a finite number even when the chosen operation does not use it.
                heading("Simple shorthand action"); text("command","Command","Without leading slash. Placeholders: {player}, {uuid}, {x}, {y}, {z}, {dimension}"); cycle("run_as","Command identity",List.of("player","server","console")); bool("bypass_permissions","Bypass command permissions"); bool("require_operator","Require operator clicker"); bool("silent","Silent command execution"); text("property","Palladium property","Used by shorthand property action"); cycle("operation","Operation",List.of("set","add","subtract","multiply","divide","min","max","toggle")); text("value","Numeric value","Used for numeric property operations"); text("string_value","String value","Only operation set"); cycle("boolean_value","Boolean value",List.of("unset","true","false"));
                heading("Toggle binding"); bindingRows("state","State");
                heading("Hold timing"); text("hold_ticks","Required hold ticks","20 ticks = one second"); text("repeat_ticks","Repeat interval ticks","0 disables while-held repetition"); bool("show_hold_progress","Show hold progress"); bool("cancel_if_mouse_leaves","Cancel when pointer leaves button");
                // Each action row maps to one button phase through getGraph/setGraph; the key
                // "actions" falls into those switches' default branch and edits the base action
                // graph.
                heading("Visual action graphs"); action("actions","Completion / click actions"); action("on_press","On press actions"); action("while_held","While held actions"); action("on_release","On release actions"); action("on_enable","Toggle enabled actions"); action("on_disable","Toggle disabled actions"); action("on_right_click","Right-click actions"); action("on_double_click","Double-click actions"); bool("double_click_consumes_single","Double-click replaces single click");
                conditionRows("visible","Visibility condition"); conditionRows("enabled_when","Enabled condition");
            }
            case "slider" -> {
                heading("Slider"); text("label","Label","Text displayed on the slider"); text("tooltip","Tooltip","Shown when hovered"); pair("min","Minimum","max","Maximum"); text("step","Step","Positive increment; scoreboards are rounded to integers"); bool("show_value","Show current value"); text("value_format","Value format","Java format such as %.1f; blank uses automatic formatting"); cycle("update_mode","Update mode",List.of("release","live")); cycle("orientation","Orientation",List.of("horizontal","vertical")); bool("persist_value","Persist slider value between opens"); text("initial_value","Initial value","Blank uses Minimum; used whenever persistence is off"); cycle("style","Style",List.of("vanilla","flat","outline","glass","neon","old_phone","smart_phone")); bindingRows("binding","Value"); conditionRows("visible","Visibility condition"); conditionRows("enabled_when","Enabled condition");
            }
            case "label" -> {
                heading("Text"); text("text","Text","Use %s when a binding is configured"); text("color","Color","#RRGGBB or #AARRGGBB"); bool("shadow","Text shadow"); cycle("align","Alignment",List.of("left","center","right")); text("value_format","Binding value format","Example: %.0f MW"); pair("min","Binding min","max","Binding max"); text("step","Binding step","Synchronization precision"); bindingRows("binding","Optional value"); conditionRows("visible","Visibility condition");
            }
            case "image" -> {
                heading("Image and UV"); text("texture","Texture resource","Example: corewithstuff:textures/gui/icon.png"); pair("u","U","v","V"); pair("texture_width","Texture width","texture_height","Texture height"); text("rotation_degrees","Rotation degrees","Any finite angle; rotation is around image center"); bool("flip_x","Flip horizontally"); bool("flip_y","Flip vertically"); conditionRows("visible","Visibility condition");
            }
            case "bar" -> {
                heading("Progress bar"); text("label","Label","Optional text"); text("tooltip","Tooltip","Shown when hovered"); pair("min","Minimum","max","Maximum"); text("step","Sync step","Positive precision increment"); bool("show_value","Show current value"); text("value_format","Value format","Example: %.0f%%"); cycle("orientation","Orientation",List.of("horizontal","vertical")); cycle("direction","Direction",List.of("forward","reverse")); text("background_color","Background color","#RRGGBB or #AARRGGBB"); text("fill_color","Fill color","#RRGGBB or #AARRGGBB"); text("border_color","Border color","#RRGGBB or #AARRGGBB"); bindingRows("binding","Value"); conditionRows("visible","Visibility condition");
            }
            // An unknown kind still gets the layout, animation and appearance rows above it,
            // followed by this single heading.
            default -> heading("Unknown control");
        }
    }
    /**
     * Adds the rows for the three keys p_type, p_key and p_create, which loadBinding and binding()
     * read and write under the same prefix.
     */
    private void bindingRows(String p,String label){
        cycle(p+"_type",label+" binding type",List.of("none","scoreboard","palladium_property")); text(p+"_key",label+" key","Scoreboard objective (max 16 chars) or exact Palladium property key"); bool(p+"_create","Create scoreboard objective if missing");
    }
    /**
     * Reuses the binding keys under the condition prefix and adds operator, value, boolean, string
     * and invert. No _create row is added, yet binding() still reads the p_create flag that
     * loadBinding set.
     */
    private void conditionRows(String p,String label){
        heading(label); cycle(p+"_type","Binding type",List.of("none","scoreboard","palladium_property")); text(p+"_key","Binding key","Objective or property key"); cycle(p+"_operator","Operator",List.of("truthy","falsy","==","!=",">",">=","<","<=")); text(p+"_value","Comparison value","Numeric comparison value"); cycle(p+"_boolean","Boolean comparison",List.of("unset","true","false")); text(p+"_string","String comparison","Optional exact string value"); bool(p+"_invert","Invert result");
    }
    /**
     * The row builders below differ only in the Kind they use and in which Row fields they fill.
     */
    private void action(String key,String label){ rows.add(new Row(Kind.ACTION,key,label,"","",List.of(),"")); }
    private void heading(String label){ rows.add(new Row(Kind.HEADING,"",label,"","",List.of(),"")); }
    private void text(String key,String label,String hint){ rows.add(new Row(Kind.TEXT,key,label,"","",List.of(),hint)); }
    private void pair(String k1,String l1,String k2,String l2){ rows.add(new Row(Kind.PAIR,k1,l1,k2,l2,List.of(),"")); }
    private void bool(String key,String label){ rows.add(new Row(Kind.BOOLEAN,key,label,"","",List.of(),"")); }
    private void cycle(String key,String label,List<String> options){ rows.add(new Row(Kind.CYCLE,key,label,"","",options,"")); }
    /**
     * Rebuilds every widget from scratch. Besides the normal screen setup, it runs after each
     * toggle, cycle and scroll, because widget positions and button captions come from scroll,
     * values and flags at build time.
     */
    @Override protected void m_7856_(){
        m_7522_(null);
        m_7897_(false);
        m_169413_();
        // Boxes from the previous build are discarded, so their keys must go too; otherwise
        // commitVisible would copy text from widgets no longer on screen.
        visibleFields.clear();
        topBarHeight = 66;
        formTop = topBarHeight + 4;
        // Leaves 42 px at the bottom for the status bar, and keeps the form at least 30 px tall.
        // Example: with f_96544_ 240, formTop is 70 and formBottom is 198.
        formBottom = Math.max(formTop + 30, f_96544_ - 42);
        // Below 420 px the three buttons share the width. Example with f_96543_ 400: available is
        // 376, first is 112, second is 150, and third is 400-8-278 = 114, so Cancel ends exactly 8
        // px from the right edge.
        if (f_96543_ < 420) {
            int gap = 4;
            int available = f_96543_ - 16 - gap * 2;
            int first = Math.max(46, available * 3 / 10);
            int second = Math.max(70, available * 4 / 10);
            int third = Math.max(46, f_96543_ - 8 - (8 + first + gap + second + gap));
            // Apply runs applyAndClose, which keeps the screen open with an error status if
            // validation fails.
            Button applyButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Apply"),
                    b -> applyAndClose()).tone(CwsStudioButton.Tone.SUCCESS).bounds(8, 7, first, 20).build());
            applyButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Validate these guided values and apply them to the selected control.")));

            Button jsonButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Advanced JSON"),
                    b -> advancedJson()).bounds(8 + first + gap, 7, second, 20).build());
            jsonButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Apply guided values, return to Studio, then open the canonical JSON editor for uncommon nested data.")));

            // Cancel goes through m_7379_, the same path as closing the screen any other way, so
            // both restore the original control when nothing was committed.
            Button cancelButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Cancel"),
                    b -> m_7379_()).tone(CwsStudioButton.Tone.DANGER).bounds(8 + first + gap + second + gap, 7, third, 20).build());
            cancelButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Restore the complete original control, including nested action graphs, and close this inspector.")));
        } else {
            Button applyButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Apply"),
                    b -> applyAndClose()).tone(CwsStudioButton.Tone.SUCCESS).bounds(12, 8, 70, 20).build());
            applyButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Validate these guided values and apply them to the selected control.")));

            Button jsonButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Advanced JSON"),
                    b -> advancedJson()).bounds(88, 8, 104, 20).build());
            jsonButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Apply guided values, return to Studio, then open the canonical JSON editor for uncommon nested data.")));

            Button cancelButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Cancel"),
                    b -> m_7379_()).tone(CwsStudioButton.Tone.DANGER).bounds(f_96543_ - 82, 8, 70, 20).build());
            cancelButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Restore the complete original control, including nested action graphs, and close this inspector.")));
        }

        // Rows are laid out from formTop shifted up by scroll. Headings never get a widget.
        int y = formTop - scroll;
        for (Row row : rows) {
            // y grows for every row, including skipped ones, so positions here match the drawing
            // loop in m_88315_.
            if (row.kind != Kind.HEADING && rowWidgetFullyVisible(y)) createRow(row, y);
            y += row.height();
        }
    }

    /**
     * The 20 px widget sits from y+2 to y+22, and only rows whose widget fits entirely in the band
     * get one. Example with formTop 70 and formBottom 198: a row at y 68 qualifies, one at y 177
     * does not.
     */
    private boolean rowWidgetFullyVisible(int y) {
        return y + 2 >= formTop && y + 22 <= formBottom;
    }
    /**
     * Builds the input widget for one row. Each widget writes back into values or flags and calls
     * liveApplyValues, so the preview follows every change.
     */
    private void createRow(Row row,int y){
        // The field column starts at max(112, 2/5 of f_96543_) on narrow screens and at min(270,
        // half of f_96543_) on wide ones, and spans the rest minus 24 px. Example: at 400 px,
        // fieldX is 160 and fieldW is 216.
        int fieldX=f_96543_<420?Math.max(112,f_96543_*2/5):Math.min(270,f_96543_/2); int fieldW=Math.max(80,f_96543_-fieldX-24);
        String help=rowHelp(row);
        switch(row.kind){
            case TEXT -> visibleFields.put(row.key,m_142416_(edit(fieldX,y+2,fieldW,row.label,values.getOrDefault(row.key,""),help)));
            // Both halves are max(36, (fieldW-6)/2) wide with a 6 px gap. At fieldW 216 each half
            // is 105 px and the second box starts at fieldX+111.
            case PAIR -> { int half=Math.max(36,(fieldW-6)/2); visibleFields.put(row.key,m_142416_(edit(fieldX,y+2,half,row.label,values.getOrDefault(row.key,""),row.label+". "+help))); visibleFields.put(row.secondKey,m_142416_(edit(fieldX+half+6,y+2,half,row.secondLabel,values.getOrDefault(row.secondKey,""),row.secondLabel+". "+help))); }
            // commitVisible runs first, so text typed in other boxes is saved before m_7856_
            // discards them. The flag is then flipped, previewed, and the screen rebuilt so the
            // caption changes between ON and OFF.
            case BOOLEAN -> { Button widget=m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(flags.getOrDefault(row.key,false)?"ON":"OFF"),b->{commitVisible();flags.put(row.key,!flags.getOrDefault(row.key,false));liveApplyValues();m_7856_();}).bounds(fieldX,y+2,Math.min(160,fieldW),20).build()); widget.m_257544_(Tooltip.m_257550_(Component.m_237113_(help))); }
            // Advances to the next option with wrap-around; a stored value missing from the list
            // moves to the first option. The rebuild afterwards updates the caption.
            case CYCLE -> { Button widget=m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(values.getOrDefault(row.key,"")),b->{commitVisible();values.put(row.key,next(row.options,values.getOrDefault(row.key,"")));liveApplyValues();m_7856_();}).bounds(fieldX,y+2,Math.min(220,fieldW),20).build()); widget.m_257544_(Tooltip.m_257550_(Component.m_237113_(help+" Options: "+String.join(", ",row.options)+"."))); }
            // Only button kinds add ACTION rows, which openActions relies on when it casts the
            // control.
            case ACTION -> { Button widget=m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Open Visual Graph"),b->openActions(row.key,row.label)).bounds(fieldX,y+2,Math.min(180,fieldW),20).build()); widget.m_257544_(Tooltip.m_257550_(Component.m_237113_("Open the node graph for "+row.label.toLowerCase(Locale.ROOT)+". Right-click to add cards, then connect output pins to input pins."))); }
        }
    }

    /**
     * Creates one text field. The length limit is raised to 16384 characters so long commands and
     * texts fit.
     */
    private EditBox edit(int x, int y, int w, String hint, String value, String help){
        CwsStudioEditBox box=new CwsStudioEditBox(f_96547_,x,y,Math.max(40,w),20,Component.m_237113_(hint));
        box.m_257771_(Component.m_237113_(hint));
        box.m_257544_(Tooltip.m_257550_(Component.m_237113_(help==null||help.isBlank()?hint:help)));
        box.m_94199_(16384);
        box.m_94144_(value==null?"":value);
        // Installed after the initial text is set, so the initial value is not sent through it.
        // Each later edit stores the text under the box's row key and previews it.
        box.m_94151_(text->{values.put(findVisibleKey(box),text);liveApplyValues();});
        return box;
    }

    /**
     * Finds a box's key by identity (==), since the responder only holds the box. A box that is
     * not registered yields "", a key no row reads.
     */
    private String findVisibleKey(EditBox box){
        for(Map.Entry<String,EditBox> entry:visibleFields.entrySet()) if(entry.getValue()==box) return entry.getKey();
        return "";
    }

    /**
     * Saves the definition as JSON before applying, because applyValues writes fields one by one
     * and can throw halfway through. On failure the pre-attempt control is put back and the
     * exception message becomes the status. Example: typing "-" into Minimum restores the control
     * and shows "Invalid number for min.".
     */
    private void liveApplyValues(){
        commitVisible();
        String before=GuiManager.toJson(definition);
        try{applyValues();status="Live preview synchronized.";statusError=false;}
        catch(RuntimeException error){restoreControlFromJson(before);status=error.getMessage()==null?"Waiting for a valid value.":error.getMessage();statusError=true;}
    }

    /**
     * A row's own hint wins. A few command rows without a hint get fixed explanations, and any
     * other row falls back to a text chosen by its kind.
     */
    private String rowHelp(Row row){
        if(row.hint!=null&&!row.hint.isBlank()) return row.label+": "+row.hint;
        if("bypass_permissions".equals(row.key)) return "Grant permission level 4 only while this configured command executes, while retaining the clicking player as @s and preserving position, rotation, and dimension.";
        if("require_operator".equals(row.key)) return "Allow this command action only when the clicking player has operator permission level 2 or higher.";
        if("silent".equals(row.key)) return "Suppress command feedback and command output. Visual-graph success and failure routing still receives the result.";
        if("run_as".equals(row.key)) return "Player uses normal clicker permissions; server retains player context with level 4 for legacy compatibility; console uses the actual server console.";
        return switch(row.kind){
            case PAIR -> "Edit both related numeric or coordinate values. Invalid values are rejected when Apply is pressed.";
            case BOOLEAN -> row.label+". Click to toggle this option.";
            case CYCLE -> row.label+". Click to cycle through supported values.";
            case ACTION -> "Visual server-side workflow for this event phase.";
            default -> row.label;
        };
    }

    /**
     * Copies every on-screen box into values, so any code that reads values or rebuilds the
     * widgets sees the latest typed text.
     */
    private void commitVisible(){ visibleFields.forEach((key,box)->values.put(key,box.m_94155_())); }
    /**
     * A positive delta lowers scroll by 30 px (toward the top) and a negative one raises it. The
     * result is clamped between 0 and total row height minus band height. Example: rows totalling
     * 1500 px in a 128 px band allow 0–1372. Widgets are then rebuilt at the new offset.
     */
    @Override public boolean m_6050_(double mouseX,double mouseY,double delta){ commitVisible(); int total=rows.stream().mapToInt(Row::height).sum(); int visible=formBottom-formTop; scroll=Mth.m_14045_(scroll-(int)Math.signum(delta)*30,0,Math.max(0,total-visible)); m_7856_(); return true; }

    /**
     * Opens the graph editor with this screen as its parent. The editor's callback stores the
     * edited graph on the button object captured here and updates the status.
     */
    private void openActions(String phase,String label){
        commitVisible();
        GuiDefinition.CustomButton button=(GuiDefinition.CustomButton)control();
        f_96541_.m_91152_(new CwsGuiActionGraphScreen(this,label,getGraph(button,phase),getActions(button,phase),definition,graph->{setGraph(button,phase,graph);status="Visual graph synchronized.";statusError=false;}));
    }
    /**
     * Maps a phase key to the button's matching action list; "actions" and any unlisted phase fall
     * to the base list.
     */
    private static List<GuiDefinition.GuiAction> getActions(GuiDefinition.CustomButton b,String phase){ return switch(phase){case "on_press"->b.on_press;case "while_held"->b.while_held;case "on_release"->b.on_release;case "on_enable"->b.on_enable;case "on_disable"->b.on_disable;case "on_right_click"->b.on_right_click;case "on_double_click"->b.on_double_click;default->b.actions;}; }
    /**
     * Same phase mapping as getActions, but it returns the graph field instead of the list.
     */
    private static GuiDefinition.ActionGraph getGraph(GuiDefinition.CustomButton b,String phase){ return switch(phase){case "on_press"->b.on_press_graph;case "while_held"->b.while_held_graph;case "on_release"->b.on_release_graph;case "on_enable"->b.on_enable_graph;case "on_disable"->b.on_disable_graph;case "on_right_click"->b.on_right_click_graph;case "on_double_click"->b.on_double_click_graph;default->b.action_graph;}; }
    /**
     * Writes the graph back to the field that getGraph reads for the same phase, keeping the two
     * switches in step.
     */
    private static void setGraph(GuiDefinition.CustomButton b,String phase,GuiDefinition.ActionGraph graph){ switch(phase){case "on_press"->b.on_press_graph=graph;case "while_held"->b.while_held_graph=graph;case "on_release"->b.on_release_graph=graph;case "on_enable"->b.on_enable_graph=graph;case "on_disable"->b.on_disable_graph=graph;case "on_right_click"->b.on_right_click_graph=graph;case "on_double_click"->b.on_double_click_graph=graph;default->b.action_graph=graph;} }
    /**
     * Commits the form the same way as Apply, then returns to the parent and opens its JSON
     * editor. On a validation error the inspector stays open and shows the message.
     */
    private void advancedJson(){
        commitVisible();
        try{applyValues();committed=true;if(applied!=null)applied.run();f_96541_.m_91152_(parent);parent.openJson();}
        catch(RuntimeException error){status=error.getMessage()==null?"Invalid control value.":error.getMessage();statusError=true;}
    }
    /**
     * On success the live changes become permanent: committed stops m_7379_ from restoring the
     * snapshot, because the parent screen is set directly.
     */
    private void applyAndClose(){
        commitVisible();
        try{applyValues();committed=true;if(applied!=null)applied.run();f_96541_.m_91152_(parent);}
        catch(RuntimeException error){status=error.getMessage()==null?"Invalid control value.":error.getMessage();statusError=true;}
    }
    /**
     * Parses every key back into the control and throws IllegalArgumentException at the first
     * invalid value, with writes before that point already done. Integers out of range are
     * clamped, not rejected; a step is stored as its absolute value, so -0.5 becomes 0.5, and 0 is
     * rejected.
     */
    private void applyValues(){
        Object target=control();
        // A slot's items list is replaced even when limit_items is off; a blank field stores an
        // empty list.
        if(target instanceof GuiDefinition.CustomSlot slot){ slot.role=value("role"); slot.max_stack_size=integer("max_stack",1,64); slot.limit_items=flag("limit_items"); slot.items=parseResources(value("items")); }
        else if(target instanceof GuiDefinition.CustomButton button){ button.mode=value("mode"); button.style=value("style"); button.label=value("label"); button.label_off=value("label_off"); button.label_on=value("label_on"); button.show_text=flag("show_text"); button.tooltip=value("tooltip"); button.enabled=flag("enabled"); button.danger=flag("danger"); button.cooldown_ticks=integer("cooldown",0,72000); button.command=value("command"); button.run_as=value("run_as"); button.bypass_permissions=flag("bypass_permissions"); button.require_operator=flag("require_operator"); button.silent=flag("silent"); button.property=value("property"); button.operation=value("operation"); button.value=decimal("value"); button.string_value=nullIfBlank(value("string_value")); button.boolean_value=parseTri(value("boolean_value")); button.hold_ticks=integer("hold_ticks",0,72000); button.repeat_interval_ticks=integer("repeat_ticks",0,72000); button.show_hold_progress=flag("show_hold_progress"); button.cancel_if_mouse_leaves=flag("cancel_if_mouse_leaves"); button.double_click_consumes_single=flag("double_click_consumes_single"); button.persist_state=flag("persist_state"); button.initial_state=flag("initial_state"); button.state_binding=binding("state"); button.visible_when=condition("visible"); button.enabled_when=condition("enabled_when"); }
        else if(target instanceof GuiDefinition.CustomSlider slider){ slider.label=value("label"); slider.tooltip=value("tooltip"); slider.min=decimal("min"); slider.max=decimal("max"); slider.step=positive("step"); slider.show_value=flag("show_value"); slider.value_format=value("value_format"); slider.update_mode=value("update_mode"); slider.orientation=value("orientation"); slider.style=value("style"); String initialValue=value("initial_value").trim(); slider.persist_value=flag("persist_value"); slider.initial_value=initialValue.isEmpty()?null:finiteDecimal(initialValue,"Initial value"); slider.binding=binding("binding"); slider.visible_when=condition("visible"); slider.enabled_when=condition("enabled_when"); }
        else if(target instanceof GuiDefinition.CustomText label){ label.text=value("text"); label.color=value("color"); label.shadow=flag("shadow"); label.align=value("align"); label.value_format=value("value_format"); label.min=decimal("min"); label.max=decimal("max"); label.step=positive("step"); label.binding=binding("binding"); label.visible_when=condition("visible"); }
        else if(target instanceof GuiDefinition.CustomImage image){ ResourceLocation texture=ResourceLocation.m_135820_(value("texture")); if(texture==null)throw new IllegalArgumentException("Invalid texture resource location."); image.texture=texture; image.u=integer("u",0,16384); image.v=integer("v",0,16384); image.texture_width=integer("texture_width",1,16384); image.texture_height=integer("texture_height",1,16384); image.rotation_degrees=decimal("rotation_degrees"); image.flip_x=flag("flip_x"); image.flip_y=flag("flip_y"); image.visible_when=condition("visible"); }
        else if(target instanceof GuiDefinition.CustomProgressBar bar){ bar.label=value("label"); bar.tooltip=value("tooltip"); bar.min=decimal("min"); bar.max=decimal("max"); bar.step=positive("step"); bar.show_value=flag("show_value"); bar.value_format=value("value_format"); bar.orientation=value("orientation"); bar.direction=value("direction"); bar.background_color=color("background_color"); bar.fill_color=color("fill_color"); bar.border_color=color("border_color"); bar.binding=requiredBinding("binding"); bar.visible_when=condition("visible"); }
        // The shared groups run last and can still throw after all kind-specific fields have been
        // written.
        applyLayout(target);
        applyAnimation(target);
        applyAppearance(target);
    }

    /**
     * Layout values come from GuiLayoutResolver, which takes the definition as well for the z
     * index and the two editor-only flags.
     */
    private void loadLayout(Object control){
        put("layout_anchor",GuiLayoutResolver.anchor(control));
        put("layout_group",GuiLayoutResolver.groupId(control));
        put("layout_z",GuiLayoutResolver.zIndex(definition,control));
        flag("layout_locked",GuiLayoutResolver.editorLocked(definition,control));
        flag("layout_hidden",GuiLayoutResolver.editorHidden(definition,control));
    }

    /**
     * The z index is clamped to ±1,000,000, and text such as "abc" fails as an invalid integer.
     */
    private void applyLayout(Object control){
        GuiLayoutResolver.setAnchor(control,value("layout_anchor"));
        GuiLayoutResolver.setGroup(control,value("layout_group"));
        GuiLayoutResolver.setZIndex(control,integer("layout_z",-1_000_000,1_000_000));
        GuiLayoutResolver.setEditorLocked(control,flag("layout_locked"));
        GuiLayoutResolver.setEditorHidden(control,flag("layout_hidden"));
    }

    /**
     * A control without an animation shows the defaults of a new GuiAnimation, so every animation
     * field holds a value that parses.
     */
    private void loadAnimation(Object control){
        if(control instanceof GuiDefinition.CustomSlot) return;
        GuiDefinition.GuiAnimation a=GuiLayoutResolver.animation(control);
        if(a==null) a=new GuiDefinition.GuiAnimation();
        put("animation_type",a.type); put("animation_delay",a.delay_ticks); put("animation_duration",a.duration_ticks); put("animation_distance",a.distance); put("animation_scale",a.scale_from); put("animation_easing",a.easing);
    }

    /**
     * Changes the existing animation in place when there is one, otherwise a new one. Delay is
     * clamped to 0–72000, duration to 1–1200 and distance to 0–4096.
     */
    private void applyAnimation(Object control){
        if(control instanceof GuiDefinition.CustomSlot) return;
        GuiDefinition.GuiAnimation a=GuiLayoutResolver.animation(control);
        if(a==null) a=new GuiDefinition.GuiAnimation();
        a.type=value("animation_type"); a.delay_ticks=integer("animation_delay",0,72000); a.duration_ticks=integer("animation_duration",1,1200); a.distance=integer("animation_distance",0,4096);
        // The starting scale is clamped after parsing: 10 becomes 8.0 and 0 becomes 0.01.
        a.scale_from=Math.max(0.01,Math.min(8.0,decimal("animation_scale"))); a.easing=value("animation_easing");
        // Assigning back is needed when a new animation object was created above. Slots never
        // reach this point because of the early return.
        if(control instanceof GuiDefinition.CustomButton b){b.animation=a;}
        else if(control instanceof GuiDefinition.CustomSlider s){s.animation=a;}
        else if(control instanceof GuiDefinition.CustomText l){l.animation=a;}
        else if(control instanceof GuiDefinition.CustomImage i){i.animation=a;}
        else if(control instanceof GuiDefinition.CustomProgressBar p){p.animation=a;}
    }

    /**
     * A control without an appearance shows the defaults of a new ControlAppearance, so numeric
     * fields start with values that parse.
     */
    private void loadAppearance(Object control){
        if(control instanceof GuiDefinition.CustomSlot) return;
        GuiDefinition.ControlAppearance a=GuiLayoutResolver.appearance(control);
        if(a==null) a=new GuiDefinition.ControlAppearance();
        // Texture locations are shown as text, with null as blank; optionalResource maps a blank
        // back to null when applying.
        put("appearance_normal_texture",resource(a.normal_texture));
        put("appearance_hover_texture",resource(a.hover_texture));
        put("appearance_pressed_texture",resource(a.pressed_texture));
        put("appearance_disabled_texture",resource(a.disabled_texture));
        put("appearance_active_texture",resource(a.active_texture));
        put("appearance_active_hover_texture",resource(a.active_hover_texture));
        put("appearance_active_pressed_texture",resource(a.active_pressed_texture));
        put("appearance_accent_texture",resource(a.accent_texture));
        put("appearance_texture_mode",a.texture_mode);
        put("appearance_texture_u",a.texture_u);
        put("appearance_texture_v",a.texture_v);
        put("appearance_region_width",a.texture_region_width);
        put("appearance_region_height",a.texture_region_height);
        put("appearance_texture_width",a.texture_width);
        put("appearance_texture_height",a.texture_height);
        put("appearance_slice_left",a.nine_slice_left);
        put("appearance_slice_top",a.nine_slice_top);
        put("appearance_slice_right",a.nine_slice_right);
        put("appearance_slice_bottom",a.nine_slice_bottom);
        put("appearance_texture_tint",a.texture_tint);
        put("appearance_hover_texture_tint",a.hover_texture_tint);
        put("appearance_pressed_texture_tint",a.pressed_texture_tint);
        put("appearance_disabled_texture_tint",a.disabled_texture_tint);
        put("appearance_active_texture_tint",a.active_texture_tint);
        put("appearance_texture_rotation",a.texture_rotation_degrees);
        flag("appearance_texture_flip_x",Boolean.TRUE.equals(a.texture_flip_x));
        flag("appearance_texture_flip_y",Boolean.TRUE.equals(a.texture_flip_y));
        put("appearance_icon_texture",resource(a.icon_texture));
        put("appearance_icon_u",a.icon_u);
        put("appearance_icon_v",a.icon_v);
        put("appearance_icon_width",a.icon_width);
        put("appearance_icon_height",a.icon_height);
        put("appearance_icon_texture_width",a.icon_texture_width);
        put("appearance_icon_texture_height",a.icon_texture_height);
        put("appearance_icon_position",a.icon_position);
        put("appearance_icon_offset_x",a.icon_offset_x);
        put("appearance_icon_offset_y",a.icon_offset_y);
        put("appearance_icon_tint",a.icon_tint);
        put("appearance_padding_left",a.padding_left);
        put("appearance_padding_top",a.padding_top);
        put("appearance_padding_right",a.padding_right);
        put("appearance_padding_bottom",a.padding_bottom);
        put("appearance_text_align",a.text_align);
        put("appearance_text_vertical",a.text_vertical_align);
        put("appearance_text_offset_x",a.text_offset_x);
        put("appearance_text_offset_y",a.text_offset_y);
        put("appearance_background",a.background_color);
        put("appearance_hover",a.hover_color);
        put("appearance_pressed",a.pressed_color);
        put("appearance_disabled",a.disabled_color);
        put("appearance_border",a.border_color);
        put("appearance_accent",a.accent_color);
        put("appearance_text",a.text_color);
        put("appearance_hover_text",a.hover_text_color);
        put("appearance_disabled_text",a.disabled_text_color);
        put("appearance_active_text",a.active_text_color);
        // The three-state shadow setting becomes "inherit", "true" or "false" to match the cycle
        // options; parseTri turns "inherit" back into null.
        put("appearance_text_shadow",a.text_shadow==null?"inherit":a.text_shadow?"true":"false");
        put("appearance_opacity",a.opacity); put("appearance_hover_scale",a.hover_scale); put("appearance_pressed_scale",a.pressed_scale);
    }

    /**
     * Always builds a fresh ControlAppearance instead of editing the existing one, so any
     * appearance field not set below returns to the ControlAppearance default when applied.
     */
    private void applyAppearance(Object control){
        if(control instanceof GuiDefinition.CustomSlot) return;
        GuiDefinition.ControlAppearance a=new GuiDefinition.ControlAppearance();
        a.normal_texture=optionalResource("appearance_normal_texture");
        a.hover_texture=optionalResource("appearance_hover_texture");
        a.pressed_texture=optionalResource("appearance_pressed_texture");
        a.disabled_texture=optionalResource("appearance_disabled_texture");
        a.active_texture=optionalResource("appearance_active_texture");
        a.active_hover_texture=optionalResource("appearance_active_hover_texture");
        a.active_pressed_texture=optionalResource("appearance_active_pressed_texture");
        a.accent_texture=optionalResource("appearance_accent_texture");
        a.texture_mode=value("appearance_texture_mode");
        a.texture_u=integer("appearance_texture_u",0,16384);
        a.texture_v=integer("appearance_texture_v",0,16384);
        a.texture_region_width=integer("appearance_region_width",0,16384);
        a.texture_region_height=integer("appearance_region_height",0,16384);
        // Full texture sizes must be at least 1, while the region sizes above may be 0.
        a.texture_width=integer("appearance_texture_width",1,16384);
        a.texture_height=integer("appearance_texture_height",1,16384);
        a.nine_slice_left=integer("appearance_slice_left",0,4096);
        a.nine_slice_top=integer("appearance_slice_top",0,4096);
        a.nine_slice_right=integer("appearance_slice_right",0,4096);
        a.nine_slice_bottom=integer("appearance_slice_bottom",0,4096);
        // The normal tint uses the required color() check, so leaving it blank fails; the state
        // tints below accept blank as "inherit".
        a.texture_tint=color("appearance_texture_tint");
        a.hover_texture_tint=optionalColor("appearance_hover_texture_tint");
        a.pressed_texture_tint=optionalColor("appearance_pressed_texture_tint");
        a.disabled_texture_tint=optionalColor("appearance_disabled_texture_tint");
        a.active_texture_tint=optionalColor("appearance_active_texture_tint");
        a.texture_rotation_degrees=decimal("appearance_texture_rotation");
        a.texture_flip_x=flag("appearance_texture_flip_x");
        a.texture_flip_y=flag("appearance_texture_flip_y");
        a.icon_texture=optionalResource("appearance_icon_texture");
        a.icon_u=integer("appearance_icon_u",0,16384);
        a.icon_v=integer("appearance_icon_v",0,16384);
        a.icon_width=integer("appearance_icon_width",0,4096);
        a.icon_height=integer("appearance_icon_height",0,4096);
        a.icon_texture_width=integer("appearance_icon_texture_width",1,16384);
        a.icon_texture_height=integer("appearance_icon_texture_height",1,16384);
        a.icon_position=value("appearance_icon_position");
        a.icon_offset_x=integer("appearance_icon_offset_x",-4096,4096);
        a.icon_offset_y=integer("appearance_icon_offset_y",-4096,4096);
        // The icon tint is also required, so an empty icon tint blocks every apply until a colour
        // such as #FFFFFF is entered.
        a.icon_tint=color("appearance_icon_tint");
        a.padding_left=integer("appearance_padding_left",0,4096);
        a.padding_top=integer("appearance_padding_top",0,4096);
        a.padding_right=integer("appearance_padding_right",0,4096);
        a.padding_bottom=integer("appearance_padding_bottom",0,4096);
        a.text_align=value("appearance_text_align");
        a.text_vertical_align=value("appearance_text_vertical");
        a.text_offset_x=integer("appearance_text_offset_x",-4096,4096);
        a.text_offset_y=integer("appearance_text_offset_y",-4096,4096);
        a.background_color=optionalColor("appearance_background");
        a.hover_color=optionalColor("appearance_hover");
        a.pressed_color=optionalColor("appearance_pressed");
        a.disabled_color=optionalColor("appearance_disabled");
        a.border_color=optionalColor("appearance_border");
        a.accent_color=optionalColor("appearance_accent");
        a.text_color=optionalColor("appearance_text");
        a.hover_text_color=optionalColor("appearance_hover_text");
        a.disabled_text_color=optionalColor("appearance_disabled_text");
        a.active_text_color=optionalColor("appearance_active_text");
        a.text_shadow=parseTri(value("appearance_text_shadow"));
        // Opacity is clamped to 0–1 and both scales to 0.25–4. Example: an opacity of 1.5 is
        // stored as 1.0.
        a.opacity=Math.max(0.0,Math.min(1.0,decimal("appearance_opacity")));
        a.hover_scale=Math.max(0.25,Math.min(4.0,decimal("appearance_hover_scale")));
        a.pressed_scale=Math.max(0.25,Math.min(4.0,decimal("appearance_pressed_scale")));
        // Assigns the new appearance to the field of the control's runtime type.
        if(control instanceof GuiDefinition.CustomButton b){b.appearance=a;}
        else if(control instanceof GuiDefinition.CustomSlider s){s.appearance=a;}
        else if(control instanceof GuiDefinition.CustomText l){l.appearance=a;}
        else if(control instanceof GuiDefinition.CustomImage i){i.appearance=a;}
        else if(control instanceof GuiDefinition.CustomProgressBar p){p.appearance=a;}
    }
    /**
     * The key field shows the property for types starting with "palladium", otherwise the
     * objective. "Create if missing" loads as ON when there is no binding or the field is null.
     */
    private void loadBinding(String p,GuiDefinition.ValueBinding b){ put(p+"_type",b==null?"none":b.normalizedType()); put(p+"_key",b==null?"":b.normalizedType().startsWith("palladium")?b.property:b.objective); flag(p+"_create",b==null||b.create_if_missing==null||b.create_if_missing); }
    /**
     * Progress bars use this, so choosing "none" as their binding type fails the apply instead of
     * removing the binding.
     */
    private GuiDefinition.ValueBinding requiredBinding(String p){ GuiDefinition.ValueBinding b=binding(p); if(b==null)throw new IllegalArgumentException("A binding is required for "+p+"."); return b; }
    /**
     * A type of "none" or blank returns null, which clears the binding when it is assigned.
     * Otherwise a new ValueBinding is filled in, with the key stored as property for palladium
     * types and as objective for others.
     */
    private GuiDefinition.ValueBinding binding(String p){ String type=value(p+"_type"); if(type.equals("none")||type.isBlank())return null; GuiDefinition.ValueBinding b=new GuiDefinition.ValueBinding(); b.type=type; b.create_if_missing=flag(p+"_create"); if(type.startsWith("palladium"))b.property=value(p+"_key"); else b.objective=value(p+"_key"); return b; }
    /**
     * A missing condition loads as operator truthy, value 0.0, boolean unset and empty string, so
     * switching its binding type on produces fields that parse.
     */
    private void loadCondition(String p,GuiDefinition.GuiCondition c){ loadBinding(p,c==null?null:c.binding); put(p+"_operator",c==null?"truthy":c.operator); put(p+"_value",c==null?0.0:c.value); put(p+"_boolean",c==null?"unset":tri(c.boolean_value)); put(p+"_string",c==null?"":c.string_value); flag(p+"_invert",c!=null&&Boolean.TRUE.equals(c.invert)); }
    /**
     * A condition exists only when its binding type is not "none". Its comparison value must
     * always parse as a finite number, even with the truthy or falsy operators.
     */
    private GuiDefinition.GuiCondition condition(String p){ GuiDefinition.ValueBinding b=binding(p); if(b==null)return null; GuiDefinition.GuiCondition c=new GuiDefinition.GuiCondition(); c.binding=b; c.operator=value(p+"_operator"); c.value=decimal(p+"_value"); c.boolean_value=parseTri(value(p+"_boolean")); c.string_value=nullIfBlank(value(p+"_string")); c.invert=flag(p+"_invert"); return c; }

    /**
     * Drawing order: backgrounds and top bar, the form panel, the title, clipped rows, the status
     * bar, and finally the parent's drawing of the registered widgets on top.
     */
    @Override public void m_88315_(GuiGraphics graphics,int mouseX,int mouseY,float partialTick){
        m_280273_(graphics);
        CwsStudioTheme.screen(graphics,f_96543_,f_96544_);
        CwsStudioTheme.topBar(graphics,f_96543_,topBarHeight);
        CwsStudioTheme.panel(graphics,10,formTop-4,f_96543_-20,formBottom-formTop+8);
        int titleY = CwsStudioTheme.toolbarTitleY(topBarHeight);
        CwsStudioTheme.drawMarquee(graphics,f_96547_,"CONTROL INSPECTOR  /  "+kind.toUpperCase(Locale.ROOT)+"  /  "+id,8,f_96543_-8,titleY,CwsStudioTheme.TEXT_MUTED,false,true);
        // m_280618_ sits in the finally block so it always pairs with this m_280588_ call, even if
        // drawing a row throws.
        graphics.m_280588_(10,formTop,f_96543_-10,formBottom);
        try {
            int y = formTop - scroll;
            for (Row row : rows) {
                // Labels are drawn for any row that overlaps the band, even partly, while widgets
                // need the whole 20 px inside it, so a half-visible row shows only its label.
                if (y + row.height() >= formTop && y <= formBottom) {
                    drawRow(graphics, row, y, mouseX, mouseY);
                }
                y += row.height();
            }
        } finally {
            graphics.m_280618_();
        }

        CwsStudioTheme.statusBar(graphics, f_96547_,
                status.isBlank()
                        ? "Changes preview live. Apply commits; Cancel restores the original control."
                        : status,
                statusError,
                f_96543_,
                f_96544_,
                "Scroll for more properties");

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * labelRight stays 8 px left of the field column used by createRow. Example: at 400 px it is
     * 152, against fieldX 160. hot is true while the pointer is over the label area of this row.
     */
    private void drawRow(GuiGraphics g,Row row,int y,int mouseX,int mouseY){
        int labelRight=f_96543_<420?Math.max(42,f_96543_*2/5-8):Math.min(262,f_96543_/2-8);
        boolean hot=mouseX>=16&&mouseX<labelRight&&mouseY>=y&&mouseY<y+row.height();
        if(row.kind==Kind.HEADING){ CwsStudioTheme.sectionHeader(g,f_96547_,row.label,16,y+3,f_96543_-32); return; }
        CwsStudioTheme.drawMarquee(g,f_96547_,row.label,20,labelRight,y+8,CwsStudioTheme.TEXT,hot,false);
        // The hint goes on a second line at y+19, which only fits because rows with a hint are 38
        // px tall.
        if(!row.hint.isBlank()) CwsStudioTheme.drawMarquee(g,f_96547_,row.hint,20,labelRight,y+19,CwsStudioTheme.TEXT_MUTED,hot,false);
    }

    /**
     * Returns s unchanged if it fits in w pixels; otherwise it cuts s to w minus the width of "…"
     * and appends "…".
     */
    private String trim(String s,int w){ return f_96547_.m_92895_(s)<=w?s:f_96547_.m_92834_(s,Math.max(0,w-f_96547_.m_92895_("…")))+"…"; }
    /**
     * Every read is trimmed, so " 5 " parses as 5 and a value of only spaces counts as blank.
     */
    private String value(String key){ return values.getOrDefault(key,"").trim(); }
    private boolean flag(String key){ return flags.getOrDefault(key,false); }
    /**
     * Parse failures become IllegalArgumentException naming the key, and valid numbers are
     * clamped. Example: "-5" for cooldown gives 0, while "1.5" is rejected.
     */
    private int integer(String key,int min,int max){ try{ return Mth.m_14045_(Integer.parseInt(value(key)),min,max); }catch(RuntimeException e){ throw new IllegalArgumentException("Invalid integer for "+key+"."); } }
    /**
     * Double.parseDouble accepts "NaN" and "Infinity", so the finite check is what rejects them.
     */
    private double decimal(String key){ try{ double d=Double.parseDouble(value(key)); if(!Double.isFinite(d))throw new NumberFormatException(); return d; }catch(RuntimeException e){ throw new IllegalArgumentException("Invalid number for "+key+"."); } }
    /**
     * Same rules as decimal, but the error message uses the given label and the input is raw text
     * rather than a map key.
     */
    private double finiteDecimal(String raw,String label){ try{ double d=Double.parseDouble(raw.trim()); if(!Double.isFinite(d))throw new NumberFormatException(); return d; }catch(RuntimeException e){ throw new IllegalArgumentException(label+" must be a finite number."); } }
    /**
     * The sign is dropped before the check, so only zero (or an invalid number) fails.
     */
    private double positive(String key){ double d=Math.abs(decimal(key)); if(d<=0.0)throw new IllegalArgumentException(key+" must be greater than zero."); return d; }
    /**
     * Requires '#' followed by 6 or 8 hex digits. "#ff0000" and "#80ff0000" pass; "ff0000" and
     * "#fff" fail.
     */
    private String color(String key){ String c=value(key); if(!c.matches("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?"))throw new IllegalArgumentException(key+" must be #RRGGBB or #AARRGGBB."); return c; }
    /**
     * Same pattern as color(), except that blank is allowed and stored as "".
     */
    private String optionalColor(String key){ String c=value(key); if(c.isBlank())return ""; if(!c.matches("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?"))throw new IllegalArgumentException(key+" must be blank, #RRGGBB, or #AARRGGBB."); return c; }
    private static String tri(Boolean b){ return b==null?"unset":(b?"true":"false"); }
    /**
     * Case-insensitive. Any text other than true or false, including "unset" and "inherit",
     * becomes null.
     */
    private static Boolean parseTri(String s){ return "true".equalsIgnoreCase(s)?Boolean.TRUE:"false".equalsIgnoreCase(s)?Boolean.FALSE:null; }
    private static String nullIfBlank(String s){ return s==null||s.isBlank()?null:s; }
    /**
     * Wraps around the list. Example with [a,b,c]: from c the index is (2+1+3)%3 = 0, giving a; an
     * unknown value has index -1 and also gives a.
     */
    private static String next(List<String> values,String current){ int i=values.indexOf(current); return values.get((i+1+values.size())%values.size()); }
    /**
     * A blank field means no texture (null); non-blank text that does not parse fails the apply.
     */
    private ResourceLocation optionalResource(String key){
        String raw=value(key);
        if(raw.isBlank())return null;
        ResourceLocation id=ResourceLocation.m_135820_(raw);
        if(id==null)throw new IllegalArgumentException(key+" must be a valid resource location.");
        return id;
    }
    private static String resource(ResourceLocation id){ return id==null?"":id.toString(); }
    /**
     * Blank input gives an empty list. Each comma-separated part is trimmed and parsed, and the
     * first part that does not parse fails the whole list.
     */
    private static List<ResourceLocation> parseResources(String text){ if(text==null||text.isBlank())return new ArrayList<>(); List<ResourceLocation> out=new ArrayList<>(); for(String part:text.split(",")){ ResourceLocation id=ResourceLocation.m_135820_(part.trim()); if(id==null)throw new IllegalArgumentException("Invalid item ID: "+part.trim()); out.add(id); } return out; }
    /**
     * Numbers are stored through String.valueOf, so a double 1 shows as "1.0" and null shows as
     * blank.
     */
    private void put(String key,Object value){ values.put(key,value==null?"":String.valueOf(value)); }
    private void flag(String key,boolean value){ flags.put(key,value); }
    /**
     * Unless Apply or Advanced JSON committed the changes, the saved original replaces the
     * live-edited control before returning to the parent.
     */
    @Override public void m_7379_(){
        if(!committed) restoreOriginalControl();
        f_96541_.m_91152_(parent);
    }
    private void restoreOriginalControl(){ restoreControlFromJson(originalDefinitionJson); }
    /**
     * Deserializes the whole snapshot but replaces only this kind/id entry, leaving every other
     * control as it is. A null snapshot, a missing control or any RuntimeException leaves the
     * definition untouched, so closing never fails here.
     */
    private void restoreControlFromJson(String json){
        try {
            GuiDefinition snapshot = GuiManager.fromJson(json);
            if (snapshot == null) {
                return;
            }

            // Uses the same kind-to-map mapping as control(), but looks the id up in the snapshot.
            Object original = switch (kind) {
                case "slot" -> snapshot.slots.get(id);
                case "button" -> snapshot.buttons.get(id);
                case "slider" -> snapshot.sliders.get(id);
                case "label" -> snapshot.labels.get(id);
                case "image" -> snapshot.images.get(id);
                case "bar" -> snapshot.progress_bars.get(id);
                default -> null;
            };
            if (original == null) {
                return;
            }

            switch (kind) {
                // The entry is replaced with the deserialized object, not copied into the old one,
                // so control() returns the restored instance from now on.
                case "slot" -> definition.slots.put(this.id, (GuiDefinition.CustomSlot) original);
                case "button" -> definition.buttons.put(this.id, (GuiDefinition.CustomButton) original);
                case "slider" -> definition.sliders.put(this.id, (GuiDefinition.CustomSlider) original);
                case "label" -> definition.labels.put(this.id, (GuiDefinition.CustomText) original);
                case "image" -> definition.images.put(this.id, (GuiDefinition.CustomImage) original);
                case "bar" -> definition.progress_bars.put(this.id, (GuiDefinition.CustomProgressBar) original);
                default -> {
                }
            }
        } catch (RuntimeException ignored) {
        }
    }
}
