// Stand-in for Minecraft's ItemRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
