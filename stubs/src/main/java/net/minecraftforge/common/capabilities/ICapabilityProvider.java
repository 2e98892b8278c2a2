// Stand-in for Forge's ICapabilityProvider: only the members corewithstuff calls.
package net.minecraftforge.common.capabilities;

public interface ICapabilityProvider {
    <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(Capability<T> cap, net.minecraft.core.Direction side);

    default <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }
}
