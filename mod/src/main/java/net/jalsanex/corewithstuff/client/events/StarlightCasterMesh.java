package net.jalsanex.corewithstuff.client.events;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

/**
 * The terrain that casts star shadows: the exposed faces of the occluding blocks within
 * {@link #RADIUS} blocks of the viewer, kept as quads (x, y, z per vertex, four vertices a
 * quad, relative to {@link #origin()}). Rebuilt when the viewer has moved {@link #REBUILD_DISTANCE}
 * blocks or when a block range inside it is marked dirty; drawn by {@link StarShadowPass}.
 */
public final class StarlightCasterMesh {
    public static final int RADIUS = 32;
    public static final int REBUILD_DISTANCE = 8;

    /** Neighbour offsets and the four corners of the face toward each, in unit-cube coordinates. */
    private static final int[][] FACE_DIRS = {
            {0, 1, 0}, {0, -1, 0}, {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}
    };
    /**
     * Row i holds the four xyz corners (12 floats) of the face toward FACE_DIRS[i], so both tables
     * must keep the same order. For example, row 0 has y = 1 in all four corners, for the face
     * toward +y.
     */
    private static final float[][] FACE_CORNERS = {
            {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
            {0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1},
            {1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1},
            {0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0},
            {0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
            {0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0}
    };

    private static float[] quads = new float[0];
    private static int quadCount;
    private static BlockPos origin;
    private static boolean dirty = true;

    private StarlightCasterMesh() {
    }

    /** Drops the mesh; the next tick rebuilds it. */
    public static void discard() {
        quads = new float[0];
        quadCount = 0;
        origin = null;
        dirty = true;
    }

    /** Marks the mesh stale when the block range overlaps it. */
    public static void markDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Origin is read once so the whole bounds test uses the same origin.
        BlockPos o = origin;
        if (o == null) {
            return;
        }
        // This is an inclusive box test against the cube of ±RADIUS around the origin. A range
        // that only touches the cube's edge still marks the mesh dirty.
        if (maxX < o.m_123341_() - RADIUS || minX > o.m_123341_() + RADIUS
                || maxY < o.m_123342_() - RADIUS || minY > o.m_123342_() + RADIUS
                || maxZ < o.m_123343_() - RADIUS || minZ > o.m_123343_() + RADIUS) {
            return;
        }
        dirty = true;
    }

    public static void tick(ClientLevel level, BlockPos viewer) {
        if (level == null || viewer == null) {
            return;
        }
        if (!dirty && origin != null && origin.m_123333_(viewer) < REBUILD_DISTANCE) {
            return;
        }
        rebuild(level, viewer);
    }

    public static boolean isEmpty() {
        return quadCount == 0 || origin == null;
    }

    public static BlockPos origin() {
        return origin;
    }

    public static float[] quads() {
        return quads;
    }

    public static int quadCount() {
        return quadCount;
    }

    private static void rebuild(ClientLevel level, BlockPos viewer) {
        // The y range stays inside the level's build limits. Along x and z the scan covers
        // 2·RADIUS + 1 = 65 blocks.
        int minY = Math.max(level.m_141937_(), viewer.m_123342_() - RADIUS);
        int maxY = Math.min(level.m_151558_() - 1, viewer.m_123342_() + RADIUS);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The buffer starts at 4096 floats (341 quads) and doubles whenever it is full.
        float[] out = new float[4096];
        int count = 0;
        for (int x = viewer.m_123341_() - RADIUS; x <= viewer.m_123341_() + RADIUS; x++) {
            for (int z = viewer.m_123343_() - RADIUS; z <= viewer.m_123343_() + RADIUS; z++) {
                for (int y = minY; y <= maxY; y++) {
                    if (!occludes(level, cursor, x, y, z)) {
                        continue;
                    }
                    for (int face = 0; face < 6; face++) {
                        int[] d = FACE_DIRS[face];
                        // A face is kept only when its neighbour does not occlude. The neighbour
                        // checked may lie one block outside the radius.
                        if (occludes(level, cursor, x + d[0], y + d[1], z + d[2])) {
                            continue;
                        }
                        if ((count + 1) * 12 > out.length) {
                            out = java.util.Arrays.copyOf(out, out.length * 2);
                        }
                        float[] c = FACE_CORNERS[face];
                        int base = count * 12;
                        for (int i = 0; i < 12; i += 3) {
                            out[base + i] = x - viewer.m_123341_() + c[i];
                            out[base + i + 1] = y - viewer.m_123342_() + c[i + 1];
                            out[base + i + 2] = z - viewer.m_123343_() + c[i + 2];
                        }
                        count++;
                    }
                }
            }
        }
        // out can be longer than count × 12 floats, so readers must go by quadCount.
        quads = out;
        quadCount = count;
        origin = viewer.m_7949_();
        dirty = false;
    }

    private static boolean occludes(ClientLevel level, BlockPos.MutableBlockPos cursor, int x, int y, int z) {
        cursor.m_122178_(x, y, z);
        return level.m_8055_(cursor).m_60815_();
    }
}
