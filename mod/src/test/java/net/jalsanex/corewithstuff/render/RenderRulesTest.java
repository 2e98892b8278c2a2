package net.jalsanex.corewithstuff.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;

import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.client.events.StarShadowPass;
import net.jalsanex.corewithstuff.client.events.VoxelDistanceField;

/** Rules the space lighting rests on: the voxel distance field and the star shadow projection. */
class RenderRulesTest {

    @Test
    void distanceFieldMeasuresToTheNearestSolidBlockAndClamps() {
        // The grid is 64 cells on each axis, indexed (z * 64 + y) * 64 + x. A zero byte is an
        // empty cell and any other value marks a solid block.
        byte[] solid = new byte[64 * 64 * 64];
        // Empty space: every cell reads the clamp.
        assertEquals(32f, VoxelDistanceField.build(solid)[0]);

        solid[(10 * 64 + 20) * 64 + 30] = 1; // x 30, y 20, z 10
        float[] field = VoxelDistanceField.build(solid);
        assertEquals(0f, field[(10 * 64 + 20) * 64 + 30]);
        // The cell three steps along x from the solid cell at x 30 reads exactly 3.
        assertEquals(3f, field[(10 * 64 + 20) * 64 + 33], 1e-5);
        assertEquals(5f, field[(10 * 64 + 24) * 64 + 33], 1e-5); // 3-4-5 in the x-y plane
        // The distance from (30, 20, 10) to (63, 63, 63) is sqrt(33² + 43² + 53²), about 75.9, so
        // this corner reads the clamp of 32.
        assertEquals(32f, field[(63 * 64 + 63) * 64 + 63]); // farther than 32 blocks
    }

    @Test
    void starShadowMapLooksAlongTheStarAndCentresOnTheCamera() {
        Matrix4f shadow = StarShadowPass.lightViewProjection(new Vec3(0.3, 1.0, 0.2), 64f, 128f);
        // The camera (the origin of camera-relative space) lands in the middle of the map.
        Vector4f centre = shadow.transform(new Vector4f(0f, 0f, 0f, 1f));
        assertEquals(0f, centre.x, 1e-5);
        assertEquals(0f, centre.y, 1e-5);
        // A point toward the star is nearer the light than one away from it.
        Vector4f toward = shadow.transform(new Vector4f(0.3f, 1f, 0.2f, 1f));
        Vector4f away = shadow.transform(new Vector4f(-0.3f, -1f, -0.2f, 1f));
        assertEquals(true, toward.z < away.z);
    }
}
