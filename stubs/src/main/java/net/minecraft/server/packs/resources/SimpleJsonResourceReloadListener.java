// Stand-in for Minecraft's SimpleJsonResourceReloadListener: only the members corewithstuff calls.
package net.minecraft.server.packs.resources;

public class SimpleJsonResourceReloadListener {
}
