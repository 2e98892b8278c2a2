// Stand-in for Minecraft's HumanoidArm: only the members corewithstuff calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
