// Stand-in for Forge's IEnergyStorage: only the members corewithstuff calls.
package net.minecraftforge.energy;

public class IEnergyStorage {
}
