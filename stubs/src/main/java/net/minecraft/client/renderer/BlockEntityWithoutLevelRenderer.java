// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer {
}
