/*
 * Turns a box of blocks around an elevator controller into one moving platform entity when a
 * client asks. After checking the sender (loaded chunk, the 64.0 m_20275_ limit, m_7966_), it
 * scans the controller's column over the whole build height for elevator block entities, which
 * become the platform's floors. It then reads size, offset and speed from the controller and
 * copies every non-air block in the configured box into the platform, with its block entity data.
 * Those blocks are then cleared from the world, and the platform is spawned only if at least one
 * block was captured. Any throwable in this work is printed and swallowed.
 */
package net.jalsanex.corewithstuff.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.block.entity.ElevatorBlockEntity;
import net.jalsanex.corewithstuff.entity.ElevatorPlatformEntity;
import net.jalsanex.corewithstuff.registry.ModEntities;

public class ElevatorAssemblePacket {
    private final BlockPos controllerPos;

    public ElevatorAssemblePacket(BlockPos controllerPos) {
        this.controllerPos = controllerPos;
    }

    public ElevatorAssemblePacket(FriendlyByteBuf buffer) {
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
            
            try {
                Level level = player.m_9236_();
                if (!level.m_46749_(controllerPos)) return;
                if (player.m_20275_(controllerPos.m_123341_() + 0.5D, controllerPos.m_123342_() + 0.5D, controllerPos.m_123343_() + 0.5D) > 64.0D) return;
                if (!level.m_7966_(player, controllerPos)) return;
                
                BlockEntity be = level.m_7702_(controllerPos);
                if (!(be instanceof ElevatorBlockEntity controller)) return;

                // --- SCAN FOR FLOORS ---
                List<BlockPos> floors = new ArrayList<>();
                // Only positions whose chunk passes m_46749_ are inspected, so floors in unloaded
                // parts of the column are left out; the controller itself always ends up in the
                // list, since it passed both checks above.
                for (int y = level.m_141937_(); y < level.m_151558_(); y++) {
                    BlockPos scanPos = new BlockPos(controllerPos.m_123341_(), y, controllerPos.m_123343_());
                    if (level.m_46749_(scanPos)) {
                        if (level.m_7702_(scanPos) instanceof ElevatorBlockEntity) {
                            floors.add(scanPos);
                        }
                    }
                }

                // Read variables from the Controller Menu
                int sizeX = Math.max(1, controller.getSizeX());
                // Each size, sizeX on the line above included, is clamped to at least 1, so the
                // capture loops cover at least one block per axis; offsets and speed are used as
                // stored.
                int sizeY = Math.max(1, controller.getSizeY());
                int sizeZ = Math.max(1, controller.getSizeZ());
                int offX = controller.getOffsetX();
                int offY = controller.getOffsetY();
                int offZ = controller.getOffsetZ();
                float speed = controller.getSpeed();

                // The platform is spawned at the controller position
                int radiusX = sizeX / 2; 
                // Horizontal axes run from -size/2 + offset up to size - size/2 + offset,
                // exclusive, giving exactly size blocks: sizeX 5 with offX 0 gives radiusX 2 and x
                // from -2 to 2, while sizeX 4 gives x from -2 to 1. The vertical axis is not
                // centred and instead covers sizeY layers starting at offY.
                int radiusY = sizeY;
                int radiusZ = sizeZ / 2;

                double spawnX = controllerPos.m_123341_();
                double spawnY = controllerPos.m_123342_();
                double spawnZ = controllerPos.m_123343_();
                
                ElevatorPlatformEntity platform = new ElevatorPlatformEntity(
                    ModEntities.ELEVATOR_PLATFORM.get(), level);
                // The platform sits at the controller's integer block coordinates, and each block
                // handed to addBlock is stored by its offset from the controller position.
                platform.m_6034_(spawnX, spawnY, spawnZ);
                // Initial assembly flies at 20% of the configured speed
                platform.setFlightTarget(Double.NaN, controllerPos, controllerPos, speed * 0.2f, floors);

                int captured = 0;
                // Captured blocks are cleared only once the whole volume is scanned, so an
                // unbreakable block found late leaves the world untouched.
                List<BlockPos> capturedPositions = new ArrayList<>();
                for (int x = -radiusX + offX; x < sizeX - radiusX + offX; x++) {
                    for (int y = offY; y < radiusY + offY; y++) {
                        for (int z = -radiusZ + offZ; z < sizeZ - radiusZ + offZ; z++) {
                            BlockPos worldPos = controllerPos.m_7918_(x, y, z);
                            
                            // The controller block is never captured and stays in the world, and
                            // positions failing m_46739_ or whose state is m_60795_ are skipped.
                            if (worldPos.equals(controllerPos)) continue;
                            if (!level.m_46739_(worldPos)) continue;

                            BlockState state = level.m_8055_(worldPos);
                            if (state.m_60795_()) continue;

                            // --- UNBREAKABLE CHECK ---
                            if (state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50080_) || state.m_60713_(Blocks.f_50723_)) {
                                // Hitting one of these three block types ends the whole request
                                // before any block has been removed and before the platform is
                                // added to the level.
                                player.m_213846_(Component.m_237113_("§cUnbreakable block detected at " + worldPos.m_123344_()));
                                return;
                            }
                            try {
                                // A negative result from m_60800_ also counts as unbreakable; if
                                // that call throws, the exception is ignored and the block is
                                // captured as normal.
                                if (state.m_60800_(level, worldPos) < 0) {
                                    player.m_213846_(Component.m_237113_("§cUnbreakable block detected at " + worldPos.m_123344_()));
                                    return;
                                }
                            } catch (Exception e) {
                            }
                            
                            // --- CAPTURE BLOCK AND NBT ---
                            CompoundTag beTag = null;
                            BlockEntity tbe = level.m_7702_(worldPos);
                            if (tbe != null) {
                                // Grab chest contents, furnace progress, etc.
                                beTag = tbe.m_187480_();
                            }
                            
                            // The platform receives the relative offset, while capturedPositions
                            // keeps the world position for the clearing pass below.
                            platform.addBlock(new BlockPos(x, y, z), state, beTag);
                            capturedPositions.add(worldPos);
                            captured++;
                        }
                    }
                }

                // Clearing runs only after the full box has been scanned; each position first gets
                // m_46747_ and is then set to the default state of Blocks.f_50016_ with flags 2 |
                // 16.
                for (BlockPos worldPos : capturedPositions) {
                    level.m_46747_(worldPos);
                    level.m_7731_(worldPos, Blocks.f_50016_.m_49966_(), 2 | 16);
                }

                // With nothing captured, the platform object, with the floor list and flight
                // target given to it, is dropped without being added to the level.
                if (captured > 0) {
                    platform.rebuildBounds();
                    level.m_7967_(platform);
                }
            } catch (Throwable e) {
                // Catching Throwable keeps any failure inside the queued task from escaping into
                // the main-thread work queue.
                e.printStackTrace();
            }
        });
        ctx.setPacketHandled(true);
        return true;
    }
}
