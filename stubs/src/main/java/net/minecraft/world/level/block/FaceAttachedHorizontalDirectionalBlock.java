// Stand-in for Minecraft's FaceAttachedHorizontalDirectionalBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class FaceAttachedHorizontalDirectionalBlock {
}
