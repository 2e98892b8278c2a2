// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: only the members corewithstuff calls.
package net.minecraft.network.protocol.game;

/**
 * Keeps only the position and the tag; Minecraft's packet also carries the block entity type.
 */
public class ClientboundBlockEntityDataPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private final net.minecraft.core.BlockPos pos;
    private final net.minecraft.nbt.CompoundTag tag;

    private ClientboundBlockEntityDataPacket(net.minecraft.core.BlockPos pos, net.minecraft.nbt.CompoundTag tag) {
        this.pos = pos;
        this.tag = tag;
    }

    /** The block entity's update tag at its position. */
    public static ClientboundBlockEntityDataPacket m_195640_(net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
        net.minecraft.nbt.CompoundTag tag = blockEntity.m_5995_();
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), tag.m_128456_() ? null : tag);
    }

    public net.minecraft.nbt.CompoundTag m_131708_() {
        return tag;
    }
}
