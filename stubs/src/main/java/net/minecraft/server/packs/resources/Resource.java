// Stand-in for Minecraft's Resource: only the members corewithstuff calls.
package net.minecraft.server.packs.resources;

public class Resource {
}
