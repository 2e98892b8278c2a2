// Stand-in for Minecraft's CustomHeadLayer: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity.layers;

public class CustomHeadLayer {
}
