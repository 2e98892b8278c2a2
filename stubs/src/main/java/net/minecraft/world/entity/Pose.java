// Stand-in for Minecraft's Pose: only the members corewithstuff calls.
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
