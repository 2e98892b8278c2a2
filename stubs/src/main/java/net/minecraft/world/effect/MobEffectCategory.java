// Stand-in for Minecraft's MobEffectCategory: only the members corewithstuff calls.
package net.minecraft.world.effect;

public class MobEffectCategory {
}
