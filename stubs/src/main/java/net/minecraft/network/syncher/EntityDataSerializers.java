// Stand-in for Minecraft's EntityDataSerializers: only the members corewithstuff calls.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
