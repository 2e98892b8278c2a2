// Stand-in for Minecraft's MobEffect: only the members corewithstuff calls.
package net.minecraft.world.effect;

public class MobEffect {
}
