// Stand-in for Forge's IModInfo: only the members corewithstuff calls.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();
}
