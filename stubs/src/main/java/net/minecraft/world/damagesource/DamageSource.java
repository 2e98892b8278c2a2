// Stand-in for Minecraft's DamageSource: only the members corewithstuff calls.
package net.minecraft.world.damagesource;

public class DamageSource {
}
