// Stand-in for Minecraft's ModelBlockRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer.block;

public class ModelBlockRenderer {
}
