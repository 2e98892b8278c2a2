// Stand-in for Minecraft's EntityDataSerializer: only the members corewithstuff calls.
package net.minecraft.network.syncher;

/** Names the type of a synched value (values are shared in-process; nothing is written). */
public class EntityDataSerializer<T> {
}
