// Stand-in for Minecraft's MapColor: only the members corewithstuff calls.
package net.minecraft.world.level.material;

public class MapColor {
}
