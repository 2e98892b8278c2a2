/*
 * Assigns view-space point lights with radii to a fixed 16x8x24 grid of frustum cells and packs
 * the result into two float textures for shaders. build rebuilds the per-cell boxes only when the
 * projection's x/y scale changes. It then bins each light over its slice and tile range with a
 * sphere-box test into fixed 32-slot buckets, and pack turns those into offset/count pairs plus a
 * compacted index list. upload copies the buffers to GL textures, and bind attaches them and sets
 * the grid uniforms. Each step reads static state left by the one before, and ready gates both
 * upload and bind.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.BufferUtils;

/**
 * Clustered ("froxel") light assignment: view space is sliced in depth
 * and screen space into tiles, each cell of the frustum gets the short list
 * of local lights whose sphere can reach it, and the shade pass reads only
 * that list instead of every visible light.
 *
 * The table SHAPE is fixed; the data is packed CSR-style — an
 * (offset, count) table texture plus a compacted index texture. A cell that
 * is already full drops any further lights and counts them as overflow.
 *
 * Depth slicing is logarithmic so the near field gets most of the slices.
 */
public final class LightClusterGrid {
    public static final int TILES_X = 16;
    public static final int TILES_Y = 8;
    public static final int SLICES = 24;
    /**
     * 16 * 8 * 24 = 3072 cells, indexed (slice * TILES_Y + tileY) * TILES_X + tileX, so tileX
     * varies fastest.
     */
    public static final int CLUSTERS = TILES_X * TILES_Y * SLICES;
    /** Hard per-cluster ceiling; the overflow is counted, not silently lost. */
    public static final int MAX_PER_CLUSTER = 32;

    // 3072 clusters fill the table exactly: TABLE_WIDTH * TABLE_HEIGHT texels.
    public static final int TABLE_WIDTH = 64;
    /**
     * The table is written cluster by cluster in row-major order, so cluster c sits at texel (c %
     * 64, c / 64); cluster 309 is at column 53, row 4.
     */
    public static final int TABLE_HEIGHT = 48;
    /**
     * 512 * 192 = 98304 = CLUSTERS * MAX_PER_CLUSTER, so the index texture fits even when every
     * cell is full.
     */
    public static final int INDEX_WIDTH = 512;
    public static final int INDEX_HEIGHT = 192;

    /**
     * Fixed texture units for the table and index samplers; upload needs the driver to report more
     * than INDEX_UNIT units.
     */
    public static final int TABLE_UNIT = 12;
    public static final int INDEX_UNIT = 13;

    /** Nearest cluster plane. */
    private static final float NEAR = 0.05f;
    /**
     * Depths beyond FAR clamp into the last slice, as depths below NEAR clamp into slice 0.
     */
    private static final float FAR = 160.0f;

    /**
     * 32 fixed slots per cluster: cluster c's light indices occupy BUCKET[c*32] up to BUCKET[c*32
     * + COUNT[c] - 1].
     */
    private static final int[] BUCKET = new int[CLUSTERS * MAX_PER_CLUSTER];
    private static final int[] COUNT = new int[CLUSTERS];

    /**
     * Two floats per cluster: the offset of its first entry in the index list and its entry count.
     */
    private static final FloatBuffer TABLE_BUFFER =
            BufferUtils.createFloatBuffer(TABLE_WIDTH * TABLE_HEIGHT * 2);
    /**
     * Light indices are written as floats, one per entry, grouped by cluster.
     */
    private static final FloatBuffer INDEX_BUFFER =
            BufferUtils.createFloatBuffer(INDEX_WIDTH * INDEX_HEIGHT);

    /**
     * Conservative per-cluster view-space AABBs {minX, maxX, minY, maxY,
     * minZ(-far), maxZ(-near)}, tested against each light's sphere.
     */
    private static final float[] BOUNDS = new float[CLUSTERS * 6];
    /**
     * NaN compares unequal to everything, so the first prepareBounds always builds the boxes.
     */
    private static float boundsWidth = Float.NaN;
    private static float boundsHeight = Float.NaN;

    private static int tableTexture = -1;
    private static int indexTexture = -1;
    /**
     * Number of 512-wide index rows that pack filled, and upload sends only those.
     */
    private static int uploadedRows = 0;
    private static boolean ready = false;
    /**
     * Counts dropped (light, cluster) pairs, not lights; one light can add several.
     */
    private static int overflowed = 0;
    private static boolean unitsChecked = false;
    private static boolean unitsUsable = false;

    /**
     * 24 / ln(3200) ≈ 2.974.
     */
    private static final float SLICE_SCALE =
            SLICES / (float) Math.log(FAR / NEAR);
    /**
     * -24 * ln(0.05) / ln(3200) ≈ 8.908, chosen so depth NEAR maps to exactly 0 and FAR to 24.
     */
    private static final float SLICE_BIAS =
            -SLICES * (float) Math.log(NEAR) / (float) Math.log(FAR / NEAR);

    private LightClusterGrid() {
    }


    public static float sliceScale() {
        return SLICE_SCALE;
    }


    public static float sliceBias() {
        return SLICE_BIAS;
    }


    public static int lastOverflow() {
        return overflowed;
    }


    /**
     * slice = floor(ln(d) * 2.974 + 8.908), clamped to 0..23. d = 1 gives slice 8 and d = 10 gives
     * 15, so slices 0 to 7 cover only 0.05 to 1.
     */
    public static int sliceOf(float viewDistance) {
        float depth = Math.max(viewDistance, NEAR);
        int slice = (int) Math.floor(Math.log(depth) * SLICE_SCALE + SLICE_BIAS);
        return Math.max(0, Math.min(SLICES - 1, slice));
    }


    private static float sliceDepth(int slice) {
        // Inverse of the slice formula: slice s starts at depth exp((s - bias) / scale), so
        // sliceDepth(0) = NEAR and sliceDepth(24) = FAR.
        return (float) Math.exp((slice - SLICE_BIAS) / SLICE_SCALE);
    }


    private static void prepareBounds(Matrix4f projection) {
        float width = projection.m00();
        float height = projection.m11();

        // Slice depths are fixed, so only a change in the projection's x or y scale (field of view
        // or aspect) forces a rebuild.
        if (width == boundsWidth && height == boundsHeight) {
            return;
        }

        boundsWidth = width;
        boundsHeight = height;
        // A view-space point at distance d with NDC coordinate u has x = u * d / m00; a near-zero
        // scale falls back to 1 instead of dividing by it.
        float spanX = Math.abs(width) < 1e-6f ? 1f : 1f / width;
        float spanY = Math.abs(height) < 1e-6f ? 1f : 1f / height;

        for (int slice = 0; slice < SLICES; slice++) {
            float near = sliceDepth(slice);
            float far = sliceDepth(slice + 1);

            for (int tileY = 0; tileY < TILES_Y; tileY++) {
                float lowV = tileY / (float) TILES_Y * 2f - 1f;
                float highV = (tileY + 1) / (float) TILES_Y * 2f - 1f;

                for (int tileX = 0; tileX < TILES_X; tileX++) {
                    float lowU = tileX / (float) TILES_X * 2f - 1f;
                    float highU = (tileX + 1) / (float) TILES_X * 2f - 1f;

                    // The products change sign with u, so the smallest and largest x are taken
                    // over both tile edges at both slice depths.
                    float minX = Math.min(
                            Math.min(lowU * spanX * near, highU * spanX * near),
                            Math.min(lowU * spanX * far, highU * spanX * far));
                    float maxX = Math.max(
                            Math.max(lowU * spanX * near, highU * spanX * near),
                            Math.max(lowU * spanX * far, highU * spanX * far));
                    float minY = Math.min(
                            Math.min(lowV * spanY * near, highV * spanY * near),
                            Math.min(lowV * spanY * far, highV * spanY * far));
                    float maxY = Math.max(
                            Math.max(lowV * spanY * near, highV * spanY * near),
                            Math.max(lowV * spanY * far, highV * spanY * far));

                    int cluster = (slice * TILES_Y + tileY) * TILES_X + tileX;
                    int at = cluster * 6;
                    BOUNDS[at] = minX;
                    BOUNDS[at + 1] = maxX;
                    BOUNDS[at + 2] = minY;
                    BOUNDS[at + 3] = maxY;
                    // View space looks down -Z, so the cell's z range runs from -far to -near.
                    BOUNDS[at + 4] = -far;
                    BOUNDS[at + 5] = -near;
                }
            }
        }
    }


    private static boolean reaches(int cluster, float x, float y, float z, float radius) {
        int at = cluster * 6;
        // Clamping the centre to the box gives per-axis gaps that are zero inside the box. With
        // box x in [0, 2], a light at x = 3 with radius 1 and no y/z gap has dx = 1 and still
        // reaches.
        float dx = Math.max(0f, Math.max(BOUNDS[at] - x, x - BOUNDS[at + 1]));
        float dy = Math.max(0f, Math.max(BOUNDS[at + 2] - y, y - BOUNDS[at + 3]));
        float dz = Math.max(0f, Math.max(BOUNDS[at + 4] - z, z - BOUNDS[at + 5]));
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }


    /**
     * Assign the already-selected lights to clusters and pack the tables.
     * Screen tiles come from projecting the view-space corners of each
     * light's box through the projection; min/max handles any endpoint order.
     */
    public static void build(float[] viewX, float[] viewY, float[] viewZ,
                             float[] radius, int count, Matrix4f projection) {
        prepareBounds(projection);
        Arrays.fill(COUNT, 0);
        ready = false;
        overflowed = 0;

        for (int light = 0; light < count; light++) {
            float reach = radius[light];

            // This form also rejects NaN radii.
            if (!(reach > 0f)) {
                continue;
            }

            // Positive depth means in front of the camera.
            float depth = -viewZ[light];
            // Slice range from the sphere's nearest and farthest depth; the clamp in sliceOf keeps
            // both within 0..23.
            int sliceMin = sliceOf(depth - reach);
            int sliceMax = sliceOf(depth + reach);

            // The whole sphere lies in front of the near plane's far side: skip it.
            if (depth + reach < NEAR) {
                continue;
            }

            int minTileX = 0;
            int minTileY = 0;
            int maxTileX = TILES_X - 1;
            int maxTileY = TILES_Y - 1;

            // A sphere reaching the near plane may have corners at or behind
            // the eye (w <= 0 projects to nonsense), so the xy bounds are only
            // taken when the whole sphere is in front.
            if (depth - reach > NEAR) {
                float lowX = Float.MAX_VALUE;
                float lowY = Float.MAX_VALUE;
                float highX = -Float.MAX_VALUE;
                float highY = -Float.MAX_VALUE;
                boolean usable = true;

                for (int corner = 0; corner < 8 && usable; corner++) {
                    // Bits 0, 1 and 2 of corner pick the x, y and z side, giving the 8 corners of
                    // the sphere's bounding cube.
                    float cx = viewX[light] + ((corner & 1) == 0 ? -reach : reach);
                    float cy = viewY[light] + ((corner & 2) == 0 ? -reach : reach);
                    float cz = viewZ[light] + ((corner & 4) == 0 ? -reach : reach);
                    Vector4f clip = projection.transform(new Vector4f(cx, cy, cz, 1f));

                    // A corner at or behind the eye makes the projection unusable; the loop stops
                    // and the full tile range is kept.
                    if (clip.w() <= 1e-5f) {
                        usable = false;
                        break;
                    }

                    // NDC to 0..1 screen coordinates.
                    float sx = clip.x() / clip.w() * 0.5f + 0.5f;
                    float sy = clip.y() / clip.w() * 0.5f + 0.5f;
                    lowX = Math.min(lowX, sx);
                    highX = Math.max(highX, sx);
                    lowY = Math.min(lowY, sy);
                    highY = Math.max(highY, sy);
                }

                if (usable) {
                    // Tiles are clamped, so a light beyond a screen edge keeps the edge column,
                    // and the box test below still decides.
                    minTileX = tile(lowX, TILES_X);
                    maxTileX = tile(highX, TILES_X);
                    minTileY = tile(lowY, TILES_Y);
                    maxTileY = tile(highY, TILES_Y);

                    // Empty tile range: nothing to light.
                    if (minTileX > maxTileX || minTileY > maxTileY) {
                        continue;
                    }
                }
            }

            // Sphere-vs-AABB test for every cell in the light's slice and tile range.
            for (int slice = sliceMin; slice <= sliceMax; slice++) {
                int sliceBase = slice * TILES_Y;

                for (int tileY = minTileY; tileY <= maxTileY; tileY++) {
                    int rowBase = (sliceBase + tileY) * TILES_X;

                    for (int tileX = minTileX; tileX <= maxTileX; tileX++) {
                        int cluster = rowBase + tileX;

                        // The tile range is coarse, so every candidate cell still gets an exact
                        // sphere-box test.
                        if (!reaches(cluster, viewX[light], viewY[light],
                                viewZ[light], reach)) {
                            continue;
                        }

                        int used = COUNT[cluster];

                        // A full cell keeps its first 32 lights in loop order; later ones are only
                        // counted.
                        if (used >= MAX_PER_CLUSTER) {
                            overflowed++;
                            continue;
                        }

                        BUCKET[cluster * MAX_PER_CLUSTER + used] = light;
                        COUNT[cluster] = used + 1;
                    }
                }
            }
        }

        pack();
    }


    private static int tile(float screen, int tiles) {
        // floor(screen * tiles): sx = 0.40 with 16 tiles gives tile 6; values outside 0..1 clamp
        // to the edge tiles.
        int index = (int) Math.floor(screen * tiles);
        return Math.max(0, Math.min(tiles - 1, index));
    }


    private static void pack() {
        TABLE_BUFFER.clear();
        INDEX_BUFFER.clear();
        int cursor = 0;

        for (int cluster = 0; cluster < CLUSTERS; cluster++) {
            int used = COUNT[cluster];
            // The offset is the running total of earlier counts, so counts 3, 0, 2 give pairs
            // (0,3), (3,0), (3,2).
            TABLE_BUFFER.put(cursor).put(used);
            int base = cluster * MAX_PER_CLUSTER;

            for (int slot = 0; slot < used; slot++) {
                INDEX_BUFFER.put(BUCKET[base + slot]);
            }

            cursor += used;
        }

        // Rounds entries up to whole rows, with at least one row: 1000 entries give (1000 + 511) /
        // 512 = 2 rows.
        uploadedRows = Math.max(1, (cursor + INDEX_WIDTH - 1) / INDEX_WIDTH);

        // Zero padding fills the last row, so the buffer holds exactly uploadedRows * 512 floats
        // for the upload.
        while (INDEX_BUFFER.position() < uploadedRows * INDEX_WIDTH) {
            INDEX_BUFFER.put(0f);
        }

        TABLE_BUFFER.flip();
        INDEX_BUFFER.flip();
        ready = true;
    }


    private static boolean unitsAvailable() {
        if (unitsChecked) {
            return unitsUsable;
        }

        unitsChecked = true;
        // Unit 13 exists only if the reported count is at least 14; the answer is cached for the
        // process.
        unitsUsable = org.lwjgl.opengl.GL11.glGetInteger(
                org.lwjgl.opengl.GL20.GL_MAX_TEXTURE_IMAGE_UNITS) > INDEX_UNIT;
        return unitsUsable;
    }


    public static void upload() {
        if (!ready) {
            return;
        }

        if (!unitsAvailable()) {
            // Clearing ready makes bind set ClusterActive to 0 for every program.
            ready = false;
            return;
        }

        // Textures are allocated once at full size and later only overwritten with
        // glTexSubImage2D.
        if (tableTexture == -1) {
            tableTexture = allocate(TABLE_WIDTH, TABLE_HEIGHT,
                    org.lwjgl.opengl.GL30.GL_RG32F);
        }

        if (indexTexture == -1) {
            indexTexture = allocate(INDEX_WIDTH, INDEX_HEIGHT,
                    org.lwjgl.opengl.GL30.GL_R32F);
        }

        GlUploads.beginUpload();
        RenderSystem.bindTexture(tableTexture);
        org.lwjgl.opengl.GL11.glTexSubImage2D(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0, 0, 0,
                TABLE_WIDTH, TABLE_HEIGHT, org.lwjgl.opengl.GL30.GL_RG,
                org.lwjgl.opengl.GL11.GL_FLOAT, TABLE_BUFFER);
        RenderSystem.bindTexture(indexTexture);
        // Only the filled rows are sent; rows past them keep older data, but no offset in the
        // table points beyond the current entries.
        org.lwjgl.opengl.GL11.glTexSubImage2D(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0, 0, 0,
                INDEX_WIDTH, uploadedRows, org.lwjgl.opengl.GL11.GL_RED,
                org.lwjgl.opengl.GL11.GL_FLOAT, INDEX_BUFFER);
        GlUploads.endUpload();
    }


    /**
     * Nearest filtering and edge clamping keep lookups from blending neighbouring offsets, counts
     * or indices.
     */
    private static int allocate(int width, int height, int format) {
        int texture = org.lwjgl.opengl.GL11.glGenTextures();
        RenderSystem.bindTexture(texture);
        org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER, org.lwjgl.opengl.GL11.GL_NEAREST);
        org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER, org.lwjgl.opengl.GL11.GL_NEAREST);
        org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_S, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE);
        org.lwjgl.opengl.GL11.glTexParameteri(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_T, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE);
        GlUploads.beginUpload();
        // Null data only reserves storage; RG32F gets an RG source format and anything else RED.
        org.lwjgl.opengl.GL11.glTexImage2D(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0, format,
                width, height, 0,
                format == org.lwjgl.opengl.GL30.GL_RG32F ? org.lwjgl.opengl.GL30.GL_RG
                        : org.lwjgl.opengl.GL11.GL_RED,
                org.lwjgl.opengl.GL11.GL_FLOAT, (ByteBuffer) null);
        GlUploads.endUpload();
        return texture;
    }


    /**
     * Bind the tables to their texture units and set the grid uniforms for a
     * program before it draws. Without uploaded tables only ClusterActive is
     * set, to 0.
     */
    public static void bind(ShaderInstance shader) {
        // Without uploaded tables the program still gets ClusterActive = 0 when it declares it,
        // and nothing is bound.
        if (!ready || tableTexture == -1 || indexTexture == -1) {
            if (shader.m_173348_("ClusterActive") != null) {
                shader.m_173348_("ClusterActive").m_5985_(0f);
            }

            return;
        }

        // The active unit is saved and restored, so binding units 12 and 13 leaves the caller's
        // active unit unchanged.
        int previous = GlStateManager._getActiveTexture();
        org.lwjgl.opengl.GL13.glActiveTexture(org.lwjgl.opengl.GL13.GL_TEXTURE0 + TABLE_UNIT);
        org.lwjgl.opengl.GL11.glBindTexture(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, tableTexture);
        org.lwjgl.opengl.GL13.glActiveTexture(org.lwjgl.opengl.GL13.GL_TEXTURE0 + INDEX_UNIT);
        org.lwjgl.opengl.GL11.glBindTexture(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, indexTexture);
        org.lwjgl.opengl.GL13.glActiveTexture(previous);

        // Each uniform is written only when its lookup returns non-null, so programs without it
        // are tolerated.
        if (shader.m_173348_("ClusterTable") != null) {
            shader.m_173348_("ClusterTable").m_142617_(TABLE_UNIT);
        }

        if (shader.m_173348_("ClusterIndex") != null) {
            shader.m_173348_("ClusterIndex").m_142617_(INDEX_UNIT);
        }

        if (shader.m_173348_("ClusterGrid") != null) {
            shader.m_173348_("ClusterGrid").m_5889_(TILES_X, TILES_Y, SLICES);
        }

        if (shader.m_173348_("ClusterDepth") != null) {
            // Scale and bias let the shader compute the same slice as sliceOf.
            shader.m_173348_("ClusterDepth").m_7971_(SLICE_SCALE, SLICE_BIAS);
        }

        if (shader.m_173348_("ClusterActive") != null) {
            shader.m_173348_("ClusterActive").m_5985_(1f);
        }
    }


    public static void release() {
        // Both textures are deleted and reset to -1, so the next upload allocates fresh ones; the
        // cached unit check is kept.
        if (tableTexture != -1) {
            GlUploads.deleteTexture(tableTexture);
            tableTexture = -1;
        }

        if (indexTexture != -1) {
            GlUploads.deleteTexture(indexTexture);
            indexTexture = -1;
        }

        ready = false;
    }
}
