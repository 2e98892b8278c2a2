// Stand-in for Forge's FluidType: only the members corewithstuff calls.
package net.minecraftforge.fluids;

public class FluidType {
}
