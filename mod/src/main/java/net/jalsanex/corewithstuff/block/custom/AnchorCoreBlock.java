/*
 * A plain block with no behaviour beyond the properties passed to its constructor.
 */
package net.jalsanex.corewithstuff.block.custom;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class AnchorCoreBlock extends Block {

    public AnchorCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
