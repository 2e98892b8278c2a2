// Stand-in for Minecraft's HierarchicalModel: only the members corewithstuff calls.
package net.minecraft.client.model;

public class HierarchicalModel<T> {
}
