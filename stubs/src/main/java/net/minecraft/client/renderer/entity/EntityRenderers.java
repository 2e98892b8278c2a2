// Stand-in for Minecraft's EntityRenderers: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderers {
}
