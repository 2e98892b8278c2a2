// Stand-in for Minecraft's EntityModel: only the members corewithstuff calls.
package net.minecraft.client.model;

public class EntityModel<T> {
}
