// Stand-in for Minecraft's Registries: only the members corewithstuff calls.
package net.minecraft.core.registries;

public class Registries {
}
