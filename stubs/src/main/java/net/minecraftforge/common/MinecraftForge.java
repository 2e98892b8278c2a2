// Stand-in for Forge's MinecraftForge: only the members corewithstuff calls.
package net.minecraftforge.common;

public class MinecraftForge {
}
