// Stand-in for Minecraft's GsonHelper: only the members corewithstuff calls.
package net.minecraft.util;

public class GsonHelper {
}
