// Stand-in for Minecraft's Shapes: only the members corewithstuff calls.
package net.minecraft.world.phys.shapes;

public class Shapes {
    public interface DoubleLineConsumer {
    }
}
