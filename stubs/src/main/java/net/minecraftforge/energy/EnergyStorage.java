// Stand-in for Forge's EnergyStorage: only the members corewithstuff calls.
package net.minecraftforge.energy;

public class EnergyStorage {
}
