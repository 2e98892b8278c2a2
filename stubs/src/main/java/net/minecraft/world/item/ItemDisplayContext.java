// Stand-in for Minecraft's ItemDisplayContext: only the members corewithstuff calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, HEAD, GUI, GROUND, FIXED
}
