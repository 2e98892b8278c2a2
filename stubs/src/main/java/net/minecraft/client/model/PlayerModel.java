// Stand-in for Minecraft's PlayerModel: only the members corewithstuff calls.
package net.minecraft.client.model;

public class PlayerModel<T> {
}
