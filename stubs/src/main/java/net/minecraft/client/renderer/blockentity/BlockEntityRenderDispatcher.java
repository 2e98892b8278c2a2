// Stand-in for Minecraft's BlockEntityRenderDispatcher: only the members corewithstuff calls.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
