// Stand-in for Minecraft's MutableComponent: only the members corewithstuff calls.
package net.minecraft.network.chat;

public class MutableComponent {
}
