// Stand-in for Minecraft's EntityCollisionContext: only the members corewithstuff calls.
package net.minecraft.world.phys.shapes;

public class EntityCollisionContext implements CollisionContext {
    private final net.minecraft.world.entity.Entity entity;

    protected EntityCollisionContext(net.minecraft.world.entity.Entity entity) {
        this.entity = entity;
    }

    public net.minecraft.world.entity.Entity m_193113_() {
        return entity;
    }
}
