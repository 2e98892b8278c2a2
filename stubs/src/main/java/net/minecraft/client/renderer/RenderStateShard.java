// Stand-in for Minecraft's RenderStateShard: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class RenderStateShard {
}
