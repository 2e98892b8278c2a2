// Stand-in for Minecraft's MobEffectInstance: only the members corewithstuff calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
