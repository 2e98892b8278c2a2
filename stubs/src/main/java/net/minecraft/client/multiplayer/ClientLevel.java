// Stand-in for Minecraft's ClientLevel: only the members corewithstuff calls.
package net.minecraft.client.multiplayer;

public class ClientLevel extends net.minecraft.world.level.Level {
    /** The entities the renderer walks: every entity of the level. */
    public Iterable<net.minecraft.world.entity.Entity> m_104735_() {
        return new java.util.ArrayList<>(entities);
    }
}
