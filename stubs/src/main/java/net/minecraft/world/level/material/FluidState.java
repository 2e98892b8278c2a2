// Stand-in for Minecraft's FluidState: only the members corewithstuff calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The fluid a block state holds: water in water blocks, lava in lava blocks, else none. */
public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public static FluidState of(Block block) {
        return new FluidState(block == Blocks.f_49990_ ? Fluids.f_76193_ : block == Blocks.f_49991_ ? Fluids.f_76195_ : Fluids.f_76191_);
    }

    public boolean m_205070_(TagKey<Fluid> tag) { return tag.values.contains(fluid); }
}
