// Stand-in for Minecraft's ClientLevel: only the members corewithstuff calls.
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
}
