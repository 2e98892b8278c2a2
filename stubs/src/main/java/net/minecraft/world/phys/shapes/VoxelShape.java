// Stand-in for Minecraft's VoxelShape: only the members corewithstuff calls.
package net.minecraft.world.phys.shapes;

/** A shape as a list of boxes (min x, y, z, max x, y, z in block units). */
public class VoxelShape {
    final java.util.List<double[]> boxes;

    VoxelShape(java.util.List<double[]> boxes) {
        this.boxes = java.util.List.copyOf(boxes);
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }
}
