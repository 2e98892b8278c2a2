/*
 * Edits a private deep copy of an ActionGraph as a canvas of cards and wires, with a scrolling
 * inspector beside it, and hands a further copy to the apply consumer only after validation
 * passes. Mouse handlers hit-test cards, pins and wires through the same graph-to-screen mapping
 * that the draw methods use, so pan, zoom and the zoom-scaled card geometry must stay consistent
 * between them. Every structural edit changes the graph and then calls m_7856_, which flushes
 * pending history and rebuilds the toolbar and the inspector for the current selection. Inspector
 * edit boxes write back through commitInspector on each keystroke, while observeGraphMutation and
 * the tick handler group authored changes into JSON snapshots on the undo and redo stacks.
 */
package net.jalsanex.corewithstuff.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition.ActionGraph;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition.ActionLink;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition.ActionNode;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition.CustomButton;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition.GraphEditorState;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition.GuiAction;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition.GuiCondition;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition.RecipeInput;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition.RecipeOutput;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition.ValueBinding;
import net.jalsanex.corewithstuff.gui.data.GuiDefinitionValidator;
import org.lwjgl.glfw.GLFW;

public final class CwsGuiActionGraphScreen extends Screen {
    /**
     * Shared by every deep copy in the screen. Objects are serialized to JSON and parsed back, and
     * the same strings serve as the snapshots that undo, redo and change detection compare.
     */
    private static final Gson COPY_GSON = new GsonBuilder().create();

    private static final int DEFAULT_TOOLBAR_H = 64;
    private static final int DEFAULT_INSPECTOR_W = 286;
    private static final int NODE_HEADER = 18;
    private static final int NODE_MIN_W = 126;
    /**
     * Order matters here. The empty-canvas context menu lists these types in this order, and
     * handleContextClick maps the clicked row index straight back into this list. The inspector's
     * type button also steps through it with next().
     */
    private static final List<String> NODE_TYPES = List.of(
            "start", "action", "condition", "slot_item", "slot_recipe", "furnace_recipe", "delay", "parallel", "merge",
            "random", "reroute", "comment", "stop");
    /**
     * Cycled by next() from inspector buttons. A current value missing from the list, including an
     * empty one, moves to the first entry.
     */
    private static final List<String> ACTION_TYPES = List.of(
            "command", "palladium_property", "scoreboard", "message", "sound", "open_gui", "close_gui");
    private static final List<String> OPERATIONS = List.of(
            "set", "add", "subtract", "multiply", "divide", "min", "max", "toggle");
    private static final List<String> RUN_AS = List.of("player", "server", "console");
    private static final List<String> CONDITION_TYPES = List.of("scoreboard", "palladium_property");
    private static final List<String> CONDITION_OPERATORS = List.of(
            "truthy", "falsy", "==", "!=", ">", ">=", "<", "<=");

    private final Screen parent;
    private final String phaseName;
    /**
     * Receives the validated copy in applyAndClose. When it is null, Apply still validates and
     * returns to the parent, but passes nothing on.
     */
    private final Consumer<ActionGraph> apply;
    /**
     * Copied in the constructor and read only by importLegacy, which rebuilds the graph as a chain
     * from it.
     */
    private final List<GuiAction> legacyActions;
    /**
     * Working copy that all editing changes in place. Because it is final, restoreGraph overwrites
     * its fields instead of swapping in a new object.
     */
    private final ActionGraph graph;
    /**
     * May be null. Then availableSlotIds yields no ids, and validateGraph validates against a
     * fresh GuiDefinition.
     */
    private final GuiDefinition ownerDefinition;

    /**
     * An empty string means no node is selected, and -1 means no link is selected. Handlers that
     * select a link clear selectedNode, and handlers that select a node reset selectedLink, so
     * buildInspector and commitInspector normally see only one of the two.
     */
    private String selectedNode = "";
    private int selectedLink = -1;
    /**
     * Non-blank while a wire is being drawn from an output pin. The canvas then draws a curve from
     * that pin to the cursor until an input pin is clicked or Escape cancels.
     */
    private String linkingFrom = "";
    private String linkingOutput = "next";
    private boolean draggingNode;
    private boolean dragMoved;
    private String dragNodeId = "";
    /**
     * Full graph JSON taken when a card drag begins. On release it is pushed as one undo entry if
     * the graph differs, so a whole drag becomes a single undo step.
     */
    private String dragHistorySnapshot;
    private boolean panning;
    private int dragAnchorX;
    private int dragAnchorY;
    private int dragStartNodeX;
    private int dragStartNodeY;
    private int panAnchorX;
    private int panAnchorY;
    private int panStartX;
    private int panStartY;

    /**
     * A negative contextX means the context menu is closed. The mouse, scroll and hover handlers
     * check it first.
     */
    private int contextX = -1;
    private int contextY = -1;
    /**
     * Empty when the menu was opened on blank canvas, which shows the node palette. Otherwise it
     * holds the id of the card the menu actions apply to.
     */
    private String contextNode = "";
    private int contextScroll;

    /**
     * Each inspector widget reference is null unless the current layout built it inside the
     * visible band. commitInspector and parseInt treat a null field as no input and keep the
     * stored value.
     */
    private EditBox titleField;
    private EditBox descriptionField;
    private EditBox targetField;
    private EditBox numericField;
    private EditBox stringField;
    private EditBox delayField;
    private EditBox conditionKeyField;
    private EditBox conditionValueField;
    private EditBox slotIdField;
    private EditBox slotItemField;
    private EditBox slotMinField;
    private EditBox slotMaxField;
    private EditBox recipeCraftsField;
    private EditBox recipeMaxCraftsField;
    private EditBox furnaceInputSlotField;
    private EditBox furnaceFuelSlotField;
    private EditBox furnaceOutputSlotField;
    private EditBox furnaceInputItemField;
    private EditBox furnaceInputCountField;
    private EditBox furnaceCookTicksField;
    private EditBox furnaceExperienceField;
    private EditBox furnaceProcessesField;
    private EditBox furnaceMaxProcessesField;
    private EditBox furnaceResultItemField;
    private EditBox furnaceResultCountField;
    private EditBox furnaceResultNbtField;
    private EditBox widthField;
    private EditBox visitsField;
    private EditBox nodeXField;
    private EditBox nodeYField;
    private EditBox minField;
    private EditBox maxField;
    private EditBox soundVolumeField;
    private EditBox soundPitchField;
    private EditBox graphMaxStepsField;
    private EditBox graphVisitCapField;
    private EditBox graphGridField;
    private EditBox linkWeightField;
    private EditBox linkOrderField;
    private EditBox linkOutputField;
    private EditBox linkInputField;
    private Button typeButton;
    private Button actionTypeButton;
    private Button operationButton;
    private Button runAsButton;
    private Button booleanButton;
    private Button silentButton;
    private Button bypassButton;
    private Button requireOperatorButton;
    private Button createButton;
    private Button actionBarButton;
    private Button conditionTypeButton;
    private Button conditionOperatorButton;
    private Button conditionBooleanButton;
    private Button conditionInvertButton;
    private Button slotInvertButton;
    private Button recipeModeButton;
    private Button editRecipeButton;
    private Button furnaceRecipeTypeButton;
    private Button furnaceModeButton;
    private Button furnaceVanillaButton;
    private Button furnaceRequireFuelButton;
    private Button furnaceConsumeFuelButton;
    private Button furnaceConsumeInputButton;
    private Button furnaceAwardExperienceButton;
    private Button furnaceOverflowButton;
    private Button mergeButton;
    private Button nodeEnabledButton;
    private Button nodeCollapsedButton;
    private Button graphSnapButton;
    private Button graphMinimapButton;
    private Button linkEnabledButton;

    private String status = "Right-click empty canvas space to add a node.";
    private boolean statusError;
    /**
     * The most recent snapshot sits at the front of each deque, and every entry is full graph
     * JSON.
     */
    private final Deque<String> undo = new ArrayDeque<>();
    private final Deque<String> redo = new ArrayDeque<>();
    /**
     * Baselines from the last observation. The full JSON detects any change, including viewport
     * moves, while the fingerprint detects authored changes only.
     */
    private String observedGraphJson;
    private String observedHistoryFingerprint;
    /**
     * Graph JSON from just before the first authored change of a burst. It becomes one undo entry
     * when flushed, either after ten quiet ticks or when the widgets are rebuilt.
     */
    private String pendingHistorySnapshot;
    private int historyIdleTicks;
    /**
     * Set while widgets are created or while code sets their text, so the edit-box responders do
     * not feed those values back through commitInspector.
     */
    private boolean suppressLiveInspector;
    private boolean dirty;
    private int toolbarHeight = DEFAULT_TOOLBAR_H;
    private int inspectorWidth = DEFAULT_INSPECTOR_W;
    private int inspectorScroll;
    private int inspectorContentHeight;
    private int inspectorTop;
    private int inspectorBottom;

    /**
     * Variant with no owning definition. Slot suggestions are then empty, and validation runs
     * against a blank GuiDefinition.
     */
    public CwsGuiActionGraphScreen(Screen parent, String phaseName, ActionGraph source,
                                   List<GuiAction> legacyActions, Consumer<ActionGraph> apply) {
        this(parent, phaseName, source, legacyActions, null, apply);
    }

    public CwsGuiActionGraphScreen(Screen parent, String phaseName, ActionGraph source,
                                   List<GuiAction> legacyActions, GuiDefinition ownerDefinition,
                                   Consumer<ActionGraph> apply) {
        super(Component.m_237113_("CWS Visual Action Graph"));
        this.parent = parent;
        this.phaseName = phaseName == null ? "Actions" : phaseName;
        this.apply = apply;
        this.legacyActions = copyActions(legacyActions);
        this.graph = copyGraph(source);
        this.ownerDefinition = ownerDefinition;
        // Normalizing before taking the baselines makes the repairs done here part of the starting
        // state, so they are not recorded as an undo step.
        normalizeGraph();
        selectedNode = graph.entry;
        observedGraphJson = graphJson();
        observedHistoryFingerprint = graphHistoryFingerprint();
    }

    /**
     * Returns a fresh, empty ActionGraph for null input. Otherwise a JSON round trip yields an
     * independent copy, so edits here do not touch the caller's graph until Apply.
     */
    private static ActionGraph copyGraph(ActionGraph source) {
        if (source == null) {
            return new ActionGraph();
        }
        return COPY_GSON.fromJson(COPY_GSON.toJson(source), ActionGraph.class);
    }

    /**
     * A Gson parse that yields null becomes an empty list, and the result is always a mutable
     * ArrayList.
     */
    private static List<GuiAction> copyActions(List<GuiAction> source) {
        if (source == null) {
            return new ArrayList<>();
        }
        GuiAction[] copy = COPY_GSON.fromJson(COPY_GSON.toJson(source), GuiAction[].class);
        return copy == null ? new ArrayList<>() : new ArrayList<>(List.of(copy));
    }

    /**
     * Repairs a loaded or restored graph so the rest of the screen can rely on non-null
     * collections, an editor state, a valid entry and per-type payloads. It runs from the
     * constructor and again after every undo or redo.
     */
    private void normalizeGraph() {
        if (graph.nodes == null) {
            graph.nodes = new LinkedHashMap<>();
        } else if (!(graph.nodes instanceof LinkedHashMap<?, ?>)) {
            graph.nodes = new LinkedHashMap<>(graph.nodes);
        }
        // Entries with null or blank keys, and null nodes, are dropped before any code reads node
        // fields.
        graph.nodes.entrySet().removeIf(entry -> entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null);
        if (graph.links == null) {
            graph.links = new ArrayList<>();
        } else {
            graph.links.removeIf(Objects::isNull);
        }
        if (graph.editor == null) {
            graph.editor = new GraphEditorState();
        }
        graph.editor.zoom = Mth.m_14008_(graph.editor.zoom, 0.35, 2.50);
        graph.editor.grid_size = Mth.m_14045_(graph.editor.grid_size, 4, 64);
        // An empty graph gets a single start node, so an entry exists and deleteSelected can keep
        // its one-node minimum.
        if (graph.nodes.isEmpty()) {
            ActionNode start = new ActionNode();
            start.type = "start";
            start.title = "Event Start";
            start.x = 40;
            start.y = 50;
            start.width = 144;
            graph.nodes.put("start", start);
            graph.entry = "start";
        }
        // A missing or dangling entry falls back to the first node in iteration order. The map
        // cannot be empty at this point.
        if (graph.entry == null || !graph.nodes.containsKey(graph.entry)) {
            graph.entry = graph.nodes.keySet().iterator().next();
        }
        // Zero or negative limits are first replaced by the defaults of 256 steps and 16 visits.
        // They are then passed with the bounds 1..10000 and 1..1000.
        graph.max_steps = Mth.m_14045_(graph.max_steps <= 0 ? 256 : graph.max_steps, 1, 10000);
        graph.max_visits_per_node = Mth.m_14045_(graph.max_visits_per_node <= 0 ? 16 : graph.max_visits_per_node, 1, 1000);
        // Per-node repair: blank types become action, null text becomes empty, and a non-positive
        // width becomes 156 before the 80..600 bounds apply. Type-specific payloads are created or
        // normalized so buildInspector can read them without null checks.
        graph.nodes.forEach((id, node) -> {
            if (node.type == null || node.type.isBlank()) {
                node.type = "action";
            }
            if (node.title == null) {
                node.title = "";
            }
            if (node.description == null) {
                node.description = "";
            }
            node.width = Mth.m_14045_(node.width <= 0 ? 156 : node.width, 80, 600);
            if (normalized(node.type).equals("action") && node.action == null) {
                node.action = defaultAction();
            }
            if (normalized(node.type).equals("condition") && node.condition == null) {
                node.condition = defaultCondition();
            }
            if (normalized(node.type).equals("slot_item")) {
                normalizeSlotNode(node);
            }
            if (normalized(node.type).equals("slot_recipe")) {
                normalizeRecipeNode(node);
            }
            if (normalized(node.type).equals("furnace_recipe")) {
                normalizeFurnaceNode(node);
            }
        });
    }


    /**
     * Rebuilds every widget for the current state. Editing handlers call it after changing the
     * graph or selection, and inspector scrolling calls it to reposition fields. Pending history
     * is flushed first, so any burst of edits made before the rebuild becomes its own undo entry.
     */
    @Override
    protected void m_7856_() {
        flushGraphHistory();
        // Widgets are recreated with their text already set. Suppressing the live responder here
        // stops those assignments from being treated as user edits.
        suppressLiveInspector = true;
        m_169413_();
        resetInspectorRefs();
        toolbarHeight = DEFAULT_TOOLBAR_H;
        // Three width tiers by f_96543_: below 420, below 620, and wider. Each tier scales from a
        // different fraction and has its own bounds, and the widest tier is capped at
        // DEFAULT_INSPECTOR_W.
        inspectorWidth = f_96543_ < 420 ? Mth.m_14045_(f_96543_ * 2 / 5, 132, 176)
                : (f_96543_ < 620
                        ? Mth.m_14045_(f_96543_ / 2, 176, 224)
                        : Mth.m_14045_(f_96543_ / 3, 224, DEFAULT_INSPECTOR_W));
        // The inspector band starts 32 below the toolbar to leave room for its section header and
        // ends 26 above the bottom edge. It is at least 24 tall.
        inspectorTop = toolbarHeight + 32;
        inspectorBottom = Math.max(inspectorTop + 24, f_96544_ - 26);

        // Five toolbar buttons share the top row. With f_96543_ of 400, available is 380 and each
        // button gets (380 - 24) / 5 = 71, which lies inside the 32..88 bounds. Each following
        // button is shifted by w + 6.
        int gap = 6;
        int left = 10;
        int available = Math.max(180, f_96543_ - 20);
        int w = Mth.m_14045_((available - gap * 4) / 5, 32, 88);
        Button apply = (Button) m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Apply Graph"),
                b -> applyAndClose()).bounds(left, 8, w, 20).build());
        apply.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Validate and copy this complete graph back into the GUI definition.")));
        left += w + gap;
        Button addNode = (Button) m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Add Node"),
                b -> openContext(110, 58, "")).bounds(left, 8, w, 20).build());
        addNode.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Open the node palette. You can also right-click empty canvas space.")));
        left += w + gap;
        Button importFlat = (Button) m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Import List"),
                b -> importLegacy()).bounds(left, 8, w, 20).build());
        importFlat.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Convert the old ordered action list into connected visual nodes without deleting the legacy fallback.")));
        left += w + gap;
        Button layout = (Button) m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Auto Layout"),
                b -> autoLayout()).bounds(left, 8, w, 20).build());
        layout.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Arrange cards by execution depth while preserving all links and payloads.")));
        left += w + gap;
        Button validate = (Button) m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Validate"),
                b -> validateGraph()).bounds(left, 8, w, 20).build());
        validate.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Run the same graph validation used by Save and Save & Test.")));

        Button undoButton = (Button) m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Undo"),
                b -> undoGraph()).bounds(10, 35, 50, 20).build());
        // Undo is offered even when the stack is empty if an unflushed edit is pending, because
        // undoGraph flushes that edit before popping.
        undoButton.f_93623_ = !undo.isEmpty() || pendingHistorySnapshot != null;
        undoButton.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Undo the last authored graph edit. Viewport navigation is intentionally ignored. Ctrl+Z.")));
        Button redoButton = (Button) m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Redo"),
                b -> redoGraph()).bounds(66, 35, 50, 20).build());
        redoButton.f_93623_ = !redo.isEmpty();
        redoButton.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Redo the last undone graph edit. Ctrl+Y or Ctrl+Shift+Z.")));
        int center = 122;
        // Fit Graph and Center Entry are added only while they still end left of f_96543_ - 82.
        // This keeps them clear of the Cancel button placed at f_96543_ - 76.
        if (center + 66 < f_96543_ - 82) {
            Button fit = (Button) m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Fit Graph"),
                    b -> fitGraph()).bounds(center, 35, 66, 20).build());
            fit.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                    "Fit every card inside the visible graph canvas without moving the cards.")));
            center += 72;
        }
        if (center + 78 < f_96543_ - 82) {
            Button entry = (Button) m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Center Entry"),
                    b -> centerEntry()).bounds(center, 35, 78, 20).build());
            entry.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                    "Center the event entry card at the current zoom.")));
        }
        // Cancel calls m_7379_, which returns to the parent without invoking apply, so the working
        // copy is dropped.
        Button cancel = (Button) m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Cancel"),
                b -> m_7379_()).bounds(f_96543_ - 76, 35, 66, 20).build());
        cancel.m_257544_(Tooltip.m_257550_(Component.m_237113_("Discard changes made in this graph window.")));

        buildInspector();
        suppressLiveInspector = false;
    }

    /**
     * Clears every widget reference before rebuilding, so commitInspector cannot read a field from
     * an earlier layout or selection that is no longer on screen.
     */
    private void resetInspectorRefs() {
        titleField = descriptionField = targetField = numericField = stringField = delayField = conditionKeyField =
                conditionValueField = widthField = visitsField = nodeXField = nodeYField = minField = maxField =
                slotIdField = slotItemField = slotMinField = slotMaxField =
                recipeCraftsField = recipeMaxCraftsField =
                furnaceInputSlotField = furnaceFuelSlotField = furnaceOutputSlotField =
                furnaceInputItemField = furnaceInputCountField = furnaceCookTicksField =
                furnaceExperienceField = furnaceProcessesField = furnaceMaxProcessesField =
                furnaceResultItemField = furnaceResultCountField = furnaceResultNbtField =
                soundVolumeField = soundPitchField = graphMaxStepsField = graphVisitCapField =
                graphGridField = linkWeightField = linkOrderField = linkOutputField = linkInputField = null;
        typeButton = actionTypeButton = operationButton = runAsButton = booleanButton = silentButton =
                bypassButton = requireOperatorButton = createButton = actionBarButton = conditionTypeButton =
                conditionOperatorButton = conditionBooleanButton = conditionInvertButton = mergeButton =
                slotInvertButton = recipeModeButton = editRecipeButton = null;
        linkEnabledButton = nodeEnabledButton = nodeCollapsedButton = graphSnapButton = graphMinimapButton = null;
        furnaceRecipeTypeButton = furnaceModeButton = furnaceVanillaButton = null;
        furnaceRequireFuelButton = furnaceConsumeFuelButton = furnaceConsumeInputButton = null;
        furnaceAwardExperienceButton = furnaceOverflowButton = null;
    }

    /**
     * Lays out one of three inspectors: link properties when a valid link is selected, graph
     * settings when no node is selected, and otherwise the card controls plus its type-specific
     * rows. Rows advance y by 25, or 29 before a new group, even when field or button returns null
     * for rows outside the visible band. That way finishInspector still learns the full content
     * height.
     */
    private void buildInspector() {
        int x = f_96543_ - inspectorWidth + 10;
        int w = inspectorWidth - 20;
        // Scrolling shifts every row up. Rows pushed above inspectorTop or below inspectorBottom
        // are not created.
        int y = inspectorTop + 4 - inspectorScroll;

        inspectorContentHeight = 0;
        if (selectedLink >= 0 && selectedLink < graph.links.size()) {
            ActionLink link = graph.links.get(selectedLink);
            // Half-width pairs give each box (w - 6) / 2 and start the second at x + (w + 6) / 2,
            // leaving a 6 pixel gap. With w of 200, both boxes are 97 wide and the second starts
            // at x + 103.
            linkOutputField = field(x, y, (w - 6) / 2, "Output pin name (next/success/failure/true/false/branch/random)", safe(link.output));
            linkInputField = field(x + (w + 6) / 2, y, (w - 6) / 2, "Input pin name; normally 'in'", safe(link.input));
            y += 25;
            linkOrderField = field(x, y, (w - 6) / 2, "Execution order among links leaving the same card", Integer.toString(link.order));
            linkWeightField = field(x + (w + 6) / 2, y, (w - 6) / 2, "Random-node weight; larger values are chosen more often", Double.toString(link.weight));
            y += 25;
            // Null counts as enabled. Toggling writes Boolean.FALSE.equals(old), so null or true
            // becomes false and false becomes true. Like every toggle here, it commits typed field
            // values first, because the rebuild that follows discards the old widgets and whatever
            // they held.
            linkEnabledButton = button(x, y, w, "Enabled: " + onOff(!Boolean.FALSE.equals(link.enabled)), "Disable a link without deleting it; disabled links are ignored at runtime.", b -> {
                commitInspector();
                link.enabled = Boolean.FALSE.equals(link.enabled);
                m_7856_();
            });
            y += 25;
            button(x, y, (w - 6) / 2, "Swap Direction", "Swap source and target. The output pin is reset to next when the new source does not expose the current output.", b -> swapSelectedLink());
            button(x + (w + 6) / 2, y, (w - 6) / 2, "Delete Link", "Permanently remove this wire from the graph.", b -> deleteSelectedLink());
            y += 25;
            finishInspector(y);
            return;
        }

        ActionNode node = selected();
        if (node == null) {
            // Graph settings appear whenever selectedNode names no node, including the empty
            // selection left after clicking blank canvas.
            graphMaxStepsField = field(x, y, (w - 6) / 2, "Maximum node executions per run; prevents infinite loops", Integer.toString(graph.max_steps));
            graphVisitCapField = field(x + (w + 6) / 2, y, (w - 6) / 2, "Default maximum visits to one node per run", Integer.toString(graph.max_visits_per_node));
            y += 25;
            graphGridField = field(x, y, w, "Canvas grid size in graph units", Integer.toString(graph.editor.grid_size));
            y += 25;
            graphSnapButton = button(x, y, (w - 6) / 2, "Snap: " + onOff(graph.editor.snap_to_grid), "Snap dragged cards to the configured grid.", b -> {
                commitInspector();
                graph.editor.snap_to_grid = !Boolean.TRUE.equals(graph.editor.snap_to_grid);
                m_7856_();
            });
            graphMinimapButton = button(x + (w + 6) / 2, y, (w - 6) / 2, "Minimap: " + onOff(graph.editor.show_minimap), "Show a compact overview of all cards in the lower-right canvas corner.", b -> {
                commitInspector();
                graph.editor.show_minimap = !Boolean.TRUE.equals(graph.editor.show_minimap);
                m_7856_();
            });
            y += 25;
            button(x, y, w, "Center Entry Node", "Reset zoom and pan so the entry card is easy to find.", b -> centerEntry());
            y += 25;
            finishInspector(y);
            return;
        }

        // Cycling the type keeps the old payload objects on the node, and prepareNodePayload only
        // adds the missing ones for the new type. Switching back therefore brings earlier settings
        // back.
        typeButton = button(x, y, w, "Node: " + normalized(node.type), "Change the selected card type. Existing compatible payload data is preserved.", b -> {
            commitInspector();
            node.type = next(NODE_TYPES, normalized(node.type));
            prepareNodePayload(node);
            selectedLink = -1;
            m_7856_();
        });
        y += 25;
        titleField = field(x, y, w, "Card title shown in the graph", node.title);
        y += 25;
        descriptionField = field(x, y, w, "Documentation stored with this card and shown as hover help", node.description);
        y += 25;
        nodeXField = field(x, y, (w - 6) / 2, "Exact graph X coordinate", Integer.toString(node.x));
        nodeYField = field(x + (w + 6) / 2, y, (w - 6) / 2, "Exact graph Y coordinate", Integer.toString(node.y));
        y += 25;
        widthField = field(x, y, (w - 6) / 2, "Card width from 80 to 600", Integer.toString(node.width));
        visitsField = field(x + (w + 6) / 2, y, (w - 6) / 2, "Per-card visit cap; 0 uses the graph default", Integer.toString(node.max_visits));
        y += 25;
        nodeEnabledButton = button(x, y, (w - 6) / 2, "Enabled: " + onOff(!Boolean.FALSE.equals(node.enabled)), "Disabled cards are skipped by the server runtime.", b -> {
            commitInspector();
            node.enabled = Boolean.FALSE.equals(node.enabled);
            m_7856_();
        });
        nodeCollapsedButton = button(x + (w + 6) / 2, y, (w - 6) / 2, "Collapsed: " + onOff(node.collapsed), "Collapse the card body on the canvas without changing execution.", b -> {
            commitInspector();
            node.collapsed = !Boolean.TRUE.equals(node.collapsed);
            m_7856_();
        });
        y += 29;

        String type = normalized(node.type);
        if (type.equals("action")) {
            // Creates a default command payload on the spot when an action card lacks one, so the
            // controls below have an object to bind to.
            GuiAction action = node.action == null ? (node.action = defaultAction()) : node.action;
            actionTypeButton = button(x, y, w, "Action: " + normalized(action.type), "Choose the server-authoritative operation performed by this card.", b -> {
                commitInspector();
                action.type = next(ACTION_TYPES, normalized(action.type));
                m_7856_();
            });
            y += 25;
            // close_gui has no target, so its target row is skipped and targetField stays null.
            // commitInspector then leaves the target untouched.
            if (!normalized(action.type).equals("close_gui")) {
                targetField = field(x, y, w, targetLabel(action), targetValue(action));
                y += 25;
            }
            switch (normalized(action.type)) {
                case "command" -> {
                    runAsButton = button(x, y, (w - 6) / 2, "Run as: " + normalized(action.run_as), "Player uses the clicker's context and normal permissions. Server preserves player context and grants level 4 for legacy JSON. Console uses the real server console.", b -> {
                        commitInspector();
                        action.run_as = next(RUN_AS, normalized(action.run_as));
                        m_7856_();
                    });
                    silentButton = button(x + (w + 6) / 2, y, (w - 6) / 2, "Silent: " + onOff(action.silent), "Suppress command feedback and output. Success/failure routing still works.", b -> {
                        commitInspector();
                        action.silent = !Boolean.TRUE.equals(action.silent);
                        m_7856_();
                    });
                    y += 25;
                    bypassButton = button(x, y, (w - 6) / 2, "Bypass perms: " + onOff(action.bypass_permissions), "Grant operator-level command permission while keeping @s, position, rotation and dimension as the clicking player.", b -> {
                        commitInspector();
                        action.bypass_permissions = !Boolean.TRUE.equals(action.bypass_permissions);
                        m_7856_();
                    });
                    requireOperatorButton = button(x + (w + 6) / 2, y, (w - 6) / 2, "Operator only: " + onOff(action.require_operator), "Reject this command unless the clicking player has operator permission level 2 or higher.", b -> {
                        commitInspector();
                        action.require_operator = !Boolean.TRUE.equals(action.require_operator);
                        m_7856_();
                    });
                    y += 25;
                }
                // Scoreboard and property actions share one layout: operation, numeric and string
                // values, a tri-state Boolean, create-if-missing, and optional min and max boxes
                // where blank means null.
                case "scoreboard", "palladium_property" -> {
                    operationButton = button(x, y, w, "Operation: " + normalized(action.operation), "Set, add, subtract, multiply, divide, clamp-min, clamp-max, or toggle the bound value.", b -> {
                        commitInspector();
                        action.operation = next(OPERATIONS, normalized(action.operation));
                        m_7856_();
                    });
                    y += 25;
                    numericField = field(x, y, (w - 6) / 2, "Numeric operation value", Double.toString(action.value));
                    stringField = field(x + (w + 6) / 2, y, (w - 6) / 2, "Optional string value; only valid for Palladium set", action.string_value == null ? "" : action.string_value);
                    y += 25;
                    booleanButton = button(x, y, (w - 6) / 2, "Boolean: " + tri(action.boolean_value), "Tri-state Boolean payload: unset, true, or false.", b -> {
                        commitInspector();
                        action.boolean_value = nextBoolean(action.boolean_value);
                        m_7856_();
                    });
                    createButton = button(x + (w + 6) / 2, y, (w - 6) / 2, "Create: " + onOff(action.create_if_missing), "Create a missing scoreboard objective automatically. Ignored for Palladium properties.", b -> {
                        commitInspector();
                        action.create_if_missing = !Boolean.TRUE.equals(action.create_if_missing);
                        m_7856_();
                    });
                    y += 25;
                    minField = field(x, y, (w - 6) / 2, "Optional minimum clamp; blank disables", action.min == null ? "" : Double.toString(action.min));
                    maxField = field(x + (w + 6) / 2, y, (w - 6) / 2, "Optional maximum clamp; blank disables", action.max == null ? "" : Double.toString(action.max));
                    y += 25;
                }
                case "message" -> {
                    actionBarButton = button(x, y, w, "Action bar: " + onOff(action.action_bar), "Show the message above the hotbar instead of in chat.", b -> {
                        commitInspector();
                        action.action_bar = !Boolean.TRUE.equals(action.action_bar);
                        m_7856_();
                    });
                    y += 25;
                }
                case "sound" -> {
                    soundVolumeField = field(x, y, (w - 6) / 2, "Sound volume; zero is allowed", Float.toString(action.volume));
                    soundPitchField = field(x + (w + 6) / 2, y, (w - 6) / 2, "Sound pitch; must be greater than zero", Float.toString(action.pitch));
                    y += 25;
                }
                default -> {
                }
            }
        } else if (type.equals("condition")) {
            GuiCondition condition = node.condition == null ? (node.condition = defaultCondition()) : node.condition;
            if (condition.binding == null) {
                condition.binding = new ValueBinding();
            }
            conditionTypeButton = button(x, y, w, "Binding: " + condition.binding.normalizedType(), "Read either a scoreboard objective or Palladium property.", b -> {
                commitInspector();
                condition.binding.type = next(CONDITION_TYPES, normalized(condition.binding.type));
                m_7856_();
            });
            y += 25;
            // One box edits either the property or the objective, chosen by the same prefix test
            // on the binding's normalized type that commitInspector uses to write it back.
            conditionKeyField = field(x, y, w, "Scoreboard objective or Palladium property key",
                    condition.binding.normalizedType().startsWith("palladium") ? condition.binding.property : condition.binding.objective);
            y += 25;
            conditionOperatorButton = button(x, y, w, "Operator: " + normalized(condition.operator), "Truthy/falsy or a numeric comparison operator.", b -> {
                commitInspector();
                condition.operator = next(CONDITION_OPERATORS, normalized(condition.operator));
                m_7856_();
            });
            y += 25;
            conditionValueField = field(x, y, w, "Numeric comparison value", Double.toString(condition.value));
            y += 25;
            conditionBooleanButton = button(x, y, (w - 6) / 2, "Boolean: " + tri(condition.boolean_value), "Optional Boolean comparison payload.", b -> {
                commitInspector();
                condition.boolean_value = nextBoolean(condition.boolean_value);
                m_7856_();
            });
            conditionInvertButton = button(x + (w + 6) / 2, y, (w - 6) / 2, "Invert: " + onOff(condition.invert), "Invert the final condition result.", b -> {
                commitInspector();
                condition.invert = !Boolean.TRUE.equals(condition.invert);
                m_7856_();
            });
            y += 29;
        } else if (type.equals("slot_item")) {
            // Normalizing here guarantees non-null slot and item strings and valid counts before
            // the boxes read them.
            normalizeSlotNode(node);
            slotIdField = field(x, y, w, slotHint(), node.slot_id);
            y += 25;
            slotItemField = field(x, y, w, "Exact item ID, #item_tag, or blank for any non-empty stack", node.item);
            y += 25;
            slotMinField = field(x, y, (w - 6) / 2, "Minimum stack count", Integer.toString(node.min_count));
            slotMaxField = field(x + (w + 6) / 2, y, (w - 6) / 2, "Maximum stack count", Integer.toString(node.max_count));
            y += 25;
            slotInvertButton = button(x, y, w, "Invert result: " + onOff(node.invert), "Reverse true and false after checking the slot, item and count.", b -> {
                commitInspector();
                node.invert = !Boolean.TRUE.equals(node.invert);
                m_7856_();
            });
            y += 29;
        } else if (type.equals("slot_recipe")) {
            normalizeRecipeNode(node);
            recipeModeButton = button(x, y, w, "Craft mode: " + normalized(node.recipe_mode), "Once crafts one time. Exact requires the configured count. Max crafts as many as inputs and output capacity allow.", b -> {
                commitInspector();
                node.recipe_mode = next(List.of("once", "exact", "max"), normalized(node.recipe_mode));
                m_7856_();
            });
            y += 25;
            recipeCraftsField = field(x, y, (w - 6) / 2, "Exact craft count", Integer.toString(node.recipe_crafts));
            recipeMaxCraftsField = field(x + (w + 6) / 2, y, (w - 6) / 2, "Maximum crafts for max mode", Integer.toString(node.recipe_max_crafts));
            y += 25;
            // Inputs and outputs are edited in a separate screen; openRecipeEditor copies the
            // result back.
            editRecipeButton = button(x, y, w,
                    "Edit Inputs & Outputs",
                    "Assign input slots, item or tag requirements, per-slot consumption, reusable catalysts, result slots, result items, SNBT, and overflow handling.",
                    b -> openRecipeEditor(node));
            y += 29;
        } else if (type.equals("furnace_recipe")) {
            normalizeFurnaceNode(node);
            furnaceRecipeTypeButton = button(x, y, (w - 6) / 2, "Type: " + normalized(node.furnace_recipe_type), "Auto follows the menu type. Other choices use smelting, blasting, smoking, or campfire recipes.", b -> {
                commitInspector();
                node.furnace_recipe_type = next(List.of("auto", "smelting", "blasting", "smoking", "campfire_cooking"), normalized(node.furnace_recipe_type));
                m_7856_();
            });
            furnaceModeButton = button(x + (w + 6) / 2, y, (w - 6) / 2, "Mode: " + normalized(node.furnace_mode), "Once processes one item. Exact requires the configured count. Max processes as many as possible.", b -> {
                commitInspector();
                node.furnace_mode = next(List.of("once", "exact", "max"), normalized(node.furnace_mode));
                m_7856_();
            });
            y += 25;
            furnaceInputSlotField = field(x, y, (w - 6) / 2, "Named input slot", node.furnace_input_slot);
            furnaceOutputSlotField = field(x + (w + 6) / 2, y, (w - 6) / 2, "Named output slot", node.furnace_output_slot);
            y += 25;
            furnaceFuelSlotField = field(x, y, w, "Named fuel slot", node.furnace_fuel_slot);
            y += 25;

            furnaceVanillaButton = button(x, y, w, "Use vanilla recipe: " + onOff(node.furnace_use_vanilla_recipe),
                    "When enabled, the server recipe manager determines whether the input cooks and what it produces. Disable it for a fully custom furnace conversion.", b -> {
                commitInspector();
                node.furnace_use_vanilla_recipe = !Boolean.TRUE.equals(node.furnace_use_vanilla_recipe);
                m_7856_();
            });
            y += 25;
            // Custom input item, count, cook ticks and experience appear only when vanilla recipes
            // are explicitly switched off. A null value is not treated as off here.
            if (Boolean.FALSE.equals(node.furnace_use_vanilla_recipe)) {
                furnaceInputItemField = field(x, y, w, "Custom input item ID or #item_tag", node.furnace_input_item);
                y += 25;
                furnaceInputCountField = field(x, y, (w - 6) / 2, "Input count per process", Integer.toString(node.furnace_input_count));
                furnaceCookTicksField = field(x + (w + 6) / 2, y, (w - 6) / 2, "Cook ticks used for fuel cost", Integer.toString(node.furnace_cook_ticks));
                y += 25;
                furnaceExperienceField = field(x, y, w, "Experience per process", Double.toString(node.furnace_experience));
                y += 25;
            }
            furnaceProcessesField = field(x, y, (w - 6) / 2, "Exact process count", Integer.toString(node.furnace_processes));
            furnaceMaxProcessesField = field(x + (w + 6) / 2, y, (w - 6) / 2, "Maximum processes for max mode", Integer.toString(node.furnace_max_processes));
            y += 25;
            furnaceResultItemField = field(x, y, w, "Optional result override item ID; required for custom mode", node.furnace_result_item);
            y += 25;
            furnaceResultCountField = field(x, y, w, "Result count per process; 0 keeps vanilla count", Integer.toString(node.furnace_result_count));
            y += 25;
            furnaceResultNbtField = field(x, y, w, "Optional result SNBT", node.furnace_result_nbt);
            y += 25;
            furnaceRequireFuelButton = button(x, y, (w - 6) / 2, "Require fuel: " + onOff(node.furnace_require_fuel), "Require a valid fuel stack. Fuel cost is calculated from burn time and cooking time.", b -> {
                commitInspector();
                node.furnace_require_fuel = !Boolean.TRUE.equals(node.furnace_require_fuel);
                m_7856_();
            });
            furnaceConsumeFuelButton = button(x + (w + 6) / 2, y, (w - 6) / 2, "Consume fuel: " + onOff(node.furnace_consume_fuel), "Consume enough fuel items for the total cooking time. Disable for reusable fuel catalysts.", b -> {
                commitInspector();
                node.furnace_consume_fuel = !Boolean.TRUE.equals(node.furnace_consume_fuel);
                m_7856_();
            });
            y += 25;
            furnaceConsumeInputButton = button(x, y, (w - 6) / 2, "Consume input: " + onOff(node.furnace_consume_input), "Disable to use the input as a reusable catalyst.", b -> {
                commitInspector();
                node.furnace_consume_input = !Boolean.TRUE.equals(node.furnace_consume_input);
                m_7856_();
            });
            furnaceAwardExperienceButton = button(x + (w + 6) / 2, y, (w - 6) / 2, "Award XP: " + onOff(node.furnace_award_experience), "Award vanilla or configured cooking experience after a successful transaction.", b -> {
                commitInspector();
                node.furnace_award_experience = !Boolean.TRUE.equals(node.furnace_award_experience);
                m_7856_();
            });
            y += 25;
            furnaceOverflowButton = button(x, y, w, "Overflow: " + normalized(node.furnace_overflow), "Fail keeps every input untouched. Inventory sends excess to the player. Drop places excess in the world.", b -> {
                commitInspector();
                node.furnace_overflow = next(List.of("fail", "inventory", "drop"), normalized(node.furnace_overflow));
                m_7856_();
            });
            y += 29;
        } else if (type.equals("delay")) {
            delayField = field(x, y, w, "Server ticks to pause only this path; 20 ticks = one second", Integer.toString(node.delay_ticks));
            y += 29;
        } else if (type.equals("merge")) {
            // Only all and any are produced. Any value other than all, including blank, toggles to
            // all, and all toggles to any.
            mergeButton = button(x, y, w, "Merge mode: " + normalized(node.merge_mode), "Any continues on first arrival. All waits for every enabled incoming wire that arrives in the run.", b -> {
                commitInspector();
                node.merge_mode = normalized(node.merge_mode).equals("all") ? "any" : "all";
                m_7856_();
            });
            y += 29;
        }

        // Three action buttons share a row. With w of 246, third is (246 - 12) / 3 = 78, and the
        // last button takes the remainder, 246 - 84 * 2 = 78, so any rounding leftover goes to the
        // last button.
        int third = Math.max(48, (w - 12) / 3);
        button(x, y, third, "Set Entry", "Make this card the graph's execution entry.", b -> setEntry());
        button(x + third + 6, y, third, "Duplicate", "Copy this card and payload without copying links.", b -> duplicateSelected());
        button(x + (third + 6) * 2, y, Math.max(48, w - (third + 6) * 2), "Disconnect", "Remove every incoming and outgoing wire from this card.", b -> disconnectSelected());
        y += 25;
        button(x, y, w, "Delete Node", "Delete this card and every connected wire.", b -> deleteSelected());
        y += 25;
        finishInspector(y);
        // Refreshes the button labels from the node once the layout is built.
        updateMessages(node);
    }

    /**
     * Creates an inspector edit box, or returns null when the row falls outside the visible band.
     * Text is limited to 8192 characters. Each change runs liveCommitInspector, which
     * suppressLiveInspector mutes during rebuilds.
     */
    private EditBox field(int x, int y, int w, String hint, String value) {
        if (y < inspectorTop || y + 20 > inspectorBottom) {
            return null;
        }
        CwsStudioEditBox box = new CwsStudioEditBox(
                f_96547_, x, y, Math.max(40, w), 20, Component.m_237113_(hint));
        box.m_257771_(Component.m_237113_(hint));
        box.m_257544_(Tooltip.m_257550_(Component.m_237113_(hint)));
        box.m_94199_(8192);
        box.m_94144_(value == null ? "" : value);
        box.m_94151_(ignored -> liveCommitInspector());
        return m_142416_(box);
    }

    /**
     * Writes every inspector box into the graph on each keystroke so the canvas previews the
     * change. It then records the change for history without rebuilding widgets, which keeps focus
     * in the box being typed in.
     */
    private void liveCommitInspector() {
        if (suppressLiveInspector) {
            return;
        }
        commitInspector();
        observeGraphMutation();
        status = "Live graph preview updated.";
        statusError = false;
    }

    private String graphJson() {
        return COPY_GSON.toJson(graph);
    }

    // Viewport state is reset so panning and zooming do not count as authored edits.
    private String graphHistoryFingerprint() {
        // Works on a copy so the live viewport values stay untouched.
        ActionGraph copy = copyGraph(graph);
        if (copy.editor != null) {
            copy.editor.pan_x = 0;
            copy.editor.pan_y = 0;
            copy.editor.zoom = 1.0D;
        }
        return COPY_GSON.toJson(copy);
    }

    /**
     * Compares the current graph with the last observed state. A fingerprint change starts or
     * extends a history burst: the pre-burst JSON is stored in pendingHistorySnapshot only if none
     * is pending, and the idle counter restarts. Any change, including pan and zoom, sets dirty.
     * Both baselines then move to the current state.
     */
    private void observeGraphMutation() {
        String current = graphJson();
        String fingerprint = graphHistoryFingerprint();
        // Null baselines are seeded from the current state, so the first observation reports no
        // change.
        if (observedGraphJson == null) observedGraphJson = current;
        if (observedHistoryFingerprint == null) observedHistoryFingerprint = fingerprint;
        boolean fullChanged = !java.util.Objects.equals(current, observedGraphJson);
        boolean authoredChanged = !java.util.Objects.equals(fingerprint, observedHistoryFingerprint);
        if (authoredChanged) {
            if (pendingHistorySnapshot == null) pendingHistorySnapshot = observedGraphJson;
            historyIdleTicks = 0;
        }
        if (fullChanged) dirty = true;
        observedGraphJson = current;
        observedHistoryFingerprint = fingerprint;
    }

    /**
     * Closes the current burst. It observes once more, then pushes the snapshot taken before the
     * burst as a single undo entry.
     */
    private void flushGraphHistory() {
        observeGraphMutation();
        if (pendingHistorySnapshot == null) return;
        pushGraphUndo(pendingHistorySnapshot);
        pendingHistorySnapshot = null;
        historyIdleTicks = 0;
    }

    /**
     * Skips null and any snapshot equal to the top entry, keeps at most 100 entries by dropping
     * the oldest, and clears redo because a new edit invalidates the redo path.
     */
    private void pushGraphUndo(String json) {
        if (json == null || (!undo.isEmpty() && undo.peekFirst().equals(json))) return;
        undo.addFirst(json);
        while (undo.size() > 100) undo.removeLast();
        redo.clear();
    }

    /**
     * Flushing first turns unfinished edits into an undo entry, so one undo reverts them rather
     * than something older. The current JSON goes onto redo before the older state is restored.
     */
    private void undoGraph() {
        flushGraphHistory();
        if (undo.isEmpty()) return;
        redo.addFirst(graphJson());
        restoreGraph(undo.removeFirst(), "Undo");
    }

    private void redoGraph() {
        flushGraphHistory();
        if (redo.isEmpty()) return;
        undo.addFirst(graphJson());
        restoreGraph(redo.removeFirst(), "Redo");
    }

    /**
     * Parses the snapshot, copies each top-level field into the existing graph object, and
     * normalizes. The selection falls back to the entry if the selected node is gone. Baselines
     * are reset to the restored state so the tick handler does not record the restore as a new
     * edit. A parse failure leaves the graph unchanged and shows the error in the status bar.
     */
    private void restoreGraph(String json, String action) {
        try {
            ActionGraph restored = COPY_GSON.fromJson(json, ActionGraph.class);
            if (restored == null) {
                return;
            }
            graph.version = restored.version;
            graph.entry = restored.entry;
            graph.nodes = restored.nodes;
            graph.links = restored.links;
            graph.editor = restored.editor;
            graph.max_steps = restored.max_steps;
            graph.max_visits_per_node = restored.max_visits_per_node;
            normalizeGraph();
            if (!graph.nodes.containsKey(selectedNode)) {
                selectedNode = graph.entry;
            }
            selectedLink = -1;
            pendingHistorySnapshot = null;
            observedGraphJson = graphJson();
            observedHistoryFingerprint = graphHistoryFingerprint();
            dirty = true;
            status = action + " applied.";
            statusError = false;
            m_7856_();
        } catch (RuntimeException error) {
            status = action + " failed: " + (error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage());
            statusError = true;
        }
    }

    /**
     * Follows the same visibility rule as field and returns null outside the band, so callers that
     * store the result must tolerate null. A blank tooltip is skipped.
     */
    private Button button(int x, int y, int w, String label, String tooltip, Button.OnPress press) {
        if (y < inspectorTop || y + 20 > inspectorBottom) {
            return null;
        }
        Button button = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(label), press)
                .bounds(x, y, Math.max(20, w), 20).build());
        if (tooltip != null && !tooltip.isBlank()) {
            button.m_257544_(Tooltip.m_257550_(Component.m_237113_(tooltip)));
        }
        return button;
    }

    /**
     * logicalBottom already has the scroll offset subtracted, so the offset is added back to get
     * the full height. For example, inspectorTop 96, scroll 28 and a last row ending at y 300 give
     * 300 + 28 - 96 + 8 = 240. The scroll is then passed with the bounds 0 and maxInspectorScroll
     * in case the content shrank.
     */
    private void finishInspector(int logicalBottom) {
        inspectorContentHeight = Math.max(0, logicalBottom + inspectorScroll - inspectorTop + 8);
        inspectorScroll = Mth.m_14045_(inspectorScroll, 0, maxInspectorScroll());
    }

    /**
     * The visible band is treated as at least 40 tall. Content of 240 in a 150 tall band allows 90
     * pixels of scrolling, and content shorter than the band allows none.
     */
    private int maxInspectorScroll() {
        return Math.max(0, inspectorContentHeight - Math.max(40, inspectorBottom - inspectorTop));
    }

    /**
     * Buttons that were not built for this card type, or that lie outside the visible band, are
     * null and skipped.
     */
    private void updateMessages(ActionNode node) {
        if (typeButton != null) {
            typeButton.m_93666_(Component.m_237113_("Node: " + normalized(node.type)));
        }
        if (node.action != null) {
            if (actionTypeButton != null) {
                actionTypeButton.m_93666_(Component.m_237113_("Action: " + normalized(node.action.type)));
            }
            if (operationButton != null) {
                operationButton.m_93666_(Component.m_237113_("Operation: " + normalized(node.action.operation)));
            }
            if (runAsButton != null) {
                runAsButton.m_93666_(Component.m_237113_("Run as: " + normalized(node.action.run_as)));
            }
            if (booleanButton != null) {
                booleanButton.m_93666_(Component.m_237113_("Boolean: " + tri(node.action.boolean_value)));
            }
            if (silentButton != null) {
                silentButton.m_93666_(Component.m_237113_("Silent: " + onOff(node.action.silent)));
            }
            if (bypassButton != null) {
                bypassButton.m_93666_(Component.m_237113_("Bypass perms: " + onOff(node.action.bypass_permissions)));
            }
            if (requireOperatorButton != null) {
                requireOperatorButton.m_93666_(Component.m_237113_("Operator only: " + onOff(node.action.require_operator)));
            }
            if (createButton != null) {
                createButton.m_93666_(Component.m_237113_("Create objective: " + onOff(node.action.create_if_missing)));
            }
            if (actionBarButton != null) {
                actionBarButton.m_93666_(Component.m_237113_("Action bar: " + onOff(node.action.action_bar)));
            }
        }
        if (node.condition != null && node.condition.binding != null) {
            if (conditionTypeButton != null) {
                conditionTypeButton.m_93666_(Component.m_237113_("Binding: " + node.condition.binding.normalizedType()));
            }
            if (conditionOperatorButton != null) {
                conditionOperatorButton.m_93666_(Component.m_237113_("Operator: " + normalized(node.condition.operator)));
            }
            if (conditionBooleanButton != null) {
                conditionBooleanButton.m_93666_(Component.m_237113_("Boolean: " + tri(node.condition.boolean_value)));
            }
            if (conditionInvertButton != null) {
                conditionInvertButton.m_93666_(Component.m_237113_("Invert: " + onOff(node.condition.invert)));
            }
        }
        if (slotInvertButton != null) {
            slotInvertButton.m_93666_(Component.m_237113_("Invert result: " + onOff(node.invert)));
        }
        if (recipeModeButton != null) {
            recipeModeButton.m_93666_(Component.m_237113_("Craft mode: " + normalized(node.recipe_mode)));
        }
        if (furnaceRecipeTypeButton != null) {
            furnaceRecipeTypeButton.m_93666_(Component.m_237113_("Type: " + normalized(node.furnace_recipe_type)));
        }
        if (furnaceModeButton != null) {
            furnaceModeButton.m_93666_(Component.m_237113_("Mode: " + normalized(node.furnace_mode)));
        }
        if (furnaceVanillaButton != null) {
            furnaceVanillaButton.m_93666_(Component.m_237113_("Use vanilla recipe: " + onOff(node.furnace_use_vanilla_recipe)));
        }
        if (furnaceRequireFuelButton != null) {
            furnaceRequireFuelButton.m_93666_(Component.m_237113_("Require fuel: " + onOff(node.furnace_require_fuel)));
        }
        if (furnaceConsumeFuelButton != null) {
            furnaceConsumeFuelButton.m_93666_(Component.m_237113_("Consume fuel: " + onOff(node.furnace_consume_fuel)));
        }
        if (furnaceConsumeInputButton != null) {
            furnaceConsumeInputButton.m_93666_(Component.m_237113_("Consume input: " + onOff(node.furnace_consume_input)));
        }
        if (furnaceAwardExperienceButton != null) {
            furnaceAwardExperienceButton.m_93666_(Component.m_237113_("Award XP: " + onOff(node.furnace_award_experience)));
        }
        if (furnaceOverflowButton != null) {
            furnaceOverflowButton.m_93666_(Component.m_237113_("Overflow: " + normalized(node.furnace_overflow)));
        }
        if (mergeButton != null) {
            mergeButton.m_93666_(Component.m_237113_("Merge mode: " + normalized(node.merge_mode)));
        }
    }

    /**
     * Reverse of buildInspector. It writes whichever widgets exist back into the selected link,
     * the graph settings, or the selected node, in that priority. Unparsable or missing numbers
     * keep the stored value because parseInt and parseDouble fall back to it, and each number then
     * gets the same bounds the editor uses elsewhere.
     */
    private void commitInspector() {
        if (selectedLink >= 0 && selectedLink < graph.links.size()) {
            ActionLink link = graph.links.get(selectedLink);
            if (linkOutputField != null) {
                // Pin names are trimmed but otherwise free text. outputPoint draws an unknown
                // output name at the next pin.
                link.output = linkOutputField.m_94155_().trim();
            }
            if (linkInputField != null) {
                link.input = linkInputField.m_94155_().trim();
            }
            link.order = Mth.m_14045_(parseInt(linkOrderField, link.order), -1_000_000, 1_000_000);
            // Weights below zero become zero, and order is passed with the bounds
            // -1000000..1000000.
            link.weight = Math.max(0.0D, parseDouble(linkWeightField, link.weight));
            return;
        }

        ActionNode node = selected();
        if (node == null) {
            graph.max_steps = Mth.m_14045_(parseInt(graphMaxStepsField, graph.max_steps), 1, 10000);
            graph.max_visits_per_node = Mth.m_14045_(parseInt(graphVisitCapField, graph.max_visits_per_node), 1, 1000);
            if (graph.editor != null) {
                graph.editor.grid_size = Mth.m_14045_(parseInt(graphGridField, graph.editor.grid_size), 4, 64);
            }
            return;
        }

        if (titleField != null) {
            node.title = titleField.m_94155_();
        }
        if (descriptionField != null) {
            node.description = descriptionField.m_94155_();
        }
        // Coordinates accept any parsed integer. Only width and the visit cap get bounds here; the
        // box hint says a visit cap of 0 means the graph default.
        node.x = parseInt(nodeXField, node.x);
        node.y = parseInt(nodeYField, node.y);
        node.width = Mth.m_14045_(parseInt(widthField, node.width), 80, 600);
        node.max_visits = Mth.m_14045_(parseInt(visitsField, node.max_visits), 0, 1000);
        if (normalized(node.type).equals("action") && node.action != null) {
            if (targetField != null) {
                setTarget(node.action, targetField.m_94155_());
            }
            if (numericField != null) {
                node.action.value = parseDouble(numericField, node.action.value);
            }
            if (stringField != null) {
                node.action.string_value = blankToNull(stringField.m_94155_());
            }
            if (minField != null) {
                node.action.min = parseOptionalDouble(minField);
            }
            if (maxField != null) {
                node.action.max = parseOptionalDouble(maxField);
            }
            if (soundVolumeField != null) {
                node.action.volume = (float) Math.max(0.0, parseDouble(soundVolumeField, node.action.volume));
            }
            if (soundPitchField != null) {
                node.action.pitch = (float) Math.max(0.01, parseDouble(soundPitchField, node.action.pitch));
            }
        }
        if (normalized(node.type).equals("condition") && node.condition != null) {
            if (node.condition.binding == null) {
                node.condition.binding = new ValueBinding();
            }
            if (conditionKeyField != null) {
                if (node.condition.binding.normalizedType().startsWith("palladium")) {
                    node.condition.binding.property = conditionKeyField.m_94155_();
                } else {
                    node.condition.binding.objective = conditionKeyField.m_94155_();
                }
            }
            if (conditionValueField != null) {
                node.condition.value = parseDouble(conditionValueField, node.condition.value);
            }
        }
        if (normalized(node.type).equals("slot_item")) {
            if (slotIdField != null) {
                node.slot_id = slotIdField.m_94155_().trim();
            }
            if (slotItemField != null) {
                node.item = slotItemField.m_94155_().trim();
            }
            // The max count uses the freshly committed min count as its lower bound. Entering min
            // 10 and max 5 therefore stores a max of 10.
            node.min_count = Mth.m_14045_(parseInt(slotMinField, node.min_count), 1, 64);
            node.max_count = Mth.m_14045_(parseInt(slotMaxField, node.max_count), node.min_count, 64);
        }
        if (normalized(node.type).equals("slot_recipe")) {
            node.recipe_crafts = Mth.m_14045_(parseInt(recipeCraftsField, node.recipe_crafts), 1, 4096);
            node.recipe_max_crafts = Mth.m_14045_(parseInt(recipeMaxCraftsField, node.recipe_max_crafts), 1, 4096);
        }
        if (normalized(node.type).equals("furnace_recipe")) {
            if (furnaceInputSlotField != null) node.furnace_input_slot = furnaceInputSlotField.m_94155_().trim();
            if (furnaceFuelSlotField != null) node.furnace_fuel_slot = furnaceFuelSlotField.m_94155_().trim();
            if (furnaceOutputSlotField != null) node.furnace_output_slot = furnaceOutputSlotField.m_94155_().trim();
            if (furnaceInputItemField != null) node.furnace_input_item = furnaceInputItemField.m_94155_().trim();
            node.furnace_input_count = Mth.m_14045_(parseInt(furnaceInputCountField, node.furnace_input_count), 1, 64);
            node.furnace_cook_ticks = Mth.m_14045_(parseInt(furnaceCookTicksField, node.furnace_cook_ticks), 1, 72000);
            node.furnace_experience = Math.max(0.0, parseDouble(furnaceExperienceField, node.furnace_experience));
            node.furnace_processes = Mth.m_14045_(parseInt(furnaceProcessesField, node.furnace_processes), 1, 4096);
            node.furnace_max_processes = Mth.m_14045_(parseInt(furnaceMaxProcessesField, node.furnace_max_processes), 1, 4096);
            if (furnaceResultItemField != null) node.furnace_result_item = furnaceResultItemField.m_94155_().trim();
            node.furnace_result_count = Mth.m_14045_(parseInt(furnaceResultCountField, node.furnace_result_count), 0, 64);
            if (furnaceResultNbtField != null) node.furnace_result_nbt = furnaceResultNbtField.m_94155_();
        }
        // Handled outside the type checks because delayField exists only in the delay layout and
        // stays null otherwise.
        if (delayField != null) {
            node.delay_ticks = Mth.m_14045_(parseInt(delayField, node.delay_ticks), 0, 72000);
        }
    }

    /**
     * Commits pending box text, turns any pending edit into an undo entry, and validates, stopping
     * on errors so the message stays visible. Otherwise a fresh copy goes to apply, so later
     * changes to the working graph cannot reach the caller, and control returns to the parent.
     */
    private void applyAndClose() {
        commitInspector();
        flushGraphHistory();
        validateGraph();
        if (statusError) {
            return;
        }
        if (apply != null) {
            apply.accept(copyGraph(graph));
        }
        f_96541_.m_91152_(parent);
    }

    /**
     * Validates the graph in context. The owner definition is deep-copied, its buttons are
     * replaced by a single graph_test button holding the live graph, and GuiDefinitionValidator
     * runs on the result. Only issues whose path contains action_graph are kept, so problems
     * elsewhere in the owner do not block this screen. The first error is shown; otherwise the
     * status lists node, link and warning counts.
     */
    private void validateGraph() {
        commitInspector();
        GuiDefinition wrapper = ownerDefinition == null
                ? new GuiDefinition()
                : COPY_GSON.fromJson(COPY_GSON.toJson(ownerDefinition), GuiDefinition.class);
        wrapper.buttons = new LinkedHashMap<>();
        CustomButton button = new CustomButton();
        button.action_graph = graph;
        wrapper.buttons.put("graph_test", button);
        List<GuiDefinitionValidator.Issue> issues = GuiDefinitionValidator.validate(null, wrapper);
        List<GuiDefinitionValidator.Issue> graphIssues = issues.stream()
                .filter(i -> i.path().contains("action_graph"))
                .toList();
        GuiDefinitionValidator.Issue firstError = graphIssues.stream()
                .filter(i -> i.severity() == GuiDefinitionValidator.Severity.ERROR)
                .findFirst()
                .orElse(null);
        if (firstError != null) {
            status = firstError.path() + ": " + firstError.message();
            statusError = true;
        } else {
            long warnings = graphIssues.stream().filter(i -> i.severity() == GuiDefinitionValidator.Severity.WARNING).count();
            status = "Graph valid: " + graph.nodes.size() + " nodes, " + graph.links.size() + " links"
                    + (warnings > 0 ? ", " + warnings + " warning(s)." : ".");
            statusError = false;
        }
    }

    /**
     * Replaces the whole graph with a start card followed by one action card per legacy action,
     * each chained from the previous card through its next pin. Cards zigzag: action 1 at (220,
     * 70), action 2 at (410, 160), action 3 at (600, 70). The closing m_7856_ call flushes the
     * replacement as one undo entry.
     */
    private void importLegacy() {
        commitInspector();
        if (legacyActions.isEmpty()) {
            status = "There is no legacy ordered action list to import.";
            statusError = false;
            return;
        }
        graph.nodes.clear();
        graph.links.clear();
        ActionNode start = new ActionNode();
        start.type = "start";
        start.title = "Event Start";
        start.x = 30;
        start.y = 70;
        start.width = 144;
        graph.nodes.put("start", start);
        graph.entry = "start";
        String previous = "start";
        int index = 0;
        for (GuiAction action : legacyActions) {
            index++;
            String id = uniqueId("action_" + index);
            ActionNode node = new ActionNode();
            node.type = "action";
            node.title = pretty(normalized(action.type));
            // Each action is deep-copied, so later edits to the card do not change legacyActions.
            node.action = copyAction(action);
            node.x = 220 + (index - 1) * 190;
            node.y = 70 + ((index - 1) % 2) * 90;
            graph.nodes.put(id, node);
            link(previous, "next", id);
            previous = id;
        }
        selectedNode = graph.entry;
        selectedLink = -1;
        status = "Imported " + legacyActions.size() + " ordered actions into a connected graph.";
        statusError = false;
        m_7856_();
    }

    /**
     * Places each card by its longest distance from the entry along links. Depths are relaxed
     * repeatedly, at most once per node, so cycles stop instead of growing forever. For example,
     * links entry->a, entry->b and a->b give a depth 1 and b depth 2, placing b at x 40 + 2 * 210
     * = 460. Unreached cards get depth 0.
     */
    private void autoLayout() {
        commitInspector();
        Map<String, Integer> depth = new LinkedHashMap<>();
        depth.put(graph.entry, 0);
        boolean changed = true;
        int pass = 0;
        while (changed && pass++ < graph.nodes.size()) {
            changed = false;
            for (ActionLink link : graph.links) {
                Integer parent = depth.get(link.from);
                if (parent == null) {
                    continue;
                }
                if (!depth.containsKey(link.to) || depth.get(link.to) < parent + 1) {
                    depth.put(link.to, parent + 1);
                    changed = true;
                }
            }
        }
        Map<Integer, Integer> rows = new LinkedHashMap<>();
        for (Map.Entry<String, ActionNode> entry : graph.nodes.entrySet()) {
            int d = depth.getOrDefault(entry.getKey(), 0);
            // merge returns the updated count for this depth, so the first card at a depth gets
            // row 0, the next row 1, and so on, 115 units apart.
            int row = rows.merge(d, 1, Integer::sum) - 1;
            entry.getValue().x = 40 + d * 210;
            entry.getValue().y = 45 + row * 115;
        }
        // Only the position boxes are refreshed, not the whole inspector. The tick handler picks
        // up the move for history.
        syncPositionFields(selected());
        status = "Graph arranged by execution depth.";
        statusError = false;
    }

    /**
     * Runs each tick. It observes the graph for changes unless a card is being dragged, because
     * drags record their own undo entry on release. After ten consecutive ticks without a new
     * authored change, a pending burst is flushed onto the undo stack.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        if (!draggingNode) {
            observeGraphMutation();
        }
        if (!draggingNode && pendingHistorySnapshot != null && ++historyIdleTicks >= 10) {
            flushGraphHistory();
        }
    }

    /**
     * Order of precedence: an open context menu, then widgets through the super call, then
     * canvas-only handling. Right-click selects a wire or opens the card menu, and the middle
     * button starts panning. Left-click tries an output pin, then an input pin while linking, then
     * a card, which also starts a drag, and finally clears the selection.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (contextX >= 0) {
            if (handleContextClick((int) mouseX, (int) mouseY, button)) {
                return true;
            }
            // A click that misses the menu closes it and then continues through normal handling.
            closeContext();
        }
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        if (!insideCanvas(mouseX, mouseY)) {
            return false;
        }
        int sx = (int) mouseX;
        int sy = (int) mouseY;
        String hit = hitNode(sx, sy);
        // Wires are tested only when no card is under the cursor, because cards are drawn over
        // wires.
        int wire = hit == null ? hitLink(sx, sy) : -1;
        if (button == 1) {
            commitInspector();
            if (wire >= 0) {
                selectedLink = wire;
                selectedNode = "";
                status = "Selected link " + graph.links.get(wire).from + " → " + graph.links.get(wire).to
                        + ". Edit weight, order, pins, or enabled state in the inspector.";
                statusError = false;
                m_7856_();
                return true;
            }
            openContext(sx, sy, hit == null ? "" : hit);
            if (hit != null) {
                selectedNode = hit;
                selectedLink = -1;
                m_7856_();
            }
            return true;
        }
        // Panning stores the starting offset and the anchor point; the drag handler adds the mouse
        // delta to them.
        if (button == 2) {
            panning = true;
            panAnchorX = sx;
            panAnchorY = sy;
            panStartX = graph.editor.pan_x;
            panStartY = graph.editor.pan_y;
            return true;
        }
        if (button != 0) {
            return false;
        }

        // Output pins are tested before input pins and cards, so a pin on a card's edge wins over
        // selecting that card.
        PortHit output = hitOutputPort(sx, sy);
        if (output != null) {
            linkingFrom = output.nodeId;
            linkingOutput = output.output;
            status = "Connecting " + output.nodeId + "." + output.output + " — click another node's input pin.";
            statusError = false;
            return true;
        }
        String input = hitInputPort(sx, sy);
        // An input pin only matters while a wire is pending; otherwise the click goes on to the
        // card under it. Dropping a wire on the source card's own input cancels it without
        // creating a link.
        if (input != null && !linkingFrom.isBlank()) {
            if (!input.equals(linkingFrom)) {
                commitInspector();
                selectedLink = link(linkingFrom, linkingOutput, input);
                selectedNode = "";
                status = "Connected " + linkingFrom + "." + linkingOutput + " → " + input + ". The new wire is selected for weight/order editing.";
            }
            linkingFrom = "";
            linkingOutput = "next";
            m_7856_();
            return true;
        }

        // Selecting rebuilds the inspector before the drag starts. The pre-drag JSON is kept so
        // the whole move can be undone in one step.
        if (hit != null) {
            commitInspector();
            selectedNode = hit;
            selectedLink = -1;
            m_7856_();
            ActionNode node = graph.nodes.get(hit);
            if (node == null) {
                return true;
            }
            draggingNode = true;
            dragMoved = false;
            dragNodeId = hit;
            dragHistorySnapshot = graphJson();
            dragAnchorX = sx;
            dragAnchorY = sy;
            dragStartNodeX = node.x;
            dragStartNodeY = node.y;
            return true;
        }

        // A click that misses cards and pins selects the wire under the cursor, or nothing when
        // wire is -1, and cancels any pending connection.
        selectedNode = "";
        selectedLink = wire;
        linkingFrom = "";
        if (wire >= 0) {
            status = "Selected link " + graph.links.get(wire).from + " → " + graph.links.get(wire).to + ".";
        }
        m_7856_();
        return true;
    }

    /**
     * Pan uses raw screen deltas because pan offsets are in screen pixels. Card moves divide the
     * mouse delta by zoom to get graph units, so at zoom 2, moving 30 pixels right moves the card
     * 15 units. Positions are computed from the drag start rather than accumulated, so rounding
     * does not drift.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (panning && button == 2) {
            graph.editor.pan_x = panStartX + (int) mouseX - panAnchorX;
            graph.editor.pan_y = panStartY + (int) mouseY - panAnchorY;
            return true;
        }
        if (draggingNode && button == 0 && graph.nodes.containsKey(dragNodeId)) {
            ActionNode node = graph.nodes.get(dragNodeId);
            double zoom = zoom();
            int nx = dragStartNodeX + (int) Math.round((mouseX - dragAnchorX) / zoom);
            int ny = dragStartNodeY + (int) Math.round((mouseY - dragAnchorY) / zoom);
            if (node.x != nx || node.y != ny) {
                node.x = nx;
                node.y = ny;
                dragMoved = true;
                dirty = true;
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * When a moved card is released, it snaps to the nearest grid line unless snapping is
     * explicitly off or m_96639_ returns true. Math.floorDiv keeps the rounding correct for
     * negatives: with grid 16, x 23 becomes floorDiv(31, 16) * 16 = 16, and x -9 becomes
     * floorDiv(-1, 16) * 16 = -16.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingNode) {
            ActionNode node = graph.nodes.get(dragNodeId);
            draggingNode = false;
            if (node != null && dragMoved && !Boolean.FALSE.equals(graph.editor.snap_to_grid) && !m_96639_()) {
                int grid = Mth.m_14045_(graph.editor.grid_size, 4, 64);
                node.x = Math.floorDiv(node.x + grid / 2, grid) * grid;
                node.y = Math.floorDiv(node.y + grid / 2, grid) * grid;
            }
            if (node != null) {
                syncPositionFields(node);
            }
            // The drag's own snapshot becomes the undo entry and pendingHistorySnapshot is
            // cleared. Resetting both baselines keeps the tick handler from recording the same
            // move a second time.
            if (dragMoved) {
                if (dragHistorySnapshot != null && !dragHistorySnapshot.equals(graphJson())) {
                    pushGraphUndo(dragHistorySnapshot);
                }
                pendingHistorySnapshot = null;
                observedGraphJson = graphJson();
                observedHistoryFingerprint = graphHistoryFingerprint();
                status = "Moved " + dragNodeId + " to " + (node == null ? "new position" : node.x + ", " + node.y) + ".";
                statusError = false;
            }
            dragMoved = false;
            dragNodeId = "";
            dragHistorySnapshot = null;
            return true;
        }
        if (button == 2) {
            panning = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Writes the card position into the X and Y boxes with the live responder muted, so setting
     * the text does not trigger another commit.
     */
    private void syncPositionFields(ActionNode node) {
        if (node == null) return;
        suppressLiveInspector = true;
        try {
            if (nodeXField != null) nodeXField.m_94144_(Integer.toString(node.x));
            if (nodeYField != null) nodeYField.m_94144_(Integer.toString(node.y));
        } finally {
            suppressLiveInspector = false;
        }
    }

    /**
     * Scroll goes first to the open context menu, one row per notch, then to the inspector, 28
     * pixels per notch, rebuilding only when the offset changed. Otherwise it zooms the canvas
     * when m_96637_ is true. Zoom steps by 10 percent: scrolling up takes 1.0 to 1.1 and then
     * 1.21, and scrolling down takes 1.0 to 0.9, with bounds 0.35 and 2.50.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (contextX >= 0) {
            // The menu shows eight rows, so its scroll range is the item count minus eight. The
            // five-item card menu therefore cannot scroll.
            contextScroll = Mth.m_14045_(contextScroll - (int) Math.signum(delta), 0, Math.max(0, contextItems().size() - 8));
            return true;
        }
        if (mouseX >= f_96543_ - inspectorWidth && mouseX < f_96543_ && mouseY >= inspectorTop && mouseY < inspectorBottom) {
            int previous = inspectorScroll;
            inspectorScroll = Mth.m_14045_(inspectorScroll - (int) Math.signum(delta) * 28, 0, maxInspectorScroll());
            if (inspectorScroll != previous) {
                m_7856_();
            }
            return true;
        }
        if (insideCanvas(mouseX, mouseY) && m_96637_()) {
            double old = zoom();
            graph.editor.zoom = Mth.m_14008_(old * (delta > 0 ? 1.10 : 0.90), 0.35, 2.50);
            status = "Zoom: " + Math.round(graph.editor.zoom * 100.0D) + "%";
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Shortcuts are skipped while CwsStudioInput reports typing, so letters and Delete reach the
     * focused box. With m_96637_ true, Z without m_96638_ undoes, and Y or Z with m_96638_ redoes.
     * Escape only cancels a pending wire, and Delete removes the selected link before considering
     * the selected card.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (CwsStudioInput.isTyping(this)) {
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        if (m_96637_()) {
            if (keyCode == GLFW.GLFW_KEY_Z && !m_96638_()) {
                undoGraph();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_Y || (keyCode == GLFW.GLFW_KEY_Z && m_96638_())) {
                redoGraph();
                return true;
            }
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && !linkingFrom.isBlank()) {
            linkingFrom = "";
            status = "Connection cancelled.";
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DELETE) {
            if (selectedLink >= 0) {
                deleteSelectedLink();
                return true;
            }
            if (!selectedNode.isBlank()) {
                deleteSelected();
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * The drawing order sets the layers: canvas and inspector background first, widgets over them
     * through the super call, and the context menu and hover tooltips on top.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        CwsStudioTheme.screen(graphics, f_96543_, f_96544_);
        CwsStudioTheme.topBar(graphics, f_96543_, toolbarHeight);
        drawCanvas(graphics, mouseX, mouseY);
        drawInspectorPanel(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        drawContext(graphics, mouseX, mouseY);
        drawHoverHelp(graphics, mouseX, mouseY);
    }

    /**
     * Draws the grid, wires, cards, the pending wire and the optional minimap inside a bounded
     * canvas region. The finally block ensures the closing call paired with the one before the try
     * runs even if a draw throws. The caption and status bar are drawn afterwards, outside that
     * region.
     */
    private void drawCanvas(GuiGraphics g, int mouseX, int mouseY) {
        int right = canvasRight();
        CwsStudioTheme.inset(g, 6, toolbarHeight, right - 6, f_96544_ - 24 - toolbarHeight);
        g.m_280588_(6, toolbarHeight, right, f_96544_ - 24);
        try {
            drawGrid(g, right);
            drawLinks(g);
            for (Map.Entry<String, ActionNode> entry : graph.nodes.entrySet()) {
                drawNode(g, entry.getKey(), entry.getValue(), mouseX, mouseY);
            }
            if (!linkingFrom.isBlank()) {
                Point p = outputPoint(linkingFrom, linkingOutput);
                if (p != null) {
                    drawCurve(g, p.x, p.y, mouseX, mouseY, outputColor(linkingOutput));
                }
            }
            if (Boolean.TRUE.equals(graph.editor.show_minimap)) {
                drawMinimap(g, right);
            }
        } finally {
            g.m_280618_();
        }
        int captionY = toolbarHeight + 7;
        g.m_280509_(8, toolbarHeight + 3, right - 4, toolbarHeight + 23, 0xD90F151D);
        String caption = "VISUAL GRAPH  /  " + phaseName.toUpperCase(Locale.ROOT);
        CwsStudioTheme.drawMarquee(g, f_96547_, caption, 14, Math.max(15, right - 10), captionY, CwsStudioTheme.ACCENT, true, false);
        CwsStudioTheme.statusBar(g, f_96547_, status, statusError, right, f_96544_, "Ctrl+Z/Y undo");
    }

    /**
     * Grid lines are spaced by grid size times zoom, at least 4 pixels, and offset by the pan
     * modulo that spacing so they move with the canvas. For example, grid 16 at zoom 1.5 gives 24
     * pixel spacing, and pan_x -30 gives an offset of floorMod(-30, 24) = 18. Math.floorMod keeps
     * the offset non-negative for negative pans.
     */
    private void drawGrid(GuiGraphics g, int right) {
        int grid = Math.max(4, (int) Math.round(graph.editor.grid_size * zoom()));
        int ox = Math.floorMod(graph.editor.pan_x, grid);
        int oy = Math.floorMod(graph.editor.pan_y, grid);
        for (int x = 6 + ox; x < right; x += grid) {
            g.m_280509_(x, toolbarHeight, x + 1, f_96544_ - 24, 0x182C3A4A);
        }
        for (int y = toolbarHeight + oy; y < f_96544_ - 24; y += grid) {
            g.m_280509_(6, y, right, y + 1, 0x182C3A4A);
        }
    }

    /**
     * Wires are drawn in ascending order value, so higher orders lie on top. Indices are sorted
     * rather than the list itself, so selectedLink stays a valid index. The selected wire is drawn
     * with two white curves one pixel above and below its colored curve as an outline, and
     * disabled wires are grey.
     */
    private void drawLinks(GuiGraphics g) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < graph.links.size(); i++) {
            order.add(i);
        }
        order.sort(Comparator.comparingInt(i -> graph.links.get(i) == null ? 0 : graph.links.get(i).order));
        for (int index : order) {
            ActionLink link = graph.links.get(index);
            if (link == null) {
                continue;
            }
            Point a = outputPoint(link.from, link.output);
            Point b = inputPoint(link.to);
            if (a == null || b == null) {
                continue;
            }
            int color = Boolean.FALSE.equals(link.enabled) ? 0xFF4B515B : outputColor(link.output);
            if (index == selectedLink) {
                drawCurve(g, a.x, a.y - 1, b.x, b.y - 1, 0xFFE7EDF5);
                drawCurve(g, a.x, a.y + 1, b.x, b.y + 1, 0xFFE7EDF5);
            }
            drawCurve(g, a.x, a.y, b.x, b.y, color);
        }
    }

    /**
     * Returns the wire closest to the point within 6 pixels, or -1. Each wire is approximated by
     * 28 straight pieces along the same curve the drawing uses, and the smallest distance over all
     * pieces decides. Only a strictly closer wire replaces the best one, and links are scanned
     * from last to first, so on a tie the later link in the list wins.
     */
    private int hitLink(double sx, double sy) {
        double best = 6.0D;
        int bestIndex = -1;
        for (int index = graph.links.size() - 1; index >= 0; index--) {
            ActionLink link = graph.links.get(index);
            if (link == null) {
                continue;
            }
            Point a = outputPoint(link.from, link.output);
            Point b = inputPoint(link.to);
            if (a == null || b == null) {
                continue;
            }
            Point previous = a;
            for (int step = 1; step <= 28; step++) {
                Point current = curvePoint(a.x, a.y, b.x, b.y, step / 28.0D);
                double distance = distanceToSegment(sx, sy, previous.x, previous.y, current.x, current.y);
                if (distance < best) {
                    best = distance;
                    bestIndex = index;
                }
                previous = current;
            }
        }
        return bestIndex;
    }

    /**
     * Cubic Bezier whose control points are pushed sideways by bend, so wires leave and enter
     * cards horizontally; the y control points equal the end points. For example, from (0, 0) to
     * (100, 40) bend is 50, both x controls sit at 50, and the midpoint at t = 0.5 lands at (50,
     * 20). It must match drawCurve, or clicks will miss the drawn wire.
     */
    private static Point curvePoint(int x1, int y1, int x2, int y2, double t) {
        double bend = Math.max(24.0D, Math.abs(x2 - x1) / 2.0D);
        double u = 1.0D - t;
        int x = (int) Math.round(u * u * u * x1 + 3.0D * u * u * t * (x1 + bend) + 3.0D * u * t * t * (x2 - bend) + t * t * t * x2);
        int y = (int) Math.round(u * u * u * y1 + 3.0D * u * u * t * y1 + 3.0D * u * t * t * y2 + t * t * t * y2);
        return new Point(x, y);
    }

    /**
     * Projects the point onto the segment and keeps the projection parameter between 0 and 1, so
     * beyond either end the nearest end point is used. A zero-length segment falls back to plain
     * point distance.
     */
    private static double distanceToSegment(double px, double py, double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double lengthSquared = dx * dx + dy * dy;
        if (lengthSquared <= 1.0e-9) {
            return Math.hypot(px - x1, py - y1);
        }
        double t = Mth.m_14008_((((px - x1) * dx) + ((py - y1) * dy)) / lengthSquared, 0.0D, 1.0D);
        return Math.hypot(px - (x1 + t * dx), py - (y1 + t * dy));
    }

    /**
     * Fits the bounding box of all cards, widened by 40 units on each side, into a 138 by 88 box
     * with 4 pixels of padding, using one scale for both axes. For example, cards spanning 400 by
     * 200 become 480 by 280 with margins, giving a scale of min(130 / 480, 80 / 280) = 0.271. The
     * yellow outline maps the visible canvas corners back into graph units. The map is skipped
     * when it would overlap the toolbar or the left edge.
     */
    private void drawMinimap(GuiGraphics g, int canvasRight) {
        if (graph.nodes == null || graph.nodes.isEmpty()) {
            return;
        }
        int mapW = 138;
        int mapH = 88;
        int mapX = canvasRight - mapW - 8;
        int mapY = f_96544_ - 24 - mapH - 8;
        if (mapX < 10 || mapY < toolbarHeight + 8) {
            return;
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (ActionNode node : graph.nodes.values()) {
            if (node == null) continue;
            minX = Math.min(minX, node.x);
            minY = Math.min(minY, node.y);
            maxX = Math.max(maxX, node.x + Math.max(80, node.width));
            maxY = Math.max(maxY, node.y + nodeHeight(node));
        }
        if (minX == Integer.MAX_VALUE) {
            return;
        }
        int margin = 40;
        minX -= margin;
        minY -= margin;
        maxX += margin;
        maxY += margin;
        double scale = Math.min((mapW - 8.0D) / Math.max(1, maxX - minX), (mapH - 8.0D) / Math.max(1, maxY - minY));
        g.m_280509_(mapX, mapY, mapX + mapW, mapY + mapH, 0xD9080B10);
        g.m_280637_(mapX, mapY, mapW, mapH, 0xFF52647A);
        for (Map.Entry<String, ActionNode> entry : graph.nodes.entrySet()) {
            ActionNode node = entry.getValue();
            int x = mapX + 4 + (int) Math.round((node.x - minX) * scale);
            int y = mapY + 4 + (int) Math.round((node.y - minY) * scale);
            int w = Math.max(2, (int) Math.round(Math.max(80, node.width) * scale));
            int h = Math.max(2, (int) Math.round(nodeHeight(node) * scale));
            g.m_280509_(x, y, x + w, y + h, entry.getKey().equals(selectedNode) ? 0xFFE7EDF5 : nodeColor(node.type));
        }
        int viewLeft = screenToGraphX(6);
        int viewTop = screenToGraphY(toolbarHeight);
        int viewRight = screenToGraphX(canvasRight);
        int viewBottom = screenToGraphY(f_96544_ - 24);
        int vx = mapX + 4 + (int) Math.round((viewLeft - minX) * scale);
        int vy = mapY + 4 + (int) Math.round((viewTop - minY) * scale);
        int vw = Math.max(2, (int) Math.round((viewRight - viewLeft) * scale));
        int vh = Math.max(2, (int) Math.round((viewBottom - viewTop) * scale));
        g.m_280637_(vx, vy, vw, vh, 0xFFFFD65A);
        g.m_280056_(f_96547_, "MINIMAP", mapX + 5, mapY + 4, 0xFF93A0B2, false);
    }


    /**
     * Draws the same Bezier as curvePoint, but with 24 float samples instead of 28 double ones,
     * joining the samples with drawSegment.
     */
    private void drawCurve(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        int bend = Math.max(24, Math.abs(x2 - x1) / 2);
        int previousX = x1;
        int previousY = y1;
        for (int i = 1; i <= 24; i++) {
            float t = i / 24.0F;
            float u = 1.0F - t;
            int x = Math.round(u * u * u * x1 + 3 * u * u * t * (x1 + bend) + 3 * u * t * t * (x2 - bend) + t * t * t * x2);
            int y = Math.round(u * u * u * y1 + 3 * u * u * t * y1 + 3 * u * t * t * y2 + t * t * t * y2);
            drawSegment(g, previousX, previousY, x, y, color);
            previousX = x;
            previousY = y;
        }
    }

    /**
     * Steps along the longer axis one pixel at a time and stamps a 2 by 2 square at each step;
     * integer division spreads the shorter axis over those steps. A zero-length segment still
     * draws one square.
     */
    private void drawSegment(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int steps = Math.max(Math.abs(dx), Math.abs(dy));
        if (steps == 0) {
            g.m_280509_(x1, y1, x1 + 2, y1 + 2, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            int x = x1 + dx * i / steps;
            int y = y1 + dy * i / steps;
            g.m_280509_(x, y, x + 2, y + 2, color);
        }
    }

    /**
     * Draws one card: shadow, border, body, colored header, a yellow strip when it is the entry,
     * then title, id, summary, description and pins. The text areas stop short of a gutter for the
     * output labels, sized as the widest label plus 18 with bounds of 18 and half the card width.
     */
    private void drawNode(GuiGraphics g, String id, ActionNode node, int mouseX, int mouseY) {
        Rect r = nodeRect(node);
        int header = nodeColor(node.type);
        int body = id.equals(selectedNode) ? CwsStudioTheme.PANEL_SELECTED : CwsStudioTheme.PANEL_ALT;
        g.m_280509_(r.x + 2, r.y + 3, r.x + r.w + 2, r.y + r.h + 3, 0x66000000);
        g.m_280509_(r.x, r.y, r.x + r.w, r.y + r.h, CwsStudioTheme.BG);
        g.m_280509_(r.x + 1, r.y + 1, r.x + r.w - 1, r.y + r.h - 1, body);
        g.m_280509_(r.x + 1, r.y + 1, r.x + r.w - 1, r.y + scaled(NODE_HEADER), header);
        if (id.equals(graph.entry)) {
            g.m_280509_(r.x + 1, r.y + 1, r.x + 4, r.y + r.h - 1, 0xFFFFD65A);
        }
        boolean hot = id.equals(selectedNode) || inside(mouseX, mouseY, r.x, r.y, r.x + r.w, r.y + r.h);
        String title = node.title == null || node.title.isBlank() ? pretty(normalized(node.type)) : node.title;
        int titleRight = r.x + r.w - 8;
        // When the card is disabled, the title ends early so it does not run into the DISABLED
        // badge at the right of the header.
        if (Boolean.FALSE.equals(node.enabled)) {
            titleRight -= f_96547_.m_92895_("DISABLED") + 10;
        }
        drawNodeText(g, title, r.x + 8, Math.max(r.x + 24, titleRight), r.y + 5, CwsStudioTheme.TEXT, hot);
        List<String> outputs = outputs(node);
        int outputGutter = outputs.stream().mapToInt(f_96547_::m_92895_).max().orElse(0) + 18;
        outputGutter = Mth.m_14045_(outputGutter, 18, Math.max(18, r.w / 2));
        int contentRight = Math.max(r.x + 38, r.x + r.w - outputGutter);
        // Collapsed cards keep only the header and pins, and nodeHeight makes them shorter to
        // match.
        if (!Boolean.TRUE.equals(node.collapsed)) {
            drawNodeText(g, id, r.x + 6, contentRight, r.y + scaled(NODE_HEADER) + 5, 0xFF8F9BAD, hot);
            String summary = nodeSummary(node);
            if (!summary.isBlank()) {
                drawNodeText(g, summary, r.x + 6, contentRight, r.y + scaled(NODE_HEADER) + 17, 0xFFC8D0DC, hot);
            }
            if (node.description != null && !node.description.isBlank()) {
                drawNodeText(g, node.description, r.x + 6, contentRight, r.y + r.h - 12, 0xFF7D899A, hot);
            }
        }
        if (Boolean.FALSE.equals(node.enabled)) {
            g.m_280056_(f_96547_, "DISABLED", r.x + r.w - f_96547_.m_92895_("DISABLED") - 6, r.y + 5, 0xFFFFA1AA, false);
        }

        Point input = inputPoint(id);
        if (input != null) {
            drawPin(g, input.x, input.y, 0xFFB9C2D0);
        }
        for (String output : outputs) {
            Point p = outputPoint(id, output);
            if (p != null) {
                drawPin(g, p.x, p.y, outputColor(output));
                g.m_280056_(f_96547_, output, p.x - f_96547_.m_92895_(output) - 7, p.y - 4, 0xFFB7C0CD, false);
            }
        }
        if (inside(mouseX, mouseY, r.x, r.y, r.x + r.w, r.y + r.h)) {
            g.m_280637_(r.x - 1, r.y - 1, r.w + 2, r.h + 2, 0xFF64C8FF);
        }
    }

    /**
     * Text wider than its slot scrolls as a marquee only while the card is selected or hovered.
     * Otherwise trim cuts it and adds an ellipsis.
     */
    private void drawNodeText(GuiGraphics g, String text, int left, int right, int y, int color, boolean active) {
        if (f_96547_.m_92895_(text == null ? "" : text) > Math.max(1, right - left) && active) {
            CwsStudioTheme.drawMarquee(g, f_96547_, text, left, right, y, color, true, false);
        } else {
            g.m_280056_(f_96547_, trim(text, Math.max(1, right - left)), left, y, color, false);
        }
    }

    private void drawPin(GuiGraphics g, int x, int y, int color) {
        g.m_280509_(x - 3, y - 3, x + 4, y + 4, 0xFF07090D);
        g.m_280509_(x - 2, y - 2, x + 3, y + 3, color);
    }

    /**
     * Draws the inspector backdrop, heading and hint line; the widgets are drawn later by the
     * super call. The scrollbar thumb matches the visible share: with a 150 tall track and 300 of
     * content, the thumb is 150 * 150 / 300 = 75 tall, at least 18, and slides over the remaining
     * 75 pixels as the scroll goes from 0 to its maximum.
     */
    private void drawInspectorPanel(GuiGraphics g) {
        int x = f_96543_ - inspectorWidth;
        g.m_280509_(x, toolbarHeight, f_96543_, f_96544_, CwsStudioTheme.BG);
        g.m_280509_(x, toolbarHeight, x + 1, f_96544_ - 24, CwsStudioTheme.BORDER_STRONG);
        CwsStudioTheme.panel(g, x + 4, toolbarHeight + 4, inspectorWidth - 8, f_96544_ - toolbarHeight - 28);
        String title = selectedLink >= 0 && selectedLink < graph.links.size() ? "LINK INSPECTOR"
                : selected() == null ? "GRAPH SETTINGS" : "NODE INSPECTOR";
        CwsStudioTheme.sectionHeader(g, f_96547_, title, x + 8, toolbarHeight + 8, inspectorWidth - 16);
        if (selectedLink >= 0 && selectedLink < graph.links.size()) {
            ActionLink link = graph.links.get(selectedLink);
            CwsStudioTheme.drawMarquee(g, f_96547_, link.from + " → " + link.to, x + 12, f_96543_ - 12, f_96544_ - 34, CwsStudioTheme.TEXT_MUTED, true, false);
        } else if (selected() == null) {
            CwsStudioTheme.drawMarquee(g, f_96547_, "Click a card or wire to inspect it.", x + 12, f_96543_ - 12, f_96544_ - 34, CwsStudioTheme.TEXT_MUTED, true, false);
        }
        int maxScroll = maxInspectorScroll();
        if (maxScroll > 0) {
            int trackTop = inspectorTop;
            int trackBottom = inspectorBottom;
            int trackH = Math.max(1, trackBottom - trackTop);
            int thumbH = Math.max(18, trackH * trackH / Math.max(trackH, inspectorContentHeight));
            int thumbY = trackTop + (trackH - thumbH) * inspectorScroll / maxScroll;
            g.m_280509_(f_96543_ - 7, trackTop, f_96543_ - 4, trackBottom, CwsStudioTheme.BG_ELEVATED);
            g.m_280509_(f_96543_ - 7, thumbY, f_96543_ - 4, thumbY + thumbH, CwsStudioTheme.ACCENT_MUTED);
        }
    }

    /**
     * Tooltips follow the same priority as clicks: output pin, input pin, wire, then card. Nothing
     * shows while the context menu is open or while the cursor is over the inspector side.
     */
    private void drawHoverHelp(GuiGraphics g, int mouseX, int mouseY) {
        if (contextX >= 0 || inside(mouseX, mouseY, f_96543_ - inspectorWidth, toolbarHeight, f_96543_, f_96544_)) {
            return;
        }
        PortHit output = hitOutputPort(mouseX, mouseY);
        if (output != null) {
            g.m_280557_(f_96547_, Component.m_237113_("Output pin '" + output.output + "'. Click it, then click another card's input pin."), mouseX, mouseY);
            return;
        }
        String input = hitInputPort(mouseX, mouseY);
        if (input != null) {
            g.m_280557_(f_96547_, Component.m_237113_("Input pin for " + input + ". Multiple execution paths may connect here."), mouseX, mouseY);
            return;
        }
        int wire = hitLink(mouseX, mouseY);
        if (wire >= 0) {
            ActionLink link = graph.links.get(wire);
            g.m_280557_(f_96547_, Component.m_237113_("Execution wire " + link.from + "." + safe(link.output) + " → " + link.to
                    + ". Click to edit order, random weight, pin names, or enabled state."), mouseX, mouseY);
            return;
        }
        String hit = hitNode(mouseX, mouseY);
        if (hit != null) {
            ActionNode node = graph.nodes.get(hit);
            // A card's own description is shown before the generic help for its type.
            String help = node.description == null || node.description.isBlank()
                    ? nodeHelp(node)
                    : node.description + " — " + nodeHelp(node);
            g.m_280557_(f_96547_, Component.m_237113_(help), mouseX, mouseY);
        }
    }

    /**
     * Keeps the 168 wide menu inside the canvas and above the bottom edge. The values 176 and 174
     * leave room for its width and for its tallest, eight-row height of 168 plus a margin, so rows
     * stay on screen for clicks near an edge.
     */
    private void openContext(int x, int y, String nodeId) {
        contextX = Mth.m_14045_(x, 8, Math.max(8, canvasRight() - 176));
        contextY = Mth.m_14045_(y, toolbarHeight + 2, Math.max(toolbarHeight + 2, f_96544_ - 174));
        contextNode = nodeId == null ? "" : nodeId;
        contextScroll = 0;
    }

    private void closeContext() {
        contextX = contextY = -1;
        contextNode = "";
        contextScroll = 0;
    }

    /**
     * Palette entries are built in NODE_TYPES order, which handleContextClick relies on to turn a
     * row back into a type. The card menu has five fixed entries that match the switch there.
     */
    private List<String> contextItems() {
        return contextNode.isBlank()
                ? NODE_TYPES.stream().map(type -> "Add " + displayNodeType(type)).toList()
                : List.of("Select / Inspect", "Set as Entry", "Duplicate Node", "Disconnect All", "Delete Node");
    }

    private void drawContext(GuiGraphics g, int mouseX, int mouseY) {
        if (contextX < 0) {
            return;
        }
        List<String> items = contextItems();
        int visible = Math.min(8, items.size());
        int h = 8 + visible * 20;
        CwsStudioTheme.panel(g, contextX, contextY, 168, h);
        for (int row = 0; row < visible; row++) {
            int index = contextScroll + row;
            if (index >= items.size()) {
                break;
            }
            int y = contextY + 4 + row * 20;
            boolean hover = inside(mouseX, mouseY, contextX + 4, y, contextX + 164, y + 18);
            if (hover) {
                g.m_280509_(contextX + 4, y, contextX + 164, y + 18, CwsStudioTheme.PANEL_SELECTED);
            }
            g.m_280056_(f_96547_, items.get(index), contextX + 9, y + 5, hover ? CwsStudioTheme.TEXT : CwsStudioTheme.TEXT_MUTED, false);
        }
    }

    /**
     * Returns false for non-left clicks and for clicks outside the rows, so the caller closes the
     * menu and handles the click normally. Rows are 20 pixels tall and start 4 below the top, and
     * the visible row plus contextScroll gives the item index. Palette picks add a card at the
     * menu's top-left corner in graph units. Card-menu picks select that card first so the chosen
     * action applies to it.
     */
    private boolean handleContextClick(int mouseX, int mouseY, int button) {
        if (button != 0) {
            return false;
        }
        List<String> items = contextItems();
        int row = (mouseY - contextY - 4) / 20;
        if (mouseX < contextX || mouseX >= contextX + 168 || row < 0 || row >= Math.min(8, items.size())) {
            return false;
        }
        int index = contextScroll + row;
        if (index >= items.size()) {
            return false;
        }
        if (contextNode.isBlank()) {
            String type = NODE_TYPES.get(index);
            addNode(type, screenToGraphX(contextX), screenToGraphY(contextY));
        } else {
            selectedNode = contextNode;
            selectedLink = -1;
            switch (index) {
                case 0 -> m_7856_();
                case 1 -> setEntry();
                case 2 -> duplicateSelected();
                case 3 -> disconnectSelected();
                case 4 -> deleteSelected();
                default -> {
                }
            }
        }
        closeContext();
        return true;
    }

    /**
     * Adds a card with a unique id derived from its type and the default payload for that type,
     * then selects it. A start card becomes the entry only when the current entry is missing.
     */
    private void addNode(String type, int gx, int gy) {
        commitInspector();
        String id = uniqueId(type);
        ActionNode node = new ActionNode();
        node.type = type;
        node.title = displayNodeType(type);
        node.x = gx;
        node.y = gy;
        // Reroute cards get a narrower width of 96, but on screen every card is still at least
        // NODE_MIN_W wide.
        node.width = type.equals("reroute") ? 96 : 156;
        prepareNodePayload(node);
        graph.nodes.put(id, node);
        selectedNode = id;
        selectedLink = -1;
        if (type.equals("start") && (graph.entry == null || !graph.nodes.containsKey(graph.entry))) {
            graph.entry = id;
        }
        status = "Added " + displayNodeType(type) + " node. Connect its pins to build the execution path.";
        statusError = false;
        m_7856_();
    }

    /**
     * Fills in missing payload for the card's type without replacing existing data, so changing
     * the type back and forth keeps earlier settings. Slot checks get the first suggested slot id
     * when none is set, delays get 20 ticks, and merges default to any.
     */
    private void prepareNodePayload(ActionNode node) {
        String type = normalized(node.type);
        if (type.equals("action") && node.action == null) {
            node.action = defaultAction();
        }
        if (type.equals("condition") && node.condition == null) {
            node.condition = defaultCondition();
        }
        if (type.equals("slot_item")) {
            normalizeSlotNode(node);
            if (node.slot_id.isBlank()) {
                List<String> slots = availableSlotIds();
                if (!slots.isEmpty()) {
                    node.slot_id = slots.get(0);
                }
            }
        }
        if (type.equals("slot_recipe")) {
            normalizeRecipeNode(node);
        }
        if (type.equals("furnace_recipe")) {
            normalizeFurnaceNode(node);
        }
        if (type.equals("delay") && node.delay_ticks <= 0) {
            node.delay_ticks = 20;
        }
        if (type.equals("merge") && (node.merge_mode == null || node.merge_mode.isBlank())) {
            node.merge_mode = "any";
        }
    }

    /**
     * Chooses a zoom at which the cards' bounding box plus 48 units of margin fits the canvas,
     * then pans so the box is centered. For example, a 600 by 300 box in an available 552 by 300
     * area gives min(552 / 648, 300 / 348) = 0.852. Only the viewport changes, and the baselines
     * move to the result, so the fit is neither recorded as history nor sets dirty.
     */
    private void fitGraph() {
        commitInspector();
        if (graph.nodes == null || graph.nodes.isEmpty()) {
            return;
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (ActionNode node : graph.nodes.values()) {
            if (node == null) continue;
            minX = Math.min(minX, node.x);
            minY = Math.min(minY, node.y);
            maxX = Math.max(maxX, node.x + Math.max(80, node.width));
            maxY = Math.max(maxY, node.y + nodeHeight(node));
        }
        if (minX == Integer.MAX_VALUE) return;
        int graphW = Math.max(1, maxX - minX);
        int graphH = Math.max(1, maxY - minY);
        int availableW = Math.max(80, canvasRight() - 48);
        int availableH = Math.max(60, f_96544_ - toolbarHeight - 72);
        double fitted = Math.min((double) availableW / (graphW + 48), (double) availableH / (graphH + 48));
        graph.editor.zoom = Mth.m_14008_(fitted, 0.35D, 2.50D);
        double drawnW = graphW * graph.editor.zoom;
        double drawnH = graphH * graph.editor.zoom;
        int targetLeft = 12 + Math.max(12, (int) Math.round((availableW - drawnW) / 2.0D));
        int targetTop = toolbarHeight + 28 + Math.max(8, (int) Math.round((availableH - drawnH) / 2.0D));
        graph.editor.pan_x = targetLeft - 12 - (int) Math.round(minX * graph.editor.zoom);
        graph.editor.pan_y = targetTop - toolbarHeight - 8 - (int) Math.round(minY * graph.editor.zoom);
        observedGraphJson = graphJson();
        observedHistoryFingerprint = graphHistoryFingerprint();
        status = "Fitted " + graph.nodes.size() + " card(s) inside the visible canvas.";
        statusError = false;
    }

    /**
     * Resets zoom to 1 and pans so the entry card's center sits at the canvas center. At zoom 1
     * graph units equal screen pixels, so card sizes can be subtracted directly.
     */
    private void centerEntry() {
        commitInspector();
        ActionNode entry = graph.nodes.get(graph.entry);
        if (entry == null) {
            return;
        }
        graph.editor.zoom = 1.0;
        graph.editor.pan_x = canvasRight() / 2 - 12 - entry.x - entry.width / 2;
        graph.editor.pan_y = (f_96544_ - toolbarHeight) / 2 - entry.y - nodeHeight(entry) / 2;
        status = "Centered the entry node and reset zoom to 100%.";
        statusError = false;
    }

    private void deleteSelectedLink() {
        commitInspector();
        if (selectedLink < 0 || selectedLink >= graph.links.size()) {
            return;
        }
        ActionLink removed = graph.links.remove(selectedLink);
        status = "Deleted link " + removed.from + " → " + removed.to + ".";
        statusError = false;
        selectedLink = -1;
        selectedNode = "";
        m_7856_();
    }

    /**
     * Reverses a wire. The new source must have at least one output pin, or nothing changes. If
     * the new source lacks the current output name, the wire switches to next when available and
     * otherwise to the first pin. For example, a wire leaving an action through success, swapped
     * onto a condition, gets the true pin.
     */
    private void swapSelectedLink() {
        commitInspector();
        if (selectedLink < 0 || selectedLink >= graph.links.size()) {
            return;
        }
        ActionLink link = graph.links.get(selectedLink);
        ActionNode newSource = graph.nodes.get(link.to);
        List<String> available = newSource == null ? List.of() : outputs(newSource);
        if (available.isEmpty()) {
            status = "Cannot swap: target node '" + link.to + "' has no execution output pin.";
            statusError = true;
            return;
        }
        String oldFrom = link.from;
        link.from = link.to;
        link.to = oldFrom;
        if (!available.contains(normalized(link.output))) {
            link.output = available.contains("next") ? "next" : available.get(0);
        }
        status = "Swapped link direction to " + link.from + " → " + link.to + ".";
        statusError = false;
        m_7856_();
    }

    /**
     * Copies the selected card through JSON, offsets it 32 units right and down, and stores it
     * under an id built from the old one: action_1 becomes action_1_copy, and a second duplicate
     * becomes action_1_copy_2. Links are not copied.
     */
    private void duplicateSelected() {
        commitInspector();
        ActionNode source = selected();
        if (source == null) {
            return;
        }
        String id = uniqueId(selectedNode + "_copy");
        ActionNode copy = COPY_GSON.fromJson(COPY_GSON.toJson(source), ActionNode.class);
        copy.x += 32;
        copy.y += 32;
        graph.nodes.put(id, copy);
        selectedNode = id;
        selectedLink = -1;
        status = "Duplicated node as " + id + ". Links were intentionally not copied.";
        m_7856_();
    }

    /**
     * Refuses to delete the last card and removes every wire touching the deleted card. When the
     * entry was deleted, the entry moves to the first remaining card, and the selection then moves
     * to the entry.
     */
    private void deleteSelected() {
        if (selectedNode.isBlank() || !graph.nodes.containsKey(selectedNode)) {
            return;
        }
        if (graph.nodes.size() <= 1) {
            status = "A graph must keep at least one node.";
            statusError = true;
            return;
        }
        String removed = selectedNode;
        graph.nodes.remove(removed);
        graph.links.removeIf(link -> removed.equals(link.from) || removed.equals(link.to));
        if (removed.equals(graph.entry)) {
            graph.entry = graph.nodes.keySet().iterator().next();
        }
        selectedNode = graph.entry;
        selectedLink = -1;
        status = "Deleted " + removed + " and all of its links.";
        statusError = false;
        m_7856_();
    }

    /**
     * Removes wires in both directions and reports how many were removed; the card itself stays.
     */
    private void disconnectSelected() {
        if (selectedNode.isBlank()) {
            return;
        }
        int before = graph.links.size();
        graph.links.removeIf(link -> selectedNode.equals(link.from) || selectedNode.equals(link.to));
        status = "Removed " + (before - graph.links.size()) + " link(s) from " + selectedNode + ".";
        statusError = false;
    }

    private void setEntry() {
        if (selectedNode.isBlank() || !graph.nodes.containsKey(selectedNode)) {
            return;
        }
        graph.entry = selectedNode;
        status = selectedNode + " is now the graph entry node.";
        statusError = false;
    }

    /**
     * Returns the index of an existing wire with the same source, target and normalized output
     * instead of adding a duplicate. A new wire uses next for a blank output and gets an order
     * equal to the number of wires already leaving its source. With two existing wires it gets
     * order 2 and sorts after them.
     */
    private int link(String from, String output, String to) {
        for (int i = 0; i < graph.links.size(); i++) {
            ActionLink existing = graph.links.get(i);
            if (existing != null
                    && from.equals(existing.from)
                    && to.equals(existing.to)
                    && normalized(output).equals(normalized(existing.output))) {
                return i;
            }
        }
        ActionLink link = new ActionLink();
        link.from = from;
        link.to = to;
        link.output = output == null || output.isBlank() ? "next" : output;
        link.order = (int) graph.links.stream()
                .filter(existing -> existing != null && from.equals(existing.from))
                .count();
        graph.links.add(link);
        return graph.links.size() - 1;
    }

    /**
     * Scans from the last card to the first because later cards are drawn on top, so the topmost
     * card under the cursor wins.
     */
    private String hitNode(int sx, int sy) {
        List<Map.Entry<String, ActionNode>> entries = new ArrayList<>(graph.nodes.entrySet());
        for (int i = entries.size() - 1; i >= 0; i--) {
            Rect r = nodeRect(entries.get(i).getValue());
            if (inside(sx, sy, r.x, r.y, r.x + r.w, r.y + r.h)) {
                return entries.get(i).getKey();
            }
        }
        return null;
    }

    /**
     * Input pins accept a 6 pixel square tolerance and output pins 7, and the first match in map
     * order wins.
     */
    private String hitInputPort(double sx, double sy) {
        for (String id : graph.nodes.keySet()) {
            Point p = inputPoint(id);
            if (p != null && Math.abs(sx - p.x) <= 6 && Math.abs(sy - p.y) <= 6) {
                return id;
            }
        }
        return null;
    }

    private PortHit hitOutputPort(double sx, double sy) {
        for (Map.Entry<String, ActionNode> entry : graph.nodes.entrySet()) {
            for (String output : outputs(entry.getValue())) {
                Point p = outputPoint(entry.getKey(), output);
                if (p != null && Math.abs(sx - p.x) <= 7 && Math.abs(sy - p.y) <= 7) {
                    return new PortHit(entry.getKey(), output);
                }
            }
        }
        return null;
    }

    /**
     * Start cards have no input pin, so nothing can link into them. The pin sits on the left edge,
     * 14 pixels below the header; only the header height is scaled by zoom.
     */
    private Point inputPoint(String id) {
        ActionNode node = graph.nodes.get(id);
        if (node == null || normalized(node.type).equals("start")) {
            return null;
        }
        Rect r = nodeRect(node);
        return new Point(r.x, r.y + scaled(NODE_HEADER) + 14);
    }

    /**
     * Output pins stack down the right edge, one scaled 14 pixel step per pin, in the order
     * outputs() returns them. An unknown output name is drawn at the next pin, and when the card
     * has no next pin either, the wire has no start point and is skipped. For example, success on
     * an action is index 1, so it sits one step below next.
     */
    private Point outputPoint(String id, String output) {
        ActionNode node = graph.nodes.get(id);
        if (node == null) {
            return null;
        }
        List<String> outputs = outputs(node);
        int index = outputs.indexOf(normalized(output));
        if (index < 0) {
            index = outputs.indexOf("next");
        }
        if (index < 0) {
            return null;
        }
        Rect r = nodeRect(node);
        return new Point(r.x + r.w, r.y + scaled(NODE_HEADER) + 14 + index * scaled(14));
    }

    /**
     * Pin sets per type. Comment and stop cards have none, so they can only end a path. Start,
     * delay, merge, reroute and unknown types expose a single next pin.
     */
    private List<String> outputs(ActionNode node) {
        return switch (normalized(node.type)) {
            case "condition", "slot_item" -> List.of("true", "false");
            case "action", "slot_recipe", "furnace_recipe" -> List.of("next", "success", "failure");
            case "parallel" -> List.of("branch");
            case "random" -> List.of("random");
            case "comment", "stop" -> List.of();
            default -> List.of("next");
        };
    }

    /**
     * Width scales with zoom but never drops below NODE_MIN_W pixels, so at zoom 0.5 a 156 unit
     * card is drawn 126 wide rather than 78. Height scales without such a floor.
     */
    private Rect nodeRect(ActionNode node) {
        int w = Math.max(NODE_MIN_W, scaled(node.width));
        int h = scaled(nodeHeight(node));
        return new Rect(graphToScreenX(node.x), graphToScreenY(node.y), w, h);
    }

    /**
     * Height is in graph units. A full action card without a description is max(58, 18 + 24 + 3 *
     * 14) = 84, plus 12 with a description; collapsed, it is max(34, 18 + 6 + 42) = 66.
     */
    private int nodeHeight(ActionNode node) {
        int outputs = outputs(node).size();
        if (Boolean.TRUE.equals(node.collapsed)) {
            return Math.max(34, NODE_HEADER + 6 + outputs * 14);
        }
        return Math.max(58, NODE_HEADER + 24 + outputs * 14 + (node.description == null || node.description.isBlank() ? 0 : 12));
    }

    /**
     * Screen x is 12 plus the pan plus the zoomed graph x. screenToGraphX inverts this with
     * rounding, so a round trip at non-unit zoom can be off by one unit.
     */
    private int graphToScreenX(int x) {
        return 12 + graph.editor.pan_x + (int) Math.round(x * zoom());
    }

    private int graphToScreenY(int y) {
        return toolbarHeight + 8 + graph.editor.pan_y + (int) Math.round(y * zoom());
    }

    private int screenToGraphX(int x) {
        return (int) Math.round((x - 12 - graph.editor.pan_x) / zoom());
    }

    private int screenToGraphY(int y) {
        return (int) Math.round((y - toolbarHeight - 8 - graph.editor.pan_y) / zoom());
    }

    /**
     * Returns a zoom-scaled size of at least 1 pixel, so small zooms do not produce zero sizes.
     */
    private int scaled(int value) {
        return Math.max(1, (int) Math.round(value * zoom()));
    }

    /**
     * Reads zoom with the 0.35 and 2.50 bounds again, so callers get a usable factor even while
     * the stored value has not been normalized.
     */
    private double zoom() {
        return Mth.m_14008_(graph.editor.zoom, 0.35, 2.50);
    }

    /**
     * The canvas ends 4 pixels before the inspector and is at least 120 wide.
     */
    private int canvasRight() {
        return Math.max(120, f_96543_ - inspectorWidth - 4);
    }

    private boolean insideCanvas(double x, double y) {
        return inside(x, y, 6, toolbarHeight, canvasRight(), f_96544_ - 24);
    }

    private ActionNode selected() {
        return selectedNode == null ? null : graph.nodes.get(selectedNode);
    }

    /**
     * Lowercases and trims the base, replaces every character other than a-z, 0-9, underscore,
     * dot, slash and dash with an underscore, and appends _2, _3 and so on until the id is free.
     * For example, Slot Item becomes slot_item, then slot_item_2 if that is taken. An empty result
     * becomes node.
     */
    private String uniqueId(String base) {
        String clean = normalized(base).replaceAll("[^a-z0-9_./-]", "_");
        if (clean.isBlank()) {
            clean = "node";
        }
        String id = clean;
        int suffix = 2;
        while (graph.nodes.containsKey(id)) {
            id = clean + "_" + suffix++;
        }
        return id;
    }

    /**
     * One-line card subtitle. Start and unknown types fall into the default branch and read as the
     * execution entry.
     */
    private String nodeSummary(ActionNode node) {
        return switch (normalized(node.type)) {
            case "action" -> node.action == null ? "No action" : pretty(normalized(node.action.type)) + ": " + targetValue(node.action);
            case "condition" -> node.condition == null || node.condition.binding == null
                    ? "Condition not configured"
                    : node.condition.binding.normalizedType() + " " + normalized(node.condition.operator);
            case "slot_item" -> safe(node.slot_id) + ": " + (safe(node.item).isBlank() ? "any item" : safe(node.item))
                    + " x" + node.min_count + "-" + node.max_count;
            case "slot_recipe" -> node.recipe_inputs.size() + " input(s) -> " + node.recipe_outputs.size()
                    + " output(s), " + normalized(node.recipe_mode);
            case "furnace_recipe" -> safe(node.furnace_input_slot) + " -> " + safe(node.furnace_output_slot)
                    + ", " + normalized(node.furnace_recipe_type);
            case "delay" -> node.delay_ticks + " ticks";
            case "parallel" -> "Run every connected branch";
            case "merge" -> "Continue when " + normalized(node.merge_mode) + " path(s) arrive";
            case "random" -> "Weighted random outgoing link";
            case "reroute" -> "Wire organizer";
            case "comment" -> "Editor-only note";
            case "stop" -> "End this execution path";
            default -> "Execution entry";
        };
    }

    private static String nodeHelp(ActionNode node) {
        return switch (normalized(node.type)) {
            case "action" -> "Executes a command, property change, scoreboard operation, message, sound, GUI open, or close. Success/failure pins are optional; 'next' is the fallback.";
            case "condition" -> "Reads a scoreboard or Palladium property and routes execution through true or false.";
            case "slot_item" -> "Checks a named GUI slot for an exact item, item tag, and stack-count range, then routes through true or false.";
            case "slot_recipe" -> "Runs an atomic custom crafting transaction across named GUI slots. Every input and output is checked before anything is consumed.";
            case "furnace_recipe" -> "Runs a server-authoritative cooking transaction using vanilla recipes or a custom input/result conversion with fuel and output-capacity checks.";
            case "delay" -> "Pauses only this execution path for the configured server ticks, then continues safely.";
            case "parallel" -> "Starts every connected branch. Connect branches into a Merge node when they should rejoin.";
            case "merge" -> "Any continues on the first arrival. All waits for every incoming connection in this run.";
            case "random" -> "Chooses one connected output using each link's JSON weight.";
            case "reroute" -> "Pass-through card used to keep wires readable.";
            case "comment" -> "Documentation card. It never executes and stores explanations in JSON.";
            case "stop" -> "Ends this branch without affecting other parallel branches.";
            default -> "Entry point for this button event phase.";
        };
    }

    /**
     * Defaults a slot check to counts 1..64 and no inversion. A stored max below the min is
     * raised, because the min is the lower bound for max.
     */
    private void normalizeSlotNode(ActionNode node) {
        if (node.slot_id == null) {
            node.slot_id = "";
        }
        if (node.item == null) {
            node.item = "";
        }
        node.min_count = Mth.m_14045_(node.min_count <= 0 ? 1 : node.min_count, 1, 64);
        node.max_count = Mth.m_14045_(node.max_count <= 0 ? 64 : node.max_count, node.min_count, 64);
        if (node.invert == null) {
            node.invert = Boolean.FALSE;
        }
    }

    /**
     * Ensures a recipe card has a valid mode, positive craft counts, and at least one input row
     * and one output row, using suggested slot ids when the owner definition offers any. The
     * seeded output item is minecraft:stone.
     */
    private void normalizeRecipeNode(ActionNode node) {
        if (node.recipe_inputs == null) node.recipe_inputs = new ArrayList<>();
        if (node.recipe_outputs == null) node.recipe_outputs = new ArrayList<>();
        if (node.recipe_mode == null || !List.of("once", "exact", "max").contains(normalized(node.recipe_mode))) {
            node.recipe_mode = "once";
        }
        node.recipe_crafts = Mth.m_14045_(node.recipe_crafts <= 0 ? 1 : node.recipe_crafts, 1, 4096);
        node.recipe_max_crafts = Mth.m_14045_(node.recipe_max_crafts <= 0 ? 64 : node.recipe_max_crafts, 1, 4096);
        if (node.recipe_inputs.isEmpty()) {
            RecipeInput input = new RecipeInput();
            List<String> ids = availableSlotIds();
            if (!ids.isEmpty()) input.slot_id = preferredInputSlot(ids);
            node.recipe_inputs.add(input);
        }
        if (node.recipe_outputs.isEmpty()) {
            RecipeOutput output = new RecipeOutput();
            List<String> ids = availableSlotIds();
            if (!ids.isEmpty()) output.slot_id = preferredOutputSlot(ids);
            output.item = "minecraft:stone";
            node.recipe_outputs.add(output);
        }
    }

    /**
     * Fills blank slot names with input, fuel and output, which match the ids availableSlotIds
     * adds for furnace menus. It defaults the mode to once, overflow to fail and cook ticks to
     * 200, and sets all five flags to true when they are null.
     */
    private void normalizeFurnaceNode(ActionNode node) {
        if (node.furnace_input_slot == null || node.furnace_input_slot.isBlank()) {
            node.furnace_input_slot = "input";
        }
        if (node.furnace_fuel_slot == null || node.furnace_fuel_slot.isBlank()) {
            node.furnace_fuel_slot = "fuel";
        }
        if (node.furnace_output_slot == null || node.furnace_output_slot.isBlank()) {
            node.furnace_output_slot = "output";
        }
        if (node.furnace_recipe_type == null || node.furnace_recipe_type.isBlank()) {
            node.furnace_recipe_type = "auto";
        }
        if (node.furnace_mode == null || !List.of("once", "exact", "max").contains(normalized(node.furnace_mode))) {
            node.furnace_mode = "once";
        }
        if (node.furnace_input_item == null) {
            node.furnace_input_item = "";
        }
        if (node.furnace_result_item == null) {
            node.furnace_result_item = "";
        }
        if (node.furnace_result_nbt == null) {
            node.furnace_result_nbt = "";
        }
        if (node.furnace_overflow == null || node.furnace_overflow.isBlank()) {
            node.furnace_overflow = "fail";
        }
        node.furnace_input_count = Mth.m_14045_(
                node.furnace_input_count <= 0 ? 1 : node.furnace_input_count, 1, 64);
        node.furnace_result_count = Mth.m_14045_(node.furnace_result_count, 0, 64);
        node.furnace_cook_ticks = Mth.m_14045_(
                node.furnace_cook_ticks <= 0 ? 200 : node.furnace_cook_ticks, 1, 72000);
        node.furnace_processes = Mth.m_14045_(
                node.furnace_processes <= 0 ? 1 : node.furnace_processes, 1, 4096);
        node.furnace_max_processes = Mth.m_14045_(
                node.furnace_max_processes <= 0 ? 64 : node.furnace_max_processes, 1, 4096);
        if (node.furnace_use_vanilla_recipe == null) node.furnace_use_vanilla_recipe = Boolean.TRUE;
        if (node.furnace_require_fuel == null) node.furnace_require_fuel = Boolean.TRUE;
        if (node.furnace_consume_fuel == null) node.furnace_consume_fuel = Boolean.TRUE;
        if (node.furnace_consume_input == null) node.furnace_consume_input = Boolean.TRUE;
        if (node.furnace_award_experience == null) node.furnace_award_experience = Boolean.TRUE;
    }

    /**
     * Commits pending edits, then opens the recipe screen with this screen, the card and the
     * suggested slot ids. The callback copies the five recipe fields back onto the same card
     * object and runs observeGraphMutation, so the change joins the normal history burst.
     */
    private void openRecipeEditor(ActionNode node) {
        commitInspector();
        f_96541_.m_91152_(new CwsGuiRecipeNodeScreen(this, node, availableSlotIds(), updated -> {
            node.recipe_inputs = updated.recipe_inputs;
            node.recipe_outputs = updated.recipe_outputs;
            node.recipe_mode = updated.recipe_mode;
            node.recipe_crafts = updated.recipe_crafts;
            node.recipe_max_crafts = updated.recipe_max_crafts;
            observeGraphMutation();
            status = "Crafting transaction updated.";
            statusError = false;
        }));
    }

    /**
     * Returns the first id that is neither result nor output, and otherwise the first id. With ids
     * [craft_0, result] it picks craft_0.
     */
    private static String preferredInputSlot(List<String> ids) {
        for (String id : ids) {
            if (!"result".equals(id) && !"output".equals(id)) return id;
        }
        return ids.isEmpty() ? "" : ids.get(0);
    }

    /**
     * Prefers result, then output, and otherwise takes the last id in the sorted list.
     */
    private static String preferredOutputSlot(List<String> ids) {
        if (ids.contains("result")) return "result";
        if (ids.contains("output")) return "output";
        return ids.isEmpty() ? "" : ids.get(ids.size() - 1);
    }

    private String slotHint() {
        List<String> ids = availableSlotIds();
        return ids.isEmpty()
                ? "GUI slot ID such as slot_0"
                : "GUI slot ID: " + String.join(", ", ids);
    }

    /**
     * Collects slot ids from the owner: custom slots plus the ids implied by the menu kind.
     * Furnace menus add input, fuel and output; crafting menus add result and craft_0 upward, one
     * per grid cell; storage menus add slot_0 upward, one per row-and-column cell. The list is
     * deduplicated, sorted as text and cut to 24, so slot_10 sorts before slot_2 and ids beyond
     * the first 24 are not suggested.
     */
    private List<String> availableSlotIds() {
        if (ownerDefinition == null) {
            return List.of();
        }
        List<String> ids = new ArrayList<>();
        if (ownerDefinition.slots != null) {
            ids.addAll(ownerDefinition.slots.keySet());
        }
        if (ownerDefinition.isFurnaceMenu()) {
            ids.addAll(List.of("input", "fuel", "output"));
        } else if (ownerDefinition.isCraftingMenu()) {
            ids.add("result");
            var crafting = ownerDefinition.crafting == null
                    ? new GuiDefinition.CraftingSettings()
                    : ownerDefinition.crafting;
            for (int i = 0; i < crafting.safeGridWidth() * crafting.safeGridHeight(); i++) {
                ids.add("craft_" + i);
            }
        } else if (ownerDefinition.isStorageMenu()) {
            var container = ownerDefinition.effectiveContainer();
            for (int i = 0; i < container.safeRows() * container.safeColumns(); i++) {
                ids.add("slot_" + i);
            }
        }
        return ids.stream().distinct().sorted().limit(24).toList();
    }

    /**
     * Default payload for an action card that lacks one: a silent command run as the player, with
     * no permission bypass and no operator requirement.
     */
    private static GuiAction defaultAction() {
        GuiAction action = new GuiAction();
        action.type = "command";
        action.command = "say {player} clicked";
        action.run_as = "player";
        action.bypass_permissions = false;
        action.require_operator = false;
        action.silent = true;
        return action;
    }

    /**
     * Default condition: scoreboard objective cws_value greater than 0.
     */
    private static GuiCondition defaultCondition() {
        GuiCondition condition = new GuiCondition();
        condition.binding = new ValueBinding();
        condition.binding.type = "scoreboard";
        condition.binding.objective = "cws_value";
        condition.operator = ">";
        condition.value = 0;
        return condition;
    }

    private static GuiAction copyAction(GuiAction source) {
        return COPY_GSON.fromJson(COPY_GSON.toJson(source), GuiAction.class);
    }

    /**
     * targetLabel, targetValue and setTarget must list the same cases, because the inspector shows
     * one target box whose meaning depends on the action type. All three treat unknown types as
     * command.
     */
    private static String targetLabel(GuiAction action) {
        return switch (normalized(action.type)) {
            case "command" -> "Command without leading slash";
            case "message" -> "Message text";
            case "sound" -> "Sound resource location";
            case "open_gui" -> "GUI resource location";
            case "scoreboard" -> "Scoreboard objective";
            case "palladium_property" -> "Palladium property key";
            case "close_gui" -> "No target required";
            default -> "Command without leading slash";
        };
    }

    private static String targetValue(GuiAction action) {
        if (action == null) {
            return "";
        }
        return switch (normalized(action.type)) {
            case "command" -> safe(action.command);
            case "message" -> safe(action.message);
            case "sound" -> safe(action.sound);
            case "open_gui" -> safe(action.gui);
            case "scoreboard" -> safe(action.objective);
            case "palladium_property" -> safe(action.property);
            case "close_gui" -> "";
            default -> safe(action.command);
        };
    }

    private static void setTarget(GuiAction action, String value) {
        switch (normalized(action.type)) {
            case "command" -> action.command = value;
            case "message" -> action.message = value;
            case "sound" -> action.sound = value;
            case "open_gui" -> action.gui = value;
            case "scoreboard" -> action.objective = value;
            case "palladium_property" -> action.property = value;
            case "close_gui" -> { }
            default -> action.command = value;
        }
    }

    private static int nodeColor(String type) {
        return switch (normalized(type)) {
            case "start" -> 0xFF3D6C47;
            case "action" -> 0xFF315E87;
            case "condition" -> 0xFF765394;
            case "slot_item" -> 0xFF4F7A5C;
            case "slot_recipe" -> 0xFF6E5B2F;
            case "furnace_recipe" -> 0xFF8A4F35;
            case "delay" -> 0xFF8A6336;
            case "parallel" -> 0xFF397A79;
            case "merge" -> 0xFF735B3B;
            case "random" -> 0xFF7A4770;
            case "reroute" -> 0xFF4B5360;
            case "comment" -> 0xFF5E5940;
            case "stop" -> 0xFF8B3E49;
            default -> 0xFF455264;
        };
    }

    /**
     * Wire and pin colors: green for true and success, red for false and failure, teal for branch,
     * pink for random, and blue for next or anything else.
     */
    private static int outputColor(String output) {
        return switch (normalized(output)) {
            case "true", "success" -> 0xFF67E69A;
            case "false", "failure" -> 0xFFFF7181;
            case "branch" -> 0xFF61E0D5;
            case "random" -> 0xFFE98BE0;
            default -> 0xFF70CFFF;
        };
    }

    /**
     * Moves to the following entry and wraps around. In OPERATIONS, min goes to max and toggle
     * wraps to set; a value that is not found gives index -1 and therefore the first entry.
     */
    private static String next(List<String> values, String current) {
        int index = values.indexOf(current);
        return values.get((index + 1 + values.size()) % values.size());
    }

    /**
     * Tri-state cycle: null, true, false, then back to null.
     */
    private static Boolean nextBoolean(Boolean value) {
        return value == null ? Boolean.TRUE : value ? Boolean.FALSE : null;
    }

    private static String tri(Boolean value) {
        return value == null ? "unset" : value ? "true" : "false";
    }

    private static String onOff(Boolean value) {
        return Boolean.TRUE.equals(value) ? "ON" : "OFF";
    }

    private static String normalized(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    private static String displayNodeType(String value) {
        return switch (normalized(value)) {
            case "slot_item" -> "Item in Slot";
            case "slot_recipe" -> "Craft from Slots";
            case "furnace_recipe" -> "Cook from Slots";
            default -> pretty(value);
        };
    }

    /**
     * Turns underscores into spaces and capitalizes the first letter of each word, so
     * furnace_recipe becomes Furnace Recipe. The rest of each word keeps its case.
     */
    private static String pretty(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String[] parts = value.replace('_', ' ').trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    private static String blankToNull(String value) {
        return value == null || value.isBlank() ? null : value;
    }

    /**
     * Returns the fallback for a null box, blank text or unparsable text, so commitInspector keeps
     * the stored value on bad input.
     */
    private int parseInt(EditBox field, int fallback) {
        try {
            return field == null ? fallback : Integer.parseInt(field.m_94155_().trim());
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Also falls back on infinite or NaN values, which Double.parseDouble accepts for text such as
     * Infinity.
     */
    private double parseDouble(EditBox field, double fallback) {
        try {
            double value = field == null ? fallback : Double.parseDouble(field.m_94155_().trim());
            return Double.isFinite(value) ? value : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Blank, unparsable or non-finite text gives null, which leaves the optional min or max unset.
     */
    private Double parseOptionalDouble(EditBox field) {
        if (field == null || field.m_94155_() == null || field.m_94155_().trim().isBlank()) {
            return null;
        }
        try {
            double value = Double.parseDouble(field.m_94155_().trim());
            return Double.isFinite(value) ? value : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Cuts the text so it fits maxWidth including a trailing ellipsis. Text that already fits is
     * returned unchanged.
     */
    private String trim(String value, int maxWidth) {
        String text = safe(value);
        if (f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }
        return f_96547_.m_92834_(text, Math.max(0, maxWidth - f_96547_.m_92895_("…"))) + "…";
    }

    /**
     * Half-open rectangle test: the left and top edges count as inside, the right and bottom edges
     * do not.
     */
    private static boolean inside(double x, double y, int left, int top, int right, int bottom) {
        return x >= left && x < right && y >= top && y < bottom;
    }

    /**
     * Returns to the parent without calling apply, which discards the working copy; the Cancel
     * button uses this too.
     */
    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    /**
     * A point in screen pixels, used for pins and wire samples.
     */
    private record Point(int x, int y) {
    }

    private record Rect(int x, int y, int w, int h) {
    }

    /**
     * Identifies the output pin under the cursor by card id and output name.
     */
    private record PortHit(String nodeId, String output) {
    }
}
