// Stand-in for Minecraft's ClipContext: only the members corewithstuff calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another, stopping at blocks with collision (COLLIDER) or any non-air block (OUTLINE). */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    public Vec3 m_45702_() { return from; }

    public Vec3 m_45693_() { return to; }

    /** Whether the ray stops at a block in this state. */
    public boolean stopsAt(BlockState state) {
        return block == Block.OUTLINE ? !state.m_60795_() : state.m_280296_();
    }

    public enum Block { COLLIDER, OUTLINE }

    public enum Fluid { NONE }
}
