// Stand-in for Minecraft's LevelRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
