// Stand-in for Forge's EntityLeaveLevelEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity;

public class EntityLeaveLevelEvent extends EntityEvent {
    private final net.minecraft.world.level.Level level;

    public EntityLeaveLevelEvent(net.minecraft.world.entity.Entity entity, net.minecraft.world.level.Level level) {
        super(entity);
        this.level = level;
    }

}
