// Stand-in for Minecraft's EntityDataAccessor: only the members corewithstuff calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
