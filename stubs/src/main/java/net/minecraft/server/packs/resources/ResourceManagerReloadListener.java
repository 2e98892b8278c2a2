// Stand-in for Minecraft's ResourceManagerReloadListener: only the members corewithstuff calls.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
}
