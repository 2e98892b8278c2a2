/*
 * Holds a player profile for a plushie block. The profile is saved in the block entity NBT under
 * Owner and sent to clients in the same form through update packets. setOwnerName fills the
 * profile in from a bare name.
 */
package net.jalsanex.corewithstuff.block.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PlushieBlockEntity extends BlockEntity {
    private GameProfile owner;

    public PlushieBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) ModBlockEntities.PLUSHIE_BE.get(), pos, state);
    }

    public void setOwnerName(String name) {
        // Resolves the full profile (with skin) asynchronously, then syncs to clients
        SkullBlockEntity.m_155738_(new GameProfile(null, name), (profile) -> {
            this.owner = profile;
            this.m_6596_();
            if (this.f_58857_ != null) {
                this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
            }
        });
    }

    public GameProfile getOwner() {
        return this.owner;
    }

    public void clearOwner() {
        this.owner = null;
    }

    @Override
    public void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (this.owner != null) {
            CompoundTag ownerTag = new CompoundTag();
            NbtUtils.m_129230_(ownerTag, this.owner);
            tag.m_128365_("Owner", ownerTag);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Type 10 is a compound tag. When Owner is absent, the previous owner is kept.
        if (tag.m_128425_("Owner", 10)) {
            this.owner = NbtUtils.m_129228_(tag.m_128469_("Owner"));
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        this.m_183515_(tag);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
