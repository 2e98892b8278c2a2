// Stand-in for Minecraft's FoodData: only the members corewithstuff calls.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public int m_38702_() { return foodLevel; }

    public void m_38705_(int level) { this.foodLevel = level; }

    public float m_38722_() { return saturationLevel; }

    public void m_38717_(float level) { this.saturationLevel = level; }

    /** Eats: food up to 20, saturation up to the food level. */
    public void m_38707_(int food, float saturationModifier) {
        foodLevel = Math.min(foodLevel + food, 20);
        saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0F, foodLevel);
    }

    public void m_38703_(float exhaustion) { this.exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F); }
}
