// Stand-in for Forge's NetworkDirection: only the members corewithstuff calls.
package net.minecraftforge.network;

public class NetworkDirection {
}
