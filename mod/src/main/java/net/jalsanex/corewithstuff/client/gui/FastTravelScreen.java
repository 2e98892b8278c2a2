/*
 * Builds and draws a three-pane navigation screen for choosing a travel destination and then
 * unlocking or jumping to it. Galaxy, system and planet groupings are read once from
 * ClientTravelData into an ordered tree, and the left panel lists that tree as rows. While
 * drawing, each row records its vertical band in a click list, and the click handler reads that
 * list to change the galaxy/system/planet selection. The selection drives the centre orbital map,
 * the right-hand details and the single action button. That button either starts a hyperspace
 * transit that sends a travel request or sends an unlock request for the current target.
 */
package net.jalsanex.corewithstuff.client.gui;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.jalsanex.corewithstuff.client.ClientTravelData;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.WorldPlanet;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.RequestFastTravelPacket;
import net.jalsanex.corewithstuff.network.RequestUnlockPlanetPacket;

import org.joml.Matrix4f;

/**
 * activeHierarchy maps galaxy name to system name to planet ids in insertion order, and that order
 * is what "first galaxy" and "first system" mean throughout. The selection fields, expandedPlanets
 * and scroll offsets are the only mutable state. clickRegistry is rebuilt on every frame by the
 * left panel, so clicks always match the rows last drawn.
 */
public class FastTravelScreen extends Screen {

    // ═════════════════════════════════════════════════════════════════════════
    //  DATA
    // ═════════════════════════════════════════════════════════════════════════

    private final Map<String, Map<String, List<ResourceLocation>>> activeHierarchy = new LinkedHashMap<>();

    /**
     * At most one of each level is selected; selectedSystem is expected to belong to
     * selectedGalaxy, and selectedPlanet to that system, because every lookup goes through
     * activeHierarchy with that galaxy first.
     */
    private String selectedGalaxy = null;
    private String selectedSystem = null;
    private ResourceLocation selectedPlanet = null;

    /**
     * Holds planets whose child list is open in the left panel; entries are kept when the
     * selection moves elsewhere, so a planet reopens expanded when its system is chosen again.
     */
    private final Set<ResourceLocation> expandedPlanets = new HashSet<>();

    /**
     * y0 and y1 are inclusive screen bands; rows are 15 px apart and each band spans y0-3 to
     * y0+11, so bands of adjacent rows do not overlap. payload is a String for GALAXY and SYSTEM
     * and a ResourceLocation for PLANET_SELECT, and the click handler casts it on that basis.
     */
    private record ClickEntry(int y0, int y1, ClickType type, Object payload) {}
    private enum ClickType { GALAXY, SYSTEM, PLANET_SELECT }
    private final List<ClickEntry> clickRegistry = new ArrayList<>();

    // ── Layout (Dinamik) ─────────────────────────────────────────────────────
    private int leftW() { return Math.max(80, (int)(this.f_96543_ * 0.22f)); }
    /**
     * Side panels take 22% and 25% of f_96543_, each with a floor of 80 px, and the map gets what
     * lies between. For 1000 this gives leftW 220, rightW 250, rightX 750, centerW 530; for 300
     * both floors apply and the centre is 140.
     */
    private int rightW() { return Math.max(80, (int)(this.f_96543_ * 0.25f)); }
    private int rightX() { return this.f_96543_ - rightW(); }
    private int centerW() { return rightX() - leftW(); }

    // ── Camera ────────────────────────────────────────────────────────────────
    private float curCamX, curCamY, curZoom = 1f;
    /**
     * cur* values are what is drawn and tgt* values are set by the orbital map each frame. The
     * render pass moves each cur value 10% of the remaining gap per frame. Going from 0 to 100
     * gives 10, then 19, then 27.1.
     */
    private float tgtCamX, tgtCamY, tgtZoom = 1f;

    /**
     * Scroll offsets in pixels, subtracted from each panel's starting row; the scroll handler
     * keeps them at zero or above.
     */
    private float leftScrollY  = 0;
    private float rightScrollY = 0;

    private Button actionButton;

    /**
     * Degrees of the fixed tilt applied to the orbital map before the camera offset.
     */
    private static final float TILT = 32f;

    // ═════════════════════════════════════════════════════════════════════════
    //  CONSTRUCTOR
    // ═════════════════════════════════════════════════════════════════════════

    public FastTravelScreen() {
        super(Component.m_237113_("Galactic Navigation"));
        // The hierarchy must exist before autoSelectFirst, which reads its first keys; the screen
        // therefore reflects ClientTravelData as it stood when it was constructed.
        buildHierarchy();
        autoSelectFirst();
    }

    // ── Hierarchy Builder ─────────────────────────────────────────────────────

    private void buildHierarchy() {
        // A planet is added only when it has TRAVEL_DATA, and galaxy or system maps are created
        // only on the first such add. A galaxy or system with no eligible planet therefore never
        // appears. Galaxy and system names that are null, blank or "unknown" in any case are
        // skipped. So are systems missing from SYSTEMS. A planet listed twice in a system is added
        // twice.
        activeHierarchy.clear();
        for (Map.Entry<String, List<String>> galEntry : ClientTravelData.GALAXIES.entrySet()) {
            String gal = galEntry.getKey();
            if (blank(gal)) continue;
            for (String sys : galEntry.getValue()) {
                if (blank(sys)) continue;
                List<ResourceLocation> planets = ClientTravelData.SYSTEMS.get(sys);
                if (planets == null) continue;
                for (ResourceLocation p : planets) {
                    if (ClientTravelData.TRAVEL_DATA.containsKey(p)) {
                        activeHierarchy
                            .computeIfAbsent(gal, k -> new LinkedHashMap<>())
                            .computeIfAbsent(sys, k -> new ArrayList<>())
                            .add(p);
                    }
                }
            }
        }
    }

    /**
     * Treats null, whitespace-only and any casing of "unknown" as absent names.
     */
    private static boolean blank(String s) { return s == null || s.isBlank() || s.equalsIgnoreCase("unknown"); }

    /**
     * Selects the first galaxy and its first system but leaves selectedPlanet null, so the right
     * panel opens on system details and the action targets the system.
     */
    private void autoSelectFirst() {
        if (activeHierarchy.isEmpty()) return;
        selectedGalaxy = activeHierarchy.keySet().iterator().next();
        Map<String, List<ResourceLocation>> syms = activeHierarchy.get(selectedGalaxy);
        if (syms != null && !syms.isEmpty()) selectedSystem = syms.keySet().iterator().next();
    }

    /**
     * Returns a parent-to-children map built only from links whose parent is in the same system. A
     * body orbiting something outside the system is left out of the map and so later counts as a
     * root. Child order follows the order of sysPlanets.
     */
    private Map<ResourceLocation, List<ResourceLocation>> buildOrbitTree(List<ResourceLocation> sysPlanets) {
        Set<ResourceLocation> inSys = new HashSet<>(sysPlanets);
        Map<ResourceLocation, List<ResourceLocation>> children = new LinkedHashMap<>();
        for (ResourceLocation p : sysPlanets) {
            WorldPlanet wp = findWorldPlanet(p);
            if (wp != null && wp.orbitingPlanet != null && inSys.contains(wp.orbitingPlanet)) {
                children.computeIfAbsent(wp.orbitingPlanet, k -> new ArrayList<>()).add(p);
            }
        }
        return children;
    }

    /**
     * A root is any system planet that no entry of the tree lists as a child. If every body is
     * someone's child, as with two bodies orbiting each other, the result is empty and nothing
     * under the system is listed.
     */
    private List<ResourceLocation> getRoots(List<ResourceLocation> sysPlanets, Map<ResourceLocation, List<ResourceLocation>> tree) {
        Set<ResourceLocation> hasParent = new HashSet<>();
        tree.values().forEach(hasParent::addAll);
        return sysPlanets.stream().filter(p -> !hasParent.contains(p)).collect(Collectors.toList());
    }

    /**
     * Linear scan over every list in CLIENT_WORLD_PLANETS that returns the first WorldPlanet whose
     * destination matches, or null if none does.
     */
    private WorldPlanet findWorldPlanet(ResourceLocation dest) {
        for (List<WorldPlanet> list : PlanetManager.CLIENT_WORLD_PLANETS.values()) {
            for (WorldPlanet wp : list) if (wp.destination.equals(dest)) return wp;
        }
        return null;
    }

    /**
     * Returns the CLIENT_WORLD_PLANETS key of the first list that holds any planet of the named
     * system in the selected galaxy. Which key wins depends on that map's iteration order. The
     * result is used as the travel target when no planet is selected.
     */
    private ResourceLocation getSystemDimension(String sysName) {
        if (selectedGalaxy == null || sysName == null) return null;
        List<ResourceLocation> sysPlanets = activeHierarchy
            .getOrDefault(selectedGalaxy, Collections.emptyMap())
            .getOrDefault(sysName, Collections.emptyList());
        if (sysPlanets.isEmpty()) return null;
        for (var entry : PlanetManager.CLIENT_WORLD_PLANETS.entrySet()) {
            for (WorldPlanet wp : entry.getValue()) {
                if (sysPlanets.contains(wp.destination)) return entry.getKey();
            }
        }
        return null;
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  INIT
    // ═════════════════════════════════════════════════════════════════════════

    @Override
    protected void m_7856_() {
        // The button sits 10 px inside the right panel and 34 px above the bottom edge f_96544_,
        // spans rightW-20 px and is 18 px tall.
        super.m_7856_();
        // Aksiyon Butonu — sağ panelin altında
        int bW = rightW() - 20;
        actionButton = Button.m_253074_(
            Component.m_237113_("INITIATE JUMP"),
            btn -> onActionButton()
        ).m_252987_(rightX() + 10, f_96544_ - 34, bW, 18).m_253136_();
        m_142416_(actionButton);
        // Must run after actionButton is assigned, since updateButtonState writes to it directly.
        updateButtonState();
    }

    /**
     * The target is the selected planet, or else the system's key from getSystemDimension. With
     * neither, or with no TRAVEL_DATA entry, the click does nothing. A target counts as unlocked
     * when its data says unlockedByDefault or UNLOCKED_PLANETS holds it.
     */
    private void onActionButton() {
        ResourceLocation target = selectedPlanet;
        if (target == null && selectedSystem != null) {
            target = getSystemDimension(selectedSystem);
        }
        if (target == null) return;
        PlanetManager.TravelData data = ClientTravelData.TRAVEL_DATA.get(target);
        if (data == null) return;

        boolean unlocked = data.unlockedByDefault || ClientTravelData.UNLOCKED_PLANETS.contains(target);
        if (unlocked) {
            // The jump runs through the hyperspace transit, which closes this screen and sends the
            // request at its commit tick.
            ResourceLocation destination = target;
            // destination is a separate final copy because target is reassigned above and a lambda
            // can only capture effectively final locals. The transit label is the upper-cased path
            // of the id.
            HyperspaceTravelController.start(Component.m_237113_(destination.m_135815_().toUpperCase()),
                    () -> PacketHandler.INSTANCE.sendToServer(new RequestFastTravelPacket(destination)));
        } else {
            // Only the request is sent here; the button label changes once an unlock reaches
            // UNLOCKED_PLANETS and the next tick re-runs updateButtonState.
            PacketHandler.INSTANCE.sendToServer(new RequestUnlockPlanetPacket(target));
        }
    }

    /**
     * Uses the same target rules as onActionButton, so the label shown always names the action a
     * click would take. A target without TRAVEL_DATA counts as locked here and shows the decrypt
     * label, although clicking it does nothing.
     */
    private void updateButtonState() {
        ResourceLocation target = selectedPlanet;
        if (target == null && selectedSystem != null) target = getSystemDimension(selectedSystem);

        // f_93624_ is cleared when there is no target and set otherwise.
        if (target == null) { actionButton.f_93624_ = false; return; }
        actionButton.f_93624_ = true;
        PlanetManager.TravelData data = ClientTravelData.TRAVEL_DATA.get(target);
        boolean unlocked = data != null && (data.unlockedByDefault || ClientTravelData.UNLOCKED_PLANETS.contains(target));
        actionButton.m_93666_(Component.m_237113_(unlocked ? "INITIATE JUMP" : "DECRYPT COORDINATES"));
    }

    /**
     * Follows an unlock that arrives while the screen is open.
     */
    @Override
    public void m_86600_() { updateButtonState(); }

    // ═════════════════════════════════════════════════════════════════════════
    //  RENDER
    // ═════════════════════════════════════════════════════════════════════════

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        curCamX += (tgtCamX - curCamX) * 0.10f;
        curCamY += (tgtCamY - curCamY) * 0.10f;
        curZoom += (tgtZoom - curZoom) * 0.10f;
        // Clearing before the panels draw keeps stale rows from earlier frames or scroll positions
        // out of hit testing.
        clickRegistry.clear();

        m_280273_(g); // Dinamik Dark Scifi Background
        // The map is drawn before the panels so that the panels' opaque backgrounds cover any part
        // of it that spills sideways.
        if (selectedSystem != null) draw3DOrbitalMap(g);

        renderLeftPanel(g, mx, my);
        renderRightPanel(g);
        // Runs last so the registered action button draws above both panels.
        super.m_88315_(g, mx, my, pt);
    }

    // ── BACKGROUND ───────────────────────────────────────────────────────────

    @Override
    public void m_280273_(GuiGraphics g) {
        // Derin Uzay Rengi
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF050508);
        // Scanlines are 1 px tall every 4 px. Alpha is 0.03 plus or minus 0.008, which gives a
        // 255-scale value of 5 to 9. Each row's phase is shifted 12 ms per pixel so the shimmer
        // travels down the screen.
        long t = System.currentTimeMillis();
        // Hologram Tarama Cizgileri (Scanlines)
        for (int i = 0; i < f_96544_; i += 4) {
            float a = 0.03f + 0.008f * Mth.m_14031_((t + i * 12) / 200.0f);
            g.m_280509_(0, i, f_96543_, i + 1, (int)(a * 255) << 24 | 0x444466);
        }
    }

    // ── LEFT PANEL ───────────────────────────────────────────────────────────

    private void renderLeftPanel(GuiGraphics g, int mx, int my) {
        int lW = leftW();
        g.m_280509_(0, 0, lW, f_96544_, 0xFF09090D);

        g.m_280488_(f_96547_, "NAV_COM", 10, 10, 0x00CCCC);
        g.m_280509_(10, 21, lW - 10, 22, 0x3300CCCC);

        // A one-element array serves as a cursor that the recursive renderPlanetNode can advance;
        // every row adds 15 px, and the first row starts at 28 minus the scroll offset.
        int[] yRef = {28 - (int)leftScrollY};
        for (var galEntry : activeHierarchy.entrySet()) {
            String gal = galEntry.getKey();
            boolean galSel = gal.equals(selectedGalaxy);
            int y0 = yRef[0];
            // Text is drawn only for rows that start between -14 and the bottom edge. A row is
            // registered as clickable whenever it starts at -14 or lower on the screen, including
            // rows below the bottom edge.
            if (y0 >= -14 && y0 < f_96544_) {
                g.m_280488_(f_96547_, (galSel ? "▼ " : "▶ ") + gal.toUpperCase(),
                    8, y0, galSel ? 0xEEEEEE : 0x888888);
            }
            yRef[0] += 15;
            if (y0 >= -14) clickRegistry.add(new ClickEntry(y0 - 3, y0 + 11, ClickType.GALAXY, gal));
            // Only the selected galaxy lists its systems, and only the selected system lists its
            // planets, so at most one branch of the tree is open at a time.
            if (!galSel) continue;

            for (var sysEntry : galEntry.getValue().entrySet()) {
                String sys = sysEntry.getKey();
                boolean sysSel = sys.equals(selectedSystem);
                int sy0 = yRef[0];
                if (sy0 >= -14 && sy0 < f_96544_) {
                    g.m_280488_(f_96547_, "  " + (sysSel ? "▼ " : "▶ ") + sys.toUpperCase(),
                        8, sy0, sysSel ? 0xAAAAAA : 0x555555);
                }
                yRef[0] += 15;
                if (sy0 >= -14) clickRegistry.add(new ClickEntry(sy0 - 3, sy0 + 11, ClickType.SYSTEM, sys));
                if (!sysSel) continue;

                List<ResourceLocation> planets = sysEntry.getValue();
                Map<ResourceLocation, List<ResourceLocation>> tree = buildOrbitTree(planets);
                // The tree and roots are rebuilt on each frame from the current system's list
                // rather than cached.
                for (ResourceLocation root : getRoots(planets, tree)) {
                    renderPlanetNode(g, root, tree, 20, yRef);
                }
            }
        }
    }

    /**
     * Draws one row and then recurses into the children only if the planet is in expandedPlanets.
     * Indent starts at 20 for roots and grows 10 px per level. A planet without children gets two
     * spaces instead of an arrow, which keeps labels aligned with arrowed rows.
     */
    private void renderPlanetNode(GuiGraphics g, ResourceLocation planet, Map<ResourceLocation, List<ResourceLocation>> tree, int indent, int[] yRef) {
        List<ResourceLocation> children = tree.getOrDefault(planet, Collections.emptyList());
        boolean hasChildren = !children.isEmpty();
        boolean expanded = expandedPlanets.contains(planet);
        boolean selected = planet.equals(selectedPlanet);

        // Arrow shows expansion state only for planets that have children; the selected planet is
        // bracketed and coloured cyan regardless of depth.
        String prefix = hasChildren ? (expanded ? "▼ " : "▶ ") : "  ";
        String label  = selected ? "[ " + planet.m_135815_().toUpperCase() + " ]" : planet.m_135815_().toUpperCase();
        int color = selected ? 0x00FFCC : (hasChildren ? 0x888888 : 0x555555);

        int y0 = yRef[0];
        if (y0 >= -14 && y0 < f_96544_) g.m_280488_(f_96547_, prefix + label, indent, y0, color);

        yRef[0] += 15;
        if (y0 >= -14) clickRegistry.add(new ClickEntry(y0 - 3, y0 + 11, ClickType.PLANET_SELECT, planet));

        if (expanded) for (ResourceLocation child : children) renderPlanetNode(g, child, tree, indent + 10, yRef);
    }

    // ── RIGHT PANEL ──────────────────────────────────────────────────────────

    private void renderRightPanel(GuiGraphics g) {
        // Details are chosen by the deepest selection: planet, then system, then galaxy, then a
        // centred prompt.
        int rX = rightX();
        int rW = rightW();
        g.m_280509_(rX, 0, f_96543_, f_96544_, 0xFF09090D); // panel bg
        g.m_280509_(rX, 0, rX + 1, f_96544_, 0x2200CCCC);   // divider

        // Content starts 12 px down, shifted up by rightScrollY; mW leaves a 10 px left margin and
        // 12 px on the right.
        int ry = 12 - (int)rightScrollY;
        int lx = rX + 10;
        int mW = rW - 22; // Marjın çıkartılmış içerik genişliği

        // rX is passed through because cost rows are placed from the panel edge rather than from
        // the text column lx.
        if (selectedPlanet != null) {
            renderPlanetInfo(g, lx, ry, mW, rX);
        } else if (selectedSystem != null) {
            renderSystemInfo(g, lx, ry, mW, rX);
        } else if (selectedGalaxy != null) {
            renderGalaxyInfo(g, lx, ry, mW);
        } else {
            g.m_280137_(f_96547_, "SELECT A DESTINATION", rX + rW / 2, f_96544_ / 2, 0x333344);
        }
    }

    private void renderGalaxyInfo(GuiGraphics g, int rx, int ry, int mW) {
        g.m_280488_(f_96547_, "GALAXY // " + selectedGalaxy.toUpperCase(), rx, ry, 0x00CCCC); ry += 18;
        g.m_280509_(rx, ry, rx + mW, ry + 1, 0x44ffffff); ry += 8;

        Map<String, List<ResourceLocation>> systems = activeHierarchy.getOrDefault(selectedGalaxy, Collections.emptyMap());
        int sysCount    = systems.size();
        // Body count sums the sizes of the system lists, so a planet listed twice in one system
        // counts twice.
        int planetCount = systems.values().stream().mapToInt(List::size).sum();

        ry = infoLine(g, rx, ry, "Systems", String.valueOf(sysCount),    0x888888);
        ry = infoLine(g, rx, ry, "Bodies",  String.valueOf(planetCount), 0x888888);
        ry += 8; g.m_280509_(rx, ry, rx + mW, ry + 1, 0x22ffffff); ry += 8;
        g.m_280488_(f_96547_, "REGISTERED SYSTEMS:", rx, ry, 0x666666); ry += 13;

        for (var e : systems.entrySet()) {
            String line = "> " + e.getKey().toUpperCase() + "  (" + e.getValue().size() + " bodies)";
            g.m_280488_(f_96547_, line, rx + 4, ry, 0x444455); ry += 11;
        }
    }

    private void renderSystemInfo(GuiGraphics g, int rx, int ry, int mW, int rX) {
        g.m_280488_(f_96547_, "SYSTEM // " + selectedSystem.toUpperCase(), rx, ry, 0x00CCCC); ry += 18;
        g.m_280509_(rx, ry, rx + mW, ry + 1, 0x44ffffff); ry += 8;

        List<ResourceLocation> planets = activeHierarchy
            .getOrDefault(selectedGalaxy, Collections.emptyMap())
            .getOrDefault(selectedSystem, Collections.emptyList());
        ry = infoLine(g, rx, ry, "Bodies", String.valueOf(planets.size()), 0x888888);
        ry += 8;

        // Status and cost here come from the system's key found by getSystemDimension, not from
        // any single listed planet. If no key is found, the status block and its divider are
        // skipped.
        ResourceLocation sysDim = getSystemDimension(selectedSystem);
        if (sysDim != null) {
            g.m_280509_(rx, ry, rx + mW, ry + 1, 0x44ffffff); ry += 8;
            var data = ClientTravelData.TRAVEL_DATA.get(sysDim);
            // Same unlock rule as the action button; with no TRAVEL_DATA it reads ENCRYPTED and no
            // cost is drawn.
            boolean unlocked = data != null && (data.unlockedByDefault || ClientTravelData.UNLOCKED_PLANETS.contains(sysDim));
            g.m_280488_(f_96547_, "SYSTEM STATUS: " + (unlocked ? "CLEARED" : "ENCRYPTED"), rx, ry, unlocked ? 0x00FF88 : 0xFF4444); ry += 14;

            if (data != null) {
                if (!unlocked) { g.m_280488_(f_96547_, "DECRYPTION FEE:", rx, ry, 0xFF6666); ry += 13; ry = renderCost(g, data.unlockingFee, rX, ry); }
                else           { g.m_280488_(f_96547_, "JUMP COST:",      rx, ry, 0xFFAA00); ry += 13; ry = renderCost(g, data.travelCost,  rX, ry); }
            }
            ry += 6;
        }

        g.m_280509_(rx, ry, rx + mW, ry + 1, 0x22ffffff); ry += 8;
        g.m_280488_(f_96547_, "REGISTERED BODIES:", rx, ry, 0x666666); ry += 13;

        // Lists the whole orbit tree of the system, fully expanded, whatever the left panel's
        // expandedPlanets holds.
        Map<ResourceLocation, List<ResourceLocation>> tree = buildOrbitTree(planets);
        for (ResourceLocation root : getRoots(planets, tree)) ry = renderSysBodyList(g, root, tree, 0, rx, ry);
    }

    /**
     * Indents two spaces per depth and puts an arrow on bodies that have children. It returns the
     * y after the last nested row so that the caller can chain sibling subtrees.
     */
    private int renderSysBodyList(GuiGraphics g, ResourceLocation p, Map<ResourceLocation, List<ResourceLocation>> tree, int depth, int rx, int ry) {
        String indent = "  ".repeat(depth);
        String arrow  = tree.containsKey(p) ? "▶ " : "  ";
        g.m_280488_(f_96547_, indent + arrow + p.m_135815_().toUpperCase(), rx + 4, ry, 0x444455); ry += 11;
        for (ResourceLocation child : tree.getOrDefault(p, Collections.emptyList())) ry = renderSysBodyList(g, child, tree, depth + 1, rx, ry);
        return ry;
    }

    private void renderPlanetInfo(GuiGraphics g, int rx, int ry, int mW, int rX) {
        g.m_280488_(f_96547_, "TARGET // " + selectedPlanet.m_135815_().toUpperCase(), rx, ry, 0x00CCCC); ry += 18;

        // A missing or blank description skips both the wrapped text and its 4 px gap.
        String desc = PlanetManager.CLIENT_DESCRIPTIONS.getOrDefault(selectedPlanet, "");
        if (!desc.isBlank()) {
            for (String line : wrap(desc, mW)) { g.m_280488_(f_96547_, line, rx, ry, 0x777788); ry += 10; }
            ry += 4;
        }

        g.m_280509_(rx, ry, rx + mW, ry + 1, 0x44ffffff); ry += 8;
        var data = ClientTravelData.TRAVEL_DATA.get(selectedPlanet);
        boolean unlocked = data != null && (data.unlockedByDefault || ClientTravelData.UNLOCKED_PLANETS.contains(selectedPlanet));
        g.m_280488_(f_96547_, "STATUS: " + (unlocked ? "CLEARED" : "ENCRYPTED"), rx, ry, unlocked ? 0x00FF88 : 0xFF4444); ry += 14;

        if (data != null) {
            if (!unlocked) { g.m_280488_(f_96547_, "DECRYPTION FEE:", rx, ry, 0xFF6666); ry += 13; ry = renderCost(g, data.unlockingFee, rX, ry); }
            else           { g.m_280488_(f_96547_, "JUMP COST:",      rx, ry, 0xFFAA00); ry += 13; ry = renderCost(g, data.travelCost,  rX, ry); }
        }
        ry += 6; g.m_280509_(rx, ry, rx + mW, ry + 1, 0x44ffffff); ry += 8;
        g.m_280488_(f_96547_, "ATMOSPHERIC SCANS:", rx, ry, 0x888899); ry += 14;

        // Environmental readings are shown only for planets in VISITED_PLANETS. The rest get a
        // single placeholder line and no rows.
        boolean visited = ClientTravelData.VISITED_PLANETS.contains(selectedPlanet);
        if (!visited) {
            g.m_280488_(f_96547_, "  [VISIT REQUIRED TO UNLOCK]", rx, ry, 0x882222);
        } else {
            // Missing entries fall back to 1.0g, breathable air and working beds, with every
            // hazard off.
            double grav   = PlanetManager.CLIENT_GRAVITY.getOrDefault(selectedPlanet, 1.0);
            boolean oxy   = PlanetManager.CLIENT_OXYGEN.getOrDefault(selectedPlanet, true);
            boolean rad   = PlanetManager.CLIENT_RADIATION.getOrDefault(selectedPlanet, false);
            boolean acid  = PlanetManager.CLIENT_ACID_RAIN.getOrDefault(selectedPlanet, false);
            boolean burn  = PlanetManager.CLIENT_BURNING.getOrDefault(selectedPlanet, false);
            boolean bed   = PlanetManager.CLIENT_BED_WORKS.getOrDefault(selectedPlanet, true);
            boolean noFall = PlanetManager.CLIENT_NO_FALL_DAMAGE.getOrDefault(selectedPlanet, false);

            // Gravity is printed to two decimals and coloured red above 3.0, amber below 0.5 and
            // green otherwise; 0.38 prints "0.38g" in amber, 3.0 exactly stays green.
            ry = scan(g, rx, ry, "Gravity",   String.format("%.2fg", grav),
                grav > 3.0 ? 0xFF4444 : (grav < 0.5 ? 0xFFAA00 : 0x44EE88));
            ry = scan(g, rx, ry, "Oxygen",    oxy   ? "Breathable" : "None",   oxy   ? 0x44EE88 : 0xFF4444);
            ry = scan(g, rx, ry, "Radiation", rad   ? "EXTREME"    : "Safe",   rad   ? 0xFF4444 : 0x44EE88);
            ry = scan(g, rx, ry, "Acid Rain", acid  ? "Active"     : "None",   acid  ? 0xFF4444 : 0x44EE88);
            ry = scan(g, rx, ry, "Surface",   burn  ? "BURNING"    : "Stable", burn  ? 0xFF4444 : 0x44EE88);
            ry = scan(g, rx, ry, "Bed Use",   bed   ? "Safe"       : "LETHAL", bed   ? 0x44EE88 : 0xFF4444);
            ry = scan(g, rx, ry, "Fall Dmg",  noFall? "Negated"    : "Normal", noFall? 0xFFAA00 : 0x44EE88);
        }
    }

    /**
     * The value starts right where the measured key text ends, so keys of any length stay on one
     * line; rows are 11 px.
     */
    private int scan(GuiGraphics g, int rx, int ry, String key, String val, int col) {
        String k = "> " + key + ": ";
        g.m_280488_(f_96547_, k, rx, ry, 0x666677);
        g.m_280488_(f_96547_, val, rx + f_96547_.m_92895_(k), ry, col);
        return ry + 11;
    }

    /**
     * Same key-then-value layout as scan without the "> " marker, with 12 px rows.
     */
    private int infoLine(GuiGraphics g, int rx, int ry, String key, String val, int col) {
        String k = key + ": ";
        g.m_280488_(f_96547_, k, rx, ry, 0x666677);
        g.m_280488_(f_96547_, val, rx + f_96547_.m_92895_(k), ry, col);
        return ry + 12;
    }

    /**
     * Returns the y below the last cost row: "FREE" (14 px) when the cost is null or has no items,
     * scores or advancements. Otherwise each item takes 22 px and each score or advancement takes
     * 12 px.
     */
    private int renderCost(GuiGraphics g, PlanetManager.CostData cost, int rX, int ry) {
        if (cost == null || (cost.items.isEmpty() && cost.scoreboards.isEmpty() && cost.advancements.isEmpty())) {
            g.m_280488_(f_96547_, "  FREE", rX + 10, ry, 0x00EE66); return ry + 14;
        }
        for (var e : cost.items.entrySet()) {
            // An item id for which the registry gives null is skipped and takes no vertical space.
            Item item = ForgeRegistries.ITEMS.getValue(e.getKey());
            if (item == null) continue;
            g.m_280488_(f_96547_, e.getValue() + "x", rX + 30, ry + 4, 0xDDDDDD);
            // The time argument runs from 0 to 36 s in a repeating cycle. renderSpinItem turns it
            // at 50 degrees per second, so one cycle is 1800 degrees, exactly five turns, and the
            // spin has no visible jump at the wrap.
            renderSpinItem(g, new ItemStack(item), rX + 10, ry + 8, (System.currentTimeMillis() % 36000) / 1000f);
            ry += 22;
        }
        for (var e : cost.scoreboards.entrySet()) { g.m_280488_(f_96547_, "Score: " + e.getValue() + " " + e.getKey(), rX + 10, ry, 0xFFEE44); ry += 12; }
        for (ResourceLocation adv : cost.advancements) { g.m_280488_(f_96547_, "Adv: " + adv.m_135815_(), rX + 10, ry, 0x44EE44); ry += 12; }
        return ry;
    }

    /**
     * Greedy word wrap on single spaces: a word is moved to a new line when adding it would exceed
     * maxPx. A single word wider than maxPx is never split and sits alone on an over-wide line.
     * Consecutive spaces produce empty words that are kept as extra spaces.
     */
    private List<String> wrap(String text, int maxPx) {
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String w : text.split(" ")) {
            String test = cur.isEmpty() ? w : cur + " " + w;
            // The cur.isEmpty check stops an empty line from being emitted when the very first
            // word already overflows.
            if (f_96547_.m_92895_(test) > maxPx) { if (!cur.isEmpty()) lines.add(cur.toString()); cur = new StringBuilder(w); }
            else cur = new StringBuilder(test);
        }
        if (!cur.isEmpty()) lines.add(cur.toString());
        return lines;
    }

    // ── 3D ORBITAL MAP (PANELLER ARASI MERKEZ) ───────────────────────────────

    private void draw3DOrbitalMap(GuiGraphics g) {
        int lW = leftW(); // Merkez haritanın çizileceği boşluğun başlayacağı yer
        int rX = rightX(); // Merkez haritanın biteceği yer

        // The map centre is the midpoint between the two panels, not of the whole screen.
        int cx   = (lW + rX) / 2;   // Merkezi tam hesaplar
        int cy   = f_96544_ / 2;
        long time = System.currentTimeMillis();

        List<ResourceLocation> sysPlanets = activeHierarchy
            .getOrDefault(selectedGalaxy, Collections.emptyMap())
            .getOrDefault(selectedSystem, Collections.emptyList());
        // Bodies are matched to WorldPlanet entries by destination. If no entry matches any body,
        // nothing is drawn and the camera targets are left as they were.
        if (sysPlanets.isEmpty()) return;

        List<WorldPlanet> visual = new ArrayList<>();
        for (List<WorldPlanet> list : PlanetManager.CLIENT_WORLD_PLANETS.values()) {
            for (WorldPlanet wp : list) if (sysPlanets.contains(wp.destination)) visual.add(wp);
        }
        if (visual.isEmpty()) return;

        Set<ResourceLocation> inSys = new HashSet<>(sysPlanets);
        // maxOrbit starts at 1 so the scale stays finite when every radius is zero or below. ss
        // maps the largest radius to 38% of the centre width. For a 500 px centre and a largest
        // radius of 50, ss is 3.8, which puts the outer ring 190 px from the centre before zoom.
        float maxOrbit = 1f;
        for (WorldPlanet p : visual) if (p.orbitRadius > maxOrbit) maxOrbit = p.orbitRadius;
        // En geniş yörünge merkez alanın genişliğine sığacak şekilde ölçeklenir
        float ss = ((rX - lW) * 0.38f) / maxOrbit;

        Map<ResourceLocation, Float> posX = new LinkedHashMap<>();
        Map<ResourceLocation, Float> posZ = new LinkedHashMap<>();

        // Bodies whose parent is missing from this system orbit the map origin. A radius of zero
        // or less pins them at the origin.
        for (WorldPlanet p : visual) {
            boolean hasParent = p.orbitingPlanet != null && inSys.contains(p.orbitingPlanet);
            if (!hasParent) {
                // Angle in degrees is elapsed seconds times orbitSpeed times 100, wrapped at 360,
                // then negated. With orbitSpeed 0.1 that is 10 degrees per second, so at 5 s the
                // angle is -50 degrees.
                float a = (float)Math.toRadians(-((time / 1000.0 * p.orbitSpeed * 100.0) % 360.0));
                posX.put(p.destination, p.orbitRadius > 0 ? Mth.m_14089_(a) * p.orbitRadius * ss : 0f);
                posZ.put(p.destination, p.orbitRadius > 0 ? Mth.m_14031_(a) * p.orbitRadius * ss : 0f);
            }
        }
        // Children are placed only after their parent has a position. Repeating the sweep once per
        // visual body resolves chains as deep as the body count in any order. A body whose parent
        // never gets placed keeps no entry and is later drawn at the origin by the getOrDefault
        // calls.
        for (int pass = 0; pass < visual.size(); pass++) {
            for (WorldPlanet p : visual) {
                if (posX.containsKey(p.destination)) continue;
                if (p.orbitingPlanet != null && posX.containsKey(p.orbitingPlanet)) {
                    float a = (float)Math.toRadians(-((time / 1000.0 * p.orbitSpeed * 100.0) % 360.0));
                    posX.put(p.destination, posX.get(p.orbitingPlanet) + Mth.m_14089_(a) * p.orbitRadius * ss);
                    posZ.put(p.destination, posZ.get(p.orbitingPlanet) + Mth.m_14031_(a) * p.orbitRadius * ss);
                }
            }
        }

        // The camera offset is the negated position of the selected body so that the body ends up
        // at the map centre, at double zoom. With no selected body placed, the view eases back to
        // the origin at zoom 1.
        if (selectedPlanet != null && posX.containsKey(selectedPlanet)) {
            tgtCamX = -posX.get(selectedPlanet);
            tgtCamY = -posZ.get(selectedPlanet);
            tgtZoom = 2.0f;
        } else {
            tgtCamX = 0; tgtCamY = 0; tgtZoom = 1.0f;
        }

        // Sizes are compared on a log1p scale so that very large bodies do not dwarf the rest.
        float minLog = Float.MAX_VALUE, maxLog = -Float.MAX_VALUE;
        for (WorldPlanet p : visual) {
            float l = (float)Math.log1p(p.size);
            if (l < minLog) minLog = l;
            if (l > maxLog) maxLog = l;
        }
        float logRange = maxLog - minLog;

        Map<ResourceLocation, Float> cubeSz = new HashMap<>();
        for (WorldPlanet p : visual) {
            // Normalised log size is mapped to a half-edge of 3 to 20. With sizes 0, 9 and 99, the
            // log range is 0 to about 4.6, and size 9 (log about 2.3) gives 0.5 and a half-edge of
            // 11.5. When all sizes are equal, every body uses 0.5.
            float norm = logRange > 0 ? ((float)Math.log1p(p.size) - minLog) / logRange : 0.5f;
            cubeSz.put(p.destination, 3.0f + norm * 17.0f);
        }

        // Sorted by descending Z so that bodies with larger Z are drawn first and those with
        // smaller Z paint over them; depth testing is off below, so this order alone decides
        // overlap.
        List<WorldPlanet> sorted = new ArrayList<>(visual);
        sorted.sort((a, b) ->
            Float.compare(posZ.getOrDefault(b.destination, 0f), posZ.getOrDefault(a.destination, 0f)));

        // Order matters: move to the map centre, scale by the eased zoom, apply the tilt, then
        // offset by the camera. Because the offset comes after the tilt, it is expressed in
        // orbit-plane X/Z units, matching the positions computed above.
        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        ps.m_252880_(cx, cy, 0.0f);             // Haritayı dinamik ekran merkezine it
        ps.m_85841_(curZoom, curZoom, curZoom);  // Yakınlaşma
        ps.m_252781_(Axis.f_252529_.m_252977_(TILT)); // Isometric 3D Açısı
        ps.m_252880_(curCamX, 0.0f, curCamY);    // Kamera kaydırma

        // Depth testing is disabled for the whole map and restored together with blending after
        // the final pop.
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        Matrix4f mat = ps.m_85850_().m_252922_();

        // Yörüngeler
        Tesselator tess = Tesselator.m_85913_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buf = tess.m_85915_();
        // Every orbit ring goes into one buffer that is submitted once after the loop. Each ring
        // is centred on its parent's position, or on the origin when the parent is unplaced.
        buf.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);

        for (WorldPlanet p : visual) {
            // Bodies with a radius of zero or less get no ring.
            if (p.orbitRadius <= 0) continue;
            float pX = (p.orbitingPlanet != null && posX.containsKey(p.orbitingPlanet)) ? posX.get(p.orbitingPlanet) : 0f;
            float pZ = (p.orbitingPlanet != null && posZ.containsKey(p.orbitingPlanet)) ? posZ.get(p.orbitingPlanet) : 0f;
            float r  = p.orbitRadius * ss;
            boolean s = p.destination.equals(selectedPlanet);
            // The selected body's ring is brighter and more opaque: alpha 70 against 25.
            int al = s ? 70 : 25, gr = s ? 180 : 120, bl = s ? 255 : 150;
            // 65 points run from angle 0 to a full turn inclusive, so the last point repeats the
            // first.
            for (int i = 0; i <= 64; i++) {
                float a = (float)(i * Math.PI * 2.0 / 64);
                buf.m_252986_(mat, pX + Mth.m_14089_(a) * r, 0, pZ + Mth.m_14031_(a) * r)
                   .m_6122_(0, gr, bl, al).m_5752_();
            }
        }
        // Rings are submitted before any cube, so they sit underneath all bodies.
        tess.m_85914_();

        // Küpler
        for (WorldPlanet p : sorted) {
            float px = posX.getOrDefault(p.destination, 0f);
            float pz = posZ.getOrDefault(p.destination, 0f);
            float sz = cubeSz.getOrDefault(p.destination, 5f);

            ps.m_85836_();
            ps.m_252880_(px, 0, pz);
            // Uzayda sürekli dönme efekti
            float rotA = (float)((time % 10000) / 10000.0 * 360.0);
            // Every body spins at the same rate, one turn per 10 s of wall-clock time. The body's
            // own tiltX is applied after the spin when it is non-zero.
            ps.m_252781_(Axis.f_252436_.m_252977_(rotA));
            if (p.tiltX != 0) ps.m_252781_(Axis.f_252529_.m_252977_(p.tiltX));

            renderPlanetCube(ps, sz, p.texture, p.destination.equals(selectedPlanet));
            ps.m_85849_();
        }

        ps.m_85849_(); // pop camera
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    // ── CUBE RENDERER ────────────────────────────────────────────────────────

    private void renderPlanetCube(PoseStack ps, float s, ResourceLocation tex, boolean selected) {
        // The texture is read as a cube net of 4 columns by 3 rows. Front, right, back and left
        // take the middle row in columns 1, 2, 3 and 0. Top and bottom sit in column 1 of the
        // upper and lower rows.
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, tex);

        Matrix4f m = ps.m_85850_().m_252922_();
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder b = t.m_85915_();
        // Each cube is its own draw call, submitted at the end of this method with the pose
        // current at the time.
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);

        // e is the vertex colour multiplier: the selected body is drawn at full brightness and
        // every other body at 0.68.
        float e  = selected ? 1.0f : 0.68f;
        // s is a half-edge, so the cube spans -s to s on each axis and is 2s wide.
        float w0 = 0.0f,     w1 = 0.25f, w2 = 0.5f, w3 = 0.75f, w4 = 1.0f;
        float h0 = 0.0f, h1 = 0.3333f, h2 = 0.6667f, h3 = 1.0f;

        // Ön Yüz (Front)
        b.m_252986_(m, -s, -s,  s).m_7421_(w1, h2).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m,  s, -s,  s).m_7421_(w2, h2).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m,  s,  s,  s).m_7421_(w2, h1).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m, -s,  s,  s).m_7421_(w1, h1).m_85950_(e,e,e,1f).m_5752_();

        // Sağ Yüz (Right)
        b.m_252986_(m,  s, -s,  s).m_7421_(w2, h2).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m,  s, -s, -s).m_7421_(w3, h2).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m,  s,  s, -s).m_7421_(w3, h1).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m,  s,  s,  s).m_7421_(w2, h1).m_85950_(e,e,e,1f).m_5752_();

        // Arka Yüz (Back)
        b.m_252986_(m,  s, -s, -s).m_7421_(w3, h2).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m, -s, -s, -s).m_7421_(w4, h2).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m, -s,  s, -s).m_7421_(w4, h1).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m,  s,  s, -s).m_7421_(w3, h1).m_85950_(e,e,e,1f).m_5752_();

        // Sol Yüz (Left)
        b.m_252986_(m, -s, -s, -s).m_7421_(w0, h2).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m, -s, -s,  s).m_7421_(w1, h2).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m, -s,  s,  s).m_7421_(w1, h1).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m, -s,  s, -s).m_7421_(w0, h1).m_85950_(e,e,e,1f).m_5752_();

        // Üst Yüz (Top)
        b.m_252986_(m, -s,  s,  s).m_7421_(w1, h1).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m,  s,  s,  s).m_7421_(w2, h1).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m,  s,  s, -s).m_7421_(w2, h0).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m, -s,  s, -s).m_7421_(w1, h0).m_85950_(e,e,e,1f).m_5752_();

        // Alt Yüz (Bottom)
        b.m_252986_(m, -s, -s, -s).m_7421_(w1, h3).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m,  s, -s, -s).m_7421_(w2, h3).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m,  s, -s,  s).m_7421_(w2, h2).m_85950_(e,e,e,1f).m_5752_();
        b.m_252986_(m, -s, -s,  s).m_7421_(w1, h2).m_85950_(e,e,e,1f).m_5752_();

        t.m_85914_();
    }

    // ── SPIN ITEM ────────────────────────────────────────────────────────────

    private void renderSpinItem(GuiGraphics g, ItemStack stack, int x, int y, float t) {
        // The item is pushed forward 150 units in Z and scaled to 16 px. The Y scale is negative
        // so that the model's up axis points up on screen.
        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        ps.m_252880_(x, y, 150.0f);
        ps.m_85841_(16.0f, -16.0f, 16.0f);
        // Rotation is t*50 degrees, which is why renderCost's 36 s cycle lines up with whole
        // turns.
        ps.m_252781_(Axis.f_252436_.m_252977_(t * 50.0f));
        Lighting.m_84931_();
        MultiBufferSource.BufferSource buf = Minecraft.m_91087_().m_91269_().m_110104_();
        Minecraft.m_91087_().m_91291_().m_269128_(
            stack, ItemDisplayContext.GUI, 15728880, OverlayTexture.f_118083_,
            ps, buf, Minecraft.m_91087_().f_91073_, 0);
        buf.m_109911_();
        ps.m_85849_();
    }

    // ── INPUT ────────────────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only button 0 inside the left panel is handled here; every other press, and any press
        // outside the left panel, goes to the superclass.
        if (button != 0) return super.m_6375_(mx, my, button);
        // Only the Y band is tested, since the X range is already limited to the left panel.
        if (mx < leftW()) {
            for (ClickEntry e : clickRegistry) {
                // The first entry whose band contains the pointer wins, and the handler returns
                // after acting on it.
                if (my < e.y0() || my > e.y1()) continue;
                switch (e.type()) {
                    case GALAXY -> {
                        String gal = (String) e.payload();
                        // Clicking the open galaxy collapses it and clears every selection.
                        // Clicking another galaxy selects it along with its first system,
                        // mirroring autoSelectFirst.
                        if (gal.equals(selectedGalaxy)) { selectedGalaxy = null; selectedSystem = null; selectedPlanet = null; }
                        else { selectedGalaxy = gal; selectedSystem = null; selectedPlanet = null; var syms = activeHierarchy.get(gal); if (syms != null && !syms.isEmpty()) selectedSystem = syms.keySet().iterator().next(); }
                    }
                    // Clicking the open system closes it. Any system click clears the planet, so
                    // the action falls back to the system target.
                    case SYSTEM -> { String sys = (String) e.payload(); selectedSystem = sys.equals(selectedSystem) ? null : sys; selectedPlanet = null; }
                    case PLANET_SELECT -> {
                        ResourceLocation p = (ResourceLocation) e.payload();
                        selectedPlanet = p;
                        List<ResourceLocation> sysP = activeHierarchy.getOrDefault(selectedGalaxy, Collections.emptyMap()).getOrDefault(selectedSystem, Collections.emptyList());
                        Map<ResourceLocation, List<ResourceLocation>> tree = buildOrbitTree(sysP);
                        // A planet click always selects it, and toggles its expansion only when it
                        // has children in the current system's orbit tree. Clicking an already
                        // selected planet keeps it selected.
                        if (tree.containsKey(p)) { if (expandedPlanets.contains(p)) expandedPlanets.remove(p); else expandedPlanets.add(p); }
                        // Right-panel scroll resets so the new planet's details start at the top.
                        rightScrollY = 0;
                    }
                }
                // The button label and visibility are refreshed right away, without waiting for
                // the next tick.
                updateButtonState();
                return true;
            }
            // A left-panel click that lands between rows is consumed as unhandled here and not
            // passed to the superclass.
            return false;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Each unit of delta moves 14 px, and positive delta lowers the offset. The offset is
        // clamped at 0, with no upper limit. The panel is chosen by the pointer's X, and only the
        // centre map area falls through to the superclass.
        if (mx < leftW()) { leftScrollY = Math.max(0, leftScrollY - (float)(delta * 14)); return true; }
        if (mx > rightX()) { rightScrollY = Math.max(0, rightScrollY - (float)(delta * 14)); return true; }
        return super.m_6050_(mx, my, delta);
    }

    @Override public boolean m_7043_() { return false; }
}
