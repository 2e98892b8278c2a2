// Stand-in for Minecraft's PackSource: only the members corewithstuff calls.
package net.minecraft.server.packs.repository;

public class PackSource {
}
