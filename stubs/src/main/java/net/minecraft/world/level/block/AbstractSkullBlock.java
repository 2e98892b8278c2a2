// Stand-in for Minecraft's AbstractSkullBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public abstract class AbstractSkullBlock extends BaseEntityBlock {
    protected AbstractSkullBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
    }
}
