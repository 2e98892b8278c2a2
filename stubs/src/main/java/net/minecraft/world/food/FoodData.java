// Stand-in for Minecraft's FoodData: only the members corewithstuff calls.
package net.minecraft.world.food;

public class FoodData {
}
