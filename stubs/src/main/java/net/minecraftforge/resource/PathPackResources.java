// Stand-in for Forge's PathPackResources: only the members corewithstuff calls.
package net.minecraftforge.resource;

public class PathPackResources {
}
