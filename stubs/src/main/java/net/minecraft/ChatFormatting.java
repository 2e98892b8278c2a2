// Stand-in for Minecraft's ChatFormatting: only the members corewithstuff calls.
package net.minecraft;

public class ChatFormatting {
}
