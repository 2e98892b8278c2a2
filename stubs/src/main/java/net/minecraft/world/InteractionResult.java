// Stand-in for Minecraft's InteractionResult: only the members corewithstuff calls.
package net.minecraft.world;

public class InteractionResult {
}
