// Stand-in for Minecraft's CommandSourceStack: only the members corewithstuff calls.
package net.minecraft.commands;

public class CommandSourceStack {
}
