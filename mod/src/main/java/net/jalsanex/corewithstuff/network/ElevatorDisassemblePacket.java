/*
 * Asks the server to break up the elevator platform linked to a given controller. The handler, on
 * the main thread, requires a sender within the 64.0 m_20275_ limit of the controller centre. It
 * then searches a box reaching 32 blocks from the controller on X and Z, over the full build
 * height, for platform entities whose registered floors include the controller position. Only the
 * first match is used, and it is disassembled only while it is not moving.
 */
package net.jalsanex.corewithstuff.network;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.entity.ElevatorPlatformEntity;

public class ElevatorDisassemblePacket {
    private final BlockPos controllerPos;

    public ElevatorDisassemblePacket(BlockPos controllerPos) {
        this.controllerPos = controllerPos;
    }

    public ElevatorDisassemblePacket(FriendlyByteBuf buffer) {
        this.controllerPos = buffer.m_130135_();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130064_(this.controllerPos);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            ServerLevel level = player.m_284548_();
            if (player.m_20275_(controllerPos.m_123341_() + 0.5D, controllerPos.m_123342_() + 0.5D, controllerPos.m_123343_() + 0.5D) > 64.0D) return;
            
            // Example: a controller at x 100, z -20 gives a box from x 68 to 132 and from z -52 to
            // 12.
            AABB aabb = new AABB(
                controllerPos.m_123341_() - 32, level.m_141937_(), controllerPos.m_123343_() - 32,
                controllerPos.m_123341_() + 32, level.m_151558_(), controllerPos.m_123343_() + 32
            );

            List<ElevatorPlatformEntity> found = level.m_6443_(
                ElevatorPlatformEntity.class, aabb,
                e -> e.getRegisteredFloors().contains(controllerPos)
            );

            if (found.isEmpty()) return;

            // When several platforms register this floor, which one is chosen depends on the order
            // of the list m_6443_ returns.
            ElevatorPlatformEntity platform = found.get(0);
            if (!platform.isMoving()) {
                platform.disassemble();
            }
        });
        return true;
    }
}
