// Stand-in for Minecraft's BaseEntityBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class BaseEntityBlock {
}
