// Stand-in for Forge's EntityEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }

    /** Fired when an entity's size is recomputed; listeners may change the new size and eye height. */
    public static class Size extends EntityEvent {
        private final net.minecraft.world.entity.EntityDimensions oldSize;
        private net.minecraft.world.entity.EntityDimensions newSize;
        private float newEyeHeight;

        public Size(Entity entity, net.minecraft.world.entity.EntityDimensions size, float eyeHeight) {
            super(entity);
            this.oldSize = size;
            this.newSize = size;
            this.newEyeHeight = eyeHeight;
        }

        public net.minecraft.world.entity.EntityDimensions getNewSize() { return newSize; }

        public void setNewSize(net.minecraft.world.entity.EntityDimensions size) { this.newSize = size; }

        /** Sets the new size; the eye height follows it (85% of the height) when updateEyeHeight. */
        public void setNewSize(net.minecraft.world.entity.EntityDimensions size, boolean updateEyeHeight) {
            this.newSize = size;
            // Forge asks the entity for its eye height at this pose and size instead.
            if (updateEyeHeight) this.newEyeHeight = size.f_20378_ * 0.85F;
        }

        /**
         * Always STANDING here.
         */
        private net.minecraft.world.entity.Pose pose = net.minecraft.world.entity.Pose.STANDING;

        public net.minecraft.world.entity.Pose getPose() { return pose; }

        public float getNewEyeHeight() { return newEyeHeight; }

        public void setNewEyeHeight(float eyeHeight) { this.newEyeHeight = eyeHeight; }
    }
}
