// Stand-in for Minecraft's ItemInHandRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
