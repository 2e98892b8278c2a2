// Stand-in for Minecraft's Mob: only the members corewithstuff calls.
package net.minecraft.world.entity;

public class Mob extends LivingEntity {
    private boolean baby;

    protected Mob(EntityType<? extends Mob> type, net.minecraft.world.level.Level level) { super(type, level); }

    public void m_6863_(boolean baby) { this.baby = baby; }

    private boolean noAi;

    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    public boolean m_21525_() { return noAi; }
}
