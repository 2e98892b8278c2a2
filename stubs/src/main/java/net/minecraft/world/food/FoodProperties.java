// Stand-in for Minecraft's FoodProperties: only the members corewithstuff calls.
package net.minecraft.world.food;

public class FoodProperties {
}
