// Stand-in for Minecraft's VoxelShape: only the members corewithstuff calls.
package net.minecraft.world.phys.shapes;

/** A shape as a list of boxes (min x, y, z, max x, y, z in block units). */
public class VoxelShape {
    final java.util.List<double[]> boxes;

    VoxelShape(java.util.List<double[]> boxes) {
        this.boxes = java.util.List.copyOf(boxes);
    }

    /** The highest coordinate of the shape along the axis (negative infinity when empty). */
    public double m_83297_(net.minecraft.core.Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (double[] box : boxes) max = Math.max(max, box[3 + axis.ordinal()]);
        return max;
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    /** Hands each box of the shape to the consumer. */
    public void m_83286_(Shapes.DoubleLineConsumer consumer) {
        // Boxes come out as stored, overlaps included; Minecraft hands them over merged.
        for (double[] box : boxes) consumer.m_83161_(box[0], box[1], box[2], box[3], box[4], box[5]);
    }
}
