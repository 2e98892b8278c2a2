// Stand-in for Minecraft's EnumProperty: only the members corewithstuff calls.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T> {
}
