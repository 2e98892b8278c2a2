// Stand-in for Minecraft's EntityArgument: only the members corewithstuff calls.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
