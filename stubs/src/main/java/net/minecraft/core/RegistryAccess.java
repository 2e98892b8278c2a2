// Stand-in for Minecraft's RegistryAccess: only the members corewithstuff calls.
package net.minecraft.core;

public class RegistryAccess {
}
