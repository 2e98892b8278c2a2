// Stand-in for Minecraft's MoverType: only the members corewithstuff calls.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
