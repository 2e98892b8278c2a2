// Stand-in for Minecraft's EntityHitResult: only the members corewithstuff calls.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
    private final net.minecraft.world.entity.Entity entity;

    public EntityHitResult(net.minecraft.world.entity.Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    public net.minecraft.world.entity.Entity m_82443_() {
        return entity;
    }

    @Override
    public Type m_6662_() {
        return Type.ENTITY;
    }
}
