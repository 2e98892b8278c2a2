package net.jalsanex.corewithstuff.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The oxygen generator's block entity. Its oxygen is made and stored by the gravity generator
 * below it.
 */
public class OxygenGeneratorBlockEntity extends BlockEntity {

    public OxygenGeneratorBlockEntity(BlockPos pos, BlockState state) {
        // Only constructible when "builtin/space_travel" is requested; otherwise
        // OXYGEN_GENERATOR_BE is null.
        super(ModBlockEntities.OXYGEN_GENERATOR_BE.get(), pos, state);
    }
}
