// Stand-in for Minecraft's BrewingStandBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Unlike Minecraft's, this stub adds no bottle properties to its state definition or default
 * state.
 */
public class BrewingStandBlock extends BaseEntityBlock {
    public static final BooleanProperty[] f_50905_ = {
            BooleanProperty.m_61465_("has_bottle_0"), BooleanProperty.m_61465_("has_bottle_1"), BooleanProperty.m_61465_("has_bottle_2")};

    public BrewingStandBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public net.minecraft.world.level.block.entity.BlockEntity m_142194_(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        return new net.minecraft.world.level.block.entity.BrewingStandBlockEntity(pos, state);
    }
}
