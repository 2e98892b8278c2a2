// Stand-in for Minecraft's ItemProperties: only the members corewithstuff calls.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
