/*
 * A block holding a GeneratorBlockEntity that is drawn with its model and ticked through the
 * entity's tick method. It declares no state properties of its own, and it hands out its ticker
 * only where level.m_5776_ is false.
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.jalsanex.corewithstuff.block.entity.GeneratorBlockEntity;
import net.jalsanex.corewithstuff.block.entity.ModBlockEntities;

import org.jetbrains.annotations.Nullable;

public class GeneratorBlock extends BaseEntityBlock {

    public GeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new GeneratorBlockEntity(pos, state);
    }

    @Override
    public float m_7749_(BlockState pState, BlockGetter pLevel, BlockPos pPos) {
        // Both this value and m_7420_ are fixed for every state and position, so the block state
        // plays no part in them.
        return 1.0f;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }


    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null when m_5776_ is true means the entity's tick runs only on the other side;
        // FabricatorBlock has no such check.
        if (level.m_5776_()) return null;
        return m_152132_(type, ModBlockEntities.GENERATOR_BE.get(), (l, p, s, blockEntity) -> blockEntity.tick(l, p, s));
    }

}
