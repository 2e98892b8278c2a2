// Stand-in for Minecraft's AgeableMob: only the members corewithstuff calls.
package net.minecraft.world.entity;

public class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, net.minecraft.world.level.Level level) { super(type, level); }
}
