/*
 * Acts as a small energy buffer that moves energy between adjacent blocks on each tick where
 * f_46443_ is false. Toward neighbouring cables it only pushes to one holding less, moving half
 * the difference up to 1000 FE, so a chain levels out over several ticks. For other blocks with an
 * energy capability it first pulls as much as fits, then pushes up to 1000 FE back out. The
 * capability exists from construction and is offered on every side.
 */
package net.jalsanex.corewithstuff.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnergyCableBlockEntity extends BlockEntity {
    /**
     * Capacity is 10000 FE, with receive and extract limits also at 10000, so the amounts moved in
     * tick are set by its own 1000 caps and by free space.
     */
    private final EnergyStorage energyStorage = new EnergyStorage(10000, 10000, 10000);
    /**
     * Created eagerly, so the capability can be handed out from construction onward.
     */
    private final LazyOptional<IEnergyStorage> energyHandler = LazyOptional.of(() -> energyStorage);

    public EnergyCableBlockEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.CABLE_BE.get(), pPos, pBlockState);
    }

    @Override
    public <T> @NotNull LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) {
            return energyHandler.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        energyHandler.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        pTag.m_128405_("cable.energy", energyStorage.getEnergyStored());
        super.m_183515_(pTag);
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        // Adds the saved amount onto the current storage, bounded by the 10000 capacity.
        energyStorage.receiveEnergy(pTag.m_128451_("cable.energy"), false);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        if (level.f_46443_) return;

        for (Direction dir : Direction.values()) {
            BlockEntity neighbor = level.m_7702_(pos.m_121945_(dir));
            if (neighbor != null) {
                // Another cable's storage is read directly rather than through a capability, and
                // energy only flows from the richer side, so each pair exchanges energy in one
                // direction per tick.
                if (neighbor instanceof EnergyCableBlockEntity otherCable) {
                    if (this.energyStorage.getEnergyStored() > otherCable.energyStorage.getEnergyStored()) {
                        int diff = this.energyStorage.getEnergyStored() - otherCable.energyStorage.getEnergyStored();
                        // Example: 6000 here and 1000 there gives a difference of 5000, half of
                        // which is 2500, capped to 1000, leaving 5000 and 2000. A difference of 1
                        // gives 0, so tiny gaps remain.
                        int toSend = Math.min(diff / 2, 1000);
                        int received = otherCable.energyStorage.receiveEnergy(toSend, false);
                        // Only the amount the other cable accepted is removed, so nothing is lost
                        // when it is near capacity.
                        this.energyStorage.extractEnergy(received, false);
                    }
                } else {
                    neighbor.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).ifPresent(capability -> {
                        IEnergyStorage neighborEnergy = capability;
                        if (neighborEnergy.canExtract() && this.energyStorage.getEnergyStored() < this.energyStorage.getMaxEnergyStored()) {
                            // Asks for exactly the free space, 10000 minus stored, which matches
                            // the capacity; a ChargerBlockEntity neighbour gives at most 1000 per
                            // call because of its extract limit.
                            int extracted = neighborEnergy.extractEnergy(10000 - this.energyStorage.getEnergyStored(), false);
                            this.energyStorage.receiveEnergy(extracted, false);
                        }
                        // Runs after the pull from the same neighbour, so a block that both gives
                        // and takes energy can get part of what was just drawn from it back.
                        if (neighborEnergy.canReceive() && this.energyStorage.getEnergyStored() > 0) {
                            int toSend = Math.min(this.energyStorage.getEnergyStored(), 1000);
                            int received = neighborEnergy.receiveEnergy(toSend, false);
                            this.energyStorage.extractEnergy(received, false);
                        }
                    });
                }
            }
        }
    }
}
