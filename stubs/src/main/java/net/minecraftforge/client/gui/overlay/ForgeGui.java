// Stand-in for Forge's ForgeGui: only the members corewithstuff calls.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
