/*
 * Client-side editor for one menu's GuiDefinition. It parses the server JSON, draws a scaled
 * preview on a canvas, and edits controls through several parts: a left panel of templates,
 * palette and layers, a right quick inspector, and sub-screens that mutate the same definition
 * object. Edits reach string-based undo and redo stacks either directly through pushUndo or
 * through a pending live snapshot that is flushed after idle ticks, and markDirty revalidates the
 * design. Widgets are recreated by m_7856_ after most changes, so commitQuickInspector reads field
 * values back before any action that rebuilds or replaces the definition. Dirty designs are
 * drafted locally, and Save sends canonical, validated JSON to the server.
 */
package net.jalsanex.corewithstuff.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.jalsanex.corewithstuff.gui.data.CwsGuiTemplateLibrary;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;
import net.jalsanex.corewithstuff.gui.data.GuiDefinitionValidator;
import net.jalsanex.corewithstuff.gui.data.GuiLayoutResolver;
import net.jalsanex.corewithstuff.gui.data.GuiManager;
import net.jalsanex.corewithstuff.network.C2SSaveGuiDefinitionPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;
import org.lwjgl.glfw.GLFW;

/**
 * The screen owns the live definition. A Selection is only a (kind, id) key that looks its control
 * up on demand, so selections survive ordinary edits but not renames or snapshot restores, which
 * is why every restore clears the selection. primary is the control the inspector edits and the
 * one alignment anchors to.
 */
public final class CwsGuiDesignerScreen extends Screen {
    private static final int DEFAULT_LEFT_WIDTH = 190;
    private static final int DEFAULT_RIGHT_WIDTH = 306;
    private static final int DEFAULT_TOP_HEIGHT = 66;
    private static final int BOTTOM_HEIGHT = 24;
    /**
     * Undo keeps at most this many snapshots; pushUndoJson drops the oldest from the tail once the
     * deque grows past it.
     */
    private static final int MAX_HISTORY = 100;
    /**
     * Ticks counted in m_86600_ while dirty before a draft is written. markDirty and live edits
     * reset the count, so a draft lands 100 ticks after the latest change and then every 100 ticks
     * while the design stays dirty.
     */
    private static final int AUTOSAVE_TICKS = 100;

    private final ResourceLocation menuId;
    /**
     * Canonical JSON of the definition as first loaded. restoreSnapshot compares against it so
     * that undoing back to the loaded design clears dirty, and the recovery draft is offered only
     * when it differs from it.
     */
    private final String initialServerJson;
    private GuiDefinition definition;
    /**
     * Insertion-ordered, so the last selected control is the tail; several methods pick a new
     * primary with reduce((a, b) -> b) for that reason.
     */
    private final LinkedHashSet<Selection> selections = new LinkedHashSet<>();
    private Selection primary;
    /**
     * Both stacks hold whole-definition JSON strings, with the newest entry at the head
     * (addFirst/removeFirst).
     */
    private final Deque<String> undo = new ArrayDeque<>();
    private final Deque<String> redo = new ArrayDeque<>();
    /**
     * Clipboard: a full JSON snapshot taken at copy time plus the keys to read from it, so later
     * edits or deletes in the live design do not change what gets pasted.
     */
    private String copiedDefinitionJson;
    private List<Selection> copiedSelections = List.of();
    private List<GuiDefinitionValidator.Issue> issues = List.of();

    private LeftTab leftTab = LeftTab.TEMPLATES;
    private String chosenTemplate = "custom_machine";
    /**
     * Set by the first Apply Template click on a dirty design; the second click performs the
     * replacement. Switching tab or picking another template clears it.
     */
    private boolean templateNeedsConfirmation;
    private int leftScroll;
    /**
     * Grid unit in menu pixels. Snapping, nudging, paste offsets and the drawn grid all use it,
     * and it is also the smallest size a resize can reach.
     */
    private int grid = 1;
    private boolean snapEnabled = true;
    private boolean gridVisible = true;
    private boolean autoFit = true;
    /**
     * Used only when autoFit is false; zoom keeps it between 0.25 and 8.
     */
    private float manualScale = 1.0F;
    /**
     * Screen-pixel offset added to the centred preview. A middle-button drag changes it and
     * fitCanvas resets it.
     */
    private int panX;
    private int panY;
    private boolean dirty;
    /**
     * While draftAvailable is true, the Restore/Discard row is shown and the left panel content
     * moves down by 26 pixels.
     */
    private boolean draftAvailable;
    private String draftJson;
    private int autosaveCounter;
    private String status = "Ready.";
    private boolean statusError;
    /**
     * JSON of the design before a burst of live field edits or a mouse drag; non-null means an
     * undo entry is owed. flushLiveHistory pushes it only if the design really changed.
     */
    private String pendingLiveSnapshot;
    /**
     * Ticks since the last live edit; m_86600_ flushes the pending snapshot after 12 quiet ticks,
     * so one typing burst becomes one undo step.
     */
    private int liveEditIdleTicks;
    /**
     * True while m_7856_ recreates widgets, so responders that fire during the rebuild cannot
     * write half-built field values into the design.
     */
    private boolean suppressLiveInspector;
    private int leftWidth = DEFAULT_LEFT_WIDTH;
    private int rightWidth = DEFAULT_RIGHT_WIDTH;
    private int topHeight = DEFAULT_TOP_HEIGHT;
    /**
     * Canvas rectangle in screen pixels, recomputed in m_7856_ to sit between the two side panels,
     * the toolbar and the status bar.
     */
    private int canvasLeft;
    private int canvasTop;
    private int canvasRight;
    private int canvasBottom;
    /**
     * Y from which the right panel's drawn summary may start, so it sits below whichever button
     * layout buildQuickInspector chose.
     */
    private int rightPanelContentTop;

    /**
     * Screen transform of the preview: screen position = preview offset + menu coordinate × scale.
     * menuX and menuY invert it.
     */
    private float previewScale = 1.0F;
    private int previewX;
    private int previewY;
    private boolean dragging;
    private boolean resizing;
    private boolean panning;
    private boolean marqueeSelecting;
    private int marqueeStartX;
    private int marqueeStartY;
    private int marqueeEndX;
    private int marqueeEndY;
    /**
     * Menu coordinates of the active snap lines drawn by renderCanvasGuides, or null when no snap
     * is in effect.
     */
    private Integer guideX;
    private Integer guideY;
    private String layerQuery = "";
    private int dragAnchorX;
    private int dragAnchorY;
    private int panAnchorX;
    private int panAnchorY;
    private int panStartX;
    private int panStartY;
    /**
     * Bounds of every selected control at mouse press. Drags are applied as offsets from these
     * rather than from the previous frame, so rounding does not accumulate.
     */
    private Map<Selection, Bounds> dragStartBounds = Map.of();

    /**
     * Inspector widgets exist only in some layouts. Each is nulled at the start of m_7856_, and in
     * valueOr a null field means the property is left unchanged.
     */
    private EditBox idField;
    private EditBox xField;
    private EditBox yField;
    private EditBox wField;
    private EditBox hField;
    private EditBox labelField;
    private EditBox keyField;
    private EditBox minField;
    private EditBox maxField;
    private EditBox stepField;
    private EditBox zField;
    private EditBox groupField;
    private EditBox layerSearchField;
    private Button modeButton;
    private Button anchorButton;
    private Button styleButton;
    private Button lockButton;
    private Button hideButton;
    private Button bindingButton;
    private Button updateButton;
    private Button validateButton;
    private Button templateApplyButton;

    /**
     * Builds the editor from server JSON. The only write to the draft file here is deleting a
     * draft that cannot be parsed.
     */
    public CwsGuiDesignerScreen(ResourceLocation menuId, String json) {
        super(Component.m_237113_("CWS GUI Designer"));
        this.menuId = menuId;
        GuiDefinition parsed;
        try { parsed = GuiManager.fromJson(json); }
        catch (RuntimeException ignored) { parsed = null; }
        // Unparsable or null JSON silently starts from the custom_machine template instead of
        // failing to open.
        this.definition = parsed == null ? CwsGuiTemplateLibrary.create("custom_machine") : parsed;
        // normalizeMaps runs before the baseline is captured, so the baseline JSON has the same
        // filled-in maps as every later snapshot and string comparisons stay meaningful.
        normalizeMaps();
        this.initialServerJson = GuiManager.toJson(definition);
        this.draftJson = CwsGuiDraftStorage.read(menuId);
        // A draft identical to the loaded design is not offered, since restoring it would change
        // nothing.
        if (draftJson != null && !draftJson.equals(initialServerJson)) {
            try {
                GuiDefinition draft = GuiManager.fromJson(draftJson);
                // A draft that parses to null is neither offered nor deleted. One that throws is
                // deleted, so the prompt does not come back on every open.
                if (draft != null) { draftAvailable = true;
                    status = "A local crash-recovery draft is available. Restore it or discard it."; }
            } catch (RuntimeException ignored) { CwsGuiDraftStorage.delete(menuId); draftJson = null; }
        }
        // Issues are computed up front so the Validate button label and the layer warning marks
        // are right on the first draw.
        refreshIssues();
    }

    /**
     * Rebuilds the whole screen from current state. Most toggles and edits call it to refresh
     * labels, enabled states and layouts instead of updating widgets in place.
     */
    @Override protected void m_7856_() {
        // The pending live snapshot is flushed and gestures are cancelled first, because the
        // rebuild discards the fields and drag state that produced those edits.
        flushLiveHistory(); resetTransientInputState(); suppressLiveInspector = true; m_169413_();
        // Fields are nulled before rebuilding. A layout that skips a field then leaves it null,
        // instead of pointing at a discarded widget whose text commitQuickInspector would read
        // back.
        layerSearchField = groupField = zField = stepField = maxField = minField = keyField = labelField =
                hField = wField = yField = xField = idField = null;
        hideButton = lockButton = styleButton = anchorButton = updateButton = bindingButton = modeButton = null;
        computeResponsiveLayout();
        canvasLeft = leftWidth + 4;
        canvasTop = topHeight + 4;
        // The canvas keeps at least 40 pixels in each direction, even if it then overlaps the side
        // panels.
        canvasRight = Math.max(canvasLeft + 40, f_96543_ - rightWidth - 4);
        canvasBottom = Math.max(canvasTop + 40, f_96544_ - BOTTOM_HEIGHT - 4);
        buildResponsiveToolbar();

        int tabY = topHeight + 6;
        final int gap = 4;
        // Narrow left panels with enough height stack the tabs as two over one; see leftTabRows.
        if (leftTabRows() == 2) {
            int half = Math.max(36, (leftWidth - 20) / 2);
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Templates"), b -> switchTab(LeftTab.TEMPLATES))
                    .selected(leftTab == LeftTab.TEMPLATES).bounds(8, tabY, half, 20).build());
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Add"), b -> switchTab(LeftTab.ADD))
                    .selected(leftTab == LeftTab.ADD).bounds(12 + half, tabY, Math.max(36, leftWidth - 20 - half), 20).build());
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Layers"), b -> switchTab(LeftTab.LAYERS))
                    .selected(leftTab == LeftTab.LAYERS).bounds(8, tabY + 24, Math.max(40, leftWidth - 16), 20).build());
        } else {
            // Three equal tabs with 4-pixel gaps. For example, leftWidth 190 gives tabW
            // (190-16-8)/3 = 55 and tabs at x 8, 67 and 126; the last is stretched to 56 so it
            // ends at leftWidth - 8.
            int tabW = Math.max(18, (leftWidth - 16 - gap * 2) / 3);
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Templates"), b -> switchTab(LeftTab.TEMPLATES))
                    .selected(leftTab == LeftTab.TEMPLATES).bounds(8, tabY, tabW, 20).build());
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Add"), b -> switchTab(LeftTab.ADD))
                    .selected(leftTab == LeftTab.ADD).bounds(8 + tabW + gap, tabY, tabW, 20).build());
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Layers"), b -> switchTab(LeftTab.LAYERS))
                    .selected(leftTab == LeftTab.LAYERS).bounds(8 + (tabW + gap) * 2, tabY, Math.max(24, leftWidth - 8 - (8 + (tabW + gap) * 2)), 20).build());
        }

        if (leftTab == LeftTab.LAYERS) {
            // The search field sits below the draft buttons when those are shown.
            int searchY = leftToolsTop() + (draftAvailable ? 26 : 0);
            layerSearchField = field(8, searchY, Math.max(40, leftWidth - 16), "Search layers", layerQuery);
            // The query is stored trimmed and lower-case, and scrolling resets to the top so
            // matches are not scrolled out of view.
            layerSearchField.m_94151_(value -> { layerQuery = value == null ? "" : value.trim().toLowerCase(Locale.ROOT); leftScroll = 0; });
        }
        if (leftTab == LeftTab.TEMPLATES) {
            // The label shows the two-step confirmation state; the button sits just above the
            // bottom bar.
            templateApplyButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(templateNeedsConfirmation ? "CONFIRM REPLACE" : "Apply Template"), b -> applyChosenTemplate())
                    .bounds(8, f_96544_ - BOTTOM_HEIGHT - 29, Math.max(40, leftWidth - 16), 20).build());
        } else if (leftTab == LeftTab.ADD) { buildPaletteWidgets(); }

        // Restore and Discard share the row at leftToolsTop, each taking about half of the panel
        // width.
        if (draftAvailable) {
            int draftY = leftToolsTop();
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Restore Draft"), b -> restoreDraft()).bounds(8, draftY, Math.max(40, (leftWidth - 20) / 2), 20).build());
            int draftHalf = Math.max(40, (leftWidth - 20) / 2);
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Discard Draft"), b -> discardDraft()).bounds(12 + draftHalf, draftY, Math.max(40, leftWidth - 20 - draftHalf), 20).build());
        }
        // suppressLiveInspector is lowered only after the labels are refreshed, so later typing by
        // the user applies live again.
        buildQuickInspector(); updateMessages(); suppressLiveInspector = false;
    }

    /**
     * Chooses toolbar height and side panel widths from f_96543_ in three bands, then shrinks the
     * panels if they would squeeze the canvas below its minimum.
     */
    private void computeResponsiveLayout() {
        // Narrower screens get a taller toolbar because buildResponsiveToolbar wraps its buttons
        // into two or three rows.
        topHeight = f_96543_ < 420 ? 116 : f_96543_ < 700 ? 92 : DEFAULT_TOP_HEIGHT;
        if (f_96543_ < 420) {
            leftWidth = Mth.m_14045_((int) Math.round(f_96543_ * 0.27), 78, 96);
            rightWidth = Mth.m_14045_((int) Math.round(f_96543_ * 0.35), 105, 128);
        } else if (f_96543_ < 600) {
            leftWidth = Mth.m_14045_((int) Math.round(f_96543_ * 0.24), 96, 145);
            rightWidth = Mth.m_14045_((int) Math.round(f_96543_ * 0.36), 140, 210);
        } else {
            leftWidth = Mth.m_14045_((int) Math.round(f_96543_ * 0.22), 112, DEFAULT_LEFT_WIDTH);
            rightWidth = Mth.m_14045_((int) Math.round(f_96543_ * 0.34), 176, DEFAULT_RIGHT_WIDTH);
        }
        int minimumCanvas = f_96543_ < 420 ? 88 : 120;
        int availableSides = Math.max(160, f_96543_ - minimumCanvas - 12);
        // Example at f_96543_ 250: clamping gives left 78 and right 105, availableSides is
        // max(160, 250-88-12) = 160, and overflow is 78+105-160 = 23.
        int overflow = leftWidth + rightWidth - availableSides;
        if (overflow > 0) {
            // The right panel shrinks first, never below 104, and only the remainder comes from
            // the left panel, which stops at 72. In the 250 example, right loses 1 and left would
            // lose 22 but is held at 72.
            int reduceRight = Math.min(overflow, Math.max(0, rightWidth - 104));
            rightWidth -= reduceRight; overflow -= reduceRight;
            leftWidth = Math.max(72, leftWidth - overflow);
        }
    }
    /**
     * Two toolbar layouts: compact rows of weighted buttons when topHeight is taller than the
     * default, otherwise a fixed-width row with Close and the zoom buttons pinned to the right
     * edge.
     */
    private void buildResponsiveToolbar() {
        boolean compact = topHeight > DEFAULT_TOP_HEIGHT;
        if (compact) {
            int gap = 4;
            String[] firstLabels = { "Save", "Test", "Undo", "Redo", "Close" };
            int[] firstWeights = { 44, 50, 40, 40, 48 };
            int totalWeight = Arrays.stream(firstWeights).sum();
            // Widths are shares of the space left after margins and gaps. At f_96543_ 500,
            // available is 468 and Save gets 468*44/222 = 92.
            int available = Math.max(firstLabels.length * 24, f_96543_ - 16 - gap * (firstLabels.length - 1));
            int x = 8;
            for (int i = 0; i < firstLabels.length; i++) {
                // The last button takes whatever is left up to f_96543_ - 8, absorbing
                // integer-division remainders so the row ends flush.
                int w = i == firstLabels.length - 1 ? f_96543_ - 8 - x : Math.max(24, available * firstWeights[i] / totalWeight);
                // index is copied into an effectively final local so each lambda dispatches on its
                // own position.
                int index = i;
                Button button = studioTip(m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(firstLabels[i]), b -> {
                            if (index == 0) save(false);
                            else if (index == 1) save(true);
                            else if (index == 2) undo();
                            else if (index == 3) redo();
                            else m_7379_();
                        }).tone(index < 2 ? CwsStudioButton.Tone.SUCCESS : index == 4 ? CwsStudioButton.Tone.DANGER : CwsStudioButton.Tone.NEUTRAL)
                        .bounds(x, 7, w, 20).build()), index == 0 ? "Validate and save atomically."
                        : index == 1 ? "Save, verify, and open the persisted menu." : index == 2 ? "Undo the last authored change."
                        : index == 3 ? "Redo the last undone change." : "Close Studio.");
                // Undo and Redo are enabled only when their stacks have entries; m_7856_ reruns
                // after each change, so this stays current.
                if (index == 2) button.f_93623_ = !undo.isEmpty(); if (index == 3) button.f_93623_ = !redo.isEmpty(); x += w + gap;
            }
            boolean veryNarrow = f_96543_ < 420;
            // Below 420 pixels, Fit and zoom leave the second row and move to a third row at y 59,
            // which is why topHeight is 116 there.
            String[] secondLabels = veryNarrow ? new String[] { "JSON", "Prefabs", "Validate", "Settings" }
                    : new String[] { "JSON", "Prefabs", "Validate", "Settings", "Fit", "\u2212", "+" };
            int secondAvailable = Math.max(secondLabels.length * 24, f_96543_ - 16 - gap * (secondLabels.length - 1));
            int secondX = 8;
            for (int i = 0; i < secondLabels.length; i++) {
                // Second-row buttons share the space equally rather than by weight.
                int w = i == secondLabels.length - 1 ? f_96543_ - 8 - secondX : Math.max(24, secondAvailable / secondLabels.length);
                Button.OnPress action = switch (i) {
                    case 0 -> b -> openJson(); case 1 -> b -> openPrefabs(); case 2 -> b -> openValidation(); case 3 -> b -> openMenuSettings();
                    case 4 -> b -> fitCanvas(); case 5 -> b -> zoom(0.8F); default -> b -> zoom(1.25F); };
                Button button = m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(secondLabels[i]), action).bounds(secondX, 33, w, 20).build());
                // validateButton is kept so updateMessages can write the error and warning counts
                // into its label.
                if (i == 2) validateButton = button; secondX += w + gap;
            }
            if (veryNarrow) {
                int thirdY = 59;
                int fitW = Math.max(38, (f_96543_ - 24) / 2);
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Fit Canvas"), b -> fitCanvas()).bounds(8, thirdY, fitW, 20).build());
                int zoomX = 12 + fitW; int zoomW = Math.max(24, (f_96543_ - zoomX - 12) / 2);
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("\u2212"), b -> zoom(0.8F)).bounds(zoomX, thirdY, zoomW, 20).build());
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("+"), b -> zoom(1.25F)).bounds(zoomX + zoomW + 4, thirdY, Math.max(24, f_96543_ - 8 - (zoomX + zoomW + 4)), 20).build());
            }
            return;
        }
        // Wide layout: fixed widths, each step advancing by the button width plus 4.
        int x = 8;
        studioTip(m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Save"), b -> save(false))
                .tone(CwsStudioButton.Tone.SUCCESS).bounds(x, 8, 50, 20).build()),
                "Validate, canonicalize, atomically save, read the exact file back, and register it."); x += 54;
        studioTip(m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Save & Test"), b -> save(true))
                .tone(CwsStudioButton.Tone.SUCCESS).bounds(x, 8, 82, 20).build()),
                "Perform the full verified save pipeline, then open the exact persisted menu."); x += 86;
        Button undoButton = studioTip(m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Undo"), b -> undo())
                .bounds(x, 8, 48, 20).build()), "Undo the last authored change.");
        undoButton.f_93623_ = !undo.isEmpty(); x += 52;
        Button redoButton = studioTip(m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Redo"), b -> redo())
                .bounds(x, 8, 48, 20).build()), "Redo the last undone change.");
        redoButton.f_93623_ = !redo.isEmpty(); x += 52;
        // Created with an empty label; updateMessages fills in the counts at the end of m_7856_.
        validateButton = studioTip(m_142416_(CwsStudioButton.studioBuilder(Component.m_237119_(), b -> openValidation())
                .bounds(x, 8, 92, 20).build()),
                "Open exact errors and warnings from the same validator used during server save."); x += 96;
        // Menu Settings narrows as the screen shrinks, staying between 72 and 98 pixels wide.
        studioTip(m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Menu Settings"), b -> openMenuSettings())
                .bounds(x, 8, Math.max(72, Math.min(98, f_96543_ - x - 70)), 20).build()),
                "Edit menu dimensions, storage/runtime rules, background, titles, and lifecycle graphs.");
        int secondaryX = 8;
        studioTip(m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("JSON"), b -> openJson())
                .bounds(secondaryX, 35, 46, 20).build()), "Inspect or edit canonical JSON.");
        secondaryX += 50;
        studioTip(m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Prefabs"), b -> openPrefabs())
                .bounds(secondaryX, 35, 58, 20).build()),
                "Save and insert reusable groups of controls.");
        // From here buttons are laid out right to left, each step moving the cursor left by the
        // button width plus 4.
        int right = f_96543_ - 8;
        m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Close"), b -> m_7379_())
                .tone(CwsStudioButton.Tone.DANGER).bounds(right - 54, 8, 54, 20).build());
        right -= 58;
        m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("+"), b -> zoom(1.25F)).bounds(right - 22, 35, 22, 20).build()); right -= 26;
        m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("\u2212"), b -> zoom(0.8F)).bounds(right - 22, 35, 22, 20).build()); right -= 26;
        m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Fit"), b -> fitCanvas()).bounds(right - 40, 35, 40, 20).build());
    }

    /**
     * Attaches a tooltip and returns the same button so it can wrap an add call inline. Null
     * buttons or blank text pass through untouched.
     */
    private Button studioTip(Button button, String text) {
        if (button == null || text == null || text.isBlank()) return button;
        button.m_257544_(Tooltip.m_257550_(Component.m_237113_(text)));
        return button;
    }

    /**
     * Two-column grid of add buttons, 24 pixels per row, starting at leftContentTop; right-hand
     * cells stretch to the panel's inner edge.
     */
    private void buildPaletteWidgets() {
        int y = leftContentTop(); int gap = 4; int cell = Math.max(36, (leftWidth - 16 - gap) / 2);
        addPaletteButton("+ Slot", "slot", 8, y, cell);
        addPaletteButton("+ Action", "action_button", 8 + cell + gap, y, Math.max(36, leftWidth - 8 - (8 + cell + gap)));
        y += 24;
        addPaletteButton("+ Toggle", "toggle_button", 8, y, cell);
        addPaletteButton("+ Hold", "hold_button", 8 + cell + gap, y, Math.max(36, leftWidth - 8 - (8 + cell + gap)));
        y += 24;
        addPaletteButton("+ Slider", "slider", 8, y, cell);
        addPaletteButton("+ Text", "label", 8 + cell + gap, y, Math.max(36, leftWidth - 8 - (8 + cell + gap)));
        y += 24;
        addPaletteButton("+ Image", "image", 8, y, cell);
        addPaletteButton("+ Bar", "bar", 8 + cell + gap, y, Math.max(36, leftWidth - 8 - (8 + cell + gap)));
    }

    private void addPaletteButton(String label, String preset, int x, int y, int w) {
        // A button that would reach into the bottom bar is skipped, so on short screens the lower
        // palette rows are missing rather than overlapping.
        if (y + 20 > f_96544_ - BOTTOM_HEIGHT - 4) return;
        m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(label), b -> addComponent(preset)).bounds(x, y, w, 20).build());
    }

    /**
     * Builds the right panel in one of several layouts: menu tools when nothing is selected,
     * otherwise position and size fields plus as many property rows as fit. The layouts range from
     * ultra-compact up to full, which adds alignment tools for a multi-selection.
     */
    private void buildQuickInspector() {
        int x = f_96543_ - rightWidth + 10; int y = topHeight + 32; int contentW = Math.max(80, rightWidth - 20);
        int gap = 6; int half = Math.max(36, (contentW - gap) / 2); int third = Math.max(30, (contentW - gap * 2) / 3); int quarter = Math.max(26, (contentW - gap * 3) / 4);
        boolean narrowPanel = contentW < 150;
        // shortPanel drops the min/max/step row and everything below it when less than 280 pixels
        // of height remain between toolbar and status bar.
        boolean shortPanel = f_96544_ - topHeight - BOTTOM_HEIGHT < 280;
        int panelBottom = f_96544_ - BOTTOM_HEIGHT - 8;
        // Ultra-compact applies when fewer than 96 pixels remain below the first row. For example,
        // f_96544_ 240 with topHeight 92 gives y 124 and panelBottom 208, leaving only 84.
        boolean ultraCompact = panelBottom - y < 96;
        // A primary whose control was deleted or renamed elsewhere is treated as no selection.
        if (primary == null || primary.get(definition) == null) {
            if (ultraCompact) {
                y = topHeight + 26; int compactGap = 4; int compactThird = Math.max(20, (contentW - compactGap * 2) / 3);
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Menu Settings"), b -> openMenuSettings()).bounds(x, y, contentW, 20).build()); y += 22;
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Fit"), b -> fitCanvas()).bounds(x, y, compactThird, 20).build());
                // The grid and snap toggles rebuild the screen so each button's label and selected
                // state show the new value.
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(gridVisible ? "Grid ON" : "Grid OFF"), b -> { gridVisible = !gridVisible; m_7856_(); }).selected(gridVisible).bounds(x + compactThird + compactGap, y, compactThird, 20).build());
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(snapEnabled ? "Snap ON" : "Snap OFF"), b -> { snapEnabled = !snapEnabled; m_7856_(); }).selected(snapEnabled).bounds(x + (compactThird + compactGap) * 2, y, Math.max(20, contentW - (compactThird + compactGap) * 2), 20).build()); y += 22;
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Groups"), b -> openGroupManager()).bounds(x, y, compactThird, 20).build());
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Prefabs"), b -> openPrefabs()).bounds(x + compactThird + compactGap, y, compactThird, 20).build());
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Palette"), b -> openCommandPalette()).bounds(x + (compactThird + compactGap) * 2, y, Math.max(20, contentW - (compactThird + compactGap) * 2), 20).build()); y += 22;
                // Returns early so the summary text in renderRightPanel starts just below these
                // rows.
                rightPanelContentTop = y + 4; return;
            }
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Open Menu Settings"), b -> openMenuSettings())
                    .bounds(x, y, contentW, 20).build()); y += 25;
            if (contentW < 138) {
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Fit"), b -> fitCanvas()).bounds(x, y, half, 20).build());
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(gridVisible ? "Grid: ON" : "Grid: OFF"), b -> { gridVisible = !gridVisible; m_7856_(); })
                        .selected(gridVisible).bounds(x + half + gap, y, Math.max(36, contentW - half - gap), 20).build());
                y += 25;
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(snapEnabled ? "Snap: ON" : "Snap: OFF"),
                        b -> { snapEnabled = !snapEnabled; m_7856_(); }).selected(snapEnabled).bounds(x, y, contentW, 20).build()); y += 25;
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Groups"), b -> openGroupManager()).bounds(x, y, half, 20).build());
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Prefabs"), b -> openPrefabs()).bounds(x + half + gap, y, Math.max(36, contentW - half - gap), 20).build()); y += 25;
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Palette"), b -> openCommandPalette()).bounds(x, y, contentW, 20).build());
                y += 25;
            } else {
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Fit"), b -> fitCanvas()).bounds(x, y, third, 20).build());
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(gridVisible ? "Grid: ON" : "Grid: OFF"), b -> { gridVisible = !gridVisible; m_7856_(); })
                        .selected(gridVisible).bounds(x + third + gap, y, third, 20).build());
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(snapEnabled ? "Snap: ON" : "Snap: OFF"), b -> { snapEnabled = !snapEnabled; m_7856_(); })
                        .selected(snapEnabled).bounds(x + (third + gap) * 2, y, Math.max(28, contentW - (third + gap) * 2), 20).build()); y += 25;
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Groups"), b -> openGroupManager()).bounds(x, y, third, 20).build());
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Prefabs"), b -> openPrefabs()).bounds(x + third + gap, y, third, 20).build());
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Palette"), b -> openCommandPalette()).bounds(x + (third + gap) * 2, y, Math.max(28, contentW - (third + gap) * 2), 20).build());
                y += 25;
            }
            rightPanelContentTop = y + 5;
            return;
        }
        // These are the resolved visual bounds, so the X and Y fields show where the control
        // appears, not its raw anchored offsets.
        Bounds b = primary.bounds(definition);
        if (ultraCompact) {
            y = topHeight + 26;
            // Position and size fields apply live on every keystroke; the undo entry is made later
            // by flushLiveHistory.
            xField = field(x, y, half, "X", Integer.toString(b.x), value -> liveApplyQuickInspector("position"));
            yField = field(x + half + gap, y, Math.max(36, contentW - half - gap), "Y", Integer.toString(b.y), value -> liveApplyQuickInspector("position")); y += 22;
            wField = field(x, y, half, "Width", Integer.toString(b.width), value -> liveApplyQuickInspector("size"));
            hField = field(x + half + gap, y, Math.max(36, contentW - half - gap), "Height", Integer.toString(b.height), value -> liveApplyQuickInspector("size"));
            y += 22;
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Full Inspector"), b2 -> openFullInspector()).bounds(x, y, half, 20).build());
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Delete"), b2 -> deleteSelections())
                    .tone(CwsStudioButton.Tone.DANGER).bounds(x + half + gap, y, Math.max(36, contentW - half - gap), 20).build());
            return;
        }
        // The ID field has no responder. Renames happen only in commitQuickInspector, because a
        // live rename would change the Selection key while the user is still typing.
        idField = field(x, y, contentW, "Control ID", primary.id); y += 25;
        // Panels narrower than 150 pixels get two-column fields and stop after the label and key
        // rows.
        if (narrowPanel) {
            xField = field(x, y, half, "X", Integer.toString(b.x), value -> liveApplyQuickInspector("position"));
            yField = field(x + half + gap, y, Math.max(36, contentW - half - gap), "Y", Integer.toString(b.y), value -> liveApplyQuickInspector("position")); y += 25;
            wField = field(x, y, half, "Width", Integer.toString(b.width), value -> liveApplyQuickInspector("size"));
            hField = field(x + half + gap, y, Math.max(36, contentW - half - gap), "Height", Integer.toString(b.height), value -> liveApplyQuickInspector("size")); y += 25;
            labelField = field(x, y, contentW, "Label / text", primary.label(definition), value -> liveApplyQuickInspector("label")); y += 25;
            keyField = field(x, y, contentW, "Command / property / texture", primary.key(definition), value -> liveApplyQuickInspector("binding")); y += 25;
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Full Inspector"), b2 -> openFullInspector()).bounds(x, y, contentW, 20).build()); y += 25;
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Delete Selection"), b2 -> deleteSelections())
                    .tone(CwsStudioButton.Tone.DANGER).bounds(x, y, contentW, 20).build());
            return;
        }
        xField = field(x, y, quarter, "X", Integer.toString(b.x), value -> liveApplyQuickInspector("position"));
        yField = field(x + quarter + gap, y, quarter, "Y", Integer.toString(b.y), value -> liveApplyQuickInspector("position"));
        wField = field(x + (quarter + gap) * 2, y, quarter, "W", Integer.toString(b.width), value -> liveApplyQuickInspector("size"));
        hField = field(x + (quarter + gap) * 3, y, Math.max(26, contentW - (quarter + gap) * 3), "H", Integer.toString(b.height), value -> liveApplyQuickInspector("size")); y += 25;
        labelField = field(x, y, contentW, "Label / text", primary.label(definition), value -> liveApplyQuickInspector("label")); y += 25;
        keyField = field(x, y, contentW, "Command / property / objective / texture", primary.key(definition), value -> liveApplyQuickInspector("binding")); y += 25;
        if (shortPanel) {
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Full Inspector"), b2 -> openFullInspector())
                    .bounds(x, y, half, 20).build());
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Delete"), b2 -> deleteSelections())
                    .tone(CwsStudioButton.Tone.DANGER).bounds(x + half + gap, y, Math.max(36, contentW - half - gap), 20).build());
            return;
        }

        // These three fields mean different things per control type, matching Selection.apply. For
        // buttons they are hold ticks, repeat interval and value; for sliders and bars, min, max
        // and step; for slots, step is the stack size.
        minField = field(x, y, third, "Min / hold", primary.min(definition), value -> liveApplyQuickInspector("minimum"));
        maxField = field(x + third + gap, y, third, "Max / repeat", primary.max(definition), value -> liveApplyQuickInspector("maximum"));
        stepField = field(x + (third + gap) * 2, y, Math.max(30, contentW - (third + gap) * 2), "Step / value", primary.step(definition), value -> liveApplyQuickInspector("step")); y += 25;
        // The method references bind to the primary at build time. Every click ends in m_7856_, so
        // the buttons are rebuilt for any new primary.
        modeButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237119_(), b2 -> mutateQuick(primary::cycleMode)).bounds(x, y, third, 20).build());
        bindingButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237119_(), b2 -> mutateQuick(primary::cycleBinding)).bounds(x + third + gap, y, third, 20).build());
        updateButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237119_(), b2 -> mutateQuick(primary::cycleUpdate)).bounds(x + (third + gap) * 2, y, Math.max(30, contentW - (third + gap) * 2), 20).build()); y += 25;

        anchorButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237119_(), b2 -> mutateQuick(primary::cycleAnchor)).bounds(x, y, third, 20).build());
        styleButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237119_(), b2 -> mutateQuick(primary::cycleStyle)).bounds(x + third + gap, y, third, 20).build());
        zField = field(x + (third + gap) * 2, y, Math.max(30, contentW - (third + gap) * 2), "Z index", Integer.toString(primary.zIndex(definition)),
                value -> liveApplyQuickInspector("z index")); y += 25;

        groupField = field(x, y, half, "Group ID", primary.group(definition), value -> liveApplyQuickInspector("group"));
        lockButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237119_(), b2 -> mutateQuick(primary::toggleLocked))
                .bounds(x + half + gap, y, Math.max(32, (contentW - half - gap - gap) / 2), 20).build());
        // lockW repeats the lock button's width so Hide can start right after it and take the
        // remaining width.
        int lockW = Math.max(32, (contentW - half - gap - gap) / 2);
        hideButton = m_142416_(CwsStudioButton.studioBuilder(Component.m_237119_(), b2 -> mutateQuick(primary::toggleHidden))
                .bounds(x + half + gap + lockW + gap, y, Math.max(32, contentW - half - gap - lockW - gap), 20).build()); y += 25;

        String[] nav = { "Back", "Front", "Groups", "Palette" };
        for (int i = 0; i < nav.length; i++) {
            // Back and Front shift the z index by one, or by ten when m_96638_() is true; see
            // changeZ.
            int bx = x + i * (quarter + gap); int bw = i == 3 ? Math.max(26, contentW - i * (quarter + gap)) : quarter; int idx = i;
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(nav[i]), b2 -> { if (idx == 0) changeZ(-1); else if (idx == 1) changeZ(1);
                        else if (idx == 2) openGroupManager(); else openCommandPalette(); }).bounds(bx, y, bw, 20).build());
        } y += 25;

        m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Apply Fields"), b2 -> applyQuickInspector())
                .bounds(x, y, half, 20).build());
        m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Full Inspector"), b2 -> openFullInspector())
                .bounds(x + half + gap, y, Math.max(36, contentW - half - gap), 20).build()); y += 25;

        m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Duplicate"), b2 -> duplicateSelection())
                .bounds(x, y, third, 20).build());
        m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Delete"), b2 -> deleteSelections())
                .tone(CwsStudioButton.Tone.DANGER).bounds(x + third + gap, y, third, 20).build());
        // Copy followed by paste, which adds offset copies of the selection just as Duplicate
        // does.
        m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Copy/Paste"), b2 -> { copySelection(); pasteSelection(); })
                .bounds(x + (third + gap) * 2, y, Math.max(30, contentW - (third + gap) * 2), 20).build()); y += 27;

        // Alignment rows appear only for a multi-selection and when at least 70 pixels of height
        // remain.
        if (selections.size() > 1 && f_96544_ - y > 70) {
            String[] first = { "Left", "Center X", "Right", "Space X" };
            Align[] firstActions = { Align.LEFT, Align.CENTER_X, Align.RIGHT, Align.DISTRIBUTE_X };
            for (int i = 0; i < 4; i++) {
                int bx = x + i * (quarter + gap); int bw = i == 3 ? Math.max(26, contentW - i * (quarter + gap)) : quarter; Align action = firstActions[i];
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(first[i]), b2 -> align(action)).bounds(bx, y, bw, 20).build());
            } y += 24;
            String[] second = { "Top", "Center Y", "Bottom", "Space Y" };
            Align[] secondActions = { Align.TOP, Align.CENTER_Y, Align.BOTTOM, Align.DISTRIBUTE_Y };
            for (int i = 0; i < 4; i++) {
                int bx = x + i * (quarter + gap); int bw = i == 3 ? Math.max(26, contentW - i * (quarter + gap)) : quarter; Align action = secondActions[i];
                m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_(second[i]), b2 -> align(action)).bounds(bx, y, bw, 20).build());
            } y += 24;
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Same Width"), b2 -> matchSize(true)).bounds(x, y, half, 20).build());
            m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Same Height"), b2 -> matchSize(false)).bounds(x + half + gap, y, Math.max(36, contentW - half - gap), 20).build());
        }
    }

    private EditBox field(int x, int y, int w, String hint, String value) { return field(x, y, w, hint, value, null); }
    /**
     * Creates an edit box with a hint, a tooltip and an 8192-character limit, adds it to the
     * screen and returns it.
     */
    private EditBox field(int x, int y, int w, String hint, String value, Consumer<String> responder) {
        CwsStudioEditBox box = new CwsStudioEditBox(f_96547_, x, y, w, 20, Component.m_237113_(hint));
        box.m_257771_(Component.m_237113_(hint)); box.m_257544_(Tooltip.m_257550_(Component.m_237113_(hint)));
        // The initial text is set before the responder is attached, so filling the field does not
        // trigger a live apply.
        box.m_94199_(8192); box.m_94144_(value == null ? "" : value);
        if (responder != null) box.m_94151_(responder);
        return m_142416_(box);
    }
    // Applies field edits immediately; the undo snapshot is recorded once editing goes idle.
    private void liveApplyQuickInspector(String subject) {
        // Ignored during rebuilds and when the primary no longer resolves to a control.
        if (suppressLiveInspector || primary == null || primary.get(definition) == null) return;
        String before = GuiManager.toJson(definition);
        Bounds current = primary.bounds(definition);
        // Unparsable numbers keep the current value, and parsed ones are clamped: position to
        // ±4096, size to 1..4096. For example, typing 5000 into W stores 4096, while '12a' leaves
        // the width unchanged.
        Bounds bounds = new Bounds(integer(valueOr(xField, Integer.toString(current.x)), -4096, 4096, current.x), integer(valueOr(yField, Integer.toString(current.y)), -4096, 4096, current.y),
                integer(valueOr(wField, Integer.toString(current.width)), 1, 4096, current.width), integer(valueOr(hField, Integer.toString(current.height)), 1, 4096, current.height));
        primary.apply(definition, bounds, valueOr(labelField, primary.label(definition)), valueOr(keyField, primary.key(definition)), valueOr(minField, primary.min(definition)), valueOr(maxField, primary.max(definition)), valueOr(stepField, primary.step(definition)));
        if (zField != null) primary.setZIndex(definition, integer(zField.m_94155_(), -1_000_000, 1_000_000, primary.zIndex(definition)));
        if (groupField != null) primary.setGroup(definition, sanitizeId(groupField.m_94155_()));
        String after = GuiManager.toJson(definition);
        // Only the first snapshot of a burst is kept, so the undo entry returns to the state
        // before the first keystroke. Unchanged JSON, such as retyping the same number, neither
        // marks dirty nor resets the idle counter.
        if (!Objects.equals(before, after)) { if (pendingLiveSnapshot == null) pendingLiveSnapshot = before; liveEditIdleTicks = 0; dirty = true; autosaveCounter = 0;
            status = "Live preview updated: " + subject + "."; statusError = false; }
    }

    private static String valueOf(EditBox box) { return box == null ? "" : box.m_94155_(); }
    /**
     * A missing field yields its fallback, the current property value, so layouts without that
     * field leave the property as it was. Null fallbacks become empty strings.
     */
    private static String valueOr(EditBox box, String fallback) { return box == null ? fallback == null ? "" : fallback : box.m_94155_(); }

    /**
     * Turns a pending live or drag snapshot into an undo entry, skipping it when the design ended
     * up identical, then refreshes validation and labels.
     */
    private void flushLiveHistory() {
        if (pendingLiveSnapshot == null) return;
        String current = GuiManager.toJson(definition);
        if (!Objects.equals(pendingLiveSnapshot, current)) pushUndoJson(pendingLiveSnapshot);
        pendingLiveSnapshot = null; liveEditIdleTicks = 0; refreshIssues(); updateMessages();
    }

    private void switchTab(LeftTab tab) {
        // Commits the quick fields first, since m_7856_ would discard them. Changing tab also
        // resets the scroll and drops any pending template confirmation.
        if (!commitQuickInspector(false)) return; leftTab = tab; leftScroll = 0; templateNeedsConfirmation = false; m_7856_();
    }

    private void updateMessages() {
        // Every issue that is not an error counts as a warning; for example, 2 errors among 5
        // issues reads 'Validate 2E/3W'.
        long errors = issues.stream().filter(i -> i.severity() == GuiDefinitionValidator.Severity.ERROR).count();
        long warnings = issues.size() - errors;
        if (validateButton != null) validateButton.m_93666_(Component.m_237113_("Validate " + errors + "E/" + warnings + "W"));
        // Cycle button labels are read from the primary's current values, so they follow any
        // change made by mutateQuick.
        if (primary != null) {
            if (modeButton != null) modeButton.m_93666_(Component.m_237113_("Mode: " + primary.mode(definition)));
            if (bindingButton != null) bindingButton.m_93666_(Component.m_237113_("Bind: " + primary.bindingType(definition)));
            if (updateButton != null) updateButton.m_93666_(Component.m_237113_("Update: " + primary.updateMode(definition)));
            if (anchorButton != null) anchorButton.m_93666_(Component.m_237113_("Anchor: " + primary.anchor(definition)));
            if (styleButton != null) styleButton.m_93666_(Component.m_237113_("Style: " + primary.style(definition)));
            if (lockButton != null) lockButton.m_93666_(Component.m_237113_(primary.locked(definition) ? "Unlock" : "Lock"));
            if (hideButton != null) hideButton.m_93666_(Component.m_237113_(primary.hidden(definition) ? "Show" : "Hide"));
        }
    }

    @Override public void m_86600_() {
        // Runs each tick. It flushes a live edit after 12 idle ticks and, while dirty, writes an
        // autosave draft every AUTOSAVE_TICKS ticks.
        super.m_86600_(); if (pendingLiveSnapshot != null) { liveEditIdleTicks++; if (liveEditIdleTicks >= 12) flushLiveHistory(); }
        if (dirty && ++autosaveCounter >= AUTOSAVE_TICKS) { autosaveCounter = 0; CwsGuiDraftStorage.write(menuId, GuiManager.toJson(definition)); }
    }

    /**
     * Returns to automatic fit-to-canvas scaling and removes any pan.
     */
    private void fitCanvas() { autoFit = true; panX = panY = 0; m_7856_(); }
    /**
     * Switches to manual scale. For example, 1.0 × 1.25 gives 1.25, and repeated zooming stops at
     * 8 or 0.25.
     */
    private void zoom(float factor) { autoFit = false; manualScale = Mth.m_14036_(manualScale * factor, 0.25F, 8.0F); m_7856_(); }

    /**
     * Cancels any drag, resize, pan or marquee and clears snap guides, so a rebuild in the middle
     * of a gesture does not leave stale modes behind.
     */
    private void resetTransientInputState() {
        m_7522_(null); m_7897_(false); dragging = resizing = panning = marqueeSelecting = false;
        guideX = guideY = null; dragStartBounds = Map.of();
    }

    /**
     * The current design is pushed first so a restore can be undone. If parsing fails, the design
     * and prompt stay in place and only the error is reported.
     */
    private void restoreDraft() {
        if (draftJson == null) return;
        try { pushUndo(); definition = GuiManager.fromJson(draftJson); normalizeMaps(); clearSelection(); dirty = true;
            draftAvailable = false; status = "Recovered local draft. Review, validate, then Save."; statusError = false; refreshIssues(); m_7856_(); }
        catch (RuntimeException error) { setError("Draft could not be restored: " + error.getMessage()); }
    }

    /**
     * Deletes the stored draft and hides the prompt; the current design is not changed.
     */
    private void discardDraft() { CwsGuiDraftStorage.delete(menuId); draftAvailable = false; draftJson = null; status = "Local draft discarded."; statusError = false; m_7856_(); }

    private void openMenuSettings() {
        // Opens the settings sub-screen on the same definition object. Its callback compares
        // against the JSON captured here to decide whether an undo entry and the dirty flag are
        // needed.
        if (!commitQuickInspector(false)) return; String before = GuiManager.toJson(definition);
        f_96541_.m_91152_(new CwsGuiMenuSettingsScreen(this, definition, () -> acceptExternalMutation(before, "Menu settings updated.")));
    }
    private void openGroupManager() {
        if (!commitQuickInspector(false)) return; String before = GuiManager.toJson(definition);
        f_96541_.m_91152_(new CwsGuiGroupManagerScreen(this, definition, () -> acceptExternalMutation(before, "Groups updated.")));
    }
    /**
     * The palette screen reports a command string back through runStudioCommand.
     */
    private void openCommandPalette() { if (!commitQuickInspector(false)) return; f_96541_.m_91152_(new CwsGuiCommandPaletteScreen(this, this::runStudioCommand)); }
    private void openPrefabs() { if (!commitQuickInspector(false)) return; f_96541_.m_91152_(new CwsGuiPrefabScreen(this)); }

    /**
     * Used by the prefab screen to decide whether an export is possible.
     */
    boolean hasPrefabSelection() { return !selections.isEmpty(); }
    /**
     * Builds a standalone custom definition holding only the selected controls plus the groups
     * they reference, with the design's width and height. Returns its JSON, or null when nothing
     * is selected.
     */
    String exportSelectedPrefabJson() {
        if (selections.isEmpty()) return null;
        // Controls are read from the design after a JSON round trip rather than from the live
        // definition.
        GuiDefinition source = GuiManager.fromJson(GuiManager.toJson(definition));
        GuiDefinition prefab = new GuiDefinition(); prefab.type = "custom"; prefab.width = definition.width; prefab.height = definition.height;
        prefab.slots = new LinkedHashMap<>(); prefab.buttons = new LinkedHashMap<>(); prefab.sliders = new LinkedHashMap<>();
        prefab.labels = new LinkedHashMap<>(); prefab.images = new LinkedHashMap<>(); prefab.progress_bars = new LinkedHashMap<>(); prefab.groups = new LinkedHashMap<>();
        for (Selection selection : selections) {
            Object control = selection.get(source); if (control == null) continue;
            selection.put(prefab, selection.id, control);
            String group = GuiLayoutResolver.groupId(control);
            // A group is copied only when the control names one and the source defines it; blank
            // group IDs are skipped.
            if (!group.isBlank() && source.groups != null && source.groups.containsKey(group)) prefab.groups.put(group, source.groups.get(group));
        }
        return GuiManager.toJson(prefab);
    }
    /**
     * Inserts a prefab's controls with fresh IDs, renamed groups and a small offset, selects them
     * and switches to the Layers tab. Any failure is shown in the status bar; a failure before
     * pushUndo leaves the design untouched.
     */
    void importPrefabJson(String json, String prefabName) {
        try {
            GuiDefinition prefab = GuiManager.fromJson(json); if (prefab == null) throw new IllegalArgumentException("Empty prefab.");
            List<Selection> incoming = selectionsOf(prefab); if (incoming.isEmpty()) throw new IllegalArgumentException("Prefab contains no controls.");
            // Slot controls are refused unless this menu is custom, the same rule addComponent
            // applies.
            if (!definition.normalizedType().equals("custom") && incoming.stream().anyMatch(selection -> selection.kind == ControlKind.SLOT))
                throw new IllegalArgumentException("This prefab contains custom slots. Insert it into a custom menu, or remove its slots first.");
            pushUndo(); clearSelection(); Map<String, String> groupMap = new LinkedHashMap<>();
            if (prefab.groups != null) for (Map.Entry<String, GuiDefinition.GuiGroup> entry : prefab.groups.entrySet()) {
                // Group keys are sanitized and then suffixed until unique. For example, if 'door'
                // exists it becomes 'door_1', or 'door_2' if that exists too. groupMap lets the
                // controls below follow the rename.
                String base = sanitizeId(entry.getKey()); if (base.isBlank()) base = "prefab_group"; String next = base; int suffix = 1;
                while (definition.groups.containsKey(next)) next = base + "_" + suffix++; definition.groups.put(next, entry.getValue()); groupMap.put(entry.getKey(), next);
            }
            for (Selection copied : incoming) {
                Object control = copied.get(prefab); if (control == null) continue;
                String oldGroup = GuiLayoutResolver.groupId(control); if (!oldGroup.isBlank()) GuiLayoutResolver.setGroup(control, groupMap.getOrDefault(oldGroup, oldGroup));
                // IDs get a '_prefab' suffix plus the first free number from nextId; for example,
                // 'start' becomes 'start_prefab_1'.
                String nextId = nextId(copied.id + "_prefab"); copied.put(definition, nextId, control);
                Selection pasted = new Selection(copied.kind, nextId); Bounds b = pasted.bounds(definition);
                // Each inserted control shifts by four grid units, is clamped into the menu, and
                // is added to the selection.
                pasted.setBounds(definition, clampBounds(new Bounds(b.x + grid * 4, b.y + grid * 4, b.width, b.height), false)); select(pasted, true);
            }
            // The last inserted control becomes primary.
            primary = selections.stream().reduce((first, last) -> last).orElse(null);
            markDirty("Inserted prefab " + prefabName + " with " + selections.size() + " control(s).");
            leftTab = LeftTab.LAYERS; m_7856_();
        } catch (RuntimeException error) {
            setError("Could not insert prefab: " + (error.getMessage() == null ? "invalid JSON" : error.getMessage()));
        }
    }

    /**
     * Maps palette command strings to actions; unknown strings and null are ignored.
     */
    private void runStudioCommand(String command) {
        if (command == null) return;
        switch (command) {
            case "save" -> save(false); case "save_test" -> save(true); case "validate" -> openValidation();
            case "menu_settings" -> openMenuSettings(); case "groups" -> openGroupManager(); case "prefabs" -> openPrefabs();
            // Select-all here includes hidden controls, unlike the keyboard shortcut, and makes
            // the first control in layer order primary.
            case "advanced_json" -> openJson(); case "fit" -> fitCanvas(); case "select_all" -> { selections.clear(); selections.addAll(allSelections()); primary = selections.stream().findFirst().orElse(null); m_7856_(); }
            case "lock" -> { if (primary != null) mutateQuick(primary::toggleLocked); } case "hide" -> { if (primary != null) mutateQuick(primary::toggleHidden); }
            case "front" -> changeZ(1); case "back" -> changeZ(-1); case "duplicate" -> duplicateSelection(); case "delete" -> deleteSelections(); case "action" -> addComponent("action_button");
            case "toggle" -> addComponent("toggle_button"); case "hold" -> addComponent("hold_button"); case "slider" -> addComponent("slider");
            case "text" -> addComponent("label"); case "image" -> addComponent("image"); case "bar" -> addComponent("bar"); case "slot" -> addComponent("slot");
            default -> {}
        }
    }
    /**
     * Moves every selected control, locked ones included, by one z step, or ten when m_96638_() is
     * true. A higher index draws later and wins hit tests.
     */
    private void changeZ(int direction) {
        if (selections.isEmpty()) return; pushUndo(); int step = m_96638_() ? 10 : 1;
        for (Selection selection : selections) selection.setZIndex(definition, selection.zIndex(definition) + direction * step);
        markDirty(direction > 0 ? "Moved selection forward." : "Moved selection backward."); m_7856_();
    }

    private void openFullInspector() {
        // Opens the per-control inspector for the primary. Like the other sub-screens, it edits
        // the definition in place and reports back through acceptExternalMutation.
        if (primary == null || !commitQuickInspector(false)) return; String before = GuiManager.toJson(definition);
        f_96541_.m_91152_(new CwsGuiControlInspectorScreen(this, definition, primary.kind.id, primary.id,
                () -> acceptExternalMutation(before, "Control settings updated.")));
    }
    /**
     * Re-fills any missing maps, then records one undo entry with the pre-screen JSON, but only if
     * something changed.
     */
    private void acceptExternalMutation(String before, String message) {
        normalizeMaps(); String after = GuiManager.toJson(definition);
        if (!Objects.equals(before, after)) { pushUndoJson(before); markDirty(message); }
    }

    private void openValidation() {
        // Fields are committed and issues recomputed first, so the list matches what Save would
        // check.
        commitQuickInspector(false); refreshIssues(); f_96541_.m_91152_(new CwsGuiValidationScreen(this, issues, this::focusIssue));
    }
    /**
     * Selects the control whose path prefix the issue path starts with. For example,
     * 'buttons.start.label' matches prefix 'buttons.start' but 'buttons.start_2' does not, because
     * a dot must follow. Issues with no matching control are reported as belonging to menu
     * settings.
     */
    private void focusIssue(String path) {
        for (Selection s : allSelections()) {
            String prefix = s.pathPrefix();
            if (path.equals(prefix) || path.startsWith(prefix + ".")) {
                clearSelection(); select(s, false); leftTab = LeftTab.LAYERS; status = "Focused " + path; statusError = false; return;
            }
        }
        clearSelection(); status = "Issue belongs to menu settings: " + path; statusError = false;
    }

    /**
     * The JSON editor's result is parsed and validated before it replaces the design. Any
     * validation error rejects the whole text and leaves the current design untouched.
     */
    void openJson() {
        if (!commitQuickInspector(false)) return; String before = GuiManager.toJson(definition);
        f_96541_.m_91152_(new CwsJsonEditorScreen(this, before, json -> {
            try { GuiDefinition parsed = GuiManager.fromJson(json); List<GuiDefinitionValidator.Issue> parsedIssues = GuiManager.validate(menuId, parsed);
                if (GuiDefinitionValidator.hasErrors(parsedIssues)) { setError("JSON contains validation errors. Use Validate for exact paths."); return; }
                // The undo entry is the pre-editor JSON, pushed after the swap; pushUndo would
                // have snapshotted the new design instead.
                definition = parsed; normalizeMaps(); clearSelection(); pushUndoJson(before); markDirty("Advanced JSON applied."); }
            catch (RuntimeException error) { setError("Could not apply JSON: " + error.getMessage()); }
        }));
    }

    /**
     * Replaces the design with the chosen template. On a dirty design the first click only arms
     * confirmation and rebuilds the button as CONFIRM REPLACE.
     */
    private void applyChosenTemplate() {
        if (dirty && !templateNeedsConfirmation) {
            templateNeedsConfirmation = true;
            status = "Template replacement resets the current design. Click CONFIRM REPLACE; Undo remains available."; statusError = true;
            m_7856_(); return;
        }
        // Undo is pushed before the swap so the replaced design stays recoverable. The view refits
        // because the template may have a different size.
        pushUndo(); definition = CwsGuiTemplateLibrary.create(chosenTemplate); normalizeMaps(); clearSelection(); autoFit = true; panX = panY = 0;
        templateNeedsConfirmation = false; markDirty("Applied functional template: " + chosenTemplate); m_7856_();
    }

    /**
     * Adds a new control of the given preset with default values, selects it alone and shows the
     * Layers tab. Unknown presets, including action_button, fall through to the default action
     * button.
     */
    private void addComponent(String preset) {
        normalizeMaps();
        // Manual slots are refused on non-custom menu types before any undo entry is made.
        if (preset.equals("slot") && !definition.normalizedType().equals("custom")) {
            setError("Built-in menu types own their real slots. Switch to custom to add named manual slots.");
            return;
        }
        pushUndo();
        Selection added;
        switch (preset) {
            // IDs come from nextId: the first slot is slot_1, and if that exists the next is
            // slot_2.
            case "slot" -> { String id = nextId("slot"); GuiDefinition.CustomSlot slot = new GuiDefinition.CustomSlot(); slot.x = 16; slot.y = 18;
                definition.slots.put(id, slot); added = new Selection(ControlKind.SLOT, id); }
            case "toggle_button" -> { String id = nextId("toggle"); GuiDefinition.CustomButton button = new GuiDefinition.CustomButton();
                button.x = 20; button.y = 20; button.width = 100; button.mode = "toggle"; button.label_off = "OFF"; button.label_on = "ON";
                button.state_binding = scoreboardBinding("cws_toggle"); button.style = "smart_phone"; button.animation = defaultAnimation("pop");
                definition.buttons.put(id, button); added = new Selection(ControlKind.BUTTON, id); }
            case "hold_button" -> { String id = nextId("hold"); GuiDefinition.CustomButton button = new GuiDefinition.CustomButton();
                button.x = 20; button.y = 20; button.width = 100; button.mode = "hold"; button.label = "HOLD";
                button.hold_ticks = 30; button.show_hold_progress = Boolean.TRUE; button.style = "outline"; button.animation = defaultAnimation("soft");
                definition.buttons.put(id, button); added = new Selection(ControlKind.BUTTON, id); }
            case "slider" -> { String id = nextId("slider"); GuiDefinition.CustomSlider slider = new GuiDefinition.CustomSlider();
                slider.x = 20; slider.y = 50; slider.label = "Value"; slider.binding = scoreboardBinding("cws_value");
                slider.style = "flat"; slider.animation = defaultAnimation("slide_right"); definition.sliders.put(id, slider); added = new Selection(ControlKind.SLIDER, id); }
            case "label" -> { String id = nextId("text"); GuiDefinition.CustomText text = new GuiDefinition.CustomText();
                text.x = 20; text.y = 80; text.text = "Text"; text.animation = defaultAnimation("soft"); definition.labels.put(id, text);
                added = new Selection(ControlKind.LABEL, id); }
            case "image" -> { String id = nextId("image"); GuiDefinition.CustomImage image = new GuiDefinition.CustomImage();
                image.x = 20; image.y = 100; image.texture = new ResourceLocation("minecraft", "textures/item/diamond.png");
                image.texture_width = 16; image.texture_height = 16; image.animation = defaultAnimation("pop");
                definition.images.put(id, image); added = new Selection(ControlKind.IMAGE, id); }
            case "bar" -> { String id = nextId("bar"); GuiDefinition.CustomProgressBar bar = new GuiDefinition.CustomProgressBar();
                bar.x = 20; bar.y = 125; bar.label = "Progress"; bar.binding = scoreboardBinding("cws_value");
                bar.animation = defaultAnimation("slide_right"); definition.progress_bars.put(id, bar); added = new Selection(ControlKind.BAR, id); }
            default -> { String id = nextId("button"); GuiDefinition.CustomButton button = new GuiDefinition.CustomButton();
                // The default command includes the new ID, for example 'say {player} clicked
                // button_1'.
                button.x = 20; button.y = 20; button.label = "Button"; button.command = "say {player} clicked " + id;
                button.run_as = "player"; button.bypass_permissions = Boolean.FALSE; button.require_operator = Boolean.FALSE;
                button.silent = Boolean.TRUE; button.style = "flat"; button.animation = defaultAnimation("soft");
                definition.buttons.put(id, button); added = new Selection(ControlKind.BUTTON, id); }
        }
        clearSelection(); select(added, false); markDirty("Added " + preset.replace('_', ' ') + ".");
        leftTab = LeftTab.LAYERS; m_7856_();
    }
    private GuiDefinition.GuiAnimation defaultAnimation(String type) {
        GuiDefinition.GuiAnimation animation = new GuiDefinition.GuiAnimation();
        // Animations take the studio default duration with a minimum of 1 tick, or 8 ticks when no
        // studio settings exist.
        animation.type = type; animation.duration_ticks = definition.studio == null ? 8 : Math.max(1, definition.studio.default_animation_ticks);
        animation.easing = "out_cubic"; return animation;
    }
    /**
     * New bindings target the named scoreboard objective and ask for it to be created when
     * missing.
     */
    private static GuiDefinition.ValueBinding scoreboardBinding(String objective) {
        GuiDefinition.ValueBinding binding = new GuiDefinition.ValueBinding(); binding.type = "scoreboard";
        binding.objective = objective; binding.create_if_missing = Boolean.TRUE; return binding;
    }
    /**
     * Returns prefix_N for the smallest N from 1 that no control uses. IDs are unique across all
     * six maps, not per kind.
     */
    private String nextId(String prefix) { int i = 1; while (containsId(prefix + "_" + i)) i++; return prefix + "_" + i; }
    private boolean containsId(String id) {
        return definition.slots.containsKey(id) || definition.buttons.containsKey(id) || definition.sliders.containsKey(id)
                || definition.labels.containsKey(id) || definition.images.containsKey(id) || definition.progress_bars.containsKey(id);
    }

    /**
     * Applies a one-off change such as cycling mode or style after committing pending fields, and
     * records undo only when the JSON actually differs.
     */
    private void mutateQuick(Consumer<GuiDefinition> mutation) {
        if (!commitQuickInspector(false)) return;
        String before = GuiManager.toJson(definition); mutation.accept(definition);
        acceptExternalMutation(before, "Control mode updated."); m_7856_();
    }
    /**
     * Explicit Apply: commits with history recorded and reports success only when the commit
     * succeeds.
     */
    private void applyQuickInspector() { if (commitQuickInspector(true)) { status = "Quick fields applied."; statusError = false; m_7856_(); } }
    /**
     * Writes the quick fields back into the primary control and returns true at once when nothing
     * is selected. With recordHistory false, an invalid ID is quietly restored, the rest is
     * applied and true is returned. With recordHistory true, an invalid ID refuses the whole
     * commit and returns false.
     */
    private boolean commitQuickInspector(boolean recordHistory) {
        if (primary == null || primary.get(definition) == null) return true;
        String before = recordHistory ? GuiManager.toJson(definition) : null;
        String newId = idField == null ? primary.id : sanitizeId(idField.m_94155_());
        // A new ID is invalid when it is blank after sanitizing or already used by any control;
        // keeping the current ID is allowed.
        boolean invalidId = newId.isBlank() || !newId.equals(primary.id) && containsId(newId);
        if (invalidId) {
            if (recordHistory) { setError("Control ID is blank or already exists."); return false; }
            newId = primary.id;
            if (idField != null && !Objects.equals(idField.m_94155_(), primary.id)) idField.m_94144_(primary.id);
            status = "Invalid Control ID was ignored; kept '" + primary.id + "'."; statusError = true;
        }
        Bounds current = primary.bounds(definition);
        Bounds bounds = new Bounds(integer(valueOr(xField, Integer.toString(current.x)), -4096, 4096, current.x), integer(valueOr(yField, Integer.toString(current.y)), -4096, 4096, current.y), integer(valueOr(wField, Integer.toString(current.width)), 1, 4096, current.width), integer(valueOr(hField, Integer.toString(current.height)), 1, 4096, current.height));
        primary.apply(definition, bounds, valueOr(labelField, primary.label(definition)), valueOr(keyField, primary.key(definition)), valueOr(minField, primary.min(definition)), valueOr(maxField, primary.max(definition)), valueOr(stepField, primary.step(definition)));
        if (zField != null) primary.setZIndex(definition, integer(zField.m_94155_(), -1_000_000, 1_000_000, primary.zIndex(definition)));
        if (groupField != null) primary.setGroup(definition, sanitizeId(groupField.m_94155_()));
        // Renaming moves the control object to the new key and swaps the Selection in the set,
        // since a Selection's identity is its kind and ID.
        if (!newId.equals(primary.id)) { if (!recordHistory) pushUndo(); Selection renamed = rename(primary, newId); selections.remove(primary); selections.add(renamed); primary = renamed;
            if (!recordHistory) markDirty("Control renamed to " + newId + "."); }
        // When recording, a pending live snapshot already covers these field edits, so it is
        // flushed instead of pushing a second entry.
        if (recordHistory) {
            if (pendingLiveSnapshot != null) flushLiveHistory();
            else if (!Objects.equals(before, GuiManager.toJson(definition))) { pushUndoJson(before); markDirty("Quick fields changed."); }
        }
        refreshIssues(); return true;
    }
    /**
     * Moves the control object to a new key in the same map and returns the matching Selection.
     */
    private Selection rename(Selection old, String newId) { Object value = old.remove(definition); old.put(definition, newId, value); return new Selection(old.kind, newId); }

    private void copySelection() {
        if (selections.isEmpty()) { setError("Select at least one control to copy."); return; }
        // Fields are committed first so the snapshot includes unsaved typing; List.copyOf fixes
        // the selected keys at this moment.
        commitQuickInspector(false); copiedDefinitionJson = GuiManager.toJson(definition); copiedSelections = List.copyOf(selections);
        status = "Copied " + copiedSelections.size() + " control(s)."; statusError = false;
    }
    private void pasteSelection() {
        if (copiedDefinitionJson == null || copiedSelections.isEmpty()) { setError("Nothing has been copied."); return; }
        // The clipboard JSON is re-parsed on every paste, so each paste inserts controls parsed
        // afresh from the snapshot.
        GuiDefinition source; try { source = GuiManager.fromJson(copiedDefinitionJson); } catch (RuntimeException error) { setError("Copied controls are invalid."); return; }
        pushUndo(); clearSelection();
        for (Selection copied : copiedSelections) {
            Object value = copied.get(source); if (value == null) continue;
            // Pasted IDs get '_copy' plus the first free number: 'start' becomes 'start_copy_1',
            // then 'start_copy_2' on the next paste.
            String id = nextId(copied.id + "_copy"); copied.put(definition, id, value);
            Selection pasted = new Selection(copied.kind, id); Bounds b = pasted.bounds(definition);
            // Copies shift by two grid units, are clamped into the menu, and become the new
            // selection.
            pasted.setBounds(definition, clampBounds(new Bounds(b.x + grid * 2, b.y + grid * 2, b.width, b.height), false));
            select(pasted, true);
        }
        markDirty("Pasted " + selections.size() + " control(s)."); m_7856_();
    }
    /**
     * Duplicate is copy followed by paste, so it also replaces the clipboard.
     */
    private void duplicateSelection() { copySelection(); if (copiedDefinitionJson != null) pasteSelection(); }
    private void deleteSelections() {
        if (selections.isEmpty()) return;
        // Locked controls are kept and stay selected; if every selected control is locked, nothing
        // is deleted.
        List<Selection> editable = selections.stream().filter(selection -> !selection.locked(definition)).toList();
        if (editable.isEmpty()) { setError("Every selected layer is locked. Unlock it before deleting."); return; }
        pushUndo(); for (Selection selection : editable) selection.remove(definition); selections.removeAll(editable);
        // The primary becomes the last remaining selected control, or null if none remain.
        primary = selections.stream().reduce((first, last) -> last).orElse(null);
        markDirty("Deleted " + editable.size() + " unlocked control(s)."); m_7856_();
    }

    /**
     * Aligns the unlocked selected controls to the primary's bounds. The primary itself must be
     * unlocked, and at least two unlocked controls are needed.
     */
    private void align(Align align) {
        if (selections.size() < 2 || primary == null) return;
        List<Selection> list = selections.stream().filter(selection -> !selection.locked(definition)).collect(Collectors.toCollection(ArrayList::new));
        if (list.size() < 2 || primary.locked(definition)) { setError("Alignment requires at least two unlocked layers and an unlocked primary layer."); return; }
        pushUndo(); Bounds anchor = primary.bounds(definition);
        switch (align) {
            case LEFT -> list.forEach(s -> setPosition(s, anchor.x, s.bounds(definition).y));
            case RIGHT -> list.forEach(s -> { Bounds b = s.bounds(definition); setPosition(s, anchor.x + anchor.width - b.width, b.y); });
            // Centring uses integer division; for example, anchor width 50 and control width 15
            // place the control at anchor.x + 17.
            case CENTER_X -> list.forEach(s -> { Bounds b = s.bounds(definition); setPosition(s, anchor.x + (anchor.width - b.width) / 2, b.y); });
            case TOP -> list.forEach(s -> setPosition(s, s.bounds(definition).x, anchor.y));
            case BOTTOM -> list.forEach(s -> { Bounds b = s.bounds(definition); setPosition(s, b.x, anchor.y + anchor.height - b.height); });
            case CENTER_Y -> list.forEach(s -> { Bounds b = s.bounds(definition); setPosition(s, b.x, anchor.y + (anchor.height - b.height) / 2); });
            case DISTRIBUTE_X -> distribute(list, true);
            case DISTRIBUTE_Y -> distribute(list, false);
        }
        markDirty("Aligned " + selections.size() + " controls."); m_7856_();
    }
    private void setPosition(Selection s, int x, int y) { Bounds b = s.bounds(definition); s.setBounds(definition, clampBounds(new Bounds(x, y, b.width, b.height), false)); }
    /**
     * Spreads three or more controls so the gaps between them are equal, keeping the first and
     * last in place. Example: x 0 w10, x 50 w10 and x 100 w20 give start 0, end 120, total size
     * 40, gap 40, and positions 0, 50 and 100.
     */
    private void distribute(List<Selection> list, boolean horizontal) {
        if (list.size() < 3) return;
        list.sort((a, b) -> Integer.compare(horizontal ? a.bounds(definition).x : a.bounds(definition).y, horizontal ? b.bounds(definition).x : b.bounds(definition).y));
        Bounds first = list.get(0).bounds(definition), last = list.get(list.size() - 1).bounds(definition);
        int totalSize = list.stream().mapToInt(s -> horizontal ? s.bounds(definition).width : s.bounds(definition).height).sum();
        int start = horizontal ? first.x : first.y, end = horizontal ? last.x + last.width : last.y + last.height;
        // The gap can be fractional, or negative when controls overlap; the cursor accumulates as
        // a double and is rounded for each control.
        double gap = (double) (end - start - totalSize) / (list.size() - 1);
        double cursor = start;
        for (Selection s : list) {
            Bounds b = s.bounds(definition); int pos = (int) Math.round(cursor);
            setPosition(s, horizontal ? pos : b.x, horizontal ? b.y : pos); cursor += (horizontal ? b.width : b.height) + gap;
        }
    }
    /**
     * Copies the primary's width or height to every unlocked selected control, clamped to the
     * menu. Nothing happens when the primary is locked.
     */
    private void matchSize(boolean width) {
        if (primary == null || selections.size() < 2 || primary.locked(definition)) return;
        Bounds anchor = primary.bounds(definition); List<Selection> editable = selections.stream().filter(selection -> !selection.locked(definition)).toList();
        if (editable.size() < 2) { setError("Same-size requires at least two unlocked layers."); return; }
        pushUndo();
        for (Selection selection : editable) {
            Bounds b = selection.bounds(definition);
            selection.setBounds(definition, clampBounds(width ? new Bounds(b.x, b.y, anchor.width, b.height) : new Bounds(b.x, b.y, b.width, anchor.height), false));
        }
        markDirty(width ? "Matched selection widths." : "Matched selection heights.");
        m_7856_();
    }

    /**
     * Flushing first makes a pending live edit its own undo entry, separate from this action's
     * snapshot.
     */
    private void pushUndo() { flushLiveHistory(); pushUndoJson(GuiManager.toJson(definition)); }
    private void pushUndoJson(String json) {
        if (json == null) return;
        // Consecutive identical snapshots are collapsed, and any new entry clears redo, so redo
        // only lasts until the next change.
        if (!undo.isEmpty() && undo.peekFirst().equals(json)) return;
        undo.addFirst(json); while (undo.size() > MAX_HISTORY) undo.removeLast(); redo.clear();
    }
    private void undo() {
        flushLiveHistory();
        // Fields are committed before the current state is captured for redo, so typed but
        // uncommitted values are included in what redo restores.
        if (undo.isEmpty()) return; commitQuickInspector(false); redo.addFirst(GuiManager.toJson(definition)); restoreSnapshot(undo.removeFirst(), "Undo");
    }
    private void redo() {
        flushLiveHistory();
        if (redo.isEmpty()) return; commitQuickInspector(false); undo.addFirst(GuiManager.toJson(definition)); restoreSnapshot(redo.removeFirst(), "Redo");
    }
    private void restoreSnapshot(String json, String action) {
        // A restored snapshot clears the selection because the old keys may no longer exist. dirty
        // becomes true unless the JSON equals the baseline loaded at open.
        try { definition = GuiManager.fromJson(json); normalizeMaps(); clearSelection(); dirty = !GuiManager.toJson(definition).equals(initialServerJson); refreshIssues(); status = action + " applied."; statusError = false; m_7856_(); }
        catch (RuntimeException error) { setError(action + " failed: " + error.getMessage()); }
    }

    /**
     * Client side of saving: flush and commit edits, canonicalize through GuiManager, re-parse,
     * validate, write a draft, then send to the server. The server's reply arrives in
     * acceptServerResult.
     */
    private void save(boolean test) {
        flushLiveHistory(); if (!commitQuickInspector(false)) return;
        // The live definition is replaced by the one parsed from the canonical JSON that is sent
        // below.
        String json; try { json = GuiManager.canonicalizeJson(GuiManager.toJson(definition)); definition = GuiManager.fromJson(json); normalizeMaps(); }
        catch (RuntimeException error) { setError("Save preflight failed: " + (error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage())); return; }
        refreshIssues();
        GuiDefinitionValidator.Issue firstError = issues.stream().filter(i -> i.severity() == GuiDefinitionValidator.Severity.ERROR).findFirst().orElse(null);
        // The first error, if any, stops the send and is shown together with its path.
        if (firstError != null) { setError(firstError.path() + ": " + firstError.message()); return; }
        // The draft is written before sending, so the design survives if no reply comes; a
        // successful reply deletes it.
        CwsGuiDraftStorage.write(menuId, json);
        PacketHandler.INSTANCE.sendToServer(new C2SSaveGuiDefinitionPacket(menuId, json, test));
        status = test ? "Valid JSON confirmed. Saving atomically, verifying reload, then opening the real menu\u2026"
                : "Valid JSON confirmed. Saving atomically and verifying reload\u2026"; statusError = false;
    }

    /**
     * Receives the server's save outcome. Success clears dirty and the draft; failure only shows
     * the message as an error.
     */
    public void acceptServerResult(boolean success, String message) {
        status = message; statusError = !success;
        if (success) { dirty = false; draftAvailable = false; draftJson = null; CwsGuiDraftStorage.delete(menuId); }
        m_7856_();
    }

    /**
     * Every recorded change ends here: it resets the autosave countdown and revalidates the
     * design.
     */
    private void markDirty(String message) { dirty = true; autosaveCounter = 0; status = message; statusError = false; refreshIssues(); }
    private void setError(String message) { status = message; statusError = true; }
    /**
     * Validation uses the same GuiManager.validate call as the save preflight, so the counts shown
     * match what blocks saving.
     */
    private void refreshIssues() { issues = GuiManager.validate(menuId, definition); }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Order of handling: widgets first, then a middle-button pan, then a left click in the
        // left panel (template or layer pick). After that comes a right click on the canvas
        // (action graph or inspector), and finally a left click on the canvas (select, marquee,
        // drag or resize).
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button == 2 && inside(mouseX, mouseY, canvasLeft, canvasTop, canvasRight, canvasBottom)) {
            // The pan start values are remembered so m_7979_ can set the pan to start plus total
            // mouse travel.
            panning = true; panAnchorX = (int) mouseX; panAnchorY = (int) mouseY; panStartX = panX; panStartY = panY;
            autoFit = false; return true;
        }
        if (button == 0 && inside(mouseX, mouseY, 0, topHeight, leftWidth, f_96544_ - BOTTOM_HEIGHT)
                && handleLeftClick(mouseX, mouseY)) return true;
        if (button == 1 && inside(mouseX, mouseY, canvasLeft, canvasTop, canvasRight, canvasBottom)) {
            if (!commitQuickInspector(false)) return true;
            updatePreviewGeometry(); Selection hit = hitTest(menuX(mouseX), menuY(mouseY)); if (hit == null) return true;
            clearSelection(); select(hit, false); primary = hit;
            if (hit.kind == ControlKind.BUTTON) {
                GuiDefinition.CustomButton actionButton = definition.buttons.get(hit.id);
                // The graph result is assigned straight into the button object captured here, and
                // the design is then marked dirty.
                f_96541_.m_91152_(new CwsGuiActionGraphScreen(this, "Completion / click actions", actionButton.action_graph, actionButton.actions,
                        definition, graph -> { actionButton.action_graph = graph; markDirty("Updated visual action graph for " + hit.id + "."); }));
            } else openFullInspector(); return true;
        }
        // Anything other than a left press inside the canvas is left unhandled.
        if (button != 0 || !inside(mouseX, mouseY, canvasLeft, canvasTop, canvasRight, canvasBottom)) return false;
        if (!commitQuickInspector(false)) return true;
        updatePreviewGeometry(); int gx = menuX(mouseX), gy = menuY(mouseY); Selection hit = hitTest(gx, gy);
        guideX = guideY = null;
        if (hit == null) {
            marqueeSelecting = true; marqueeStartX = marqueeEndX = gx; marqueeStartY = marqueeEndY = gy;
            // Empty space starts a marquee. Without m_96638_() the current selection is cleared
            // first; with it, the marquee adds to the selection.
            if (!m_96638_()) clearSelection(); return true;
        }
        // With m_96638_() the hit toggles in or out of the selection. Otherwise, pressing the sole
        // selected control keeps it, and anything else makes the hit the only selection.
        if (m_96638_()) select(hit, true);
        else if (!selections.contains(hit) || selections.size() > 1) { clearSelection(); select(hit, false); }
        else primary = hit;
        // Toggling the last control out leaves no primary, so no drag starts.
        if (primary == null) return true;
        if (primary.locked(definition)) {
            status = "Selected locked layer " + primary.id + ". Unlock it to move or resize."; statusError = false; m_7856_(); return true;
        }
        // Widgets are rebuilt, so the preview geometry is recomputed before hit-testing the resize handle.
        m_7856_(); updatePreviewGeometry(); gx = menuX(mouseX); gy = menuY(mouseY); Bounds b = primary.bounds(definition);
        // Resizing starts only for a single selection pressed within the last 6 menu pixels of the
        // bottom-right corner. For example, a 40×20 control at 10,10 resizes from presses at x ≥
        // 44 and y ≥ 24.
        resizing = selections.size() == 1 && gx >= b.x + b.width - 6 && gy >= b.y + b.height - 6;
        dragging = !resizing; dragAnchorX = gx; dragAnchorY = gy; dragStartBounds = captureBounds();
        // The pre-drag state is captured at press time and recorded only if the drag changed
        // something, so one drag is one undo step.
        flushLiveHistory(); pendingLiveSnapshot = GuiManager.toJson(definition); liveEditIdleTicks = 0; return true;
    }

    /**
     * Two tab rows are used when the left panel is under 176 pixels wide and at least 180 pixels
     * of height remain.
     */
    private int leftTabRows() { return leftWidth < 176 && f_96544_ - topHeight - BOTTOM_HEIGHT >= 180 ? 2 : 1; }
    /**
     * The Y below the tabs where the draft row or the search field starts.
     */
    private int leftToolsTop() { return topHeight + 6 + leftTabRows() * 24 + 4; }
    /**
     * Adds 26 for the draft row, 26 for the layer search and 18 for the section heading. For
     * example, topHeight 66 with one tab row gives leftToolsTop 100 and content at 118, or 170
     * with both extras.
     */
    private int leftContentTop() { int y = leftToolsTop(); if (draftAvailable) y += 26; if (leftTab == LeftTab.LAYERS) y += 26; return y + 18; }
    /**
     * Rows for the layer list. Without a query, members of groups marked editor_collapsed are
     * hidden. With a query, every control whose ID, kind, label or group contains it is shown,
     * collapsed or not.
     */
    private List<Selection> visibleSelections() {
        List<Selection> all = allSelections();
        if (layerQuery == null || layerQuery.isBlank()) return all.stream().filter(selection -> !groupCollapsed(selection)).toList();
        String query = layerQuery.toLowerCase(Locale.ROOT);
        return all.stream().filter(selection -> selection.id.toLowerCase(Locale.ROOT).contains(query)
                || selection.kind.id.contains(query) || Objects.toString(selection.label(definition), "").toLowerCase(Locale.ROOT).contains(query)
                || selection.group(definition).toLowerCase(Locale.ROOT).contains(query)).toList();
    }
    private boolean groupCollapsed(Selection selection) {
        String groupId = selection.group(definition); if (groupId.isBlank() || definition.groups == null) return false;
        GuiDefinition.GuiGroup group = definition.groups.get(groupId); return group != null && Boolean.TRUE.equals(group.editor_collapsed);
    }

    /**
     * Maps a click in the left panel to a row: template rows are 48 pixels, layer rows 23. Returns
     * false when no row is hit so the click can fall through.
     */
    private boolean handleLeftClick(double mouseX, double mouseY) {
        int top = leftContentTop();
        if (leftTab == LeftTab.TEMPLATES) {
            List<CwsGuiTemplateLibrary.TemplateInfo> templates = CwsGuiTemplateLibrary.all();
            int index = leftScroll + ((int) mouseY - top) / 48;
            // The mouseY check is needed because integer division truncates toward zero: a click
            // 10 pixels above top gives -10/48 = 0 and would otherwise pick the first row. With
            // top 118, mouseY 200 and no scroll, 82/48 = 1 picks the second template.
            if (mouseY >= top && index >= 0 && index < templates.size()) {
                chosenTemplate = templates.get(index).id(); templateNeedsConfirmation = false; status = "Selected template: " + templates.get(index).name(); statusError = false; m_7856_(); return true;
            }
        } else if (leftTab == LeftTab.LAYERS) {
            List<Selection> layers = visibleSelections(); int index = leftScroll + ((int) mouseY - top) / 23;
            // A layer click selects that control, toggling it when m_96638_() is true.
            if (mouseY >= top && index >= 0 && index < layers.size()) { select(layers.get(index), m_96638_()); m_7856_(); return true; }
        }
        return false;
    }

    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Handles a drag for pan, marquee, resize or move. Resize and move are computed from
        // dragStartBounds plus the total offset since the press, so jitter does not accumulate.
        if (panning && button == 2) { panX = panStartX + (int) mouseX - panAnchorX; panY = panStartY + (int) mouseY - panAnchorY; autoFit = false; return true; }
        if (button == 0 && marqueeSelecting) { updatePreviewGeometry(); marqueeEndX = menuX(mouseX); marqueeEndY = menuY(mouseY); updateMarqueeSelection(m_96638_()); return true; }
        if (button != 0 || primary == null || !(dragging || resizing)) return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
        updatePreviewGeometry(); int gx = menuX(mouseX), gy = menuY(mouseY);
        if (resizing) {
            Bounds start = dragStartBounds.get(primary); if (start == null) return true;
            int dw = gx - dragAnchorX, dh = gy - dragAnchorY;
            // The size snaps to the grid and stays at least one grid unit; m_96639_() decides
            // whether clampBounds may let the control extend past the menu.
            Bounds next = new Bounds(start.x, start.y, Math.max(grid, snapSize(start.width + dw)), Math.max(grid, snapSize(start.height + dh)));
            primary.setBounds(definition, clampBounds(next, m_96639_()));
        } else {
            // Moves snap to the grid first, then smartSnapDelta may pull the primary's edge or
            // centre onto a guide. The same offset is then applied to every unlocked selected
            // control.
            int dx = snapDelta(gx - dragAnchorX), dy = snapDelta(gy - dragAnchorY);
            int[] adjusted = smartSnapDelta(dx, dy); dx = adjusted[0]; dy = adjusted[1];
            for (Selection selection : selections) {
                if (selection.locked(definition)) continue;
                Bounds start = dragStartBounds.get(selection);
                if (start != null) selection.setBounds(definition, clampBounds(new Bounds(start.x + dx, start.y + dy, start.width, start.height), m_96639_()));
            }
        }
        return true;
    }

    @Override public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Release ends every gesture mode and clears the guides. A marquee makes its last selected
        // control primary; a drag or resize marks the design dirty.
        boolean changed = dragging || resizing; boolean selectedByMarquee = marqueeSelecting;
        marqueeSelecting = false;
        panning = false; resizing = false; dragging = false; guideX = guideY = null;
        // A marquee release returns early with the last control in selection order as primary.
        if (selectedByMarquee) { primary = selections.stream().reduce((a, b) -> b).orElse(null); m_7856_(); return true; }
        // The press-time snapshot is recorded by the rebuild below, so release only marks dirty.
        if (changed) { markDirty("Moved/resized " + selections.size() + " control(s)."); m_7856_(); }
        return super.m_6348_(mouseX, mouseY, button);
    }
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The wheel over the left panel scrolls its list three rows per notch, clamped so the last
        // page stays full. Over the canvas it zooms when m_96637_() is true.
        if (inside(mouseX, mouseY, 0, topHeight, leftWidth, f_96544_ - BOTTOM_HEIGHT)) {
            int count = leftTab == LeftTab.TEMPLATES ? CwsGuiTemplateLibrary.all().size() : leftTab == LeftTab.LAYERS ? visibleSelections().size() : 0;
            int reserve = leftTab == LeftTab.TEMPLATES ? 34 : 0;
            // Visible rows: with f_96544_ 300, content top 118 and 34 pixels reserved for the
            // Apply button, (300-24-34-118)/48 = 2 rows, so scrolling stops at count - 2.
            int visible = Math.max(1, (f_96544_ - BOTTOM_HEIGHT - reserve - leftContentTop()) / (leftTab == LeftTab.TEMPLATES ? 48 : 23));
            leftScroll = Mth.m_14045_(leftScroll - (int) Math.signum(delta) * 3, 0, Math.max(0, count - visible));
            return true;
        }
        if (inside(mouseX, mouseY, canvasLeft, canvasTop, canvasRight, canvasBottom) && m_96637_()) {
            zoom(delta > 0 ? 1.15F : 0.87F); return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Shortcuts apply only when no text field is being typed in; otherwise keys go straight to
        // the widgets.
        if (isEditingText()) return super.m_7933_(keyCode, scanCode, modifiers);
        if (m_96637_()) {
            if (keyCode == GLFW.GLFW_KEY_Z && !m_96638_()) { undo(); return true; }
            // Redo is Y, or Z together with m_96638_().
            if (keyCode == GLFW.GLFW_KEY_Y || keyCode == GLFW.GLFW_KEY_Z && m_96638_()) { redo(); return true; }
            if (keyCode == GLFW.GLFW_KEY_S) { save(m_96638_()); return true; }
            if (keyCode == GLFW.GLFW_KEY_C) { copySelection(); return true; }
            if (keyCode == GLFW.GLFW_KEY_V) { pasteSelection(); return true; }
            // Cut is copy then delete, so locked controls are copied but stay in place.
            if (keyCode == GLFW.GLFW_KEY_X) { copySelection(); deleteSelections(); return true; }
            if (keyCode == GLFW.GLFW_KEY_D) { duplicateSelection(); return true; }
            if (keyCode == GLFW.GLFW_KEY_P && !isEditingText()) { openCommandPalette(); return true; }
            // This select-all skips hidden controls.
            if (keyCode == GLFW.GLFW_KEY_A && !isEditingText()) { selections.clear(); selections.addAll(allSelections().stream().filter(sel -> !sel.hidden(definition)).toList()); primary=selections.stream().findFirst().orElse(null); m_7856_(); return true; }
        }
        if (!isEditingText()) {
            if (keyCode == GLFW.GLFW_KEY_F) { fitCanvas(); return true; }
            // G toggles the drawn grid, or snapping when m_96638_() is true.
            if (keyCode == GLFW.GLFW_KEY_G) { if (m_96638_()) snapEnabled = !snapEnabled; else gridVisible = !gridVisible; m_7856_(); return true; }
            if (keyCode == GLFW.GLFW_KEY_DELETE) { deleteSelections(); return true; }
            if (!selections.isEmpty() && (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN)) {
                // Arrow keys nudge by one grid unit, or five with m_96638_(). With m_96639_() they
                // resize instead, never below one grid unit. Each key press is its own undo entry.
                int amount = m_96638_() ? grid * 5 : grid;
                int dx = keyCode == GLFW.GLFW_KEY_LEFT ? -amount : keyCode == GLFW.GLFW_KEY_RIGHT ? amount : 0;
                int dy = keyCode == GLFW.GLFW_KEY_UP ? -amount : keyCode == GLFW.GLFW_KEY_DOWN ? amount : 0;
                pushUndo();
                for (Selection s : selections) {
                    if (s.locked(definition)) continue; Bounds b = s.bounds(definition);
                    Bounds next = m_96639_() ? new Bounds(b.x, b.y, Math.max(grid, b.width + dx), Math.max(grid, b.height + dy)) : new Bounds(b.x + dx, b.y + dy, b.width, b.height);
                    s.setBounds(definition, clampBounds(next, false));
                }
                markDirty(m_96639_() ? "Resized selection." : "Moved selection."); m_7856_(); return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    /**
     * Text-entry detection is delegated to CwsStudioInput, so shortcuts do not fire while typing.
     */
    private boolean isEditingText() { return CwsStudioInput.isTyping(this); }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws the background, toolbar, side panels, title, the three panel contents and the
        // status bar, then lets super draw the widgets on top.
        m_280273_(g); CwsStudioTheme.screen(g, f_96543_, f_96544_);
        CwsStudioTheme.topBar(g, f_96543_, topHeight);
        CwsStudioTheme.panel(g, 4, topHeight + 4, leftWidth - 8, f_96544_ - topHeight - BOTTOM_HEIGHT - 8);
        CwsStudioTheme.panel(g, f_96543_ - rightWidth + 4, topHeight + 4, rightWidth - 8, f_96544_ - topHeight - BOTTOM_HEIGHT - 8);
        int titleY = CwsStudioTheme.toolbarTitleY(topHeight);
        // Below 620 pixels the title drops the studio prefix; an UNSAVED marker appears while the
        // design is dirty.
        String title = f_96543_ < 620 ? menuId + (dirty ? "  \u2022  UNSAVED" : "")
                : "CWS GUI STUDIO  /  " + menuId + (dirty ? "  \u2022  UNSAVED" : "");
        // In the single-row toolbar, the title keeps 122 pixels clear at each end so it avoids the
        // fixed buttons there.
        int titleLeft = topHeight == DEFAULT_TOP_HEIGHT ? 122 : 8;
        int titleRight = topHeight == DEFAULT_TOP_HEIGHT ? f_96543_ - 122 : f_96543_ - 8;
        CwsStudioTheme.drawMarquee(g, f_96547_, title, titleLeft, Math.max(titleLeft + 1, titleRight), titleY, dirty ? CwsStudioTheme.WARNING : CwsStudioTheme.TEXT_MUTED, true, true);
        renderLeftPanel(g, mouseX, mouseY); renderCanvas(g, mouseX, mouseY); renderRightPanel(g);
        CwsStudioTheme.statusBar(g, f_96547_, status, statusError, f_96543_, f_96544_, "Ctrl+S save  \u00b7  Ctrl+Z/Y undo  \u00b7  Delete remove  \u00b7  F fit  \u00b7  G grid  \u00b7  Ctrl+wheel zoom");
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the left panel content for the current tab. Row heights and scrolling must match
     * handleLeftClick and m_6050_.
     */
    private void renderLeftPanel(GuiGraphics g, int mouseX, int mouseY) {
        int top = leftContentTop();
        if (leftTab == LeftTab.TEMPLATES) {
            CwsStudioTheme.drawMarquee(g, f_96547_, "FUNCTIONAL STARTERS", 10, Math.max(11, leftWidth - 10), top - 14, CwsStudioTheme.ACCENT, true, false);
            List<CwsGuiTemplateLibrary.TemplateInfo> templates = CwsGuiTemplateLibrary.all();
            // 34 pixels are reserved at the bottom for the Apply Template button.
            int visible = Math.max(0, (f_96544_ - BOTTOM_HEIGHT - 34 - top) / 48);
            for (int row = 0; row < visible; row++) {
                int index = leftScroll + row; if (index >= templates.size()) break;
                CwsGuiTemplateLibrary.TemplateInfo t = templates.get(index); int y = top + row * 48;
                boolean selected = chosenTemplate.equals(t.id()); boolean hover = mouseX >= 6 && mouseX < leftWidth - 6 && mouseY >= y && mouseY < y + 44;
                g.m_280509_(6, y, leftWidth - 6, y + 44, selected ? CwsStudioTheme.PANEL_SELECTED : hover ? CwsStudioTheme.PANEL_HOVER : CwsStudioTheme.PANEL_ALT);
                // The category is trimmed to about a third of the panel and right-aligned, and the
                // name marquee ends 7 pixels before it.
                String category = CwsStudioTheme.trim(f_96547_, t.category(), Math.max(20, leftWidth / 3));
                int categoryX = leftWidth - 12 - f_96547_.m_92895_(category);
                CwsStudioTheme.drawMarquee(g, f_96547_, t.name(), 12, Math.max(13, categoryX - 7), y + 5, selected ? CwsStudioTheme.TEXT : CwsStudioTheme.TEXT_MUTED, selected || hover, false);
                g.m_280056_(f_96547_, category, categoryX, y + 5, CwsStudioTheme.ACCENT, false);
                CwsStudioTheme.drawMarquee(g, f_96547_, t.description(), 12, leftWidth - 12, y + 19, CwsStudioTheme.TEXT_MUTED, selected || hover, false);
            }
            return;
        }
        if (leftTab != LeftTab.ADD) {
            CwsStudioTheme.drawMarquee(g, f_96547_, "COMPONENT HIERARCHY", 10, Math.max(11, leftWidth - 10), top - 14, CwsStudioTheme.ACCENT, true, false);
            // Layer rows are 20 pixels tall and 23 apart, matching the row size in
            // handleLeftClick.
            List<Selection> layers = visibleSelections(); int visible = Math.max(0, (f_96544_ - BOTTOM_HEIGHT - top) / 23);
            for (int row = 0; row < visible; row++) {
                int index = leftScroll + row; if (index >= layers.size()) break;
                Selection s = layers.get(index); int y = top + row * 23; boolean selected = selections.contains(s);
                boolean hover = mouseX >= 6 && mouseX < leftWidth - 6 && mouseY >= y && mouseY < y + 20;
                g.m_280509_(6, y, leftWidth - 6, y + 20, selected ? CwsStudioTheme.PANEL_SELECTED : hover ? CwsStudioTheme.PANEL_HOVER : CwsStudioTheme.PANEL_ALT);
                g.m_280056_(f_96547_, s.kind.shortName, 12, y + 6, s.kind.color, false);
                // The prefix shows '-' for hidden and '+' for shown controls, '[L]' when locked,
                // and the group in brackets.
                String prefix = (s.hidden(definition) ? "- " : "+ ") + (s.locked(definition) ? "[L] " : "") + (s.group(definition).isBlank() ? "" : "[" + s.group(definition) + "] ");
                CwsStudioTheme.drawMarquee(g, f_96547_, prefix + s.id, 42, Math.max(43, leftWidth - 48), y + 6, s.hidden(definition) ? CwsStudioTheme.TEXT_FAINT : CwsStudioTheme.TEXT, selected || hover, false);
                g.m_280056_(f_96547_, Integer.toString(s.zIndex(definition)), leftWidth - 38 - f_96547_.m_92895_(Integer.toString(s.zIndex(definition))), y + 6, CwsStudioTheme.TEXT_MUTED, false);
                // '!' marks controls that have any validation issue under their path.
                if (hasIssue(s)) g.m_280056_(f_96547_, "!", leftWidth - 18, y + 6, CwsStudioTheme.WARNING, true);
            }
            if (layers.isEmpty()) g.m_280137_(f_96547_, "No custom controls", leftWidth / 2, top + 20, CwsStudioTheme.TEXT_MUTED); return;
        }
        CwsStudioTheme.drawMarquee(g, f_96547_, "CONTROL PALETTE", 10, Math.max(11, leftWidth - 10), top - 14, CwsStudioTheme.ACCENT, true, false);
        // The palette buttons fill four 24-pixel rows (96 pixels), so the descriptions start 112
        // pixels below the content top.
        int y = top + 112;
        g.m_280056_(f_96547_, "Action", 12, y, CwsStudioTheme.TEXT, false); CwsStudioTheme.drawMarquee(g, f_96547_, "Runs ordered server actions", 12, Math.max(13, leftWidth - 12), y + 11, CwsStudioTheme.TEXT_MUTED, true, false); y += 34;
        g.m_280056_(f_96547_, "Toggle", 12, y, CwsStudioTheme.TEXT, false); CwsStudioTheme.drawMarquee(g, f_96547_, "Synchronized ON/OFF binding", 12, Math.max(13, leftWidth - 12), y + 11, CwsStudioTheme.TEXT_MUTED, true, false); y += 34;
        g.m_280056_(f_96547_, "Hold", 12, y, CwsStudioTheme.TEXT, false); CwsStudioTheme.drawMarquee(g, f_96547_, "Server-measured hold timing", 12, Math.max(13, leftWidth - 12), y + 11, CwsStudioTheme.TEXT_MUTED, true, false); y += 34;
        g.m_280056_(f_96547_, "Slider", 12, y, CwsStudioTheme.TEXT, false); CwsStudioTheme.drawMarquee(g, f_96547_, "Scoreboard or Palladium value", 12, Math.max(13, leftWidth - 12), y + 11, CwsStudioTheme.TEXT_MUTED, true, false);
    }

    /**
     * Matches issues at the control's path or below it, using the same dot rule as focusIssue.
     */
    private boolean hasIssue(Selection s) { String prefix = s.pathPrefix(); return issues.stream().anyMatch(i -> i.path().equals(prefix) || i.path().startsWith(prefix + ".")); }

    /**
     * Returns the words after the last space that fits in leftWidth - 24 pixels, or an empty
     * string when the text fits or has no usable space.
     */
    private String secondLine(String text) {
        if (f_96547_.m_92895_(text) <= leftWidth - 24) return "";
        String first = f_96547_.m_92834_(text, leftWidth - 24); int split = first.lastIndexOf(' ');
        return split >= 0 && split + 1 < text.length() ? text.substring(split + 1) : "";
    }

    /**
     * Draws the right panel header and, when nothing is selected, a menu summary starting at
     * rightPanelContentTop. Each block is drawn only if it fits above the status bar.
     */
    private void renderRightPanel(GuiGraphics g) {
        int x = f_96543_ - rightWidth + 10;
        g.m_280056_(f_96547_, CwsStudioTheme.trim(f_96547_, primary == null ? "MENU SUMMARY" : "INSPECTOR \u00b7 " + selections.size() + " SELECTED", rightWidth - 20), x, topHeight + 12, CwsStudioTheme.ACCENT, false);
        if (primary == null) {
            int sectionY = Math.max(topHeight + 112, rightPanelContentTop); int sectionW = Math.max(40, rightWidth - 20);
            if (sectionY + 22 < f_96544_ - BOTTOM_HEIGHT) CwsStudioTheme.sectionHeader(g, f_96547_, "Menu details", x, sectionY, sectionW);
            int y = sectionY + 28;
            if (y + 70 < f_96544_ - BOTTOM_HEIGHT) {
                summary(g, x, y, "Type", definition.normalizedType()); y += 18; summary(g, x, y, "Size", definition.width + " \u00d7 " + definition.height); y += 18;
                summary(g, x, y, "Controls", Integer.toString(allSelections().size())); y += 18;
                long errors = issues.stream().filter(i -> i.severity() == GuiDefinitionValidator.Severity.ERROR).count(); summary(g, x, y, "Validation", errors + " errors \u00b7 " + (issues.size() - errors) + " warnings"); y += 26;
            }
            if (y + 42 < f_96544_ - BOTTOM_HEIGHT) {
                CwsStudioTheme.drawMarquee(g, f_96547_, "Movement is clamped to the menu by default.", x, f_96543_ - 12, y, CwsStudioTheme.TEXT_MUTED, true, false); y += 11;
                CwsStudioTheme.drawMarquee(g, f_96547_, "Hold Alt while dragging for intentional overflow.", x, f_96543_ - 12, y, CwsStudioTheme.TEXT_MUTED, true, false); y += 20;
                CwsStudioTheme.drawMarquee(g, f_96547_, "Every Save creates a server backup first.", x, f_96543_ - 12, y, CwsStudioTheme.TEXT_MUTED, true, false); y += 11;
                CwsStudioTheme.drawMarquee(g, f_96547_, "Dirty designs are crash-drafted locally.", x, f_96543_ - 12, y, CwsStudioTheme.TEXT_MUTED, true, false);
            }
        }
    }

    private void summary(GuiGraphics g, int x, int y, String label, String value) {
        // Values start near the middle of the panel, between 42 and 92 pixels to the right of the
        // label.
        int valueX = x + Math.min(92, Math.max(42, (rightWidth - 20) / 2));
        g.m_280056_(f_96547_, CwsStudioTheme.trim(f_96547_, label, Math.max(20, valueX - x - 6)), x, y, CwsStudioTheme.TEXT_MUTED, false);
        CwsStudioTheme.drawMarquee(g, f_96547_, value, valueX, f_96543_ - 12, y, CwsStudioTheme.TEXT, false, false);
    }
    /**
     * Draws the canvas inset, then the clipped grid, preview and guides inside a translated and
     * scaled pose, then the scale and cursor readout.
     */
    private void renderCanvas(GuiGraphics g, int mouseX, int mouseY) {
        CwsStudioTheme.inset(g, canvasLeft, canvasTop,
                canvasRight - canvasLeft, canvasBottom - canvasTop);
        updatePreviewGeometry();
        // The try/finally pairs make sure the pose push and the clip each get their matching
        // closing call, even if drawing a control throws.
        g.m_280588_(canvasLeft + 1, canvasTop + 1, canvasRight - 1, canvasBottom - 1);
        try {
            if (gridVisible) renderGrid(g);
            g.m_280168_().m_85836_();
            try {
                g.m_280168_().m_252880_(previewX, previewY, 0.0F); g.m_280168_().m_85841_(previewScale, previewScale, 1.0F);
                renderMenuPreview(g); renderCanvasGuides(g);
            } finally { g.m_280168_().m_85849_(); }
        } finally { g.m_280618_(); }
        int gx = menuX(mouseX), gy = menuY(mouseY);
        CwsStudioTheme.drawMarquee(g, f_96547_, "Canvas " + Math.round(previewScale * 100.0F) + "% \u00b7 cursor "
                + gx + "," + gy + " \u00b7 grid " + grid + " \u00b7 snap " + (snapEnabled ? "ON" : "OFF"),
                canvasLeft + 8, canvasRight - 8, canvasTop + 6, CwsStudioTheme.TEXT_MUTED, false, false);
    }

    private void renderGrid(GuiGraphics g) {
        // Grid lines are drawn in screen space every grid × scale pixels, at least 4 apart.
        // Starting from previewX modulo spacing keeps them aligned with the menu origin.
        int spacing = Math.max(4, Math.round(grid * previewScale));
        if (spacing < 4) return;
        int startX = previewX % spacing; int startY = previewY % spacing;
        for (int x = canvasLeft + startX; x < canvasRight; x += spacing) g.m_280509_(x, canvasTop, x + 1, canvasBottom, 405418816);
        for (int y = canvasTop + startY; y < canvasBottom; y += spacing) g.m_280509_(canvasLeft, y, canvasRight, y + 1, 405418816);
    }

    /**
     * Recomputes scale and origin. It is called before every conversion between mouse and menu
     * coordinates, because the canvas size or zoom may have changed.
     */
    private void updatePreviewGeometry() {
        int availableW = Math.max(1, canvasRight - canvasLeft - 32);
        int availableH = Math.max(1, canvasBottom - canvasTop - 32);
        // The fit scale leaves a 16-pixel margin on each side and is held between 0.1 and 4. For
        // example, a 368×268 area and a 176×166 menu give min(2.09, 1.61) = 1.61.
        float fit = Math.min(4.0F, Math.max(0.1F, Math.min((float) availableW / Math.max(1, definition.width), (float) availableH / Math.max(1, definition.height))));
        previewScale = autoFit ? fit : Mth.m_14036_(manualScale, 0.1F, 8.0F);
        // The scaled menu is centred in the canvas and then shifted by the pan.
        previewX = canvasLeft + (canvasRight - canvasLeft - Math.round(definition.width * previewScale)) / 2 + panX;
        previewY = canvasTop + (canvasBottom - canvasTop - Math.round(definition.height * previewScale)) / 2 + panY;
    }
    /**
     * Draws the menu in menu coordinates, since the pose already applies the scale. It draws the
     * background, title, built-in and inventory slots, controls in layer order, and an entity
     * placeholder.
     */
    private void renderMenuPreview(GuiGraphics g) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        if (definition.isStorageMenu() && Boolean.TRUE.equals(definition.effectiveContainer().vanilla_background)) {
            // Storage menus with the vanilla background draw two texture pieces: the top
            // rows*18+17 pixels, then a 96-pixel inventory strip taken from v 126. For example, 3
            // rows give an upper piece 71 pixels tall.
            int rows = definition.effectiveContainer().safeRows(); int upper = rows * 18 + 17;
            g.m_280163_(definition.background, 0, 0, 0.0F, 0.0F, 176, upper, 256, 256);
            g.m_280163_(definition.background, 0, upper, 0.0F, 126.0F, 176, 96, 256, 256);
        } else if (definition.background != null) g.m_280218_(definition.background, 0, 0, 0, 0, definition.width, definition.height);
        else g.m_280509_(0, 0, definition.width, definition.height, -13618115);
        if (Boolean.TRUE.equals(definition.show_title)) g.m_280056_(f_96547_, menuId.m_135815_(), 8, 6, -12566464, false);
        renderBuiltInSlots(g); renderPlayerInventory(g);
        for (Selection selection : allSelections()) {
            // Hidden controls are still drawn while selected, so the user can see what they are
            // editing.
            if (selection.hidden(definition) && !selections.contains(selection)) continue;
            renderControl(g, selection);
        }
        // The entity preview is a 40×40 outline above the configured position, with the entity
        // type, or 'entity', written below it.
        if (definition.render_entity && definition.entity_settings != null && definition.entity_settings.position != null && definition.entity_settings.position.length >= 2) {
            int ex = definition.entity_settings.position[0], ey = definition.entity_settings.position[1];
            g.m_280637_(ex - 20, ey - 40, 40, 40, CwsStudioTheme.ACCENT);
            g.m_280137_(f_96547_, definition.entity_settings.type == null ? "entity" : definition.entity_settings.type, ex, ey + 3, CwsStudioTheme.ACCENT);
        }
    }

    /**
     * Shows built-in slot positions for storage, crafting and furnace menu types through their
     * safe* accessors, so missing settings still draw.
     */
    private void renderBuiltInSlots(GuiGraphics g) {
        if (definition.isStorageMenu()) {
            GuiDefinition.ContainerSettings c = definition.effectiveContainer(); int[] o = c.safeOrigin(); int[] s = c.safeSpacing();
            for (int row = 0; row < c.safeRows(); row++) for (int col = 0; col < c.safeColumns(); col++) drawSlot(g, o[0] + col * s[0], o[1] + row * s[1], 1728053247);
        } else if (definition.isCraftingMenu()) {
            GuiDefinition.CraftingSettings c = definition.crafting == null ? new GuiDefinition.CraftingSettings() : definition.crafting; int[] o = c.safeGridOrigin();
            for (int row = 0; row < c.safeGridHeight(); row++) for (int col = 0; col < c.safeGridWidth(); col++) drawSlot(g, o[0] + col * 18, o[1] + row * 18, 1728053247);
            int[] r = c.safeResultPos(); drawSlot(g, r[0], r[1], 1721368473);
        } else if (definition.isFurnaceMenu()) {
            GuiDefinition.FurnaceSettings f = definition.furnace == null ? new GuiDefinition.FurnaceSettings() : definition.furnace;
            int[] i = f.safeInputPos(), fuel = f.safeFuelPos(), out = f.safeOutputPos();
            drawSlot(g, i[0], i[1], 1728053247); drawSlot(g, fuel[0], fuel[1], 1728031300); drawSlot(g, out[0], out[1], 1721368473);
        }
    }
    private void renderPlayerInventory(GuiGraphics g) {
        GuiDefinition.PlayerInventorySettings p = definition.player_inventory; if (p == null) return;
        // The main inventory is 3 rows of 9 and the hotbar one row of 9, with slots 18 pixels
        // apart; each is drawn only when enabled and positioned.
        if (Boolean.TRUE.equals(p.show_main) && p.main_pos != null && p.main_pos.length >= 2) for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) drawSlot(g, p.main_pos[0] + col * 18, p.main_pos[1] + row * 18, 1147561574);
        if (Boolean.TRUE.equals(p.show_hotbar) && p.hotbar_pos != null && p.hotbar_pos.length >= 2) for (int col = 0; col < 9; col++) drawSlot(g, p.hotbar_pos[0] + col * 18, p.hotbar_pos[1], 1147561574);
    }
    /**
     * A slot is a 16×16 fill inside an 18×18 frame that starts one pixel up and to the left.
     */
    private void drawSlot(GuiGraphics g, int x, int y, int color) { g.m_280509_(x - 1, y - 1, x + 17, y + 17, -1442840576); g.m_280509_(x, y, x + 16, y + 16, color); }

    /**
     * Draws one control at its resolved bounds. It prefers a configured skin from
     * CwsControlSkinRenderer and otherwise uses a style-based fallback, then overlays the hidden,
     * locked and selection markers.
     */
    private void renderControl(GuiGraphics g, Selection s) {
        Object value = s.get(definition); if (value == null) return; Bounds b = s.bounds(definition);
        if (value instanceof GuiDefinition.CustomSlot) drawSlot(g, b.x, b.y, -1427708186);
        else if (value instanceof GuiDefinition.CustomImage image) {
            CwsControlSkinRenderer.renderSkin(g, image.appearance, CwsControlSkinRenderer.State.NORMAL, b.x, b.y, b.width, b.height);
            if (image.texture != null) g.m_280163_(image.texture, b.x, b.y, image.u, image.v, b.width, b.height, Math.max(1, image.texture_width), Math.max(1, image.texture_height));
            else g.m_280509_(b.x, b.y, b.x + b.width, b.y + b.height, -7842390);
        } else if (value instanceof GuiDefinition.CustomText text) {
            CwsControlSkinRenderer.renderSkin(g, text.appearance, CwsControlSkinRenderer.State.NORMAL, b.x - 2, b.y - 2, Math.max(1, b.width + 4), 12);
            int color = parseColor(text.color, -1577483); String label = text.text == null ? "" : text.text;
            int tx = switch (text.align == null ? "left" : text.align.toLowerCase(Locale.ROOT)) {
                // Alignment measures the label: centre places it at b.x + (width - textWidth) / 2,
                // and right makes it end at the right edge.
                case "center" -> b.x + (b.width - f_96547_.m_92895_(label)) / 2; case "right" -> b.x + b.width - f_96547_.m_92895_(label); default -> b.x; };
            g.m_280056_(f_96547_, label, tx, b.y, color, Boolean.TRUE.equals(text.shadow));
        } else if (value instanceof GuiDefinition.CustomSlider slider) {
            if (!CwsControlSkinRenderer.renderSkin(g, slider.appearance, CwsControlSkinRenderer.State.NORMAL, b.x, b.y, b.width, b.height)) drawPreviewSurface(g, b, slider.style, false, false);
            if (slider.vertical()) { int cy = b.y + b.height / 2; g.m_280509_(b.x + b.width / 2 - 1, b.y + 4, b.x + b.width / 2 + 1, b.y + b.height - 4, previewAccent(slider.style)); drawPreviewSurface(g, new Bounds(b.x + 3, cy - 3, Math.max(5, b.width - 6), 6), slider.style, false, false); }
            else { int cx = b.x + b.width / 2; g.m_280509_(b.x + 4, b.y + b.height / 2 - 1, b.x + b.width - 4, b.y + b.height / 2 + 1, previewAccent(slider.style)); drawPreviewSurface(g, new Bounds(cx - 3, b.y + 3, 6, Math.max(5, b.height - 6)), slider.style, false, false); }
            g.m_280137_(f_96547_, trim(slider.label, Math.max(1, b.width - 8)), b.x + b.width / 2, b.y + Math.max(2, (b.height - 8) / 2), CwsStudioTheme.TEXT);
        } else if (value instanceof GuiDefinition.CustomButton button) {
            if (!CwsControlSkinRenderer.renderSkin(g, button.appearance, CwsControlSkinRenderer.State.NORMAL, b.x, b.y, b.width, b.height)) drawPreviewSurface(g, b, button.style, Boolean.TRUE.equals(button.danger), button.normalizedMode().equals("toggle"));
            CwsControlSkinRenderer.renderIcon(g, button.appearance, b.x, b.y, b.width, b.height);
            if (!Boolean.FALSE.equals(button.show_text)) { String label = s.label(definition); if (label != null && !label.isEmpty()) CwsStudioTheme.drawMarquee(g, f_96547_, label, b.x + 3, b.x + b.width - 3, b.y + Math.max(2, (b.height - 8) / 2), CwsStudioTheme.TEXT, selections.contains(s), true); }
        } else if (value instanceof GuiDefinition.CustomProgressBar bar) {
            int bg = parseColor(bar.background_color, -14671840), fill = parseColor(bar.fill_color, -11162881), border = parseColor(bar.border_color, -16777216);
            if (!CwsControlSkinRenderer.renderSkin(g, bar.appearance, CwsControlSkinRenderer.State.NORMAL, b.x, b.y, b.width, b.height)) { g.m_280509_(b.x, b.y, b.x + b.width, b.y + b.height, border); g.m_280509_(b.x + 1, b.y + 1, b.x + b.width - 1, b.y + b.height - 1, bg); }
            // Progress bars preview at half fill, growing from the start or from the end depending
            // on reverse.
            if (bar.vertical()) { int amount = Math.max(0, (b.height - 2) / 2); if (bar.reverse()) g.m_280509_(b.x + 1, b.y + 1, b.x + b.width - 1, b.y + 1 + amount, fill); else g.m_280509_(b.x + 1, b.y + b.height - 1 - amount, b.x + b.width - 1, b.y + b.height - 1, fill); }
            else { int amount = Math.max(0, (b.width - 2) / 2); if (bar.reverse()) g.m_280509_(b.x + b.width - 1 - amount, b.y + 1, b.x + b.width - 1, b.y + b.height - 1, fill); else g.m_280509_(b.x + 1, b.y + 1, b.x + 1 + amount, b.y + b.height - 1, fill); }
            if (bar.label != null && !bar.label.isBlank()) g.m_280137_(f_96547_, trim(bar.label, Math.max(1, b.width - 4)), b.x + b.width / 2, b.y + Math.max(2, (b.height - 8) / 2), CwsStudioTheme.TEXT);
        }
        if (s.hidden(definition)) { g.m_280509_(b.x, b.y, b.x + b.width, b.y + b.height, 1711276032); g.m_280056_(f_96547_, "HIDDEN", b.x + 2, b.y + 2, CwsStudioTheme.WARNING, false); }
        if (s.locked(definition)) { g.m_280509_(b.x, b.y, b.x + Math.min(12, b.width), b.y + Math.min(10, b.height), -864400616); g.m_280056_(f_96547_, "L", b.x + 3, b.y + 1, CwsStudioTheme.TEXT, false); }
        // The primary gets its own outline colour. The corner handle is drawn only when the
        // primary is the sole, unlocked selection, the same case in which a press can start a
        // resize.
        if (selections.contains(s)) { int color = s.equals(primary) ? -800407 : CwsStudioTheme.ACCENT; g.m_280637_(b.x - 2, b.y - 2, b.width + 4, b.height + 4, color); if (s.equals(primary) && selections.size() == 1 && !s.locked(definition)) g.m_280509_(b.x + b.width - 4, b.y + b.height - 4, b.x + b.width + 1, b.y + b.height + 1, color); }
    }

    /**
     * Fallback look for buttons and sliders. An unknown style keeps the vanilla colours, and
     * danger takes precedence over active.
     */
    private void drawPreviewSurface(GuiGraphics g, Bounds b, String requestedStyle, boolean danger, boolean active) {
        String style = requestedStyle == null ? "vanilla" : requestedStyle.trim().toLowerCase(Locale.ROOT);
        int border = -15724268; int fill = danger ? -7720141 : active ? -13276599 : -10854551;
        if (style.equals("flat")) { border = 0; fill = danger ? -2993582 : active ? -13923741 : -11705992; }
        else if (style.equals("outline")) { border = danger ? -34953 : active ? -9115992 : -4735287; fill = -870901216; }
        else if (style.equals("glass")) { border = -2004900920; fill = danger ? -1721030864 : active ? -1722776973 : 2000702300; }
        else if (style.equals("neon")) { border = danger ? -46739 : active ? -12189775 : -12335105; fill = -16184560; }
        else if (style.equals("old") || style.equals("old_phone")) { border = -15198447; fill = active ? -11111604 : -9475495; }
        else if (style.equals("smart") || style.equals("smart_phone")) { border = -1441720542; fill = danger ? -865130699 : active ? -870028716 : -1440929478; }
        // The border is skipped when its top eight bits are zero, as with flat's 0.
        if (border >>> 24 != 0) g.m_280509_(b.x, b.y, b.x + b.width, b.y + b.height, border);
        g.m_280509_(b.x + 1, b.y + 1, b.x + b.width - 1, b.y + b.height - 1, fill);
        // Only vanilla and old_phone get the extra highlight line near the top.
        if (style.equals("vanilla") || style.equals("old_phone")) g.m_280509_(b.x + 2, b.y + 2, b.x + b.width - 2, b.y + 3, 1442840575);
    }

    private static int previewAccent(String style) {
        String normalized = style == null ? "vanilla" : style.toLowerCase(Locale.ROOT);
        return switch (normalized) { case "neon" -> -12335105; case "smart", "smart_phone" -> -10113025;
            case "old", "old_phone" -> -4807057; default -> -6906456; };
    }

    /**
     * Parses '#RRGGBB' as opaque, and uses longer hex values as given, so '#80FF0000' keeps its
     * leading byte. Anything without '#' or not valid hex gives the fallback.
     */
    private static int parseColor(String value, int fallback) {
        try { if (value == null || !value.startsWith("#")) return fallback; long parsed = Long.parseLong(value.substring(1), 16);
            return value.length() == 7 ? (int) (0xFF000000L | parsed) : (int) parsed; } catch (RuntimeException ignored) { return fallback; }
    }

    private Selection hitTest(int x, int y) {
        // Walks the layer order in reverse, so the control drawn last (highest z) wins where
        // controls overlap; hidden controls cannot be hit.
        List<Selection> all = new ArrayList<>(allSelections()); Collections.reverse(all);
        for (Selection selection : all) {
            if (selection.hidden(definition)) continue;
            Bounds b = selection.bounds(definition);
            // The hit test is half-open: the right and bottom edges are outside the control.
            if (x >= b.x && x < b.x + b.width && y >= b.y && y < b.y + b.height) return selection;
        }
        return null;
    }

    /**
     * All controls of the live design in layer order, rebuilt on every call.
     */
    private List<Selection> allSelections() {
        return selectionsOf(definition);
    }

    /**
     * Lists the controls of any definition in draw order: sorted by z index, then kind order, then
     * ID.
     */
    private List<Selection> selectionsOf(GuiDefinition target) {
        List<Selection> all = new ArrayList<>();
        // Custom slots count as controls only for custom menu types; slots of other types are not
        // listed.
        if (target.normalizedType().equals("custom")) for (String id : sorted(target.slots)) all.add(new Selection(ControlKind.SLOT, id));
        for (String id : sorted(target.images)) all.add(new Selection(ControlKind.IMAGE, id));
        for (String id : sorted(target.progress_bars)) all.add(new Selection(ControlKind.BAR, id));
        for (String id : sorted(target.labels)) all.add(new Selection(ControlKind.LABEL, id));
        for (String id : sorted(target.sliders)) all.add(new Selection(ControlKind.SLIDER, id));
        for (String id : sorted(target.buttons)) all.add(new Selection(ControlKind.BUTTON, id));
        all.sort(Comparator.comparingInt((Selection selection) -> selection.zIndex(target))
                .thenComparingInt(selection -> selection.kind.ordinal()).thenComparing(selection -> selection.id)); return all;
    }

    /**
     * Replaces the selection with the visible controls overlapping the marquee, or adds them when
     * additive. It re-runs on every drag frame, so without additive, shrinking the rectangle drops
     * controls again.
     */
    private void updateMarqueeSelection(boolean additive) {
        int left = Math.min(marqueeStartX, marqueeEndX), top = Math.min(marqueeStartY, marqueeEndY);
        int right = Math.max(marqueeStartX, marqueeEndX), bottom = Math.max(marqueeStartY, marqueeEndY);
        if (!additive) selections.clear();
        for (Selection selection : allSelections()) {
            if (selection.hidden(definition)) continue; Bounds b = selection.bounds(definition);
            // The overlap test uses strict inequalities, so a control that only touches the
            // rectangle's edge is not selected.
            if (b.x < right && b.x + b.width > left && b.y < bottom && b.y + b.height > top) selections.add(selection);
        }
        primary = selections.stream().reduce((a, b) -> b).orElse(null);
    }

    // Snaps the primary control's edges and center to the menu and to other visible controls.
    private int[] smartSnapDelta(int dx, int dy) {
        // Guides are cleared on every call and set again only when a snap lands.
        guideX = guideY = null;
        if (!snapEnabled || primary == null) return new int[] { dx, dy };
        Bounds base = dragStartBounds.get(primary); if (base == null) return new int[] { dx, dy };
        // The threshold is 4 screen pixels expressed in menu units, with a minimum of 2: scale 0.5
        // gives 8, and scale 2 gives 2.
        int threshold = Math.max(2, Math.round(4.0F / Math.max(0.1F, previewScale)));
        // Candidate lines are the primary's left, centre and right (and top, middle and bottom)
        // after the grid move. Targets are the menu's edges and centre plus those of the
        // unselected visible controls.
        int[] movingX = { base.x + dx, base.x + base.width / 2 + dx, base.x + base.width + dx };
        int[] movingY = { base.y + dy, base.y + base.height / 2 + dy, base.y + base.height + dy };
        List<Integer> targetsX = new ArrayList<>(List.of(0, definition.width / 2, definition.width));
        List<Integer> targetsY = new ArrayList<>(List.of(0, definition.height / 2, definition.height));
        for (Selection other : allSelections()) {
            if (selections.contains(other) || other.hidden(definition)) continue;
            Bounds b = other.bounds(definition);
            targetsX.add(b.x); targetsX.add(b.x + b.width / 2); targetsX.add(b.x + b.width);
            targetsY.add(b.y); targetsY.add(b.y + b.height / 2); targetsY.add(b.y + b.height);
        }
        // Because the best distance starts above the threshold, only a distance at or below it can
        // win, and the closest pair sets the adjustment. For example, a left edge at 37 with a
        // target at 40 and threshold 4 adds 3.
        int bestX = threshold + 1, adjustX = 0;
        for (int moving : movingX) for (int target : targetsX) {
            int distance = Math.abs(target - moving); if (distance < bestX) { bestX = distance; adjustX = target - moving; guideX = target; }
        }
        // If nothing is within the threshold, the grid-only offset is kept.
        if (bestX > threshold) { adjustX = 0; guideX = null; }
        int bestY = threshold + 1, adjustY = 0;
        for (int moving : movingY) for (int target : targetsY) {
            int distance = Math.abs(target - moving); if (distance < bestY) { bestY = distance; adjustY = target - moving; guideY = target; }
        }
        if (bestY > threshold) { adjustY = 0; guideY = null; }
        return new int[] { dx + adjustX, dy + adjustY };
    }

    private void renderCanvasGuides(GuiGraphics g) {
        // Guides and the marquee are drawn in menu coordinates, inside the scaled pose.
        if (guideX != null) g.m_280509_(guideX, 0, guideX + 1, definition.height, CwsStudioTheme.ACCENT);
        if (guideY != null) g.m_280509_(0, guideY, definition.width, guideY + 1, CwsStudioTheme.ACCENT);
        if (marqueeSelecting) {
            int left = Math.min(marqueeStartX, marqueeEndX), top = Math.min(marqueeStartY, marqueeEndY);
            int right = Math.max(marqueeStartX, marqueeEndX), bottom = Math.max(marqueeStartY, marqueeEndY);
            g.m_280509_(left, top, right, bottom, 860138239); g.m_280637_(left, top, Math.max(1, right - left), Math.max(1, bottom - top), CwsStudioTheme.ACCENT);
        }
    }

    /**
     * With toggle, a selected control is removed (primary falls back to the last remaining one),
     * and an unselected one is added and made primary. Without toggle, the control becomes the
     * only selection.
     */
    private void select(Selection s, boolean toggle) {
        if (s == null) return;
        if (toggle && selections.contains(s)) { selections.remove(s); if (s.equals(primary)) primary = selections.stream().reduce((a, b) -> b).orElse(null); }
        else { if (!toggle) selections.clear(); selections.add(s); primary = s; }
    }
    private void clearSelection() { selections.clear(); primary = null; }
    /**
     * Snapshot of the selected controls' bounds at drag start, keyed by Selection.
     */
    private Map<Selection, Bounds> captureBounds() { Map<Selection, Bounds> map = new LinkedHashMap<>(); for (Selection s : selections) map.put(s, s.bounds(definition)); return map; }
    /**
     * Keeps a rectangle inside the menu unless overflow is allowed. Size is limited to 1..menu
     * size, then position to 0..menu size minus size; for example, x 170 with w 20 in a 176-wide
     * menu becomes x 156.
     */
    private Bounds clampBounds(Bounds b, boolean allowOverflow) {
        if (allowOverflow) return b; int width = Math.min(Math.max(1, b.width), Math.max(1, definition.width));
        int height = Math.min(Math.max(1, b.height), Math.max(1, definition.height));
        return new Bounds(Mth.m_14045_(b.x, 0, Math.max(0, definition.width - width)), Mth.m_14045_(b.y, 0, Math.max(0, definition.height - height)), width, height);
    }
    /**
     * Rounds an offset to the nearest grid multiple when snapping is on; with grid 4, 6 becomes 8
     * and 5 becomes 4.
     */
    private int snapDelta(int value) { return snapEnabled ? Math.round((float) value / grid) * grid : value; }
    /**
     * Like snapDelta, but the result is never below one grid unit.
     */
    private int snapSize(int value) { return snapEnabled ? Math.max(grid, Math.round((float) value / grid) * grid) : value; }
    /**
     * Inverts the preview transform; for example, mouse x 300 with previewX 100 and scale 2 gives
     * menu x 100.
     */
    private int menuX(double mouseX) { return Math.round(((float) mouseX - previewX) / previewScale); }
    private int menuY(double mouseY) { return Math.round(((float) mouseY - previewY) / previewScale); }
    /**
     * Fills every null control map and settings object so lookups, containsId and Selection.map
     * can rely on non-null values. Crafting and furnace settings are created only for those menu
     * types. It runs after every new definition is assigned.
     */
    private void normalizeMaps() {
        if (definition.slots == null) definition.slots = new LinkedHashMap<>(); if (definition.buttons == null) definition.buttons = new LinkedHashMap<>();
        if (definition.sliders == null) definition.sliders = new LinkedHashMap<>(); if (definition.labels == null) definition.labels = new LinkedHashMap<>();
        if (definition.images == null) definition.images = new LinkedHashMap<>(); if (definition.progress_bars == null) definition.progress_bars = new LinkedHashMap<>();
        if (definition.groups == null) definition.groups = new LinkedHashMap<>(); if (definition.studio == null) definition.studio = new GuiDefinition.GuiStudioSettings();
        if (definition.container == null) definition.container = new GuiDefinition.ContainerSettings(); if (definition.player_inventory == null) definition.player_inventory = new GuiDefinition.PlayerInventorySettings();
        if (definition.isCraftingMenu() && definition.crafting == null) definition.crafting = new GuiDefinition.CraftingSettings();
        if (definition.isFurnaceMenu() && definition.furnace == null) definition.furnace = new GuiDefinition.FurnaceSettings();
    }
    @Override public void m_7379_() {
        // Closing flushes live edits and writes a draft when dirty, so unsaved work can be offered
        // again next time; it then passes null to m_91152_.
        flushLiveHistory(); if (dirty) CwsGuiDraftStorage.write(menuId, GuiManager.toJson(definition)); f_96541_.m_91152_(null);
    }
    /**
     * Parses a trimmed integer and clamps it, returning the fallback for null or malformed input;
     * for example, ' 5000 ' with max 4096 gives 4096.
     */
    private static int integer(String value, int min, int max, int fallback) { try { return Mth.m_14045_(Integer.parseInt(value.trim()), min, max); } catch (RuntimeException ignored) { return fallback; } }
    /**
     * Like integer but for doubles and without clamping; NaN and infinities give the fallback.
     */
    private static double number(String value, double fallback) { try { double d = Double.parseDouble(value.trim()); return Double.isFinite(d) ? d : fallback; } catch (RuntimeException ignored) { return fallback; } }
    /**
     * Half-open rectangle test: left and top are inclusive, right and bottom exclusive.
     */
    private static boolean inside(double x, double y, int l, int t, int r, int b) { return x >= l && x < r && y >= t && y < b; }
    /**
     * Cuts text to fit a pixel width, leaving room for an ellipsis; null becomes an empty string.
     */
    private String trim(String text, int width) { if (text == null) return ""; return f_96547_.m_92895_(text) <= width ? text : f_96547_.m_92834_(text, Math.max(0, width - f_96547_.m_92895_("\u2026"))) + "\u2026"; }
    /**
     * Lower-cases the text, turns spaces into underscores and replaces anything other than a-z,
     * 0-9, '_', '.', '/' and '-' with '_'. For example, 'My Group!' becomes 'my_group_'.
     */
    private static String sanitizeId(String text) { return text == null ? "" : text.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replaceAll("[^a-z0-9_./-]", "_"); }
    /**
     * Returns the keys in alphabetical order, or an empty list for a null map.
     */
    private static List<String> sorted(Map<String, ?> map) { if (map == null) return List.of(); List<String> keys = new ArrayList<>(map.keySet()); Collections.sort(keys); return keys; }

    private enum LeftTab { TEMPLATES, ADD, LAYERS }
    private enum Align { LEFT, CENTER_X, RIGHT, TOP, CENTER_Y, BOTTOM, DISTRIBUTE_X, DISTRIBUTE_Y }
    /**
     * Visual rectangle in menu pixels.
     */
    private record Bounds(int x, int y, int width, int height) {}
    /**
     * Control kinds, in the order that breaks z-index ties when sorting layers. id is matched by
     * layer search and passed to the inspector; shortName and color label the layer rows.
     */
    public enum ControlKind {
        SLOT("slot", "SLOT", -1644826), BUTTON("button", "BTN", -13210), SLIDER("slider", "SLD", -10893321),
        LABEL("label", "TXT", -5574913), IMAGE("image", "IMG", -3044353), BAR("bar", "BAR", -8921720);
        final String id; final String shortName; final int color; ControlKind(String id, String shortName, int color) { this.id = id; this.shortName = shortName; this.color = color; }
    }

    /**
     * A (kind, id) key into the definition's map for that kind, and record equality lets it serve
     * as a set and map key. Each accessor looks the control up again, so a Selection whose ID is
     * gone returns defaults.
     */
    private record Selection(ControlKind kind, String id) {
        Object get(GuiDefinition d) { return map(d).get(id); }
        Object remove(GuiDefinition d) { return map(d).remove(id); }
        /**
         * The raw cast lets one method store into any of the six typed maps; callers must pass an
         * object of the matching type.
         */
        @SuppressWarnings("unchecked") void put(GuiDefinition d, String id, Object value) { ((Map) map(d)).put(id, value); }
        Map<String, ?> map(GuiDefinition d) { return switch (kind) { case SLOT -> d.slots; case BUTTON -> d.buttons; case SLIDER -> d.sliders; case LABEL -> d.labels; case IMAGE -> d.images; case BAR -> d.progress_bars; }; }
        /**
         * Validation path prefix; for example, a button 'start' gives 'buttons.start'.
         */
        String pathPrefix() { return (switch (kind) { case SLOT -> "slots."; case BUTTON -> "buttons."; case SLIDER -> "sliders."; case LABEL -> "labels."; case IMAGE -> "images."; case BAR -> "progress_bars."; }) + id; }
        /**
         * Visual bounds come from GuiLayoutResolver, which accounts for anchors; a missing control
         * yields a 1×1 rectangle at the origin.
         */
        Bounds bounds(GuiDefinition d) { Object o = get(d); if (o == null) return new Bounds(0, 0, 1, 1); GuiLayoutResolver.Rect rect = GuiLayoutResolver.resolve(d, o); return new Bounds(rect.x(), rect.y(), rect.width(), rect.height()); }
        void setBounds(GuiDefinition d, Bounds b) {
            // The visual position is converted back to raw anchored values before it is stored.
            // Text keeps its height and slots keep their size, since only position (and width for
            // text) is written to them.
            Object o = get(d); if (o == null) return; int rawX = GuiLayoutResolver.rawXForVisual(d, o, b.x, b.width), rawY = GuiLayoutResolver.rawYForVisual(d, o, b.y, b.height);
            if (o instanceof GuiDefinition.CustomSlot slot) { slot.x = rawX; slot.y = rawY; }
            else if (o instanceof GuiDefinition.CustomButton button) { button.x = rawX; button.y = rawY; button.width = b.width; button.height = b.height; }
            else if (o instanceof GuiDefinition.CustomSlider slider) { slider.x = rawX; slider.y = rawY; slider.width = b.width; slider.height = b.height; }
            else if (o instanceof GuiDefinition.CustomText text) { text.x = rawX; text.y = rawY; text.width = b.width; }
            else if (o instanceof GuiDefinition.CustomImage image) { image.x = rawX; image.y = rawY; image.width = b.width; image.height = b.height; }
            else if (o instanceof GuiDefinition.CustomProgressBar bar) { bar.x = rawX; bar.y = rawY; bar.width = b.width; bar.height = b.height; }
        }
        int zIndex(GuiDefinition d) { return GuiLayoutResolver.zIndex(d, get(d)); }
        void setZIndex(GuiDefinition d, int value) { GuiLayoutResolver.setZIndex(get(d), value); }
        String anchor(GuiDefinition d) { return GuiLayoutResolver.anchor(get(d)); }
        String group(GuiDefinition d) { return GuiLayoutResolver.groupId(get(d)); }
        void setGroup(GuiDefinition d, String value) { GuiLayoutResolver.setGroup(get(d), value); }
        /**
         * Lock and hide flags are editor state read and written through GuiLayoutResolver.
         */
        boolean locked(GuiDefinition d) { return GuiLayoutResolver.editorLocked(d, get(d)); }
        boolean hidden(GuiDefinition d) { return GuiLayoutResolver.editorHidden(d, get(d)); }
        void toggleLocked(GuiDefinition d) { Object o = get(d); GuiLayoutResolver.setEditorLocked(o, !GuiLayoutResolver.editorLocked(d, o)); }
        void toggleHidden(GuiDefinition d) { Object o = get(d); GuiLayoutResolver.setEditorHidden(o, !GuiLayoutResolver.editorHidden(d, o)); }
        /**
         * Steps through the nine anchors while keeping the control where it appears. The visual
         * bounds are saved first and reapplied under the new anchor, and an unknown anchor gives
         * index -1 and so becomes top_left.
         */
        void cycleAnchor(GuiDefinition d) {
            Object o = get(d); Bounds visual = bounds(d); List<String> anchors = List.of(
                    "top_left", "top_center", "top_right", "center_left", "center", "center_right", "bottom_left", "bottom_center", "bottom_right");
            int index = anchors.indexOf(GuiLayoutResolver.anchor(o)); GuiLayoutResolver.setAnchor(o, anchors.get((index + 1 + anchors.size()) % anchors.size()));
            setBounds(d, visual);
        }
        /**
         * Only buttons and sliders have styles, and a null style reads as vanilla.
         */
        String style(GuiDefinition d) { Object o = get(d); return o instanceof GuiDefinition.CustomButton b ? (b.style == null ? "vanilla" : b.style) : o instanceof GuiDefinition.CustomSlider s ? (s.style == null ? "vanilla" : s.style) : "n/a"; }
        void cycleStyle(GuiDefinition d) {
            Object o = get(d); List<String> styles = List.of("vanilla", "flat", "outline", "glass", "neon", "old_phone", "smart_phone");
            // Moves to the next style in the list, wrapping around; a null or unknown style gives
            // index -1 and so becomes vanilla.
            if (o instanceof GuiDefinition.CustomButton b) { int i = styles.indexOf(b.style); b.style = styles.get((i + 1 + styles.size()) % styles.size()); }
            else if (o instanceof GuiDefinition.CustomSlider s) { int i = styles.indexOf(s.style); s.style = styles.get((i + 1 + styles.size()) % styles.size()); }
        }
        /**
         * Toggle buttons show label_off as their label, and kinds without a label fall back to the
         * control ID.
         */
        String label(GuiDefinition d) { Object o = get(d); return o instanceof GuiDefinition.CustomButton b ? (b.normalizedMode().equals("toggle") ? (b.label_off == null ? "" : b.label_off) : b.label == null ? "" : b.label) : o instanceof GuiDefinition.CustomSlider s ? s.label : o instanceof GuiDefinition.CustomText t ? t.text : o instanceof GuiDefinition.CustomProgressBar pbar ? pbar.label : id; }
        /**
         * What the key field means depends on the control. For toggles it is the state binding
         * key, and for other buttons the command, or the property when the command is blank. For
         * sliders and bars it is the binding key, and for images the texture.
         */
        String key(GuiDefinition d) { Object o = get(d); if (o instanceof GuiDefinition.CustomButton b) return b.normalizedMode().equals("toggle") ? bindingKey(b.state_binding) : (b.command.isBlank() ? b.property : b.command); if (o instanceof GuiDefinition.CustomSlider s) return bindingKey(s.binding); if (o instanceof GuiDefinition.CustomImage img) return img.texture == null ? "" : img.texture.toString(); if (o instanceof GuiDefinition.CustomProgressBar pbar) return bindingKey(pbar.binding); return ""; }
        /**
         * min, max and step expose hold_ticks, repeat_interval_ticks and value for buttons, and
         * the range and step for sliders and bars. Other kinds give empty strings.
         */
        String min(GuiDefinition d) { Object o = get(d); return o instanceof GuiDefinition.CustomButton b ? Integer.toString(b.hold_ticks) : o instanceof GuiDefinition.CustomSlider s ? Double.toString(s.min) : o instanceof GuiDefinition.CustomProgressBar pbar ? Double.toString(pbar.min) : ""; }
        String max(GuiDefinition d) { Object o = get(d); return o instanceof GuiDefinition.CustomButton b ? Integer.toString(b.repeat_interval_ticks) : o instanceof GuiDefinition.CustomSlider s ? Double.toString(s.max) : o instanceof GuiDefinition.CustomProgressBar pbar ? Double.toString(pbar.max) : ""; }
        String step(GuiDefinition d) { Object o = get(d); return o instanceof GuiDefinition.CustomButton b ? Double.toString(b.value) : o instanceof GuiDefinition.CustomSlider s ? Double.toString(s.step) : o instanceof GuiDefinition.CustomProgressBar pbar ? Double.toString(pbar.step) : ""; }
        String mode(GuiDefinition d) { Object o = get(d); return o instanceof GuiDefinition.CustomButton b ? b.normalizedMode() : "n/a"; }
        /**
         * Reports only two binding families: types whose normalized name starts with the checked
         * prefix, and scoreboard for everything else.
         */
        String bindingType(GuiDefinition d) { Object o = get(d); GuiDefinition.ValueBinding b = o instanceof GuiDefinition.CustomButton bb ? bb.state_binding : o instanceof GuiDefinition.CustomSlider s ? s.binding : o instanceof GuiDefinition.CustomProgressBar pb ? pb.binding : null; return b == null ? "n/a" : b.normalizedType().startsWith("palladium") ? "palladium" : "scoreboard"; }
        String updateMode(GuiDefinition d) { Object o = get(d); return o instanceof GuiDefinition.CustomSlider s ? s.update_mode : "n/a"; }
        /**
         * Cycles action, toggle, hold and back to action. A button that becomes a toggle without a
         * state binding gets a default scoreboard binding.
         */
        void cycleMode(GuiDefinition d) { Object o = get(d); if (o instanceof GuiDefinition.CustomButton b) { b.mode = switch (b.normalizedMode()) { case "action" -> "toggle"; case "toggle" -> "hold"; default -> "action"; }; if (b.normalizedMode().equals("toggle") && b.state_binding == null) b.state_binding = scoreboardBinding("cws_toggle"); } }
        /**
         * Flips a binding between scoreboard and the other family, filling a placeholder objective
         * or property when it is blank.
         */
        void cycleBinding(GuiDefinition d) { Object o = get(d); GuiDefinition.ValueBinding b = o instanceof GuiDefinition.CustomButton bb ? bb.state_binding : o instanceof GuiDefinition.CustomSlider s ? s.binding : o instanceof GuiDefinition.CustomProgressBar pb ? pb.binding : null; if (b == null) return; if (b.normalizedType().startsWith("palladium")) { b.type = "scoreboard"; if (b.objective.isBlank()) b.objective = "cws_value"; } else { b.type = "palladium_property"; if (b.property.isBlank()) b.property = "property_name"; } }
        /**
         * Swaps a slider between live and release updates.
         */
        void cycleUpdate(GuiDefinition d) { Object o = get(d); if (o instanceof GuiDefinition.CustomSlider s) s.update_mode = s.liveUpdate() ? "release" : "live"; }
        /**
         * Writes quick-inspector values into the control: bounds first, then type-specific fields,
         * parsing numbers so bad input keeps the old value. Slider and bar steps are stored as a
         * positive magnitude of at least 1e-9, so '-0.5' becomes 0.5. An image key that does not
         * parse as a location leaves the texture unchanged.
         */
        void apply(GuiDefinition d, Bounds b, String label, String key, String min, String max, String step) {
            setBounds(d, b); Object o = get(d);
            if (o instanceof GuiDefinition.CustomSlot slot) {
                // For slots, the step field sets the max stack size, clamped to 1..64.
                slot.max_stack_size = integer(step, 1, 64, slot.max_stack_size);
            } else if (o instanceof GuiDefinition.CustomButton button) {
                // Toggle buttons edit label_off and the state binding. Other buttons write the key
                // to the property when they use one instead of a command, and to the command
                // otherwise.
                if (button.normalizedMode().equals("toggle")) { button.label_off = label; setBindingKey(button.state_binding, key); }
                else { button.label = label; if (button.command.isBlank() && button.property != null && !button.property.isBlank()) button.property = key; else button.command = key; }
                // Hold and repeat ticks are clamped to 0..72000.
                button.hold_ticks = integer(min, 0, 72_000, button.hold_ticks); button.repeat_interval_ticks = integer(max, 0, 72_000, button.repeat_interval_ticks); button.value = number(step, button.value);
            } else if (o instanceof GuiDefinition.CustomSlider slider) { slider.label = label; setBindingKey(slider.binding, key); slider.min = number(min, slider.min); slider.max = number(max, slider.max); slider.step = Math.max(1.0E-9D, Math.abs(number(step, slider.step))); }
            else if (o instanceof GuiDefinition.CustomText text) text.text = label;
            else if (o instanceof GuiDefinition.CustomImage image) { ResourceLocation r = ResourceLocation.m_135820_(key); if (r != null) image.texture = r; }
            else if (o instanceof GuiDefinition.CustomProgressBar bar) { bar.label = label; setBindingKey(bar.binding, key); bar.min = number(min, bar.min); bar.max = number(max, bar.max); bar.step = Math.max(1.0E-9D, Math.abs(number(step, bar.step))); }
        }
        /**
         * Reads the property for the prefixed binding family and the objective otherwise; a
         * missing binding gives an empty string.
         */
        private static String bindingKey(GuiDefinition.ValueBinding b) { if (b == null) return ""; return b.normalizedType().startsWith("palladium") ? b.property : b.objective; }
        /**
         * Writes to whichever field bindingKey reads, and ignores a missing binding.
         */
        private static void setBindingKey(GuiDefinition.ValueBinding b, String key) { if (b == null) return; if (b.normalizedType().startsWith("palladium")) b.property = key; else b.objective = key; }
    }
}
