/*
 * Holds FE in a Forge energy storage exposed as the energy capability on every side. Each server
 * tick it adds FE_PER_TICK to the buffer, then offers energy to each of the six neighbours that
 * expose a receiving energy capability, and marks itself changed. The stored amount is saved as an
 * int tag named "energy" and read back on load.
 */
package net.jalsanex.corewithstuff.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A plain FE generator with no fuel and no screen: each server tick it makes FE_PER_TICK into its
 * buffer and pushes up to 1000 FE to each neighbour that accepts energy, as the charger does.
 */
public class GeneratorBlockEntity extends BlockEntity {
    /**
     * Made every tick, even when neighbours take nothing; the buffer simply stops filling at
     * capacity.
     */
    private static final int FE_PER_TICK = 40;

    /**
     * Capacity 50000, receive limit 50000 and extract limit 1000, so one extract call moves at
     * most 1000 FE.
     */
    public final EnergyStorage energyStorage = new EnergyStorage(50000, 50000, 1000);
    /**
     * Capability handle given to neighbours; invalidated together with the block entity's other
     * capabilities.
     */
    private LazyOptional<EnergyStorage> lazyEnergyHandler = LazyOptional.of(() -> energyStorage);

    public GeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GENERATOR_BE.get(), pos, state);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        if (level.m_5776_()) return;

        // Receiving is capped by the free space, so a full buffer ignores the 40 FE.
        energyStorage.receiveEnergy(FE_PER_TICK, false);

        for (Direction direction : Direction.values()) {
            BlockEntity neighbor = level.m_7702_(pos.m_121945_(direction));
            if (neighbor == null) continue;
            // The neighbour is asked from the face pointing back at this block.
            neighbor.getCapability(ForgeCapabilities.ENERGY, direction.m_122424_()).ifPresent(storage -> {
                if (storage.canReceive()) {
                    // A simulated extract tells how much could go, up to 1000, and the real
                    // extract then takes only what the neighbour accepted. With 2500 stored and
                    // three neighbours that take everything, they get 1000, 1000 and 500.
                    int accepted = storage.receiveEnergy(energyStorage.extractEnergy(1000, true), false);
                    energyStorage.extractEnergy(accepted, false);
                }
            });
        }
        // Marks the block entity changed so the new energy level is saved.
        m_155232_(level, pos, state);
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) return lazyEnergyHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Neighbours holding this handle see it become invalid after removal.
        lazyEnergyHandler.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Saved as a plain int; the storage's own limits are fixed by the constructor.
        tag.m_128405_("energy", energyStorage.getEnergyStored());
        super.m_183515_(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Older saves without the key keep the starting energy of zero.
        if (tag.m_128441_("energy")) energyStorage.deserializeNBT(IntTag.m_128679_(tag.m_128451_("energy")));
    }
}
