// Stand-in for Minecraft's LivingEntityRenderer: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity;

public class LivingEntityRenderer<T, U> {
}
