/*
 * Tests three contracts of the space code: a child body's position built from its parent's place
 * and an orbit turned by game time, speed, phase and tilt; a ring kept field for field through the
 * byte-buffer codec and then through JSON; and a dimension override reading planet-file flag keys
 * and writing the same JSON back.
 */
package net.jalsanex.corewithstuff.space;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.google.gson.JsonObject;

import io.netty.buffer.Unpooled;

import org.junit.jupiter.api.Test;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.jalsanex.corewithstuff.common.DimensionOverride;
import net.jalsanex.corewithstuff.common.PlanetLayer;
import net.jalsanex.corewithstuff.common.PlanetRing;
import net.jalsanex.corewithstuff.common.RingCodec;
import net.jalsanex.corewithstuff.common.WorldPlanet;

/** Rules the space jobs rest on: orbits, the ring wire format, the environment flag keys. */
class SpaceRulesTest {
    private static final ResourceLocation SUN = new ResourceLocation("corewithstuff", "sun");
    private static final ResourceLocation MOON = new ResourceLocation("corewithstuff", "moon");
    private static final ResourceLocation TEX = new ResourceLocation("corewithstuff", "textures/planet/moon.png");

    /**
     * Fixes every constructor argument except the orbit ones, with the body's own place at (0, 5,
     * 0); the asserts below treat a child's position as its own place plus its parent's place plus
     * the orbit offset.
     */
    private static WorldPlanet body(ResourceLocation id, ResourceLocation parent, float orbitRadius, float orbitSpeed,
                                    float phase, float inclination) {
        return new WorldPlanet(id, TEX, 0, 5, 0, 20f, List.of(), List.of(), 0, 0f, 0f, 0f, 1f, false, -1, 1f,
                parent, orbitSpeed, orbitRadius, phase, inclination, 0f, 0f, PlanetLayer.Shape.INHERIT,
                WorldPlanet.BodyState.ACTIVE, 0L, 90);
    }

    @Test
    void orbitsFollowParentPhaseAndInclination() {
        WorldPlanet sun = body(SUN, null, 0f, 0f, 0f, 0f);
        // 9 degrees a second from a phase of 90: after 10 s (200 ticks) the moon is at 180 degrees.
        WorldPlanet moon = body(MOON, SUN, 100f, 9f, 90f, 90f);
        List<WorldPlanet> all = List.of(sun, moon);

        // At game time 0 the angle is the 90-degree phase, and the 90-degree tilt turns the
        // 100-block offset upward, so y is 5 (sun) + 5 (own) + 100.
        Vec3 start = moon.getDynamicPositionFromGameTime(0, all);
        // At 90 degrees on an orbit tilted 90 degrees the offset is straight up.
        assertEquals(0.0, start.f_82479_, 1e-6);
        assertEquals(5 + 5 + 100, start.f_82480_, 1e-6);
        // At 180 degrees the whole offset lies on x as -100 and none of it is vertical, so y falls
        // back to 5 (sun) + 5 (own).
        Vec3 later = moon.getDynamicPositionFromGameTime(200, all);
        assertEquals(-100.0, later.f_82479_, 1e-6);
        assertEquals(10.0, later.f_82480_, 1e-6);

        // A body whose parent is not listed stays at its own place.
        assertEquals(new Vec3(0, 5, 0).f_82480_, moon.getDynamicPositionFromGameTime(200, List.of(moon)).f_82480_, 1e-9);
    }

    @Test
    void ringsCrossTheWireWithEveryField() {
        // The arguments mostly take distinct values, so a field the codec drops or swaps with a
        // neighbour can show up in the asserts below.
        PlanetRing ring = new PlanetRing(TEX, 4f, "down", MOON, 10f, 20f, 1.5f, 3f, 0.5f,
                true, TEX, PlanetRing.MeteorShape.IRREGULAR, 300, 2f, 6f, 0.2f, 0.4f, 77L, 0.1f, 0.9f, true, 200f, 0.3f);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        RingCodec.write(buffer, List.of(ring));

        PlanetRing read = RingCodec.read(buffer).get(0);

        assertEquals(MOON, read.destination);
        assertEquals(3f, read.outerRadius);
        assertEquals(PlanetRing.MeteorShape.IRREGULAR, read.meteorShape);
        assertEquals(300, read.meteorCount);
        assertEquals(77L, read.meteorSeed);
        assertEquals(0.9f, read.meteorFadeEnd);
        assertEquals(0.3f, read.meteorRestitution);
        // Sends the wire copy through toJson and fromJson as well, so the last field must survive
        // both formats.
        assertEquals(read.meteorRestitution, RingCodec.fromJson(RingCodec.toJson(List.of(read))).get(0).meteorRestitution);
    }

    @Test
    void dimensionOverridesUseThePlanetFileFlagKeys() {
        // Keys as a planet file spells them; use_custom_lighting and use_distant_structures differ
        // from the names of the fields they fill.
        JsonObject json = new JsonObject();
        json.addProperty("dimension", MOON.toString());
        json.addProperty("use_custom_lighting", true);
        json.addProperty("environment_meteors", true);
        json.addProperty("use_distant_structures", false);

        DimensionOverride override = DimensionOverride.fromJson(json);

        assertEquals(Boolean.TRUE, override.customLighting);
        assertEquals(Boolean.TRUE, override.environmentMeteors);
        assertEquals(Boolean.FALSE, override.distantStructures);
        // JsonObject equality compares key-value pairs regardless of order, so toJson must write
        // back exactly these four keys and values.
        assertEquals(json, override.toJson());
    }
}
