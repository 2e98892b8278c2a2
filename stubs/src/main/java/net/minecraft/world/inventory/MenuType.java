// Stand-in for Minecraft's MenuType: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public class MenuType<T> {
}
