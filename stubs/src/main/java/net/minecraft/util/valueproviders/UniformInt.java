// Stand-in for Minecraft's UniformInt: only the members corewithstuff calls.
package net.minecraft.util.valueproviders;

public class UniformInt {
}
