// Stand-in for Forge's Dist: only the members corewithstuff calls.
package net.minecraftforge.api.distmarker;

public class Dist {
}
