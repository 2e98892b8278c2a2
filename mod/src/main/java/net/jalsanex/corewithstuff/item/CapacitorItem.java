/*
 * Gives each stack an energy buffer that is mirrored into the stack's tag and shown as a green
 * bar. initCapabilities seeds an EnergyStorage from the tag's "Energy" int once, and each
 * non-simulated receive or extract writes the new stored amount back under the same key, so a
 * provider built later for the same stack starts where the last one stopped. The bar methods read
 * that storage back through the ENERGY capability.
 */
package net.jalsanex.corewithstuff.item;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

public class CapacitorItem extends Item {
    public CapacitorItem(Item.Properties pProperties) {
        super(pProperties);
    }

    @Override
    public boolean m_142522_(ItemStack pStack) {
        return true;
    }

    @Override
    public int m_142158_(ItemStack pStack) {
        // Scales stored energy onto 0 to 13: 50000 of 100000 gives 13 * 0.5 = 6.5, which rounds to
        // 7. A stack exposing no ENERGY capability shows 0.
        return pStack.getCapability(ForgeCapabilities.ENERGY)
                .map(energy -> Math.round(13.0f * energy.getEnergyStored() / energy.getMaxEnergyStored()))
                .orElse(0);
    }

    @Override
    public int m_142159_(ItemStack pStack) {
        return 0x00FF00; // Green
    }

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // Initial energy comes from the stack's tag
        int startingEnergy = 0;
        // A missing tag or missing key leaves the buffer empty at 0; the nbt parameter is not
        // read.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("Energy")) {
            startingEnergy = stack.m_41783_().m_128451_("Energy");
        }

        // Copied into an effectively final local so the anonymous EnergyStorage can capture it.
        final int finalStartEnergy = startingEnergy;

        return new ICapabilityProvider() {
            // Capacity 100000 with at most 1000 in and 1000 out per call; for example,
            // receiveEnergy(5000, false) on an empty buffer accepts 1000.
            private final EnergyStorage energyStorage = new EnergyStorage(100000, 1000, 1000, finalStartEnergy) {
                @Override
                public int receiveEnergy(int maxReceive, boolean simulate) {
                    int received = super.receiveEnergy(maxReceive, simulate);
                    // Simulated calls skip the write so that probing never alters the tag; real
                    // calls store the protected energy field after super has already updated it.
                    if (!simulate) {
                        stack.m_41784_().m_128405_("Energy", energy);
                    }
                    return received;
                }

                @Override
                public int extractEnergy(int maxExtract, boolean simulate) {
                    int extracted = super.extractEnergy(maxExtract, simulate);
                    if (!simulate) {
                        stack.m_41784_().m_128405_("Energy", energy);
                    }
                    return extracted;
                }
            };
            // A single LazyOptional per provider, reused for every query and wrapping this
            // provider's storage.
            private final LazyOptional<IEnergyStorage> lazyEnergy = LazyOptional.of(() -> energyStorage);

            @Override
            public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
                // Only ENERGY is served, for any side including null; every other capability gets
                // an empty optional.
                if (cap == ForgeCapabilities.ENERGY) {
                    return lazyEnergy.cast();
                }
                return LazyOptional.empty();
            }
        };
    }
}
