// Stand-in for Minecraft's FormattedCharSequence: only the members corewithstuff calls.
package net.minecraft.util;

/**
 * An empty class here; Minecraft's is an interface.
 */
public class FormattedCharSequence {
}
