// Stand-in for Minecraft's Enemy: only the members corewithstuff calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
