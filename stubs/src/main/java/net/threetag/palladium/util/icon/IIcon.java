// Stand-in for Palladium's IIcon: only the members corewithstuff calls.
package net.threetag.palladium.util.icon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** A power's icon, drawn 16 x 16 at x, y. */
public interface IIcon {
    void draw(Minecraft minecraft, GuiGraphics graphics, int x, int y);
}
