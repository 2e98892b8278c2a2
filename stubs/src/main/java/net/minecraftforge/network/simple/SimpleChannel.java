// Stand-in for Forge's SimpleChannel: only the members corewithstuff calls.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
