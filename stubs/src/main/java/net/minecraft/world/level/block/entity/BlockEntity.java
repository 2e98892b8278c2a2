// Stand-in for Minecraft's BlockEntity: only the members corewithstuff calls.
package net.minecraft.world.level.block.entity;

public class BlockEntity implements net.minecraftforge.common.capabilities.ICapabilityProvider {
    private final BlockEntityType<?> type;
    protected net.minecraft.world.level.Level f_58857_;
    protected final net.minecraft.core.BlockPos f_58858_;
    protected boolean f_58859_;
    private net.minecraft.world.level.block.state.BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        this.type = type;
        // Minecraft stores pos.immutable(); this stub keeps the position object as given.
        this.f_58858_ = pos;
        this.blockState = state;
    }

    public BlockEntityType<?> m_58903_() {
        return type;
    }

    public net.minecraft.world.level.Level m_58904_() {
        return f_58857_;
    }

    public void m_142339_(net.minecraft.world.level.Level level) {
        this.f_58857_ = level;
    }

    public net.minecraft.core.BlockPos m_58899_() {
        return f_58858_;
    }

    public net.minecraft.world.level.block.state.BlockState m_58900_() {
        return blockState;
    }

    public void m_155250_(net.minecraft.world.level.block.state.BlockState state) {
        this.blockState = state;
    }

    public void m_6596_() {
        if (f_58857_ != null) m_155232_(f_58857_, f_58858_, blockState);
    }

    /** Marks the block entity at this position changed (saved with its chunk); the stand-in level keeps no save state. */
    protected static void m_155232_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
    }

    public void m_142466_(net.minecraft.nbt.CompoundTag tag) {
    }

    protected void m_183515_(net.minecraft.nbt.CompoundTag tag) {
    }

    public net.minecraft.nbt.CompoundTag m_187480_() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** The saved data with the type id and position. */
    public net.minecraft.nbt.CompoundTag m_187482_() {
        net.minecraft.nbt.CompoundTag tag = m_187480_();
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type);
        // Minecraft throws when the type has no registry key; this stub just leaves the id out.
        if (id != null) tag.m_128359_("id", id.toString());
        tag.m_128405_("x", f_58858_.m_123341_());
        tag.m_128405_("y", f_58858_.m_123342_());
        tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }

    /** A block entity of the type named by the tag's id, loaded from the tag (null for an unknown id). */
    public static BlockEntity m_155241_(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, net.minecraft.nbt.CompoundTag tag) {
        // Minecraft parses the id leniently, and logs and returns null when parsing, creation or
        // loading fails; this stub lets such exceptions propagate.
        BlockEntityType<?> type = net.minecraftforge.registries.ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(new net.minecraft.resources.ResourceLocation(tag.m_128461_("id")));
        if (type == null) return null;
        BlockEntity be = type.m_155264_(pos, state);
        be.m_142466_(tag);
        return be;
    }

    public net.minecraft.nbt.CompoundTag m_5995_() {
        return new net.minecraft.nbt.CompoundTag();
    }

    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() {
        return null;
    }

    public boolean m_58901_() {
        return f_58859_;
    }

    public void m_7651_() {
        this.f_58859_ = true;
        invalidateCaps();
    }

    public void onLoad() {
    }

    public void onDataPacket(net.minecraft.network.Connection net, net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket pkt) {
        net.minecraft.nbt.CompoundTag tag = pkt.m_131708_();
        if (tag != null) m_142466_(tag);
    }

    @Override
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap, net.minecraft.core.Direction side) {
        return net.minecraftforge.common.util.LazyOptional.empty();
    }

    /** The box the block entity is drawn in (Forge): its own block. */
    public net.minecraft.world.phys.AABB getRenderBoundingBox() {
        return new net.minecraft.world.phys.AABB(f_58858_);
    }

    public void invalidateCaps() {
    }

}
