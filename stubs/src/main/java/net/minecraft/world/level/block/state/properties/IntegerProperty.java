// Stand-in for Minecraft's IntegerProperty: only the members corewithstuff calls.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty {
}
