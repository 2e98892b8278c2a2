/*
 * Serializes lists of PlanetLayer in two forms: a Gson JsonArray with snake_case keys, and a
 * FriendlyByteBuf stream. toJson pairs with fromJson, and write pairs with read. fromJson, write
 * and read cap a list at MAX_LAYERS. The JSON side fills missing keys with defaults through the
 * text, optFloat and optBoolean helpers. The buffer side carries no keys, so read depends on
 * consuming fields in exactly the order write emits them.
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

/** Converts planet layers to and from JSON and network buffers. */
public final class LayerCodec {
    /**
     * Upper bound used when parsing JSON, writing and reading buffers; layers past the 32nd are
     * dropped rather than rejected.
     */
    public static final int MAX_LAYERS = 32;

    private LayerCodec() {}

    /**
     * A null list yields an empty array and null entries are skipped, so the array can be shorter
     * than the list. No cap is applied here; fromJson truncates to MAX_LAYERS when the array is
     * read back.
     */
    public static JsonArray toJson(List<PlanetLayer> layers) {
        JsonArray array = new JsonArray();
        if (layers == null) return array;
        for (PlanetLayer l : layers) {
            if (l == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("name", l.name);
            // Enum names are lowercased with Locale.ROOT so the output does not depend on the
            // JVM's default locale; fromJson hands these strings back to the same parse methods.
            o.addProperty("type", l.type.name().toLowerCase(Locale.ROOT));
            o.addProperty("texture", l.texture.toString());
            o.addProperty("shape", l.shape.name().toLowerCase(Locale.ROOT));
            o.addProperty("blend_mode", l.blendMode.name().toLowerCase(Locale.ROOT));
            o.addProperty("radius_scale", l.radiusScale);
            // Eight uppercase hex digits after a #, e.g. 0x80FF0000 becomes "#80FF0000"; a
            // negative int prints its unsigned bits, so -1 gives "#FFFFFFFF".
            o.addProperty("color", String.format("#%08X", l.color));
            o.addProperty("opacity", l.opacity);
            o.addProperty("rotation_speed", l.rotationSpeed);
            o.addProperty("tilt_x", l.tiltX);
            o.addProperty("tilt_y", l.tiltY);
            o.addProperty("tilt_z", l.tiltZ);
            o.addProperty("uv_scroll_u", l.uvScrollU);
            o.addProperty("uv_scroll_v", l.uvScrollV);
            o.addProperty("emissive", l.emissive);
            o.addProperty("depth_write", l.depthWrite);
            o.addProperty("double_sided", l.doubleSided);
            o.addProperty("collidable", l.collidable);
            o.addProperty("casts_shadow", l.castsShadow);
            o.addProperty("lighting_strength", l.lightingStrength);
            o.addProperty("ambient_light", l.ambientLight);
            o.addProperty("fresnel_strength", l.fresnelStrength);
            o.addProperty("fresnel_power", l.fresnelPower);
            o.addProperty("specular_strength", l.specularStrength);
            o.addProperty("specular_power", l.specularPower);
            o.addProperty("alpha_cutoff", l.alphaCutoff);
            o.addProperty("render_order", l.renderOrder);
            array.add(o);
        }
        return array;
    }

    public static List<PlanetLayer> fromJson(JsonArray array) {
        List<PlanetLayer> out = new ArrayList<>();
        if (array == null) return out;
        for (JsonElement e : array) {
            if (!e.isJsonObject()) continue;
            // Checked after the object test, so non-object elements do not count toward the cap:
            // an array of 40 objects yields the first 32.
            if (out.size() >= MAX_LAYERS) break;
            JsonObject o = e.getAsJsonObject();
            // Absent keys take the defaults listed here, so {} produces a layer named "layer" with
            // color 0xFFFFFFFF, opacity 1, radius scale 1, and depth writes and shadow casting on.
            out.add(new PlanetLayer(
                    o.has("name") ? o.get("name").getAsString() : "layer",
                    PlanetLayer.Type.parse(text(o, "type", "custom")),
                    new ResourceLocation(text(o, "texture", PlanetLayer.DEFAULT_TEXTURE.toString())),
                    PlanetLayer.Shape.parse(text(o, "shape", "inherit")),
                    PlanetLayer.BlendMode.parse(text(o, "blend_mode", "opaque"), PlanetLayer.BlendMode.OPAQUE),
                    optFloat(o, "radius_scale", 1f),
                    o.has("color") ? PlanetManager.parseHexColor(o.get("color").getAsString()) : 0xFFFFFFFF,
                    optFloat(o, "opacity", 1f),
                    optFloat(o, "rotation_speed", 0f),
                    optFloat(o, "tilt_x", 0f),
                    optFloat(o, "tilt_y", 0f),
                    optFloat(o, "tilt_z", 0f),
                    optFloat(o, "uv_scroll_u", 0f),
                    optFloat(o, "uv_scroll_v", 0f),
                    optBoolean(o, "emissive", false),
                    optBoolean(o, "depth_write", true),
                    optBoolean(o, "double_sided", false),
                    optBoolean(o, "collidable", false),
                    optBoolean(o, "casts_shadow", true),
                    optFloat(o, "lighting_strength", 1f),
                    optFloat(o, "ambient_light", 0f),
                    optFloat(o, "fresnel_strength", 0f),
                    optFloat(o, "fresnel_power", 2f),
                    optFloat(o, "specular_strength", 0f),
                    optFloat(o, "specular_power", 16f),
                    optFloat(o, "alpha_cutoff", 0f),
                    o.has("render_order") ? o.get("render_order").getAsInt() : 0
            ));
        }
        return out;
    }

    /**
     * A null list writes a count of 0 and nothing more. A longer list writes only its first
     * MAX_LAYERS entries, with the count written to match.
     */
    public static void write(FriendlyByteBuf buf, List<PlanetLayer> layers) {
        int count = layers == null ? 0 : Math.min(MAX_LAYERS, layers.size());
        buf.m_130130_(count);
        if (layers == null) return;
        for (int i = 0; i < count; i++) {
            PlanetLayer l = layers.get(i);
            // The 128 and 64 length limits must match the ones read passes. Enum names go out as
            // name() without lowercasing, unlike in toJson.
            buf.m_130072_(l.name, 128);
            buf.m_130072_(l.type.name(), 64);
            buf.m_130085_(l.texture);
            buf.m_130072_(l.shape.name(), 64);
            buf.m_130072_(l.blendMode.name(), 64);
            // The field order from here to renderOrder is the wire format that read consumes, so
            // adding, removing or reordering a field has to be done in both methods together.
            buf.writeFloat(l.radiusScale);
            buf.writeInt(l.color);
            buf.writeFloat(l.opacity);
            buf.writeFloat(l.rotationSpeed);
            buf.writeFloat(l.tiltX);
            buf.writeFloat(l.tiltY);
            buf.writeFloat(l.tiltZ);
            buf.writeFloat(l.uvScrollU);
            buf.writeFloat(l.uvScrollV);
            buf.writeBoolean(l.emissive);
            buf.writeBoolean(l.depthWrite);
            buf.writeBoolean(l.doubleSided);
            buf.writeBoolean(l.collidable);
            buf.writeBoolean(l.castsShadow);
            buf.writeFloat(l.lightingStrength);
            buf.writeFloat(l.ambientLight);
            buf.writeFloat(l.fresnelStrength);
            buf.writeFloat(l.fresnelPower);
            buf.writeFloat(l.specularStrength);
            buf.writeFloat(l.specularPower);
            buf.writeFloat(l.alphaCutoff);
            buf.m_130130_(l.renderOrder);
        }
    }

    /**
     * The count is clamped to MAX_LAYERS as in write. Java evaluates the constructor arguments
     * left to right, so the inline reads take fields off the buffer in exactly the order write
     * emitted them. Reordering these arguments changes which bytes land in which field.
     */
    public static List<PlanetLayer> read(FriendlyByteBuf buf) {
        int count = Math.min(MAX_LAYERS, buf.m_130242_());
        List<PlanetLayer> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            out.add(new PlanetLayer(
                    buf.m_130136_(128), PlanetLayer.Type.parse(buf.m_130136_(64)), buf.m_130281_(),
                    PlanetLayer.Shape.parse(buf.m_130136_(64)), PlanetLayer.BlendMode.parse(buf.m_130136_(64), PlanetLayer.BlendMode.OPAQUE),
                    buf.readFloat(), buf.readInt(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.m_130242_()
            ));
        }
        return out;
    }

    /**
     * These helpers fall back to the default only when the key is absent. A key that is present
     * with JSON null or a value of the wrong type reaches Gson's getAs methods, which throws and
     * aborts the whole fromJson call.
     */
    private static String text(JsonObject o, String key, String def) { return o.has(key) ? o.get(key).getAsString() : def; }
    private static float optFloat(JsonObject o, String key, float def) { return o.has(key) ? o.get(key).getAsFloat() : def; }
    private static boolean optBoolean(JsonObject o, String key, boolean def) { return o.has(key) ? o.get(key).getAsBoolean() : def; }
}
