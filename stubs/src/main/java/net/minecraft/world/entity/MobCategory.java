// Stand-in for Minecraft's MobCategory: only the members corewithstuff calls.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
