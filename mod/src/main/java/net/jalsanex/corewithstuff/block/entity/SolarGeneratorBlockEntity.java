/*
 * Runs a solar generator that fills a 50000-unit store by up to 80 per tick and pushes energy into
 * neighbouring energy capabilities. tick generates in the space dimension, or in daylight under
 * open sky. It then offers up to 160 to each of the six neighbours, and rewrites ACTIVE only when
 * generation starts or stops. The store is exposed through the Forge energy capability but refuses
 * outside input, so only internalGenerate adds energy. Stored energy is saved as one int and
 * reaches the menu through five data slots.
 */
package net.jalsanex.corewithstuff.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;
import net.jalsanex.corewithstuff.block.custom.SolarGeneratorBlock;
import net.jalsanex.corewithstuff.screen.SolarGeneratorMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SolarGeneratorBlockEntity extends BlockEntity implements MenuProvider {
    public static final int MAX_ENERGY = 50000;
    public static final int MAX_GENERATE = 80;

    private int currentGeneration = 0;

    /**
     * Capacity 50000, receive limit 80, extract limit 160 per call. internalGenerate does not
     * consult the receive limit.
     */
    private final CustomEnergyStorage energyStorage = new CustomEnergyStorage(MAX_ENERGY, MAX_GENERATE, 160);
    private final LazyOptional<IEnergyStorage> lazyEnergyHandler = LazyOptional.of(() -> energyStorage);

    /**
     * Synced to the menu as five ints: stored energy and capacity as 16-bit halves (menu data
     * slots carry 16 bits), then the current generation rate. Writes from the client are ignored.
     */
    protected final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                // With 50000 stored, slot 0 is 50000 and slot 1 is 0, because 50000 fits in 16
                // bits.
                case 0 -> SolarGeneratorBlockEntity.this.energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (SolarGeneratorBlockEntity.this.energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> SolarGeneratorBlockEntity.this.energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (SolarGeneratorBlockEntity.this.energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> SolarGeneratorBlockEntity.this.currentGeneration;
                default -> 0;
            };
        }
        public void m_8050_(int index, int value) {}
        public int m_6499_() { return 5; }
    };

    public SolarGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) ModBlockEntities.SOLAR_GENERATOR_BE.get(), pos, state);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        lazyEnergyHandler.invalidate();
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The same handler is returned for every side, including a null side.
        if (cap == ForgeCapabilities.ENERGY) return lazyEnergyHandler.cast();
        return super.getCapability(cap, side);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        if (level.m_5776_()) return;

        // Remembered so ACTIVE is rewritten only when generation crosses zero, not on every tick.
        boolean wasGenerating = currentGeneration > 0;
        currentGeneration = 0;

        // Space dimensions generate regardless of sky access or time of day
        boolean isSpace = level.m_6042_().f_63837_().toString().equals("corewithstuff:space_effects");
        boolean canSeeSky = level.m_45527_(pos.m_7494_());
        boolean isDaytime = level.m_46461_();

        if (isSpace || (canSeeSky && isDaytime)) {
            // Yields less than 80 near capacity: 49950 stored gives 50. A full store gives 0,
            // which then counts as not generating.
            currentGeneration = energyStorage.internalGenerate(MAX_GENERATE);
        }

        if (energyStorage.getEnergyStored() > 0) {
            for (Direction dir : Direction.values()) {
                BlockEntity be = level.m_7702_(pos.m_121945_(dir));
                if (be != null) {
                    be.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).ifPresent(cap -> {
                        if (cap.canReceive()) {
                            // Each neighbour is offered up to 160 independently, so one tick can
                            // move up to six times that. Only the amount the neighbour actually
                            // accepted is removed.
                            int available = energyStorage.extractEnergy(160, true);
                            int acceptable = cap.receiveEnergy(available, false);
                            if (acceptable > 0) {
                                energyStorage.extractEnergy(acceptable, false);
                            }
                        }
                    });
                }
            }
        }

        if (wasGenerating != (currentGeneration > 0)) {
            level.m_7731_(pos, state.m_61124_(SolarGeneratorBlock.ACTIVE, currentGeneration > 0), 3);
        }
    }

    @Override public Component m_5446_() { return Component.m_237115_("block.corewithstuff.solar_generator"); }
    @Nullable @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
        return new SolarGeneratorMenu(id, inv, this, data);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        tag.m_128405_("energy", energyStorage.getEnergyStored());
        super.m_183515_(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // setEnergy clamps to 0..capacity, so a saved 60000 loads as 50000. A missing key reads as
        // 0.
        energyStorage.setEnergy(tag.m_128451_("energy"));
    }

    /**
     * Non-static so it can mark the owning block entity changed whenever energy moves.
     */
    private class CustomEnergyStorage extends EnergyStorage {
        public CustomEnergyStorage(int capacity, int maxReceive, int maxExtract) {
            super(capacity, maxReceive, maxExtract);
        }

        @Override
        public boolean canReceive() {
            // Forge's receiveEnergy checks this, so neighbours cannot push energy into the
            // generator.
            return false;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            int extracted = super.extractEnergy(toExtract, simulate);
            // Simulated extractions, like the 160 probe in tick, leave the entity unmarked.
            if (extracted > 0 && !simulate) {
                SolarGeneratorBlockEntity.this.m_6596_();
            }
            return extracted;
        }

        public int internalGenerate(int amount) {
            // Adds up to the free room directly, bypassing both the receive limit and canReceive.
            int received = Math.min(capacity - energy, amount);
            if (received > 0) {
                this.energy += received;
                SolarGeneratorBlockEntity.this.m_6596_();
            }
            return received;
        }

        public void setEnergy(int energy) {
            this.energy = Math.max(0, Math.min(capacity, energy));
        }
    }
}
