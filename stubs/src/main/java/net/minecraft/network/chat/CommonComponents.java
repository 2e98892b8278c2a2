// Stand-in for Minecraft's CommonComponents: only the members corewithstuff calls.
package net.minecraft.network.chat;

public class CommonComponents {
}
