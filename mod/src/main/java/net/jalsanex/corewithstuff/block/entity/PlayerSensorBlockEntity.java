/*
 * Detects players near a wall-, floor- or ceiling-mounted sensor and drives its POWERED block
 * state. On each tick, tick places a tip point inside the block based on the mount face and
 * facing. It builds a small box around that tip plus a five-block beam box. A player counts when
 * their hitbox touches either box and an unobstructed ray reaches their centre. A detection sets a
 * 20-tick keep-alive timer, and the state turns off only once that timer runs out. Each state
 * change notifies both the sensor's neighbours and those of the block it hangs on.
 */
package net.jalsanex.corewithstuff.block.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.block.custom.PlayerSensorBlock;

public class PlayerSensorBlockEntity extends BlockEntity {

    // Ticks the output stays powered after the last detection
    private int keepAliveTimer = 0;

    public PlayerSensorBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) ModBlockEntities.PLAYER_SENSOR_BE.get(), pos, state);
    }

    /**
     * Static, and touches only the passed entity's timer and the level. It compares against the
     * state passed in rather than rereading it from the level.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, PlayerSensorBlockEntity entity) {
        if (level.f_46443_) return;

        boolean isPowered = state.m_61143_(PlayerSensorBlock.POWERED);
        
        AttachFace face = state.m_61143_(PlayerSensorBlock.f_53179_);
        Direction dir = state.m_61143_(PlayerSensorBlock.f_54117_);
        
        double offsetX = 0.5;
        double offsetY = 0.5;
        double offsetZ = 0.5;
        
        Direction beamDirection = Direction.DOWN;

        // Position of the sensor tip inside the block and the direction it scans in
        if (face == AttachFace.WALL) {
            // Wall-mounted: the tip sits 0.28125 up and 0.09375 in from the side opposite the
            // facing, and the beam always points down. For example, facing NORTH gives z =
            // 0.90625.
            offsetY = 0.28125;
            switch (dir) {
                case NORTH: 
                    offsetX = 0.5; offsetZ = 1.0 - 0.09375;
                    break;
                case SOUTH: 
                    offsetX = 0.5; offsetZ = 0.09375;
                    break;
                case WEST:  
                    offsetZ = 0.5; offsetX = 1.0 - 0.09375;
                    break;
                case EAST:  
                    offsetZ = 0.5; offsetX = 0.09375;
                    break;
            }
            beamDirection = Direction.DOWN;
        } else if (face == AttachFace.FLOOR) {
            // Floor-mounted: the tip sits 0.09375 above the floor and 0.21875 from the centre
            // toward the facing. The beam runs horizontally in the facing direction.
            offsetY = 0.09375;
            switch (dir) {
                case NORTH: 
                    offsetX = 0.5; offsetZ = 0.5 - 0.21875;
                    beamDirection = Direction.NORTH;
                    break;
                case SOUTH: 
                    offsetX = 0.5; offsetZ = 0.5 + 0.21875;
                    beamDirection = Direction.SOUTH;
                    break;
                case WEST:  
                    offsetZ = 0.5; offsetX = 0.5 - 0.21875;
                    beamDirection = Direction.WEST;
                    break;
                case EAST:  
                    offsetZ = 0.5; offsetX = 0.5 + 0.21875;
                    beamDirection = Direction.EAST;
                    break;
            }
        } else if (face == AttachFace.CEILING) {
            // Ceiling-mounted: offsets and beam are mirrored. For example, facing NORTH puts the
            // tip at z = 0.71875 and scans SOUTH.
            offsetY = 0.90625;
            switch (dir) {
                case NORTH: 
                    offsetX = 0.5; offsetZ = 0.5 + 0.21875;
                    beamDirection = Direction.SOUTH;
                    break;
                case SOUTH: 
                    offsetX = 0.5; offsetZ = 0.5 - 0.21875;
                    beamDirection = Direction.NORTH;
                    break;
                case WEST:  
                    offsetZ = 0.5; offsetX = 0.5 + 0.21875;
                    beamDirection = Direction.EAST;
                    break;
                case EAST:  
                    offsetZ = 0.5; offsetX = 0.5 - 0.21875;
                    beamDirection = Direction.WEST;
                    break;
            }
        }

        double digitX = pos.m_123341_() + offsetX;
        double digitY = pos.m_123342_() + offsetY;
        double digitZ = pos.m_123343_() + offsetZ;

        // The tip box grows 1.5 on axes across the beam and 0.5 along it. For a DOWN beam that
        // gives a 3 x 1 x 3 block volume centred on the tip.
        double growDirectX = beamDirection.m_122429_() == 0 ? 1.5 : 0.5;
        double growDirectY = beamDirection.m_122430_() == 0 ? 1.5 : 0.5;
        double growDirectZ = beamDirection.m_122431_() == 0 ? 1.5 : 0.5;

        AABB tipBox = new AABB(digitX, digitY, digitZ, digitX, digitY, digitZ).m_82377_(growDirectX, growDirectY, growDirectZ);
        
        double beamLength = 5.0;
        // A one-block cube around the tip, stretched 5 blocks along the beam. A wall sensor at
        // height y has its tip at y + 0.28125, so its beam reaches down to y - 5.21875.
        AABB mainBeamBox = new AABB(digitX, digitY, digitZ, digitX, digitY, digitZ)
                .m_82400_(0.5) 
                .m_82363_(beamDirection.m_122429_() * beamLength, beamDirection.m_122430_() * beamLength, beamDirection.m_122431_() * beamLength);

        // The union of both boxes narrows the entity query only. It can include corners that
        // neither box covers, which is why each player is rechecked against the two boxes below.
        AABB totalSensingBox = tipBox.m_82367_(mainBeamBox);
        
        boolean detected = false;
        
        List<Player> players = level.m_6443_(Player.class, totalSensingBox, p -> !p.m_5833_());
        
        for (Player player : players) {
            AABB playerBox = player.m_20191_();

            if (playerBox.m_82381_(tipBox) || playerBox.m_82381_(mainBeamBox)) {

                // Line of sight check from just in front of the sensor to the player's center
                Vec3 start = new Vec3(digitX + beamDirection.m_122429_() * 0.15, digitY + beamDirection.m_122430_() * 0.15, digitZ + beamDirection.m_122431_() * 0.15);

                Vec3 end = playerBox.m_82399_();
                
                // The ray stops at block collision shapes and ignores fluids. A MISS means nothing
                // solid lies between the tip and the player's centre, and one such player is
                // enough.
                BlockHitResult rayTrace = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                
                if (rayTrace.m_6662_() == HitResult.Type.MISS) {
                    detected = true;
                    break;
                }
            }
        }

        if (detected) {
            entity.keepAliveTimer = 20;
            // The state only switches on when it was off, so repeated detections just refresh the
            // timer without causing block updates.
            if (!isPowered) {
                level.m_7731_(pos, state.m_61124_(PlayerSensorBlock.POWERED, true), 3);
                updateNeighbors(level, pos, state);
            }
        } else {
            // If the timer is already 0, nothing changes, even while the state is powered.
            // Switching off happens only on the tick the countdown reaches 0.
            if (entity.keepAliveTimer > 0) {
                entity.keepAliveTimer--;
                if (entity.keepAliveTimer == 0 && isPowered) {
                    level.m_7731_(pos, state.m_61124_(PlayerSensorBlock.POWERED, false), 3);
                    updateNeighbors(level, pos, state);
                }
            }
        }
    }

    /**
     * Updates both the sensor's position and the block it is attached to (below on a floor, above
     * on a ceiling, else opposite its facing), so strong power passes through that block.
     */
    private static void updateNeighbors(Level level, BlockPos pos, BlockState state) {
        level.m_46672_(pos, state.m_60734_());
        Direction attached = switch (state.m_61143_(PlayerSensorBlock.f_53179_)) {
            case FLOOR -> Direction.DOWN;
            case CEILING -> Direction.UP;
            default -> state.m_61143_(PlayerSensorBlock.f_54117_).m_122424_();
        };
        level.m_46672_(pos.m_121945_(attached), state.m_60734_());
    }
}
