// Stand-in for Minecraft's Component: only the members corewithstuff calls.
package net.minecraft.network.chat;

public class Component {
    public static class Serializer {
    }
}
