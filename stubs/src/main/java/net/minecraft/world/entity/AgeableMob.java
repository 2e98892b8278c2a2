// Stand-in for Minecraft's AgeableMob: only the members corewithstuff calls.
package net.minecraft.world.entity;

public class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, net.minecraft.world.level.Level level) { super(type, level); }

    private int age;

    /** 0 for an adult, negative while a baby. */
    public int m_146764_() { return age; }

    @Override
    public void m_6863_(boolean baby) {
        super.m_6863_(baby);
        this.age = baby ? -24000 : 0;
    }
}
