// Stand-in for Minecraft's ItemDisplayContext: only the members corewithstuff calls.
package net.minecraft.world.item;

public class ItemDisplayContext {
}
