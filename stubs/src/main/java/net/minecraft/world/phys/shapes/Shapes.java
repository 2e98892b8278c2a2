// Stand-in for Minecraft's Shapes: only the members corewithstuff calls.
package net.minecraft.world.phys.shapes;

public class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(java.util.List.of());
    private static final VoxelShape BLOCK = m_83048_(0, 0, 0, 1, 1, 1);

    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    /**
     * No min-not-above-max check here; Minecraft's Shapes.box throws IllegalArgumentException for
     * such boxes.
     */
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(java.util.List.of(new double[]{x1, y1, z1, x2, y2, z2}));
    }

    /** Only the union (BooleanOp OR) is needed: the boxes of both shapes. */
    public static VoxelShape m_83113_(VoxelShape a, VoxelShape b, BooleanOp op) {
        // The op is ignored and both box lists are simply concatenated; Minecraft's join applies
        // the op and optimizes, merging overlapping boxes.
        java.util.List<double[]> boxes = new java.util.ArrayList<>(a.boxes);
        boxes.addAll(b.boxes);
        return new VoxelShape(boxes);
    }

    public static VoxelShape m_83124_(VoxelShape first, VoxelShape... others) {
        VoxelShape shape = first;
        for (VoxelShape s : others) shape = m_83113_(shape, s, BooleanOp.f_82695_);
        return shape;
    }

    public interface DoubleLineConsumer {
        void m_83161_(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
