// Stand-in for Minecraft's MobEffects: only the members corewithstuff calls.
package net.minecraft.world.effect;

public class MobEffects {
}
