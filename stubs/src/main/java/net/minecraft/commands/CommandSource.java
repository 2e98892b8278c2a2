// Stand-in for Minecraft's CommandSource: only the members corewithstuff calls.
package net.minecraft.commands;

public class CommandSource {
}
