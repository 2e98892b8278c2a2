// Stand-in for Minecraft's Zombie: only the members corewithstuff calls.
package net.minecraft.world.entity.monster;

public class Zombie extends net.minecraft.world.entity.PathfinderMob {
    public Zombie(net.minecraft.world.entity.EntityType<? extends Zombie> type, net.minecraft.world.level.Level level) { super(type, level); }
}
