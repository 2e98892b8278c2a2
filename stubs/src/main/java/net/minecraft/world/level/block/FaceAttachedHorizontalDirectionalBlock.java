// Stand-in for Minecraft's FaceAttachedHorizontalDirectionalBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public abstract class FaceAttachedHorizontalDirectionalBlock extends HorizontalDirectionalBlock {
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.AttachFace> f_53179_ =
            net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61376_;

    protected FaceAttachedHorizontalDirectionalBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The side the block is attached to: down on a ceiling, up on a floor, else opposite its facing. */
    protected static net.minecraft.core.Direction m_53200_(net.minecraft.world.level.block.state.BlockState state) {
        return switch (state.m_61143_(f_53179_)) {
            case CEILING -> net.minecraft.core.Direction.DOWN;
            case FLOOR -> net.minecraft.core.Direction.UP;
            default -> state.m_61143_(f_54117_);
        };
    }
}
