// Stand-in for Minecraft's DimensionArgument: only the members corewithstuff calls.
package net.minecraft.commands.arguments;

public class DimensionArgument {
}
