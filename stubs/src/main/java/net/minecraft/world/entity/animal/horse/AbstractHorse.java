// Stand-in for Minecraft's AbstractHorse: only the members corewithstuff calls.
package net.minecraft.world.entity.animal.horse;

public class AbstractHorse {
}
