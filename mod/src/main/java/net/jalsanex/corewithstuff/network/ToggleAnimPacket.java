/*
 * Sent from client to server to switch the idle animation of a HologramStandBlockEntity at pos on
 * or off. The wire layout is a BlockPos followed by a boolean. The server handler sets
 * playIdleAnimation and marks the block entity changed. It then sends a block update, which passes
 * the new flag to clients.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.block.entity.HologramStandBlockEntity;

public class ToggleAnimPacket {

    private final BlockPos pos;
    private final boolean playAnim;

    public ToggleAnimPacket(BlockPos pos, boolean playAnim) {
        this.pos = pos;
        this.playAnim = playAnim;
    }

    public ToggleAnimPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_(); // readBlockPos()
        this.playAnim = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(pos); // writeBlockPos()
        buf.writeBoolean(playAnim);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // Sunucu tarafında çalışacak kodlar
            ServerPlayer player = context.getSender();
            // Nothing happens when there is no sending player. Nothing happens either when
            // canReach, given 1.5 as its extra margin, rejects the position.
            if (player != null && player.canReach(pos, 1.5)) {
                Level level = player.m_9236_(); // level()
                BlockEntity be = level.m_7702_(pos); // getBlockEntity()

                // Any other block entity at pos, or none at all, leaves the request ignored.
                if (be instanceof HologramStandBlockEntity stand) {
                    // BlockEntity durumunu güncelle
                    stand.playIdleAnimation = this.playAnim;

                    // BlockEntity'yi kaydet, onChanged'ı çağır ve client'a senkronize et
                    stand.m_6596_(); // setChanged()
                    // The old and new state are the same object, because only block entity data
                    // changed. The call is there so clients are told to refresh that block.
                    level.m_7260_(pos, stand.m_58900_(), stand.m_58900_(), 3); // sendBlockUpdated()
                }
            }
        });
        return true;
    }
}
