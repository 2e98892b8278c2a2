/*
 * Lays out the given power ids as a centred grid of square slots, up to eight per row, and draws
 * each slot with its icon. Slot positions come from index arithmetic in slotX and slotY, and
 * indexAt reuses that arithmetic to find the slot under the mouse. The hovered index is stored for
 * subclasses and recomputed on each draw, so it always matches the last mouse position passed in.
 * Subclasses supply only the two hint strings and use getHoveredIndex to act on clicks.
 */
package net.jalsanex.corewithstuff.client.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.threetag.palladium.power.Power;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.power.SuperpowerUtil;
import net.threetag.palladium.util.icon.IIcon;
import net.jalsanex.corewithstuff.network.PowerGuiMode;
import net.jalsanex.corewithstuff.network.S2CPowerGuiPacket;

/**
 * The grid of powers shown by the power screens: one slot per power id, the hovered slot named
 * with the screen's click hint, powers the player already owns marked, and a footer hint.
 * powerIds and resolvedPowers are index-aligned; a power the client cannot resolve is null.
 */
public abstract class AbstractPowerScreen extends Screen {
    /**
     * Sizes in GUI pixels: one slot plus one gap is a 38-pixel step.
     */
    private static final int SLOT = 32, GAP = 6, COLUMNS = 8;

    protected final PowerGuiMode mode;
    protected final List<ResourceLocation> powerIds;
    protected final List<Power> resolvedPowers = new ArrayList<>();
    protected final Set<ResourceLocation> ownedPowerIds = new HashSet<>();
    protected final int targetEntityId;
    private int hoveredIndex = -1;

    protected AbstractPowerScreen(PowerGuiMode mode, S2CPowerGuiPacket data) {
        // The title is the mode name, with " - " and the target name appended only when that name
        // is neither null nor blank.
        super(Component.m_237113_(data.targetName == null || data.targetName.isBlank()
                ? mode.name() : mode.name() + " - " + data.targetName));
        this.mode = mode;
        this.powerIds = new ArrayList<>(data.powerIds);
        this.targetEntityId = data.targetEntityId;
        Minecraft mc = Minecraft.m_91087_();
        // With no f_91073_ the manager stays null and every entry added below is null, so
        // resolvedPowers still has one entry per id.
        PowerManager manager = mc.f_91073_ == null ? null : PowerManager.getInstance(mc.f_91073_);
        for (ResourceLocation id : powerIds) resolvedPowers.add(manager == null ? null : manager.getPower(id));
        // Ownership is read once here, so powers gained while the screen is open are not marked
        // green.
        if (mc.f_91074_ != null) ownedPowerIds.addAll(SuperpowerUtil.getSuperpowerIds(mc.f_91074_));
    }

    /** The slot under the mouse, or -1. */
    protected int getHoveredIndex() {
        return hoveredIndex;
    }

    protected abstract String getClickHint();

    protected abstract String getFooterHint();

    private int columns() {
        // At most eight columns and at least one, so an empty list still gives 1 and the division
        // and modulo below never divide by zero; 3 powers give 3 columns, 20 give 8.
        return Math.max(1, Math.min(COLUMNS, powerIds.size()));
    }

    private int slotX(int index) {
        int width = columns() * (SLOT + GAP) - GAP;
        // The row's total width, for example 8 × 38 − 6 = 298, is centred on f_96543_ / 2, and
        // each column moves 38 pixels right; index 9 with 8 columns sits one step right of the
        // left edge.
        return f_96543_ / 2 - width / 2 + (index % columns()) * (SLOT + GAP);
    }

    private int slotY(int index) {
        // Rounds up: 20 powers in 8 columns give 3 rows, so the grid is 3 × 38 − 6 = 108 pixels
        // tall and centred on f_96544_ / 2.
        int rows = (powerIds.size() + columns() - 1) / columns();
        int height = rows * (SLOT + GAP) - GAP;
        return f_96544_ / 2 - height / 2 + (index / columns()) * (SLOT + GAP);
    }

    private int indexAt(double mouseX, double mouseY) {
        for (int i = 0; i < powerIds.size(); i++) {
            int x = slotX(i), y = slotY(i);
            // Bounds are half-open, so a point in a gap between slots matches nothing and the
            // result is −1.
            if (mouseX >= x && mouseX < x + SLOT && mouseY >= y && mouseY < y + SLOT) return i;
        }
        return -1;
    }

    @Override
    public void m_94757_(double mouseX, double mouseY) {
        hoveredIndex = indexAt(mouseX, mouseY);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx);
        // Hover is recomputed from the draw call's coordinates, so it does not depend on the
        // movement callback above having run.
        hoveredIndex = indexAt(mouseX, mouseY);
        gfx.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xFFFFFFFF);
        for (int i = 0; i < powerIds.size(); i++) {
            int x = slotX(i), y = slotY(i);
            boolean owned = ownedPowerIds.contains(powerIds.get(i));
            gfx.m_280509_(x, y, x + SLOT, y + SLOT, i == hoveredIndex ? 0xFF333333 : 0xFF151515);
            // A green border for an owned power wins over the white hover border.
            gfx.m_280637_(x, y, SLOT, SLOT, owned ? 0xFF55FF55 : (i == hoveredIndex ? 0xFFFFFFFF : 0xFF444444));
            Power power = resolvedPowers.get(i);
            if (power != null) renderIcon(gfx, power.getIcon(), x + 4, y + 4, SLOT - 8);
        }
        if (powerIds.isEmpty()) {
            // "No powers" replaces the name lines, which is also why nothing is read from the
            // lists when they are empty.
            gfx.m_280137_(f_96547_, "No powers", f_96543_ / 2, f_96544_ / 2, 0xFFAAAAAA);
        } else if (hoveredIndex >= 0) {
            Power power = resolvedPowers.get(hoveredIndex);
            // A power the client could not resolve is named by its raw id and gets "Unknown power"
            // in place of the click hint.
            String name = power != null ? power.getName().getString() : powerIds.get(hoveredIndex).toString();
            gfx.m_280137_(f_96547_, name, f_96543_ / 2, f_96544_ - 56, 0xFFFFFFFF);
            gfx.m_280137_(f_96547_, power != null ? getClickHint() : "Unknown power", f_96543_ / 2, f_96544_ - 44, 0xFFAAAAAA);
        }
        gfx.m_280137_(f_96547_, getFooterHint(), f_96543_ / 2, f_96544_ - 24, 0xFFFFFFFF);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    /** Draws a power's icon scaled to size x size (icons are 16 x 16). */
    public static void renderIcon(GuiGraphics gfx, IIcon icon, int x, int y, int size) {
        if (icon == null) return;
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(x, y, 0);
        // size / 16 turns a 16-pixel icon into size pixels; grid slots pass 24, a scale of 1.5,
        // after a 4-pixel inset.
        gfx.m_280168_().m_85841_(size / 16f, size / 16f, 1f);
        icon.draw(Minecraft.m_91087_(), gfx, 0, 0);
        gfx.m_280168_().m_85849_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
