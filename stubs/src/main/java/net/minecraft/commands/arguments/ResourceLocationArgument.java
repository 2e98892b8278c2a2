// Stand-in for Minecraft's ResourceLocationArgument: only the members corewithstuff calls.
package net.minecraft.commands.arguments;

public class ResourceLocationArgument {
}
