// Stand-in for Minecraft's Holder: only the members corewithstuff calls.
package net.minecraft.core;

public class Holder<T> {
}
