// Stand-in for Minecraft's ItemInHandLayer: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity.layers;

public class ItemInHandLayer {
}
