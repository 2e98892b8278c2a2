/*
 * Shows an editor for one nexus: a horizontal strip of slotAmount playlist slots above a
 * scrollable eight-column grid of all its powers, plus a fading, scrollable tooltip for the
 * hovered power. Each draw recomputes the layout and records the hovered power. The click and
 * wheel handlers hit-test against the layout and scroll positions stored by the last draw, so they
 * rely on a draw having run first. A left click picks a grid power and a second left click places
 * it into a playlist slot; the save button sends the comma-joined playlist to the server.
 * Favorites live in a static map keyed by nexus id, read from a JSON file once, rewritten on each
 * toggle, and they reorder the grid.
 */
package net.jalsanex.corewithstuff.client.gui;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.PowerManager;
import net.jalsanex.corewithstuff.network.C2SNexusActionPacket;
import net.jalsanex.corewithstuff.network.C2SNexusUnlockPacket;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;
import net.jalsanex.corewithstuff.nexus.NexusData;
import net.jalsanex.corewithstuff.nexus.NexusManager;

public class NexusConfigScreen extends Screen {

    private static final ResourceLocation LOCK_ICON = new ResourceLocation("corewithstuff", "textures/icon/lock.png");
    private static final ResourceLocation FAVORITE_ICON = new ResourceLocation("corewithstuff", "textures/icon/favorite.png");
    private static final Gson GSON = new Gson();
    /**
     * Favorites for every nexus share this one JSON file, a map from nexus id to a list of power
     * ids, in the relative config directory.
     */
    private static final File FAV_FILE = new File("config", "cws_nexus_favorites.json");

    /**
     * Shared by all instances of the screen; favsLoaded makes loadFavoritesLocally read the file
     * only once, so later outside edits to the file are not read again.
     */
    private static Map<String, List<String>> globalFavorites = new HashMap<>();
    private static boolean favsLoaded = false;

    private final String nexusId;
    private final int slotAmount;
    private final List<String> allPowers;
    private final List<String> unlockedPowers;
    /**
     * The same list object the caller passed in; the constructor pads it and clicks edit it in
     * place, so the caller sees those changes. An empty string marks an empty slot.
     */
    private final List<String> currentPlaylist;
    /**
     * allPowers reordered with favorites first; rebuilt by refreshDisplayedPowers and indexed by
     * both the grid drawing and the click handler, which must agree on order.
     */
    private final List<String> displayedPowers = new ArrayList<>();
    private final List<String> favorites = new ArrayList<>();

    /**
     * Playlist slots are PSLOT square with PGAP between them, and PVISIBLE slots fit across the
     * panel.
     */
    private static final int PSLOT = 38, PGAP = 8, PVISIBLE = 7;
    /**
     * Grid cells are SSLOT square with SGAP between them and SCOLS per row, giving a grid 8*30 +
     * 7*6 = 282 wide.
     */
    private static final int SSLOT = 30, SGAP = 6, SCOLS = 8;

    /**
     * Power picked in the grid and waiting to be placed into a playlist slot; null when nothing is
     * picked.
     */
    private String selectedStorageId = null;

    /**
     * Each Cur value moves toward its Target on every draw for smooth motion; playlist scroll
     * counts slots, storage scroll counts rows, tooltip scroll counts pixels.
     */
    private float playlistScrollCur = 0, playlistScrollTarget = 0;
    private float storageScrollCur = 0, storageScrollTarget = 0;
    private float tooltipScrollCur = 0, tooltipScrollTarget = 0;

    /**
     * Sizes from the last tooltip draw, kept so the wheel handler can tell whether the tooltip
     * overflows without rebuilding it.
     */
    private int lastTooltipContentHeight = 0;
    private int lastTooltipMaxHeight = 0;

    /**
     * Set during each draw and read by the click handler, so clicks use the layout of the last
     * drawn frame.
     */
    private int playlistY;
    private int storageY;
    private int storageRowsVis = 1;

    /**
     * currentlyHovered is rebuilt on every draw; lastHovered keeps the tooltip's power while it
     * fades out after the pointer leaves.
     */
    private String currentlyHovered = null;
    private boolean isHoveredLocked = false;
    private String lastHovered = null;
    private boolean lastHoveredLocked = false;
    private float tooltipFade = 0.0f;

    public NexusConfigScreen(String nexusId, int slotAmount, List<String> allPowers, List<String> unlockedPowers, List<String> playlist) {
        super(Component.m_237113_("Nexus Configuration"));
        this.nexusId = nexusId;
        this.slotAmount = slotAmount;
        this.allPowers = allPowers;
        this.unlockedPowers = unlockedPowers;
        this.currentPlaylist = playlist;
        while(this.currentPlaylist.size() < slotAmount) this.currentPlaylist.add("");
        loadFavoritesLocally();
        // Copies this nexus's saved favorites; a nexus with no saved entry starts with none.
        this.favorites.addAll(globalFavorites.getOrDefault(nexusId, new ArrayList<>()));
        refreshDisplayedPowers();
    }

    private static void loadFavoritesLocally() {
        // Skips the read once any screen has loaded the file, even if that first read failed.
        if (favsLoaded) return;
        if (FAV_FILE.exists()) {
            try (FileReader reader = new FileReader(FAV_FILE)) {
                Type type = new TypeToken<Map<String, List<String>>>() {}.getType();
                // fromJson yields null for an empty file, which the check below turns into an
                // empty map; on a parse error the earlier empty map is kept.
                globalFavorites = GSON.fromJson(reader, type);
            } catch (Exception e) { e.printStackTrace(); }
        }
        if (globalFavorites == null) globalFavorites = new HashMap<>();
        favsLoaded = true;
    }

    private void saveFavoritesLocally() {
        // Stores a copy so later toggles don't reach the map until the next save, then rewrites
        // the whole file with every nexus's favorites.
        globalFavorites.put(nexusId, new ArrayList<>(favorites));
        // Creates the config directory if needed so the writer can open the file.
        FAV_FILE.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(FAV_FILE)) { GSON.toJson(globalFavorites, writer); }
        catch (Exception e) { e.printStackTrace(); }
    }

    // Favorites first, then the remaining powers, both in their original order
    private void refreshDisplayedPowers() {
        displayedPowers.clear();
        for (String pid : allPowers) if (favorites.contains(pid)) displayedPowers.add(pid);
        for (String pid : allPowers) if (!favorites.contains(pid)) displayedPowers.add(pid);
    }

    /**
     * Finds this nexus's entry for powerId by comparing power_id strings. Returns true only when
     * that entry has at least one non-empty requirement list; a power with no entry, null
     * requirements or only empty lists counts as free. A power is locked only when this is true
     * and unlockedPowers lacks it.
     */
    private boolean hasRequirements(String powerId) {
        var data = NexusManager.NEXUS_REGISTRY.get(nexusId);
        if (data != null) {
            for (var p : data.powers.values()) {
                if (p.power_id.toString().equals(powerId)) {
                    if (p.requirements == null) return false;
                    return (p.requirements.items != null && !p.requirements.items.isEmpty()) ||
                            (p.requirements.advancements != null && !p.requirements.advancements.isEmpty()) ||
                            (p.requirements.scores != null && !p.requirements.scores.isEmpty());
                }
            }
        }
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float pt) {
        // Layout example with f_96544_ = 480: playlistY = max(55, 145) = 145, storageY = max(145 +
        // 98, 245) = 245, available height = 480 - 35 - 245 - 10 = 190, so 190 / 36 = 5 grid rows
        // show. The fixed floors keep the two sections apart on short windows.
        playlistY = Math.max(55, this.f_96544_ / 2 - 95);
        storageY = Math.max(playlistY + 38 + 60, this.f_96544_ / 2 + 5);
        int availableStorageHeight = this.f_96544_ - 35 - storageY - 10;
        storageRowsVis = Math.max(1, availableStorageHeight / (SSLOT + SGAP));

        // The value from m_91297_ scales every easing and fade step below.
        float delta = Minecraft.m_91087_().m_91297_();
        playlistScrollCur = Mth.m_14179_(delta * 0.3f, playlistScrollCur, playlistScrollTarget);
        storageScrollCur = Mth.m_14179_(delta * 0.3f, storageScrollCur, storageScrollTarget);

        gfx.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0xEE080808, 0xEE030303);

        // Cleared before the sections draw; each section sets it only when the pointer is over a
        // slot lying fully inside its panel.
        currentlyHovered = null;

        renderPlaylistSection(gfx, mouseX, mouseY);
        renderStorageSection(gfx, mouseX, mouseY);

        // Save button geometry; the click handler repeats these same numbers, so both must change
        // together.
        int btnW = 120, btnH = 20;
        int btnX = this.f_96543_ / 2 - btnW / 2, btnY = this.f_96544_ - 30;
        boolean btnHov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        gfx.m_280509_(btnX - 1, btnY - 1, btnX + btnW + 1, btnY + btnH + 1, btnHov ? 0xFF666666 : 0xFF333333);
        gfx.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, btnHov ? 0xFF444444 : 0xFF111111);
        gfx.m_280137_(this.f_96547_, "SAVE PLAYLIST", this.f_96543_ / 2, btnY + 6, 0xFFFFFFFF);

        // A newly hovered power restarts the fade and the tooltip scroll from zero. Fading in
        // takes about 1/0.15 ≈ 7 delta units and fading out 1/0.2 = 5; lastHovered is dropped only
        // once the fade reaches zero.
        if (currentlyHovered != null) {
            if (!currentlyHovered.equals(lastHovered)) {
                lastHovered = currentlyHovered;
                lastHoveredLocked = isHoveredLocked;
                tooltipFade = 0.0f;
                tooltipScrollCur = 0.0f;
                tooltipScrollTarget = 0.0f;
            }
            tooltipFade = Math.min(1.0f, tooltipFade + delta * 0.15f);
        } else {
            tooltipFade = Math.max(0.0f, tooltipFade - delta * 0.2f);
            if (tooltipFade <= 0.0f) lastHovered = null;
        }

        // Draws the tooltip for lastHovered, so it stays visible while fading out after the
        // pointer has left the slot.
        if (tooltipFade > 0 && lastHovered != null) {
            tooltipScrollCur = Mth.m_14179_(delta * 0.4f, tooltipScrollCur, tooltipScrollTarget);
            renderCustomTooltip(gfx, lastHovered, lastHoveredLocked, mouseX, mouseY, tooltipFade);
        }

        super.m_88315_(gfx, mouseX, mouseY, pt);
    }

    private void renderPlaylistSection(GuiGraphics gfx, int mouseX, int mouseY) {
        // Scroll range is slotAmount - PVISIBLE slots: 10 slots give a maximum of 3, and 7 or
        // fewer give 0.
        int maxPScroll = Math.max(0, slotAmount - PVISIBLE);
        playlistScrollTarget = Mth.m_14036_(playlistScrollTarget, 0, maxPScroll);

        // 7*38 + 6*8 = 314 wide, centred horizontally.
        int panelW = (PSLOT * PVISIBLE) + (PGAP * (PVISIBLE - 1));
        int px = this.f_96543_ / 2 - panelW / 2;

        gfx.m_280137_(this.f_96547_, "ACTIVE PLAYLIST", this.f_96543_ / 2, playlistY - 32, 0xFFFFFFFF);
        gfx.m_280137_(this.f_96547_, "L-click: Assign   R-click: Clear", this.f_96543_ / 2, playlistY - 18, 0xFFAAAAAA);

        gfx.m_280509_(px - 8, playlistY - 8, px + panelW + 8, playlistY + PSLOT + 8, 0xFF0C0C0C);
        gfx.m_280637_(px - 8, playlistY - 8, panelW + 16, PSLOT + 16, 0xFF2A2A2A);
        gfx.m_280588_(px, playlistY - 5, px + panelW, playlistY + PSLOT + 5);

        for (int i = 0; i < slotAmount; i++) {
            // Slot i sits (i - scroll) * 46 from the panel's left edge, so a fractional scroll
            // slides slots smoothly; slots wholly outside the panel are skipped.
            float x = px + (i - playlistScrollCur) * (PSLOT + PGAP);
            if (x + PSLOT < px || x > px + panelW) continue;

            // Slots fade out towards the panel edges
            float center = px + panelW / 2.0f;
            float dist = Math.abs((x + PSLOT / 2.0f) - center);
            float maxDist = panelW / 2.0f;
            // Example: a slot whose centre is 138 from the panel centre, with maxDist 157, gets 1
            // - (138/157)^2.5 ≈ 0.28, while a centred slot stays at 1.
            float alphaF = 1.0f - (float) Math.pow(dist / maxDist, 2.5);
            alphaF = Mth.m_14036_(alphaF, 0.1f, 1.0f);

            boolean hov = mouseX >= x && mouseX < x + PSLOT && mouseY >= playlistY && mouseY < playlistY + PSLOT;
            String pid = currentPlaylist.get(i);
            // Only slots fully inside the panel and holding a power count as hovered, so partly
            // visible edge slots and empty slots show no tooltip.
            if (hov && x >= px && x + PSLOT <= px + panelW && !pid.isEmpty()) {
                currentlyHovered = pid;
                isHoveredLocked = false;
            }

            int bg = applyAlpha(hov ? 0xFF222222 : 0xFF111111, (int)(alphaF * 255));
            int border = applyAlpha(hov ? 0xFFFFFFFF : 0xFF333333, (int)(alphaF * 255));

            gfx.m_280509_((int) x, playlistY, (int) x + PSLOT, playlistY + PSLOT, bg);
            drawOutline(gfx, (int) x, playlistY, PSLOT, PSLOT, border);

            // A placed power that is still locked draws as an empty slot, though its id stays in
            // the playlist and is still saved.
            if (!pid.isEmpty() && (!hasRequirements(pid) || unlockedPowers.contains(pid))) {
                var power = PowerManager.getInstance(this.f_96541_.f_91073_).getPower(new ResourceLocation(pid));
                if (power != null) {
                    // The shader colour carries the fade alpha into the icon and is set back to
                    // opaque white so later drawing is unaffected.
                    RenderSystem.enableBlend();
                    RenderSystem.setShaderColor(1, 1, 1, alphaF);
                    AbstractPowerScreen.renderIcon(gfx, power.getIcon(), (int) x + 4, playlistY + 4, 30);
                    RenderSystem.setShaderColor(1, 1, 1, 1);
                }
            }
        }
        gfx.m_280618_();
    }

    private void renderStorageSection(GuiGraphics gfx, int mouseX, int mouseY) {
        // Row count rounds up: 20 powers over 8 columns give 3 rows, and with 5 rows visible no
        // scrolling is possible.
        int totalRows = (int) Math.ceil(displayedPowers.size() / (float) SCOLS);
        int maxSScroll = Math.max(0, totalRows - storageRowsVis);
        storageScrollTarget = Mth.m_14036_(storageScrollTarget, 0, maxSScroll);

        int gridW = (SSLOT * SCOLS) + (SGAP * (SCOLS - 1));
        int sx = this.f_96543_ / 2 - gridW / 2;
        // Height of storageRowsVis rows with gaps only between them, e.g. 5*30 + 4*6 = 174.
        int gridH = (storageRowsVis * SSLOT) + ((storageRowsVis - 1) * SGAP);

        gfx.m_280137_(this.f_96547_, "STORAGE", this.f_96543_ / 2, storageY - 32, 0xFFFFFFFF);
        gfx.m_280137_(this.f_96547_, "L-click: Select   R-click: Favorite", this.f_96543_ / 2, storageY - 18, 0xFFAAAAAA);

        gfx.m_280509_(sx - 8, storageY - 8, sx + gridW + 8, storageY + gridH + 8, 0xFF0C0C0C);
        gfx.m_280637_(sx - 8, storageY - 8, gridW + 16, gridH + 16, 0xFF2A2A2A);
        gfx.m_280588_(sx, storageY, sx + gridW, storageY + gridH);

        for (int i = 0; i < displayedPowers.size(); i++) {
            // Index 10 lands on row 1, column 2; rows move with the fractional scroll while
            // columns stay fixed.
            int row = i / SCOLS, col = i % SCOLS;
            float y = storageY + ((row - storageScrollCur) * (SSLOT + SGAP));

            if (y + SSLOT < storageY || y > storageY + gridH) continue;

            int x = sx + col * (SSLOT + SGAP);

            float center = storageY + gridH / 2.0f;
            float dist = Math.abs((y + SSLOT / 2.0f) - center);
            float maxDist = gridH / 2.0f;
            // Cubic falloff from the grid's vertical centre, steeper than the playlist's 2.5
            // power, so middle rows stay nearly opaque.
            float alphaF = 1.0f - (float) Math.pow(dist / maxDist, 3.0);
            alphaF = Mth.m_14036_(alphaF, 0.15f, 1.0f);

            boolean hov = mouseX >= x && mouseX < x + SSLOT && mouseY >= y && mouseY < y + SSLOT;
            String pid = displayedPowers.get(i);
            // Worked out for every cell on every draw; hasRequirements walks the nexus's power
            // list each time.
            boolean isLocked = hasRequirements(pid) && !unlockedPowers.contains(pid);

            // Locked powers are hoverable too, and pass their locked flag on so the tooltip can
            // list requirements.
            if (hov && y >= storageY && y + SSLOT <= storageY + gridH) {
                currentlyHovered = pid;
                isHoveredLocked = isLocked;
            }

            boolean isSel = pid.equals(selectedStorageId);
            // Selection takes precedence over hover for both background and border.
            int bg = applyAlpha(isSel ? 0xFF333333 : (hov ? 0xFF222222 : 0xFF050505), (int)(alphaF * 255));
            int border = applyAlpha(isSel ? 0xFFFFFFFF : (hov ? 0xFFBBBBBB : 0xFF2A2A2A), (int)(alphaF * 255));

            gfx.m_280509_(x, (int) y, x + SSLOT, (int) y + SSLOT, bg);
            drawOutline(gfx, x, (int) y, SSLOT, SSLOT, border);

            var power = PowerManager.getInstance(this.f_96541_.f_91073_).getPower(new ResourceLocation(pid));
            if (power != null) {
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(1, 1, 1, alphaF);
                AbstractPowerScreen.renderIcon(gfx, power.getIcon(), x + 3, (int) y + 3, 24);
                RenderSystem.setShaderColor(1, 1, 1, 1);
            }

            if (isLocked) {
                // Dark overlay over the icon, then the lock icon centred with the pose pushed
                // forward by 200 so it lands above the icon.
                gfx.m_280509_(x, (int) y, x + SSLOT, (int) y + SSLOT, applyAlpha(0xCC000000, (int)(alphaF * 255)));
                gfx.m_280168_().m_85836_();
                gfx.m_280168_().m_252880_(0, 0, 200);
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(1, 1, 1, alphaF);
                gfx.m_280163_(LOCK_ICON, x + (SSLOT/2) - 8, (int) y + (SSLOT/2) - 8, 0, 0, 16, 16, 16, 16);
                RenderSystem.setShaderColor(1, 1, 1, 1);
                gfx.m_280168_().m_85849_();
            }

            // Favorite mark 14 in from the cell's right edge near the top, raised the same way as
            // the lock.
            if (favorites.contains(pid)) {
                gfx.m_280168_().m_85836_();
                gfx.m_280168_().m_252880_(0, 0, 200);
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(1, 1, 1, alphaF);
                gfx.m_280163_(FAVORITE_ICON, x + SSLOT - 14, (int) y + 2, 0, 0, 12, 12, 12, 12);
                RenderSystem.setShaderColor(1, 1, 1, 1);
                gfx.m_280168_().m_85849_();
            }
        }
        gfx.m_280618_();
    }

    /**
     * Title falls back from the nexus entry's title to the power's name to the raw id; the
     * description comes from the entry or is empty.
     */
    private void renderCustomTooltip(GuiGraphics gfx, String powerId, boolean locked, int mx, int my, float alphaF) {
        // Skips drawing during the nearly invisible start and end of a fade.
        if (alphaF <= 0.02f) return;
        var data = NexusManager.NEXUS_REGISTRY.get(nexusId);
        NexusData.NexusPower np = null;
        if (data != null) {
            for (var p : data.powers.values()) {
                if (p.power_id.toString().equals(powerId)) { np = p; break; }
            }
        }

        var power = PowerManager.getInstance(this.f_96541_.f_91073_).getPower(new ResourceLocation(powerId));
        String title = (np != null && np.title != null) ? np.title : (power != null ? power.getName().getString() : powerId);
        String desc = (np != null && np.description != null) ? np.description : "";

        int maxWidth = 180;
        // Wraps the grey description into lines at most 180 wide; each line adds 12 to the height
        // estimate.
        List<FormattedCharSequence> descLines = this.f_96547_.m_92923_(Component.m_237113_("§7" + desc), maxWidth);

        // The height estimate mirrors the drawing below: 8 top pad + 14 title = 22, 12 per
        // description line, and for locked powers 20 for the header, 20 per item, 12 per score and
        // advancement, 14 for the closing hint, then 8 bottom pad. Example: 3 lines, 2 items, 1
        // score give 58+20+40+12+14+8 = 152. Drawing changes must be matched here or scrolling
        // breaks.
        int contentHeight = 22 + (descLines.size() * 12);
        boolean showReqs = locked && np != null && np.requirements != null;

        if (showReqs) {
            contentHeight += 20;
            if (np.requirements.items != null) contentHeight += np.requirements.items.size() * 20;
            if (np.requirements.scores != null) contentHeight += np.requirements.scores.size() * 12;
            if (np.requirements.advancements != null) contentHeight += np.requirements.advancements.size() * 12;
            contentHeight += 14;
        }
        contentHeight += 8;

        int boxW = maxWidth + 20;
        // The box is at most 250 tall or the screen height minus 40, whichever is smaller;
        // anything taller scrolls.
        int maxAllowedHeight = Math.min(250, this.f_96544_ - 40);
        int boxH = Math.min(contentHeight, maxAllowedHeight);

        lastTooltipContentHeight = contentHeight;
        lastTooltipMaxHeight = boxH;

        int maxTScroll = Math.max(0, contentHeight - boxH);
        tooltipScrollTarget = Mth.m_14036_(tooltipScrollTarget, 0, maxTScroll);

        // Placed 12 right of and below the pointer; flips to the left side when it would pass the
        // right edge, is pulled up from the bottom edge, and never starts closer than 4 to the top
        // or left.
        int x = mx + 12, y = my + 12;
        if (x + boxW > this.f_96543_) x = mx - boxW - 8;
        if (y + boxH > this.f_96544_) y = this.f_96544_ - boxH - 8;
        x = Math.max(4, x); y = Math.max(4, y);

        gfx.m_280168_().m_85836_();
        // Raised to 400, above the lock and favorite icons at 200.
        gfx.m_280168_().m_252880_(0, 0, 400);

        int alpha = (int)(alphaF * 255);
        gfx.m_280509_(x - 1, y - 1, x + boxW + 1, y + boxH + 1, applyAlpha(0xFF222222, alpha));
        gfx.m_280509_(x, y, x + boxW, y + boxH, applyAlpha(0xFF0A0A0A, alpha));

        gfx.m_280588_(x, y, x + boxW, y + boxH);

        gfx.m_280168_().m_85836_();
        // Content is shifted up by the eased scroll amount, so scrolling reveals lower lines.
        gfx.m_280168_().m_252880_(0, -tooltipScrollCur, 0);

        int cy = y + 8;
        gfx.m_280056_(this.f_96547_, title, x + 10, cy, applyAlpha(0xFFFFFFFF, alpha), false);
        cy += 14;

        for (var seq : descLines) {
            gfx.m_280649_(this.f_96547_, seq, x + 10, cy, applyAlpha(0xFFFFFFFF, alpha), false);
            cy += 12;
        }

        if (showReqs) {
            cy += 6; gfx.m_280056_(this.f_96547_, "§7[LOCKED] Requirements:", x + 10, cy, applyAlpha(0xFFFFFFFF, alpha), false);
            cy += 14;

            if (np.requirements.items != null) for (var req : np.requirements.items) {
                int count = 0;
                // Sums the counts of every inventory stack whose registry key matches req.item, so
                // items split over several stacks count together toward req.count.
                for (var s : this.f_96541_.f_91074_.m_150109_().f_35974_) if (ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString().equals(req.item)) count += s.m_41613_();
                ResourceLocation itemLoc = new ResourceLocation(req.item);
                // The item icon is drawn only for ids the registry knows; the text line appears
                // either way.
                if (ForgeRegistries.ITEMS.containsKey(itemLoc)) {
                    ItemStack renderStack = new ItemStack(ForgeRegistries.ITEMS.getValue(itemLoc));
                    gfx.m_280480_(renderStack, x + 10, cy);
                }
                boolean has = count >= req.count;
                // Strips the vanilla namespace and underscores for display:
                // minecraft:diamond_block becomes "diamond block"; other namespaces stay.
                String cleanName = req.item.replace("minecraft:", "").replace("_", " ");
                gfx.m_280056_(this.f_96547_, (has ? "§a✔ §7" : "§c✖ §7") + req.count + "x " + cleanName, x + 30, cy + 4, applyAlpha(0xFFFFFFFF, alpha), false);
                cy += 20;
            }

            if (np.requirements.scores != null) {
                var sb = this.f_96541_.f_91073_.m_6188_();
                for (var req : np.requirements.scores) {
                    Objective obj = sb.m_83477_(req.objective);
                    // Met only when the objective exists, both further scoreboard calls on the
                    // player's name pass, and the value is at least req.min; a missing objective
                    // shows a red cross.
                    boolean has = obj != null && sb.m_83461_(this.f_96541_.f_91074_.m_6302_(), obj) && sb.m_83471_(this.f_96541_.f_91074_.m_6302_(), obj).m_83400_() >= req.min;
                    gfx.m_280056_(this.f_96547_, (has ? "§a✔ §7" : "§c✖ §7") + req.objective + " (" + req.min + ")", x + 10, cy, applyAlpha(0xFFFFFFFF, alpha), false);
                    cy += 12;
                }
            }

            if (np.requirements.advancements != null) for (var adv : np.requirements.advancements) {
                // Shows the text after the last slash, so story/mine_diamond shows mine_diamond;
                // an id without a slash shows whole, since lastIndexOf gives -1.
                gfx.m_280056_(this.f_96547_, "§7★ Adv: " + adv.substring(adv.lastIndexOf('/') + 1), x + 10, cy, applyAlpha(0xFFFFFFFF, alpha), false);
                cy += 12;
            }

            cy += 4;
            // Matches the click handler, which sends an unlock request when a locked grid power is
            // left-clicked.
            gfx.m_280056_(this.f_96547_, "§8(Click to attempt unlock)", x + 10, cy, applyAlpha(0xFFFFFFFF, alpha), false);
        }
        gfx.m_280168_().m_85849_();
        gfx.m_280618_();

        // Drawn only when content overflows, which also keeps maxTScroll above zero for the
        // division. Example: content 300 in a 250 box gives a 242 track and a thumb of 250/300 *
        // 242 = 201, never below 10.
        if (contentHeight > boxH) {
            int scrollbarX = x + boxW - 6, scrollbarY = y + 4;
            int scrollbarH = boxH - 8;
            float scrollRatio = tooltipScrollCur / maxTScroll;
            int thumbH = Math.max(10, (int)((boxH / (float)contentHeight) * scrollbarH));
            int thumbY = scrollbarY + (int)(scrollRatio * (scrollbarH - thumbH));
            gfx.m_280509_(scrollbarX, scrollbarY, scrollbarX + 2, scrollbarY + scrollbarH, applyAlpha(0xFF222222, alpha));
            gfx.m_280509_(scrollbarX, thumbY, scrollbarX + 2, thumbY + thumbH, applyAlpha(0xFFAAAAAA, alpha));
        }

        gfx.m_280168_().m_85849_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int btnW = 120, btnH = 20;
        int btnX = this.f_96543_ / 2 - btnW / 2, btnY = this.f_96544_ - 30;
        // Saving sends action 0 with the slots joined by commas, empty slots included as empty
        // fields, e.g. "a,,b", then calls m_7379_.
        if (button == 0 && mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            PalladiumPacketHandler.sendToServer(new C2SNexusActionPacket(0, nexusId, String.join(",", currentPlaylist)));
            this.m_7379_(); return true;
        }

        // Grid geometry repeats renderStorageSection and uses storageRowsVis and storageY from the
        // last draw.
        int gridW = (SSLOT * SCOLS) + (SGAP * (SCOLS - 1));
        int sx = this.f_96543_ / 2 - gridW / 2;
        int gridH = (storageRowsVis * SSLOT) + ((storageRowsVis - 1) * SGAP);

        if (mouseX >= sx && mouseX <= sx + gridW && mouseY >= storageY && mouseY <= storageY + gridH) {
            for (int i = 0; i < displayedPowers.size(); i++) {
                int row = i / SCOLS, col = i % SCOLS;
                float y = storageY + ((row - storageScrollCur) * (SSLOT + SGAP));
                // Same visibility test as drawing, but a partly visible cell still takes the
                // click.
                if (y + SSLOT < storageY || y > storageY + gridH) continue;
                int x = sx + col * (SSLOT + SGAP);
                if (mouseX >= x && mouseX < x + SSLOT && mouseY >= y && mouseY < y + SSLOT) {
                    String pid = displayedPowers.get(i);
                    if (button == 1) {
                        // Right click toggles the favorite, saves the file and rebuilds
                        // displayedPowers, which can move the cell to a new index.
                        if (favorites.contains(pid)) favorites.remove(pid); else favorites.add(pid);
                        saveFavoritesLocally(); refreshDisplayedPowers();
                    } else if (button == 0) {
                        // Left click on a locked power asks the server to unlock it instead of
                        // selecting it; this screen never adds to unlockedPowers itself.
                        if (hasRequirements(pid) && !unlockedPowers.contains(pid)) {
                            PalladiumPacketHandler.sendToServer(new C2SNexusUnlockPacket(nexusId, pid));
                        } else {
                            // Clicking the already selected power deselects it.
                            selectedStorageId = pid.equals(selectedStorageId) ? null : pid;
                        }
                    }
                    // Returns true for any button on a cell, even buttons that trigger no action.
                    return true;
                }
            }
        }

        int panelW = (PSLOT * PVISIBLE) + (PGAP * (PVISIBLE - 1));
        int px = this.f_96543_ / 2 - panelW / 2;
        // Playlist hits use playlistScrollCur like drawing; right click empties the slot, left
        // click places the selected power and clears the selection, and left click with nothing
        // selected changes nothing.
        if (mouseX >= px && mouseX <= px + panelW && mouseY >= playlistY && mouseY <= playlistY + PSLOT) {
            for (int i = 0; i < slotAmount; i++) {
                float x = px + (i - playlistScrollCur) * (PSLOT + PGAP);
                if (x + PSLOT < px || x > px + panelW) continue;
                if (mouseX >= x && mouseX < x + PSLOT) {
                    if (button == 1) { currentPlaylist.set(i, ""); }
                    else if (button == 0 && selectedStorageId != null) { currentPlaylist.set(i, selectedStorageId); selectedStorageId = null; }
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // While a tooltip is shown or fading and its content overflows, the wheel scrolls it by 15
        // per wheel unit and the lists stay still.
        if (lastHovered != null && lastTooltipContentHeight > lastTooltipMaxHeight) {
            tooltipScrollTarget -= delta * 15.0;
            int maxTScroll = Math.max(0, lastTooltipContentHeight - lastTooltipMaxHeight);
            tooltipScrollTarget = Mth.m_14036_(tooltipScrollTarget, 0, maxTScroll);
            return true;
        }

        // Otherwise the upper half of the screen scrolls the playlist one slot per wheel unit and
        // the lower half scrolls the grid 1.5 rows; a positive wheel value lowers the target.
        if (mouseY < this.f_96544_ / 2) {
            playlistScrollTarget -= delta;
            int maxPScroll = Math.max(0, slotAmount - PVISIBLE);
            playlistScrollTarget = Mth.m_14036_(playlistScrollTarget, 0, maxPScroll);
        } else {
            storageScrollTarget -= delta * 1.5;
            int totalRows = (int) Math.ceil(displayedPowers.size() / (float) SCOLS);
            int maxSScroll = Math.max(0, totalRows - storageRowsVis);
            storageScrollTarget = Mth.m_14036_(storageScrollTarget, 0, maxSScroll);
        }
        return true;
    }

    @Override public boolean m_7043_() { return false; }

    /**
     * Replaces the top byte with alpha, which is expected in 0 to 255: applyAlpha(0xFF222222, 128)
     * gives 0x80222222.
     */
    private static int applyAlpha(int color, int alpha) { return (color & 0x00FFFFFF) | (alpha << 24); }
    /**
     * Four one-wide edges; the side edges span only y+1 to y+h-1 so the corners are not drawn
     * twice.
     */
    private static void drawOutline(GuiGraphics gfx, int x, int y, int w, int h, int color) {
        gfx.m_280509_(x, y, x + w, y + 1, color); gfx.m_280509_(x, y + h - 1, x + w, y + h, color);
        gfx.m_280509_(x, y + 1, x + 1, y + h - 1, color); gfx.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, color);
    }
}
