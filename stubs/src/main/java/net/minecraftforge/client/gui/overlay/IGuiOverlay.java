// Stand-in for Forge's IGuiOverlay: only the members corewithstuff calls.
package net.minecraftforge.client.gui.overlay;

public interface IGuiOverlay {
}
