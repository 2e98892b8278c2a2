// Stand-in for Minecraft's Pack: only the members corewithstuff calls.
package net.minecraft.server.packs.repository;

public class Pack {
    public static class Position {
    }
}
