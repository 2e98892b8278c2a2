/*
 * Builds and emits low-poly meteor rock geometry into a BufferBuilder, using either a fixed cube
 * or one of a bounded set of cached, seed-jittered icosahedra. emitRock picks a mesh and streams
 * its stored per-vertex data through a matrix. The ring variants first derive one to three
 * overlapping components from the seed, each with its own transform, tint and mesh choice, and the
 * PBR versions also pass a transformed normal. Every random choice comes from hashing the seed
 * through mix64, so equal inputs give equal shapes. Irregular meshes live in a shared
 * level-by-variant cache, filled lazily or ahead of time by prewarmRingMeshes, and per-thread
 * scratch matrices compose component transforms without allocating.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.vertex.BufferBuilder;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class ClientMeteorGeometry {
    /**
     * Corner indices into CUBE_CORNERS for each of the six faces, wound so that each face's
     * entries in CUBE_FACE_LIGHT and CUBE_FACE_NORMAL line up by index. For example, face 4 uses
     * corners 6, 7, 5 and 4, which all have y = 1, so it is the top face with normal +Y.
     */
    private static final int[][] CUBE_FACES = {
            {2, 3, 7, 6},
            {1, 0, 4, 5},
            {3, 1, 5, 7},
            {0, 2, 6, 4},
            {6, 7, 5, 4},
            {0, 1, 3, 2}
    };
    /**
     * A fixed brightness per cube face, indexed like CUBE_FACES. The top face gets 1.12 and the
     * bottom 0.38, and values above 1 brighten the tint until the clamp at emit time saturates
     * them.
     */
    private static final float[] CUBE_FACE_LIGHT = {0.88F, 0.50F, 0.72F, 0.60F, 1.12F, 0.38F};
    private static final float[][] CUBE_FACE_NORMAL = {
            {0.0F, 0.0F, 1.0F},
            {0.0F, 0.0F, -1.0F},
            {1.0F, 0.0F, 0.0F},
            {-1.0F, 0.0F, 0.0F},
            {0.0F, 1.0F, 0.0F},
            {0.0F, -1.0F, 0.0F}
    };
    /**
     * Texture coordinates for the four corners of a cube face in the order the corners are listed.
     * Each quad is split into triangles 0-1-2 and 0-2-3.
     */
    private static final float[][] QUAD_UV = {
            {0.0F, 1.0F},
            {1.0F, 1.0F},
            {1.0F, 0.0F},
            {0.0F, 0.0F}
    };
    /**
     * The eight corners of a cube spanning -1 to 1 on each axis, so the plain rock is two units
     * wide before any matrix scaling.
     */
    private static final float[][] CUBE_CORNERS = {
            {-1.0F, -1.0F, -1.0F},
            {1.0F, -1.0F, -1.0F},
            {-1.0F, -1.0F, 1.0F},
            {1.0F, -1.0F, 1.0F},
            {-1.0F, 1.0F, -1.0F},
            {1.0F, 1.0F, -1.0F},
            {-1.0F, 1.0F, 1.0F},
            {1.0F, 1.0F, 1.0F}
    };
    private static final float PHI = 1.618034F;
    /**
     * The twelve vertices of an icosahedron in the usual (±1, ±PHI, 0) cyclic form. Each has
     * length sqrt(1 + PHI²) ≈ 1.902, which ICO_NORMALIZER divides out.
     */
    private static final float[][] ICO_BASE = {
            {-1.0F, PHI, 0.0F}, { 1.0F, PHI, 0.0F}, {-1.0F, -PHI, 0.0F}, { 1.0F, -PHI, 0.0F},
            {0.0F, -1.0F, PHI}, {0.0F,  1.0F, PHI}, {0.0F, -1.0F, -PHI}, {0.0F,  1.0F, -PHI},
            { PHI, 0.0F, -1.0F}, { PHI, 0.0F,  1.0F}, {-PHI, 0.0F, -1.0F}, {-PHI, 0.0F,  1.0F}
    };
    /**
     * The twenty triangles of the icosahedron as index triples into ICO_BASE. The normal computed
     * from each triple's winding drives the shading and the choice of UV projection.
     */
    private static final int[][] ICO_FACES = {
            {0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11},
            {1, 5, 9}, {5, 11, 4}, {11, 10, 2}, {10, 7, 6}, {7, 1, 8},
            {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},
            {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}
    };
    /**
     * About 0.5257; multiplying an ICO_BASE vertex by it puts the vertex on the unit sphere before
     * it is jittered.
     */
    private static final float ICO_NORMALIZER = 1.0F / (float) Math.sqrt(1.0 + PHI * PHI);
    /**
     * Components of a fixed light direction of length close to 1 (0.349² + 0.798² + 0.489² ≈
     * 0.998). The same three values appear inline in the diffuse term of buildIrregularMesh.
     */
    private static final float LIGHT_X = 0.34921515F;
    private static final float LIGHT_Y = 0.79820603F;
    private static final float LIGHT_Z = 0.48890120F;

    /**
     * Must stay a power of two, because variants are chosen by masking with IRREGULAR_VARIANTS -
     * 1, which keeps the low six bits for 64.
     */
    private static final int IRREGULAR_VARIANTS = 64;
    /**
     * Irregularity in [0, 1] is rounded to one of these levels: 0, 1/3, 2/3 and 1.
     */
    private static final int IRREGULARITY_LEVELS = 4;
    private static final MeteorMesh CUBE_MESH = buildCubeMesh();
    /**
     * Lazily filled cache indexed by level and then variant; a null slot means that mesh has not
     * been built yet.
     */
    private static final MeteorMesh[][] IRREGULAR_MESHES = new MeteorMesh[IRREGULARITY_LEVELS][IRREGULAR_VARIANTS];
    /**
     * One rolling position per level, so that repeated prewarm calls at one level walk through all
     * variants instead of rechecking the same ones.
     */
    private static final int[] PREWARM_CURSOR = new int[IRREGULARITY_LEVELS];
    private static final ThreadLocal<GeometryScratch> GEOMETRY_SCRATCH =
            ThreadLocal.withInitial(GeometryScratch::new);

    private ClientMeteorGeometry() {
    }

    /**
     * Emits one rock. When irregular is false, seed and irregularity are ignored and the shared
     * cube is used.
     */
    public static void emitRock(
            BufferBuilder buffer,
            Matrix4f matrix,
            long seed,
            boolean irregular,
            float irregularity,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        MeteorMesh mesh = irregular
                ? irregularMesh(seed, irregularity)
                : CUBE_MESH;
        mesh.emit(buffer, matrix, red, green, blue, alpha);
    }

    public static void emitRingRock(
            BufferBuilder buffer,
            Matrix4f matrix,
            long seed,
            boolean irregular,
            float irregularity,
            boolean fullClusterDetail,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        // A component count above one shrinks the main body to 0.78 so the extra lobes fit around
        // it.
        int componentCount = ringComponentCount(seed, fullClusterDetail);
        float baseScale = componentCount == 1 ? 1.00F : 0.78F;

        GeometryScratch scratch = GEOMETRY_SCRATCH.get();
        // The main body gets a small rotation of up to ±0.18 radians per axis and a y and z
        // stretch of 0.88 to 1.12 times baseScale, all derived from the seed.
        Matrix4f base = scratch.base.set(matrix)
                .rotateXYZ(
                        hashSigned(seed ^ 0x45d9f3b8a3c59ac3L) * 0.18F,
                        hashSigned(seed ^ 0xd6e8feb86659fd93L) * 0.18F,
                        hashSigned(seed ^ 0xa4093822299f31d0L) * 0.18F
                )
                .scale(
                        baseScale,
                        baseScale * (0.88F + hash01(seed ^ 0x13198a2e03707344L) * 0.24F),
                        baseScale * (0.88F + hash01(seed ^ 0x243f6a8885a308d3L) * 0.24F)
                );
        // Component 0 always uses the unmodified seed, so a rock with one component keeps the same
        // shape, variant and tint as the seed alone gives.
        emitRingComponent(buffer, base, seed, irregular, irregularity, red, green, blue, alpha, 0);

        for (int component = 1; component < componentCount; component++) {
            // Multiplying by the component index gives each extra lobe its own seed, and component
            // 0 would map back to the base seed.
            long componentSeed = seed ^ ((long) component * 0x9e3779b97f4a7c15L);
            float dx = hashSigned(componentSeed ^ 0xc2b2ae3d27d4eb4fL);
            float dy = hashSigned(componentSeed ^ 0x165667b19e3779f9L);
            float dz = hashSigned(componentSeed ^ 0x85ebca77c2b2ae63L);
            // The lobe offset direction is a hashed vector in the cube [-1, 1]³, normalised to
            // unit length below.
            float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A near-zero vector cannot be normalised, so a fixed direction is used instead of
            // dividing by almost nothing.
            if (length < 0.001F) {
                dx = 1.0F;
                dy = 0.25F;
                dz = -0.35F;
                length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            }
            dx /= length;
            dy /= length;
            dz /= length;

            // Lobe size runs from 0.45 to 0.72, its offset from the centre from 0.34 to 0.62, and
            // the stretch on each axis from 0.80 to 1.22. An offset below the main body's size
            // keeps the lobes overlapping it.
            float componentScale = 0.45F + hash01(componentSeed ^ 0x94d049bb133111ebL) * 0.27F;
            float overlapDistance = 0.34F + hash01(componentSeed ^ 0xbf58476d1ce4e5b9L) * 0.28F;
            float stretchX = 0.80F + hash01(componentSeed ^ 0x632be59bd9b4e019L) * 0.42F;
            float stretchY = 0.80F + hash01(componentSeed ^ 0x8cb92ba72f3d8dd7L) * 0.42F;
            float stretchZ = 0.80F + hash01(componentSeed ^ 0x9e6c63d0676a9a99L) * 0.42F;

            // The lobe transform starts again from the caller's matrix rather than from base, so
            // lobes are not affected by the main body's rotation or stretch. Its rotation of up to
            // ±2.75 radians lets each lobe face any way.
            Matrix4f part = scratch.part.set(matrix)
                    .translate(
                            dx * overlapDistance,
                            dy * overlapDistance,
                            dz * overlapDistance
                    )
                    .rotateXYZ(
                            hashSigned(componentSeed ^ 0xa24baed4963ee407L) * 2.75F,
                            hashSigned(componentSeed ^ 0x9fb21c651e98df25L) * 2.75F,
                            hashSigned(componentSeed ^ 0xc13fa9a902a6328fL) * 2.75F
                    )
                    .scale(componentScale * stretchX, componentScale * stretchY, componentScale * stretchZ);
            // Lobes are tinted by a factor of 0.91 to 1.05, and each channel is clamped to [0, 1]
            // so that brightening cannot go past full colour.
            float tint = 0.91F + hash01(componentSeed ^ 0xdb4f0b9175ae2165L) * 0.14F;
            emitRingComponent(
                    buffer,
                    part,
                    componentSeed,
                    irregular,
                    irregularity,
                    clamp(red * tint, 0.0F, 1.0F),
                    clamp(green * tint, 0.0F, 1.0F),
                    clamp(blue * tint, 0.0F, 1.0F),
                    alpha,
                    component
            );
        }
    }

    /**
     * Does the same as emitRingRock, drawing the same seeded values, but also sends a per-vertex
     * normal through normalMatrix. The rotation and scale are kept in locals so both the position
     * matrix and the normal matrix can reuse them.
     */
    public static void emitRingRockPbr(
            BufferBuilder buffer,
            Matrix4f matrix,
            Matrix3f normalMatrix,
            long seed,
            boolean irregular,
            float irregularity,
            boolean fullClusterDetail,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        int componentCount = ringComponentCount(seed, fullClusterDetail);
        float baseScale = componentCount == 1 ? 1.00F : 0.78F;

        GeometryScratch scratch = GEOMETRY_SCRATCH.get();
        float baseRx = hashSigned(seed ^ 0x45d9f3b8a3c59ac3L) * 0.18F;
        float baseRy = hashSigned(seed ^ 0xd6e8feb86659fd93L) * 0.18F;
        float baseRz = hashSigned(seed ^ 0xa4093822299f31d0L) * 0.18F;
        float baseSx = baseScale;
        float baseSy = baseScale * (0.88F + hash01(seed ^ 0x13198a2e03707344L) * 0.24F);
        float baseSz = baseScale * (0.88F + hash01(seed ^ 0x243f6a8885a308d3L) * 0.24F);

        Matrix4f base = scratch.base.set(matrix)
                .rotateXYZ(baseRx, baseRy, baseRz)
                .scale(baseSx, baseSy, baseSz);
        // For a rotate-then-scale transform, the normal transform is the same rotation followed by
        // the reciprocal scale. For example, stretching y by 1.1 scales the normal's y by 1/1.1 so
        // it stays perpendicular to the stretched surface.
        Matrix3f baseNormal = scratch.baseNormal.set(normalMatrix)
                .rotateXYZ(baseRx, baseRy, baseRz)
                .scale(1.0F / baseSx, 1.0F / baseSy, 1.0F / baseSz);
        emitRingComponentPbr(buffer, base, baseNormal, seed, irregular, irregularity, red, green, blue, alpha, 0);

        for (int component = 1; component < componentCount; component++) {
            long componentSeed = seed ^ ((long) component * 0x9e3779b97f4a7c15L);
            float dx = hashSigned(componentSeed ^ 0xc2b2ae3d27d4eb4fL);
            float dy = hashSigned(componentSeed ^ 0x165667b19e3779f9L);
            float dz = hashSigned(componentSeed ^ 0x85ebca77c2b2ae63L);
            float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (length < 0.001F) {
                dx = 1.0F;
                dy = 0.25F;
                dz = -0.35F;
                length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            }
            dx /= length;
            dy /= length;
            dz /= length;

            float componentScale = 0.45F + hash01(componentSeed ^ 0x94d049bb133111ebL) * 0.27F;
            float overlapDistance = 0.34F + hash01(componentSeed ^ 0xbf58476d1ce4e5b9L) * 0.28F;
            float stretchX = 0.80F + hash01(componentSeed ^ 0x632be59bd9b4e019L) * 0.42F;
            float stretchY = 0.80F + hash01(componentSeed ^ 0x8cb92ba72f3d8dd7L) * 0.42F;
            float stretchZ = 0.80F + hash01(componentSeed ^ 0x9e6c63d0676a9a99L) * 0.42F;
            float partRx = hashSigned(componentSeed ^ 0xa24baed4963ee407L) * 2.75F;
            float partRy = hashSigned(componentSeed ^ 0x9fb21c651e98df25L) * 2.75F;
            float partRz = hashSigned(componentSeed ^ 0xc13fa9a902a6328fL) * 2.75F;
            float partSx = componentScale * stretchX;
            float partSy = componentScale * stretchY;
            float partSz = componentScale * stretchZ;

            Matrix4f part = scratch.part.set(matrix)
                    .translate(dx * overlapDistance, dy * overlapDistance, dz * overlapDistance)
                    .rotateXYZ(partRx, partRy, partRz)
                    .scale(partSx, partSy, partSz);
            // Translation has no effect on normals, so the lobe's normal matrix takes only its
            // rotation and reciprocal scale.
            Matrix3f partNormal = scratch.partNormal.set(normalMatrix)
                    .rotateXYZ(partRx, partRy, partRz)
                    .scale(1.0F / partSx, 1.0F / partSy, 1.0F / partSz);
            float tint = 0.91F + hash01(componentSeed ^ 0xdb4f0b9175ae2165L) * 0.14F;
            emitRingComponentPbr(
                    buffer,
                    part,
                    partNormal,
                    componentSeed,
                    irregular,
                    irregularity,
                    clamp(red * tint, 0.0F, 1.0F),
                    clamp(green * tint, 0.0F, 1.0F),
                    clamp(blue * tint, 0.0F, 1.0F),
                    alpha,
                    component
            );
        }
    }

    public static void emitRingRockPbr(
            BufferBuilder buffer,
            Matrix4f matrix,
            long seed,
            boolean irregular,
            float irregularity,
            boolean fullClusterDetail,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        // Takes the inverse transpose of the 3x3 part of the position matrix as the normal matrix.
        // This allocates a new Matrix3f on each call and needs matrix to be invertible.
        Matrix3f normalMatrix = new Matrix3f(matrix).invert().transpose();
        emitRingRockPbr(buffer, matrix, normalMatrix, seed, irregular, irregularity, fullClusterDetail, red, green, blue, alpha);
    }

    /**
     * Builds up to budget missing irregular meshes at the level nearest to irregularity, clamped
     * to at most 64 per call.
     */
    public static void prewarmRingMeshes(float irregularity, int budget) {
        // Same rounding as irregularMesh: for example 0.4 × 3 = 1.2 rounds to level 1, whose
        // quantized irregularity is 1/3.
        int level = Math.max(
                0,
                Math.min(IRREGULARITY_LEVELS - 1, Math.round(clamp(irregularity, 0.0F, 1.0F) * (IRREGULARITY_LEVELS - 1)))
        );
        float quantized = level / (float) (IRREGULARITY_LEVELS - 1);
        int work = Math.max(0, Math.min(IRREGULAR_VARIANTS, budget));
        for (int i = 0; i < work; i++) {
            // The cursor is masked, so it wraps around the 64 variants even after the int counter
            // overflows.
            int variant = (PREWARM_CURSOR[level]++) & (IRREGULAR_VARIANTS - 1);
            if (IRREGULAR_MESHES[level][variant] == null) {
                // Passing the variant number as the seed selects exactly that slot: for a seed
                // from 0 to 63 the upper 32 bits are zero, so the folded value masked to six bits
                // is the variant itself.
                irregularMesh(variant, quantized);
            }
        }
    }

    /**
     * Always counts components as if full cluster detail were on, so the radius covers the largest
     * shape this seed can produce whatever the detail setting. The result is a base factor per
     * count plus up to 0.08; for example, two components give 1.34 to 1.42.
     */
    public static float ringCollisionRadiusScale(long seed, boolean irregular) {
        int components = ringComponentCount(seed, true);
        float radiusFactor = switch (components) {
            case 1 -> irregular ? 1.13F : 1.05F;
            case 2 -> 1.34F;
            default -> 1.52F;
        };
        return radiusFactor + hash01(seed ^ 0x3c79ac492ba7b653L) * 0.08F;
    }

    /**
     * Without full detail every rock is a single body. Otherwise a hashed selector below 0.58
     * gives one component, below 0.90 two, and otherwise three.
     */
    private static int ringComponentCount(long seed, boolean fullClusterDetail) {
        if (!fullClusterDetail) {
            return 1;
        }
        float selector = hash01(seed ^ 0x1c69b3f74ac4ae35L);
        if (selector < 0.58F) {
            return 1;
        }
        if (selector < 0.90F) {
            return 2;
        }
        return 3;
    }

    private static void emitRingComponent(
            BufferBuilder buffer,
            Matrix4f matrix,
            long seed,
            boolean irregular,
            float irregularity,
            float red,
            float green,
            float blue,
            float alpha,
            int componentIndex
    ) {
        // The main body is irregular whenever the caller asks for it, while each extra lobe is
        // irregular only when its hash exceeds 0.20, and otherwise falls back to the cube.
        boolean componentIrregular = irregular
                && (componentIndex == 0 || hash01(seed ^ 0x6a09e667f3bcc909L) > 0.20F);
        // Irregularity is jittered by a factor of 0.88 to 1.12 and clamped, so 0.9 × 1.12 = 1.008
        // becomes 1.0, and lobes with the same input can fall on different cache levels.
        emitRock(
                buffer,
                matrix,
                seed,
                componentIrregular,
                clamp(irregularity * (0.88F + hash01(seed ^ 0xbb67ae8584caa73bL) * 0.24F), 0.0F, 1.0F),
                red,
                green,
                blue,
                alpha
        );
    }

    /**
     * Makes the same irregular-or-cube choice and jitter as emitRingComponent, but emits through
     * emitPbr so normals are included.
     */
    private static void emitRingComponentPbr(
            BufferBuilder buffer,
            Matrix4f matrix,
            Matrix3f normalMatrix,
            long seed,
            boolean irregular,
            float irregularity,
            float red,
            float green,
            float blue,
            float alpha,
            int componentIndex
    ) {
        boolean componentIrregular = irregular
                && (componentIndex == 0 || hash01(seed ^ 0x6a09e667f3bcc909L) > 0.20F);
        MeteorMesh mesh = componentIrregular
                ? irregularMesh(
                seed,
                clamp(irregularity * (0.88F + hash01(seed ^ 0xbb67ae8584caa73bL) * 0.24F), 0.0F, 1.0F)
        )
                : CUBE_MESH;
        mesh.emitPbr(buffer, matrix, normalMatrix, red, green, blue, alpha);
    }

    /**
     * Maps seed and irregularity to a cache slot and builds the mesh only on first use. Meshes are
     * shared templates keyed by level and variant, not by the full seed, so at most 4 × 64
     * distinct irregular shapes exist.
     */
    private static MeteorMesh irregularMesh(long seed, float irregularity) {
        int level = Math.max(
                0,
                Math.min(IRREGULARITY_LEVELS - 1, Math.round(clamp(irregularity, 0.0F, 1.0F) * (IRREGULARITY_LEVELS - 1)))
        );
        // Folds the high 32 bits into the low ones before masking, so seeds that differ only in
        // their upper half can still land on different variants.
        int variant = ((int) (seed ^ (seed >>> 32))) & (IRREGULAR_VARIANTS - 1);
        MeteorMesh mesh = IRREGULAR_MESHES[level][variant];
        if (mesh != null) {
            return mesh;
        }
        // The slot is read again under the lock, so a thread that lost the race returns the mesh
        // already stored instead of building a second one.
        synchronized (IRREGULAR_MESHES) {
            mesh = IRREGULAR_MESHES[level][variant];
            if (mesh == null) {
                // The template seed depends only on level and variant, so a slot always holds the
                // same shape no matter which caller seed first filled it.
                long templateSeed = mix64(0x9e3779b97f4a7c15L
                        ^ ((long) level * 0xc2b2ae3d27d4eb4fL)
                        ^ ((long) variant * 0x165667b19e3779f9L));
                float quantizedIrregularity = level / (float) (IRREGULARITY_LEVELS - 1);
                mesh = buildIrregularMesh(templateSeed, quantizedIrregularity);
                IRREGULAR_MESHES[level][variant] = mesh;
            }
        }
        return mesh;
    }

    private static float normalX(float[] normal) {
        return normal[0];
    }

    private static float normalY(float[] normal) {
        return normal[1];
    }

    private static float normalZ(float[] normal) {
        return normal[2];
    }

    private static MeteorMesh buildCubeMesh() {
        // Six faces × two triangles × three vertices × nine floats per vertex = 324 floats,
        // written in the layout of putVertex.
        float[] data = new float[6 * 2 * 3 * 9];
        int cursor = 0;
        for (int face = 0; face < CUBE_FACES.length; face++) {
            int[] indices = CUBE_FACES[face];
            float shade = CUBE_FACE_LIGHT[face];
            float[] normal = CUBE_FACE_NORMAL[face];

            cursor = putVertex(
                    data,
                    cursor,
                    CUBE_CORNERS[indices[0]],
                    QUAD_UV[0][0],
                    QUAD_UV[0][1],
                    shade,
                    normalX(normal),
                    normalY(normal),
                    normalZ(normal)
            );
            cursor = putVertex(
                    data,
                    cursor,
                    CUBE_CORNERS[indices[1]],
                    QUAD_UV[1][0],
                    QUAD_UV[1][1],
                    shade,
                    normalX(normal),
                    normalY(normal),
                    normalZ(normal)
            );
            cursor = putVertex(
                    data,
                    cursor,
                    CUBE_CORNERS[indices[2]],
                    QUAD_UV[2][0],
                    QUAD_UV[2][1],
                    shade,
                    normalX(normal),
                    normalY(normal),
                    normalZ(normal)
            );

            cursor = putVertex(
                    data,
                    cursor,
                    CUBE_CORNERS[indices[0]],
                    QUAD_UV[0][0],
                    QUAD_UV[0][1],
                    shade,
                    normalX(normal),
                    normalY(normal),
                    normalZ(normal)
            );
            cursor = putVertex(
                    data,
                    cursor,
                    CUBE_CORNERS[indices[2]],
                    QUAD_UV[2][0],
                    QUAD_UV[2][1],
                    shade,
                    normalX(normal),
                    normalY(normal),
                    normalZ(normal)
            );
            cursor = putVertex(
                    data,
                    cursor,
                    CUBE_CORNERS[indices[3]],
                    QUAD_UV[3][0],
                    QUAD_UV[3][1],
                    shade,
                    normalX(normal),
                    normalY(normal),
                    normalZ(normal)
            );
        }
        return new MeteorMesh(data);
    }

    /**
     * Builds a flat-shaded, jittered icosahedron. Irregularity 0 leaves a unit icosahedron scaled
     * by the per-axis factors, and higher values add chips, a dent and sideways offsets.
     */
    private static MeteorMesh buildIrregularMesh(long seed, float irregularity) {
        // Each axis is scaled by 0.82 to 1.18 regardless of irregularity, so even level 0 meshes
        // differ between variants.
        float scaleX = 0.82F + hash01(seed ^ 0xa24baed4963ee407L) * 0.36F;
        float scaleY = 0.82F + hash01(seed ^ 0x9fb21c651e98df25L) * 0.36F;
        float scaleZ = 0.82F + hash01(seed ^ 0xc13fa9a902a6328fL) * 0.36F;

        // A random unit direction. Vertices facing it are pushed inward to form a dent on one
        // side.
        float dentX = hashSigned(seed ^ 0x91e10da5c79e7b1dL);
        float dentY = hashSigned(seed ^ 0xd1b54a32d192ed03L);
        float dentZ = hashSigned(seed ^ 0xabc98388fb8fac03L);
        float dentLength = (float) Math.sqrt(dentX * dentX + dentY * dentY + dentZ * dentZ);
        // The fallback direction is used without normalising it, while all other directions are
        // unit length.
        if (dentLength < 0.001F) {
            dentX = 0.4F;
            dentY = 0.8F;
            dentZ = 0.3F;
        } else {
            dentX /= dentLength;
            dentY /= dentLength;
            dentZ /= dentLength;
        }

        float[][] vertices = new float[ICO_BASE.length][3];
        for (int i = 0; i < ICO_BASE.length; i++) {
            float nx = ICO_BASE[i][0] * ICO_NORMALIZER;
            float ny = ICO_BASE[i][1] * ICO_NORMALIZER;
            float nz = ICO_BASE[i][2] * ICO_NORMALIZER;
            // Per-vertex radial noise of ±0.21 × irregularity.
            float chip = (hash01(seed + (long) i * -7046029254386353131L) - 0.5F) * irregularity * 0.42F;
            // Only vertices on the dent's side take part, and squaring the cosine makes the dent
            // fall off smoothly away from its centre.
            float dentDot = Math.max(0.0F, nx * dentX + ny * dentY + nz * dentZ);
            float dent = dentDot * dentDot * irregularity * (0.10F + hash01(seed ^ ((long) i * -4417276706812531889L)) * 0.16F);
            // The radius has a floor of 0.58. For example, with irregularity 1, a full dent of
            // 0.26 and a chip of -0.21, the radius would be 0.53 and is raised to 0.58.
            float radius = Math.max(0.58F, 1.0F + chip - dent);
            // Small tangential offsets of up to ±0.055 × irregularity per axis, which break up the
            // regular spacing of the vertices.
            float lateralX = hashSigned(seed ^ ((long) i * 1609587929392839161L) + 17L) * irregularity * 0.055F;
            float lateralY = hashSigned(seed ^ ((long) i * -8796714831421723037L) + 31L) * irregularity * 0.055F;
            float lateralZ = hashSigned(seed ^ ((long) i * 2870177450012600261L) + 47L) * irregularity * 0.055F;

            vertices[i][0] = (nx * radius + lateralX) * scaleX;
            vertices[i][1] = (ny * radius + lateralY) * scaleY;
            vertices[i][2] = (nz * radius + lateralZ) * scaleZ;
        }

        // Twenty triangles with three unshared vertices each, so every face carries its own flat
        // normal and shade.
        float[] data = new float[ICO_FACES.length * 3 * 9];
        int cursor = 0;
        for (int faceIndex = 0; faceIndex < ICO_FACES.length; faceIndex++) {
            int[] face = ICO_FACES[faceIndex];
            float[] vertexA = vertices[face[0]];
            float[] vertexB = vertices[face[1]];
            float[] vertexC = vertices[face[2]];

            float abX = vertexB[0] - vertexA[0];
            float abY = vertexB[1] - vertexA[1];
            float abZ = vertexB[2] - vertexA[2];
            float acX = vertexC[0] - vertexA[0];
            float acY = vertexC[1] - vertexA[1];
            float acZ = vertexC[2] - vertexA[2];

            // The cross product of AB and AC gives the face normal, pointing to the side from
            // which A, B and C run counter-clockwise.
            float normalX = abY * acZ - abZ * acY;
            float normalY = abZ * acX - abX * acZ;
            float normalZ = abX * acY - abY * acX;
            float normalLength = (float) Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
            // A degenerate triangle has no usable normal, so it falls back to straight up.
            if (normalLength < 0.000001F) {
                normalX = 0.0F;
                normalY = 1.0F;
                normalZ = 0.0F;
            } else {
                normalX /= normalLength;
                normalY /= normalLength;
                normalZ /= normalLength;
            }

            // The shade is baked per face from the fixed light direction. Diffuse in [0, 1] maps
            // to 0.34 to 1.12 and is then varied by 0.90 to 1.08, so values range from about 0.31
            // to 1.21.
            float diffuse = Math.max(0.0F, normalX * 0.34921515F + normalY * 0.79820603F + normalZ * 0.48890120F);
            float faceVariation = 0.90F + hash01(seed ^ (long) faceIndex * -7723592293110705685L) * 0.18F;
            float shade = (0.34F + diffuse * 0.78F) * faceVariation;

            cursor = putProjectedVertex(data, cursor, vertexA, normalX, normalY, normalZ, shade);
            cursor = putProjectedVertex(data, cursor, vertexB, normalX, normalY, normalZ, shade);
            cursor = putProjectedVertex(data, cursor, vertexC, normalX, normalY, normalZ, shade);
        }
        return new MeteorMesh(data);
    }

    /**
     * Computes UVs by projecting the point onto the plane facing the normal's dominant axis. Ties
     * go to Y, then to X over Z.
     */
    private static int putProjectedVertex(
            float[] data,
            int cursor,
            float[] point,
            float normalX,
            float normalY,
            float normalZ,
            float shade
    ) {
        float ax = Math.abs(normalX);
        float ay = Math.abs(normalY);
        float az = Math.abs(normalZ);
        float u;
        float v;
        if (ay >= ax && ay >= az) {
            u = point[0];
            v = point[2];
        } else if (ax >= az) {
            u = point[2];
            v = -point[1];
        } else {
            u = point[0];
            v = -point[1];
        }
        // The projected coordinate maps as 0.5 + c × 0.34 and is clamped. For example, c = 1.0
        // gives 0.84, and anything beyond ±1.47 hits the edge of the texture.
        return putVertex(
                data,
                cursor,
                point,
                clamp(0.5F + u * 0.34F, 0.0F, 1.0F),
                clamp(0.5F + v * 0.34F, 0.0F, 1.0F),
                shade,
                normalX,
                normalY,
                normalZ
        );
    }

    /**
     * Writes one vertex as nine consecutive floats: position x, y, z, then u, v, shade and normal
     * x, y, z. It returns the advanced cursor, and the emit loops in MeteorMesh read this layout
     * back by offset.
     */
    private static int putVertex(float[] data, int cursor, float[] point, float u, float v, float shade, float normalX, float normalY, float normalZ) {
        data[cursor++] = point[0];
        data[cursor++] = point[1];
        data[cursor++] = point[2];
        data[cursor++] = u;
        data[cursor++] = v;
        data[cursor++] = shade;
        data[cursor++] = normalX;
        data[cursor++] = normalY;
        data[cursor++] = normalZ;
        return cursor;
    }

    /**
     * Uses the low 24 bits of the mixed value, which a float represents exactly, and divides by
     * 2^24 - 1 so the result covers [0, 1] with both ends included.
     */
    public static float hash01(long value) {
        long x = mix64(value);
        return ((float) (x & 0xffffffL)) / ((float) (1 << 24) - 1.0F);
    }

    /**
     * Alternates xor-shifts by 33 with two odd 64-bit multiplies, so that seeds differing in only
     * a few bits give widely different outputs.
     */
    private static long mix64(long value) {
        long x = value;
        x ^= x >>> 33;
        x *= -49064778989728563L;
        x ^= x >>> 33;
        x *= -4265267296055464877L;
        x ^= x >>> 33;
        return x;
    }

    /**
     * Maps hash01 onto [-1, 1].
     */
    private static float hashSigned(long value) {
        return hash01(value) * 2.0F - 1.0F;
    }

    private static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * An immutable flat array of vertices, nine floats each, that is replayed into a buffer under
     * whatever matrix and colour the caller gives.
     */
    private static final class MeteorMesh {
        private static final int STRIDE = 9;
        private final float[] data;

        private MeteorMesh(float[] data) {
            this.data = data;
        }

        /**
         * For each vertex it calls m_252986_ with the matrix and position, m_7421_ with u and v,
         * and m_85950_ with the tint times the baked shade clamped to [0, 1], then finishes with
         * m_5752_. The stored normal is not used here.
         */
        private void emit(BufferBuilder buffer, Matrix4f matrix, float red, float green, float blue, float alpha) {
            float safeAlpha = clamp(alpha, 0.0F, 1.0F);
            for (int i = 0; i < data.length; i += STRIDE) {
                float shade = data[i + 5];
                buffer.m_252986_(matrix, data[i], data[i + 1], data[i + 2])
                        .m_7421_(data[i + 3], data[i + 4])
                        .m_85950_(
                                clamp(red * shade, 0.0F, 1.0F),
                                clamp(green * shade, 0.0F, 1.0F),
                                clamp(blue * shade, 0.0F, 1.0F),
                                safeAlpha
                        )
                        .m_5752_();
            }
        }

        /**
         * Same chain as emit, plus m_252939_ with the normal matrix and the stored normal, placed
         * before m_5752_.
         */
        private void emitPbr(BufferBuilder buffer, Matrix4f matrix, Matrix3f normalMatrix, float red, float green, float blue, float alpha) {
            float safeAlpha = clamp(alpha, 0.0F, 1.0F);
            for (int i = 0; i < data.length; i += STRIDE) {
                float shade = data[i + 5];
                buffer.m_252986_(matrix, data[i], data[i + 1], data[i + 2])
                        .m_7421_(data[i + 3], data[i + 4])
                        .m_85950_(
                                clamp(red * shade, 0.0F, 1.0F),
                                clamp(green * shade, 0.0F, 1.0F),
                                clamp(blue * shade, 0.0F, 1.0F),
                                safeAlpha
                        )
                        .m_252939_(normalMatrix, data[i + 6], data[i + 7], data[i + 8])
                        .m_5752_();
            }
        }
    }

    /**
     * Per-thread reusable matrices. The ring methods overwrite them with set at each use, so
     * nothing carries over between components or calls.
     */
    private static final class GeometryScratch {
        private final Matrix4f base = new Matrix4f();
        private final Matrix4f part = new Matrix4f();
        private final Matrix3f baseNormal = new Matrix3f();
        private final Matrix3f partNormal = new Matrix3f();
    }
}
