// Stand-in for Forge's NamedGuiOverlay: only the members corewithstuff calls.
package net.minecraftforge.client.gui.overlay;

/** A HUD layer and its id. */
public record NamedGuiOverlay(net.minecraft.resources.ResourceLocation id) {
}
