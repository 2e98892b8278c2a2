// Stand-in for Minecraft's ExperienceOrb: only the members corewithstuff calls.
package net.minecraft.world.entity;

/**
 * m_147082_ spawns nothing in this stub, unlike Minecraft, which spawns the orbs.
 */
public class ExperienceOrb {
    /** Drops orbs worth the amount at the position; orbs in the world are not simulated here. */
    public static void m_147082_(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 pos, int amount) { }
}
