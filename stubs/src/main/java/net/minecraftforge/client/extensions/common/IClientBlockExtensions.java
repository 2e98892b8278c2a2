// Stand-in for Forge's IClientBlockExtensions: only the members corewithstuff calls.
package net.minecraftforge.client.extensions.common;

public class IClientBlockExtensions {
}
