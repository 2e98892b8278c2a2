// Stand-in for Minecraft's DropExperienceBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class DropExperienceBlock extends Block {
    /**
     * xpRange is ignored here; Minecraft drops experience in that range when the block is mined.
     */
    public DropExperienceBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties, net.minecraft.util.valueproviders.IntProvider xpRange) {
        super(properties);
    }
}
