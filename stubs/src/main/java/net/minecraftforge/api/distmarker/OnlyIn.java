// Stand-in for Forge's OnlyIn: only the members corewithstuff calls.
package net.minecraftforge.api.distmarker;

public @interface OnlyIn {
}
