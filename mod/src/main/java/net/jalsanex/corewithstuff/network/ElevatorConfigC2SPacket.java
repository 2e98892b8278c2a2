/*
 * Sends an elevator controller's settings from a client to the server: position, floor name,
 * button colour, three sizes, three offsets and a speed. The buffer constructor reads the fields
 * in the same order toBytes writes them. The server handler runs on the main thread and checks the
 * sender, the loaded chunk and the 64.0 m_20275_ limit. It then applies every value to the
 * ElevatorBlockEntity at the position, marks it changed and sends a block update so clients see
 * the new state.
 */
package net.jalsanex.corewithstuff.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.block.entity.ElevatorBlockEntity;

public class ElevatorConfigC2SPacket {
    private final BlockPos pos;
    private final String floorName;
    private final String buttonColor;
    private final int sizeX, sizeY, sizeZ;
    private final int offsetX, offsetY, offsetZ;
    private final float speed;

    public ElevatorConfigC2SPacket(BlockPos pos, String floorName, String buttonColor, 
                                   int sizeX, int sizeY, int sizeZ, 
                                   int offsetX, int offsetY, int offsetZ, float speed) {
        this.pos = pos;
        this.floorName = floorName;
        this.buttonColor = buttonColor;
        this.sizeX = sizeX; this.sizeY = sizeY; this.sizeZ = sizeZ;
        this.offsetX = offsetX; this.offsetY = offsetY; this.offsetZ = offsetZ;
        this.speed = speed;
    }

    public ElevatorConfigC2SPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        // The limit of 256 is passed only on the read side; toBytes writes both strings with
        // m_130070_ and no limit.
        this.floorName = buf.m_130136_(256);
        this.buttonColor = buf.m_130136_(256);
        // The six ints and the float are fixed-width reads with no clamping here;
        // ElevatorAssemblePacket later raises any size below 1 to 1 when it reads them back.
        this.sizeX = buf.readInt();
        this.sizeY = buf.readInt();
        this.sizeZ = buf.readInt();
        this.offsetX = buf.readInt();
        this.offsetY = buf.readInt();
        this.offsetZ = buf.readInt();
        this.speed = buf.readFloat();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130070_(floorName);
        buf.m_130070_(buttonColor);
        buf.writeInt(sizeX);
        buf.writeInt(sizeY);
        buf.writeInt(sizeZ);
        buf.writeInt(offsetX);
        buf.writeInt(offsetY);
        buf.writeInt(offsetZ);
        buf.writeFloat(speed);
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            Level level = player.m_9236_();
            if (!level.m_46749_(pos)) return;
            if (player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) > 64.0D) return;

            BlockEntity be = level.m_7702_(pos);
            // If the block entity at the position is not an elevator, the packet is ignored
            // without any message.
            if (be instanceof ElevatorBlockEntity elevatorBE) {
                elevatorBE.setFloorName(floorName);
                elevatorBE.setButtonColor(buttonColor);
                elevatorBE.setSize(sizeX, sizeY, sizeZ);
                elevatorBE.setOffset(offsetX, offsetY, offsetZ);
                elevatorBE.setSpeed(speed);

                // Force sync the full state (Floor names + Configuration)
                elevatorBE.m_6596_();
                // The current block state is passed as both the old and the new state, so no block
                // change is requested; the call exists only for the sync noted above.
                level.m_7260_(pos, elevatorBE.m_58900_(), elevatorBE.m_58900_(), 3);
            }
        });
        context.setPacketHandled(true);
    }
}
