// Stand-in for Minecraft's Coordinates: only the members corewithstuff calls.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Parsed coordinates, absolute or relative (~) to the command source. */
public interface Coordinates {
    Vec3 m_6955_(CommandSourceStack source);
}
