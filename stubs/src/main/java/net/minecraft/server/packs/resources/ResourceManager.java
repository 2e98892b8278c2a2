// Stand-in for Minecraft's ResourceManager: only the members corewithstuff calls.
package net.minecraft.server.packs.resources;

public class ResourceManager {
}
