// Stand-in for Forge's ForgeCapabilities: only the members corewithstuff calls.
package net.minecraftforge.common.capabilities;

public class ForgeCapabilities {
    public static final Capability<net.minecraftforge.energy.IEnergyStorage> ENERGY = new Capability<>("energy");
    public static final Capability<net.minecraftforge.items.IItemHandler> ITEM_HANDLER = new Capability<>("item_handler");
}
