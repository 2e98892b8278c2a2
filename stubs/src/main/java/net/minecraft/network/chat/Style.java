// Stand-in for Minecraft's Style: only the members corewithstuff calls.
package net.minecraft.network.chat;

public class Style {
}
