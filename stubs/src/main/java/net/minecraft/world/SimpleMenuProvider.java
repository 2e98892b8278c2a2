// Stand-in for Minecraft's SimpleMenuProvider: only the members corewithstuff calls.
package net.minecraft.world;

public class SimpleMenuProvider {
}
