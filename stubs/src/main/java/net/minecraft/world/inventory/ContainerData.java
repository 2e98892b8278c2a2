// Stand-in for Minecraft's ContainerData: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public class ContainerData {
}
