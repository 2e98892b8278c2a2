// Stand-in for Forge's VanillaGuiOverlay: only the members corewithstuff calls.
package net.minecraftforge.client.gui.overlay;

public class VanillaGuiOverlay {
}
