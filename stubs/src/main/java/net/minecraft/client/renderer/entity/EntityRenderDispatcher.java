// Stand-in for Minecraft's EntityRenderDispatcher: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
