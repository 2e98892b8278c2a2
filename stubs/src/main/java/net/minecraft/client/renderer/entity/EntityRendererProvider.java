// Stand-in for Minecraft's EntityRendererProvider: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider {
    public static class Context {
    }
}
