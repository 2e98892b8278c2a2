// Stand-in for Minecraft's PackRepository: only the members corewithstuff calls.
package net.minecraft.server.packs.repository;

public class PackRepository {
}
