// Stand-in for Minecraft's EntityRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T> {
}
