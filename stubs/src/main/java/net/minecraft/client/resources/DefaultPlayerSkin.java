// Stand-in for Minecraft's DefaultPlayerSkin: only the members corewithstuff calls.
package net.minecraft.client.resources;

public class DefaultPlayerSkin {
}
