/*
 * Draws a custom control panel for a gravity device and turns clicks and typing into packets for
 * the server. Four step buttons and a text field edit `localGravity`, which is clamped to 0–10 and
 * rounded to hundredths before `SetGravityValuePacket` carries it to the server. A toggle strip
 * sends `ToggleGravityPacket` instead. The "G:" readout, the toggle state and the energy and
 * oxygen bars read the menu `f_97732_` on every draw, so they show synced values rather than the
 * local copy. `localGravity` is seeded once from the menu in `m_181908_`, gated by
 * `gravityInitialized`, which `m_7856_` resets. Clicks are hit-tested against the same `ADJ` and
 * `TOG` tables the background uses for drawing.
 */
package net.jalsanex.corewithstuff.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SetGravityValuePacket;
import net.jalsanex.corewithstuff.network.ToggleGravityPacket;

public class GravityGeneratorScreen extends AbstractContainerScreen<GravityGeneratorMenu> {

    // Adjust buttons: [left, top, w, h] — coords are relative to leftPos / topPos
    private static final int[][] ADJ = {
            {   8, 41, 35, 12 },
            {  47, 41, 35, 12 },
            {  86, 41, 35, 12 },
            { 125, 41, 35, 12 }
    };


    /**
     * Parallel to `ADJ`: index i gives button i its label and its step, so all three arrays must
     * keep the same order and length of four, which the loops hard-code.
     */
    private static final String[] ADJ_LABEL = { "-1.0", "-0.1", "+0.1", "+1.0" };
    private static final double[] ADJ_DELTA = { -1.0,   -0.1,   0.1,    1.0   };

    // Toggle button: [left, top, w, h]
    private static final int[] TOG = { 7, 56, 162, 10 };

    // Field elements (stored as absolute coords)
    private EditBox gravityInput;

    // — local gravity state
    private double localGravity = 1.0;
    /**
     * Stays false until menu data has arrived, so the tick copies the server's value in only once
     * and never overwrites later edits.
     */
    private boolean gravityInitialized = false;

    public GravityGeneratorScreen(GravityGeneratorMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
    }

    // Init

    @Override
    protected void m_7856_() {
        // Set before the super call so the layout it computes uses the full 196-pixel height,
        // matching the `y + 196` bottom edge drawn in the background.
        f_97727_ = 196;
        super.m_7856_();

        // Push vanilla title/inv labels off-screen
        f_97729_ = 10000;
        f_97731_ = 10000;

        // Cleared on every run of this method so a rebuilt screen takes the server's value again
        // on the next tick.
        gravityInitialized = false;

        // The gravity input sits inside the LCD recess

        int fieldX = f_97735_ + 8;
        // The field is 90 wide from `x + 8`, so it fills the dark LCD recess drawn from `x + 8` to
        // `x + 98` and `y + 26` to `y + 38`.
        int fieldY = f_97736_ + 28;   // inside the LCD panel
        gravityInput = new EditBox(this.f_96547_, fieldX, fieldY, 90, 12, Component.m_237119_());
        gravityInput.m_94199_(8);
        // Starts as "1.00" until the synced value replaces it in the tick.
        gravityInput.m_94144_(fmt(localGravity));
        // Allows up to two digits, an optional dot and up to two decimals, e.g. "12.34" passes and
        // "123" is rejected. Text such as "." passes here but fails parsing, and `commit` then
        // keeps the previous value.
        gravityInput.m_94153_(s -> s.isEmpty() || s.matches("\\d{0,2}\\.?\\d{0,2}"));
        gravityInput.m_94182_(false);
        gravityInput.m_94202_(0xFF00EEFF);  // cyan text
        gravityInput.m_94205_(0xFF557788);  // uneditable text color
        m_142416_(gravityInput);
    }

    // Tick — take the initial gravity value from the menu once it is synced

    @Override
    protected void m_181908_() {
        super.m_181908_();
        if (gravityInput != null) gravityInput.m_94120_();
        // A positive max energy is the sign that menu data has synced; until then
        // `getCustomGravity` is not copied.
        if (!gravityInitialized && f_97732_.getMaxEnergy() > 0) {
            localGravity = f_97732_.getCustomGravity();
            // Skipped while the field reports `m_93696_`, the same check `m_7933_` uses, so text
            // the player is typing is not replaced.
            if (!gravityInput.m_93696_()) gravityInput.m_94144_(fmt(localGravity));
            gravityInitialized = true;
        }
    }

    // Render

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, delta);
        m_280072_(gfx, mouseX, mouseY);
        // Runs after everything else so the tooltips are drawn on top of the panel and slots.
        renderCustomTooltips(gfx, mouseX, mouseY);
    }

    // Background

    @Override
    protected void m_7286_(GuiGraphics gfx, float pt, int mx, int my) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        final int x = f_97735_;
        final int y = f_97736_;

        // On/Off

        // Panel background
        gfx.m_280509_(x + 6, y + 14, x + 170, y + 68, 0xFF00BBCC);

        // Inset by one pixel from the cyan rectangle above it, which leaves a 1-pixel cyan border.
        gfx.m_280509_(x + 7, y + 15, x + 169, y + 67, 0xFF0D1117);

        // Cyan accent line at the top of the header
        gfx.m_280509_(x + 7, y + 15, x + 169, y + 16, 0xFF00EEFF);

        gfx.m_280056_(this.f_96547_, "◈ GRAVITY CONTROL", x + 10, y + 17, 0xFF00EEFF, false);

        // Horizontal separator below the header
        gfx.m_280509_(x + 7, y + 24, x + 169, y + 25, 0xFF002233);

        // ── Gravity value row (inside the LCD panel) ──────────────────────────
        // LCD recess
        gfx.m_280509_(x + 7, y + 25, x + 99, y + 39, 0xFF007799);
        gfx.m_280509_(x + 8, y + 26, x + 98, y + 38, 0xFF060D14);

        gfx.m_280056_(this.f_96547_, "G:", x + 101, y + 29, 0xFF446677, false);

        // Shows the menu's value, not `localGravity`, so after a click the readout changes only
        // once the server's value comes back.
        String gravStr = fmt(f_97732_.getCustomGravity());
        gfx.m_280056_(this.f_96547_, gravStr, x + 112, y + 29, 0xFF00EEFF, false);

        // Separator between gravity row and adjust buttons
        gfx.m_280509_(x + 7,         y + 39, x + 169, y + 40, 0xFF002233);

        // Adjust buttons
        for (int i = 0; i < 4; i++) {
            int[] b  = ADJ[i];
            int bx   = x + b[0];
            int by   = y + b[1];
            int bw   = b[2];
            int bh   = b[3];
            // Half-open bounds, the same test `m_6375_` uses, so a highlighted button is exactly
            // one that a click would hit.
            boolean hov = mx >= bx && mx < bx + bw && my >= by && my < by + bh;

            // The outline is drawn 1 pixel larger on every side, then the body is painted over it,
            // leaving a 1-pixel ring.
            gfx.m_280509_(bx-1, by-1, bx+bw+1, by+bh+1, hov ? 0xFF00EEFF : 0xFF006677);
            gfx.m_280509_(bx,    by,    bx+bw,   by+bh,   hov ? 0xFF004455 : 0xFF001A22);
            gfx.m_280509_(bx,    by,    bx+bw,   by+1,    hov ? 0xFF0088AA : 0xFF003344);
            gfx.m_280137_(this.f_96547_, ADJ_LABEL[i], bx + bw / 2, by + 2, hov ? 0xFFFFFFFF : 0xFF88BBCC);
        }

        gfx.m_280509_(x + 7, y + 54, x + 169, y + 55, 0xFF002233);

        // Toggle Button
        boolean on  = f_97732_.isGravityEnabled();
        int tx  = x + TOG[0];
        int ty  = y + TOG[1];
        int tw  = TOG[2];
        int th  = TOG[3];

        // Mouse hover over toggle...
        boolean togHov = mx >= tx && mx < tx + tw && my >= ty && my < ty + th;

        // Glow
        gfx.m_280509_(tx-1, ty-1, tx+tw+1, ty+th+1, on ? 0xFF00FF88 : 0xFFFF3355);
        gfx.m_280509_(tx,    ty,    tx+tw,   ty+th,   on
                ? (togHov ? 0xFF005533 : 0xFF002A15)
                : (togHov ? 0xFF550015 : 0xFF2A000A));
        // Centred on `tx + tw / 2` (`x + 88`); the text and its colour follow the menu's enabled
        // state, and both colours turn white on hover.
        gfx.m_280137_(this.f_96547_, on ? "● GRAVITY FIELD  ACTIVE" : "○ GRAVITY FIELD  OFFLINE", tx + tw / 2, ty + 1, on ? (togHov ? 0xFFFFFFFF : 0xFF00FF99) : (togHov ? 0xFFFFFFFF : 0xFFFF4466));

        // Energy + Oxygen Panel
        final int ENERGY_Y  = y + 69;
        final int ENERGY_H  = 43;
        final int BAR_H     = 8;
        // 160 pixels spans `x + 8` to `x + 168`, the same edge the right-aligned value text uses.
        final int BAR_W     = 160;

        // Energy + Oxygen panel background
        gfx.m_280509_(x + 6, ENERGY_Y - 1, x + 170, ENERGY_Y + ENERGY_H + 1, 0xFF00BBCC);
        gfx.m_280509_(x + 7, ENERGY_Y, x + 169, ENERGY_Y + ENERGY_H, 0xFF0D1117);

        // Energy label + value
        gfx.m_280056_(this.f_96547_, "FE", x + 9, ENERGY_Y + 2, 0xFF56313F, false);
        String feVal = f_97732_.getEnergy() + " / " + f_97732_.getMaxEnergy();
        // Right-aligned by subtracting the text width from `x + 168`.
        gfx.m_280056_(this.f_96547_, feVal, x + 168 - this.f_96547_.m_92895_(feVal), ENERGY_Y + 2, 0xFF56313F, false);

        // Energy bar
        int feFilledW = f_97732_.getMaxEnergy() > 0
                ? f_97732_.getEnergy() * BAR_W / f_97732_.getMaxEnergy() : 0;
        // Filled width is energy × 160 / max, multiplied first so integer division keeps
        // precision, e.g. 2500 of 10000 gives 400000 / 10000 = 40 pixels; a max of 0 gives 0.
        drawFEBar(gfx, x + 8, ENERGY_Y + 10, BAR_W, BAR_H, feFilledW);

        // Divider inside panel
        gfx.m_280509_(x + 8, ENERGY_Y + 20, x + 168, ENERGY_Y + 21, 0xFF001122);

        // Oxygen row
        if (f_97732_.hasOxygenGenerator()) {
            gfx.m_280056_(this.f_96547_, "O2", x + 9, ENERGY_Y + 23, 0xFF233560, false);
            String o2Val = f_97732_.getOxygen() + " / " + f_97732_.getMaxOxygen();
            gfx.m_280056_(this.f_96547_, o2Val, x + 168 - this.f_96547_.m_92895_(o2Val), ENERGY_Y + 23, 0xFF233560, false);

            int o2FilledW = f_97732_.getMaxOxygen() > 0
                    ? f_97732_.getOxygen() * BAR_W / f_97732_.getMaxOxygen() : 0;
            // Same ratio as the energy bar, e.g. 3000 of 4000 oxygen fills 120 of 160 pixels.
            drawO2Bar(gfx, x + 8, ENERGY_Y + 31, BAR_W, BAR_H, o2FilledW);
        } else {
            // `x + 88` is the centre of the panel, which runs from `x + 6` to `x + 170`.
            gfx.m_280137_(this.f_96547_, "○ No Oxygen Generator", x + 88, ENERGY_Y + 27, 0xFF334455);
        }

        // Bottom mechanics
        final int INV_TOP = ENERGY_Y + ENERGY_H + 2;

        // Divider between panels
        gfx.m_280509_(x + 6, INV_TOP - 1, x + 170, INV_TOP, 0xFF00BBCC);

        // Border frame
        gfx.m_280509_(x + 6, INV_TOP,     x + 7,   y + 196, 0xFF00BBCC);
        gfx.m_280509_(x + 169, INV_TOP,   x + 170, y + 196, 0xFF00BBCC);
        gfx.m_280509_(x + 6, y + 195, x + 170, y + 196, 0xFF00BBCC);

        // Slot area fill
        gfx.m_280509_(x + 7, INV_TOP, x + 169, y + 195, 0xFF0D1117);

        // 3×9 player inventory slots
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                drawSciFiSlot(gfx, x + 7 + col * 18, INV_TOP - 1 + row * 18);

        // Thin divider between 3 rows and hotbar
        gfx.m_280509_(x + 7, INV_TOP + 54, x + 169, INV_TOP + 55, 0xFF002233);
        // `INV_TOP` is `y + 114` (69 + 43 + 2), so the three slot rows start at `y + 113`, `y +
        // 131` and `y + 149`, and the hotbar at `INV_TOP + 57` starts at `y + 171`.
        gfx.m_280509_(x + 7, INV_TOP + 55, x + 169, INV_TOP + 56, 0xFF0D1117);

        // Hotbar
        for (int col = 0; col < 9; col++)
            drawSciFiSlot(gfx, x + 7 + col * 18, INV_TOP + 57);

        // Corner accent dots (4 corners)
        gfx.m_280509_(x + 7, INV_TOP, x + 9, INV_TOP + 2, 0xFF00EEFF);
        gfx.m_280509_(x + 167, INV_TOP, x + 169, INV_TOP + 2, 0xFF00EEFF);
        gfx.m_280509_(x + 7, y + 193, x + 9, y + 195, 0xFF00EEFF);
        gfx.m_280509_(x + 167, y + 193, x + 169, y + 195, 0xFF00EEFF);
    }

    /**
     * Draws one 18×18 slot frame with its top-left corner at (sx, sy): a 1-pixel outline, a dark
     * interior, shadow on the top and left inner edges and highlight on the bottom and right.
     */
    private void drawSciFiSlot(GuiGraphics gfx, int sx, int sy) {
        // Subtle slot outline (18x18 standard slot size)
        gfx.m_280509_(sx,     sy,     sx + 18, sy + 18, 0xFF1B2A38);
        gfx.m_280509_(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF06090C);
        // Top-left inner shadow
        gfx.m_280509_(sx + 1, sy + 1, sx + 17, sy + 2,  0xFF020304);
        gfx.m_280509_(sx + 1, sy + 1, sx + 2,  sy + 17, 0xFF020304);
        // Bottom-right inner highlight
        gfx.m_280509_(sx + 1, sy + 16, sx + 17, sy + 17, 0xFF223547);
        gfx.m_280509_(sx + 16, sy + 1, sx + 17, sy + 17, 0xFF223547);
    }

    // Labels (none — panel labels drawn in background)

    @Override
    protected void m_280003_(GuiGraphics gfx, int mx, int my) { }
    /**
     * The rectangles are relative to the screen origin: (8, 79) is the energy bar at `x + 8`,
     * `ENERGY_Y + 10` = `y + 79`, and (8, 100) is the oxygen bar at `y + 69 + 31`. The oxygen line
     * divides by 200 in integers, so 1000 shows "5" and any remainder is dropped.
     */
    private void renderCustomTooltips(GuiGraphics gfx, int mouseX, int mouseY) {
        // FE bar tooltip
        if (m_6774_(8, 79, 160, 8, mouseX, mouseY))
            gfx.m_280557_(this.f_96547_, Component.m_237113_(f_97732_.getEnergy() + " / " + f_97732_.getMaxEnergy() + " FE"), mouseX, mouseY);
        // O2 bar tooltip
        if (f_97732_.hasOxygenGenerator() && m_6774_(8,100,160,8,mouseX,mouseY))
                gfx.m_280557_(this.f_96547_, Component.m_237113_(f_97732_.getOxygen() / 200 + " seconds of oxygen remaining"), mouseX, mouseY);
    }

    // Input


    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Hit-tests the step buttons, then the toggle, and only then passes the click to super;
        // returning true stops the click from reaching the widgets or slots.
        int x = f_97735_;
        int y = f_97736_;

        // Adjust buttons
        for (int i = 0; i < 4; i++) {
            int[] b  = ADJ[i];
            int bx   = x + b[0];
            int by   = y + b[1];
            if (mx >= bx && mx < bx + b[2] && my >= by && my < by + b[3]) {
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
                // Each step click sends a packet at once; there is no separate confirm step.
                adjust(ADJ_DELTA[i]);
                return true;
            }
        }

        // Toggle
        int tx = x + TOG[0];
        int ty = y + TOG[1];
        if (mx >= tx && mx < tx + TOG[2] && my >= ty && my < ty + TOG[3]) {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
            // Only the block position is sent; the client does not flip any state itself, and the
            // strip redraws once the menu reports the new state.
            PacketHandler.INSTANCE.sendToServer(new ToggleGravityPacket(f_97732_.blockEntity.m_58899_()));
            return true;
        }

        // Focus is read before super handles the click, so a click that takes focus away from the
        // field commits the typed text.
        boolean wasFocused = gravityInput != null && gravityInput.m_93696_();
        boolean result = super.m_6375_(mx, my, btn);
        if (wasFocused && gravityInput != null && !gravityInput.m_93696_()) commit();
        return result;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (gravityInput != null && gravityInput.m_93696_()) {
            // 257 and 335 are the GLFW Enter and keypad Enter codes: commit and drop focus. 256 is
            // Escape: revert the text to the last accepted value and consume the key, so super
            // never receives it.
            if (key == 257 || key == 335) { commit(); gravityInput.m_93692_(false); return true; }
            if (key == 256) { gravityInput.m_94144_(fmt(localGravity)); gravityInput.m_93692_(false); return true; }
        }
        return super.m_7933_(key, scan, mods);
    }

    // Bar helpers

    private void drawFEBar(GuiGraphics gfx, int bx, int by, int totalW, int barH, int filledW) {
        // Outer border
        gfx.m_280509_(bx - 1, by - 1, bx + totalW + 1, by + barH + 1, 0xFF160006);
        // Recess background
        gfx.m_280509_(bx, by, bx + totalW, by + barH, 0xFF0A0003);

        // Clamps the fill to 0..totalW, so negative or too-large widths still draw inside the bar.
        int fw = Math.min(Math.max(filledW, 0), totalW);
        for (int col = 0; col < fw; col++) {
            int cx = bx + col;
            // Every 4th column is a dark segment gap
            if (col % 4 == 0) {
                // Columns 0, 4, 8 and so on are one-pixel gaps, which splits the fill into
                // segments three pixels wide.
                gfx.m_280509_(cx, by, cx + 1, by + barH, 0xFF160006);
            } else {
                // Draw top/bottom darker, middle brighter
                gfx.m_280509_(cx, by, cx + 1, by + 2, 0xFF380110);
                gfx.m_280509_(cx, by + barH - 2, cx + 1, by + barH, 0xFF380110);
                // The bright middle band is drawn only when the bar is taller than 4; at height 8
                // it covers rows 2 to 5.
                if (barH > 4) gfx.m_280509_(cx, by + 2, cx + 1, by + barH - 2, 0xFF590219);
            }
        }
        // Right-edge cap on the fill
        if (fw > 0 && fw < totalW) gfx.m_280509_(bx + fw - 1, by, bx + fw, by + barH, 0xFF8C0028);
    }

    /**
     * Same layout and segment rules as `drawFEBar`; only the colours differ. The edge cap is
     * skipped when the bar is empty or full.
     */
    private void drawO2Bar(GuiGraphics gfx, int bx, int by, int totalW, int barH, int filledW) {
        // Outer border
        gfx.m_280509_(bx - 1, by - 1, bx + totalW + 1, by + barH + 1, 0xFF001226);
        // Recess background
        gfx.m_280509_(bx, by, bx + totalW, by + barH, 0xFF000A14);

        int fw = Math.min(Math.max(filledW, 0), totalW);
        for (int col = 0; col < fw; col++) {
            int cx = bx + col;
            if (col % 4 == 0) {
                gfx.m_280509_(cx, by, cx + 1, by + barH, 0xFF001226);
            } else {
                gfx.m_280509_(cx, by,          cx + 1, by + 2,        0xFF0E2E52);
                gfx.m_280509_(cx, by+barH - 2, cx + 1, by + barH,     0xFF0E2E52);
                if (barH > 4)
                    gfx.m_280509_(cx, by + 2, cx + 1, by + barH - 2, 0xFF1A4D8C);
            }
        }
        if (fw > 0 && fw < totalW)
            gfx.m_280509_(bx + fw - 1, by, bx + fw, by + barH, 0xFF2266AA);
    }

    // Functions


    private void adjust(double delta) {
        // The sum is snapped, so 9.5 + 1.0 becomes 10.0 and 0.05 − 0.1 becomes 0.0, and the packet
        // is sent with the snapped value.
        localGravity = snap(localGravity + delta);
        if (gravityInput != null) gravityInput.m_94144_(fmt(localGravity));
        send(localGravity);
    }

    /**
     * Parses the field, keeps the previous value if parsing fails, then always rewrites the text
     * and sends, so even a rejected entry resends the current value.
     */
    private void commit() {
        if (gravityInput == null) return;
        // For example, "12.5" parses to 12.5, is clamped to 10.0 and is shown again as "10.00".
        try   { localGravity = snap(Double.parseDouble(gravityInput.m_94155_())); }
        catch (NumberFormatException ignored) { }
        gravityInput.m_94144_(fmt(localGravity));
        send(localGravity);
    }

    private void send(double g) {
        PacketHandler.INSTANCE.sendToServer(new SetGravityValuePacket(f_97732_.blockEntity.m_58899_(), g));
    }

    private static double snap(double v) {
        // Clamps to 0..10, then rounds to hundredths, e.g. 3.14159 → 314.159 → 314 → 3.14.
        return Math.round(Math.max(0, Math.min(10, v)) * 100.0) / 100.0;
    }

    /**
     * Two decimals keep the text short, e.g. 10 gives "10.00", which fits the 8-character limit.
     */
    private static String fmt(double g) {
        // Fixed locale so the text always uses '.' and passes the input filter and parser
        return String.format(Locale.ROOT, "%.2f", g);
    }
}
