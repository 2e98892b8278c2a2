/*
 * Converts lists of PlanetRing values to and from two forms: a JSON array, through toJson and
 * fromJson, and a network buffer, through write and read. The buffer form carries no field names,
 * so read must consume values in exactly the order write emits them, and adding or reordering a
 * field means changing both methods together. Both buffer methods cap the list at MAX_RINGS. On
 * the JSON side, missing keys fall back to built-in defaults, so partial objects still load.
 */
package net.jalsanex.corewithstuff.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public final class RingCodec {
    /**
     * Upper bound on rings per buffer message; a list of 70 rings is written as its first 64.
     */
    private static final int MAX_RINGS = 64;

    private RingCodec() {
    }

    /**
     * A null list yields an empty array, and null entries are skipped, so the array can be shorter
     * than the list.
     */
    public static JsonArray toJson(List<PlanetRing> rings) {
        JsonArray array = new JsonArray();
        if (rings == null) {
            return array;
        }

        for (PlanetRing ring : rings) {
            if (ring == null) {
                continue;
            }
            JsonObject json = new JsonObject();
            json.addProperty("texture", ring.texture.toString());
            json.addProperty("rotation_speed", ring.rotationSpeed);
            json.addProperty("rotation_direction", ring.rotationDirection);
            // destination is written only when set; fromJson reads a missing key back as null.
            if (ring.destination != null) {
                json.addProperty("destination", ring.destination.toString());
            }
            json.addProperty("tilt_x", ring.tiltX);
            json.addProperty("tilt_z", ring.tiltZ);
            json.addProperty("inner_radius", ring.innerRadius);
            json.addProperty("outer_radius", ring.outerRadius);
            json.addProperty("opacity", ring.opacity);
            json.addProperty("meteor_ring", ring.meteorRing);
            json.addProperty("meteor_texture", ring.meteorTexture.toString());
            // The shape is stored as its constant name in lower case.
            json.addProperty("meteor_shape", ring.meteorShape.name().toLowerCase(Locale.ROOT));
            json.addProperty("meteor_count", ring.meteorCount);
            json.addProperty("meteor_min_size", ring.meteorMinSize);
            json.addProperty("meteor_max_size", ring.meteorMaxSize);
            json.addProperty("meteor_thickness", ring.meteorThickness);
            json.addProperty("meteor_irregularity", ring.meteorIrregularity);
            json.addProperty("meteor_seed", ring.meteorSeed);
            json.addProperty("meteor_fade_start", ring.meteorFadeStart);
            json.addProperty("meteor_fade_end", ring.meteorFadeEnd);
            json.addProperty("meteor_collision", ring.meteorCollision);
            json.addProperty("meteor_collision_distance", ring.meteorCollisionDistance);
            json.addProperty("meteor_restitution", ring.meteorRestitution);
            array.add(json);
        }
        return array;
    }

    /**
     * Non-object elements are skipped. Every key except texture is optional; absent values take
     * the defaults passed below, such as rotation speed 10, inner radius 1.30, outer radius 2.60,
     * direction "up" and meteor shape "auto".
     */
    public static List<PlanetRing> fromJson(JsonArray array) {
        List<PlanetRing> rings = new ArrayList<>();
        if (array == null) {
            return rings;
        }

        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject json = element.getAsJsonObject();
            ResourceLocation texture = new ResourceLocation(json.get("texture").getAsString());
            // When meteor_texture is absent, the ring texture is reused for the meteors.
            ResourceLocation meteorTexture = json.has("meteor_texture") ? new ResourceLocation(json.get("meteor_texture").getAsString()) : texture;
            // meteor_ring and meteor_collision count as true only when the key is present and
            // true; meteor_count and meteor_seed default to 0.
            rings.add(new PlanetRing(
                    texture,
                    floatOr(json, "rotation_speed", 10.0F),
                    json.has("rotation_direction") ? json.get("rotation_direction").getAsString() : "up",
                    json.has("destination") ? new ResourceLocation(json.get("destination").getAsString()) : null,
                    floatOr(json, "tilt_x", 0.0F),
                    floatOr(json, "tilt_z", 0.0F),
                    floatOr(json, "inner_radius", 1.30F),
                    floatOr(json, "outer_radius", 2.60F),
                    floatOr(json, "opacity", 0.85F),
                    json.has("meteor_ring") && json.get("meteor_ring").getAsBoolean(),
                    meteorTexture,
                    PlanetRing.MeteorShape.parse(json.has("meteor_shape") ? json.get("meteor_shape").getAsString() : "auto"),
                    json.has("meteor_count") ? json.get("meteor_count").getAsInt() : 0,
                    floatOr(json, "meteor_min_size", 1.50F),
                    floatOr(json, "meteor_max_size", 8.00F),
                    floatOr(json, "meteor_thickness", 0.12F),
                    floatOr(json, "meteor_irregularity", 0.65F),
                    json.has("meteor_seed") ? json.get("meteor_seed").getAsLong() : 0L,
                    floatOr(json, "meteor_fade_start", 0.0F),
                    floatOr(json, "meteor_fade_end", 0.0F),
                    json.has("meteor_collision") && json.get("meteor_collision").getAsBoolean(),
                    floatOr(json, "meteor_collision_distance", 384.0F),
                    floatOr(json, "meteor_restitution", 0.58F)
            ));
        }
        return rings;
    }

    /**
     * A null list writes a count of 0. Only the first count entries are visited. Each ring's
     * fields follow in a fixed sequence, and destination is preceded by a presence flag so read
     * knows whether to expect it.
     */
    public static void write(FriendlyByteBuf buffer, List<PlanetRing> rings) {
        int count = rings == null ? 0 : Math.min(MAX_RINGS, rings.size());
        buffer.m_130130_(count);
        for (int i = 0; i < count; i++) {
            PlanetRing ring = rings.get(i);
            buffer.m_130085_(ring.texture);
            buffer.writeFloat(ring.rotationSpeed);
            buffer.m_130072_(ring.rotationDirection, 32);
            buffer.writeBoolean(ring.destination != null);
            if (ring.destination != null) {
                buffer.m_130085_(ring.destination);
            }
            buffer.writeFloat(ring.tiltX);
            buffer.writeFloat(ring.tiltZ);
            buffer.writeFloat(ring.innerRadius);
            buffer.writeFloat(ring.outerRadius);
            buffer.writeFloat(ring.opacity);
            buffer.writeBoolean(ring.meteorRing);
            buffer.m_130085_(ring.meteorTexture);
            // The shape goes out by its constant name and is passed back through MeteorShape.parse
            // on read.
            buffer.m_130072_(ring.meteorShape.name(), 32);
            buffer.m_130130_(ring.meteorCount);
            buffer.writeFloat(ring.meteorMinSize);
            buffer.writeFloat(ring.meteorMaxSize);
            buffer.writeFloat(ring.meteorThickness);
            buffer.writeFloat(ring.meteorIrregularity);
            buffer.writeLong(ring.meteorSeed);
            buffer.writeFloat(ring.meteorFadeStart);
            buffer.writeFloat(ring.meteorFadeEnd);
            buffer.writeBoolean(ring.meteorCollision);
            buffer.writeFloat(ring.meteorCollisionDistance);
            buffer.writeFloat(ring.meteorRestitution);
        }
    }

    /**
     * Fields are read into locals one statement at a time, in the sequence write produced, and
     * only then passed to the PlanetRing constructor, so the buffer order is fixed by the
     * statements rather than the argument list.
     */
    public static List<PlanetRing> read(FriendlyByteBuf buffer) {
        // The incoming count is capped at MAX_RINGS, so at most 64 rings are consumed and the
        // initial list capacity stays bounded.
        int count = Math.min(MAX_RINGS, buffer.m_130242_());
        List<PlanetRing> rings = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ResourceLocation texture = buffer.m_130281_();
            float rotationSpeed = buffer.readFloat();
            String rotationDirection = buffer.m_130136_(32);
            // The flag written before destination decides whether a location follows; false leaves
            // destination null.
            ResourceLocation destination = buffer.readBoolean() ? buffer.m_130281_() : null;
            float tiltX = buffer.readFloat();
            float tiltZ = buffer.readFloat();
            float innerRadius = buffer.readFloat();
            float outerRadius = buffer.readFloat();
            float opacity = buffer.readFloat();
            boolean meteorRing = buffer.readBoolean();
            ResourceLocation meteorTexture = buffer.m_130281_();
            PlanetRing.MeteorShape meteorShape = PlanetRing.MeteorShape.parse(buffer.m_130136_(32));
            int meteorCount = buffer.m_130242_();
            float meteorMinSize = buffer.readFloat();
            float meteorMaxSize = buffer.readFloat();
            float meteorThickness = buffer.readFloat();
            float meteorIrregularity = buffer.readFloat();
            long meteorSeed = buffer.readLong();
            float meteorFadeStart = buffer.readFloat();
            float meteorFadeEnd = buffer.readFloat();
            boolean meteorCollision = buffer.readBoolean();
            float meteorCollisionDistance = buffer.readFloat();
            float meteorRestitution = buffer.readFloat();
            rings.add(new PlanetRing(texture, rotationSpeed, rotationDirection, destination,
                    tiltX, tiltZ, innerRadius, outerRadius, opacity,
                    meteorRing, meteorTexture, meteorShape, meteorCount, meteorMinSize, meteorMaxSize,
                    meteorThickness, meteorIrregularity, meteorSeed, meteorFadeStart, meteorFadeEnd,
                    meteorCollision, meteorCollisionDistance, meteorRestitution));
        }
        return rings;
    }

    /**
     * Returns the fallback only when the key is missing; a key that is present is converted with
     * getAsFloat.
     */
    private static float floatOr(JsonObject json, String key, float fallback) {
        return json.has(key) ? json.get(key).getAsFloat() : fallback;
    }
}
