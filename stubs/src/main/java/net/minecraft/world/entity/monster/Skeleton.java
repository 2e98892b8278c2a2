// Stand-in for Minecraft's Skeleton: only the members corewithstuff calls.
package net.minecraft.world.entity.monster;

public class Skeleton extends net.minecraft.world.entity.PathfinderMob {
    public Skeleton(net.minecraft.world.entity.EntityType<? extends Skeleton> type, net.minecraft.world.level.Level level) { super(type, level); }
}
