// Stand-in for Minecraft's RenderLayerParent: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity;

public class RenderLayerParent<T, U> {
}
