package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.jalsanex.corewithstuff.block.entity.OxygenGeneratorBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The oxygen generator. It does nothing by itself: a gravity generator directly below turns
 * energy into oxygen for it and sets SEALED while the room around it is closed.
 */
public class OxygenGeneratorBlock extends BaseEntityBlock {
    public static BooleanProperty SEALED = BooleanProperty.m_61465_("sealed");

    public OxygenGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // SEALED must also be added in m_7926_, because setting a property the state definition
        // lacks throws.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(SEALED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(SEALED);
    }

    /**
     * Without this the base class renders the block invisible.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * No ticker is supplied, so this block entity never ticks by itself; the gravity generator
     * below drives it.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new OxygenGeneratorBlockEntity(pos, state);
    }
}
