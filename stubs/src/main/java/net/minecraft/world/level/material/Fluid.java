// Stand-in for Minecraft's Fluid: only the members corewithstuff calls.
package net.minecraft.world.level.material;

/** A fluid kind (water, lava or none). */
public class Fluid {
    private final String name;

    public Fluid(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
