// Stand-in for Forge's IGuiOverlay: only the members corewithstuff calls.
package net.minecraftforge.client.gui.overlay;

/** A layer of the in-game HUD, drawn every frame. */
@FunctionalInterface
public interface IGuiOverlay {
    void render(ForgeGui gui, net.minecraft.client.gui.GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
