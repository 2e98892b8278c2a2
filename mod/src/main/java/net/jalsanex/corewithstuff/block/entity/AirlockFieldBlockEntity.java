/*
 * Keeps one int color for a placed field block. m_183515_ writes it under the "color" key,
 * m_142466_ reads it back, and m_5995_ reuses m_183515_ so the same key reaches clients through
 * the packet from m_58483_. setColor is the only setter, and the projector calls it after it
 * places each field block.
 */
package net.jalsanex.corewithstuff.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class AirlockFieldBlockEntity extends BlockEntity {
    /**
     * Starts at 0xFFFF, the same default as the projector's fieldColor, until setColor or
     * m_142466_ replaces it.
     */
    private int color = 0xFFFF;

    public AirlockFieldBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AIRLOCK_FIELD_BE.get(), pos, state);
    }

    public void setColor(int color) {
        this.color = color;
        // Veriyi NBT'ye yazmak ve diske kaydetmek için bu standart metodlar yeterlidir
        m_6596_();
        // Runs only when f_58857_ is set and its f_46443_ flag is false. The same state is passed
        // as old and new, so only the stored color changes.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 3);
        }
    }

    public int getColor() { return color; }

    @Override
    protected void m_183515_(CompoundTag tag) {
        tag.m_128405_("color", this.color);
        super.m_183515_(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.color = tag.m_128451_("color");
    }

    // --- Client Sync Mekanizması ---

    // 1. Sunucudan istemciye veri güncellemesi atarken hangi verinin gideceğini belirler
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    // 2. Oyuna ilk katıldığında veya chunk yüklendiğinde güncel NBT'yi istemciye gönderir
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // Reusing m_183515_ keeps the sent "color" key identical to the saved one.
        m_183515_(tag);
        return tag;
    }
}
