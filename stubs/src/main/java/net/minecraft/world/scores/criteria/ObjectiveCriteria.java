// Stand-in for Minecraft's ObjectiveCriteria: only the members corewithstuff calls.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public static class RenderType {
    }
}
