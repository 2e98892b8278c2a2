// Stand-in for Minecraft's SnowGolem: only the members corewithstuff calls.
package net.minecraft.world.entity.animal;

public class SnowGolem extends net.minecraft.world.entity.PathfinderMob {
    public SnowGolem(net.minecraft.world.entity.EntityType<? extends SnowGolem> type, net.minecraft.world.level.Level level) { super(type, level); }
}
