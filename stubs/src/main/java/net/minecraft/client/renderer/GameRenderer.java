// Stand-in for Minecraft's GameRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class GameRenderer {
}
