// Stand-in for Minecraft's FriendlyByteBuf: only the members corewithstuff calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}
