// Stand-in for Minecraft's Entity: only the members corewithstuff calls.
package net.minecraft.world.entity;

public class Entity {
    public static class MoveFunction {
    }
}
