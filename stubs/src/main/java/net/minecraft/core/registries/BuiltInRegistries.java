// Stand-in for Minecraft's BuiltInRegistries: only the members corewithstuff calls.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
