/*
 * Shows a horizontal carousel of power icons, one slot per playlist entry, and sends the clicked
 * power id together with nexusId to the server. m_6050_ moves scrollTarget, and m_88315_ eases
 * scrollCurrent toward it each frame. The drawing and the click handler both compute each slot's
 * size and position from scrollCurrent with the same formulas. actionTaken records whether a
 * choice was sent, and m_7379_ reads it to decide whether to drop the nexus_select_open key from
 * the player's persistent data.
 */
package net.jalsanex.corewithstuff.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.threetag.palladium.power.Power;
import net.threetag.palladium.power.PowerManager;
import net.jalsanex.corewithstuff.network.C2SNexusActionPacket;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;

public class NexusSelectScreen extends Screen {

    private final String nexusId;
    private final List<String> playlist;

    private static final int SLOT_SIZE = 46;
    private static final int SLOT_GAP  = 12;

    private boolean actionTaken = false;

    private float scrollCurrent = 0;
    private float scrollTarget  = 0;

    public NexusSelectScreen(String nexusId, List<String> playlist) {
        super(Component.m_237113_("Select Form"));
        this.nexusId  = nexusId;
        this.playlist = playlist;
    }

    public String getNexusId() { return nexusId; }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float pt) {
        gfx.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0xEE080808, 0xEE030303);

        float tick = Minecraft.m_91087_().m_91297_();
        // Each frame, scrollCurrent moves part of the way toward scrollTarget through
        // Mth.m_14179_, weighted by 0.3 times the m_91297_ value, so the carousel glides rather
        // than jumps.
        scrollCurrent = Mth.m_14179_(0.3f * tick, scrollCurrent, scrollTarget);

        gfx.m_280137_(f_96547_, "SELECT FORM", f_96543_/2, f_96544_/2 - SLOT_SIZE - 45, 0xFFFFFFFF);
        gfx.m_280137_(f_96547_, "Scroll to rotate", f_96543_/2, f_96544_/2 - SLOT_SIZE - 30, 0xFFAAAAAA);

        int panelW = 480;
        int panelX = f_96543_/2 - panelW/2;
        gfx.m_280509_(panelX, f_96544_/2 - SLOT_SIZE/2 - 20, panelX + panelW, f_96544_/2 + SLOT_SIZE/2 + 20, 0xAA0C0C0C);
        gfx.m_280637_(panelX, f_96544_/2 - SLOT_SIZE/2 - 20, panelW, SLOT_SIZE + 40, 0xFF2A2A2A);

        String hoverName = null;

        for (int i = 0; i < playlist.size(); i++) {
            // Example for a slot two places right of centre: s = 0.7, sSize = (int)(46 * 0.7) =
            // 32, x = width / 2 + 2 * 58 - 16 and al = 0.3, so it is drawn smaller and faint.
            // Slots more than 3.5 places away are skipped.
            float dist = i - scrollCurrent;
            if (Math.abs(dist) > 3.5f) continue;

            float s = 1.0f - Math.abs(dist) * 0.15f;
            s = Mth.m_14036_(s, 0.5f, 1.0f);
            float al = 1.0f - Math.abs(dist) * 0.35f;
            al = Mth.m_14036_(al, 0.05f, 1.0f);

            int sSize = (int)(SLOT_SIZE * s);
            float x = f_96543_/2.0f + dist * (SLOT_SIZE + SLOT_GAP) - sSize/2.0f;
            float y = f_96544_/2.0f - sSize/2.0f;

            boolean hovered = (mouseX >= x && mouseX < x + sSize && mouseY >= y && mouseY < y + sSize);

            // applyAlpha makes al the top byte of both colours; for example, al 0.3 gives
            // (int)(0.3 * 255) = 76.
            int bg  = applyAlpha(hovered ? 0xFF222222 : 0xFF111111, (int)(al * 255));
            int brd = applyAlpha(hovered ? 0xFFFFFFFF : 0xFF333333, (int)(al * 255));

            gfx.m_280509_((int)x, (int)y, (int)x + sSize, (int)y + sSize, bg);
            drawOutline(gfx, (int)x, (int)y, sSize, sSize, brd);

            String powerId = playlist.get(i);
            if (!powerId.isEmpty()) {
                Power p = PowerManager.getInstance(f_96541_.f_91073_)
                        .getPower(new ResourceLocation(powerId));
                if (p != null) {
                    RenderSystem.enableBlend();
                    // The shader colour carries the slot's fade into the icon and is reset
                    // straight after, so later drawing stays unfaded.
                    RenderSystem.setShaderColor(1f, 1f, 1f, al);
                    int pad = (int)(6 * s);
                    AbstractPowerScreen.renderIcon(gfx, p.getIcon(), (int)x + pad, (int)y + pad, sSize - pad*2);
                    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

                    // An al above 0.8 needs |dist| below about 0.57, so only the slot nearest the
                    // centre can show its name.
                    if (hovered && al > 0.8f) hoverName = p.getName().getString();
                }
            }
        }

        if (hoverName != null) {
            gfx.m_280137_(f_96547_, hoverName, f_96543_/2, f_96544_/2 + SLOT_SIZE/2 + 35, 0xFFFFFFFF);
        }

        super.m_88315_(gfx, mouseX, mouseY, pt);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // This geometry must match m_88315_ exactly, or a click hits a different slot from the
            // one drawn under the cursor. An empty id still consumes the click but sends nothing
            // and keeps the screen open.
            for (int i = 0; i < playlist.size(); i++) {
                float dist = i - scrollCurrent;
                if (Math.abs(dist) > 3.5f) continue;
                float s = 1.0f - Math.abs(dist) * 0.15f;
                s = Mth.m_14036_(s, 0.5f, 1.0f);
                int sSize = (int)(SLOT_SIZE * s);
                float x = f_96543_/2.0f + dist * (SLOT_SIZE + SLOT_GAP) - sSize/2.0f;
                float y = f_96544_/2.0f - sSize/2.0f;
                if (mouseX >= x && mouseX < x + sSize && mouseY >= y && mouseY < y + sSize) {
                    String powerId = playlist.get(i);
                    if (!powerId.isEmpty()) {
                        // The flag is set before m_7379_ so the override below leaves the
                        // nexus_select_open key in place.
                        actionTaken = true;
                        PalladiumPacketHandler.sendToServer(new C2SNexusActionPacket(1, nexusId, powerId));
                        m_7379_();
                    }
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Example: a playlist of 5 gives maxScroll 4, and a target of 4 with delta -1 becomes 5
        // before the Mth.m_14036_ call with bounds 0 and 4. An empty playlist gives bounds 0 and
        // 0.
        scrollTarget -= delta;
        int maxScroll = Math.max(0, playlist.size() - 1);
        scrollTarget = Mth.m_14036_(scrollTarget, 0, maxScroll);
        return true;
    }

    @Override
    public void m_7379_() {
        if (!actionTaken && f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.getPersistentData().m_128473_("nexus_select_open");
        }
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * Replaces the top byte of color with alpha and keeps the lower 24 bits.
     */
    private static int applyAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    private static void drawOutline(GuiGraphics gfx, int x, int y, int w, int h, int color) {
        gfx.m_280509_(x,         y,         x + w,     y + 1,     color);
        gfx.m_280509_(x,         y + h - 1, x + w,     y + h,     color);
        gfx.m_280509_(x,         y + 1,     x + 1,     y + h - 1, color);
        gfx.m_280509_(x + w - 1, y + 1,     x + w,     y + h - 1, color);
    }
}
