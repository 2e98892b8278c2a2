/*
 * Lets the user rearrange a phone home screen's app tiles and widgets on a 4-column by 6-row grid,
 * with a side catalog that lists the hidden entries. Each frame recomputes the layout, eases the
 * catalog panel and the selected box toward their targets, and draws the phone contents inside a
 * translated and scaled pose. A mouse press picks a catalog row, a remove button, a resize handle
 * or a tile. Dragging updates a snapped preview position or size, and releasing commits it through
 * PhoneHomeLayout.place or hides the entry when it is dropped outside the grid. Entries are
 * reloaded from PhoneHomeLayout after every change, and closing waits for the panel to slide out
 * before switching screens.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.jalsanex.corewithstuff.client.quizia.PhoneHomeLayout;

public class HomeLayoutScreen extends QuiziaScaledScreen implements PhoneAppScreen {
    /**
     * Grid origin and cell sizes are in phone-local units, before phoneScale is applied, so the
     * grid spans 156 by 240 units.
     */
    private static final int GRID_LEFT = 12;
    private static final int GRID_TOP = 48;
    private static final int CELL_WIDTH = 39;
    private static final int CELL_HEIGHT = 40;
    private static final int PANEL_WIDTH = 126;

    private final Screen parent;
    /**
     * Icons keyed by entry id; ids without an icon fall back to ItemStack.f_41583_ wherever they
     * are drawn.
     */
    private final Map<String, ItemStack> icons = new HashMap<>();
    /**
     * Rebuilt by renderCatalog on every frame and read by quiziaMouseClicked, so clicks hit the
     * catalog rows exactly as they were last drawn, including the scroll offset and slide
     * position.
     */
    private final List<HitBox> catalogBoxes = new ArrayList<>();
    /**
     * Recent drag or resize outlines, oldest first; addTrail caps it at 9 and renderTrail drops
     * points older than 420 ms.
     */
    private final Deque<TrailPoint> trail = new ArrayDeque<>();
    private List<PhoneHomeLayout.Entry> entries = new ArrayList<>();
    /**
     * A blank id means nothing is selected, because findEntry returns null for blank ids.
     */
    private String selectedId = "";
    private boolean dragging;
    private boolean resizing;
    /**
     * True while a hidden entry is being dragged in from the catalog; it hides the remove button
     * and blocks the delete keys.
     */
    private boolean fromCatalog;
    private boolean closing;
    /**
     * Preview cell position and span in grid cells, clamped so that previewX + previewWidth never
     * exceeds 4 and previewY + previewHeight never exceeds 6.
     */
    private int previewX;
    private int previewY;
    private int previewWidth;
    private int previewHeight;
    private double dragOffsetX;
    private double dragOffsetY;
    /**
     * Unsnapped top-left of the dragged box in phone-local units, so the tile follows the cursor
     * while previewX/previewY hold the snapped cell.
     */
    private float dragTargetLeft;
    private float dragTargetTop;
    private float phoneScale;
    private int phoneX;
    private int phoneY;
    private int phoneDrawWidth;
    private int phoneDrawHeight;
    private int catalogX;
    /**
     * Current on-screen x of the sliding catalog; catalogX is only its fully open position.
     */
    private int catalogRenderX;
    private int catalogY;
    private int catalogWidth;
    private int catalogHeight;
    private int catalogScroll;
    private int catalogMaxScroll;
    /**
     * Eased edges of the selected box, which are valid only while animationReady is true.
     */
    private float animatedLeft;
    private float animatedTop;
    private float animatedRight;
    private float animatedBottom;
    private boolean animationReady;
    /**
     * Ranges from 0 (panel hidden) to 1 (panel shown); it also gates clicks and the delayed close.
     */
    private float panelProgress;
    /**
     * Seconds elapsed since the previous frame, clamped to 0..0.05 by updateAnimations and reused
     * by animateBox.
     */
    private float frameDelta = 1F / 60F;
    private long lastRenderNanos;

    public HomeLayoutScreen(Screen parent) {
        super(Component.m_237113_("Edit home"));
        this.parent = parent;
        // Only these ids get an icon; any other app id renders with the fallback stack.
        icons.put("arcade", new ItemStack(Items.f_42682_));
        icons.put("settings", new ItemStack(Items.f_42451_));
        icons.put("messages", new ItemStack(Items.f_42516_));
        icons.put("critter", new ItemStack(Items.f_42402_));
        icons.put("camera", new ItemStack(Items.f_42545_));
        icons.put("gallery", new ItemStack(Items.f_42487_));
        icons.put("contacts", new ItemStack(Items.f_42680_));
        icons.put("maps", new ItemStack(Items.f_42522_));
        icons.put("calculator", new ItemStack(Items.f_42351_));
    }

    /**
     * Reloads the entries, recomputes the layout and restarts the catalog slide-in from hidden.
     * Resetting lastRenderNanos keeps the first frame delta from covering the time since the
     * screen was built.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        reloadEntries();
        updateViewport();
        panelProgress = 0F;
        closing = false;
        lastRenderNanos = System.nanoTime();
    }

    private void reloadEntries() {
        entries = PhoneHomeLayout.entries();
        // catalogMaxScroll still holds the value from the last render here; renderCatalog clamps
        // the scroll again against the fresh list.
        catalogScroll = clamp(catalogScroll, 0, catalogMaxScroll);
    }

    /**
     * Fits a nominal 180x320 phone next to the catalog panel, with a scale clamped to 0.36..0.90.
     * For a 480x270 window: horizontalRoom 330 gives byWidth 1.83 and byHeight 236/320 = 0.7375,
     * so the phone is 133x236 at x 106, y 17. The catalog is then 126 wide at x 247 and 194 tall
     * at y 38.
     */
    private void updateViewport() {
        int gap = 8;
        int horizontalRoom = Math.max(80, f_96543_ - PANEL_WIDTH - gap - 16);
        float byWidth = horizontalRoom / 180.0F;
        float byHeight = Math.max(80, f_96544_ - 34) / 320.0F;
        phoneScale = Math.max(0.36F, Math.min(0.90F, Math.min(byWidth, byHeight)));
        phoneDrawWidth = Math.round(180.0F * phoneScale);
        phoneDrawHeight = Math.round(320.0F * phoneScale);
        int combined = phoneDrawWidth + gap + PANEL_WIDTH;
        phoneX = Math.max(6, (f_96543_ - combined) / 2);
        phoneY = Math.max(17, (f_96544_ - phoneDrawHeight) / 2);
        catalogWidth = Math.min(PANEL_WIDTH, Math.max(92, (f_96543_ - phoneX - phoneDrawWidth - gap - 6)));
        catalogX = phoneX + phoneDrawWidth + gap;
        catalogHeight = Math.min(194, Math.max(104, phoneDrawHeight - 12));
        catalogY = phoneY + Math.max(0, (phoneDrawHeight - catalogHeight) / 2);
    }

    @Override
    protected void renderQuizia(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // The layout is recomputed every frame so a window resize takes effect without
        // re-initialising the screen.
        updateViewport();
        updateAnimations();
        // The catalog is drawn in screen coordinates, before the phone pose transform is pushed.
        renderCatalog(g, mouseX, mouseY);

        // Converts the mouse into phone-local units by undoing the translate and scale. With
        // phoneX 106 and scale 0.7375, screen x 180 becomes (180 - 106) / 0.7375 ≈ 100.3.
        double localMouseX = (mouseX - phoneX) / phoneScale;
        double localMouseY = (mouseY - phoneY) / phoneScale;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(phoneX, phoneY, 1000F);
        g.m_280168_().m_85841_(phoneScale, phoneScale, 1F);
        PhoneVisualTheme.renderScreenBase(g, 0, 0, PhoneVisualTheme.isSmartPhone() ? 0xB808101A : 0xD3121D16);
        PhoneVisualTheme.renderTopBar(g, f_96547_, 0, 0, "EDIT HOME", "Drag, resize or remove");
        renderGrid(g);

        for (PhoneHomeLayout.Entry entry : entries) {
            // The selected entry is skipped here so it is drawn once, later, above every other
            // tile.
            if (!entry.visible() || entry.id().equals(selectedId)) continue;
            HitBox box = entryBox(entry.x(), entry.y(), entry.width(), entry.height());
            renderEntryBox(g, entry, box, localMouseX, localMouseY, false);
        }

        PhoneHomeLayout.Entry selected = selectedEntry();
        // A hidden entry is drawn only while it is being dragged out of the catalog.
        if (selected != null && (selected.visible() || fromCatalog)) {
            HitBox target;
            // While dragging, the box sits at the unsnapped target but keeps the preview span's
            // size, width * 39 - 5 by height * 40 - 5.
            if (dragging) {
                HitBox sized = entryBox(0, 0, previewWidth, previewHeight);
                int boxWidth = sized.right - sized.left;
                int boxHeight = sized.bottom - sized.top;
                target = new HitBox(Math.round(dragTargetLeft), Math.round(dragTargetTop),
                        Math.round(dragTargetLeft) + boxWidth, Math.round(dragTargetTop) + boxHeight, "");
            } else {
                // While resizing, the box uses the preview span; otherwise it uses the committed
                // layout.
                target = entryBox(resizing ? previewX : selected.x(), resizing ? previewY : selected.y(),
                        resizing ? previewWidth : selected.width(), resizing ? previewHeight : selected.height());
            }
            HitBox box = animateBox(target);
            g.m_280168_().m_85836_();
            // The extra z offset keeps the trail and the selected box above the tiles drawn
            // earlier at the same depth.
            g.m_280168_().m_252880_(0F, 0F, 400F);
            renderTrail(g);
            renderEntryBox(g, selected, box, localMouseX, localMouseY, true);
            g.m_280168_().m_85849_();
        } else {
            // Clearing animationReady makes the next selection start at its own target instead of
            // gliding from stale coordinates.
            animationReady = false;
            trail.clear();
        }

        PhoneVisualTheme.renderSoftKeyHints(g, f_96547_, 0, 0, "ESC Done", "Drag outside to remove");
        g.m_280168_().m_85849_();
        super.renderQuizia(g, mouseX, mouseY, partialTick);
        // Switch screens only once the catalog panel has finished sliding away
        if (closing && panelProgress <= 0.001F && f_96541_ != null) {
            // Falls back to a new PhoneMainScreen when no parent was given.
            f_96541_.m_91152_(parent == null ? new PhoneMainScreen() : parent);
        }
    }

    /**
     * Moves panelProgress toward 0 when closing and toward 1 otherwise, at a frame-rate
     * independent rate: factor = 1 - 0.0002^delta leaves 0.0002 of the gap after one second. At 60
     * fps delta ≈ 0.0167, so factor ≈ 0.13. The delta clamp of 0.05 s stops a stalled frame from
     * jumping the animation.
     */
    private void updateAnimations() {
        long now = System.nanoTime();
        float delta = Math.min(0.05F, Math.max(0F, (now - lastRenderNanos) / 1_000_000_000.0F));
        lastRenderNanos = now;
        frameDelta = delta;
        float target = closing ? 0F : 1F;
        float factor = 1F - (float) Math.pow(0.0002, delta);
        panelProgress += (target - panelProgress) * factor;
        // The snap lets panelProgress reach exactly 0 or 1, which the close check in renderQuizia
        // waits for.
        if (Math.abs(target - panelProgress) < 0.001F) panelProgress = target;
    }

    /**
     * Snaps to the target on the first call after a reset and then eases each edge with factor = 1
     * - 0.0008^frameDelta, about 0.11 at 60 fps. The 0.001 floor on frameDelta keeps the factor
     * above zero when two frames share a timestamp.
     */
    private HitBox animateBox(HitBox target) {
        if (!animationReady) {
            animatedLeft = target.left;
            animatedTop = target.top;
            animatedRight = target.right;
            animatedBottom = target.bottom;
            animationReady = true;
        } else {
            float factor = 1F - (float) Math.pow(0.0008, Math.max(0.001F, frameDelta));
            animatedLeft += (target.left - animatedLeft) * factor;
            animatedTop += (target.top - animatedTop) * factor;
            animatedRight += (target.right - animatedRight) * factor;
            animatedBottom += (target.bottom - animatedBottom) * factor;
        }
        return new HitBox(Math.round(animatedLeft), Math.round(animatedTop), Math.round(animatedRight), Math.round(animatedBottom), "");
    }

    /**
     * Draws a tinted backdrop plus 5 vertical and 7 horizontal one-unit lines bounding the 4x6
     * cells, from (12,48) to (168,288).
     */
    private void renderGrid(GuiGraphics g) {
        int right = GRID_LEFT + CELL_WIDTH * 4;
        int bottom = GRID_TOP + CELL_HEIGHT * 6;
        g.m_280509_(GRID_LEFT - 2, GRID_TOP - 2, right + 1, bottom + 1, 0x251C2A38);
        for (int column = 0; column <= 4; column++) {
            int x = GRID_LEFT + column * CELL_WIDTH;
            g.m_280509_(x, GRID_TOP, x + 1, bottom, 0x253E617A);
        }
        for (int row = 0; row <= 6; row++) {
            int y = GRID_TOP + row * CELL_HEIGHT;
            g.m_280509_(GRID_LEFT, y, right, y + 1, 0x253E617A);
        }
    }

    /**
     * Widgets are drawn by PhoneMainScreen.renderHomeWidget and apps as tiles with their icon and
     * label. A selected box also gets a 2-unit accent outline outside its edges, a remove button
     * for entries already placed, and a resize handle.
     */
    private void renderEntryBox(GuiGraphics g, PhoneHomeLayout.Entry entry, HitBox box, double mouseX, double mouseY, boolean selected) {
        if (entry.widget()) {
            PhoneMainScreen.renderHomeWidget(g, f_96547_, entry.id(), box.left, box.top, box.right, box.bottom);
        } else {
            // The mouse is passed as truncated phone-local coordinates, which match the coordinate
            // space of the box.
            PhoneVisualTheme.renderHomeAppTile(g, f_96547_, (int) mouseX, (int) mouseY,
                    box.left, box.top, box.right, box.bottom, icons.getOrDefault(entry.id(), ItemStack.f_41583_),
                    PhoneHomeLayout.appLabel(entry.id()), 0, true);
        }
        if (!selected) return;
        int accent = PhoneVisualTheme.themeAccent();
        g.m_280509_(box.left - 2, box.top - 2, box.right + 2, box.top, accent);
        g.m_280509_(box.left - 2, box.bottom, box.right + 2, box.bottom + 2, accent);
        g.m_280509_(box.left - 2, box.top, box.left, box.bottom, accent);
        g.m_280509_(box.right, box.top, box.right + 2, box.bottom, accent);
        if (!fromCatalog) {
            // Remove button in the top-right corner
            g.m_280509_(box.right - 9, box.top + 2, box.right - 1, box.top + 10, 0xE8D94A55);
            g.m_280137_(f_96547_, "x", box.right - 5, box.top + 2, 0xFFFFFFFF);
        }
        // Resize handle in the bottom-right corner
        g.m_280509_(box.right - 8, box.bottom - 8, box.right, box.bottom, accent);
        g.m_280509_(box.right - 6, box.bottom - 3, box.right - 1, box.bottom - 1, 0xFF081018);
        g.m_280509_(box.right - 3, box.bottom - 6, box.right - 1, box.bottom - 1, 0xFF081018);
    }

    /**
     * Prunes expired points, then draws each as a one-unit outline. Alpha rises with position in
     * the deque and falls with age, clamped to 8..70. With 3 points, the newest at age 0 gets 70 *
     * 1 * 3/3 = 70, and the oldest at 210 ms gets 70 * 0.5 * 1/3 ≈ 12.
     */
    private void renderTrail(GuiGraphics g) {
        long now = System.currentTimeMillis();
        while (!trail.isEmpty() && now - trail.peekFirst().time > 420L) trail.removeFirst();
        int index = 0;
        int size = Math.max(1, trail.size());
        for (TrailPoint point : trail) {
            float life = 1F - Math.min(1F, (now - point.time) / 420F);
            int alpha = Math.max(8, Math.min(70, Math.round(70F * life * (index + 1) / size)));
            // Replaces the accent's alpha byte with the computed alpha and keeps its RGB.
            int color = (alpha << 24) | (PhoneVisualTheme.themeAccent() & 0x00FFFFFF);
            g.m_280509_(point.left, point.top, point.right, point.top + 1, color);
            g.m_280509_(point.left, point.bottom - 1, point.right, point.bottom, color);
            g.m_280509_(point.left, point.top, point.left + 1, point.bottom, color);
            g.m_280509_(point.right - 1, point.top, point.right, point.bottom, color);
            index++;
        }
    }

    /**
     * Skips boxes whose left plus top moved less than 4 units (Manhattan distance) from the last
     * point, so slow drags do not pile up overlapping outlines.
     */
    private void addTrail(HitBox box) {
        if (!trail.isEmpty()) {
            TrailPoint last = trail.peekLast();
            if (Math.abs(last.left - box.left) + Math.abs(last.top - box.top) < 4) return;
        }
        trail.addLast(new TrailPoint(box.left, box.top, box.right, box.bottom, System.currentTimeMillis()));
        while (trail.size() > 9) trail.removeFirst();
    }

    /**
     * Slides the panel from hiddenX, tucked behind the phone's right edge, to catalogX using the
     * eased progress. It lists the hidden entries as 23-unit rows on a 27-unit pitch and records a
     * hit box for each visible row. Scroll is re-clamped here because the hidden list can shrink
     * between frames.
     */
    private void renderCatalog(GuiGraphics g, int mouseX, int mouseY) {
        catalogBoxes.clear();
        float eased = ease(panelProgress);
        int hiddenX = phoneX + phoneDrawWidth - catalogWidth + 12;
        catalogRenderX = Math.round(hiddenX + (catalogX - hiddenX) * eased);
        int panelFill = PhoneVisualTheme.themeSurface(false, false);
        int panelBorder = PhoneVisualTheme.themeBorder(false, true);
        PhoneVisualTheme.renderPanel(g, catalogRenderX, catalogY, catalogRenderX + catalogWidth, catalogY + catalogHeight, panelFill, panelBorder);
        PhoneVisualTheme.drawFit(g, f_96547_, "HOME ITEMS", catalogRenderX + 7, catalogY + 7, catalogWidth - 14, 0xFFFFFFFF);

        int buttonsTop = catalogY + catalogHeight - 23;
        renderButton(g, catalogRenderX + 5, buttonsTop, 48, 18, "RESET", mouseX, mouseY, false);
        renderButton(g, catalogRenderX + catalogWidth - 53, buttonsTop, 48, 18, "DONE", mouseX, mouseY, true);

        List<PhoneHomeLayout.Entry> hidden = new ArrayList<>();
        for (PhoneHomeLayout.Entry entry : entries) if (!entry.visible()) hidden.add(entry);
        int listTop = catalogY + 22;
        int listBottom = buttonsTop - 4;
        // With nothing hidden, scrolling is reset and no rows are registered, so catalog clicks
        // fall through to the phone.
        if (hidden.isEmpty()) {
            PhoneVisualTheme.drawCenteredFit(g, f_96547_, "All items are placed", catalogRenderX + catalogWidth / 2,
                    listTop + Math.max(4, (listBottom - listTop) / 2), catalogWidth - 14, 0xFF9EACBD);
            catalogMaxScroll = 0;
            catalogScroll = 0;
            return;
        }
        int rowHeight = 27;
        int contentHeight = hidden.size() * rowHeight;
        // Maximum scroll is the content height minus the visible list height. With catalogHeight
        // 194 the list is 145 tall, so 7 hidden rows (189) give a maximum scroll of 44.
        catalogMaxScroll = Math.max(0, contentHeight - Math.max(1, listBottom - listTop));
        catalogScroll = clamp(catalogScroll, 0, catalogMaxScroll);
        g.m_280588_(catalogRenderX + 2, listTop, catalogRenderX + catalogWidth - 2, listBottom);
        for (int i = 0; i < hidden.size(); i++) {
            PhoneHomeLayout.Entry entry = hidden.get(i);
            int top = listTop + i * rowHeight - catalogScroll;
            int bottom = top + 23;
            // Rows entirely outside the list are neither drawn nor registered as click targets.
            if (bottom <= listTop || top >= listBottom) continue;
            int left = catalogRenderX + 5;
            int right = catalogRenderX + catalogWidth - 7;
            boolean hovered = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
            int fill = PhoneVisualTheme.themeSurface(hovered, false);
            int border = PhoneVisualTheme.themeBorder(hovered, false);
            PhoneVisualTheme.renderPanel(g, left, top, right, bottom, fill, border);
            if (!entry.widget()) {
                g.m_280480_(icons.getOrDefault(entry.id(), ItemStack.f_41583_), left + 4, top + 3);
            }
            int textX = entry.widget() ? left + 7 : left + 24;
            PhoneVisualTheme.drawFit(g, f_96547_, label(entry), textX, top + 4, right - textX - 5, 0xFFFFFFFF);
            PhoneVisualTheme.drawFit(g, f_96547_, entry.widget() ? "DRAG WIDGET" : "DRAG APP", textX, top + 14, right - textX - 5, PhoneVisualTheme.themeAccent());
            // The hit box is trimmed to the list bounds, so a partly scrolled-off row responds
            // only where it is visible.
            catalogBoxes.add(new HitBox(left, Math.max(top, listTop), right, Math.min(bottom, listBottom), entry.id()));
        }
        g.m_280618_();
        if (catalogMaxScroll > 0) {
            int trackTop = listTop + 2;
            int trackBottom = listBottom - 2;
            // The thumb is proportional to the visible share of the content, with a minimum of 12.
            // For a 141-unit track, 145 visible and 189 content, the thumb is 141 * 145 / 189 =
            // 108; at scroll 22 its top is 33 * 22 / 44 = 16 below trackTop.
            int thumbHeight = Math.max(12, (trackBottom - trackTop) * (listBottom - listTop) / Math.max(listBottom - listTop, contentHeight));
            int thumbTop = trackTop + (trackBottom - trackTop - thumbHeight) * catalogScroll / catalogMaxScroll;
            g.m_280509_(catalogRenderX + catalogWidth - 5, trackTop, catalogRenderX + catalogWidth - 3, trackBottom, 0x334F6070);
            g.m_280509_(catalogRenderX + catalogWidth - 6, thumbTop, catalogRenderX + catalogWidth - 2, thumbTop + thumbHeight, PhoneVisualTheme.themeAccent() & 0x00FFFFFF | 0xAA000000);
        }
    }

    /**
     * Picks fill and border from the phone style, the primary flag and the hover state, then
     * centres the text horizontally at x + buttonWidth / 2.
     */
    private void renderButton(GuiGraphics g, int x, int y, int buttonWidth, int buttonHeight, String text, int mouseX, int mouseY, boolean primary) {
        boolean hovered = mouseX >= x && mouseX < x + buttonWidth && mouseY >= y && mouseY < y + buttonHeight;
        int fill;
        int border;
        if (PhoneVisualTheme.isSmartPhone()) {
            fill = primary ? (hovered ? 0xFF2978B6 : 0xE91F6296) : (hovered ? 0xFF3A4755 : 0xE925303B);
            border = hovered ? 0xAA8DD6FF : 0x445F7183;
        } else {
            fill = primary ? (hovered ? 0xFF338A52 : 0xE9266D43) : (hovered ? 0xFF45564A : 0xE92D3C32);
            border = hovered ? 0xAA9AF0B1 : 0x446B8C74;
        }
        PhoneVisualTheme.renderPanel(g, x, y, x + buttonWidth, y + buttonHeight, fill, border);
        g.m_280137_(f_96547_, text, x + buttonWidth / 2, y + 5, 0xFFFFFFFF);
    }

    /**
     * Checks targets in order: RESET, DONE, catalog rows, then phone tiles. Every path returns
     * true, so all presses are consumed. Clicks are ignored while closing or before the panel is
     * 70% open, because the buttons are still moving.
     */
    @Override
    protected boolean quiziaMouseClicked(double mouseX, double mouseY, int button) {
        if (closing || panelProgress < 0.70F) return true;
        int buttonsTop = catalogY + catalogHeight - 23;
        // This rectangle matches the 48x18 RESET button drawn by renderCatalog.
        if (inside(mouseX, mouseY, catalogRenderX + 5, buttonsTop, catalogRenderX + 53, buttonsTop + 18)) {
            PhoneHomeLayout.reset();
            selectedId = "";
            reloadEntries();
            return true;
        }
        if (inside(mouseX, mouseY, catalogRenderX + catalogWidth - 53, buttonsTop, catalogRenderX + catalogWidth - 5, buttonsTop + 18)) {
            requestClose();
            return true;
        }
        for (HitBox box : catalogBoxes) {
            if (!box.contains(mouseX, mouseY)) continue;
            PhoneHomeLayout.Entry entry = findEntry(box.id);
            // A row whose entry no longer exists still consumes the click.
            if (entry == null) return true;
            selectedId = entry.id();
            fromCatalog = true;
            dragging = true;
            resizing = false;
            previewWidth = entry.width();
            previewHeight = entry.height();
            double localX = (mouseX - phoneX) / phoneScale;
            double localY = (mouseY - phoneY) / phoneScale;
            HitBox sized = entryBox(0, 0, previewWidth, previewHeight);
            // Items pulled from the catalog are held by their center
            dragOffsetX = (sized.right - sized.left) / 2.0;
            dragOffsetY = (sized.bottom - sized.top) / 2.0;
            dragTargetLeft = (float) (localX - dragOffsetX);
            dragTargetTop = (float) (localY - dragOffsetY);
            // Adding half a cell before flooring snaps to the nearest cell: left 70 gives (70 - 12
            // + 19.5) / 39 = 1.99, which is cell 1, and left 71 gives cell 2. The clamp keeps the
            // whole span inside the 4 columns.
            previewX = clamp((int) Math.floor((dragTargetLeft - GRID_LEFT + CELL_WIDTH / 2.0) / CELL_WIDTH), 0, 4 - previewWidth);
            previewY = clamp((int) Math.floor((dragTargetTop - GRID_TOP + CELL_HEIGHT / 2.0) / CELL_HEIGHT), 0, 6 - previewHeight);
            animationReady = false;
            trail.clear();
            return true;
        }

        double localX = (mouseX - phoneX) / phoneScale;
        double localY = (mouseY - phoneY) / phoneScale;
        PhoneHomeLayout.Entry hit = entryAt(localX, localY);
        // Clicking empty space clears the selection.
        if (hit == null) {
            selectedId = "";
            fromCatalog = false;
            animationReady = false;
            return true;
        }
        selectedId = hit.id();
        fromCatalog = false;
        HitBox box = entryBox(hit.x(), hit.y(), hit.width(), hit.height());
        // The remove button is checked before the resize handle and hides the entry at once,
        // without starting a drag.
        if (inside(localX, localY, box.right - 10, box.top, box.right + 1, box.top + 11)) {
            PhoneHomeLayout.setVisible(hit.id(), false);
            selectedId = "";
            reloadEntries();
            animationReady = false;
            return true;
        }
        previewX = hit.x();
        previewY = hit.y();
        previewWidth = hit.width();
        previewHeight = hit.height();
        animationReady = false;
        trail.clear();
        // Hitting the bottom-right handle starts a resize that keeps the cell position; anywhere
        // else on the tile starts a drag.
        if (inside(localX, localY, box.right - 10, box.bottom - 10, box.right + 1, box.bottom + 1)) {
            resizing = true;
            dragging = false;
        } else {
            dragging = true;
            resizing = false;
            // The offset preserves where inside the tile it was grabbed, so the tile does not jump
            // to the cursor.
            dragOffsetX = localX - box.left;
            dragOffsetY = localY - box.top;
            dragTargetLeft = box.left;
            dragTargetTop = box.top;
        }
        return true;
    }

    @Override
    protected boolean quiziaMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        PhoneHomeLayout.Entry selected = selectedEntry();
        if (selected == null) return super.quiziaMouseDragged(mouseX, mouseY, button, dragX, dragY);
        double localX = (mouseX - phoneX) / phoneScale;
        double localY = (mouseY - phoneY) / phoneScale;
        if (dragging) {
            dragTargetLeft = (float) (localX - dragOffsetX);
            dragTargetTop = (float) (localY - dragOffsetY);
            previewX = clamp((int) Math.floor((dragTargetLeft - GRID_LEFT + CELL_WIDTH / 2.0) / CELL_WIDTH), 0, 4 - previewWidth);
            previewY = clamp((int) Math.floor((dragTargetTop - GRID_TOP + CELL_HEIGHT / 2.0) / CELL_HEIGHT), 0, 6 - previewHeight);
            HitBox sized = entryBox(0, 0, previewWidth, previewHeight);
            addTrail(new HitBox(Math.round(dragTargetLeft), Math.round(dragTargetTop),
                    Math.round(dragTargetLeft) + sized.right - sized.left,
                    Math.round(dragTargetTop) + sized.bottom - sized.top, ""));
            return true;
        }
        if (resizing) {
            // The size is measured from the left and top edges of the entry's first cell. With x =
            // 1, original.left = 53, so localX 120 gives ceil(67 / 39) = 2 columns.
            HitBox original = entryBox(selected.x(), selected.y(), 1, 1);
            // Widgets may span the full row, apps at most two cells
            int maxWidth = selected.widget() ? 4 : 2;
            previewWidth = clamp((int) Math.ceil((localX - original.left) / CELL_WIDTH), 1, Math.min(maxWidth, 4 - selected.x()));
            // Height is capped at two rows for both apps and widgets, and also by the rows left
            // below the entry.
            previewHeight = clamp((int) Math.ceil((localY - original.top) / CELL_HEIGHT), 1, Math.min(2, 6 - selected.y()));
            previewX = selected.x();
            previewY = selected.y();
            addTrail(entryBox(previewX, previewY, previewWidth, previewHeight));
            return true;
        }
        return super.quiziaMouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    protected boolean quiziaMouseReleased(double mouseX, double mouseY, int button) {
        PhoneHomeLayout.Entry selected = selectedEntry();
        if (selected != null && (dragging || resizing)) {
            double localX = (mouseX - phoneX) / phoneScale;
            double localY = (mouseY - phoneY) / phoneScale;
            boolean inGrid = inside(localX, localY, GRID_LEFT - 6.0, GRID_TOP - 6.0,
                    GRID_LEFT + CELL_WIDTH * 4 + 6.0,
                    GRID_TOP + CELL_HEIGHT * 6 + 6.0);
            if (dragging && !inGrid) {
                if (!fromCatalog) PhoneHomeLayout.setVisible(selected.id(), false);
                selectedId = "";
            } else {
                PhoneHomeLayout.place(selected.id(), previewX, previewY, previewWidth, previewHeight);
            }
            dragging = false;
            resizing = false;
            fromCatalog = false;
            trail.clear();
            reloadEntries();
            return true;
        }
        // With no edit in progress, the flags are still cleared so a stale drag cannot survive
        // into the next press.
        dragging = false;
        resizing = false;
        fromCatalog = false;
        trail.clear();
        return super.quiziaMouseReleased(mouseX, mouseY, button);
    }

    /**
     * Scrolls 24 units per wheel step only while the pointer is over the panel and the list
     * overflows; a positive delta moves toward the top.
     */
    @Override
    protected boolean quiziaMouseScrolled(double mouseX, double mouseY, double delta) {
        if (inside(mouseX, mouseY, catalogRenderX, catalogY, catalogRenderX + catalogWidth, catalogY + catalogHeight) && catalogMaxScroll > 0) {
            catalogScroll = clamp(catalogScroll - (int) Math.round(delta * 24.0), 0, catalogMaxScroll);
            return true;
        }
        return super.quiziaMouseScrolled(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Each of these three key codes starts the animated close rather than leaving immediately.
        if (keyCode == 256 || keyCode == 257 || keyCode == 335) {
            requestClose();
            return true;
        }
        // These keys hide the selected entry only if it is already placed, not while it is being
        // dragged from the catalog.
        if ((keyCode == 261 || keyCode == 259) && !selectedId.isBlank() && !fromCatalog) {
            PhoneHomeLayout.setVisible(selectedId, false);
            selectedId = "";
            reloadEntries();
            return true;
        }
        // Key code 82 with modifier bit 2 set resets the layout, the same as the RESET button.
        if (keyCode == 82 && (modifiers & 2) != 0) {
            PhoneHomeLayout.reset();
            selectedId = "";
            reloadEntries();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Clears all interaction state and starts the panel slide-out; renderQuizia performs the
     * screen switch once panelProgress reaches about 0. Emptying catalogBoxes leaves no rows
     * clickable while the panel closes.
     */
    private void requestClose() {
        dragging = false;
        resizing = false;
        fromCatalog = false;
        selectedId = "";
        animationReady = false;
        trail.clear();
        catalogBoxes.clear();
        closing = true;
    }

    private PhoneHomeLayout.Entry selectedEntry() {
        return findEntry(selectedId);
    }

    /**
     * A linear search over the current snapshot, so an id removed by a reload yields null.
     */
    private PhoneHomeLayout.Entry findEntry(String id) {
        if (id == null || id.isBlank()) return null;
        for (PhoneHomeLayout.Entry entry : entries) if (entry.id().equals(id)) return entry;
        return null;
    }

    /**
     * Walks backwards because later entries are drawn later, so the topmost tile wins where boxes
     * overlap.
     */
    private PhoneHomeLayout.Entry entryAt(double mouseX, double mouseY) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            PhoneHomeLayout.Entry entry = entries.get(i);
            if (!entry.visible()) continue;
            HitBox box = entryBox(entry.x(), entry.y(), entry.width(), entry.height());
            if (box.contains(mouseX, mouseY)) return entry;
        }
        return null;
    }

    /**
     * Converts a cell span to phone-local bounds with a 2-unit inset on the left and top and 3 on
     * the right and bottom. For (1, 2, 2, 1): left 53, top 130, right 126, bottom 165.
     */
    private HitBox entryBox(int x, int y, int width, int height) {
        int left = GRID_LEFT + x * CELL_WIDTH + 2;
        int top = GRID_TOP + y * CELL_HEIGHT + 2;
        int right = GRID_LEFT + (x + width) * CELL_WIDTH - 3;
        int bottom = GRID_TOP + (y + height) * CELL_HEIGHT - 3;
        return new HitBox(left, top, right, bottom, "");
    }

    private String label(PhoneHomeLayout.Entry entry) {
        return entry.widget() ? PhoneHomeLayout.widgetLabel(entry.id()) : PhoneHomeLayout.appLabel(entry.id());
    }

    /**
     * Cubic ease-out on the clamped value: 0.5 maps to 1 - 0.5³ = 0.875.
     */
    private float ease(float value) {
        float clamped = Math.max(0F, Math.min(1F, value));
        return 1F - (float) Math.pow(1F - clamped, 3.0);
    }

    private boolean inside(double x, double y, double left, double top, double right, double bottom) {
        return x >= left && x < right && y >= top && y < bottom;
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * The id is empty except on catalog rows, where it carries the entry id that the click
     * resolves.
     */
    private static final class HitBox {
        private final int left;
        private final int top;
        private final int right;
        private final int bottom;
        private final String id;

        private HitBox(int left, int top, int right, int bottom, String id) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.id = id;
        }

        /**
         * Half-open bounds, so neighbouring boxes that share an edge never both match.
         */
        private boolean contains(double x, double y) {
            return x >= left && x < right && y >= top && y < bottom;
        }
    }

    /**
     * Unlike the animation clock, time here is in wall-clock milliseconds, as compared against the
     * 420 ms lifetime.
     */
    private static final class TrailPoint {
        private final int left;
        private final int top;
        private final int right;
        private final int bottom;
        private final long time;

        private TrailPoint(int left, int top, int right, int bottom, long time) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.time = time;
        }
    }
}
