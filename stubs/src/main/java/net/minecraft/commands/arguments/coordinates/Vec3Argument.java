// Stand-in for Minecraft's Vec3Argument: only the members corewithstuff calls.
package net.minecraft.commands.arguments.coordinates;

public class Vec3Argument {
}
