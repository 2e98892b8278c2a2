// Stand-in for Minecraft's Animal: only the members corewithstuff calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, net.minecraft.world.level.Level level) { super(type, level); }

    /**
     * This stays true once set here; Minecraft counts love mode down and ends it.
     */
    public boolean m_27593_() { return inLove > 0; }

    /** Enters love mode for 600 ticks. */
    public void m_27595_(Player player) { this.inLove = 600; }
}
