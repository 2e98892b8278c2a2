// Stand-in for Minecraft's RenderLayer: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity.layers;

public class RenderLayer<T, U> {
}
