// Stand-in for Minecraft's DamageTypes: only the members corewithstuff calls.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
