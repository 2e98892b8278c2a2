/*
 * Asks the server to send an elevator platform from one controller's floor to another's. The
 * handler checks the sender against the source controller's centre using the 64.0 m_20275_ limit.
 * It then searches a box 32 blocks around that centre on X and Z, over the whole build height,
 * accepting only platforms that have both the source and the destination registered as floors. The
 * first match is told to moveTo the destination; when none is found, the player gets an error
 * message.
 */
package net.jalsanex.corewithstuff.network;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.entity.ElevatorPlatformEntity;

public class ElevatorMovePacket {
    private final BlockPos fromControllerPos;
    private final BlockPos destControllerPos;

    public ElevatorMovePacket(BlockPos from, BlockPos dest) {
        this.fromControllerPos = from;
        this.destControllerPos = dest;
    }

    public ElevatorMovePacket(FriendlyByteBuf buffer) {
        this.fromControllerPos = buffer.m_130135_();
        this.destControllerPos = buffer.m_130135_();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130064_(this.fromControllerPos);
        buffer.m_130064_(this.destControllerPos);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            ServerLevel level = player.m_284548_();
            
            // Search the shaft for the registered platform, just like Disassemble
            
            double cx = fromControllerPos.m_123341_() + 0.5;
            // cx and cz are block centres, so the box below is offset by half a block: a
            // controller at x 10 gives a box from x -21.5 to 42.5.
            double cz = fromControllerPos.m_123343_() + 0.5;

            // Only accept requests from a player standing at the clicked controller
            if (player.m_20275_(cx, fromControllerPos.m_123342_() + 0.5, cz) > 64.0) return;

            // Box around this X/Z covering the full build height
            AABB aabb = new AABB(
                cx - 32.0, level.m_141937_(), cz - 32.0,
                cx + 32.0, level.m_151558_(), cz + 32.0
            );

            // Find a platform in this shaft that has the clicked floor registered
            List<ElevatorPlatformEntity> found = level.m_6443_(
                ElevatorPlatformEntity.class, aabb,
                e -> e.getRegisteredFloors().contains(fromControllerPos)
                        && e.getRegisteredFloors().contains(destControllerPos)
            );

            // Because both floors must be registered, a destination missing from the platform's
            // floor list produces this same message as a missing platform.
            if (found.isEmpty()) {
                player.m_213846_(Component.m_237113_("§cError: Could not find an assembled Elevator Platform in this shaft! Did you click Assemble?"));
                return;
            }

            // Unlike disassembly, no isMoving check is made here before moveTo is called.
            ElevatorPlatformEntity platform = found.get(0);
            
            // Send it flying to the destination!
            platform.moveTo(destControllerPos);
        });
        return true;
    }
}
