/*
 * Picks and caches unit-sphere and unit-circle meshes whose detail follows how large a body
 * appears from the camera. surface, layer and atmosphere turn radius and camera distance into an
 * angular diameter in degrees and map it through threshold tables to latitude and longitude
 * segment counts. scaled adjusts those counts by SpaceConfig.spaceBodyMeshScale before sphere
 * returns the shared mesh for that pair. Camera distance is first snapped to discrete steps so
 * counts only change at step boundaries. Meshes are built once per segment count in concurrent
 * maps, and no shown code removes them.
 */
package net.jalsanex.corewithstuff.client.events;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.jalsanex.corewithstuff.client.SpaceConfig;

public final class SphereMeshCache {
    private static final Map<Long, SphereMesh> SPHERES = new ConcurrentHashMap<>();
    private static final Map<Integer, CircleMesh> CIRCLES = new ConcurrentHashMap<>();

    private SphereMeshCache() {
    }

    /** Тесселяция выбирается по угловому диаметру сферы. */
    public static SphereMesh surface(float radius, double cameraDistance) {
        double diameter = angularDiameter(radius, cameraDistance);
        // Thresholds are tested from largest down and the first match wins; radius 10 at distance
        // 20 snaps to about 19.03, giving roughly 63 degrees and 72 by 144 before scaling.
        if (diameter >= 100.0D) return scaled(96, 192);
        if (diameter >= 55.0D) return scaled(72, 144);
        if (diameter >= 30.0D) return scaled(56, 112);
        if (diameter >= 16.0D) return scaled(42, 84);
        if (diameter >= 8.0D) return scaled(34, 68);
        if (diameter >= 3.0D) return scaled(26, 52);
        if (diameter >= 1.0D) return scaled(20, 40);
        if (diameter >= 0.3D) return scaled(14, 28);
        return scaled(10, 20);
    }

    /** Внешний слой использует меньшую детализацию, чем поверхность. */
    static SphereMesh layer(float radius, double cameraDistance) {
        double diameter = angularDiameter(radius, cameraDistance);
        if (diameter >= 100.0D) return scaled(80, 160);
        if (diameter >= 55.0D) return scaled(64, 128);
        if (diameter >= 30.0D) return scaled(52, 104);
        if (diameter >= 16.0D) return scaled(40, 80);
        if (diameter >= 8.0D) return scaled(32, 64);
        if (diameter >= 3.0D) return scaled(24, 48);
        if (diameter >= 1.0D) return scaled(18, 36);
        if (diameter >= 0.3D) return scaled(14, 28);
        return scaled(10, 20);
    }

    static SphereMesh atmosphere(float atmosphereRadius, double cameraDistance) {
        double diameter = angularDiameter(atmosphereRadius, cameraDistance);
        // Atmosphere detail tops out at 36 by 72, below both the surface and layer tables.
        if (diameter >= 70.0D) return scaled(36, 72);
        if (diameter >= 32.0D) return scaled(30, 60);
        if (diameter >= 14.0D) return scaled(24, 48);
        if (diameter >= 5.0D) return scaled(20, 40);
        if (diameter >= 1.5D) return scaled(16, 32);
        return scaled(12, 24);
    }

    static int ringSegments(float outerRadius, double cameraDistance) {
        // Ring size uses atan2 of radius over snapped distance, with radius clamped to 0 and
        // distance to 0.001; radius 5 at distance 10 snaps to about 9.51, giving about 27.7
        // degrees and so 128 base segments.
        double diameter = Math.toDegrees(Math.atan2(Math.max(0.0F, outerRadius), Math.max(0.001D, stableDistance(cameraDistance))));
        int base;
        if (diameter >= 28.0D) base = 160;
        else if (diameter >= 14.0D) base = 128;
        else if (diameter >= 7.0D) base = 96;
        else if (diameter >= 3.0D) base = 72;
        else if (diameter >= 1.0D) base = 48;
        else base = 32;
        // The config scale applies here too, with a floor of 12 segments.
        return Math.max(12, Math.round(base * SpaceConfig.spaceBodyMeshScale));
    }

    static CircleMesh circle(int segments) {
        // Counts below 8 are raised to 8 before caching, so 3 and 8 share one mesh.
        int safe = Math.max(8, segments);
        return CIRCLES.computeIfAbsent(safe, CircleMesh::new);
    }

    public static SphereMesh fixed(int latitudeSegments, int longitudeSegments) {
        // Floors of 4 and 8 apply, but the config scale does not.
        return sphere(Math.max(4, latitudeSegments), Math.max(8, longitudeSegments));
    }

    private static SphereMesh scaled(int latitudeSegments, int longitudeSegments) {
        float scale = SpaceConfig.spaceBodyMeshScale;
        // A scale within 0.0001 of 1 uses the table counts unchanged.
        if (Math.abs(scale - 1.0F) < 0.0001F) return sphere(latitudeSegments, longitudeSegments);
        // Scaled counts keep floors of 5 and 8: scale 0.25 on 10 by 20 rounds to 3 and 5, raised
        // to 5 and 8.
        return sphere(Math.max(5, Math.round(latitudeSegments * scale)), Math.max(8, Math.round(longitudeSegments * scale)));
    }

    private static SphereMesh sphere(int latitude, int longitude) {
        // Masking longitude to 32 bits stops a negative value from sign-extending over the
        // latitude half; each distinct pair gets one mesh shared by all callers, so writing into
        // its arrays would affect every user.
        long key = ((long) latitude << 32) | (longitude & 0xFFFF_FFFFL);
        return SPHERES.computeIfAbsent(key, ignored -> new SphereMesh(latitude, longitude));
    }

    /**
     * Дистанция округляется вниз до ступеней 2^(1/8), чтобы детализация
     * не менялась при каждом малом сдвиге камеры.
     */
    private static final double LOD_STEP = Math.pow(2.0D, 0.125D);

    private static double stableDistance(double distance) {
        // Non-finite or near-zero distances are returned unchanged.
        if (!Double.isFinite(distance) || distance <= 0.0001D) return distance;
        // Rounding the bucket down keeps the snapped distance at or below the real one, so detail
        // errs high; 20 becomes 2^(34/8), about 19.03.
        double bucket = Math.floor(Math.log(distance) / Math.log(LOD_STEP));
        return Math.pow(LOD_STEP, bucket);
    }

    private static double angularDiameter(float worldRadius, double cameraDistance) {
        if (!Float.isFinite(worldRadius) || !Double.isFinite(cameraDistance) || worldRadius <= 0.0F || cameraDistance <= 0.0D) return 0.0D;
        cameraDistance = stableDistance(cameraDistance);
        double ratio = worldRadius / cameraDistance;
        // A ratio of 1 or more means the camera is on or inside the sphere, reported as 180
        // degrees.
        if (ratio >= 1.0D) return 180.0D;
        // The full angle is twice the arcsine of radius over distance.
        return Math.toDegrees(2.0D * Math.asin(Math.max(0.0D, ratio)));
    }

    public static final class SphereMesh {
        public final int latitude;
        public final int longitude;
        public final float[] x;
        public final float[] y;
        public final float[] z;
        public final float[] u;
        public final float[] v;
        /** Индексы одной полосы треугольников; ряды широты соединены вырожденными треугольниками. */
        public final int[] stripIndices;

        SphereMesh(int latitude, int longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            // Each row repeats its first vertex at lon = longitude with u = 1, giving the texture
            // seam distinct UVs; rows run from +y at v = 0 to -y at v = 1.
            int stride = longitude + 1;
            int count = (latitude + 1) * stride;
            x = new float[count];
            y = new float[count];
            z = new float[count];
            u = new float[count];
            v = new float[count];
            for (int lat = 0; lat <= latitude; lat++) {
                double phi = Math.PI * lat / latitude;
                float sinPhi = (float) Math.sin(phi);
                float cosPhi = (float) Math.cos(phi);
                for (int lon = 0; lon <= longitude; lon++) {
                    double theta = 2.0D * Math.PI * lon / longitude;
                    int index = lat * stride + lon;
                    x[index] = sinPhi * (float) Math.cos(theta);
                    y[index] = cosPhi;
                    z[index] = sinPhi * (float) Math.sin(theta);
                    u[index] = (float) lon / longitude;
                    v[index] = (float) lat / latitude;
                }
            }
            // Each row adds two indices per vertex column, plus two join indices between rows:
            // latitude 2, longitude 4 gives 2*5*2 + 2 = 22.
            int indexCount = latitude * stride * 2 + Math.max(0, latitude - 1) * 2;
            stripIndices = new int[indexCount];
            int cursor = 0;
            int previousBottom = -1;
            for (int lat = 0; lat < latitude; lat++) {
                int top = (lat + 1) * stride;
                if (lat > 0) {
                    // The join repeats the previous row's last index and this row's first index.
                    stripIndices[cursor++] = previousBottom;
                    stripIndices[cursor++] = top;
                }
                for (int lon = 0; lon <= longitude; lon++) {
                    // Each column emits the vertex of the lower row (nearer -y) and then the upper
                    // one.
                    stripIndices[cursor++] = (lat + 1) * stride + lon;
                    stripIndices[cursor++] = lat * stride + lon;
                }
                // Kept for the join before the next row.
                previousBottom = lat * stride + longitude;
            }
        }
    }

    static final class CircleMesh {
        final int segments;
        final float[] x;
        final float[] z;

        CircleMesh(int segments) {
            this.segments = segments;
            // segments + 1 points: the last repeats the first so the loop closes.
            x = new float[segments + 1];
            z = new float[segments + 1];
            for (int i = 0; i <= segments; i++) {
                double theta = 2.0D * Math.PI * i / segments;
                x[i] = (float) Math.cos(theta);
                z[i] = (float) Math.sin(theta);
            }
        }
    }
}
