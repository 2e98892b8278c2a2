// Stand-in for Minecraft's DamageTypeTags: only the members corewithstuff calls.
package net.minecraft.tags;

public class DamageTypeTags {
}
