// Stand-in for Minecraft's ContainerLevelAccess: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public class ContainerLevelAccess {
}
