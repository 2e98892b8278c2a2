// Stand-in for Minecraft's Villager: only the members corewithstuff calls.
package net.minecraft.world.entity.npc;

public class Villager extends net.minecraft.world.entity.AgeableMob {
    public Villager(net.minecraft.world.entity.EntityType<? extends Villager> type, net.minecraft.world.level.Level level) { super(type, level); }

    private final net.minecraft.world.SimpleContainer inventory = new net.minecraft.world.SimpleContainer(8);

    public net.minecraft.world.SimpleContainer m_35311_() { return inventory; }
}
