// Stand-in for Minecraft's Witch: only the members corewithstuff calls.
package net.minecraft.world.entity.monster;

public class Witch extends net.minecraft.world.entity.PathfinderMob {
    public Witch(net.minecraft.world.entity.EntityType<? extends Witch> type, net.minecraft.world.level.Level level) { super(type, level); }
}
