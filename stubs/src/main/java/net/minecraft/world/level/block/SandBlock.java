// Stand-in for Minecraft's SandBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class SandBlock extends Block {
    /**
     * dustColor is ignored here; Minecraft tints the falling dust with it.
     */
    public SandBlock(int dustColor, net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
    }
}
