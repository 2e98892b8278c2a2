// Stand-in for Minecraft's MenuProvider: only the members corewithstuff calls.
package net.minecraft.world;

public interface MenuProvider {
}
