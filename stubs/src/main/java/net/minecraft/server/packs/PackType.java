// Stand-in for Minecraft's PackType: only the members corewithstuff calls.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES, SERVER_DATA
}
