// Stand-in for Minecraft's DoorHingeSide: only the members corewithstuff calls.
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide {
    LEFT, RIGHT
}
