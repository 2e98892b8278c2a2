// Stand-in for Forge's IForgeMenuType: only the members corewithstuff calls.
package net.minecraftforge.common.extensions;

public class IForgeMenuType {
}
