/*
 * Draws a phone-style GPS app on the client: a pannable, zoomable top-down map centred on the
 * local player that shows saved waypoints, other players' reported positions and a route line,
 * plus a paged list of waypoints and a form to create or edit one. A single currentState value
 * picks which view renders and which branch of the mouse, scroll and key handlers runs. The form's
 * text boxes are built once at setup and afterwards only shown or hidden. Placement on screen
 * everywhere uses centre + (world − player − pan) × zoom, and clicks invert that formula.
 * Waypoints live in a static list shared by every instance; it is loaded from a CSV file once and
 * rewritten after each change and from the m_7861_ hook.
 */
package net.jalsanex.corewithstuff.client;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.jalsanex.corewithstuff.network.C2SToggleLocationPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

public class MapAppScreen extends Screen implements PhoneAppScreen {
    private final Screen parent;

    /**
     * Offset in world blocks from the player's position to the map centre; panX follows world X
     * and panY follows world Z. Zero keeps the player centred.
     */
    private double panX = 0;
    private double panY = 0;
    /**
     * Screen pixels per block, kept between 0.1 and 5.0 by the scroll handler.
     */
    private float zoom = 1.0F;

    private enum AppState { MAP, WAYPOINTS, CREATE_WAYPOINT, EDIT_WAYPOINT }
    private AppState currentState = AppState.MAP;

    /**
     * Belongs to the instance and starts true on every new screen; each click flips it and sends
     * the new value to the server.
     */
    private boolean broadcastLocation = true;

    /**
     * Dimension captured when a right-click opens the create form, so the new waypoint is stored
     * with the dimension the click was made in.
     */
    private String pendingDim = "";
    /**
     * Refers to the list element itself, so saving the form changes that element in place.
     */
    private Waypoint editingWaypoint = null;
    private EditBox nameBox;
    private EditBox xBox;
    private EditBox zBox;
    /**
     * Zero-based page of five entries in the list view.
     */
    private int waypointPage = 0;

    /**
     * Cleared at the start of each frame and set by whichever list button is hovered; it is drawn
     * last so it sits on top.
     */
    private String activeTooltip = null;
    /**
     * Static, so a chosen route outlives this screen; deletions compare it by identity with list
     * elements.
     */
    public static Waypoint activeRoute = null;

    /**
     * Other players' last known positions keyed by UUID; only read here, and entries in another
     * dimension are not drawn.
     */
    public static final Map<UUID, GlobalLocation> globalPlayerLocations = new HashMap<>();
    public static final List<Waypoint> waypoints = new ArrayList<>();

    /**
     * Static, so only the first instance reads the file and later instances reuse the list in
     * memory.
     */
    private static boolean dataLoaded = false;

    public MapAppScreen(Screen parent) {
        super(Component.m_237113_("Map App"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        if (!dataLoaded) {
            loadWaypoints();
            dataLoaded = true;
        }

        // The phone frame is 180 by 320 and centred in the window; every handler recomputes these
        // same values, so a layout change must be made in each. For a 480 by 400 window, px = 150
        // and py = 40.
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        // The form boxes are created and registered once, then hidden; showEditBoxes fills and
        // reveals them, and they stay registered in every state.
        nameBox = new EditBox(this.f_96547_, centerPhone - 60, py + 90, 120, 16, Component.m_237113_("Name"));
        // Caps the name at 15 characters and each coordinate at 10.
        nameBox.m_94199_(15);

        xBox = new EditBox(this.f_96547_, centerPhone - 60, py + 130, 55, 16, Component.m_237113_("X"));
        xBox.m_94199_(10);

        zBox = new EditBox(this.f_96547_, centerPhone + 5, py + 130, 55, 16, Component.m_237113_("Z"));
        zBox.m_94199_(10);

        this.m_142416_(nameBox);
        this.m_142416_(xBox);
        this.m_142416_(zBox);

        hideEditBoxes();
    }

    public void m_86600_() {
        super.m_86600_();
        // Needs both player and level because the check compares the dimension id and the
        // horizontal distance; a route in another dimension is kept untouched. Comparing the
        // squared distance with 25 avoids a square root.
        if (activeRoute != null && this.f_96541_.f_91074_ != null && this.f_96541_.f_91073_ != null) {
            String currentDim = this.f_96541_.f_91073_.m_46472_().m_135782_().toString();
            if (currentDim.equals(activeRoute.dimension)) {
                double dx = this.f_96541_.f_91074_.m_20185_() - activeRoute.x;
                double dz = this.f_96541_.f_91074_.m_20189_() - activeRoute.z;
                // Route ends once the player is within 5 blocks of the target
                if (dx * dx + dz * dz <= 25.0) activeRoute = null;
            }
        }
    }

    public void m_7861_() {
        // Writes the list before the superclass runs, so edits survive the screen closing.
        saveWaypoints();
        super.m_7861_();
    }

    /**
     * One line per waypoint: name,x,z,dimension. Any I/O failure is ignored and the file is left
     * as it was.
     */
    private static void saveWaypoints() {
        try {
            // The path is resolved against the directory held by the Minecraft instance; mkdirs
            // creates the folder on the first save.
            File file = new File(Minecraft.m_91087_().f_91069_, "corewithstuff_map/waypoints.csv");
            file.getParentFile().mkdirs();
            StringBuilder sb = new StringBuilder();
            for (Waypoint wp : waypoints) {
                // Commas are stripped from names so each line splits into four fields on load; a
                // name "a,b" is stored as "ab". Coordinates are written as full doubles.
                sb.append(wp.name.replace(",", "")).append(",").append(wp.x).append(",").append(wp.z).append(",").append(wp.dimension).append("\n");
            }
            // Replaces the whole file each time, so it mirrors the in-memory list.
            Files.writeString(file.toPath(), sb.toString());
        } catch (Exception e) {}
    }

    private static void loadWaypoints() {
        try {
            File file = new File(Minecraft.m_91087_().f_91069_, "corewithstuff_map/waypoints.csv");
            if (file.exists()) {
                // The list is cleared only when the file exists; with no file the list keeps what
                // it holds.
                waypoints.clear();
                for (String line : Files.readAllLines(file.toPath())) {
                    // Lines with fewer than four fields are skipped. A number that fails to parse
                    // throws out of the loop, so that line and every later line are dropped while
                    // earlier lines stay loaded.
                    String[] p = line.split(",");
                    if (p.length >= 4) waypoints.add(new Waypoint(p[0], Double.parseDouble(p[1]), Double.parseDouble(p[2]), p[3]));
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Only changes visibility; the text stays until the next showEditBoxes overwrites it.
     */
    private void hideEditBoxes() {
        nameBox.m_94194_(false);
        xBox.m_94194_(false);
        zBox.m_94194_(false);
    }

    private void showEditBoxes(String name, double x, double z) {
        nameBox.m_94144_(name);
        // Coordinates are truncated toward zero for display, so a click at x = -12.7 shows -12 and
        // is saved as -12.0.
        xBox.m_94144_(String.valueOf((int)x));
        zBox.m_94144_(String.valueOf((int)z));
        nameBox.m_94194_(true);
        xBox.m_94194_(true);
        zBox.m_94194_(true);
    }

    private void drawRouteLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        // Steps one pixel at a time along the unit direction and stamps a 3 by 3 square at each
        // step, stopping before the end point. From (0,0) to (3,4): length 5, step (0.6, 0.8),
        // squares centred on (0,0), (0,0), (1,1), (1,2), (2,3).
        float length = (float)Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
        // Identical endpoints would make the divisions below divide by zero.
        if (length == 0.0F) return;

        float dx = (x2 - x1) / length;
        float dy = (y2 - y1) / length;

        for (int i = 0; i < length; i++) {
            int drawX = (int)(x1 + dx * i);
            int drawY = (int)(y1 + dy * i);
            graphics.m_280509_(drawX - 1, drawY - 1, drawX + 2, drawY + 2, color);
        }
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order is background, frame, header, active tab, form overlay, registered widgets,
        // then tooltip; later draws cover earlier ones.
        this.m_280273_(graphics);
        this.activeTooltip = null;
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        graphics.m_280509_(px, py, px + 180, py + 320, 0xFF0D0D12);
        PhoneMainScreen.renderWallpaper(graphics, px, py);
        graphics.m_280509_(px + 4, py + 4, px + 180 - 4, py + 320 - 4, 0xEE1C1C24);
        graphics.m_280509_(px + 4, py + 4, px + 180 - 4, py + 30, 0xFF252530);
        graphics.m_280509_(px + 4, py + 30, px + 180 - 4, py + 31, 0x55000000);

        // Hover areas here must match the areas the click handler tests for the same control.
        boolean hoverBack = mouseX >= px + 6 && mouseX <= px + 45 && mouseY >= py + 8 && mouseY <= py + 20;
        graphics.m_280056_(this.f_96547_, "< Back", px + 8, py + 12, hoverBack ? 0xFFFFFFFF : 0xFFAAAAAA, false);
        String title = (currentState == AppState.WAYPOINTS || currentState == AppState.EDIT_WAYPOINT) ? "Saved" : "GPS";
        graphics.m_280137_(this.f_96547_, title, centerPhone - 10, py + 12, 0xFFFFFF);

        // Konum Broadcast Butonu
        boolean hoverBroadcast = mouseX >= px + 180 - 75 && mouseX <= px + 180 - 35 && mouseY >= py + 8 && mouseY <= py + 22;
        String gpsText = broadcastLocation ? "Loc: ON" : "Loc: OFF";
        int gpsColor = broadcastLocation ? (hoverBroadcast ? 0xFF55FF55 : 0xFF28A745) : (hoverBroadcast ? 0xFFFF5555 : 0xFFDC3545);
        graphics.m_280056_(this.f_96547_, gpsText, px + 180 - 75, py + 12, gpsColor, false);

        boolean hoverTab = mouseX >= px + 180 - 30 && mouseX <= px + 180 - 6 && mouseY >= py + 8 && mouseY <= py + 24;
        // The label names the view the button switches to.
        graphics.m_280056_(this.f_96547_, (currentState == AppState.MAP || currentState == AppState.CREATE_WAYPOINT) ? "List" : "Map", px + 180 - 28, py + 12, hoverTab ? 0xFFFFFFFF : 0xFFAAAAAA, false);

        if (currentState == AppState.WAYPOINTS) {
            renderWaypointsTab(graphics, px, py, centerPhone, mouseX, mouseY);
        } else if (currentState == AppState.MAP || currentState == AppState.CREATE_WAYPOINT) {
            renderMapTab(graphics, px, py, centerPhone, mouseX, mouseY);
        }

        if (currentState == AppState.CREATE_WAYPOINT || currentState == AppState.EDIT_WAYPOINT) {
            graphics.m_280168_().m_85836_();
            // Pushes the form overlay forward in depth so it covers markers and names drawn at the
            // default depth.
            graphics.m_280168_().m_252880_(0, 0, 200);
            graphics.m_280509_(px + 4, py + 31, px + 180 - 4, py + 320 - 4, 0xEE121218);

            graphics.m_280137_(this.f_96547_, currentState == AppState.CREATE_WAYPOINT ? "New Waypoint" : "Edit Waypoint", centerPhone, py + 50, 0xFFFFFF);
            graphics.m_280056_(this.f_96547_, "Name:", centerPhone - 60, py + 78, 0xAAAAAA, false);
            graphics.m_280056_(this.f_96547_, "X:", centerPhone - 60, py + 118, 0xAAAAAA, false);
            graphics.m_280056_(this.f_96547_, "Z:", centerPhone + 5, py + 118, 0xAAAAAA, false);

            boolean hoverSave = mouseX >= centerPhone - 40 && mouseX <= centerPhone + 40 && mouseY >= py + 160 && mouseY <= py + 180;
            graphics.m_280509_(centerPhone - 40, py + 160, centerPhone + 40, py + 180, hoverSave ? 0xFF45A049 : 0xFF2E7D32);
            graphics.m_280137_(this.f_96547_, "SAVE", centerPhone, py + 166, 0xFFFFFF);

            graphics.m_280137_(this.f_96547_, "Press ESC to Cancel", centerPhone, py + 195, 0x666666);
            graphics.m_280168_().m_85849_();
        }

        if (currentState == AppState.CREATE_WAYPOINT || currentState == AppState.EDIT_WAYPOINT) {
            // Widgets are drawn above the form overlay
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(0, 0, 250);
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            graphics.m_280168_().m_85849_();
        } else {
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
        }

        if (this.activeTooltip != null) {
            graphics.m_280557_(this.f_96547_, Component.m_237113_(this.activeTooltip), mouseX, mouseY);
        }
    }

    private void renderMapTab(GuiGraphics graphics, int px, int py, int centerPhone, int mouseX, int mouseY) {
        // Without a player or level nothing can be placed, so the map tab is left blank.
        if (this.f_96541_.f_91074_ == null || this.f_96541_.f_91073_ == null) return;

        int mapStartY = py + 31;
        int mapEndY = py + 320 - 4;
        int centerX = px + 90;
        // Vertical centre of the map area; with py = 40, mapStartY is 71 and mapEndY is 356,
        // giving 71 + 142 = 213.
        int centerY = mapStartY + (mapEndY - mapStartY) / 2;

        double playerX = this.f_96541_.f_91074_.m_20185_();
        double playerZ = this.f_96541_.f_91074_.m_20189_();
        String currentDim = this.f_96541_.f_91073_.m_46472_().m_135782_().toString();

        // Clips drawing to the map rectangle until the matching call after the player markers, so
        // lines and heads past the edge are cut off.
        graphics.m_280588_(px + 4, mapStartY, px + 180 - 4, mapEndY);
        graphics.m_280509_(px + 4, mapStartY, px + 180 - 4, mapEndY, 0xFF0D1117);

        // Grid cells are 50 × zoom pixels but never fewer than 20: at zoom 0.2 spacing is 20, at
        // zoom 2 it is 100.
        int gridSpacing = (int)Math.max(20, 50 * zoom);
        // Java's remainder keeps the dividend's sign, so the offset lies strictly between −spacing
        // and spacing; starting the loops one spacing earlier covers the near edge. With panX 30
        // and zoom 1 the offset is −30, so vertical lines fall at px − 76, px − 26, px + 24 and so
        // on.
        int offsetX = (int)((-panX * zoom) % gridSpacing);
        int offsetY = (int)((-panY * zoom) % gridSpacing);

        for (int x = px + 4 + offsetX - gridSpacing; x < px + 180; x += gridSpacing) graphics.m_280509_(x, mapStartY, x + 1, mapEndY, 0x1A445588);
        for (int y = mapStartY + offsetY - gridSpacing; y < mapEndY; y += gridSpacing) graphics.m_280509_(px + 4, y, px + 180 - 4, y + 1, 0x1A445588);
        // The crosshair marks the view centre, which is the player only while the pan is zero.
        graphics.m_280509_(centerX - 10, centerY, centerX + 11, centerY + 1, 0x33FFFFFF);
        graphics.m_280509_(centerX, centerY - 10, centerX + 1, centerY + 11, 0x33FFFFFF);

        if (activeRoute != null && activeRoute.dimension.equals(currentDim)) {
            // The player's own screen spot: its world offset is zero, so only the pan moves it off
            // centre.
            int mySx = centerX - (int)(panX * zoom);
            int mySy = centerY - (int)(panY * zoom);
            // The route end uses the same projection as the waypoint markers.
            int routeX = centerX + (int)((activeRoute.x - playerX - panX) * zoom);
            int routeY = centerY + (int)((activeRoute.z - playerZ - panY) * zoom);
            drawRouteLine(graphics, mySx, mySy, routeX, routeY, 0x8800FF00);
        }

        for (Waypoint wp : waypoints) {
            if (!wp.dimension.equals(currentDim)) continue;
            int sx = centerX + (int)((wp.x - playerX - panX) * zoom);
            int sy = centerY + (int)((wp.z - playerZ - panY) * zoom);

            // Markers outside the map rectangle are skipped rather than drawn and clipped.
            if (sx > px && sx < px + 180 && sy > mapStartY && sy < mapEndY) {
                graphics.m_280509_(sx - 2, sy - 2, sx + 2, sy + 2, 0xFFFF3333);
                graphics.m_280137_(this.f_96547_, wp.name, sx, sy - 12, 0xFFFFAA);
            }
        }

        // The local player's tab-list entry supplies the skin; if it is absent no own marker is
        // drawn.
        PlayerInfo localInfo = this.f_96541_.m_91403_().m_104949_(this.f_96541_.f_91074_.m_20148_());
        if (localInfo != null) {
            int mySx = centerX - (int)(panX * zoom);
            int mySy = centerY - (int)(panY * zoom);
            ResourceLocation skin = localInfo.m_105337_();

            graphics.m_280137_(this.f_96547_, "You", mySx, mySy - 14, 0x55FF55);
            // Draws the 8 by 8 face region of the 64 by 64 skin, then the hat layer at u = 40 over
            // it.
            graphics.m_280163_(skin, mySx - 4, mySy - 4, 8.0F, 8.0F, 8, 8, 64, 64);
            graphics.m_280163_(skin, mySx - 4, mySy - 4, 40.0F, 8.0F, 8, 8, 64, 64);
        }

        for (PlayerInfo info : this.f_96541_.m_91403_().m_105142_()) {
            // The local player is skipped here because the own marker above is placed from the
            // live position rather than the reported one.
            if (info.m_105312_().getId().equals(this.f_96541_.f_91074_.m_20148_())) continue;
            GlobalLocation loc = globalPlayerLocations.get(info.m_105312_().getId());
            if (loc != null && loc.dimension.equals(currentDim)) {
                int sx = centerX + (int)((loc.x - playerX - panX) * zoom);
                int sy = centerY + (int)((loc.z - playerZ - panY) * zoom);
                // The margins keep the name label and head inside the clip, so players near an
                // edge are hidden rather than cut in half.
                if (sx > px + 8 && sx < px + 180 - 8 && sy > mapStartY + 16 && sy < mapEndY - 8) {
                    graphics.m_280137_(this.f_96547_, info.m_105312_().getName(), sx, sy - 14, 0xFFFFFF);
                    ResourceLocation skin = info.m_105337_();
                    graphics.m_280163_(skin, sx - 4, sy - 4, 8.0F, 8.0F, 8, 8, 64, 64);
                    graphics.m_280163_(skin, sx - 4, sy - 4, 40.0F, 8.0F, 8, 8, 64, 64);
                }
            }
        }
        graphics.m_280618_();

        // "STOP ROUTE" BUTONU
        if (activeRoute != null) {
            // Drawn after clipping ends so it is never cut; this rectangle, 35 pixels either side
            // of the map centre, must match the one the click handler tests.
            int stopBtnX = centerX - 35;
            int stopBtnY = mapStartY + 10;
            boolean hoverStop = mouseX >= stopBtnX && mouseX <= stopBtnX + 70 && mouseY >= stopBtnY && mouseY <= stopBtnY + 16;
            graphics.m_280509_(stopBtnX, stopBtnY, stopBtnX + 70, stopBtnY + 16, hoverStop ? 0xFFFF4444 : 0xAAFF3333);
            graphics.m_280137_(this.f_96547_, "Stop Route", centerX, stopBtnY + 4, 0xFFFFFF);
        }

        // The coordinate bar is drawn over the bottom of the map after clipping ends.
        graphics.m_280509_(px + 4, py + 320 - 20, px + 180 - 4, py + 320 - 4, 0xCC0D0D12);

        // Inverts the map projection. With player x 100, panX 0, zoom 2 and the cursor 60 pixels
        // right of centre, the readout is 100 + 60 / 2 = 130.
        double exactMouseX = playerX + panX + ((mouseX - centerX) / zoom);
        double exactMouseZ = playerZ + panY + ((mouseY - centerY) / zoom);

        boolean inMapBounds = mouseX >= px + 4 && mouseX <= px + 180 - 4 && mouseY >= mapStartY && mouseY <= mapEndY;

        if (inMapBounds && currentState == AppState.MAP) {
            graphics.m_280056_(this.f_96547_, String.format("X: %d Z: %d", (int)exactMouseX, (int)exactMouseZ), px + 8, py + 320 - 16, 0xAAAAAA, false);

            // Shown only to players passing the permission check at level 2, the same check the T
            // key handler makes before teleporting.
            if (this.f_96541_.f_91074_.m_20310_(2)) {
                graphics.m_280056_(this.f_96547_, "[T] to TP", px + 180 - 45, py + 320 - 16, 0x5555FF, false);
            }
        }
    }

    private void renderWaypointsTab(GuiGraphics graphics, int px, int py, int centerPhone, int mouseX, int mouseY) {
        int startY = py + 36;
        // Decides both whether the TP button exists and where the other buttons sit.
        boolean isOp = this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(2);

        for (int i = 0; i < 5; i++) {
            // Five rows per page: page 1 shows indices 5 to 9, and the loop stops early at the end
            // of the list.
            int index = waypointPage * 5 + i;
            if (index >= waypoints.size()) break;

            Waypoint wp = waypoints.get(index);
            // Rows are 42 pixels apart and 38 tall, leaving 4-pixel gaps.
            int entryY = startY + (i * 42);

            boolean isHovered = mouseX >= px + 8 && mouseX <= px + 180 - 8 && mouseY >= entryY && mouseY <= entryY + 38;
            graphics.m_280509_(px + 8, entryY, px + 180 - 8, entryY + 38, isHovered ? 0xFF2A2C3A : 0xFF1C1D26);
            graphics.m_280056_(this.f_96547_, wp.name, px + 12, entryY + 4, 0xFFFFFF, false);

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(0.8F, 0.8F, 1.0F);
            // Takes the part after the first colon, turns underscores into spaces and upper-cases
            // it, so "ns:some_place" reads "SOME PLACE".
            String cleanDim = wp.dimension.split(":")[1].replace("_", " ").toUpperCase();
            // Positions are divided by the 0.8 scale so the text lands at px + 12, entryY + 16
            // once scaled: 100 becomes 125, which scales back to 100.
            graphics.m_280056_(this.f_96547_, cleanDim + " | X:" + (int)wp.x + " Z:" + (int)wp.z, (int)((px + 12) / 0.8F), (int)((entryY + 16) / 0.8F), 0xFFAAAAAA, false);
            graphics.m_280168_().m_85849_();

            int btnY = entryY + 24;

            // Operators get a fourth button, so the others shift 23 pixels left: without it
            // Delete, Route and Edit start at px + 118, 138 and 158; with it at px + 95, 115 and
            // 135, with TP at px + 155. The click handler repeats these offsets.
            int delX = px + 180 - (isOp ? 85 : 62);
            boolean hoverD = mouseX >= delX && mouseX <= delX + 16 && mouseY >= btnY && mouseY <= btnY + 10;
            if (hoverD) activeTooltip = "Delete Waypoint";
            graphics.m_280509_(delX, btnY, delX + 16, btnY + 10, 0xFF441111);
            graphics.m_280137_(this.f_96547_, "X", delX + 8, btnY + 1, hoverD ? 0xFFFF5555 : 0xFFAA3333);

            int findX = px + 180 - (isOp ? 65 : 42);
            boolean hoverF = mouseX >= findX && mouseX <= findX + 16 && mouseY >= btnY && mouseY <= btnY + 10;
            if (hoverF) activeTooltip = "Route to Location";
            graphics.m_280509_(findX, btnY, findX + 16, btnY + 10, 0xFF222233);
            graphics.m_280137_(this.f_96547_, "F", findX + 8, btnY + 1, hoverF ? 0xFF7777FF : 0xFF5555AA);

            int editX = px + 180 - (isOp ? 45 : 22);
            boolean hoverE = mouseX >= editX && mouseX <= editX + 16 && mouseY >= btnY && mouseY <= btnY + 10;
            if (hoverE) activeTooltip = "Edit Waypoint";
            graphics.m_280509_(editX, btnY, editX + 16, btnY + 10, 0xFF332A11);
            graphics.m_280137_(this.f_96547_, "E", editX + 8, btnY + 1, hoverE ? 0xFFFFAA00 : 0xFFCC8800);

            if (isOp) {
                int tpX = px + 180 - 25;
                boolean hoverTP = mouseX >= tpX && mouseX <= tpX + 16 && mouseY >= btnY && mouseY <= btnY + 10;
                if (hoverTP) activeTooltip = "Teleport";
                graphics.m_280509_(tpX, btnY, tpX + 16, btnY + 10, 0xFF113311);
                graphics.m_280137_(this.f_96547_, "TP", tpX + 8, btnY + 1, hoverTP ? 0xFF55FF55 : 0xFF28A745);
            }
        }

        // With an empty list the loop draws nothing, so this message is the only content.
        if (waypoints.isEmpty()) graphics.m_280137_(this.f_96547_, "No locations saved.", centerPhone, py + 120, 0x666666);

        // The arrows use the same conditions as the scroll handler; with 10 waypoints on page 1
        // the down arrow is hidden because 10 < 10 fails.
        if (waypointPage > 0) graphics.m_280056_(this.f_96547_, "▲", centerPhone - 4, py + 33, 0xFFFFFF, false);
        if ((waypointPage + 1) * 5 < waypoints.size()) graphics.m_280056_(this.f_96547_, "▼", centerPhone - 4, py + 245, 0xFFFFFF, false);
    }

    /**
     * While the form is open only the Save button is handled here; other clicks go to the
     * superclass so the text boxes can take focus.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int centerPhone = px + 90;

        if (currentState == AppState.CREATE_WAYPOINT || currentState == AppState.EDIT_WAYPOINT) {
            if (mouseX >= centerPhone - 40 && mouseX <= centerPhone + 40 && mouseY >= py + 160 && mouseY <= py + 180) {
                saveWaypointData();
                return true;
            }
            return super.m_6375_(mouseX, mouseY, button);
        }

        // The header row is tested before the tab areas, so these controls win everywhere outside
        // the form.
        if (mouseY >= py + 8 && mouseY <= py + 24) {
            if (mouseX >= px + 6 && mouseX <= px + 45) {
                this.f_96541_.m_91152_(this.parent);
                return true;
            }
            // Flips the local flag and sends its new value to the server in one step.
            if (mouseX >= px + 180 - 90 && mouseX <= px + 180 - 40) {
                broadcastLocation = !broadcastLocation;
                PacketHandler.INSTANCE.sendToServer(new C2SToggleLocationPacket(broadcastLocation));
                return true;
            }
            if (mouseX >= px + 180 - 30 && mouseX <= px + 180 - 6) {
                // From the list this returns to the map and from the map it opens the list; the
                // form states return earlier and never reach here.
                currentState = (currentState == AppState.MAP) ? AppState.WAYPOINTS : AppState.MAP;
                hideEditBoxes();
                return true;
            }
        }

        if (currentState == AppState.MAP) {
            int mapStartY = py + 31;
            // The Stop Route button takes only left clicks and is tested before right-click
            // handling.
            if (activeRoute != null && button == 0) {
                int stopBtnX = centerPhone - 35;
                int stopBtnY = mapStartY + 10;
                if (mouseX >= stopBtnX && mouseX <= stopBtnX + 70 && mouseY >= stopBtnY && mouseY <= stopBtnY + 16) {
                    activeRoute = null;
                    return true;
                }
            }

            // Right click removes a waypoint under the cursor or starts creating a new one
            if (button == 1) {
                int mapEndY = py + 320 - 4;
                if (mouseX >= px + 4 && mouseX <= px + 180 - 4 && mouseY >= mapStartY && mouseY <= mapEndY) {
                    int centerX = px + 90;
                    int centerY = mapStartY + (mapEndY - mapStartY) / 2;

                    double playerX = this.f_96541_.f_91074_.m_20185_();
                    double playerZ = this.f_96541_.f_91074_.m_20189_();
                    String currentDim = this.f_96541_.f_91073_.m_46472_().m_135782_().toString();

                    // Checks waypoints in list order and removes the first one within 6 pixels of
                    // the cursor on both axes, clearing the route if it is that same object and
                    // saving at once.
                    for (int i = 0; i < waypoints.size(); i++) {
                        Waypoint wp = waypoints.get(i);
                        if (wp.dimension.equals(currentDim)) {
                            int sx = centerX + (int)((wp.x - playerX - panX) * zoom);
                            int sy = centerY + (int)((wp.z - playerZ - panY) * zoom);

                            if (Math.abs(mouseX - sx) < 6 && Math.abs(mouseY - sy) < 6) {
                                if (activeRoute == waypoints.get(i)) activeRoute = null;
                                waypoints.remove(i);
                                saveWaypoints();
                                return true;
                            }
                        }
                    }

                    // Same inversion as the coordinate readout; these values prefill the create
                    // form.
                    double ex = playerX + panX + ((mouseX - centerX) / zoom);
                    double ez = playerZ + panY + ((mouseY - centerY) / zoom);
                    pendingDim = currentDim;
                    showEditBoxes("Location", ex, ez);
                    currentState = AppState.CREATE_WAYPOINT;
                    return true;
                }
            }
        }

        if (currentState == AppState.WAYPOINTS && button == 0) {
            int startY = py + 36;
            // Recomputed here so the hit-testing layout matches what the renderer drew.
            boolean isOp = this.f_96541_.f_91074_.m_20310_(2);

            for (int i = 0; i < 5; i++) {
                int index = waypointPage * 5 + i;
                if (index >= waypoints.size()) break;
                int entryY = startY + (i * 42);
                int btnY = entryY + 24;

                int delX = px + 180 - (isOp ? 85 : 62);
                int findX = px + 180 - (isOp ? 65 : 42);
                int editX = px + 180 - (isOp ? 45 : 22);
                // Only meaningful for operators; the TP test below is guarded by isOp.
                int tpX = px + 180 - 25;

                if (mouseX >= delX && mouseX <= delX + 16 && mouseY >= btnY && mouseY <= btnY + 10) {
                    if (activeRoute == waypoints.get(index)) activeRoute = null;
                    // Removing shifts later entries up by one, so the next frame shows the
                    // following waypoint in this row.
                    waypoints.remove(index);
                    saveWaypoints();
                    return true;
                }
                if (mouseX >= findX && mouseX <= findX + 16 && mouseY >= btnY && mouseY <= btnY + 10) {
                    // Setting panX = wp.x − playerX makes the projection give centre + 0, so the
                    // waypoint sits at the map centre.
                    this.panX = waypoints.get(index).x - this.f_96541_.f_91074_.m_20185_();
                    this.panY = waypoints.get(index).z - this.f_96541_.f_91074_.m_20189_();
                    activeRoute = waypoints.get(index);
                    currentState = AppState.MAP;
                    return true;
                }
                if (mouseX >= editX && mouseX <= editX + 16 && mouseY >= btnY && mouseY <= btnY + 10) {
                    editingWaypoint = waypoints.get(index);
                    showEditBoxes(editingWaypoint.name, editingWaypoint.x, editingWaypoint.z);
                    currentState = AppState.EDIT_WAYPOINT;
                    return true;
                }
                if (isOp && mouseX >= tpX && mouseX <= tpX + 16 && mouseY >= btnY && mouseY <= btnY + 10) {
                    // Builds a command that switches to the waypoint's dimension and teleports
                    // there keeping the current height (~); the screen is then closed by setting
                    // no screen.
                    this.f_96541_.m_91403_().m_246623_("execute in " + waypoints.get(index).dimension + " run tp @s " + waypoints.get(index).x + " ~ " + waypoints.get(index).z);
                    this.f_96541_.m_91152_(null);
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Shared by the Save button and Enter. A blank name becomes "Location"; if either coordinate
     * is not a number the list is left unchanged, yet the form still closes, returning to the map
     * after create and to the list after edit.
     */
    private void saveWaypointData() {
        try {
            String name = nameBox.m_94155_().trim();
            if (name.isEmpty()) name = "Location";
            double x = Double.parseDouble(xBox.m_94155_().trim());
            double z = Double.parseDouble(zBox.m_94155_().trim());
            // A new waypoint takes the dimension captured when the form was opened, not the
            // current one.
            if (currentState == AppState.CREATE_WAYPOINT) waypoints.add(new Waypoint(name, x, z, pendingDim));
            else if (currentState == AppState.EDIT_WAYPOINT && editingWaypoint != null) {
                // Changing the object in place means an active route pointing at it follows the
                // new coordinates.
                editingWaypoint.name = name;
                editingWaypoint.x = x;
                editingWaypoint.z = z;
            }
            saveWaypoints();
        } catch (NumberFormatException e) {}
        hideEditBoxes();
        currentState = (currentState == AppState.CREATE_WAYPOINT) ? AppState.MAP : AppState.WAYPOINTS;
    }

    /**
     * A left drag on the map moves the view against the drag in world blocks: 10 pixels at zoom 2
     * changes the pan by 5, so the map follows the cursor.
     */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (currentState == AppState.MAP && button == 0) {
            panX -= dragX / zoom;
            panY -= dragY / zoom;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (currentState == AppState.MAP) {
            // One notch (delta 1) adds 0.2, so 1.0 becomes 1.2; the lower clamp keeps the
            // projection's divisor above zero.
            zoom += delta * 0.2F;
            if (zoom < 0.1F) zoom = 0.1F;
            if (zoom > 5.0F) zoom = 5.0F;
            return true;
        }
        if (currentState == AppState.WAYPOINTS) {
            // Scrolling changes pages only while a page exists in that direction, matching the
            // arrows.
            if (delta > 0.0D && waypointPage > 0) waypointPage--;
            if (delta < 0.0D && (waypointPage + 1) * 5 < waypoints.size()) waypointPage++;
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (currentState == AppState.CREATE_WAYPOINT || currentState == AppState.EDIT_WAYPOINT) {
            // Enter / keypad Enter saves, Escape cancels the form
            if (keyCode == 257 || keyCode == 335) {
                saveWaypointData();
                return true;
            }
            if (keyCode == 256) {
                hideEditBoxes();
                currentState = (currentState == AppState.CREATE_WAYPOINT) ? AppState.MAP : AppState.WAYPOINTS;
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        int px = (this.f_96543_ - 180) / 2;
        int py = (this.f_96544_ - 320) / 2;
        int mapStartY = py + 31;
        int mapEndY = py + 320 - 4;
        // Key events carry no cursor position, so it is read from the mouse handler and scaled
        // from window pixels to GUI units: on a 1920-pixel window with a 960-unit GUI, pixel 1000
        // becomes 500.
        double mouseX = this.f_96541_.f_91067_.m_91589_() * this.f_96541_.m_91268_().m_85445_() / this.f_96541_.m_91268_().m_85443_();
        double mouseY = this.f_96541_.f_91067_.m_91594_() * this.f_96541_.m_91268_().m_85446_() / this.f_96541_.m_91268_().m_85444_();

        // T teleports an operator to the player or map position under the cursor
        if (currentState == AppState.MAP && keyCode == 84) {
            if (this.f_96541_.f_91074_.m_20310_(2)) {
                if (mouseX >= px + 4 && mouseX <= px + 180 - 4 && mouseY >= mapStartY && mouseY <= mapEndY) {
                    int centerX = px + 90;
                    int centerY = mapStartY + (mapEndY - mapStartY) / 2;
                    double playerX = this.f_96541_.f_91074_.m_20185_();
                    double playerZ = this.f_96541_.f_91074_.m_20189_();
                    String currentDim = this.f_96541_.f_91073_.m_46472_().m_135782_().toString();

                    // A player marker within 8 pixels of the cursor wins over the bare map point,
                    // and the command names that player as the target.
                    for (PlayerInfo info : this.f_96541_.m_91403_().m_105142_()) {
                        GlobalLocation loc = globalPlayerLocations.get(info.m_105312_().getId());
                        if (loc != null && loc.dimension.equals(currentDim)) {
                            int sx = centerX + (int)((loc.x - playerX - panX) * zoom);
                            int sy = centerY + (int)((loc.z - playerZ - panY) * zoom);
                            if (Math.abs(mouseX - (double)sx) < 8.0D && Math.abs(mouseY - (double)sy) < 8.0D) {
                                this.f_96541_.m_91403_().m_246623_("tp @s " + info.m_105312_().getName());
                                this.f_96541_.m_91152_(null);
                                return true;
                            }
                        }
                    }

                    // Otherwise teleports to the block under the cursor, truncated to int, keeping
                    // the current height.
                    int exactX = (int)(playerX + panX + ((mouseX - centerX) / zoom));
                    int exactZ = (int)(playerZ + panY + ((mouseY - centerY) / zoom));
                    this.f_96541_.m_91403_().m_246623_("tp @s " + exactX + " ~ " + exactZ);
                    this.f_96541_.m_91152_(null);
                    return true;
                }
            }
        }

        // Escape steps back from the list to the map first and leaves to the parent screen only
        // from the map.
        if (keyCode == 256) {
            if (currentState != AppState.MAP) {
                currentState = AppState.MAP;
                return true;
            }
            this.f_96541_.m_91152_(this.parent);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    public boolean m_7043_() { return false; }

    /**
     * Mutable holder of one player's horizontal position and dimension id, matched against the
     * current level's id string.
     */
    public static class GlobalLocation {
        public double x;
        public double z;
        public String dimension;
        public GlobalLocation(double x, double z, String dimension) {
            this.x = x;
            this.z = z;
            this.dimension = dimension;
        }
    }

    /**
     * Mutable so the edit form can change an entry in place; dimension holds the full id string
     * and is compared with equals when filtering by the current level.
     */
    public static class Waypoint {
        String name;
        double x, z;
        String dimension;
        Waypoint(String name, double x, double z, String dimension) {
            this.name = name;
            this.x = x;
            this.z = z;
            this.dimension = dimension;
        }
    }
}
