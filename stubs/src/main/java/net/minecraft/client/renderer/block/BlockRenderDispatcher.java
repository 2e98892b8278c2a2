// Stand-in for Minecraft's BlockRenderDispatcher: only the members corewithstuff calls.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
}
