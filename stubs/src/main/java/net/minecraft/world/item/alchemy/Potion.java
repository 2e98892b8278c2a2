// Stand-in for Minecraft's Potion: only the members corewithstuff calls.
package net.minecraft.world.item.alchemy;

/**
 * Neither the name nor the effects can be read back in this stub, unlike the game's Potion.
 */
public class Potion {
    private final String name;
    private final java.util.List<net.minecraft.world.effect.MobEffectInstance> effects;

    public Potion(net.minecraft.world.effect.MobEffectInstance... effects) {
        this(null, effects);
    }

    public Potion(String name, net.minecraft.world.effect.MobEffectInstance... effects) {
        this.name = name;
        this.effects = java.util.List.of(effects);
    }

}
