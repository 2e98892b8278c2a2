// Stand-in for Minecraft's IntProvider: only the members corewithstuff calls.
package net.minecraft.util.valueproviders;

/** A source of int values (such as an experience range). */
public abstract class IntProvider {
}
