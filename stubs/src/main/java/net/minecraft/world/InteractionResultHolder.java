// Stand-in for Minecraft's InteractionResultHolder: only the members corewithstuff calls.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
