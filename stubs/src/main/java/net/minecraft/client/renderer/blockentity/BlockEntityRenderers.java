// Stand-in for Minecraft's BlockEntityRenderers: only the members corewithstuff calls.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderers {
}
