// Stand-in for Forge's LazyOptional: only the members corewithstuff calls.
package net.minecraftforge.common.util;

public class LazyOptional<T> {
}
