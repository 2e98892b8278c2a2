// Stand-in for Minecraft's DamageType: only the members corewithstuff calls.
package net.minecraft.world.damagesource;

public class DamageType {
}
