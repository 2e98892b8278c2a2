/*
 * Draws and drives a custom options panel: each frame m_88315_ paints a drifting starfield, the
 * framed panel, the header, a sidebar of grouped categories, the selected category's option rows
 * and the footer, in that order. Categories are built once per screen object from
 * CwsOptionRegistry, and m_7856_ recomputes geometry, rebuilds the sidebar entries and the stars,
 * and snaps the indicator. Left clicks go to the footer or restart-prompt buttons first, then the
 * sidebar, then the option rows, and every edit passes through touch, which either marks a restart
 * as pending or applies options live and refreshes the preset label. Scroll, indicator, row
 * highlights and switch knobs ease with a frame-time based lerp, and both close and quitGame save
 * all categories before leaving.
 */
package net.jalsanex.corewithstuff.client.gui.config;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.client.SpacePreset;
import net.jalsanex.corewithstuff.registry.ModSounds;

/**
 * Custom settings screen for the mod's client options: a starfield backdrop,
 * a category sidebar, and a scrolling list of hand-built widgets (switches,
 * preset selectors, filled sliders). Every category comes from
 * {@link CwsOptionRegistry}; nothing here names a preference field.
 */
public class CwsSettingsScreen extends Screen {

    /** Plays a UI sound. */
    private static void blip(RegistryObject<SoundEvent> sound, float pitch, float volume) {
        // Calls get() on every play, so the registry object must already hold its sound before any
        // screen sound fires; pitch and volume pass through unchanged.
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119755_(
                        sound.get(), pitch, volume));
    }

    /** Throttled slide blips for held slider drags. */
    private long lastSlideSound;

    /**
     * Rate-limits slide sounds to one per 45 units of the Util.m_137550_ clock: with
     * lastSlideSound at 1000, a tick at 1030 is dropped, while one at 1045 plays and moves the
     * mark to 1045.
     */
    private void slideTick() {
        long now = Util.m_137550_();
        if (now - lastSlideSound < 45) return;
        lastSlideSound = now;
        blip(ModSounds.UI_SLIDE, 1.0F, 0.35F);
    }

    /**
     * Set on the first m_7856_ run so the open sound plays once per screen object even when
     * m_7856_ runs again.
     */
    private boolean openSoundPlayed;

    /**
     * Drawn as a 16 by 16 image at the header's left, just before the title text.
     */
    private static final ResourceLocation ICON =
            new ResourceLocation("corewithstuff", "textures/gui/settings.png");

    // Backdrop (deep space) and panel chrome
    private static final int BACKDROP_TOP = 0xF2050810;
    /**
     * Paired with BACKDROP_TOP as the two ends of the vertical gradient that renderBackdrop fills
     * across the whole screen.
     */
    private static final int BACKDROP_BOTTOM = 0xF2010305;
    private static final int PANEL_FILL = 0xFA0A0F18;
    private static final int HEADER_FILL = 0xFF0D131E;
    private static final int SIDEBAR_FILL = 0xFF070B12;
    /**
     * Shared outline tone: panel border, header and footer separators, scroll thumb, and the
     * outline of any button or control that is not hovered.
     */
    private static final int BORDER = 0xFF1C2735;
    private static final int BEVEL = 0xFF2A3B4E;

    // Content tones
    private static final int ROW_DIVIDER = 0xFF121A24;

    private static final int TEXT = 0xFFE6EEF7;
    private static final int TEXT_DIM = 0xFF8494A6;
    private static final int TEXT_FAINT = 0xFF54626F;

    // Accents: ocean for normal options, amber for restart-scoped ones
    private static final int ACCENT = 0xFF4FC3F7;
    /**
     * Dark partner of ACCENT: fill under the selected sidebar entry, fill of idle filled buttons,
     * and the on-track of normal switches.
     */
    private static final int ACCENT_DEEP = 0xFF12384A;
    private static final int AMBER = 0xFFFFB74D;
    /**
     * Dark partner of AMBER: restart badge background, on-track of restart-scoped switches, and
     * fill of the amber quit button.
     */
    private static final int AMBER_DEEP = 0xFF3E2E14;

    // Chrome metrics
    private static final int HEADER_HEIGHT = 42;
    /**
     * Header and footer heights carve the list area out of the panel; listTop and listBottom
     * depend on them, and the footer buttons sit 11 pixels below listBottom.
     */
    private static final int FOOTER_HEIGHT = 40;
    private static final int SIDEBAR_WIDTH = 132;
    /**
     * Row stride shared by contentHeight, row placement in renderOptions and hit-testing in
     * handleOptionClick, so a change here moves drawing and click areas together.
     */
    private static final int ROW_HEIGHT = 34;
    /**
     * Common width of the slider track and the preset selector; switches are right-aligned to the
     * end of this same column.
     */
    private static final int TRACK_WIDTH = 116;
    private static final int SWITCH_WIDTH = 34;
    /**
     * Width of the preset selector's left and right arrow zones, used both for hover tinting and
     * for choosing the click direction.
     */
    private static final int ARROW_WIDTH = 14;

    /** Sidebar entry: a group heading, or a selectable category. */
    private record NavEntry(Component label, int categoryIndex, boolean heading) {}

    /**
     * Screen shown again by close when this one is left.
     */
    private final Screen parent;

    /**
     * Built once per screen object and handed to every registry call that saves, applies live or
     * refreshes the preset label.
     */
    private final List<CwsOptionRegistry.Category> categories = CwsOptionRegistry.build();
    private final List<NavEntry> navigation = new ArrayList<>();
    /**
     * Keyed by option object identity: knobAnim holds each switch's knob position from 0 to 1,
     * rowAnim each row's hover highlight from 0 to 1; both are cleared when a preset rewrites many
     * options.
     */
    private final Map<CwsOption, Float> knobAnim = new IdentityHashMap<>();
    private final Map<CwsOption, Float> rowAnim = new IdentityHashMap<>();

    // Panel geometry
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    // State
    private int selectedCategory;
    /**
     * scroll is the drawn offset and eases toward scrollTarget each frame; the wheel only moves
     * scrollTarget, and both are reset to 0 when the category changes.
     */
    private double scroll;
    private double scrollTarget;
    /**
     * indicatorY eases toward indicatorTarget, which renderSidebar recomputes every frame from the
     * selected category.
     */
    private float indicatorY;
    private float indicatorTarget;
    /**
     * Reset in m_7856_ so the first frame's time step is measured from setup; render also caps
     * each step.
     */
    private long lastFrameNanos;
    /**
     * Slider under an active drag: set by a click on its track, moved by m_7979_, and cleared with
     * a save in m_6348_.
     */
    private CwsOption.Slider dragging;
    /**
     * restartPrompt swaps the footer to the quit and later buttons; restartDirty records that a
     * restart-scoped option changed since the last Done.
     */
    private boolean restartPrompt;
    private boolean restartDirty;

    // Starfield background
    private int[] starX = new int[0];
    /**
     * Parallel arrays of equal length filled by buildStarfield; they start empty, so
     * renderBackdrop draws no stars before the first m_7856_.
     */
    private int[] starY = new int[0];
    private float[] starPhase = new float[0];
    private float[] starScale = new float[0];

    /**
     * Takes the title from a translation key and keeps the screen to return to.
     */
    public CwsSettingsScreen(Screen parent) {
        super(Component.m_237115_("cws.config.title"));
        this.parent = parent;
    }

    /**
     * Centers a panel at most 520 by 340 with at least 20 pixels of margin per side: with f_96543_
     * at 480 the panel is 440 wide at panelX 20, and with f_96543_ at 1000 it is 520 wide at
     * panelX 240.
     */
    @Override
    protected void m_7856_() {
        if (!openSoundPlayed) {
            openSoundPlayed = true;
            blip(ModSounds.UI_OPEN, 1.0F, 0.6F);
        }
        this.panelWidth = Math.min(520, this.f_96543_ - 40);
        this.panelHeight = Math.min(340, this.f_96544_ - 40);
        this.panelX = (this.f_96543_ - panelWidth) / 2;
        this.panelY = (this.f_96544_ - panelHeight) / 2;

        // Cleared first so running m_7856_ again does not duplicate sidebar entries.
        navigation.clear();
        CwsOptionRegistry.Group lastGroup = null;
        CwsOptionRegistry.refreshPresetLabel(categories);
        for (int i = 0; i < categories.size(); i++) {
            CwsOptionRegistry.Category category = categories.get(i);
            // Groups are compared by reference between consecutive categories, so one group's
            // categories must be adjacent or its heading appears again.
            if (category.group() != lastGroup) {
                lastGroup = category.group();
                navigation.add(new NavEntry(lastGroup.title(), -1, true));
            }
            navigation.add(new NavEntry(category.title(), i, false));
        }

        buildStarfield();
        // The indicator starts at its target, so it does not slide in on open.
        indicatorY = navYFor(selectedCategory);
        indicatorTarget = indicatorY;
        lastFrameNanos = System.nanoTime();
    }

    /** Deterministic decorative stars from a fixed seed. */
    private void buildStarfield() {
        // At least 60 stars, otherwise one per 7000 square units of f_96543_ times f_96544_: 1920
        // by 1080 gives 2073600 / 7000 = 296 stars.
        int count = Math.max(60, (f_96543_ * f_96544_) / 7000);
        starX = new int[count];
        starY = new int[count];
        starPhase = new float[count];
        starScale = new float[count];
        // A fixed starting seed advanced by a 64-bit multiply-add step before each draw, so the
        // same extents yield the same stars; each value reads different high bits through its own
        // right shift.
        long seed = 0x9E3779B97F4A7C15L;
        for (int i = 0; i < count; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            // floorMod keeps coordinates non-negative when the seed is negative, and Math.max(1,
            // ...) keeps the modulus nonzero for a zero extent.
            starX[i] = Math.floorMod(seed >> 17, Math.max(1, f_96543_));
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            starY[i] = Math.floorMod(seed >> 19, Math.max(1, f_96544_));
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            // Phase lands in [0, 2π) and scale in [0.35, 0.99935], from a 0..999 draw divided by
            // 1000.
            starPhase[i] = (Math.floorMod(seed >> 23, 1000) / 1000f) * 6.2831855F;
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            starScale[i] = 0.35f + (Math.floorMod(seed >> 29, 1000) / 1000f) * 0.65f;
        }
    }

    // === Layout helpers ===

    private int listLeft() {
        // The list area runs from the sidebar's right edge to the panel's right edge, between
        // header and footer: a panel at (20, 30) sized 440 by 300 gives x 152 to 460 and y 72 to
        // 290.
        return panelX + SIDEBAR_WIDTH;
    }

    private int listTop() {
        return panelY + HEADER_HEIGHT;
    }

    private int listBottom() {
        return panelY + panelHeight - FOOTER_HEIGHT;
    }

    private int listRight() {
        return panelX + panelWidth;
    }

    private List<CwsOption> visibleOptions() {
        return categories.get(selectedCategory).options();
    }

    private int contentHeight() {
        // Rows times 34 plus 10 pixels of padding: eight options give 282.
        return visibleOptions().size() * ROW_HEIGHT + 10;
    }

    private double maxScroll() {
        // Zero when content fits; eight options in a 218-pixel list give 282 - 218 = 64 pixels of
        // scroll.
        return Math.max(0, contentHeight() - (listBottom() - listTop()));
    }

    /** Sidebar y‑coordinate of a category (headings occupy their own row height). */
    private int navYFor(int categoryIndex) {
        // Walks the same stacking as renderSidebar and handleSidebarClick, 18 per heading and 17
        // per category, so all three must change together: a heading then categories 0 and 1 puts
        // category 1 at listTop + 10 + 18 + 17 = listTop + 45; an index that is never found
        // returns the y just past the last entry.
        int y = listTop() + 10;
        for (NavEntry entry : navigation) {
            if (!entry.heading() && entry.categoryIndex() == categoryIndex) return y;
            y += entry.heading() ? 18 : 17;
        }
        return y;
    }

    private int controlX() {
        // Left edge of the control column, 18 pixels in from the panel's right edge: listRight 460
        // gives 326.
        return listRight() - 18 - TRACK_WIDTH;
    }

    // === Rendering ===

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // dt is the frame time in seconds, capped at 0.1 so a stall cannot jump animations; time
        // wraps every 100 seconds so the float keeps fine resolution for the twinkle and drift
        // math.
        long now = System.nanoTime();
        float dt = Math.min(0.1f, (now - lastFrameNanos) / 1_000_000_000f);
        lastFrameNanos = now;
        float time = (now % 100_000_000_000L) / 1_000_000_000f;

        // Each layer paints over the previous one, and the super call comes last so whatever it
        // draws sits above the custom layers.
        renderBackdrop(graphics, time);
        renderPanelFrame(graphics);
        renderHeader(graphics);
        renderSidebar(graphics, mouseX, mouseY, dt);
        renderOptions(graphics, mouseX, mouseY, dt);
        renderFooter(graphics, mouseX, mouseY);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderBackdrop(GuiGraphics graphics, float time) {
        graphics.m_280024_(0, 0, f_96543_, f_96544_, BACKDROP_TOP, BACKDROP_BOTTOM);
        for (int i = 0; i < starX.length; i++) {
            // Twinkle ranges from -0.1 to 1.0 and is clamped after scaling: scale 0.5 with twinkle
            // 0.8 gives 0.4 × 150 = alpha 60; stars under alpha 6 are skipped.
            float twinkle = 0.45f + 0.55f * Mth.m_14031_(time * (0.6f + starScale[i]) + starPhase[i]);
            int brightness = (int) (Mth.m_14036_(twinkle * starScale[i], 0f, 1f) * 150);
            if (brightness < 6) continue;
            // Stars drift right at 2 × scale pixels per second and wrap at f_96543_; the larger
            // ones (scale above 0.82) are drawn 2 by 2.
            int driftX = (starX[i] + (int) (time * 2f * starScale[i])) % Math.max(1, f_96543_);
            int size = starScale[i] > 0.82f ? 2 : 1;
            graphics.m_280509_(driftX, starY[i], driftX + size, starY[i] + size,
                    (brightness << 24) | 0x00CFE6FF);
        }
    }

    private void renderPanelFrame(GuiGraphics graphics) {
        int x = panelX;
        int y = panelY;
        int right = x + panelWidth;
        int bottom = y + panelHeight;

        // Outer glow
        for (int i = 4; i >= 1; i--) {
            int alpha = (5 - i) * 10;
            graphics.m_280509_(x - i, y - i, right + i, bottom + i, alpha << 24);
        }

        graphics.m_280509_(x, y, right, bottom, PANEL_FILL);
        graphics.m_280637_(x, y, panelWidth, panelHeight, BORDER);
        // One-pixel bevel just inside the top border; the header fill starts below it at panelY +
        // 2.
        graphics.m_280509_(x + 1, y + 1, right - 1, y + 2, BEVEL);
    }

    private void renderHeader(GuiGraphics graphics) {
        int right = listRight();
        graphics.m_280509_(panelX + 1, panelY + 2, right - 1, panelY + HEADER_HEIGHT, HEADER_FILL);
        graphics.m_280509_(panelX + 1, panelY + HEADER_HEIGHT - 1, right - 1, panelY + HEADER_HEIGHT, BORDER);

        graphics.m_280163_(ICON, panelX + 14, panelY + 13, 0.0F, 0.0F, 16, 16, 16, 16);
        graphics.m_280614_(f_96547_, f_96539_, panelX + 38, panelY + 16, TEXT, false);
    }

    private void renderSidebar(GuiGraphics graphics, int mouseX, int mouseY, float dt) {
        int sideTop = listTop();
        int sideBottom = listBottom();
        graphics.m_280509_(panelX + 1, sideTop, panelX + SIDEBAR_WIDTH, sideBottom, SIDEBAR_FILL);
        graphics.m_280509_(panelX + SIDEBAR_WIDTH, sideTop, panelX + SIDEBAR_WIDTH + 1, sideBottom, BORDER);

        // Sliding selection indicator + accent bar
        indicatorTarget = navYFor(selectedCategory);
        indicatorY = lerp(indicatorY, indicatorTarget, dt, 18f);
        // The band spans y - 3 to y + 14, the same 17-pixel range used for sidebar hover and click
        // hit-testing.
        graphics.m_280509_(panelX + 1, (int) indicatorY - 3, panelX + SIDEBAR_WIDTH,
                (int) indicatorY + 14, ACCENT_DEEP);
        graphics.m_280509_(panelX + 1, (int) indicatorY - 3, panelX + 3, (int) indicatorY + 14, ACCENT);

        int y = sideTop + 10;
        for (NavEntry entry : navigation) {
            if (entry.heading()) {
                // Headings that no longer fit are skipped but still advance 18, while the first
                // category that does not fit ends the loop.
                if (y + 12 < sideBottom) {
                    graphics.m_280056_(f_96547_, entry.label().getString().toUpperCase(Locale.ROOT),
                            panelX + 12, y, TEXT_FAINT, false);
                }
                y += 18;
                continue;
            }
            if (y + 12 >= sideBottom) break;
            boolean selected = entry.categoryIndex() == selectedCategory;
            boolean hovered = mouseX >= panelX + 1 && mouseX <= panelX + SIDEBAR_WIDTH
                    && mouseY >= y - 3 && mouseY <= y + 14;
            int color = selected ? ACCENT : (hovered ? TEXT : TEXT_DIM);
            graphics.m_280614_(f_96547_, entry.label(), panelX + 20, y, color, false);

            // A tiny amber tick marks categories holding restart-scoped options.
            boolean restartCategory = categories.get(entry.categoryIndex()).options().stream()
                    .anyMatch(o -> o.scope() == CwsOption.Scope.RESTART);
            if (restartCategory) {
                graphics.m_280509_(panelX + SIDEBAR_WIDTH - 12, y + 2, panelX + SIDEBAR_WIDTH - 8, y + 6, AMBER);
            }

            y += 17;
        }
    }

    private void renderOptions(GuiGraphics graphics, int mouseX, int mouseY, float dt) {
        int left = listLeft();
        int top = listTop();
        int bottom = listBottom();
        // Eases the drawn offset toward the target at rate 16; the float casts bound its precision
        // to float.
        scroll = lerp((float) scroll, (float) scrollTarget, dt, 16f);
        graphics.m_280588_(left + 1, top, listRight() - 1, bottom);

        List<CwsOption> options = visibleOptions();
        for (int i = 0; i < options.size(); i++) {
            // Rows start 6 pixels below listTop; rows wholly above or below the list are skipped,
            // and the last row gets no divider.
            int rowY = top + 6 + i * ROW_HEIGHT - (int) Math.round(scroll);
            if (rowY + ROW_HEIGHT < top || rowY > bottom) continue;
            renderRow(graphics, options.get(i), left, rowY, mouseX, mouseY, dt, i < options.size() - 1);
        }
        graphics.m_280618_();

        // Scroll bar
        double max = maxScroll();
        if (max > 0) {
            int barX = listRight() - 4;
            int listHeight = bottom - top;
            // The thumb is proportional to the visible share but at least 24 tall: list 218 and
            // content 282 give 168, and scroll 32 of 64 puts it (218 - 168) × 0.5 = 25 below top.
            int thumb = Math.max(24, (int) (listHeight * (listHeight / (double) contentHeight())));
            int thumbY = top + (int) ((listHeight - thumb) * (scroll / max));
            graphics.m_280509_(barX, top + 2, barX + 2, bottom - 2, 0xFF0E141C);
            graphics.m_280509_(barX, thumbY, barX + 2, thumbY + thumb, BORDER);
        }
    }

    private void renderRow(GuiGraphics graphics, CwsOption option, int left, int rowY,
                           int mouseX, int mouseY, float dt, boolean drawDivider) {
        int right = listRight() - 10;
        // Hover also requires the pointer inside the list's vertical bounds, so rows scrolled
        // under the header or footer do not light up.
        boolean hovered = mouseY >= rowY && mouseY < rowY + ROW_HEIGHT - 2
                && mouseX >= left + 6 && mouseX <= right && mouseY >= listTop() && mouseY <= listBottom();
        // Highlight eases at rate 14 and is stored per option, so each row fades on its own; the
        // wash reaches alpha 22 and the left bar alpha 190.
        float highlight = lerp(rowAnim.getOrDefault(option, 0f), hovered ? 1f : 0f, dt, 14f);
        rowAnim.put(option, highlight);
        if (highlight > 0.01f) {
            int wash = (int) (highlight * 22);
            graphics.m_280509_(left + 6, rowY, right, rowY + ROW_HEIGHT - 2, (wash << 24) | 0x00CFE6FF);
            graphics.m_280509_(left + 6, rowY, left + 7, rowY + ROW_HEIGHT - 2,
                    ((int) (highlight * 190) << 24) | 0x004FC3F7);
        }

        boolean restart = option.scope() == CwsOption.Scope.RESTART;
        int controlX = controlX();
        // Text width left of the control column: left 152 and controlX 326 give 326 - 168 - 10 =
        // 148.
        int textLimit = controlX - (left + 16) - 10;

        String title = f_96547_.m_92834_(option.title().getString(), textLimit);
        graphics.m_280056_(f_96547_, title, left + 16, rowY + 6, TEXT, false);
        if (restart) {
            Component badge = Component.m_237115_("cws.config.badge_restart");
            int badgeWidth = f_96547_.m_92852_(badge) + 8;
            int badgeX = left + 16 + f_96547_.m_92895_(title) + 6;
            // The badge is drawn only if it ends before the control column, so long titles drop
            // it.
            if (badgeX + badgeWidth < controlX) {
                graphics.m_280509_(badgeX, rowY + 4, badgeX + badgeWidth, rowY + 15, AMBER_DEEP);
                graphics.m_280614_(f_96547_, badge, badgeX + 4, rowY + 6, AMBER, false);
            }
        }

        String description = f_96547_.m_92834_(option.description().getString(), textLimit);
        graphics.m_280056_(f_96547_, description, left + 16, rowY + 18, TEXT_FAINT, false);

        // Switches are right-aligned in the control column; sliders and presets start at its left
        // edge, and any other option type draws no control.
        if (option instanceof CwsOption.Toggle toggle) {
            renderSwitch(graphics, toggle, controlX + TRACK_WIDTH - SWITCH_WIDTH, rowY + 9, mouseX, mouseY, dt);
        } else if (option instanceof CwsOption.Slider slider) {
            renderSlider(graphics, slider, controlX, rowY + 8, mouseX, mouseY);
        } else if (option instanceof CwsOption.Preset preset) {
            renderPreset(graphics, preset, controlX, rowY + 8, mouseX, mouseY);
        }

        if (drawDivider) {
            graphics.m_280509_(left + 16, rowY + ROW_HEIGHT - 2, right, rowY + ROW_HEIGHT - 1, ROW_DIVIDER);
        }
    }

    private void renderSwitch(GuiGraphics graphics, CwsOption.Toggle toggle, int x, int y, int mouseX, int mouseY, float dt) {
        int height = 14;
        boolean hovered = mouseX >= x && mouseX <= x + SWITCH_WIDTH
                && mouseY >= y && mouseY <= y + height;
        float target = toggle.value() ? 1f : 0f;
        // A missing entry defaults to the target, so a switch seen for the first time, or after
        // knobAnim is cleared, appears at rest without sliding.
        float position = lerp(knobAnim.getOrDefault(toggle, target), target, dt, 16f);
        knobAnim.put(toggle, position);

        boolean restart = toggle.scope() == CwsOption.Scope.RESTART;
        int onColor = restart ? AMBER : ACCENT;
        int onTrack = restart ? AMBER_DEEP : ACCENT_DEEP;
        int track = blend(0xFF10161F, onTrack, position);
        graphics.m_280509_(x, y, x + SWITCH_WIDTH, y + height, track);
        graphics.m_280637_(x, y, SWITCH_WIDTH, height,
                hovered ? blend(BEVEL, onColor, position) : blend(BORDER, onColor, position * 0.7f));
        // The 10-pixel knob travels 0 to 20 pixels (SWITCH_WIDTH - 14), keeping a 2-pixel margin
        // at both ends of the 34-pixel track.
        int knobX = x + 2 + (int) (position * (SWITCH_WIDTH - 14));
        graphics.m_280509_(knobX, y + 2, knobX + 10, y + height - 2,
                blend(0xFF55636F, onColor, position));
    }

    private void renderPreset(GuiGraphics graphics, CwsOption.Preset preset, int x, int y, int mouseX, int mouseY) {
        int height = 16;
        boolean inside = mouseX >= x && mouseX <= x + TRACK_WIDTH && mouseY >= y && mouseY <= y + height;
        int color = presetColor(preset.value());
        // The control is tinted with the current preset's level color.
        graphics.m_280509_(x, y, x + TRACK_WIDTH, y + height, inside ? 0xFF161E28 : 0xFF10161F);
        graphics.m_280637_(x, y, TRACK_WIDTH, height, inside ? color : BORDER);
        // Hover hotzones for the previous/next arrows.
        boolean leftHot = inside && mouseX < x + ARROW_WIDTH;
        boolean rightHot = inside && mouseX > x + TRACK_WIDTH - ARROW_WIDTH;
        graphics.m_280137_(f_96547_, "<", x + ARROW_WIDTH / 2, y + 4, leftHot ? color : TEXT_FAINT);
        graphics.m_280137_(f_96547_, ">", x + TRACK_WIDTH - ARROW_WIDTH / 2, y + 4, rightHot ? color : TEXT_FAINT);
        Component value = preset.valueLabel();
        // Label space between the arrows: 116 - 28 - 4 = 84 pixels.
        int textSpace = TRACK_WIDTH - ARROW_WIDTH * 2 - 4;
        String fitted = f_96547_.m_92834_(value.getString(), textSpace);
        graphics.m_280137_(f_96547_, fitted, x + TRACK_WIDTH / 2, y + 4, color);
    }

    /** The settings panel's level palette: cold blue up to hot amber. */
    private static int presetColor(SpacePreset preset) {
        // POTATO and LOW share one tone; CUSTOM uses the dim text color.
        return switch (preset) {
            case POTATO, LOW -> 0xFF7E8CA0;
            case MEDIUM -> 0xFF6FD3A8;
            case HIGH -> ACCENT;
            case ULTRA -> AMBER;
            case CUSTOM -> TEXT_DIM;
        };
    }

    private void renderSlider(GuiGraphics graphics, CwsOption.Slider slider, int x, int y, int mouseX, int mouseY) {
        int height = 16;
        boolean hovered = mouseX >= x && mouseX <= x + TRACK_WIDTH && mouseY >= y && mouseY <= y + height;

        int trackY = y + 10;
        graphics.m_280509_(x, trackY, x + TRACK_WIDTH, trackY + 3, 0xFF10161F);
        // Fill is fraction × 116 and the 4-pixel knob is centered on its end, clamped to 0..112:
        // fraction 0.5 gives fill 58 and knob at 56.
        int fill = (int) (TRACK_WIDTH * slider.fraction());
        if (fill > 0) graphics.m_280509_(x, trackY, x + fill, trackY + 3, ACCENT);
        int knobX = x + Mth.m_14045_(fill - 2, 0, TRACK_WIDTH - 4);
        graphics.m_280509_(knobX, trackY - 4, knobX + 4, trackY + 7, hovered ? TEXT : ACCENT);

        String value = slider.valueLabel().getString();
        // The value label is right-aligned to the track's end, drawn just above it.
        graphics.m_280056_(f_96547_, value, x + TRACK_WIDTH - f_96547_.m_92895_(value), y - 2, hovered ? TEXT : TEXT_DIM, false);
    }

    private void renderFooter(GuiGraphics graphics, int mouseX, int mouseY) {
        int footerTop = listBottom();
        int right = listRight();
        graphics.m_280509_(panelX + 1, footerTop, right - 1, panelY + panelHeight - 1, HEADER_FILL);
        graphics.m_280509_(panelX + 1, footerTop, right - 1, footerTop + 1, BORDER);

        int buttonY = footerTop + 11;
        // The prompt replaces Reset and Done; its button positions must match
        // handleRestartPromptClick.
        if (restartPrompt) {
            graphics.m_280509_(panelX + 12, buttonY - 1, panelX + 16, buttonY + 17, AMBER);
            graphics.m_280614_(f_96547_, Component.m_237115_("cws.config.restart_pending"),
                    panelX + 22, buttonY + 5, AMBER, false);
            drawButton(graphics, Component.m_237115_("cws.config.quit_game"), right - 190, buttonY, 88, mouseX, mouseY, AMBER, true);
            drawButton(graphics, Component.m_237115_("cws.config.later"), right - 96, buttonY, 84, mouseX, mouseY, BORDER, false);
            return;
        }

        // Positions and widths must match handleFooterClick: reset at panelX + 12 width 92, done
        // at listRight - 96 width 84.
        drawButton(graphics, Component.m_237115_("cws.config.reset"), panelX + 12, buttonY, 92, mouseX, mouseY, BORDER, false);
        drawButton(graphics, CommonComponents.f_130655_, right - 96, buttonY, 84, mouseX, mouseY, ACCENT, true);
    }

    private void drawButton(GuiGraphics graphics, Component text, int x, int y, int width,
                            int mouseX, int mouseY, int accent, boolean filled) {
        int height = 18;
        boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        int fill = filled
                ? (hovered ? blend(ACCENT_DEEP, accent, 0.35f) : ACCENT_DEEP)
                : (hovered ? 0xFF161E28 : 0xFF0E141C);
        // An amber filled button swaps the ocean fill for the amber tones.
        if (filled && accent == AMBER) {
            fill = hovered ? blend(AMBER_DEEP, accent, 0.35f) : AMBER_DEEP;
        }
        graphics.m_280509_(x, y, x + width, y + height, fill);
        graphics.m_280637_(x, y, width, height, hovered ? accent : BORDER);
        graphics.m_280653_(f_96547_, text, x + width / 2, y + 5,
                filled || hovered ? accent : TEXT_DIM);
    }

    // === Input ===

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled; while the prompt is up the Reset and Done areas are ignored,
        // yet sidebar and option clicks still work.
        if (button == 0) {
            if (restartPrompt) {
                if (handleRestartPromptClick(mouseX, mouseY)) return true;
            } else if (handleFooterClick(mouseX, mouseY)) {
                return true;
            }
            if (handleSidebarClick(mouseX, mouseY)) return true;
            if (handleOptionClick(mouseX, mouseY)) return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private boolean handleSidebarClick(double mouseX, double mouseY) {
        // Clicking the current category returns true silently; switching plays a sound, resets
        // both scroll values and clears row highlights.
        if (mouseX < panelX + 1 || mouseX > panelX + SIDEBAR_WIDTH) return false;
        int y = listTop() + 10;
        for (NavEntry entry : navigation) {
            if (entry.heading()) {
                y += 18;
                continue;
            }
            if (mouseY >= y - 3 && mouseY <= y + 14) {
                if (entry.categoryIndex() != selectedCategory) {
                    blip(ModSounds.UI_NAV, 1.0F, 0.7F);
                    selectedCategory = entry.categoryIndex();
                    scroll = 0;
                    scrollTarget = 0;
                    rowAnim.clear();
                }
                return true;
            }
            y += 17;
        }
        return false;
    }

    private boolean handleOptionClick(double mouseX, double mouseY) {
        // Row hit-testing reuses renderOptions' rowY formula; a hit on a row but off its control
        // returns false and leaves the event to the super call.
        if (mouseX < listLeft() || mouseY < listTop() || mouseY > listBottom()) return false;
        int controlX = controlX();
        List<CwsOption> options = visibleOptions();
        for (int i = 0; i < options.size(); i++) {
            int rowY = listTop() + 6 + i * ROW_HEIGHT - (int) Math.round(scroll);
            if (mouseY < rowY || mouseY >= rowY + ROW_HEIGHT) continue;
            CwsOption option = options.get(i);
            if (option instanceof CwsOption.Toggle toggle) {
                int switchX = controlX + TRACK_WIDTH - SWITCH_WIDTH;
                if (mouseX < switchX || mouseX > switchX + SWITCH_WIDTH) return false;
                toggle.toggle();
                // The sound is chosen after toggling, so it reflects the new value.
                blip(toggle.value()
                        ? ModSounds.UI_TOGGLE_ON
                        : ModSounds.UI_TOGGLE_OFF, 1.0F, 0.8F);
                touch(option);
                // Restart-scoped toggles are not saved here; they are written by the saves in
                // onDone, close or quitGame.
                if (option.scope() != CwsOption.Scope.RESTART) CwsOptionRegistry.saveAll(categories);
            } else if (option instanceof CwsOption.Slider slider) {
                if (mouseX < controlX || mouseX > controlX + TRACK_WIDTH) return false;
                dragging = slider;
                // Fraction follows the click's offset on the track: controlX + 29 gives 29 / 116 =
                // 0.25.
                slider.setFraction((mouseX - controlX) / (double) TRACK_WIDTH);
                slideTick();
                touch(option);
            } else if (option instanceof CwsOption.Preset preset) {
                if (mouseX < controlX || mouseX > controlX + TRACK_WIDTH) return false;
                // Only the first 14 pixels step backward; the label and the right arrow both step
                // forward.
                boolean forward = mouseX >= controlX + ARROW_WIDTH;
                preset.setValue(forward ? preset.value().next() : preset.value().previous());
                blip(ModSounds.UI_CLICK, forward ? 1.08F : 0.92F, 0.8F);
                CwsOptionRegistry.applyPreset(categories, preset.value());
                CwsOptionRegistry.saveAll(categories);
                // A preset change touches many options at once; reset their animations.
                rowAnim.clear();
                knobAnim.clear();
            }
            return true;
        }
        return false;
    }

    private boolean handleFooterClick(double mouseX, double mouseY) {
        int buttonY = listBottom() + 11;
        if (mouseY < buttonY || mouseY > buttonY + 18) return false;
        if (mouseX >= panelX + 12 && mouseX <= panelX + 12 + 92) {
            // Reset restores only the selected category's options, each through touch, then saves
            // once.
            for (CwsOption option : visibleOptions()) {
                option.restoreDefault();
                touch(option);
            }
            CwsOptionRegistry.saveAll(categories);
            return true;
        }
        if (mouseX >= listRight() - 96 && mouseX <= listRight() - 12) {
            onDone();
            return true;
        }
        return false;
    }

    private boolean handleRestartPromptClick(double mouseX, double mouseY) {
        int buttonY = listBottom() + 11;
        if (mouseY < buttonY || mouseY > buttonY + 18) return false;
        // Quit button area, matching the amber button drawn at listRight - 190 with width 88.
        if (mouseX >= listRight() - 190 && mouseX <= listRight() - 190 + 88) {
            quitGame();
            return true;
        }
        // Later dismisses the prompt and leaves the screen; close saves again on the way out.
        if (mouseX >= listRight() - 96 && mouseX <= listRight() - 96 + 84) {
            restartPrompt = false;
            close();
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While a drag is active every drag event sets the fraction from the pointer's x, even
        // after the pointer leaves the track.
        if (dragging != null) {
            dragging.setFraction((mouseX - controlX()) / (double) TRACK_WIDTH);
            touch(dragging);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Release saves once per drag instead of on each movement.
        if (dragging != null) {
            dragging = null;
            CwsOptionRegistry.saveAll(categories);
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolls only when there is overflow and the pointer is within the list columns; each
        // wheel step moves 24 pixels, clamped to 0..max.
        double max = maxScroll();
        if (max > 0 && mouseX >= listLeft() && mouseX <= listRight()) {
            scrollTarget = Mth.m_14008_(scrollTarget - delta * 24, 0.0, max);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    // === Logic ===

    private void touch(CwsOption option) {
        // Restart-scoped options only mark a pending restart; all others apply live across every
        // category at once.
        if (option.scope() == CwsOption.Scope.RESTART) {
            restartDirty = true;
            return;
        }
        CwsOptionRegistry.applyLive(categories);
        // A manual change may no longer match the selected preset; refresh its label.
        if (!(option instanceof CwsOption.Preset)) {
            CwsOptionRegistry.refreshPresetLabel(categories);
        }
    }

    private void onDone() {
        // saveAll runs before the OR, so it is always called; its boolean result or a pending
        // restart-scoped edit opens the prompt instead of closing.
        boolean restartRequired = CwsOptionRegistry.saveAll(categories) || restartDirty;
        if (restartRequired) {
            restartDirty = false;
            restartPrompt = true;
            return;
        }
        close();
    }

    /**
     * Saves before the call on f_96541_, which is skipped when f_96541_ is null.
     */
    private void quitGame() {
        CwsOptionRegistry.saveAll(categories);
        if (f_96541_ != null) f_96541_.m_91395_();
    }

    @Override
    public void m_7379_() {
        close();
    }

    private void close() {
        // Saves before switching back to parent; the switch is skipped when f_96541_ is null.
        blip(ModSounds.UI_CLOSE, 1.0F, 0.6F);
        CwsOptionRegistry.saveAll(categories);
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // === Animation math ===

    private static float lerp(float current, float target, float dt, float rate) {
        // Exponential smoothing that is frame-rate independent: rate 16 at dt 1/60 moves 23.4% of
        // the remaining gap, and at dt 1/30 moves 41.3%, both covering the same share per second.
        float factor = 1f - (float) Math.exp(-rate * dt);
        return current + (target - current) * factor;
    }

    private static int blend(int from, int to, float amount) {
        // Interpolates each ARGB channel separately with truncation after clamping amount to 0..1,
        // and the masks strip sign bits from the right shifts: halfway from blue 0 to blue 255
        // gives 127.
        float t = Mth.m_14036_(amount, 0f, 1f);
        int a = (int) ((from >> 24 & 0xFF) + (((to >> 24 & 0xFF) - (from >> 24 & 0xFF)) * t));
        int r = (int) ((from >> 16 & 0xFF) + (((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * t));
        int g = (int) ((from >> 8 & 0xFF) + (((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * t));
        int b = (int) ((from & 0xFF) + (((to & 0xFF) - (from & 0xFF)) * t));
        return a << 24 | r << 16 | g << 8 | b;
    }
}
