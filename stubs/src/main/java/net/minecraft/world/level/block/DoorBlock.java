// Stand-in for Minecraft's DoorBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
    public static final net.minecraft.world.level.block.state.properties.DirectionProperty f_52726_ = HorizontalDirectionalBlock.f_54117_;
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty f_52727_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61446_;
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.DoorHingeSide> f_52728_ =
            net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61394_;
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty f_52729_ = net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61448_;
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.DoubleBlockHalf> f_52730_ =
            net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61401_;

    public DoorBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties properties, net.minecraft.world.level.block.state.properties.BlockSetType type) {
        super(properties);
    }
}
