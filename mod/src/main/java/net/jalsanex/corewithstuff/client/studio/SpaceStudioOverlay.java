/*
 * Draws and drives a full-screen editor over the live world. A tab bar picks bodies, galaxies,
 * dimensions, the current sky or black holes; a list shows that tab's entries; an inspector panel
 * shows editable rows; a bottom bar holds time controls and save, undo and delete buttons. Each
 * render clears the body cache, rebuilds the list items and rows from SpaceStudio's current state,
 * works out the widths and then draws. The panel rectangles it records are what the click and
 * scroll handlers later test against. Row callbacks pass edited copies back through SpaceStudio,
 * and save and delete send packets to the server through PacketHandler.
 */
package net.jalsanex.corewithstuff.client.studio;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.client.WorldPlanetRenderer;
import net.jalsanex.corewithstuff.common.PlanetLayer;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.PlanetRing;
import net.jalsanex.corewithstuff.common.SkySettings;
import net.jalsanex.corewithstuff.common.WorldPlanet;
import net.jalsanex.corewithstuff.common.cosmic.BlackHoleConstants;
import net.jalsanex.corewithstuff.common.cosmic.CosmicManager;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition;
import net.jalsanex.corewithstuff.common.cosmic.UniverseDefinition;
import net.jalsanex.corewithstuff.network.C2SDeleteStudioOverridePacket;
import net.jalsanex.corewithstuff.network.C2SSaveSpaceStudioPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;
import org.lwjgl.glfw.GLFW;

public final class SpaceStudioOverlay extends Screen {

    private static final int MARGIN = 8;
    private static final int TOP_BAR = 26;
    private static final int BOTTOM_BAR = 30;
    /**
     * List and inspector widths used when the window is wide enough. layoutWidths shrinks both in
     * proportion on narrower windows and drops the list entirely on very narrow ones.
     */
    private static final int LIST_W = 148;
    private static final int PANEL_W = 216;
    /**
     * Height of one list row in pixels. Drawing and the click handler both use it, so item index =
     * (offset into the list + scroll) / 14.
     */
    private static final int ITEM_H = 14;
    /**
     * Ticks in one day. The bottom bar splits studio time into day, hour and minute with it, and
     * the spin and period rows convert between days and per-tick speeds with it.
     */
    private static final double TICKS_PER_DAY = 24000.0;
    /**
     * Seconds the opening slide-in lasts. slide() divides the elapsed time by it, so 0.11 s after
     * opening the raw progress is 0.5 before easing.
     */
    private static final double SLIDE_TIME = 0.22;

    /**
     * Time-rate steps walked by the comma and period keys. speedIndex starts at 4, the 1.0 entry,
     * and is clamped to 0..10, so "hold" (0.0) and 3600x are the two ends.
     */
    private static final double[] SPEEDS = {0.0, 0.1, 0.25, 0.5, 1.0, 2.0, 5.0, 20.0, 100.0, 600.0, 3600.0};

    // Field slots used by the body number rows.
    private static final int X = 0;
    private static final int Y = 1;
    private static final int Z = 2;
    private static final int SIZE = 3;
    private static final int TILT_X = 4;
    private static final int TILT_Y = 5;
    private static final int SPIN = 6;
    private static final int ATMO = 7;
    /**
     * Galaxy number rows reuse X, Y, Z, SIZE and TILT_X as their own slot codes and use the raw
     * numbers 5 to 8 for their other fields. These constants therefore double as galaxy slot
     * codes.
     */
    private static final int ORB_R = 8;
    private static final int ORB_S = 9;
    private static final int ORB_P = 10;
    private static final int ORB_I = 11;

    /**
     * Declaration order sets the tab order left to right, and ordinal() indexes tabX and tabW.
     */
    private enum Kind { BODIES, GALAXIES, DIMENSIONS, SKY, BLACK_HOLES }

    /**
     * One list entry. tint colours its dot; dirty draws a warm marker at the right edge, and
     * created draws a green one only when the entry is not also dirty.
     */
    private record Item(ResourceLocation id, String name, int tint, boolean dirty, boolean created) {}

    /**
     * The inspector draws the rows and owns drag, text-entry and scroll state. The picker is a
     * modal chooser: while it is open it takes every click, scroll and key before anything else.
     */
    private final StudioInspector inspector = new StudioInspector();
    private final StudioPicker picker = new StudioPicker();
    /**
     * Both lists are cleared and refilled every frame, so entries never outlive the frame that
     * built them.
     */
    private final List<Item> items = new ArrayList<>();
    private final List<StudioRow> rows = new ArrayList<>();

    private Kind kind = Kind.BODIES;
    /**
     * Pixels the list is scrolled. renderList clamps it to 0..maxScroll each frame, so the wheel
     * handler may push it out of range without checks.
     */
    private int listScroll;
    /**
     * Index of the expanded ring or layer, -1 when none. Only one of each is expanded at a time;
     * clicking its row again collapses it.
     */
    private int selectedRing = -1;
    private int selectedLayer = -1;
    /**
     * Index into SPEEDS. It starts at 4, the 1.0x step, and is changed only by the comma and
     * period keys.
     */
    private int speedIndex = 4;
    /**
     * Clock time when the overlay opened, the start of the slide-in animation.
     */
    private double openedAt;
    /**
     * Time of the last save, driving both the green flash on SAVE and the save cooldown. Starting
     * at -10 means both have already run out when the overlay opens.
     */
    private double savedAt = -10.0;
    /**
     * Time the list selection last changed to a different entry. It drives the fading glow on the
     * selected row, and -10 means no glow at open.
     */
    private double selectedAt = -10.0;

    /**
     * Time of the first DELETE press. A second press within four seconds confirms the delete; -10
     * keeps it disarmed at open and after a confirmed delete.
     */
    private double deleteArmedAt = -10.0;

    // Cached body list, cleared at the start of each frame and of key and click handling.
    private List<WorldPlanet> frameBodies;

    // Panel rectangles, kept so input handlers don't duplicate the layout maths.
    private int listX;
    private int listW;
    private int panelW;
    private int listTop;
    private int listBottom;
    private int panelX;
    private int saveX;
    private int saveW;
    private int undoX;
    private int undoW;
    private int deleteX;
    private int deleteW;
    private final int[] tabX = new int[Kind.values().length];
    private final int[] tabW = new int[Kind.values().length];
    private static final double SPAWN_ANGLE_DEGREES = 30.0;
    /**
     * Size handed to createBody for bodies made with "+ new" in the bodies tab.
     */
    private static final float CREATED_BODY_SIZE = 400.0F;
    /**
     * Minimum seconds between two sends. saveEdits compares it with the time since savedAt, so
     * repeated Ctrl+S presses within 0.6 s send nothing.
     */
    private static final double SAVE_COOLDOWN_SECONDS = 0.6;

    public SpaceStudioOverlay() {
        super(Component.m_237113_("Space Studio"));
    }

    @Override
    protected void m_7856_() {
        // Marks the studio active and makes every inspector gesture push an undo snapshot first,
        // so one drag or edit undoes as a single step. Then it plays the opening sound and starts
        // the slide-in clock.
        SpaceStudio.setActive(true);
        inspector.onGesture = SpaceStudio::pushUndo;
        StudioSfx.open();
        openedAt = StudioTheme.now();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_280273_(GuiGraphics graphics) {
        // Draw no background so the world stays visible behind the studio.
    }

    /**
     * Eased slide-in progress. The top and bottom bars and the side panels use 1 - t to hold
     * themselves partly off screen until it reaches 1.
     */
    private double slide() {
        return StudioTheme.ease((StudioTheme.now() - openedAt) / SLIDE_TIME);
    }

    /**
     * Caches the result for the frame, because body(), textures() and the parent cycle each call
     * it repeatedly. The cache is dropped at the start of render, click and key handling, so a
     * list changed elsewhere shows up on the next of those calls.
     */
    private List<WorldPlanet> bodies() {
        if (frameBodies != null) return frameBodies;
        List<WorldPlanet> out = new ArrayList<>();
        for (WorldPlanet b : WorldPlanetRenderer.knownBodies()) {
            // Only bodies that can actually be drawn are listed.
            if (b != null && b.isBodyRenderable()) out.add(b);
        }
        frameBodies = out;
        return out;
    }

    /**
     * Merges synced galaxies and studio-created ones by id in a LinkedHashMap. A created galaxy
     * sharing an id with a synced one replaces its value but keeps the synced entry's position.
     * Each merged value then goes through substituteGalaxy, and the list holds what that returns
     * rather than the raw definition.
     */
    private List<GalaxyDefinition> galaxies() {
        LinkedHashMap<ResourceLocation, GalaxyDefinition> merged = new LinkedHashMap<>();
        for (GalaxyDefinition g : CosmicManager.CLIENT_GALAXIES.values()) {
            if (g != null) merged.put(g.id, g);
        }
        // Galaxies created in the studio are layered over the synced ones.
        merged.putAll(SpaceStudio.createdGalaxies());

        List<GalaxyDefinition> out = new ArrayList<>();
        for (GalaxyDefinition g : merged.values()) {
            out.add(SpaceStudio.substituteGalaxy(g));
        }
        return out;
    }

    /**
     * Linear search for the selected id among renderable bodies by destination. It returns null
     * when nothing is selected or the id is not a listed body, and every body row then shows
     * nothing or 0.
     */
    private WorldPlanet body() {
        ResourceLocation id = SpaceStudio.selected();
        if (id == null) return null;
        for (WorldPlanet b : bodies()) {
            if (id.equals(b.destination)) return b;
        }
        return null;
    }

    /**
     * Same lookup for galaxies, against the merged and substituted list, so galaxy rows always
     * read the substituted definition.
     */
    private GalaxyDefinition galaxy() {
        ResourceLocation id = SpaceStudio.selected();
        if (id == null) return null;
        for (GalaxyDefinition g : galaxies()) {
            if (id.equals(g.id)) return g;
        }
        return null;
    }

    /**
     * Refills items for the current tab. The sky tab holds at most one entry, the player's current
     * dimension, and none when no level is loaded. The black-hole tab lists every known dimension
     * and tints it brighter where SpaceStudio reports a black hole. A galaxy's name falls back to
     * its short id when the display name is null or blank.
     */
    private void rebuildItems() {
        items.clear();
        if (kind == Kind.BODIES) {
            for (WorldPlanet b : bodies()) {
                items.add(new Item(b.destination, StudioTheme.shortId(b.destination),
                        b.emissive ? StudioTheme.WARM : StudioTheme.ACCENT,
                        SpaceStudio.isEdited(b.destination), SpaceStudio.isCreated(b.destination)));
            }
        } else if (kind == Kind.DIMENSIONS) {
            for (ResourceLocation dimension : dimensions()) {
                items.add(new Item(dimension, StudioTheme.shortId(dimension),
                        PlanetManager.usesCoreSkybox(dimension) ? StudioTheme.ACCENT : 0xFF8FA0B5,
                        SpaceStudio.isDimensionEdited(dimension), false));
            }
        } else if (kind == Kind.SKY) {
            ResourceLocation here = currentDimension();
            if (here != null) {
                items.add(new Item(here, StudioTheme.shortId(here), 0xFF9C7BFF,
                        SpaceStudio.isSkyEdited(here), false));
            }
        } else if (kind == Kind.BLACK_HOLES) {
            for (ResourceLocation dimension : dimensions()) {
                boolean has = SpaceStudio.hasBlackHole(dimension);
                items.add(new Item(dimension, StudioTheme.shortId(dimension),
                        has ? 0xFFB388FF : 0xFF55607A, SpaceStudio.isBlackHoleEdited(dimension), false));
            }
        } else {
            for (GalaxyDefinition g : galaxies()) {
                items.add(new Item(g.id,
                        g.displayName != null && !g.displayName.isBlank() ? g.displayName : StudioTheme.shortId(g.id),
                        StudioTheme.mix(StudioTheme.ACCENT, g.primaryColor | 0xFF000000, 0.7),
                        SpaceStudio.isGalaxyEdited(g.id), false));
            }
        }
        // Sorting by display name ignoring case means list order, and so the index the click
        // handler computes, follows names rather than ids or source order.
        items.sort((first, second) -> first.name().compareToIgnoreCase(second.name()));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The order matters here. The body cache is dropped first so rebuildItems and the
        // inspector see fresh bodies, and layoutWidths must run before renderList and
        // renderInspector read listW and panelW.
        frameBodies = null;
        rebuildItems();
        layoutWidths();

        double t = slide();
        // With t = 0 the side panels start 46 px off screen, at t = 0.5 they are 23 px out, and at
        // t = 1 they are in place.
        int off = (int) Math.round((1.0 - t) * 46.0);

        renderTopBar(graphics, mouseX, mouseY, t);
        renderList(graphics, mouseX, mouseY, off);
        renderInspector(graphics, mouseX, mouseY, off);
        renderBottomBar(graphics, mouseX, mouseY, t);

        // The crosshair is hidden while the picker is open, since the picker covers the view.
        if (StudioCamera.active() && !picker.isOpen()) renderCrosshair(graphics);

        // The picker is the last thing drawn, so it can dim and cover every panel beneath it.
        picker.render(graphics, f_96547_, f_96543_, f_96544_, mouseX, mouseY);
    }

    /**
     * Three cases, chosen by the space left after both margins and a 12 px gap. At least 364 px
     * gives full widths. From 150 px the space is split in proportion: f_96543_ of 300 gives avail
     * 272, listW 272*148/364 = 110 and panelW 162. Below that the list is dropped and the panel
     * takes what fits, up to 216.
     */
    private void layoutWidths() {
        int avail = f_96543_ - MARGIN * 2 - 12;
        if (avail >= LIST_W + PANEL_W) {
            listW = LIST_W;
            panelW = PANEL_W;
        } else if (avail >= 150) {
            listW = Math.max(60, avail * LIST_W / (LIST_W + PANEL_W));
            panelW = Math.max(80, avail - listW);
        } else {
            listW = 0;
            panelW = Math.max(0, Math.min(PANEL_W, f_96543_ - MARGIN * 2));
        }
    }

    private static String tabLabel(Kind option) {
        return switch (option) {
            case BODIES -> "Bodies";
            case GALAXIES -> "Galaxies";
            case DIMENSIONS -> "Dimensions";
            case SKY -> "Sky";
            case BLACK_HOLES -> "Black holes";
        };
    }

    /**
     * Short labels, used when the full tab labels would run into the change count on the right.
     */
    private static String tabShort(Kind option) {
        return switch (option) {
            case BODIES -> "Bod";
            case GALAXIES -> "Gal";
            case DIMENSIONS -> "Dim";
            case SKY -> "Sky";
            case BLACK_HOLES -> "BH";
        };
    }

    /**
     * Collects every dimension id the client knows: the current one, the connection's level keys,
     * and the keys of the planet, skybox, gravity and core-skybox maps. The TreeSet orders by the
     * id's string form and keeps one copy of a dimension found in several sources. Without a
     * connection only the current dimension and the map keys count.
     */
    private List<ResourceLocation> dimensions() {
        TreeSet<ResourceLocation> out = new TreeSet<>(Comparator.comparing(ResourceLocation::toString));
        ResourceLocation here = currentDimension();
        if (here != null) out.add(here);

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91403_() != null) {
            for (ResourceKey<Level> key : minecraft.m_91403_().m_105151_()) {
                if (key != null) out.add(key.m_135782_());
            }
        }
        addAllNonNull(out, PlanetManager.CLIENT_WORLD_PLANETS.keySet());
        addAllNonNull(out, PlanetManager.CLIENT_SKYBOXES.keySet());
        addAllNonNull(out, PlanetManager.CLIENT_GRAVITY.keySet());
        addAllNonNull(out, PlanetManager.CLIENT_USE_CORE_SKYBOX.keySet());
        return new ArrayList<>(out);
    }

    // TreeMap-backed sets reject null keys, so callers must filter before inserting to stay crash-safe
    private static void addAllNonNull(Set<ResourceLocation> target, Collection<ResourceLocation> source) {
        for (ResourceLocation value : source) {
            if (value != null) target.add(value);
        }
    }

    /**
     * Every resource under folder whose path ends in .png, sorted by string form. The result is
     * empty when there is no resource manager.
     */
    private List<ResourceLocation> browse(String folder) {
        TreeSet<ResourceLocation> found = new TreeSet<>(Comparator.comparing(ResourceLocation::toString));
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91098_() != null) {
            found.addAll(mc.m_91098_().m_214159_(folder, path -> path.m_135815_().endsWith(".png")).keySet());
        }
        return new ArrayList<>(found);
    }

    /**
     * Options in browse order, followed by any extra ids browse did not find; a null that came in
     * with the extras is removed. Each label is the file name with the directory and .png
     * stripped, so textures/planet/rock.png is shown as rock while the full id is kept as the
     * value.
     */
    private List<StudioPicker.Option> textureOptions(String folder, List<ResourceLocation> extra) {
        LinkedHashSet<ResourceLocation> all = new LinkedHashSet<>(browse(folder));
        if (extra != null) all.addAll(extra);
        all.remove(null);

        List<StudioPicker.Option> out = new ArrayList<>();
        for (ResourceLocation texture : all) {
            String name = texture.m_135815_();
            int slash = name.lastIndexOf('/');
            if (slash >= 0) name = name.substring(slash + 1);
            if (name.endsWith(".png")) name = name.substring(0, name.length() - 4);
            out.add(new StudioPicker.Option(texture, name, texture, 0));
        }
        return out;
    }

    /**
     * Distinct skybox textures currently synced, with null removed, offered alongside the ones
     * found on disk.
     */
    private List<ResourceLocation> skyboxTextures() {
        LinkedHashSet<ResourceLocation> out = new LinkedHashSet<>();
        out.addAll(PlanetManager.CLIENT_SKYBOXES.values());
        out.remove(null);
        return new ArrayList<>(out);
    }

    /**
     * Id of the first universe, in map iteration order, whose dimension matches. Returns null when
     * none does, and the galaxy-creation path then falls back to the default universe.
     */
    private static ResourceLocation universeOf(ResourceLocation dimension) {
        for (UniverseDefinition universe : CosmicManager.CLIENT_UNIVERSES.values()) {
            if (universe != null && universe.dimension.equals(dimension)) return universe.id;
        }
        return null;
    }

    private ResourceLocation currentDimension() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? null : mc.f_91073_.m_46472_().m_135782_();
    }

    /**
     * Four 4 px arms with a 2 px gap around the centre pixel, drawn at 55% accent alpha.
     */
    private void renderCrosshair(GuiGraphics graphics) {
        int cx = f_96543_ / 2;
        int cy = f_96544_ / 2;
        int tint = StudioTheme.alpha(StudioTheme.ACCENT, 0.55);
        graphics.m_280509_(cx - 6, cy, cx - 2, cy + 1, tint);
        graphics.m_280509_(cx + 2, cy, cx + 6, cy + 1, tint);
        graphics.m_280509_(cx, cy - 6, cx + 1, cy - 2, tint);
        graphics.m_280509_(cx, cy + 2, cx + 1, cy + 6, tint);
    }

    /**
     * Slides down from y = -26 to 0 as t rises. It records each tab's x and width in tabX and
     * tabW, and the click handler reads those on the next click, so tab hits match whatever was
     * last drawn.
     */
    private void renderTopBar(GuiGraphics graphics, int mouseX, int mouseY, double t) {
        int h = TOP_BAR;
        int y = (int) Math.round(-h * (1.0 - t));
        graphics.m_280024_(0, y, f_96543_, y + h, 0xF00D131C, 0xE8080C13);
        graphics.m_280509_(0, y + h - 1, f_96543_, y + h, StudioTheme.EDGE);
        graphics.m_280509_(0, y + h, f_96543_, y + h + 1, 0x40_000000);

        StudioTheme.accentBar(graphics, 0, y + 5, h - 11, StudioTheme.ACCENT);
        StudioTheme.label(graphics, f_96547_, "SPACE", MARGIN + 2, y + 5, StudioTheme.ACCENT);
        StudioTheme.label(graphics, f_96547_, "STUDIO", MARGIN + 2 + f_96547_.m_92895_("SPACE ") + 1, y + 5,
                StudioTheme.TEXT);
        graphics.m_280509_(MARGIN + 2, y + 15,
                MARGIN + 2 + f_96547_.m_92895_("SPACE STUDIO") + 1, y + 16,
                StudioTheme.alpha(StudioTheme.ACCENT, 0.35));

        int x = MARGIN + 2 + f_96547_.m_92895_("SPACE STUDIO") + 16;
        graphics.m_280509_(x - 8, y + 6, x - 7, y + h - 7, StudioTheme.EDGE);

        // On cramped windows the long labels do not fit next to the right-hand status; trim
        // rather than letting the tabs and the status collide.
        int full = 0;
        // Widths are measured with the full labels plus 22 px each. If tabs starting at x would
        // end within 60 px of the right edge, every tab switches to its short label.
        for (Kind option : Kind.values()) full += f_96547_.m_92895_(tabLabel(option)) + 22;
        boolean compact = x + full > f_96543_ - 60;

        for (Kind option : Kind.values()) {
            String name = compact ? tabShort(option) : tabLabel(option);
            int w = f_96547_.m_92895_(name) + 18;
            tabX[option.ordinal()] = x;
            tabW[option.ordinal()] = w;

            boolean on = kind == option;
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y + 3 && mouseY < y + h - 3;
            if (on) {
                StudioTheme.roundRect(graphics, x, y + 4, w, h - 9, StudioTheme.ACCENT_GHOST, 3);
                graphics.m_280509_(x + 4, y + h - 5, x + w - 4, y + h - 3, StudioTheme.ACCENT);
            } else if (hover) StudioTheme.roundRect(graphics, x, y + 4, w, h - 9, StudioTheme.BG_HOVER, 3);

            StudioTheme.label(graphics, f_96547_, name, x + 9, y + 9,
                    on ? StudioTheme.TEXT : (hover ? StudioTheme.TEXT_DIM : StudioTheme.TEXT_FAINT));
            x += w + 4;
        }

        int pending = pendingCount();
        // Reads "no changes", "1 change" or "N changes" using the total from pendingCount.
        String status = pending == 0 ? "no changes" : pending + (pending == 1 ? " change" : " changes");
        int sw = f_96547_.m_92895_(status);
        // The status is right-aligned, with an extra 14 px reserved past the margin for the warm
        // dot and its padding.
        int bx = f_96543_ - sw - MARGIN - 14;
        if (bx - 10 < x) {
            // The tab row has claimed the whole bar; show the count and nothing else.
            status = pending == 0 ? "" : String.valueOf(pending);
            sw = f_96547_.m_92895_(status);
            bx = f_96543_ - sw - MARGIN - 14;
            if (status.isEmpty() || bx - 10 < x) return;
        }
        // The warm highlight and the pulsing dot appear only when there are unsaved changes;
        // otherwise just faint text is drawn.
        if (pending > 0) {
            StudioTheme.roundRect(graphics, bx - 8, y + 6, sw + 20, h - 13,
                    StudioTheme.alpha(StudioTheme.WARM, 0.16), 3);
            StudioTheme.dot(graphics, bx - 4, y + 11,
                    StudioTheme.mix(StudioTheme.WARM, StudioTheme.BG_PANEL, 0.35 * StudioTheme.pulse(1.6)));
        }
        StudioTheme.label(graphics, f_96547_, status, bx + 4, y + 9,
                pending > 0 ? StudioTheme.WARM : StudioTheme.TEXT_FAINT);
    }

    /**
     * Sets listX, listTop and listBottom before any early return, so the hit tests still get
     * current values on a short window or a narrow list.
     */
    private void renderList(GuiGraphics graphics, int mouseX, int mouseY, int off) {
        listX = MARGIN - off;
        listTop = TOP_BAR + MARGIN;
        listBottom = f_96544_ - BOTTOM_BAR - MARGIN;
        int h = listBottom - listTop;
        // Under 40 px of height, or under 20 px of width, the list is not drawn at all, though its
        // rectangle is still recorded.
        if (h < 40) return;

        if (listW < 20) return;
        StudioTheme.panel(graphics, listX, listTop, listW, h);
        StudioTheme.header(graphics, listX + 1, listTop + 1, listW - 2, 15);

        String title = tabLabel(kind).toUpperCase(Locale.ROOT) + "  " + items.size();
        StudioTheme.label(graphics, f_96547_, title, listX + 8, listTop + 5, StudioTheme.TEXT_DIM);

        // "+ new" appears only for the three kinds that can create something, and the click
        // handler checks the same three kinds.
        if (kind == Kind.BODIES || kind == Kind.GALAXIES || kind == Kind.BLACK_HOLES) {
            String add = "+ new";
            int aw = f_96547_.m_92895_(add);
            int ax = listX + listW - aw - 12;
            boolean ah = mouseX >= ax - 4 && mouseX < ax + aw + 6 && mouseY >= listTop + 3 && mouseY < listTop + 14;
            StudioTheme.roundRect(graphics, ax - 4, listTop + 3, aw + 9, 11,
                    ah ? StudioTheme.ACCENT_GHOST : 0x22_FFFFFF, 2);
            StudioTheme.label(graphics, f_96547_, add, ax, listTop + 5, ah ? StudioTheme.ACCENT : StudioTheme.TEXT_DIM);
        }

        // Rows start 17 px below the panel top, under the 15 px header and its border.
        int top = listTop + 17;
        int view = listBottom - top - 2;
        int content = items.size() * ITEM_H;
        // With 30 items (420 px) and a 200 px view, maxScroll is 220. A list shorter than the view
        // gives 0 and pins the scroll at the top.
        int maxScroll = Math.max(0, content - view);
        if (listScroll > maxScroll) listScroll = maxScroll;
        if (listScroll < 0) listScroll = 0;

        // Clip the rows to the panel; a long list must scroll inside its frame, not bleed
        // through the bottom bar.
        graphics.m_280588_(listX + 1, top, listX + listW - 1, listBottom - 1);

        ResourceLocation selected = SpaceStudio.selected();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            int iy = top + i * ITEM_H - listScroll;
            // Rows lying wholly outside the view are skipped; partly visible rows are drawn and
            // then cut by the clip rectangle.
            if (iy + ITEM_H < top || iy > listBottom) continue;

            boolean on = item.id().equals(selected);
            // Hover also requires the pointer inside the clipped view, so a row half hidden under
            // the header does not light up.
            boolean hover = mouseX >= listX && mouseX < listX + listW && mouseY >= iy && mouseY < iy + ITEM_H
                    && mouseY >= top && mouseY < listBottom;
            StudioTheme.rowBackground(graphics, listX + 2, iy, listW - 5, ITEM_H - 1, hover, on);
            if (on) {
                // Fades from 0.35 alpha to nothing over 0.45 s after selectedAt, which is set only
                // when a click picks a different entry.
                double glow = 1.0 - StudioTheme.ease((StudioTheme.now() - selectedAt) / 0.45);
                if (glow > 0.0) {
                    StudioTheme.roundRect(graphics, listX + 2, iy, listW - 5, ITEM_H - 1,
                            StudioTheme.alpha(StudioTheme.ACCENT, glow * 0.35), 2);
                }
            }

            StudioTheme.dot(graphics, listX + 8, iy + 5, on ? item.tint() : StudioTheme.alpha(item.tint(), 0.55));
            StudioTheme.label(graphics, f_96547_, StudioTheme.trim(f_96547_, item.name(), listW - 34),
                    listX + 17, iy + 3,
                    on ? StudioTheme.TEXT : (hover ? StudioTheme.TEXT_DIM : StudioTheme.alpha(StudioTheme.TEXT_DIM, 0.85)));

            // Unsaved edits take priority over the created marker, so a created body with pending
            // edits shows only the warm dot.
            if (item.dirty()) StudioTheme.dot(graphics, listX + listW - 12, iy + 5, StudioTheme.WARM);
            else if (item.created()) StudioTheme.dot(graphics, listX + listW - 12, iy + 5, StudioTheme.OK);
        }
        // Ends the clip started above; the scrollbar below is drawn outside it.
        graphics.m_280618_();

        if (maxScroll > 0) {
            // Thumb length is in proportion to view over content, at least 16 px. With view 200,
            // content 400 and listScroll 100: barH = 100, maxScroll = 200, so barY = top +
            // 100*100/200 = top + 50.
            int barH = Math.max(16, view * view / Math.max(1, content));
            int barY = top + (view - barH) * listScroll / maxScroll;
            StudioTheme.roundRect(graphics, listX + listW - 4, barY, 3, barH,
                    StudioTheme.alpha(StudioTheme.ACCENT, 0.5), 1);
        }
    }

    private void renderInspector(GuiGraphics graphics, int mouseX, int mouseY, int off) {
        // panelX is set before the width check so the scroll handler tests against a current
        // value. The slide offset pushes the panel right while it animates in.
        panelX = f_96543_ - panelW - MARGIN + off;
        if (panelW < 20) return;
        int top = TOP_BAR + MARGIN;
        int bottom = f_96544_ - BOTTOM_BAR - MARGIN;
        int h = bottom - top;
        if (h < 40) return;
        StudioTheme.panel(graphics, panelX, top, panelW, h);

        String heading;
        String sub;
        // Heading and subtitle depend on the tab. Each shows "no selection" or a hint when nothing
        // is picked, then the entry's short id or name with a one-line summary.
        if (kind == Kind.BLACK_HOLES) {
            ResourceLocation target = SpaceStudio.selected();
            SpaceStudio.BlackHoleEntry entry = SpaceStudio.blackHoleEntry(target);
            heading = target == null ? "no selection" : StudioTheme.shortId(target);
            sub = entry == null ? "no black hole here  \u00B7  + new to add"
                    : String.format(Locale.ROOT, "scale %.0f", entry.profile().visualScale());
        } else if (kind == Kind.DIMENSIONS) {
            ResourceLocation dimension = SpaceStudio.selected();
            heading = dimension == null ? "no selection" : StudioTheme.shortId(dimension);
            sub = dimension == null ? "pick a dimension"
                    : (PlanetManager.usesCoreSkybox(dimension) ? "core skybox"
                    : StudioTheme.shortId(SpaceStudio.dimensionSkybox(dimension)));
        } else if (kind == Kind.SKY) {
            ResourceLocation here = currentDimension();
            heading = here == null ? "no dimension" : "core sky";
            sub = here == null ? "" : StudioTheme.shortId(here);
        } else if (kind == Kind.BODIES) {
            WorldPlanet b = body();
            heading = b == null ? "no selection" : StudioTheme.shortId(b.destination);
            // A created body shows "created in studio" in place of its shape and size.
            sub = b == null ? "click a body or list entry"
                    : (SpaceStudio.isCreated(b.destination) ? "created in studio"
                    : String.format("%s  \u00B7  size %.0f", b.bodyShape.name().toLowerCase(Locale.ROOT), b.size));
        } else {
            GalaxyDefinition g = galaxy();
            heading = g == null ? "no selection"
                    : (g.displayName != null && !g.displayName.isBlank() ? g.displayName : StudioTheme.shortId(g.id));
            sub = g == null ? "pick a galaxy"
                    : g.type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        }

        StudioTheme.header(graphics, panelX + 1, top + 1, panelW - 2, 24);
        StudioTheme.accentBar(graphics, panelX + 1, top + 4, 18, StudioTheme.ACCENT);
        StudioTheme.label(graphics, f_96547_, StudioTheme.trim(f_96547_, heading, panelW - 22),
                panelX + 9, top + 5, StudioTheme.TEXT);
        StudioTheme.label(graphics, f_96547_, StudioTheme.trim(f_96547_, sub, panelW - 22),
                panelX + 9, top + 15, StudioTheme.TEXT_FAINT);

        // Rows are rebuilt from the current selection right before drawing, so their callbacks act
        // on the values this frame showed.
        buildRows();
        inspector.render(graphics, f_96547_, panelX + 1, top + 26, panelW - 2, bottom - 2, rows, mouseX, mouseY);
    }

    private void renderBottomBar(GuiGraphics graphics, int mouseX, int mouseY, double t) {
        int h = BOTTOM_BAR;
        // Slides up from 30 px below the window bottom to its resting place as t rises.
        int y = f_96544_ - h + (int) Math.round(h * (1.0 - t));
        graphics.m_280024_(0, y, f_96543_, y + h, 0xE8080C13, 0xF00D131C);
        graphics.m_280509_(0, y, f_96543_, y + 1, StudioTheme.EDGE);

        double time = SpaceStudio.studioTime();
        // When studioTime reports NaN, the shown time falls back to the level's m_46467_ value.
        if (Double.isNaN(time) && f_96541_ != null && f_96541_.f_91073_ != null) {
            time = f_96541_.f_91073_.m_46467_();
        }
        // floor and the double modulo keep negative times in range. 30500 gives day 1, within
        // 6500, 06:30; -1000 gives day -1, within 23000, 23:00.
        long day = (long) Math.floor(time / TICKS_PER_DAY);
        double within = ((time % TICKS_PER_DAY) + TICKS_PER_DAY) % TICKS_PER_DAY;
        int hours = (int) (within / 1000.0);
        // Each 1000 ticks is one hour, and the remainder is scaled to minutes: 500 ticks past the
        // hour gives 30.
        int minutes = (int) ((within % 1000.0) / 1000.0 * 60.0);

        // The paused/running button sits at the left. Its click test in the mouse handler rebuilds
        // this same width from the same label.
        int x = MARGIN + 2;
        boolean frozen = SpaceStudio.frozen();
        String freeze = frozen ? "paused" : "running";
        int fw = f_96547_.m_92895_(freeze) + 16;
        boolean fh = mouseX >= x && mouseX < x + fw && mouseY >= y + 8 && mouseY < y + h - 8;
        StudioTheme.roundRect(graphics, x, y + 8, fw, h - 16,
                frozen ? StudioTheme.alpha(StudioTheme.WARM, 0.20) : (fh ? StudioTheme.BG_HOVER : 0xFF131A24), 3);
        StudioTheme.label(graphics, f_96547_, freeze, x + 8, y + 11,
                frozen ? StudioTheme.WARM : StudioTheme.TEXT_DIM);
        x += fw + 12;

        String stamp = String.format("day %d   %02d:%02d", day, hours, minutes);
        StudioTheme.label(graphics, f_96547_, stamp, x, y + 11, StudioTheme.TEXT);
        x += f_96547_.m_92895_(stamp) + 14;

        // 0 shows "hold", steps below 1 show two decimals such as 0.25x, and the rest show whole
        // numbers such as 600x.
        String rate = SPEEDS[speedIndex] == 0.0 ? "hold" :
                (SPEEDS[speedIndex] < 1.0 ? String.format("%.2fx", SPEEDS[speedIndex])
                        : String.format("%.0fx", SPEEDS[speedIndex]));
        // The track fills in proportion to speedIndex out of 10, so 1.0x at index 4 shows 40%.
        StudioTheme.track(graphics, x, y + 13, 60, 4, speedIndex / (double) (SPEEDS.length - 1), StudioTheme.ACCENT);
        StudioTheme.label(graphics, f_96547_, rate, x + 66, y + 11, StudioTheme.TEXT_DIM);
        x += 66 + f_96547_.m_92895_(rate) + 14;

        if (StudioCamera.active()) {
            String cam = String.format("freecam %.0f", StudioCamera.speed());
            StudioTheme.label(graphics, f_96547_, cam, x, y + 11, StudioTheme.OK);
        }

        int pending = pendingCount();
        String save = "SAVE";
        // Buttons are laid out right to left: SAVE against the right margin, UNDO 6 px left of it,
        // DELETE 6 px left of UNDO, and the key hints right-aligned 14 px before DELETE. The
        // stored x and width values are what the click handler tests.
        saveW = f_96547_.m_92895_(save) + 26;
        saveX = f_96543_ - saveW - MARGIN - 2;
        boolean sh = mouseX >= saveX && mouseX < saveX + saveW && mouseY >= y + 7 && mouseY < y + h - 7;
        // Right after a save the button shows the OK colour, blending back to the accent colour
        // over 0.9 s; savedAt at -10 makes flash 1 or more, so plain accent is shown.
        double flash = StudioTheme.ease((StudioTheme.now() - savedAt) / 0.9);
        int base = flash < 1.0 ? StudioTheme.mix(StudioTheme.OK, StudioTheme.ACCENT, flash) : StudioTheme.ACCENT;
        // With nothing pending the button is drawn in a flat dark fill with faint text, though a
        // click still reaches saveEdits, which returns early.
        int fill = pending == 0 ? 0xFF131A24 : StudioTheme.alpha(base, sh ? 0.45 : 0.28);
        StudioTheme.roundRect(graphics, saveX, y + 7, saveW, h - 14, fill, 3);
        StudioTheme.roundOutline(graphics, saveX, y + 7, saveW, h - 14,
                pending == 0 ? StudioTheme.EDGE : StudioTheme.alpha(base, 0.8), 3);
        StudioTheme.label(graphics, f_96547_, save, saveX + 13, y + 11,
                pending == 0 ? StudioTheme.TEXT_FAINT : base);

        int undoDepth = SpaceStudio.undoDepth();
        String undo = "UNDO";
        undoW = f_96547_.m_92895_(undo) + 20;
        undoX = saveX - undoW - 6;
        boolean uh = mouseX >= undoX && mouseX < undoX + undoW && mouseY >= y + 7 && mouseY < y + h - 7;
        // Undo is drawn warm only when SpaceStudio reports a non-zero undo depth.
        int undoTint = undoDepth > 0 ? StudioTheme.WARM : StudioTheme.TEXT_FAINT;
        StudioTheme.roundRect(graphics, undoX, y + 7, undoW, h - 14,
                undoDepth == 0 ? 0xFF131A24 : StudioTheme.alpha(undoTint, uh ? 0.4 : 0.22), 3);
        StudioTheme.roundOutline(graphics, undoX, y + 7, undoW, h - 14,
                undoDepth == 0 ? StudioTheme.EDGE : StudioTheme.alpha(undoTint, 0.75), 3);
        StudioTheme.label(graphics, f_96547_, undo, undoX + 10, y + 11, undoTint);

        // Armed for four seconds after the first press, matching the window the click handler uses
        // to confirm.
        boolean armed = StudioTheme.now() - deleteArmedAt < 4.0;
        String remove = armed ? "CONFIRM" : "DELETE";
        deleteW = f_96547_.m_92895_(remove) + 20;
        deleteX = undoX - deleteW - 6;
        boolean dh = mouseX >= deleteX && mouseX < deleteX + deleteW && mouseY >= y + 7 && mouseY < y + h - 7;
        double armPulse = armed ? (0.45 + 0.35 * StudioTheme.pulse(0.7)) : (dh ? 0.35 : 0.0);
        StudioTheme.roundRect(graphics, deleteX, y + 7, deleteW, h - 14,
                armPulse > 0.0 ? StudioTheme.alpha(StudioTheme.DANGER, armPulse) : 0xFF131A24, 3);
        StudioTheme.roundOutline(graphics, deleteX, y + 7, deleteW, h - 14,
                StudioTheme.alpha(StudioTheme.DANGER, armed || dh ? 0.95 : 0.5), 3);
        StudioTheme.label(graphics, f_96547_, remove, deleteX + 10, y + 11,
                armed ? 0xFFFFFFFF : StudioTheme.DANGER);

        String hints = StudioHud.panelKey() + " panels   F freecam   right-drag look   ctrl+Z undo   ctrl+S save";
        StudioTheme.labelRight(graphics, f_96547_, hints, deleteX - 14, y + 11,
                StudioTheme.alpha(StudioTheme.TEXT_FAINT, 0.9));
    }

    /**
     * Copies b with one slot replaced by v. Spin and orbit period arrive in days and are turned
     * back into per-tick speeds; every other slot is cast or stored as given. An unknown slot
     * returns a copy with nothing changed.
     */
    private static WorldPlanet withNumber(WorldPlanet b, int slot, double v) {
        double x = b.x, y = b.y, z = b.z;
        float size = b.size, tiltX = b.tiltX, tiltY = b.tiltY, spin = b.rotationSpeed;
        float atmo = b.atmosphereThickness;
        float orbitRadius = b.orbitRadius, orbitSpeed = b.orbitSpeed, orbitPhase = b.orbitPhase, orbitInc = b.orbitInclination;
        switch (slot) {
            case X -> x = v;
            case Y -> y = v;
            case Z -> z = v;
            case SIZE -> size = (float) v;
            case TILT_X -> tiltX = (float) v;
            case TILT_Y -> tiltY = (float) v;
            case SPIN -> spin = rotationSpeedFromDays(v);
            case ATMO -> atmo = (float) v;
            case ORB_R -> orbitRadius = (float) v;
            case ORB_S -> orbitSpeed = orbitSpeedFromDays(v);
            case ORB_P -> orbitPhase = (float) v;
            case ORB_I -> orbitInc = (float) v;
            default -> { }
        }
        return b.withStudioEdits(x, y, z, size, tiltX, tiltY, spin, b.emissive,
                b.atmosphereColor, atmo, orbitRadius, orbitSpeed, orbitPhase, orbitInc);
    }

    /**
     * Created bodies are updated in place by destination. Any other body is recorded as an edit
     * against SpaceStudio.original for its id, so the base is always the definition returned for
     * that id, not the previous edit. Nothing happens if the selection has gone or updated is
     * null.
     */
    private void commitBody(WorldPlanet updated) {
        WorldPlanet current = body();
        if (current == null || updated == null) return;
        if (SpaceStudio.isCreated(current.destination)) SpaceStudio.updateCreated(current.destination, updated);
        else SpaceStudio.edit(SpaceStudio.original(current.destination), updated);
    }

    /**
     * Getter and setter look the selected body up through body() on every call instead of holding
     * one, so each drag step applies to the copy the previous step produced. The getter returns 0
     * with no selection, and the spin and period slots are shown in days through the conversion
     * helpers.
     */
    private StudioRow bodyNumber(String key, String label, double min, double max, double sens, int decimals, String suffix, int slot) {
        return StudioRow.number(key, label, min, max, sens, decimals, suffix,
                () -> {
                    WorldPlanet b = body();
                    if (b == null) return 0.0;
                    return switch (slot) {
                        case X -> b.x;
                        case Y -> b.y;
                        case Z -> b.z;
                        case SIZE -> b.size;
                        case TILT_X -> b.tiltX;
                        case TILT_Y -> b.tiltY;
                        case SPIN -> daysFromRotationSpeed(b.rotationSpeed);
                        case ATMO -> b.atmosphereThickness;
                        case ORB_R -> b.orbitRadius;
                        case ORB_S -> daysFromOrbitSpeed(b.orbitSpeed);
                        case ORB_P -> b.orbitPhase;
                        case ORB_I -> b.orbitInclination;
                        default -> 0.0;
                    };
                },
                v -> {
                    WorldPlanet b = body();
                    if (b != null) commitBody(withNumber(b, slot, v));
                });
    }

    /**
     * Only the current tab's rows are built; the galaxy builder is the default branch.
     */
    private void buildRows() {
        rows.clear();
        switch (kind) {
            case BODIES -> buildBodyRows();
            case DIMENSIONS -> buildDimensionRows();
            case SKY -> buildSkyRows();
            case BLACK_HOLES -> buildBlackHoleRows();
            default -> buildGalaxyRows();
        }
    }

    /**
     * Most row lambdas here capture b as it was when the rows were built. Rows are rebuilt every
     * frame, so b is at most one frame old when a click or toggle uses it. Position, spin, period
     * and phase are unbounded; size is held to 0.5..4,000,000 and tilts to ±180.
     */
    private void buildBodyRows() {
        WorldPlanet b = body();
        if (b == null) return;

        double inf = Double.POSITIVE_INFINITY, ninf = Double.NEGATIVE_INFINITY;

        rows.add(StudioRow.header("transform", "transform"));
        rows.add(bodyNumber("b.x", "x", ninf, inf, 40.0, 1, "", X));
        rows.add(bodyNumber("b.y", "y", ninf, inf, 40.0, 1, "", Y));
        rows.add(bodyNumber("b.z", "z", ninf, inf, 40.0, 1, "", Z));
        rows.add(bodyNumber("b.size", "size", 0.5, 4000000.0, 4.0, 1, "", SIZE));
        rows.add(bodyNumber("b.tiltx", "tilt x", -180.0, 180.0, 0.4, 2, "\u00B0", TILT_X));
        rows.add(bodyNumber("b.tilty", "tilt y", -180.0, 180.0, 0.4, 2, "\u00B0", TILT_Y));
        rows.add(bodyNumber("b.spin", "spin", ninf, inf, 0.02, 3, "d", SPIN));

        rows.add(StudioRow.header("orbit", "orbit"));
        rows.add(StudioRow.cycle("b.parent", "parent",
                () -> StudioTheme.shortId(b.orbitingPlanet),
                () -> {
                    // No parent (null) first, then every other body in turn.
                    List<ResourceLocation> options = new ArrayList<>();
                    options.add(null);
                    for (WorldPlanet other : bodies()) {
                        if (!other.destination.equals(b.destination)) options.add(other.destination);
                    }
                    // For body A with others B and C, options are [null, B, C]. Parent B moves to
                    // C, C wraps to null, and null moves to B. A parent missing from the list
                    // gives index -1, which also lands on null.
                    int at = options.indexOf(b.orbitingPlanet);
                    commitBody(b.withOrbitParent(options.get((at + 1) % options.size())));
                }));
        rows.add(bodyNumber("b.orbr", "radius", 0.0, inf, 60.0, 1, "", ORB_R));
        rows.add(bodyNumber("b.orbs", "period", ninf, inf, 0.05, 3, "d", ORB_S));
        rows.add(bodyNumber("b.orbp", "phase", ninf, inf, 0.6, 1, "\u00B0", ORB_P));
        rows.add(bodyNumber("b.orbi", "inclination", -180.0, 180.0, 0.3, 2, "\u00B0", ORB_I));

        rows.add(StudioRow.header("appearance", "appearance"));
        // Options carry ids in the corewithstuff namespace named after each shape. The chosen
        // shape is recovered by parsing that id's path.
        rows.add(StudioRow.select("b.shapepick", "shape",
                () -> b.bodyShape.name().toLowerCase(Locale.ROOT),
                () -> {
                    List<StudioPicker.Option> options = new ArrayList<>();
                    for (PlanetLayer.Shape shape : PlanetLayer.Shape.values()) {
                        options.add(StudioPicker.Option.shaped(
                                new ResourceLocation("corewithstuff", shape.name().toLowerCase(Locale.ROOT)),
                                shape.name().toLowerCase(Locale.ROOT), shape.ordinal()));
                    }
                    picker.open("body shape", options, option -> commitBody(
                            b.withAppearance(b.glowColor, b.glowRadius, b.atmosphereColor,
                                    PlanetLayer.Shape.parse(option.id().m_135815_()), b.texture)));
                }));

        rows.add(StudioRow.select("b.texture", "texture",
                () -> StudioTheme.shortId(b.texture),
                () -> {
                    StudioSfx.pickerOpen();
                    // Offers every .png under textures/planet plus the textures of the current
                    // bodies, so a texture in use appears even if browsing did not find it.
                    picker.open("planet texture", textureOptions("textures/planet", textures()),
                            option -> commitBody(b.withAppearance(b.glowColor, b.glowRadius,
                                    b.atmosphereColor, b.bodyShape, option.id())));
                }));
        // parseId returns null for blank or invalid text, and the texture is then left unchanged.
        rows.add(StudioRow.text("b.texturepath", "texture path",
                () -> b.texture == null ? "" : b.texture.toString(),
                value -> {
                    ResourceLocation parsed = parseId(value);
                    if (parsed != null) commitBody(b.withAppearance(b.glowColor, b.glowRadius,
                            b.atmosphereColor, b.bodyShape, parsed));
                }));
        // withStudioEdits takes every transform and orbit field, so toggling emissive passes all
        // of them through unchanged and flips only that flag.
        rows.add(StudioRow.toggle("b.emissive", "emissive",
                () -> b.emissive,
                () -> commitBody(b.withStudioEdits(b.x, b.y, b.z, b.size, b.tiltX, b.tiltY,
                        b.rotationSpeed, !b.emissive, b.atmosphereColor, b.atmosphereThickness,
                        b.orbitRadius, b.orbitSpeed, b.orbitPhase, b.orbitInclination))));

        rows.add(StudioRow.header("glow", "glow"));
        // Glow colour is forced opaque by OR-ing in 0xFF000000. The atmosphere colour below is
        // passed through as given.
        rows.add(StudioRow.color("b.glow", "colour", false,
                () -> b.glowColor,
                v -> commitBody(b.withAppearance(v | 0xFF000000, b.glowRadius,
                        b.atmosphereColor, b.bodyShape, b.texture))));
        rows.add(StudioRow.number("b.glowr", "radius", 0.0, 12.0, 0.03, 2, "",
                () -> b.glowRadius,
                v -> commitBody(b.withAppearance(b.glowColor, (float) v,
                        b.atmosphereColor, b.bodyShape, b.texture))));

        rows.add(StudioRow.header("atmosphere", "atmosphere"));
        rows.add(StudioRow.color("b.atmo", "colour", true,
                () -> b.atmosphereColor,
                v -> commitBody(b.withAppearance(b.glowColor, b.glowRadius,
                        v, b.bodyShape, b.texture))));
        rows.add(bodyNumber("b.atmot", "thickness", 0.0, 3.0, 0.01, 3, "", ATMO));

        // The layer and ring sections come between atmosphere and scale, and each adds detail rows
        // only for its expanded entry.
        buildLayerRows(b);
        buildRingRows(b);

        rows.add(StudioRow.header("b.scale", "scale"));
        rows.add(StudioRow.number("b.landing", "landing radius", 0.0, 20.0, 0.01, 3, "",
                () -> b.landingRadiusScale,
                v -> commitBody(b.withScales((float) v, b.shadowRadiusScale))));
        rows.add(StudioRow.number("b.shadow", "shadow radius", 0.0, 20.0, 0.01, 3, "",
                () -> b.shadowRadiusScale,
                v -> commitBody(b.withScales(b.landingRadiusScale, (float) v))));

        rows.add(StudioRow.header("body", "body"));
        // Builds a copy through withStudioEdits with unchanged values, sets the name on the
        // returned object, then commits it. The galaxy and system rows below follow the same
        // pattern.
        rows.add(StudioRow.text("b.displayname", "display name",
                () -> b.displayName() == null ? "" : b.displayName(),
                value -> {
                    WorldPlanet updated = b.withStudioEdits(b.x, b.y, b.z, b.size, b.tiltX, b.tiltY,
                            b.rotationSpeed, b.emissive, b.atmosphereColor, b.atmosphereThickness,
                            b.orbitRadius, b.orbitSpeed, b.orbitPhase, b.orbitInclination);
                    updated.displayName(value);
                    commitBody(updated);
                }));

        rows.add(StudioRow.text("b.galaxy", "galaxy",
                () -> b.galaxy() == null ? "" : b.galaxy(),
                value -> {
                    WorldPlanet updated = b.withStudioEdits(b.x, b.y, b.z, b.size, b.tiltX, b.tiltY,
                            b.rotationSpeed, b.emissive, b.atmosphereColor, b.atmosphereThickness,
                            b.orbitRadius, b.orbitSpeed, b.orbitPhase, b.orbitInclination);
                    updated.galaxy(value);
                    commitBody(updated);
                }));
        rows.add(StudioRow.text("b.system", "system",
                () -> b.system() == null ? "" : b.system(),
                value -> {
                    WorldPlanet updated = b.withStudioEdits(b.x, b.y, b.z, b.size, b.tiltX, b.tiltY,
                            b.rotationSpeed, b.emissive, b.atmosphereColor, b.atmosphereThickness,
                            b.orbitRadius, b.orbitSpeed, b.orbitPhase, b.orbitInclination);
                    updated.system(value);
                    commitBody(updated);
                }));

        // Only studio-created bodies can change where they lead and in which dimension they are
        // visible. Synced bodies show their destination as a read-only note.
        if (SpaceStudio.isCreated(b.destination)) {
            rows.add(StudioRow.select("b.dest", "leads to",
                    () -> StudioTheme.shortId(b.destination),
                    () -> {
                        List<StudioPicker.Option> options = new ArrayList<>();
                        for (ResourceLocation dimension : dimensions()) {
                            options.add(StudioPicker.Option.plain(dimension, StudioTheme.shortId(dimension), StudioTheme.BG_RAISED));
                        }
                        StudioSfx.pickerOpen();
                        // Renaming a created body changes its destination id, which is also its
                        // list id.
                        picker.open("land in dimension", options, option -> SpaceStudio.renameCreated(b.destination, option.id()));
                    }));
            rows.add(StudioRow.text("b.destpath", "leads to id",
                    () -> b.destination == null ? "" : b.destination.toString(),
                    value -> {
                        ResourceLocation parsed = parseId(value);
                        // Invalid or blank ids are ignored, leaving the destination as it was.
                        if (parsed != null) SpaceStudio.renameCreated(b.destination, parsed);
                    }));
        } else {
            rows.add(StudioRow.note("b.id", "leads to", () -> StudioTheme.shortId(b.destination)));
        }
        if (SpaceStudio.isCreated(b.destination)) {
            rows.add(StudioRow.select("b.host", "visible in",
                    () -> StudioTheme.shortId(SpaceStudio.createdHost(b.destination)),
                    () -> {
                        List<StudioPicker.Option> options = new ArrayList<>();
                        for (ResourceLocation dimension : dimensions()) {
                            options.add(StudioPicker.Option.plain(dimension, StudioTheme.shortId(dimension), StudioTheme.BG_RAISED));
                        }
                        StudioSfx.pickerOpen();
                        picker.open("show body in dimension", options, option -> SpaceStudio.setCreatedHost(b.destination, option.id()));
                    }));
            rows.add(StudioRow.text("b.hostpath", "dimension id",
                    () -> {
                        ResourceLocation host = SpaceStudio.createdHost(b.destination);
                        return host == null ? "" : host.toString();
                    },
                    value -> {
                        ResourceLocation parsed = parseId(value);
                        if (parsed != null) SpaceStudio.setCreatedHost(b.destination, parsed);
                    }));
        }
        // Deleting also clears the selection and both expansion indexes, so no row refers to the
        // removed body next frame. Synced bodies get a revert action instead, and only when
        // edited.
        if (SpaceStudio.isCreated(b.destination)) {
            rows.add(StudioRow.action("b.delete", "delete body", () -> {
                SpaceStudio.deleteCreated(b.destination);
                SpaceStudio.select(null);
                selectedRing = -1;
                selectedLayer = -1;
            }).danger());
        } else if (SpaceStudio.isEdited(b.destination)) {
            rows.add(StudioRow.action("b.revert", "revert changes", () -> SpaceStudio.revert(b.destination)));
        }
    }

    /**
     * Works on a fresh list copy and ignores an index outside the current layers, which can happen
     * once a layer has been removed.
     */
    private void replaceLayer(WorldPlanet b, int index, PlanetLayer layer) {
        List<PlanetLayer> next = new ArrayList<>(b.layers);
        if (index < 0 || index >= next.size()) return;
        next.set(index, layer);
        commitBody(b.withLayers(next));
    }

    /**
     * Slot codes 0 to 7 are radius, opacity, spin, tilt x, tilt y, tilt z, scroll u and scroll v.
     * Both lambdas re-read the live body and return quietly if the layer index no longer exists.
     * The key joins index and slot, so each row keeps its own identity.
     */
    private StudioRow layerNumber(int index, String label, double min, double max, double sens, int decimals, String suffix, int slot) {
        return StudioRow.number("layer." + index + "." + slot, label, min, max, sens, decimals, suffix,
                () -> {
                    WorldPlanet live = body();
                    if (live == null || index >= live.layers.size()) return 0.0;
                    PlanetLayer l = live.layers.get(index);
                    return switch (slot) {
                        case 0 -> l.radiusScale; case 1 -> l.opacity; case 2 -> l.rotationSpeed;
                        case 3 -> l.tiltX; case 4 -> l.tiltY; case 5 -> l.tiltZ;
                        case 6 -> l.uvScrollU; case 7 -> l.uvScrollV; default -> 0.0;
                    };
                },
                v -> {
                    WorldPlanet live = body();
                    if (live == null || index >= live.layers.size()) return;
                    PlanetLayer l = live.layers.get(index);
                    replaceLayer(live, index, l.withStudioEdits(l.texture, l.shape,
                            slot == 0 ? (float) v : l.radiusScale, l.color,
                            slot == 1 ? (float) v : l.opacity, slot == 2 ? (float) v : l.rotationSpeed,
                            slot == 3 ? (float) v : l.tiltX, slot == 4 ? (float) v : l.tiltY,
                            slot == 5 ? (float) v : l.tiltZ, slot == 6 ? (float) v : l.uvScrollU,
                            slot == 7 ? (float) v : l.uvScrollV,
                            l.emissive, l.doubleSided));
                });
    }

    /**
     * The header's add button is capped at 32 layers. A new layer takes the body's texture, is
     * named after its position and becomes the expanded layer straight away.
     */
    private void buildLayerRows(WorldPlanet b) {
        List<PlanetLayer> layers = b.layers;
        rows.add(StudioRow.header("layers", "layers  " + layers.size(), "+ add", () -> {
            List<PlanetLayer> next = new ArrayList<>(b.layers);
            if (next.size() >= 32) return;
            next.add(new PlanetLayer("layer " + (next.size() + 1), PlanetLayer.Type.CUSTOM, b.texture,
                    PlanetLayer.Shape.INHERIT, PlanetLayer.BlendMode.ALPHA, 1.02F, -1, 0.8F, 0.0F, 0.0F, 0.0F, 0.0F,
                    0.0F, 0.0F, false, false, true, false, true, 1.0F, 0.0F, 0.0F, 2.0F, 0.0F, 16.0F, 0.0F, 0));
            selectedLayer = next.size() - 1;
            commitBody(b.withLayers(next));
        }));

        for (int i = 0; i < layers.size(); i++) {
            PlanetLayer layer = layers.get(i);
            int index = i;

            // Clicking a layer row expands it, or collapses it if it was already expanded. Only
            // that one layer gets the indented detail rows.
            rows.add(StudioRow.select("layer." + i, layer.name,
                    () -> String.format(Locale.ROOT, "%.2fx", layer.radiusScale),
                    () -> selectedLayer = selectedLayer == index ? -1 : index)
                    .accent(layer.emissive ? StudioTheme.WARM : StudioTheme.ACCENT));

            if (selectedLayer != i) continue;
            rows.add(StudioRow.text("layer." + i + ".name", "name",
                    () -> layer.name, value -> replaceLayer(b, index, layer.withName(value))).indent(1));
            rows.add(StudioRow.select("layer." + i + ".tex", "texture",
                    () -> StudioTheme.shortId(layer.texture),
                    () -> picker.open("layer texture", textureOptions("textures/planet", textures()),
                            option -> replaceLayer(b, index, layer.withStudioEdits(option.id(), layer.shape, layer.radiusScale, layer.color, layer.opacity, layer.rotationSpeed, layer.tiltX, layer.tiltY, layer.tiltZ, layer.uvScrollU, layer.uvScrollV, layer.emissive, layer.doubleSided)))).indent(1));
            rows.add(StudioRow.text("layer." + i + ".texpath", "texture path",
                    () -> layer.texture == null ? "" : layer.texture.toString(),
                    value -> {
                        ResourceLocation parsed = parseId(value);
                        if (parsed != null) {
                            replaceLayer(b, index, layer.withStudioEdits(parsed, layer.shape,
                                    layer.radiusScale, layer.color, layer.opacity, layer.rotationSpeed,
                                    layer.tiltX, layer.tiltY, layer.tiltZ,
                                    layer.uvScrollU, layer.uvScrollV,
                                    layer.emissive, layer.doubleSided));
                        }
                    }).indent(1));

            // Two shape rows: this one opens a picker of all shapes, and the cycle row below steps
            // to the next shape, wrapping from the last back to the first.
            rows.add(StudioRow.select("layer." + i + ".shapepick", "shape",
                    () -> layer.shape.name().toLowerCase(Locale.ROOT),
                    () -> {
                        List<StudioPicker.Option> options = new ArrayList<>();
                        for (PlanetLayer.Shape shape : PlanetLayer.Shape.values()) {
                            options.add(StudioPicker.Option.shaped(
                                    new ResourceLocation("corewithstuff", shape.name().toLowerCase(Locale.ROOT)),
                                    shape.name().toLowerCase(Locale.ROOT), shape.ordinal()));
                        }
                        picker.open("layer shape", options, option -> replaceLayer(b, index,
                                layer.withStudioEdits(layer.texture,
                                        PlanetLayer.Shape.parse(option.id().m_135815_()),
                                        layer.radiusScale, layer.color,
                                        layer.opacity, layer.rotationSpeed, layer.tiltX, layer.tiltY, layer.tiltZ,
                                        layer.uvScrollU, layer.uvScrollV,
                                        layer.emissive, layer.doubleSided)));
                    }).indent(1));

            rows.add(StudioRow.cycle("layer." + i + ".shape", "shape",
                    () -> layer.shape.name().toLowerCase(Locale.ROOT),
                    () -> {
                        PlanetLayer.Shape[] all = PlanetLayer.Shape.values();
                        replaceLayer(b, index, layer.withStudioEdits(layer.texture,
                                all[(layer.shape.ordinal() + 1) % all.length],
                                layer.radiusScale, layer.color,
                                layer.opacity, layer.rotationSpeed, layer.tiltX, layer.tiltY, layer.tiltZ,
                                layer.uvScrollU, layer.uvScrollV,
                                layer.emissive, layer.doubleSided));
                    }).indent(1));
            rows.add(layerNumber(index, "radius", 0.01, 8.0, 0.004, 3, "", 0).indent(1));
            rows.add(StudioRow.color("layer." + i + ".col", "colour", true,
                    () -> layer.color,
                    v -> replaceLayer(b, index, layer.withStudioEdits(layer.texture, layer.shape, layer.radiusScale, v, layer.opacity, layer.rotationSpeed, layer.tiltX, layer.tiltY, layer.tiltZ, layer.uvScrollU, layer.uvScrollV, layer.emissive, layer.doubleSided))).indent(1));
            rows.add(layerNumber(index, "opacity", 0.0, 1.0, 0.005, 3, "", 1).indent(1));
            rows.add(layerNumber(index, "spin", -180.0, 180.0, 0.05, 3, "", 2).indent(1));
            rows.add(layerNumber(index, "tilt x", -180.0, 180.0, 0.4, 2, "\u00B0", 3).indent(1));
            rows.add(layerNumber(index, "tilt y", -180.0, 180.0, 0.4, 2, "\u00B0", 4).indent(1));
            rows.add(layerNumber(index, "tilt z", -180.0, 180.0, 0.4, 2, "\u00B0", 5).indent(1));
            rows.add(layerNumber(index, "scroll u", -4.0, 4.0, 0.002, 4, "", 6).indent(1));
            rows.add(layerNumber(index, "scroll v", -4.0, 4.0, 0.002, 4, "", 7).indent(1));
            rows.add(StudioRow.toggle("layer." + i + ".emissive", "emissive",
                    () -> layer.emissive,
                    () -> replaceLayer(b, index, layer.withStudioEdits(layer.texture, layer.shape, layer.radiusScale, layer.color, layer.opacity, layer.rotationSpeed, layer.tiltX, layer.tiltY, layer.tiltZ, layer.uvScrollU, layer.uvScrollV, !layer.emissive, layer.doubleSided))).indent(1));
            rows.add(StudioRow.toggle("layer." + i + ".two", "double sided",
                    () -> layer.doubleSided,
                    () -> replaceLayer(b, index, layer.withStudioEdits(layer.texture, layer.shape, layer.radiusScale, layer.color, layer.opacity, layer.rotationSpeed, layer.tiltX, layer.tiltY, layer.tiltZ, layer.uvScrollU, layer.uvScrollV, layer.emissive, !layer.doubleSided))).indent(1));
            // Removes the layer at index if it still exists and collapses the layer section.
            rows.add(StudioRow.action("layer." + i + ".del", "delete layer " + (i + 1), () -> {
                List<PlanetLayer> next = new ArrayList<>(b.layers);
                if (index < next.size()) next.remove(index);
                selectedLayer = -1;
                commitBody(b.withLayers(next));
            }).danger().indent(1));
        }
    }

    /**
     * The add button is capped at 64 rings. A new ring takes the body's texture and becomes the
     * expanded ring.
     */
    private void buildRingRows(WorldPlanet b) {
        List<PlanetRing> rings = b.rings;
        rows.add(StudioRow.header("rings", "rings  " + rings.size(), "+ add", () -> {
            List<PlanetRing> next = new ArrayList<>(b.rings);
            if (next.size() >= 64) return;
            next.add(new PlanetRing(b.texture, 0.0F, "up", null, 0.0F, 0.0F, 1.4F, 2.6F, 0.75F));
            selectedRing = next.size() - 1;
            commitBody(b.withRings(next));
        }));

        for (int i = 0; i < rings.size(); i++) {
            PlanetRing ring = rings.get(i);
            int index = i;
            // Labels number rings from 1 and mark meteor rings. The row value shows inner and
            // outer radius, e.g. "1.40 – 2.60".
            String label = "ring " + (i + 1) + (ring.meteorRing ? "  meteors" : "");

            rows.add(StudioRow.select("ring." + i, label,
                    () -> String.format("%.2f \u2013 %.2f", ring.innerRadius, ring.outerRadius),
                    () -> selectedRing = selectedRing == index ? -1 : index)
                    .accent(ring.meteorRing ? StudioTheme.WARM : StudioTheme.ACCENT));

            if (selectedRing != i) continue;
            rows.add(ringNumber(b, index, "inner", 0.0, 64.0, 0.01, 3, "", 0).indent(1));
            rows.add(ringNumber(b, index, "outer", 0.0, 64.0, 0.01, 3, "", 1).indent(1));
            rows.add(ringNumber(b, index, "tilt x", -180.0, 180.0, 0.4, 2, "\u00B0", 2).indent(1));
            rows.add(ringNumber(b, index, "tilt z", -180.0, 180.0, 0.4, 2, "\u00B0", 3).indent(1));
            rows.add(ringNumber(b, index, "opacity", 0.0, 1.0, 0.005, 3, "", 4).indent(1));
            rows.add(ringNumber(b, index, "spin", -180.0, 180.0, 0.05, 3, "", 5).indent(1));
            // The first option is the RING_FOLLOWS_BODY id, which is stored as a null destination
            // and shown as "body".
            rows.add(StudioRow.select("ring." + i + ".dest", "leads to",
                    () -> ring.destination == null ? "body" : StudioTheme.shortId(ring.destination),
                    () -> {
                        List<StudioPicker.Option> options = new ArrayList<>();
                        options.add(StudioPicker.Option.plain(RING_FOLLOWS_BODY, "body", StudioTheme.BG_RAISED));
                        for (ResourceLocation dimension : dimensions()) {
                            options.add(StudioPicker.Option.plain(dimension, StudioTheme.shortId(dimension), StudioTheme.BG_RAISED));
                        }
                        StudioSfx.pickerOpen();
                        picker.open("ring lands in", options, option -> replaceRing(b, index,
                                ring.withDestination(RING_FOLLOWS_BODY.equals(option.id()) ? null : option.id())));
                    }).indent(1));
            // Blank or invalid text makes parseId return null, which clears the destination back
            // to following the body.
            rows.add(StudioRow.text("ring." + i + ".destpath", "leads to id",
                    () -> ring.destination == null ? "" : ring.destination.toString(),
                    value -> replaceRing(b, index, ring.withDestination(parseId(value)))).indent(1));
            rows.add(StudioRow.toggle("ring." + i + ".meteor", "meteor ring",
                    () -> ring.meteorRing,
                    () -> replaceRing(b, index, ring.withStudioEdits(ring.texture, ring.rotationSpeed,
                            ring.tiltX, ring.tiltZ, ring.innerRadius, ring.outerRadius,
                            ring.opacity, !ring.meteorRing, ring.meteorCount))).indent(1));
            // The meteor count only applies to meteor rings.
            if (ring.meteorRing) {
                rows.add(ringNumber(b, index, "meteors", 0.0, 20000.0, 6.0, 0, "", 6).indent(1));
            }
            // Removing a ring also collapses both the ring and the layer sections.
            rows.add(StudioRow.action("ring." + i + ".del", "delete ring " + (i + 1), () -> {
                List<PlanetRing> next = new ArrayList<>(b.rings);
                if (index < next.size()) next.remove(index);
                selectedRing = -1;
                selectedLayer = -1;
                commitBody(b.withRings(next));
            }).danger().indent(1));
        }
    }

    /**
     * Slot codes 0 to 6 are inner, outer, tilt x, tilt z, opacity, spin and meteor count. The
     * count is rounded to a whole number, so 12.6 becomes 13. Both lambdas re-read the live body
     * and skip a ring that no longer exists.
     */
    private StudioRow ringNumber(WorldPlanet b, int index, String label, double min, double max, double sens, int decimals, String suffix, int slot) {
        return StudioRow.number("ring." + index + "." + slot, label, min, max, sens, decimals, suffix,
                () -> {
                    WorldPlanet live = body();
                    if (live == null || index >= live.rings.size()) return 0.0;
                    PlanetRing r = live.rings.get(index);
                    return switch (slot) {
                        case 0 -> r.innerRadius;
                        case 1 -> r.outerRadius;
                        case 2 -> r.tiltX;
                        case 3 -> r.tiltZ;
                        case 4 -> r.opacity;
                        case 5 -> r.rotationSpeed;
                        case 6 -> r.meteorCount;
                        default -> 0.0;
                    };
                },
                v -> {
                    WorldPlanet live = body();
                    if (live == null || index >= live.rings.size()) return;
                    PlanetRing r = live.rings.get(index);
                    float inner = slot == 0 ? (float) v : r.innerRadius;
                    float outer = slot == 1 ? (float) v : r.outerRadius;
                    float tiltX = slot == 2 ? (float) v : r.tiltX;
                    float tiltZ = slot == 3 ? (float) v : r.tiltZ;
                    float opacity = slot == 4 ? (float) v : r.opacity;
                    float spin = slot == 5 ? (float) v : r.rotationSpeed;
                    int meteors = slot == 6 ? (int) Math.round(v) : r.meteorCount;
                    replaceRing(live, index, r.withStudioEdits(r.texture, spin, tiltX, tiltZ, inner, outer, opacity, r.meteorRing, meteors));
                });
    }

    /**
     * Same copy-and-bounds-check as replaceLayer, for rings.
     */
    private void replaceRing(WorldPlanet b, int index, PlanetRing ring) {
        List<PlanetRing> next = new ArrayList<>(b.rings);
        if (index < 0 || index >= next.size()) return;
        next.set(index, ring);
        commitBody(b.withRings(next));
    }

    /**
     * Distinct textures of the current bodies in list order, added to the texture picker as extra
     * options.
     */
    private List<ResourceLocation> textures() {
        LinkedHashSet<ResourceLocation> out = new LinkedHashSet<>();
        for (WorldPlanet b : bodies()) {
            if (b.texture != null) out.add(b.texture);
        }
        return new ArrayList<>(out);
    }

    /**
     * Created galaxies are updated in place; others are recorded against galaxyOriginal for their
     * id, mirroring commitBody.
     */
    private void commitGalaxy(GalaxyDefinition updated) {
        GalaxyDefinition current = galaxy();
        if (current == null || updated == null) return;
        if (SpaceStudio.isCreatedGalaxy(current.id)) SpaceStudio.updateCreatedGalaxy(current.id, updated);
        else SpaceStudio.editGalaxy(SpaceStudio.galaxyOriginal(current.id), updated);
    }

    /**
     * The getter maps X, Y and Z to the position vector, SIZE to size, TILT_X to tilt, and 5 to 8
     * to rotation speed, arm count, brightness and seed. The setter rebuilds the position from all
     * three coordinates and replaces only the matching field. Arm count is rounded to a whole
     * number.
     */
    private StudioRow galaxyNumber(String key, String label, double min, double max, double sens, int decimals, String suffix, int slot) {
        return StudioRow.number(key, label, min, max, sens, decimals, suffix,
                () -> {
                    GalaxyDefinition g = galaxy();
                    if (g == null) return 0.0;
                    return switch (slot) {
                        case X -> g.position.f_82479_;
                        case Y -> g.position.f_82480_;
                        case Z -> g.position.f_82481_;
                        case SIZE -> g.size;
                        case TILT_X -> g.tilt;
                        case 5 -> g.rotationSpeed;
                        case 6 -> g.armCount;
                        case 7 -> g.brightness;
                        case 8 -> g.seed;
                        default -> 0.0;
                    };
                },
                v -> {
                    GalaxyDefinition g = galaxy();
                    if (g == null) return;
                    Vec3 p = g.position;
                    double x = slot == X ? v : p.f_82479_;
                    double y = slot == Y ? v : p.f_82480_;
                    double z = slot == Z ? v : p.f_82481_;
                    commitGalaxy(g.withStudioEdits(new Vec3(x, y, z),
                            slot == SIZE ? (float) v : g.size,
                            g.primaryColor, g.secondaryColor, g.coreColor, g.type,
                            slot == 5 ? (float) v : g.rotationSpeed,
                            slot == TILT_X ? (float) v : g.tilt,
                            slot == 6 ? (int) Math.round(v) : g.armCount,
                            slot == 7 ? (float) v : g.brightness,
                            slot == 8 ? (float) v : g.seed));
                });
    }

    /**
     * Position is unbounded, size is 1..100,000, tilt ±180, arms 0..24 and spin ±40.
     */
    private void buildGalaxyRows() {
        GalaxyDefinition g = galaxy();
        if (g == null) return;
        double inf = Double.POSITIVE_INFINITY, ninf = Double.NEGATIVE_INFINITY;

        rows.add(StudioRow.header("g.place", "placement"));
        rows.add(galaxyNumber("g.x", "x", ninf, inf, 60.0, 1, "", X));
        rows.add(galaxyNumber("g.y", "y", ninf, inf, 60.0, 1, "", Y));
        rows.add(galaxyNumber("g.z", "z", ninf, inf, 60.0, 1, "", Z));
        rows.add(galaxyNumber("g.size", "size", 1.0, 100000.0, 4.0, 1, "", SIZE));
        rows.add(galaxyNumber("g.tilt", "tilt", -180.0, 180.0, 0.4, 2, "\u00B0", TILT_X));

        rows.add(StudioRow.header("g.shape", "shape"));
        // Steps to the next galaxy type, wrapping from the last back to the first.
        rows.add(StudioRow.cycle("g.type", "type",
                () -> g.type.name().toLowerCase(Locale.ROOT).replace('_', ' '),
                () -> {
                    GalaxyDefinition.Type[] all = GalaxyDefinition.Type.values();
                    GalaxyDefinition.Type next = all[(g.type.ordinal() + 1) % all.length];
                    commitGalaxy(g.withStudioEdits(g.position, g.size, g.primaryColor,
                            g.secondaryColor, g.coreColor, next, g.rotationSpeed, g.tilt,
                            g.armCount, g.brightness, g.seed));
                }));
        rows.add(galaxyNumber("g.arms", "arms", 0.0, 24.0, 0.08, 0, "", 6));
        rows.add(galaxyNumber("g.spin", "spin", -40.0, 40.0, 0.02, 3, "", 5));
        rows.add(galaxyNumber("g.seed", "seed", 0.0, 100000.0, 1.0, 0, "", 8));
        rows.add(galaxyNumber("g.bright", "brightness", 0.0, 8.0, 0.01, 3, "", 7));

        rows.add(StudioRow.header("g.colour", "colour"));
        rows.add(StudioRow.color("g.primary", "primary", false,
                () -> g.primaryColor,
                v -> commitGalaxy(g.withStudioEdits(g.position, g.size, v | 0xFF000000,
                        g.secondaryColor, g.coreColor, g.type, g.rotationSpeed, g.tilt,
                        g.armCount, g.brightness, g.seed))));
        rows.add(StudioRow.color("g.secondary", "secondary", false,
                () -> g.secondaryColor,
                v -> commitGalaxy(g.withStudioEdits(g.position, g.size, g.primaryColor,
                        v | 0xFF000000, g.coreColor, g.type, g.rotationSpeed, g.tilt,
                        g.armCount, g.brightness, g.seed))));
        rows.add(StudioRow.color("g.core", "core", false,
                () -> g.coreColor,
                v -> commitGalaxy(g.withStudioEdits(g.position, g.size, g.primaryColor,
                        g.secondaryColor, v | 0xFF000000, g.type, g.rotationSpeed, g.tilt,
                        g.armCount, g.brightness, g.seed))));

        rows.add(StudioRow.header("g.bounds", "boundaries"));
        // Cycles the exit mode the same way; the radius, height and distance rows below each
        // replace one bound through withStudioBounds.
        rows.add(StudioRow.cycle("g.exitmode", "exit mode",
                () -> g.systemExitMode.name().toLowerCase(Locale.ROOT).replace('_', ' '),
                () -> {
                    GalaxyDefinition.SystemExitMode[] all = GalaxyDefinition.SystemExitMode.values();
                    commitGalaxy(g.withStudioBounds(g.enterRadius,
                            all[(g.systemExitMode.ordinal() + 1) % all.length],
                            g.systemExitRadius, g.systemExitHeight, g.systemEntryDistance));
                }));
        rows.add(StudioRow.number("g.enter", "enter radius", 0.0, 10000000.0, 20.0, 0, "",
                () -> g.enterRadius,
                v -> commitGalaxy(g.withStudioBounds(v, g.systemExitMode, g.systemExitRadius,
                        g.systemExitHeight, g.systemEntryDistance))));
        rows.add(StudioRow.number("g.exitr", "exit radius", 0.0, 10000000.0, 20.0, 0, "",
                () -> g.systemExitRadius,
                v -> commitGalaxy(g.withStudioBounds(g.enterRadius, g.systemExitMode, v,
                        g.systemExitHeight, g.systemEntryDistance))));
        rows.add(StudioRow.number("g.exith", "exit height", 0.0, 10000000.0, 20.0, 0, "",
                () -> g.systemExitHeight,
                v -> commitGalaxy(g.withStudioBounds(g.enterRadius, g.systemExitMode,
                        g.systemExitRadius, v, g.systemEntryDistance))));
        rows.add(StudioRow.number("g.entryd", "entry distance", 0.0, 10000000.0, 20.0, 0, "",
                () -> g.systemEntryDistance,
                v -> commitGalaxy(g.withStudioBounds(g.enterRadius, g.systemExitMode,
                        g.systemExitRadius, g.systemExitHeight, v))));

        rows.add(StudioRow.header("g.info", "system"));
        // The FOLLOW_UNIVERSE option maps to a null render dimension, which is shown as
        // "universe".
        rows.add(StudioRow.select("g.render", "visible in",
                () -> g.renderDimension == null ? "universe" : StudioTheme.shortId(g.renderDimension),
                () -> {
                    List<StudioPicker.Option> options = new ArrayList<>();
                    options.add(StudioPicker.Option.plain(FOLLOW_UNIVERSE, "universe", StudioTheme.BG_RAISED));
                    for (ResourceLocation dimension : dimensions()) {
                        options.add(StudioPicker.Option.plain(dimension, StudioTheme.shortId(dimension), StudioTheme.BG_RAISED));
                    }
                    StudioSfx.pickerOpen();
                    picker.open("draw galaxy in", options, option -> commitGalaxy(
                            g.withRenderDimension(FOLLOW_UNIVERSE.equals(option.id()) ? null : option.id())));
                }));
        // Blank or invalid text clears the render dimension to null, so the galaxy is drawn in the
        // universe's dimension again.
        rows.add(StudioRow.text("g.renderpath", "visible in id",
                () -> g.renderDimension == null ? "" : g.renderDimension.toString(),
                value -> commitGalaxy(g.withRenderDimension(parseId(value)))));
        rows.add(StudioRow.select("g.dim", "travel dimension",
                () -> StudioTheme.shortId(g.spaceDimension),
                () -> {
                    List<StudioPicker.Option> options = new ArrayList<>();
                    for (ResourceLocation dimension : dimensions()) {
                        options.add(StudioPicker.Option.plain(dimension, StudioTheme.shortId(dimension), StudioTheme.BG_RAISED));
                    }
                    StudioSfx.pickerOpen();
                    picker.open("galaxy dimension", options, option -> commitGalaxy(g.withStudioTargets(g.universe, option.id())));
                }));
        rows.add(StudioRow.text("g.dimpath", "travel dimension id",
                () -> g.spaceDimension == null ? "" : g.spaceDimension.toString(),
                value -> {
                    ResourceLocation parsed = parseId(value);
                    if (parsed != null) commitGalaxy(g.withStudioTargets(g.universe, parsed));
                }));
        // Lists every synced universe id. With none synced, the default universe is offered as the
        // only option.
        rows.add(StudioRow.select("g.universe", "universe",
                () -> StudioTheme.shortId(g.universe),
                () -> {
                    List<StudioPicker.Option> options = new ArrayList<>();
                    for (ResourceLocation id : CosmicManager.CLIENT_UNIVERSES.keySet()) {
                        options.add(StudioPicker.Option.plain(id, StudioTheme.shortId(id), StudioTheme.BG_RAISED));
                    }
                    if (options.isEmpty()) {
                        options.add(StudioPicker.Option.plain(CosmicManager.DEFAULT_UNIVERSE,
                                StudioTheme.shortId(CosmicManager.DEFAULT_UNIVERSE), StudioTheme.BG_RAISED));
                    }
                    StudioSfx.pickerOpen();
                    picker.open("galaxy universe", options, option -> commitGalaxy(g.withStudioTargets(option.id(), g.spaceDimension)));
                }));
        rows.add(StudioRow.note("g.planets", "planets", () -> String.valueOf(g.planets.size())));
        // Reports where the galaxy will appear: its explicit render dimension if set, otherwise
        // the dimension of the matching universe, otherwise a notice.
        rows.add(StudioRow.note("g.visible", "drawn in", () -> {
            if (g.renderDimension != null) return StudioTheme.shortId(g.renderDimension);
            for (UniverseDefinition universe : CosmicManager.CLIENT_UNIVERSES.values()) {
                if (universe != null && universe.id.equals(g.universe)) return StudioTheme.shortId(universe.dimension);
            }
            return "no universe dimension";
        }));
        if (SpaceStudio.isCreatedGalaxy(g.id)) {
            rows.add(StudioRow.action("g.delete", "delete galaxy", () -> {
                SpaceStudio.deleteCreatedGalaxy(g.id);
                SpaceStudio.select(null);
            }).danger());
        } else if (SpaceStudio.isGalaxyEdited(g.id)) {
            rows.add(StudioRow.action("g.revert", "revert changes", () -> SpaceStudio.revertGalaxy(g.id)));
        }
    }

    /**
     * Reads the flag again at toggle time, so the stored value is flipped even if it changed since
     * the row was built. Slot 0 is the same core-skybox flag the sky tab's enable action sets.
     */
    private StudioRow dimensionToggle(ResourceLocation dimension, String key, String label, int slot) {
        return StudioRow.toggle(key, label,
                () -> SpaceStudio.dimensionFlag(dimension, slot),
                () -> SpaceStudio.setDimensionFlag(dimension, slot, !SpaceStudio.dimensionFlag(dimension, slot)));
    }

    private void buildDimensionRows() {
        ResourceLocation dimension = SpaceStudio.selected();
        if (dimension == null) return;

        rows.add(StudioRow.header("d.sky", "sky"));
        rows.add(dimensionToggle(dimension, "d.core", "core skybox", 0));
        rows.add(StudioRow.toggle("d.skybodies", "show sky bodies",
                () -> SpaceStudio.skyBodiesVisible(dimension),
                () -> SpaceStudio.setSkyBodies(dimension, !SpaceStudio.skyBodiesVisible(dimension))));
        rows.add(StudioRow.note("d.visible", "bodies visible here",
                () -> PlanetManager.usesCoreSkybox(dimension)
                        ? (SpaceStudio.skyBodiesVisible(dimension) ? "yes" : "sky bodies off") : "core skybox off"));
        // "none" comes first, then skybox textures on disk plus those already synced, then
        // everything under textures/sky.
        rows.add(StudioRow.select("d.texture", "skybox texture",
                () -> StudioTheme.shortId(SpaceStudio.dimensionSkybox(dimension)),
                () -> {
                    List<StudioPicker.Option> options = new ArrayList<>();
                    options.add(StudioPicker.Option.plain(null, "none", 0x000000));
                    options.addAll(textureOptions("textures/skybox", skyboxTextures()));
                    options.addAll(textureOptions("textures/sky", null));
                    picker.open("skybox texture", options, option -> SpaceStudio.setSkybox(dimension, option.id()));
                }));
        rows.add(StudioRow.text("d.skypath", "skybox path",
                () -> {
                    ResourceLocation current = SpaceStudio.dimensionSkybox(dimension);
                    return current == null ? "" : current.toString();
                },
                value -> SpaceStudio.setSkybox(dimension,
                        value == null || value.isBlank() ? null : parseId(value))));

        rows.add(StudioRow.header("d.env", "environment"));
        rows.add(StudioRow.number("d.gravity", "gravity", 0.0, 8.0, 0.005, 3, "x",
                () -> SpaceStudio.dimensionGravity(dimension),
                v -> SpaceStudio.setDimensionGravity(dimension, v)));
        rows.add(dimensionToggle(dimension, "d.oxygen", "oxygen", 1));
        rows.add(dimensionToggle(dimension, "d.radiation", "radiation", 2));
        rows.add(dimensionToggle(dimension, "d.acid", "acid rain", 3));
        rows.add(dimensionToggle(dimension, "d.burning", "burning", 4));
        rows.add(dimensionToggle(dimension, "d.fall", "negates fall damage", 6));
        rows.add(dimensionToggle(dimension, "d.bed", "bed works", 5));

        rows.add(StudioRow.header("d.render", "rendering"));
        rows.add(dimensionToggle(dimension, "d.lighting", "custom lighting", 7));
        rows.add(dimensionToggle(dimension, "d.meteors", "environment meteors", 8));
        rows.add(dimensionToggle(dimension, "d.structures", "distant structures", 9));

        rows.add(StudioRow.header("d.info", "dimension"));
        rows.add(StudioRow.note("d.id", "id", () -> StudioTheme.shortId(dimension)));
        // Counts bodies the synced planet map lists for this dimension, 0 when it has none.
        rows.add(StudioRow.note("d.bodies", "bodies", () -> {
            List<WorldPlanet> hosted = PlanetManager.CLIENT_WORLD_PLANETS.get(dimension);
            return String.valueOf(hosted == null ? 0 : hosted.size());
        }));
        if (SpaceStudio.isDimensionEdited(dimension)) {
            rows.add(StudioRow.action("d.revert", "revert changes", () -> SpaceStudio.revertDimension(dimension)));
        }
    }

    /**
     * Slots 0 to 2 are star intensity, star density and band strength. The setter reads the sky
     * for the current dimension afresh and changes only that one value.
     */
    private StudioRow skyNumber(String key, String label, double min, double max, double sens, int decimals, String suffix, int slot) {
        return StudioRow.number(key, label, min, max, sens, decimals, suffix,
                () -> {
                    SkySettings sky = SpaceStudio.sky(currentDimension());
                    return switch (slot) {
                        case 0 -> sky.starIntensity;
                        case 1 -> sky.starDensity;
                        case 2 -> sky.bandStrength;
                        default -> 0.0;
                    };
                },
                v -> {
                    ResourceLocation here = currentDimension();
                    SkySettings sky = SpaceStudio.sky(here);
                    SkySettings next = switch (slot) {
                        case 0 -> sky.withStars((float) v, sky.starDensity);
                        case 1 -> sky.withStars(sky.starIntensity, (float) v);
                        case 2 -> sky.withTints(sky.deepTint, sky.bandColdTint, sky.bandWarmTint, (float) v);
                        default -> sky;
                    };
                    SpaceStudio.editSky(here, next);
                });
    }

    /**
     * Slots 0 to 3 are yaw, pitch, size and strength of nebula index. The setter replaces that
     * nebula inside a fresh copy of the current sky.
     */
    private StudioRow nebulaNumber(int index, String label, double min, double max, double sens, int decimals, String suffix, int slot) {
        return StudioRow.number("sky.n" + index + "." + slot, label, min, max, sens, decimals, suffix,
                () -> {
                    SkySettings.Nebula n = SpaceStudio.sky(currentDimension()).nebulas[index];
                    return switch (slot) {
                        case 0 -> n.yaw();
                        case 1 -> n.pitch();
                        case 2 -> n.size();
                        case 3 -> n.strength();
                        default -> 0.0;
                    };
                },
                v -> {
                    ResourceLocation here = currentDimension();
                    SkySettings sky = SpaceStudio.sky(here);
                    SkySettings.Nebula n = sky.nebulas[index];
                    SkySettings.Nebula updated = switch (slot) {
                        case 0 -> n.withYaw((float) v);
                        case 1 -> n.withPitch((float) v);
                        case 2 -> n.withSize((float) v);
                        case 3 -> n.withStrength((float) v);
                        default -> n;
                    };
                    SpaceStudio.editSky(here, sky.withNebula(index, updated));
                });
    }

    /**
     * When the core skybox is off, a notice and an enable action are placed above the usual rows;
     * the sky rows are still listed and editable.
     */
    private void buildSkyRows() {
        ResourceLocation here = currentDimension();
        if (here == null) return;
        SkySettings sky = SpaceStudio.sky(here);

        if (!PlanetManager.usesCoreSkybox(here)) {
            rows.add(StudioRow.header("sky.off", "core skybox is off"));
            rows.add(StudioRow.note("sky.offnote", "dimension", () -> StudioTheme.shortId(here)));
            rows.add(StudioRow.action("sky.enable", "enable core skybox here",
                    () -> SpaceStudio.setDimensionFlag(here, 0, true)));
        }

        rows.add(StudioRow.header("sky.stars", "stars"));
        rows.add(skyNumber("sky.intensity", "brightness", 0.0, 8.0, 0.01, 3, "", 0));
        rows.add(skyNumber("sky.density", "amount", 0.0, 6.0, 0.01, 3, "", 1));

        rows.add(StudioRow.header("sky.space", "deep space"));
        // Colour edits here use the sky captured when the rows were built, at most one frame old,
        // and keep its other tints and band strength.
        rows.add(StudioRow.color("sky.deep", "colour", false,
                () -> sky.deepTint,
                v -> SpaceStudio.editSky(here, sky.withTints(v | 0xFF000000,
                        sky.bandColdTint, sky.bandWarmTint, sky.bandStrength))));

        rows.add(StudioRow.header("sky.band", "galactic band"));
        rows.add(skyNumber("sky.bandstrength", "strength", 0.0, 4.0, 0.01, 3, "", 2));
        rows.add(StudioRow.color("sky.cold", "cold colour", false,
                () -> sky.bandColdTint,
                v -> SpaceStudio.editSky(here, sky.withTints(sky.deepTint, v | 0xFF000000,
                        sky.bandWarmTint, sky.bandStrength))));
        rows.add(StudioRow.color("sky.warm", "warm colour", false,
                () -> sky.bandWarmTint,
                v -> SpaceStudio.editSky(here, sky.withTints(sky.deepTint, sky.bandColdTint,
                        v | 0xFF000000, sky.bandStrength))));

        // Reads nebulas 0 to 2 directly, so it depends on the sky always holding at least three
        // nebulas.
        for (int i = 0; i < 3; i++) {
            int index = i;
            SkySettings.Nebula nebula = sky.nebulas[i];
            // A nebula whose strength is zero or below is marked "off" in its header.
            rows.add(StudioRow.header("sky.nebula" + i, "nebula " + (i + 1)
                    + (nebula.strength() <= 0.0F ? "  off" : "")));
            rows.add(nebulaNumber(index, "yaw", -180.0, 180.0, 0.4, 1, "\u00B0", 0));
            rows.add(nebulaNumber(index, "pitch", -90.0, 90.0, 0.3, 1, "\u00B0", 1));
            rows.add(nebulaNumber(index, "spread", 0.5, 40.0, 0.04, 2, "", 2));
            rows.add(nebulaNumber(index, "strength", 0.0, 4.0, 0.01, 3, "", 3));
            rows.add(StudioRow.color("sky.nc" + i, "colour", false,
                    () -> SpaceStudio.sky(currentDimension()).nebulas[index].color(),
                    v -> {
                        SkySettings live = SpaceStudio.sky(here);
                        SpaceStudio.editSky(here, live.withNebula(index,
                                live.nebulas[index].withColor(v | 0xFF000000)));
                    }));
        }

        rows.add(StudioRow.header("sky.info", "sky"));
        rows.add(StudioRow.note("sky.dim", "dimension", () -> StudioTheme.shortId(here)));
        if (SpaceStudio.isSkyEdited(here)) {
            rows.add(StudioRow.action("sky.revert", "revert changes", () -> SpaceStudio.revertSky(here)));
        }
    }

    /**
     * Slots 0 to 8 are the profile's position, scale, tilts, yaw, spin and mesh seed; slot 9 is
     * the entry's relocate interval. The setter rebuilds the profile and the entry, keeping the
     * hidden and randomize flags and the disc colour. The seed and tick count are rounded to whole
     * numbers.
     */
    private StudioRow blackHoleNumber(String key, String label, double min, double max, double sens, int decimals, String suffix, int slot) {
        return StudioRow.number(key, label, min, max, sens, decimals, suffix,
                () -> {
                    SpaceStudio.BlackHoleEntry entry = SpaceStudio.blackHoleEntry(SpaceStudio.selected());
                    if (entry == null) return 0.0;
                    SpaceStudio.BlackHoleProfile p = entry.profile();
                    return switch (slot) {
                        case 0 -> p.x();
                        case 1 -> p.y();
                        case 2 -> p.z();
                        case 3 -> p.visualScale();
                        case 4 -> p.tiltX();
                        case 5 -> p.tiltZ();
                        case 6 -> p.yaw();
                        case 7 -> p.spin();
                        case 8 -> p.meshSeed();
                        case 9 -> entry.relocateTicks();
                        default -> 0.0;
                    };
                },
                v -> {
                    ResourceLocation target = SpaceStudio.selected();
                    SpaceStudio.BlackHoleEntry entry = SpaceStudio.blackHoleEntry(target);
                    if (entry == null) return;
                    SpaceStudio.BlackHoleProfile p = entry.profile();
                    SpaceStudio.BlackHoleProfile updated = new SpaceStudio.BlackHoleProfile(
                            slot == 0 ? v : p.x(), slot == 1 ? v : p.y(), slot == 2 ? v : p.z(),
                            slot == 3 ? (float) v : p.visualScale(), slot == 4 ? (float) v : p.tiltX(),
                            slot == 5 ? (float) v : p.tiltZ(), slot == 6 ? (float) v : p.yaw(),
                            slot == 7 ? (float) v : p.spin(), slot == 8 ? (int) Math.round(v) : p.meshSeed(),
                            p.diskColor());
                    SpaceStudio.editBlackHole(target, new SpaceStudio.BlackHoleEntry(updated, entry.hidden(), entry.randomize(),
                            slot == 9 ? (int) Math.round(v) : entry.relocateTicks()));
                });
    }

    /**
     * which 0 sets hidden and 1 sets randomize; the other flag and the profile are carried over
     * unchanged. It does nothing when the dimension has no entry.
     */
    private void setBlackHoleFlag(int which, boolean value) {
        ResourceLocation target = SpaceStudio.selected();
        SpaceStudio.BlackHoleEntry entry = SpaceStudio.blackHoleEntry(target);
        if (entry == null) return;
        SpaceStudio.editBlackHole(target, new SpaceStudio.BlackHoleEntry(entry.profile(),
                which == 0 ? value : entry.hidden(),
                which == 1 ? value : entry.randomize(),
                entry.relocateTicks()));
    }

    /**
     * Without an entry only a create action is shown. It pushes an undo step, places the hole
     * along the view at blackHoleSpawnDistance, and keeps its y at 1000 or more.
     */
    private void buildBlackHoleRows() {
        ResourceLocation target = SpaceStudio.selected();
        if (target == null) return;
        SpaceStudio.BlackHoleEntry entry = SpaceStudio.blackHoleEntry(target);
        if (entry == null) {
            rows.add(StudioRow.header("h.none", "no black hole"));
            rows.add(StudioRow.note("h.hint", "dimension", () -> StudioTheme.shortId(target)));
            rows.add(StudioRow.action("h.create", "create black hole here", () -> {
                SpaceStudio.pushUndo();
                StudioSfx.create();
                Vec3 spot = aimPoint(blackHoleSpawnDistance());
                SpaceStudio.createBlackHole(target, spot.f_82479_, Math.max(1000.0, spot.f_82480_), spot.f_82481_);
            }));
            return;
        }
        double inf = Double.POSITIVE_INFINITY, ninf = Double.NEGATIVE_INFINITY;

        rows.add(StudioRow.header("h.place", "placement"));
        rows.add(blackHoleNumber("h.x", "x", ninf, inf, 120.0, 1, "", 0));
        // Height is floored at 0 here, though creation places it at 1000 or higher.
        rows.add(blackHoleNumber("h.y", "y", 0.0, inf, 40.0, 1, "", 1));
        rows.add(blackHoleNumber("h.z", "z", ninf, inf, 120.0, 1, "", 2));

        rows.add(StudioRow.header("h.shape", "disc"));
        rows.add(blackHoleNumber("h.scale", "visual scale", 1000.0, 4000000.0, 90.0, 0, "", 3));
        rows.add(blackHoleNumber("h.tiltx", "tilt x", -180.0, 180.0, 0.4, 2, "\u00B0", 4));
        rows.add(blackHoleNumber("h.tiltz", "tilt z", -180.0, 180.0, 0.4, 2, "\u00B0", 5));
        rows.add(blackHoleNumber("h.yaw", "yaw", -180.0, 180.0, 0.4, 2, "\u00B0", 6));
        rows.add(blackHoleNumber("h.spin", "spin", -4.0, 4.0, 0.005, 3, "", 7));
        rows.add(blackHoleNumber("h.seed", "mesh seed", 0.0, 100000.0, 2.0, 0, "", 8));

        rows.add(StudioRow.header("h.colour", "colour"));
        rows.add(StudioRow.color("h.disk", "accretion disc", false,
                () -> {
                    SpaceStudio.BlackHoleEntry live = SpaceStudio.blackHoleEntry(SpaceStudio.selected());
                    // Shows a fixed warm colour when the entry is missing, so the swatch always
                    // has a value.
                    return live == null ? 0xFFFFB35C : live.profile().diskColor();
                },
                v -> {
                    SpaceStudio.BlackHoleEntry live = SpaceStudio.blackHoleEntry(target);
                    if (live == null) return;
                    SpaceStudio.BlackHoleProfile p = live.profile();
                    SpaceStudio.editBlackHole(target, new SpaceStudio.BlackHoleEntry(
                            new SpaceStudio.BlackHoleProfile(p.x(), p.y(), p.z(), p.visualScale(), p.tiltX(),
                                    p.tiltZ(), p.yaw(), p.spin(), p.meshSeed(), v | 0xFF000000),
                            live.hidden(), live.randomize(), live.relocateTicks()));
                }));

        rows.add(StudioRow.header("h.behaviour", "behaviour"));
        rows.add(StudioRow.toggle("h.hidden", "hidden",
                () -> {
                    SpaceStudio.BlackHoleEntry live = SpaceStudio.blackHoleEntry(target);
                    return live != null && live.hidden();
                },
                () -> {
                    SpaceStudio.BlackHoleEntry live = SpaceStudio.blackHoleEntry(target);
                    setBlackHoleFlag(0, live == null || !live.hidden());
                }));
        rows.add(StudioRow.toggle("h.random", "randomize position",
                () -> {
                    SpaceStudio.BlackHoleEntry live = SpaceStudio.blackHoleEntry(target);
                    return live != null && live.randomize();
                },
                () -> {
                    SpaceStudio.BlackHoleEntry live = SpaceStudio.blackHoleEntry(target);
                    setBlackHoleFlag(1, live == null || !live.randomize());
                }));
        // Relocation interval in ticks, up to 1,728,000, which is 72 days at 24000 ticks a day.
        rows.add(blackHoleNumber("h.relocate", "relocate every", 0.0, 1728000.0, 40.0, 0, "t", 9));

        rows.add(StudioRow.header("h.body", "black hole"));
        rows.add(StudioRow.note("h.dim", "dimension", () -> StudioTheme.shortId(target)));
        if (SpaceStudio.isBlackHoleEdited(target)) {
            rows.add(StudioRow.action("h.revert", "revert changes", () -> SpaceStudio.revertBlackHole(target)));
        }
    }

    /**
     * Days per turn to degrees per tick: 1 day gives 360 / 24000 = 0.015, and 0.5 days gives 0.03.
     * Values within 1e-6 of zero map to 0 instead of dividing. Negative days give a negative
     * speed.
     */
    private static float rotationSpeedFromDays(double days) {
        if (Math.abs(days) < 1.0e-6) return 0.0F;
        return (float) (360.0 / (days * TICKS_PER_DAY));
    }

    /**
     * Inverse of rotationSpeedFromDays: 0.015 gives back 1 day. A speed of exactly 0 shows as 0
     * days.
     */
    private static double daysFromRotationSpeed(float speed) {
        if (speed == 0.0F) return 0.0;
        return 360.0 / (speed * TICKS_PER_DAY);
    }

    /**
     * Same shape as the spin conversion, with 7200 in place of 360: 1 day gives 0.3 per tick and
     * 10 days gives 0.03.
     */
    private static float orbitSpeedFromDays(double days) {
        if (Math.abs(days) < 1.0e-6) return 0.0F;
        return (float) (7200.0 / (days * TICKS_PER_DAY));
    }

    private static double daysFromOrbitSpeed(float speed) {
        if (speed == 0.0F) return 0.0;
        return 7200.0 / (speed * TICKS_PER_DAY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Items are rebuilt before anything else so the index maths below matches the list just
        // drawn. Clicks are tried on the picker, top bar, bottom bar, list, inspector and world,
        // in that order. Every branch returns true, so no click ever reaches the Screen
        // superclass.
        frameBodies = null;
        rebuildItems();
        if (picker.isOpen()) return picker.mouseClicked(mouseX, mouseY);

        if (mouseY < TOP_BAR) {
            for (Kind option : Kind.values()) {
                int i = option.ordinal();
                if (mouseX >= tabX[i] && mouseX < tabX[i] + tabW[i]) {
                    // Switching tabs clears the selection, both expansions and both scroll
                    // positions. Clicking the current tab, or empty bar space, does nothing but is
                    // still handled.
                    if (kind != option) {
                        StudioSfx.tab();
                        kind = option;
                        SpaceStudio.select(null);
                        selectedRing = -1;
                        selectedLayer = -1;
                        listScroll = 0;
                        inspector.resetScroll();
                    }
                    return true;
                }
            }
            return true;
        }

        if (mouseY >= f_96544_ - BOTTOM_BAR) {
            // Button rectangles come from the last renderBottomBar; only x is tested, because the
            // y band is already known to be the bar.
            if (mouseX >= saveX && mouseX < saveX + saveW) {
                saveEdits();
                return true;
            }
            if (mouseX >= undoX && mouseX < undoX + undoW) {
                SpaceStudio.undo();
                StudioSfx.undo();
                return true;
            }
            if (mouseX >= deleteX && mouseX < deleteX + deleteW) {
                if (StudioTheme.now() - deleteArmedAt < 4.0) {
                    // A second press within four seconds confirms the delete.
                    deleteArmedAt = -10.0;
                    deleteSaved();
                    StudioSfx.remove();
                } else {
                    deleteArmedAt = StudioTheme.now();
                    StudioSfx.toggle(false);
                }
                return true;
            }
            // The freeze test rebuilds the button's right edge from the same label and padding
            // used to draw it; any x left of that edge toggles freezing.
            int px = MARGIN + 2;
            if (mouseX < px + f_96547_.m_92895_(SpaceStudio.frozen() ? "paused" : "running") + 16) {
                SpaceStudio.setFrozen(!SpaceStudio.frozen());
                return true;
            }
            return true;
        }

        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listTop && mouseY < listBottom) {
            boolean canAdd = kind == Kind.BODIES || kind == Kind.GALAXIES || kind == Kind.BLACK_HOLES;
            // A click in the header band counts as "+ new" anywhere from the button's left edge to
            // the list's right edge.
            if (canAdd && mouseY < listTop + 16) {
                String add = "+ new";
                int ax = listX + listW - f_96547_.m_92895_(add) - 12;
                if (mouseX >= ax - 4) {
                    createAtCamera();
                    return true;
                }
            }
            int top = listTop + 17;
            if (mouseY >= top) {
                // With top at 100, a click at y 130 and listScroll 14 gives (30 + 14) / 14 = 3.14,
                // so item 3. Clicks past the last item are ignored.
                int index = (int) ((mouseY - top + listScroll) / (double) ITEM_H);
                if (index >= 0 && index < items.size()) {
                    // The sound and glow play only when the clicked entry differs from the current
                    // one. Re-clicking still resets the expansions and the inspector scroll.
                    if (!items.get(index).id().equals(SpaceStudio.selected())) {
                        StudioSfx.select();
                        selectedAt = StudioTheme.now();
                    }
                    SpaceStudio.select(items.get(index).id());
                    selectedRing = -1;
                    selectedLayer = -1;
                    inspector.resetScroll();
                }
            }
            return true;
        }

        if (panelW >= 20 && inspector.mouseClicked(mouseX, mouseY, button)) return true;

        // Clicking the world: in bodies mode, clicking a planet in the sky selects it.
        if (kind == Kind.BODIES) {
            // Only the bodies tab picks from the world, and a miss leaves the selection as it was.
            StudioAim.Target target = StudioAim.atScreen(mouseX, mouseY);
            if (target != null) {
                SpaceStudio.select(target.id);
                selectedRing = -1;
                selectedLayer = -1;
                inspector.resetScroll();
            }
        }
        return true;
    }

    /**
     * Reports whether the inspector is in the middle of a text edit.
     */
    public boolean isTyping() {
        return inspector.editing();
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 1) {
            // Right-drag turns the player to look around.
            if (f_96541_ != null && f_96541_.f_91074_ != null) {
                // Passes twice the drag deltas to the player's m_19884_.
                f_96541_.f_91074_.m_19884_(dragX * 2.0, dragY * 2.0);
            }
            return true;
        }
        // Hold shift for fine steps on number rows, ctrl for big ones.
        inspector.mouseDragged(mouseX, dragSpeed());
        return true;
    }

    private double dragSpeed() {
        // When both modifiers are held the fine step wins, because its check comes first.
        if (m_96638_()) return 0.1;
        if (m_96637_()) return 8.0;
        return 1.0;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Ends any number drag in the inspector; the result is always true.
        inspector.mouseReleased();
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The list scrolls 22 px per wheel unit, opposite to delta; renderList clamps the result
        // next frame.
        if (picker.isOpen()) return picker.mouseScrolled(delta);
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listTop && mouseY < listBottom) {
            listScroll -= (int) (delta * 22.0);
            return true;
        }
        if (panelW >= 20 && mouseX >= panelX && mouseX < panelX + panelW) {
            inspector.scroll(delta);
            return true;
        }
        // Over the world, the wheel changes the free camera's speed.
        if (StudioCamera.active()) {
            // Over the world the wheel moves the free camera speed one step per event, up or down
            // by the sign of delta.
            StudioCamera.cycleSpeed((int) Math.signum(delta));
        }
        return true;
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        // The inspector takes typed characters first, so text entry does not also trigger the
        // letter shortcuts.
        if (inspector.charTyped(character)) return true;
        return super.m_5534_(character, modifiers);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        frameBodies = null;
        // Keys go to the open picker, then the inspector, then the studio panel key, then the
        // shortcuts below. The panel key is compared only when it is bound to a keysym.
        if (picker.isOpen()) return picker.keyPressed(key);
        if (inspector.keyPressed(key)) return true;

        InputConstants.Key bound = StudioKeybind.STUDIO_PANELS.getKey();
        if (bound != null && bound.m_84868_() == InputConstants.Type.KEYSYM && bound.m_84873_() == key) {
            m_7379_();
            return true;
        }

        switch (key) {
            case GLFW.GLFW_KEY_SPACE -> {
                SpaceStudio.setFrozen(!SpaceStudio.frozen());
                return true;
            }
            case GLFW.GLFW_KEY_PERIOD -> {
                // Period and comma step through SPEEDS, stopping at the ends rather than wrapping,
                // and pass the new rate to SpaceStudio.
                speedIndex = Math.min(SPEEDS.length - 1, speedIndex + 1);
                SpaceStudio.setSpeed(SPEEDS[speedIndex]);
                return true;
            }
            case GLFW.GLFW_KEY_COMMA -> {
                speedIndex = Math.max(0, speedIndex - 1);
                SpaceStudio.setSpeed(SPEEDS[speedIndex]);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                // Time steps by 20 ticks per press at normal or slower rates: at 0.25x, max(20, 5)
                // = 20. Faster rates step further, 12,000 ticks at 600x.
                SpaceStudio.nudgeTime(Math.max(20.0, SPEEDS[speedIndex] * 20.0));
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                SpaceStudio.nudgeTime(-Math.max(20.0, SPEEDS[speedIndex] * 20.0));
                return true;
            }
            case GLFW.GLFW_KEY_F -> {
                StudioCamera.toggle();
                return true;
            }
            case GLFW.GLFW_KEY_Z -> {
                // Ctrl+Z undoes like the button but plays no sound. A plain Z falls through to the
                // superclass.
                if (m_96637_()) {
                    SpaceStudio.undo();
                    return true;
                }
                break;
            }
            case GLFW.GLFW_KEY_S -> {
                if (m_96637_()) {
                    saveEdits();
                    return true;
                }
                break;
            }
            default -> {
                break;
            }
        }
        return super.m_7933_(key, scan, modifiers);
    }

    /**
     * Sum of every kind of pending change. Created bodies and galaxies count one each, regardless
     * of their edits.
     */
    private int pendingCount() {
        return SpaceStudio.editCount() + SpaceStudio.galaxyEditCount()
                + SpaceStudio.created().size() + SpaceStudio.dimensionEditCount()
                + SpaceStudio.skyEditCount() + SpaceStudio.createdGalaxies().size() + SpaceStudio.blackHoleEditCount();
    }

    /**
     * Id of the "body" option in the ring destination picker; choosing it stores a null
     * destination.
     */
    private static final ResourceLocation RING_FOLLOWS_BODY =
            new ResourceLocation("corewithstuff", "follow_body");

    // Sentinel used by the galaxy "visible in" picker to mean "draw in the universe dimension".
    private static final ResourceLocation FOLLOW_UNIVERSE =
            new ResourceLocation("corewithstuff", "follow_universe");

    /**
     * Trims the text, returns null for null or blank input, and returns null for any exception
     * thrown while building the id.
     */
    private static ResourceLocation parseId(String value) {
        if (value == null || value.isBlank()) return null;
        try {
            return new ResourceLocation(value.trim());
        } catch (Exception invalid) {
            return null;
        }
    }

    /**
     * Radius 200 gives 200 / tan 15° ≈ 746 blocks and radius 7000 gives about 26,124; small radii
     * are floored at 8.
     */
    private static double spawnDistance(double radius) {
        // Far enough back that an object of this radius fits within a 30 degree view.
        return Math.max(8.0, radius / Math.tan(Math.toRadians(15.0)));
    }

    // Largest of the two framings: the event horizon in view, and clear of the influence radius.
    private static double blackHoleSpawnDistance() {
        float scale = BlackHoleConstants.DEFAULT_VISUAL_SCALE;
        double framed = spawnDistance(BlackHoleConstants.eventHorizonRadius(scale));
        // Keeps the camera 30% beyond the influence radius at the default scale when that is
        // farther than the framing distance.
        double safe = BlackHoleConstants.influenceRadius(scale) * 1.3;
        return Math.max(framed, safe);
    }

    /**
     * Returns the origin when there is no player. Otherwise it offsets the eye, or the free camera
     * while that is active, by the player's m_20154_ vector scaled to distance.
     */
    private Vec3 aimPoint(double distance) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return Vec3.f_82478_;

        // From the free camera while it is deployed, so the object lands where it is looking.
        Vec3 eye = StudioCamera.active() ? StudioCamera.exactPosition() : minecraft.f_91074_.m_146892_();
        return eye.m_82549_(minecraft.f_91074_.m_20154_().m_82490_(distance));
    }

    /**
     * Needs both a level and a player. The undo step is pushed before the switch, so it is
     * recorded even when a black hole already exists and nothing is created. A new black hole goes
     * to the selected dimension, or the current one when none is selected, and that dimension is
     * then selected.
     */
    private void createAtCamera() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) return;
        // One undo step for whichever object gets created.
        SpaceStudio.pushUndo();
        switch (kind) {
            case BODIES -> createBodyAtCamera();
            case GALAXIES -> {
                StudioSfx.create();
                // Galaxies are placed about 26,124 blocks along the view. They render in the
                // current dimension and join its universe, or the default universe when none
                // matches.
                Vec3 spot = aimPoint(spawnDistance(7000.0));
                ResourceLocation here = minecraft.f_91073_.m_46472_().m_135782_();
                ResourceLocation universe = universeOf(here);
                GalaxyDefinition created = SpaceStudio.createGalaxy(
                        universe == null ? CosmicManager.DEFAULT_UNIVERSE : universe, here, spot);
                if (created != null) {
                    SpaceStudio.select(created.id);
                    inspector.resetScroll();
                }
            }
            case BLACK_HOLES -> {
                // One black hole per dimension.
                ResourceLocation target = SpaceStudio.selected() != null
                        ? SpaceStudio.selected() : minecraft.f_91073_.m_46472_().m_135782_();
                if (SpaceStudio.hasBlackHole(target)) return;
                StudioSfx.create();
                Vec3 spot = aimPoint(blackHoleSpawnDistance());
                SpaceStudio.createBlackHole(target, spot.f_82479_, Math.max(1000.0, spot.f_82480_), spot.f_82481_);
                SpaceStudio.select(target);
                inspector.resetScroll();
            }
            default -> {
            }
        }
    }

    /**
     * Places the body about 746 blocks along the view. Sky bodies are made visible in the current
     * dimension first so the new body shows up. On success the new body is selected and the
     * expansions and inspector scroll are reset.
     */
    private void createBodyAtCamera() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) return;

        Vec3 eye = StudioCamera.active() ? StudioCamera.exactPosition() : minecraft.f_91074_.m_146892_();
        Vec3 spot = eye.m_82549_(minecraft.f_91074_.m_20154_().m_82490_(spawnDistance(200.0)));
        StudioSfx.create();
        SpaceStudio.makeSkyVisible(minecraft.f_91073_.m_46472_().m_135782_());
        WorldPlanet created = SpaceStudio.createBody(minecraft.f_91073_.m_46472_().m_135782_(), spot, CREATED_BODY_SIZE);
        if (created != null) {
            SpaceStudio.select(created.destination);
            selectedRing = -1;
            selectedLayer = -1;
            inspector.resetScroll();
        }
    }

    // Which kind of saved override the delete packet targets.
    private C2SDeleteStudioOverridePacket.Target deleteTarget() {
        return switch (kind) {
            // In the bodies tab the packet target depends on whether the selection is
            // studio-created or an override of a synced body.
            case BODIES -> SpaceStudio.isCreated(SpaceStudio.selected())
                    ? C2SDeleteStudioOverridePacket.Target.CREATED
                    : C2SDeleteStudioOverridePacket.Target.BODY;
            case GALAXIES -> C2SDeleteStudioOverridePacket.Target.GALAXY;
            case DIMENSIONS -> C2SDeleteStudioOverridePacket.Target.DIMENSION;
            case SKY -> C2SDeleteStudioOverridePacket.Target.SKY;
            case BLACK_HOLES -> C2SDeleteStudioOverridePacket.Target.BLACK_HOLE;
        };
    }

    private ResourceLocation deleteId() {
        // Sky is deleted for the dimension the player is in, not by list item.
        return kind == Kind.SKY ? currentDimension() : SpaceStudio.selected();
    }

    /**
     * Does nothing without an id. It cancels any text edit, pushes an undo step, sends the delete
     * packet, then has SpaceStudio forget the local entry under the same id.
     */
    private void deleteSaved() {
        ResourceLocation id = deleteId();
        if (id == null) return;
        // Drop any open text edit first.
        inspector.cancelEditing();
        SpaceStudio.pushUndo();
        PacketHandler.INSTANCE.sendToServer(new C2SDeleteStudioOverridePacket(deleteTarget(), id));
        // Sky entries are forgotten by the current dimension, matching deleteId.
        // The boolean tells forget that this is a sky delete.
        SpaceStudio.forget(kind == Kind.SKY ? currentDimension() : id, kind == Kind.SKY);
    }

    /**
     * Returns without sending when nothing is pending or the last save was under 0.6 s ago.
     * Otherwise every override collection is split into packets, each packet is sent, and savedAt
     * is updated, which also starts the green flash on SAVE.
     */
    private void saveEdits() {
        // Drop any unfinished text edit before saving.
        inspector.cancelEditing();
        if (pendingCount() == 0) return;
        if (StudioTheme.now() - savedAt < SAVE_COOLDOWN_SECONDS) return; // Debounce rapid Ctrl+S

        for (C2SSaveSpaceStudioPacket chunk : C2SSaveSpaceStudioPacket.split(SpaceStudio.bodyOverrides(),
                SpaceStudio.galaxyOverrides(), SpaceStudio.createdBodies(), SpaceStudio.blackHoleOverrides(),
                SpaceStudio.dimensionOverrides(), SpaceStudio.skyOverrides(), SpaceStudio.createdGalaxyList())) {
            PacketHandler.INSTANCE.sendToServer(chunk);
        }
        savedAt = StudioTheme.now();
        StudioSfx.save();
    }

    @Override
    public void m_7379_() {
        // Cancels any text edit before the close sound, then passes null to m_91152_ when f_96541_
        // is set.
        inspector.cancelEditing();
        StudioSfx.close();
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

}
