// Stand-in for Forge's NetworkHooks: only the members corewithstuff calls.
package net.minecraftforge.network;

public class NetworkHooks {
}
