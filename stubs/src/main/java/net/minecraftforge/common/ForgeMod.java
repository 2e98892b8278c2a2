// Stand-in for Forge's ForgeMod: only the members corewithstuff calls.
package net.minecraftforge.common;

public class ForgeMod {
}
