// Stand-in for Minecraft's ClipContext: only the members corewithstuff calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another, stopping at the collision shapes (COLLIDER) or outline shapes (OUTLINE) of blocks. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    /**
     * Fluid and entity are ignored; Minecraft uses the entity's collision context.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 m_45702_() { return from; }

    public Vec3 m_45693_() { return to; }

    /** The shape the ray stops at in this block: its collision shape (COLLIDER) or its outline (OUTLINE); air has none. */
    public net.minecraft.world.phys.shapes.VoxelShape m_45694_(BlockState state, BlockGetter level, net.minecraft.core.BlockPos pos) {
        if (state.m_60795_()) return net.minecraft.world.phys.shapes.Shapes.m_83040_();
        return block == Block.OUTLINE ? state.m_60808_(level, pos) : state.m_60812_(level, pos);
    }

    public enum Block { COLLIDER, OUTLINE }

    public enum Fluid { NONE }
}
