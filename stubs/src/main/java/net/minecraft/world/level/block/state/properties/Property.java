// Stand-in for Minecraft's Property: only the members corewithstuff calls.
package net.minecraft.world.level.block.state.properties;

public class Property {
}
