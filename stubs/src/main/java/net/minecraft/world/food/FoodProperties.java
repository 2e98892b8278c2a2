// Stand-in for Minecraft's FoodProperties: only the members corewithstuff calls.
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat;
    private final java.util.List<java.util.Map.Entry<java.util.function.Supplier<net.minecraft.world.effect.MobEffectInstance>, Float>> effects;

    FoodProperties(int nutrition, float saturationModifier, boolean canAlwaysEat,
            java.util.List<java.util.Map.Entry<java.util.function.Supplier<net.minecraft.world.effect.MobEffectInstance>, Float>> effects) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.canAlwaysEat = canAlwaysEat;
        this.effects = java.util.List.copyOf(effects);
    }

    /** Each effect with the chance it is given. */
    public java.util.List<java.util.Map.Entry<net.minecraft.world.effect.MobEffectInstance, Float>> m_38749_() {
        java.util.List<java.util.Map.Entry<net.minecraft.world.effect.MobEffectInstance, Float>> list = new java.util.ArrayList<>();
        // Each call gets every supplier afresh, as Forge does, but entries come back as Map.Entry
        // here, where Minecraft's m_38749_ gives Pair values.
        for (var e : effects) list.add(java.util.Map.entry(e.getKey().get(), e.getValue()));
        return list;
    }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;
        private final java.util.List<java.util.Map.Entry<java.util.function.Supplier<net.minecraft.world.effect.MobEffectInstance>, Float>> effects = new java.util.ArrayList<>();

        public Builder m_38760_(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder m_38758_(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public Builder m_38765_() {
            this.canAlwaysEat = true;
            return this;
        }

        public Builder effect(java.util.function.Supplier<net.minecraft.world.effect.MobEffectInstance> effect, float probability) {
            effects.add(java.util.Map.entry(effect, probability));
            return this;
        }

        public FoodProperties m_38767_() {
            return new FoodProperties(nutrition, saturationModifier, canAlwaysEat, effects);
        }
    }
}
