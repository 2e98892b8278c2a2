/*
 * Moves a captured group of blocks as one entity along the vertical axis. Blocks come in through
 * addBlock. rebuildBounds then derives the hitbox from their relative positions and publishes them
 * as NBT in the synced entity data, which the client-side getters decode when first asked.
 * setFlightTarget or moveTo arms a target height that the server tick approaches by at most speed
 * blocks per tick, pulsing the destination controller on arrival. Saving and syncing share the NBT
 * layout of writeBlocks. disassemble writes each block back at the entity's block position plus
 * its offset.
 */
package net.jalsanex.corewithstuff.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.jalsanex.corewithstuff.block.entity.ElevatorBlockEntity;

/**
 * An assembled elevator: the blocks (and block-entity data) captured around a controller, carried
 * up and down the shaft between the registered floor controllers. Block positions are relative to
 * the platform's block position, which is the controller it stands at. On arrival the destination
 * controller gives its redstone pulse; disassembling puts the blocks back into the world.
 */
public class ElevatorPlatformEntity extends Entity {
    /** The captured blocks as NBT, so the client renderer sees them. */
    private static final EntityDataAccessor<CompoundTag> DATA_BLOCKS = SynchedEntityData.m_135353_(ElevatorPlatformEntity.class, EntityDataSerializers.f_135042_);

    /**
     * Maps relative position to state and keeps insertion order, so writeBlocks and disassemble go
     * through blocks in the order addBlock or readBlocks put them in.
     */
    private final Map<BlockPos, BlockState> capturedBlocks = new LinkedHashMap<>();
    /**
     * Holds entries only for positions that carried block-entity data; keys filled through
     * addBlock or readBlocks are always also keys of capturedBlocks.
     */
    private final Map<BlockPos, CompoundTag> capturedBlockEntities = new HashMap<>();
    private final List<BlockPos> floors = new ArrayList<>();
    /**
     * The synced tag last decoded on the client, compared by reference, so decodeSynced reparses
     * only when a different tag object has arrived.
     */
    private CompoundTag decodedFrom;
    /**
     * Box of the captured blocks relative to the entity's position; the unit box is used while
     * nothing is captured.
     */
    private AABB localBounds = new AABB(0, 0, 0, 1, 1, 1);

    /**
     * NaN means idle: isMoving tests for it, and the tick sets it back to NaN on arrival.
     */
    private double targetY = Double.NaN;
    private BlockPos destination;
    private float speed = 1.0f;

    public ElevatorPlatformEntity(EntityType<ElevatorPlatformEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_BLOCKS, new CompoundTag());
    }

    public Collection<BlockPos> getRegisteredFloors() {
        return floors;
    }

    public boolean isMoving() {
        return !Double.isNaN(targetY);
    }

    /**
     * Sets where the platform flies: to the height targetY (NaN: it holds its place), from one
     * controller to another, at speed blocks per tick, and the floors it serves.
     */
    public void setFlightTarget(double targetY, BlockPos from, BlockPos to, float speed, List<BlockPos> floors) {
        this.targetY = targetY;
        this.destination = to;
        this.speed = speed;
        // moveTo passes this.floors itself; without this identity check the list would be cleared
        // and then copied from its own now-empty self, losing every floor.
        if (floors != this.floors) {
            this.floors.clear();
            this.floors.addAll(floors);
        }
    }

    /** Flies to the floor of that controller, at the controller's configured speed. */
    public void moveTo(BlockPos controllerPos) {
        // The speed comes from the destination when its block entity is an ElevatorBlockEntity;
        // otherwise the platform keeps its current speed.
        float flightSpeed = this.m_9236_().m_7702_(controllerPos) instanceof ElevatorBlockEntity controller ? controller.getSpeed() : this.speed;
        setFlightTarget(controllerPos.m_123342_(), this.m_20183_(), controllerPos, flightSpeed, this.floors);
    }

    public void addBlock(BlockPos relPos, BlockState state, CompoundTag blockEntityTag) {
        capturedBlocks.put(relPos, state);
        if (blockEntityTag != null) capturedBlockEntities.put(relPos, blockEntityTag);
    }

    /** Recomputes the bounding box from the captured blocks and syncs them to clients. */
    public void rebuildBounds() {
        AABB bounds = null;
        // Unions the unit cube of each relative position; blocks at (0,0,0) and (2,1,-1) give a
        // box from (0,0,-1) to (3,2,1).
        for (BlockPos rel : capturedBlocks.keySet()) {
            AABB box = new AABB(rel);
            bounds = bounds == null ? box : bounds.m_82367_(box);
        }
        this.localBounds = bounds == null ? new AABB(0, 0, 0, 1, 1, 1) : bounds;
        // The world box is rebuilt through m_142242_, which offsets localBounds by the current
        // position.
        this.m_20011_(this.m_142242_());
        // A new tag on every call changes the reference, so clients' decodeSynced reparses the
        // blocks.
        this.f_19804_.m_135381_(DATA_BLOCKS, writeBlocks(new CompoundTag()));
    }

    public Map<BlockPos, BlockState> getCapturedBlocks() {
        // On the client the maps are refilled from the synced data first; on the server the live
        // maps are returned, and changes made to them reach clients only at the next
        // rebuildBounds.
        if (this.m_9236_().m_5776_()) decodeSynced();
        return capturedBlocks;
    }

    public Map<BlockPos, CompoundTag> getCapturedBlockEntities() {
        if (this.m_9236_().m_5776_()) decodeSynced();
        return capturedBlockEntities;
    }

    private void decodeSynced() {
        CompoundTag synced = this.f_19804_.m_135370_(DATA_BLOCKS);
        if (synced != decodedFrom) {
            decodedFrom = synced;
            capturedBlocks.clear();
            capturedBlockEntities.clear();
            // readBlocks only adds entries, so both maps are emptied before it runs.
            readBlocks(synced);
        }
    }

    /** Puts every captured block (and its block-entity data) back into the world and removes the platform. */
    public void disassemble() {
        Level level = this.m_9236_();
        // Only the server places blocks; on the client nothing is placed and the entity stays.
        if (level.m_5776_()) return;
        BlockPos origin = this.m_20183_();
        for (Map.Entry<BlockPos, BlockState> entry : capturedBlocks.entrySet()) {
            BlockPos worldPos = origin.m_121955_(entry.getKey());
            // Flag 3 updates neighbours and sends the change to clients.
            level.m_7731_(worldPos, entry.getValue(), 3);
            CompoundTag beTag = capturedBlockEntities.get(entry.getKey());
            if (beTag != null) {
                BlockEntity be = level.m_7702_(worldPos);
                // The data goes into whatever block entity the placed state created; a state that
                // makes none drops it.
                if (be != null) be.m_142466_(beTag);
            }
        }
        capturedBlocks.clear();
        capturedBlockEntities.clear();
        this.m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Movement runs only on the server and only while a target is set.
        if (this.m_9236_().m_5776_() || !isMoving()) return;

        double dy = targetY - this.m_20186_();
        // The step is the remaining distance capped at speed, with a floor of 0.01 so a zero or
        // negative speed still moves; from y 7.5 to 10 at speed 1 the steps are 1, 1 and 0.5.
        double step = Math.min(Math.abs(dy), Math.max(0.01, speed));
        this.m_6034_(this.m_20185_(), this.m_20186_() + Math.signum(dy) * step, this.m_20189_());

        // Snaps to the exact target to drop floating-point residue, and clears the target before
        // pulsing.
        if (Math.abs(targetY - this.m_20186_()) < 1.0E-6) {
            this.m_6034_(this.m_20185_(), targetY, this.m_20189_());
            this.targetY = Double.NaN;
            // The pulse is sent only if the destination still holds an ElevatorBlockEntity.
            if (destination != null && this.m_9236_().m_7702_(destination) instanceof ElevatorBlockEntity controller) {
                controller.triggerArrivalPulse();
            }
        }
    }

    @Override
    protected AABB m_142242_() {
        // Entity's constructor places the entity before localBounds is set.
        return localBounds == null ? super.m_142242_() : localBounds.m_82386_(this.m_20185_(), this.m_20186_(), this.m_20189_());
    }

    /**
     * Each block becomes a compound with Pos, State and, when present, BlockEntity, all in one
     * list under Blocks.
     */
    private CompoundTag writeBlocks(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, BlockState> entry : capturedBlocks.entrySet()) {
            CompoundTag blockTag = new CompoundTag();
            blockTag.m_128365_("Pos", NbtUtils.m_129224_(entry.getKey()));
            blockTag.m_128365_("State", NbtUtils.m_129202_(entry.getValue()));
            CompoundTag beTag = capturedBlockEntities.get(entry.getKey());
            if (beTag != null) blockTag.m_128365_("BlockEntity", beTag);
            list.add(blockTag);
        }
        tag.m_128365_("Blocks", list);
        return tag;
    }

    private void readBlocks(CompoundTag tag) {
        // 10 is the compound tag type; a Blocks list of another element type reads as empty.
        ListTag list = tag.m_128437_("Blocks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag blockTag = list.m_128728_(i);
            BlockPos rel = NbtUtils.m_129239_(blockTag.m_128469_("Pos"));
            capturedBlocks.put(rel, NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), blockTag.m_128469_("State")));
            if (blockTag.m_128441_("BlockEntity")) capturedBlockEntities.put(rel, blockTag.m_128469_("BlockEntity"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        writeBlocks(tag);
        ListTag floorList = new ListTag();
        for (BlockPos floor : floors) floorList.add(NbtUtils.m_129224_(floor));
        tag.m_128365_("Floors", floorList);
        tag.m_128350_("Speed", speed);
        // Target and destination are written only while moving, so a platform saved idle loads
        // idle.
        if (isMoving()) {
            tag.m_128347_("TargetY", targetY);
            tag.m_128365_("Destination", NbtUtils.m_129224_(destination));
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        capturedBlocks.clear();
        capturedBlockEntities.clear();
        readBlocks(tag);
        floors.clear();
        ListTag floorList = tag.m_128437_("Floors", 10);
        for (int i = 0; i < floorList.size(); i++) floors.add(NbtUtils.m_129239_(floorList.m_128728_(i)));
        // A missing Speed reads as 0, which the tick's 0.01 floor still moves.
        speed = tag.m_128457_("Speed");
        // Without TargetY the field keeps its value, which is NaN for a freshly made entity.
        if (tag.m_128441_("TargetY")) {
            targetY = tag.m_128459_("TargetY");
            destination = NbtUtils.m_129239_(tag.m_128469_("Destination"));
        }
        // Recomputes the box and pushes the loaded blocks into the synced data so clients receive
        // them.
        rebuildBounds();
    }
}
