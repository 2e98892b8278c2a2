// Stand-in for Minecraft's BooleanProperty: only the members corewithstuff calls.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty {
}
