// Stand-in for Minecraft's ItemBlockRenderTypes: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class ItemBlockRenderTypes {
}
